package app.welvetor.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.viewpager.widget.ViewPager;

import app.welvetor.data.Model$Image;

import layoutbinding.PagerBinding;

import viewer.ImageViewerPositionListener;

import annotation.SingleClick;

import animation.PositionAnimator;
import animation.ViewPosition;

import transition.TransitionController;

import pagertransition.PagerTransitionObserver;
import pagertransition.PagerTransitionSource;

import pagertracker.PagerDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import magic.core.util.Preconditions;

/**
 * Full-screen pager of images. Entry and exit are animated from a source view position passed in
 * the intent.
 */
public class ImageViewerActivity extends BaseActivity
{

	public static final int DEFAULT_OFFSET = 0;

	public PagerBinding binding;

	public ImageAdapter pagerAdapter;

	public ViewPosition viewPosition;
	public TransitionController<Integer> transitionController;

	public int itemPosition;
	public List<Model$Image> images;

	public boolean shouldAnimateEntry;

	public final PositionAnimator.PositionListener zoomListener = new ImageViewerPositionListener(this);

	public final View.OnClickListener clickListener = new ImageViewerClickListener();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Window w = getWindow();
		// 투명 Status bar / Navigation bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // setStatusBarColor함수는 21버전 이상
		{
			w.setStatusBarColor(Color.TRANSPARENT);
			w.setNavigationBarColor(Color.TRANSPARENT);
		}
		else
			w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// Content draws behind both system bars, so the toolbar and images sit under them.
		WindowCompat.setDecorFitsSystemWindows(w, false); // OS에서 지지하는 Actionbar Padding 삭제

		/* View Binding */
		binding = PagerBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setSupportActionBar(binding.toolbar);

		/* 변수 설정 */
		Intent intent = getIntent();
		String tag = intent.getStringExtra("app.welvetor.Tag");
		itemPosition = intent.getIntExtra("app.welvetor.ItemPosition", 0);

		String viewPositionRaw = getIntent().getStringExtra("app.welvetor.ViewPosition");
		// The string must split into exactly four Rect.flattenToString fields: clip rect, corner
		// radius, inset, and corner radius inset. Any other input throws and the activity fails to
		// start.
		String[] fields = TextUtils.split(viewPositionRaw, ViewPosition.SEPARATOR);
		if (fields.length != 4) throw new IllegalArgumentException("Wrong ViewPosition string: " + viewPositionRaw);

		Rect clipRect = Rect.unflattenFromString(fields[0]);
		Rect clipRoundedCornerRadius = Rect.unflattenFromString(fields[1]);
		Rect clipInset = Rect.unflattenFromString(fields[2]);
		Rect clipRoundedCornerRadiusInset = Rect.unflattenFromString(fields[3]);
		if (clipRect == null || clipRoundedCornerRadius == null || clipRoundedCornerRadiusInset == null)
			throw new IllegalArgumentException("Wrong ViewPosition string: " + viewPositionRaw);

		viewPosition = new ViewPosition(clipRect, clipRoundedCornerRadius, clipInset, clipRoundedCornerRadiusInset);

		int imagePosition;
		// On first launch the index is clamped to the last image, e.g. 5 images with position 7
		// gives 4. After recreation, the values saved in onSaveInstanceState are used instead.
		if (savedInstanceState == null)
		{
			images = intent.getParcelableArrayListExtra("app.welvetor.Images");
			imagePosition = intent.getIntExtra("app.welvetor.ImagePosition", 0);
			if (images != null) imagePosition = Math.min(imagePosition, images.size() - 1);
		}
		else
		{
			images = savedInstanceState.getParcelableArrayList("app.welvetor.Images");
			imagePosition = savedInstanceState.getInt("app.welvetor.ImagePosition", 0);
		}

		// Close activity if no image is specified
		if (Preconditions.isNullOrEmpty(images))
		{
			finishWithoutAnimation();
			return;
		}

		/* LiveData 설정 */
		StateStore.StatusInfo state = new StateStore.StatusInfo();
		state.code = imagePosition;
		state.message = tag;
		StateStore.getInstance().statusData.setValue(state);

		/* 애니메이션 설정 */
		shouldAnimateEntry = savedInstanceState == null;

		/* 이미지 뷰어 설정 */
		updateTitle(imagePosition);
		// Kept hidden until the post-layout step, so the pager never flashes before the transition
		// starts.
		binding.content.setVisibility(View.INVISIBLE);

		pagerAdapter = new ImageAdapter(images) {};
		binding.pager.setAdapter(pagerAdapter);
		// false jumps straight to the start page without a visible scroll.
		binding.pager.setCurrentItem(imagePosition, false);
		binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				updateTitle(position);
				if (shouldAnimateEntry)
				{
					int itemPosition = ImageViewerActivity.this.itemPosition;
					setEntryViewPosition(position, tag);
				}
			}
		});

		// A null model finishes the viewer immediately, because there is no view to animate back
		// to.
		StateStore.getInstance().itemData.observe(this, this::applyViewPosition);

		TransitionController.ValueListener<Integer> listener = new TransitionController.ValueListener<Integer>()
		{
			@Override
			public void onValueChanged(@NonNull Integer position)
			{
				TransitionController<Integer> controller = this.controller;
				ViewPosition current = viewPosition;
				Integer requestedId = controller.requestedId;
				// Only the currently requested position takes viewPosition as its source. Other
				// positions are ignored.
				if (requestedId != null && requestedId.equals(position))
				{
					controller.updateFrom(null, current);
					controller.fromId = position;
					controller.fromView = null;
					controller.fromPosition = current;
					if (controller.isActive()) controller.notifyReady(controller.requestedId);
				}
			}
		};
		// The controller, listener and source reference each other. All links must be set before
		// animateToPosition runs.
		TransitionController<Integer> transitionController = new TransitionController<>();
		transitionController.valueListener = listener;
		listener.controller = transitionController;
		PagerTransitionSource<Integer> source = new PagerTransitionSource<Integer>(binding.pager, new PagerDataSource<Integer>()
		{
			@Override
			public void setPosition(View view, Integer position)
			{
				// With DEFAULT_OFFSET at 0, the pager index equals the position.
				int itm = DEFAULT_OFFSET + position;
				pagerAdapter.set(itm, view);
			}

			@Override
			public View getView(Integer position)
			{
				int item = DEFAULT_OFFSET + position;
				return pagerAdapter.get(item);
			}
		});
		transitionController.transitionSource = source;
		source.controller = transitionController;
		PagerTransitionObserver<Integer> observer = new PagerTransitionObserver<>(source);
		transitionController.addListener(observer);
		this.transitionController = transitionController;

		transitionController.addListener(zoomListener);
		this.transitionController.mode = ImageViewerActivity::ignorePositionChange;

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

		binding.content.setVisibility(View.VISIBLE);

		// Skipped if a transition is already running.
		if (!isAnimating()) transitionController.animateToPosition(position, animate);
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
		// Close requests are ignored while an animation runs.
		if (isAnimating()) return;
		if (!shouldAnimateEntry) finishWithoutAnimation();
		try
		{
			transitionController.dismiss(true);
		}
		catch (Exception e)
		{
			e.getMessage();
			e.printStackTrace();
		}

	}

	public final void finishWithoutAnimation()
	{
		finish();
		overridePendingTransition(0, 0);
	}

	public final boolean isAnimating()
	{
		// isActive is checked first, so the view is read only while the controller is active.
		return transitionController.isActive() && transitionController.view.getPositionAnimator().animating;
	}

	public final void updateTitle(int position)
	{
		if (Preconditions.isNullOrEmpty(images)) return;
		// One-based display, e.g. position 0 of 3 shows "1/3".
		setTitle(String.format(Locale.getDefault(), "%1$d/%2$d", position + 1, images.size()));
	}

	private static void ignorePositionChange(Integer value)
	{
	}

	private void applyViewPosition(StateStore.ItemState value)
	{
		ViewPosition v = value.model;
		if (v == null) finishWithoutAnimation();
		else viewPosition = v;
	}

	private static class ImageViewerClickListener implements View.OnClickListener
	{

		@SingleClick
		@Override
		public void onClick(View v)
		{

		}
	}

	// 선택된 위치와 태그를 상태로 게시
	private void setEntryViewPosition(int position, String tag)
	{
		StateStore.StatusInfo state = new StateStore.StatusInfo();
		state.code = position;
		state.message = tag;
		StateStore.getInstance().statusData.setValue(state);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		// putParcelableArrayList needs an ArrayList, so the list is copied. The current page is
		// saved so recreation reopens it.
		outState.putParcelableArrayList("app.welvetor.Images", new ArrayList<>(images));
		outState.putInt("app.welvetor.ImagePosition", binding.pager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}
}
