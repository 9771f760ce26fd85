/*
 * Runs one of five UI actions chosen by kind. Its inputs are read by position from the args array
 * given to the constructor, and the last entry of each layout is a JoinPoint. Kind 0 opens the
 * image viewer for the gallery list, and kind 3 navigates to the gallery fragment. Kinds 1 and 2
 * save or cache a bitmap: they build a file name from the model, run a SwitchCallable on the IO
 * scheduler, deliver the result to an observer on the main thread and then run a SwitchRunnable.
 * Every branch returns null when it completes.
 */
package app.welvetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.welvetor.deviceartgallery.DeviceArtGalleryFragment;
import app.welvetor.deviceartgallery.DeviceArtGalleryViewModel;
import app.welvetor.welvetor.CacheImageObserver;
import app.welvetor.welvetor.WelveTorFragment;
import app.welvetor.welvetor.DeviceArtViewModel;
import app.welvetor.welvetor.SaveImageObserver;
import app.welvetor.ui.activity.ImageViewerActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.aspectj.lang.JoinPoint;
import app.welvetor.target.SwitchCallable;
import app.welvetor.target.SwitchRunnable;
import task.Task;
import org.aspectj.runtime.internal.Conversions;

import com.alexvasilkov.gestures.animation.ViewPosition;

import app.welvetor.target.AppUtils;

public class BackgroundTask extends Task
{
    /**
     * Selects the branch. 0 opens the viewer, 1 saves, 2 caches and 3 navigates; any other value
     * forwards an image click.
     */
    public final int kind;

    public BackgroundTask(Object[] args, int kind)
    {
        super(args);
        this.kind = kind;
    }

    @Override
    public Object execute(Object[] runArgs)
    {
        switch (kind)
        {
            case 0:
            {
                // Layout for kind 0 is fragment, item position, image position, tapped ImageView
                // and join point. The positions arrive boxed and are unboxed by
                // Conversions.intValue.
                Object[] params = args;
                DeviceArtGalleryFragment f = (DeviceArtGalleryFragment) params[0];
                int itemPosition = Conversions.intValue(params[1]);
                int imagePosition = Conversions.intValue(params[2]);
                ImageView view = (ImageView) params[3];
                JoinPoint job = (JoinPoint) params[4];

                final DeviceArtGalleryViewModel viewModel = f.viewModel;
                final List<ImageItem> images = viewModel.deviceArts.getValue();
                // A null or empty list skips everything, so no activity starts and the task just
                // returns null.
                final boolean hasPreviewItems = !(images == null || images.isEmpty());
                if (hasPreviewItems)
                {
                    // Maps each ImageItem to the viewer's model through ITEM_TO_IMAGE, keeping the
                    // same order and size as the gallery list.
                    final List viewedImages = (List) images.stream()
                            .map(MappingFunction.ITEM_TO_IMAGE).collect(Collectors.toList());
                    // The on-screen position of the tapped view is packed into a string extra, so
                    // the viewer can start from that location.
                    final ViewPosition position = ViewPosition.from(view);
                    Activity activity = f.requireActivity();
                    String tag = DeviceArtGalleryFragment.TAG;
                    Objects.requireNonNull(activity, "From Activity must not be null");
                    if (AppUtils.isNullOrEmptyCollection(viewedImages))
                    {
                        throw new IllegalArgumentException("Images must not be null and at least have one image");
                    }
                    Intent intent = new Intent(activity, ImageViewerActivity.class);
                    // putParcelableArrayListExtra needs an ArrayList, so the mapped list is copied
                    // into one; its elements must be Parcelable.
                    intent.putParcelableArrayListExtra("app.welvetor.Images", new ArrayList<>(viewedImages));
                    intent.putExtra("app.welvetor.ViewPosition", position.pack());
                    intent.putExtra("app.welvetor.ItemPosition", itemPosition);
                    intent.putExtra("app.welvetor.ImagePosition", imagePosition);
                    intent.putExtra("app.welvetor.Tag", tag);
                    activity.startActivity(intent);
                    // Zero resource ids turn off the default window transition for this launch.
                    activity.overridePendingTransition(0, 0);
                }
                return null;
            }
            case 1:
            {
                // Layout for kind 1 is fragment, bitmap and join point.
                Object[] params = args;
                WelveTorFragment f = (WelveTorFragment) params[0];
                Bitmap bitmap = (Bitmap) params[1];
                JoinPoint job = (JoinPoint) params[2];

                final DeviceArtViewModel model = f.model;
                final String imageFileName = model.buildImageFileName();
                // TextUtils.isEmpty is true for both null and "", so either value takes the
                // failure branch below.
                if (!TextUtils.isEmpty(imageFileName))
                {
                    // The callable runs on an IO thread and its result is observed on the main
                    // thread, so the observer may touch UI state.
                    Single source = Single.fromCallable(
                            new SwitchCallable(bitmap, imageFileName, 0))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    SwitchRunnable runnable = new SwitchRunnable(model, 0);
                    SaveImageObserver observer = new SaveImageObserver(model);
                    try
                    {
                        // doAfterTerminate runs the SwitchRunnable after either success or error,
                        // once the observer has been called.
                        source.doAfterTerminate(runnable).subscribe(observer);
                    }
                    catch (NullPointerException e)
                    {
                        // A NullPointerException from subscribing passes through as it is.
                        throw e;
                    }
                    catch (Throwable e)
                    {
                        // Fatal errors are rethrown directly; any other throwable is wrapped as
                        // the cause of a NullPointerException.
                        Exceptions.throwIfFatal(e);
                        NullPointerException npe = new NullPointerException("subscribeActual failed");
                        npe.initCause(e);
                        throw npe;
                    }
                }
                else
                {
                    DeviceArtViewModel.SaveState saveState = new DeviceArtViewModel.SaveState(0);
                    new IllegalStateException("Error on generate device art image name.");
                    // setValue must be called on the main thread, so this branch relies on the
                    // task running there.
                    model.saveStateLiveData.setValue(saveState);
                }
                return null;

            }
            case 2:
            {
                Object[] params = args;
                WelveTorFragment f = (WelveTorFragment) params[0];
                Bitmap bitmap = (Bitmap) params[1];
                JoinPoint job = (JoinPoint) params[2];

                final DeviceArtViewModel model = f.model;
                final String imageFileName = model.buildImageFileName();
                if (!TextUtils.isEmpty(imageFileName))
                {
                    // Same flow as kind 1, but SwitchCallable and SwitchRunnable get kind 1 and
                    // the result goes to a CacheImageObserver.
                    Single source = Single.fromCallable(
                            new SwitchCallable(bitmap, imageFileName, 1))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    SwitchRunnable runnable = new SwitchRunnable(model, 1);
                    CacheImageObserver observer = new CacheImageObserver(model);
                    try
                    {
                        source.doAfterTerminate(runnable).subscribe(observer);
                    }
                    catch (NullPointerException e)
                    {
                        throw e;
                    }
                    catch (Throwable e)
                    {
                        Exceptions.throwIfFatal(e);
                        NullPointerException npe = new NullPointerException("subscribeActual failed");
                        npe.initCause(e);
                        throw npe;
                    }
                }
                else
                {
                    DeviceArtViewModel.CacheState cacheState = new DeviceArtViewModel.CacheState(0);
                    new IllegalStateException("Error on generate device art image name.");
                    // Reports the failed name as CacheState(0) on the cache LiveData, which also
                    // needs the main thread.
                    model.cacheStateLiveData.setValue(cacheState);
                }
                return null;
            }
            case 3:
            {
                Object[] params = args;
                WelveTorFragment f = (WelveTorFragment) params[0];
                JoinPoint job = (JoinPoint) params[1];

                // Navigates by the gallery fragment's class name with no arguments.
                f.navigator.navigateTo(DeviceArtGalleryFragment.class.getName(), null);
                return null;
            }
            default:
            {
                Object[] params = args;
                // Layout for the default branch is click listener, clicked view and join point;
                // the click reaches the listener's activity.
                ImageViewerActivity.ClickListener listener = (ImageViewerActivity.ClickListener) params[0];
                View view = (View) params[1];
                JoinPoint job = (JoinPoint) params[2];

                listener.activity.onImageClicked();
                return null;
            }
        }
    }
}
