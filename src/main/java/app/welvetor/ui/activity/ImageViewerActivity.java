/*
 * Full-screen, swipeable image viewer that zooms in from the thumbnail's on-screen position and
 * back out to it. onCreate takes the image list and start page from the intent, or from saved
 * state after recreation, and reads the thumbnail's packed ViewPosition. It publishes the page and
 * tag to StateStore.statusData, then connects the pager to a ViewsTransitionAnimator that tracks
 * each page's image view. The entry transition starts after the pager's first layout. Back and up
 * both go through close, which plays the exit transition only when the entry was animated. A tap
 * on an image toggles the toolbar.
 */
package app.welvetor.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.viewpager.widget.ViewPager;

import app.welvetor.data.Model$Image;

import app.welvetor.target.AppUtils;
import app.welvetor.ui.BackgroundTask;
import app.welvetor.ui.SwitchObserver;

import layoutbinding.GestureImageBinding;
import layoutbinding.PagerBinding;

import annotation.SingleClick;

import com.alexvasilkov.gestures.animation.ViewPosition;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.transition.GestureTransitions;
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.alexvasilkov.gestures.transition.tracker.SimpleTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageViewerActivity extends BaseActivity
{

	/**
	 * Added to the pager index when the tracker looks up a page's view.
	 */
	public static final int DEFAULT_OFFSET = 0;

	public PagerBinding binding;

	public ImageAdapter pagerAdapter;

	/**
	 * Screen rectangle the transition starts from and returns to. applyViewPosition replaces it
	 * when newer item state arrives.
	 */
	public ViewPosition viewPosition;
	public ViewsTransitionAnimator<Integer> transitionController;

	public int itemPosition;
	public List<Model$Image> images;

	/**
	 * True only on a fresh launch. After recreation, entry and exit run without animation, and
	 * page changes are not republished.
	 */
	public boolean shouldAnimateEntry;

	/**
	 * Added to the transition controller in onCreate so it gets zoom position updates.
	 */
	public final ViewPositionAnimator.PositionUpdateListener zoomListener = new ImageViewerPositionListener(this);

	public final View.OnClickListener clickListener = new ClickListener(this);

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Below API 21 the navigation bar is made translucent instead. In both cases the decor
		// stops fitting system windows, so the pager draws under the bars.
		Window w = getWindow();
		// 투명 Status bar / Navigation bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // setStatusBarColor함수는 21버전 이상
		{
			w.setStatusBarColor(Color.TRANSPARENT);
			w.setNavigationBarColor(Color.TRANSPARENT);
		}
		else
			w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		WindowCompat.setDecorFitsSystemWindows(w, false); // OS에서 지지하는 Actionbar Padding 삭제

		/* View Binding */
		binding = PagerBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setSupportActionBar(binding.toolbar);
		setupActionBar();

		/* 변수 설정 */
		Intent intent = getIntent();
		String tag = intent.getStringExtra("app.welvetor.Tag");
		itemPosition = intent.getIntExtra("app.welvetor.ItemPosition", 0);

		// The string must hold the four packed rects of a ViewPosition. Any other input throws and
		// the activity fails to start.
		viewPosition = ViewPosition.unpack(getIntent().getStringExtra("app.welvetor.ViewPosition"));

		int imagePosition;
		if (savedInstanceState == null)
		{
			images = intent.getParcelableArrayListExtra("app.welvetor.Images");
			imagePosition = intent.getIntExtra("app.welvetor.ImagePosition", 0);
			// The start page is capped at the last index: asking for page 5 of 3 images opens page
			// 2.
			if (images != null) imagePosition = Math.min(imagePosition, images.size() - 1);
		}
		else
		{
			// After recreation the saved list and current page replace the intent's values, so the
			// user returns to the page they left.
			images = savedInstanceState.getParcelableArrayList("app.welvetor.Images");
			imagePosition = savedInstanceState.getInt("app.welvetor.ImagePosition", 0);
		}

		// Close activity if no image is specified
		if (AppUtils.isNullOrEmptyCollection(images))
		{
			finishWithoutAnimation();
			return;
		}

		/* LiveData 설정 */
		StateStore.StatusInfo state = new StateStore.StatusInfo();
		state.imagePosition = imagePosition;
		state.tag = tag;
		StateStore.getInstance().statusData.setValue(state);

		/* 애니메이션 설정 */
		shouldAnimateEntry = savedInstanceState == null;

		/* 이미지 뷰어 설정 */
		updateTitle(imagePosition);
		// Stays hidden until runShowAfterLayout, so the page never shows before the zoom-in
		// starts.
		binding.viewerContent.setVisibility(View.INVISIBLE);

		pagerAdapter = new ImageAdapter(images) {};
		binding.pager.setAdapter(pagerAdapter);
		// Passing false jumps straight to the page without a scroll animation.
		binding.pager.setCurrentItem(imagePosition, false);
		binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				updateTitle(position);
				// During an animated session, each new page is republished so observers can supply
				// that item's thumbnail position for the exit.
				if (shouldAnimateEntry)
				{
					setEntryViewPosition(position, tag);
				}
			}
		});

		StateStore.getInstance().itemData.observe(this, new SwitchObserver(this, 4));

		ViewsTransitionAnimator.RequestListener<Integer> listener = new ViewsTransitionAnimator.RequestListener<Integer>()
		{
			@Override
			public void onRequestView(@NonNull Integer position)
			{
				// The requested position takes viewPosition as its source.
				getAnimator().setFromPos(position, viewPosition);
			}
		};
		// The pager side finds each page's image view; with DEFAULT_OFFSET at 0, the pager index
		// equals the position.
		this.transitionController = GestureTransitions.from(listener).into(binding.pager, new SimpleTracker()
		{
			@Override
			protected View getViewAt(int position)
			{
				// Returns null for pages the adapter has not created yet.
				return pagerAdapter.get(DEFAULT_OFFSET + position);
			}
		});

		transitionController.addPositionUpdateListener(zoomListener);
		this.transitionController.setReadyListener(ImageViewerActivity::ignorePositionChange);

		/* 진입 Anim */
		binding.pager.post(() -> showAfterLayout(ImageViewerActivity.this));
	}

	private static void showAfterLayout(ImageViewerActivity activity)
	{
		activity.runShowAfterLayout();
	}

	private void runShowAfterLayout()
	{
		int position = binding.pager.getCurrentItem();
		boolean animate = shouldAnimateEntry;

		binding.viewerContent.setVisibility(View.VISIBLE);

		// A transition already running is not restarted. With animate false, the page appears
		// immediately in its final position.
		if (!isAnimating()) transitionController.enter(position, animate);
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		close();
		return true;
	}

	@Override
	public void onBackPressed()
	{
		close();
	}

	public final void close()
	{
		// Back presses during a transition are ignored, so the exit cannot start twice.
		if (isAnimating()) return;
		if (!shouldAnimateEntry)
		{
			finishWithoutAnimation();
			return;
		}
		try
		{
			// Animates back toward viewPosition. A failure is only logged, and the activity stays
			// open.
			transitionController.exit(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public final void finishWithoutAnimation()
	{
		finish();
		// Zero resources turn off the window animation, so the activity disappears at once.
		overridePendingTransition(0, 0);
	}

	public final boolean isAnimating()
	{
		// isReady is checked first, so the view is read only while the controller is ready.
		return transitionController.isReady() && transitionController.getToView().getPositionAnimator().isAnimating();
	}

	public final void updateTitle(int position)
	{
		if (AppUtils.isNullOrEmptyCollection(images)) return;
		// Shows a one-based page count, for example position 0 of 3 images gives "1/3".
		setTitle(String.format(Locale.getDefault(), "%1$d/%2$d", position + 1, images.size()));
	}

	private static void ignorePositionChange(Integer value)
	{
	}

	/**
	 * A null position means the source view can't be found, so the viewer closes without a
	 * transition; otherwise later transitions use the new rectangle.
	 */
	public void applyViewPosition(StateStore.ItemState value)
	{
		ViewPosition v = value.viewPosition;
		if (v == null) finishWithoutAnimation();
		else viewPosition = v;
	}

	/**
	 * Holds the activity so a tap on any page reaches it through one shared listener.
	 */
	public static class ClickListener implements View.OnClickListener
	{
		public final ImageViewerActivity activity;

		public ClickListener(ImageViewerActivity activity)
		{
			this.activity = activity;
		}

		@SingleClick
		@Override
		public void onClick(View v)
		{
			// The advised body: BackgroundTask kind 4 calls onImageClicked.
			new BackgroundTask(new Object[]{this, v, null}, 4).execute(null);
		}
	}

	/**
	 * A tap on the image shows or hides the toolbar.
	 */
	public void onImageClicked()
	{
		View toolbar = binding.toolbar;
		toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Pages of gesture image views; the view holder of a page keeps its binding.
	 */
	public class ImageAdapter extends RecyclePagerAdapter<ImageAdapter.PageHolder>
	{
		public final List<Model$Image> images;

		public ImageAdapter(List<Model$Image> images)
		{
			this.images = images;
		}

		@Override
		public int getCount()
		{
			return images.size();
		}

		@Override
		public PageHolder onCreateViewHolder(@NonNull ViewGroup container)
		{
			GestureImageBinding page = GestureImageBinding.inflate(LayoutInflater.from(container.getContext()), container, false);
			// Lets the gesture view give horizontal drags to the pager when the image cannot
			// scroll further.
			page.image.getController().enableScrollInViewPager(binding.pager);
			page.image.setOnClickListener(clickListener);
			return new PageHolder(page);
		}

		@Override
		public void onBindViewHolder(@NonNull PageHolder holder, int position)
		{
			// Each bind loads the image for that position, so reused pages show the right picture.
			Model$Image.loadViewerImage(holder.binding.image, images.get(position));
		}

		/**
		 * The image view of a page that is shown, or null.
		 */
		public View get(int position)
		{
			// getViewHolder gives null for pages that are not created, so callers must handle a
			// null view.
			PageHolder holder = getViewHolder(position);
			return holder == null ? null : holder.binding.image;
		}

		public class PageHolder extends RecyclePagerAdapter.ViewHolder
		{
			public final GestureImageBinding binding;

			public PageHolder(GestureImageBinding binding)
			{
				super(binding.getRoot());
				this.binding = binding;
			}
		}
	}

	// 선택된 위치와 태그를 상태로 게시
	private void setEntryViewPosition(int position, String tag)
	{
		StateStore.StatusInfo state = new StateStore.StatusInfo();
		state.imagePosition = position;
		state.tag = tag;
		StateStore.getInstance().statusData.setValue(state);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		// The list is copied into an ArrayList because the Bundle needs one. Saving the current
		// page restores it, rather than the intent's start page.
		outState.putParcelableArrayList("app.welvetor.Images", new ArrayList<>(images));
		outState.putInt("app.welvetor.ImagePosition", binding.pager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}
}
