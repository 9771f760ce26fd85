/*
 * Static helpers grouped in one class: logging under a prefixed tag, detection of a browser that
 * supports Custom Tabs (cached in a static field), lenient "%s" formatting used by the index-check
 * helpers, small string utilities, and coroutine internals such as sentinel symbols, cancellable
 * resumption and failure wrapping. As an RxJava SingleObserver, onSuccess takes a device-art
 * version and starts DeviceArtConfigDownloadService, unless the stored download state says a
 * download or extraction is under way. getInstance lazily builds an instance of its own, separate
 * from the eager INSTANCE.
 */
package app.welvetor.target;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;


import app.welvetor.R;
import app.welvetor.welvetor.DeiceArtMakerModel$DeviceArtConfig;
import app.welvetor.welvetor.DeiceArtMakerModel$DeviceArtVersion;
import app.welvetor.welvetor.DeviceArtConfigDownloadService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.ThreadContextKt;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CompletionStateKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import platform.Platform;

import app.support.PrefKeys;
import app.support.PreferenceManager2;

import util.BooleanHolder;
import kotlinx.coroutines.CompletedWithCancellation;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.ThreadLocalEventLoop;
import kotlinx.coroutines.UndispatchedCoroutine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

import kotlinx.coroutines.internal.UndeliveredElementException;

public class AppUtils implements ConfigProvider, SingleObserver<Object> {
    /**
     * Set once by getInstance under the class lock; it is a different object from INSTANCE.
     */
    public static AppUtils cachedInstance;
    /**
     * Memo for findCustomTabsPackage. Null means either not yet computed or nothing suitable
     * found, so a null result is worked out again on every call.
     */
    public static String cachedPackageName;
    /**
     * Arrays of attribute ids; when one is passed to obtainStyledAttributes, an attribute's index
     * in the resulting TypedArray is its position here.
     */
    public static final int[] CHECKABLE_STYLEABLE = {android.R.attr.checkable, R.attr.checkMarkId};
    public static final int[] CHECKED_STYLEABLE = {R.attr.checkedId};
    public static final int[] RECYCLER_VIEW_STYLEABLE = {R.attr.hasFixedSize, R.attr.nestedScrollingEnabled, R.attr.orientation};
    public static final int[] SWIPE_REFRESH_STYLEABLE = {R.attr.colorSchemeColors, R.attr.distanceToTriggerSync};
    public static final int[] TOOLBAR_STYLEABLE = {android.R.attr.subtitle, androidx.appcompat.R.attr.subtitle, R.attr.useSimpleSubtitleProvider};
    /**
     * Holds the same three ids, in the same order, as TOOLBAR_STYLEABLE.
     */
    public static final int[] TOOLBAR_SUBTITLE_STYLEABLE = {android.R.attr.subtitle, androidx.appcompat.R.attr.subtitle, R.attr.useSimpleSubtitleProvider};
    public static final AppUtils INSTANCE = new AppUtils();

    /**
     * Synchronized so that two threads making the first call together still get one shared
     * instance.
     */
    public static synchronized AppUtils getInstance() {
        if (cachedInstance == null) {
            cachedInstance = new AppUtils();
        }
        return cachedInstance;
    }

    @Override
    public void onError(Throwable th) {
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onSuccess(Object obj) {
        // Any other value type fails here with ClassCastException.
        DeiceArtMakerModel$DeviceArtVersion data = (DeiceArtMakerModel$DeviceArtVersion) obj;
        // Reads -1 when no download state has ever been stored.
        int downloadState = PreferenceManager2.getInstance().store.preferences.getInt("device_art_config_download_state", -1);
        // Start the download unless it is already downloading or extracting
        if (downloadState != DeviceArtConfigDownloadService.DOWNLOAD_STATE_DOWNLOADING && downloadState != DeviceArtConfigDownloadService.DOWNLOAD_STATE_EXTRACTING) {
            // The service is started from the application object in PrefKeys.app, so no activity
            // context is needed.
            Application app = PrefKeys.app;
            Intent intent = new Intent(app, DeviceArtConfigDownloadService.class);
            // The version goes to the service as an intent extra so the service knows what to
            // download.
            intent.putExtra("app.welvetor.DEVICE_ART_VERSION", data);
            app.startService(intent);
        }
        data.getVersion();
    }

    /**
     * Always throws, so callers that need a config must use a different ConfigProvider.
     */
    @Override
    public Single<DeiceArtMakerModel$DeviceArtConfig> getConfig() {
        throw new UnsupportedOperationException("Unsupported api");
    }

    /**
     * String.format is used, so a format string that does not match the argument throws
     * IllegalFormatException.
     */
    public static void logDebug(String tag, String format, Object arg) {
        Log.d(prefixTag(tag), String.format(format, arg));
    }

    public static void logDebugFormat(String tag, String format, Object... args) {
        Log.d(prefixTag(tag), String.format(format, args));
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(prefixTag(tag), message, error);
    }

    public static void logInfo(String tag, String message) {
        Log.i(prefixTag(tag), message);
    }

    /**
     * For example, "Foo" becomes "TransportRuntime.Foo".
     */
    public static String prefixTag(String tag) {
        return "TransportRuntime." + tag;
    }

    public static boolean isMediaContentUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    // Returns the package of a browser that supports Custom Tabs, preferring the default handler
    public static String findCustomTabsPackage(Context context) {
        // Only a non-null result short-circuits; an earlier failed lookup is not remembered.
        if (cachedPackageName != null) {
            return cachedPackageName;
        }
        PackageManager packageManager = context.getPackageManager();
        Uri uri = Uri.parse("http://www.example.com");
        String defaultHandler = null;
        // The system's choice for a plain web VIEW intent. It may be null, or it may not be one of
        // the supporting packages found below.
        ResolveInfo resolveActivity = packageManager.resolveActivity(new Intent("android.intent.action.VIEW", uri), 0);
        if (resolveActivity != null) {
            defaultHandler = resolveActivity.activityInfo.packageName;
        }
        // Every activity that can view the same web URI; each one is then checked for Custom Tabs
        // support.
        List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.VIEW", uri), 0);
        ArrayList<String> supportingPackages = new ArrayList<>();
        // A browser counts as supporting when its package also resolves a service for the Custom
        // Tabs service action.
        for (ResolveInfo resolveInfo : resolvedActivities) {
            Intent intent = new Intent();
            intent.setAction("android.support.customtabs.action.CustomTabsService");
            intent.setPackage(resolveInfo.activityInfo.packageName);
            if (packageManager.resolveService(intent, 0) != null) {
                supportingPackages.add(resolveInfo.activityInfo.packageName);
            }
        }
        // Stores null, so the next call scans again.
        if (supportingPackages.isEmpty()) {
            cachedPackageName = null;
        } else if (supportingPackages.size() == 1) {
            // A single supporting browser is used without looking at the default handler.
            cachedPackageName = supportingPackages.get(0);
        } else {
            // With several candidates, the default handler wins only if it supports Custom Tabs
            // and no handler declares both data authorities and data paths, that is, when no app
            // claims specific URLs.
            if (!TextUtils.isEmpty(defaultHandler)) {
                boolean hasSpecializedHandler = false;
                try {
                    // GET_RESOLVED_FILTER includes each handler's intent filter
                    List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(new Intent("android.intent.action.VIEW", uri), PackageManager.GET_RESOLVED_FILTER);
                    if (!(handlers.size() == 0)) {
                        Iterator<ResolveInfo> it = handlers.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            ResolveInfo handler = it.next();
                            IntentFilter intentFilter = handler.filter;
                            if (intentFilter != null && intentFilter.countDataAuthorities() != 0 && intentFilter.countDataPaths() != 0 && handler.activityInfo != null) {
                                hasSpecializedHandler = true;
                                break;
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // On failure hasSpecializedHandler stays false, so the default handler can
                    // still be chosen.
                    Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers");
                }
                if (!hasSpecializedHandler && supportingPackages.contains(defaultHandler)) {
                    cachedPackageName = defaultHandler;
                    return cachedPackageName;
                }
            }
            // Fallback through a fixed list of package names in order of preference. If none is
            // present, the result stays null even though supporting packages exist, because the
            // field was null on entry.
            if (supportingPackages.contains("com.android.chrome")) {
                cachedPackageName = "com.android.chrome";
            } else if (supportingPackages.contains("com.chrome.beta")) {
                cachedPackageName = "com.chrome.beta";
            } else if (supportingPackages.contains("com.chrome.dev")) {
                cachedPackageName = "com.chrome.dev";
            } else if (supportingPackages.contains("com.google.android.apps.chrome")) {
                cachedPackageName = "com.google.android.apps.chrome";
            }
        }
        return cachedPackageName;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Replaces only "%s" placeholders. For example, ("a %s b %s", 1) gives "a 1 b %s", and ("x",
     * 1, 2) gives "x [1, 2]". A null template becomes "null". The caller's args array is
     * overwritten in place with each argument's string form.
     */
    public static String lenientFormat(String template, Object... args) {
        String text = String.valueOf(template);
        for (int i = 0; i < args.length; i++) {
            Object obj = args[i];
            // Null arguments print as "null" and never reach toString.
            if (obj == null) {
                obj = "null";
            } else {
                try {
                    obj = obj.toString();
                } catch (Exception e) {
                    String name = obj.getClass().getName();
                    String hexString = Integer.toHexString(System.identityHashCode(obj));
                    StringBuilder sb = new StringBuilder(hexString.length() + name.length() + 1);
                    sb.append(name);
                    sb.append('@');
                    sb.append(hexString);
                    obj = sb.toString();
                    Logger.getLogger("h.i").log(Level.WARNING, "Exception during lenientFormat for " + obj, e);
                    String exceptionName = e.getClass().getName();
                    StringBuilder replacement = new StringBuilder(exceptionName.length() + String.valueOf(obj).length() + 9);
                    replacement.append("<");
                    replacement.append(obj);
                    replacement.append(" threw ");
                    replacement.append(exceptionName);
                    replacement.append(">");
                    obj = replacement.toString();
                }
            }
            args[i] = obj;
        }
        // Capacity is only a guess of 16 characters per argument; the builder grows if needed.
        StringBuilder builder = new StringBuilder(text.length() + (args.length * 16));
        int templateStart = 0;
        int argIndex = 0;
        // Stops when the arguments run out or no further placeholder exists; the rest of the
        // template is appended afterwards.
        while (argIndex < args.length) {
            int indexOf = text.indexOf("%s", templateStart);
            if (indexOf == -1) {
                break;
            }
            builder.append(text, templateStart, indexOf);
            builder.append(args[argIndex]);
            argIndex++;
            // Skips past the two characters of "%s".
            templateStart = indexOf + 2;
        }
        builder.append(text, templateStart, text.length());
        // Arguments without a placeholder are appended in square brackets
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int k = argIndex + 1; k < args.length; k++) {
                builder.append(", ");
                builder.append(args[k]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    // Merges two strings character by character; the first may be at most one character longer
    public static String interleave(String first, String second) {
        // Difference must be 0 or 1. For example, ("ace", "bd") gives "abcde", and ("ab", "cd")
        // gives "acbd". ("a", "bc") throws.
        int lengthDifference = first.length() - second.length();
        if (lengthDifference < 0 || lengthDifference > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder builder = new StringBuilder(first.length() + second.length());
        for (int i = 0; i < first.length(); i++) {
            builder.append(first.charAt(i));
            if (second.length() > i) {
                builder.append(second.charAt(i));
            }
        }
        return builder.toString();
    }

    /**
     * Returns the same String instance when it holds no uppercase ASCII letter. Otherwise it
     * copies once, at the first uppercase letter, and converts from there on.
     */
    public static String toLowerCaseAscii(String value) {
        int length = value.length();
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            char ch = value.charAt(i);
            if (ch >= 'A' && ch <= 'Z') {
                char[] charArray = value.toCharArray();
                while (i < length) {
                    char c = charArray[i];
                    if (c >= 'A' && c <= 'Z') {
                        // XOR with the space character (32) clears the case bit: 'A' (65) becomes
                        // 'a' (97). Non-ASCII characters are left unchanged.
                        charArray[i] = (char) (c ^ ' ');
                    }
                    i++;
                }
                return String.valueOf(charArray);
            }
            i++;
        }
        return value;
    }

    public static float dpToPx(Context context, float dp) {
        // 10 dp at density 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Valid indexes are 0 to size - 1. For example, index 3 with size 3 throws "index (3) must be
     * less than size (3)". A negative index is reported before size is checked; a non-negative
     * index with a negative size throws IllegalArgumentException instead.
     */
    public static int checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            String message;
            if (index < 0) {
                message = lenientFormat("%s (%s) must not be negative", "index", index);
            } else if (size >= 0) {
                message = lenientFormat("%s (%s) must be less than size (%s)", "index", index, size);
            } else {
                throw new IllegalArgumentException("negative size: " + size);
            }
            throw new IndexOutOfBoundsException(message);
        }
        return index;
    }

    /**
     * Accepts 0 <= start <= end <= size. Problems are reported in order: start first, then end,
     * then their order. For example, (2, 1, 5) gives "end index (1) must not be less than start
     * index (2)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            String message;
            if (start < 0 || start > size) {
                message = formatSizeError(start, size, "start index");
            } else if (end < 0 || end > size) {
                message = formatSizeError(end, size, "end index");
            } else {
                message = lenientFormat("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start));
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Builds the message text only. The one exception is a non-negative index with a negative
     * size, where it throws IllegalArgumentException.
     */
    public static String formatSizeError(int index, int size, String desc) {
        if (index < 0) {
            return lenientFormat("%s (%s) must not be negative", desc, Integer.valueOf(index));
        }
        if (size >= 0) {
            return lenientFormat("%s (%s) must not be greater than size (%s)", desc, Integer.valueOf(index), Integer.valueOf(size));
        }
        throw new IllegalArgumentException("negative size: " + size);
    }

    /**
     * Each is a distinct sentinel object compared by reference; its name is only a readable label.
     */
    public static final Symbol REMOVED_TASK_MARKER = new Symbol("REMOVED_TASK");
    public static final Symbol CLOSED_EMPTY_MARKER = new Symbol("CLOSED_EMPTY");
    public static final Symbol COMPLETING_ALREADY_MARKER = new Symbol("COMPLETING_ALREADY");
    public static final Symbol COMPLETING_WAITING_MARKER = new Symbol("COMPLETING_WAITING_CHILDREN");
    public static final Symbol COMPLETING_RETRY_MARKER = new Symbol("COMPLETING_RETRY");
    public static final Symbol TOO_LATE_TO_CANCEL_MARKER = new Symbol("TOO_LATE_TO_CANCEL");
    public static final Symbol SEALED_MARKER = new Symbol("SEALED");
    public static final BooleanHolder FALSE_BOOLEAN_HOLDER = new BooleanHolder(false);
    public static final BooleanHolder TRUE_BOOLEAN_HOLDER = new BooleanHolder(true);
    public static final Symbol NONE_MARKER = new Symbol("NONE");
    public static final Symbol PENDING_MARKER = new Symbol("PENDING");
    public static final Symbol NULL_MARKER = new Symbol("NULL");
    public static final Symbol UNDEFINED_MARKER = new Symbol("UNDEFINED");
    public static final Symbol REUSABLE_CLAIMED_MARKER = new Symbol("REUSABLE_CLAIMED");

    // Scrambles a hash code with the MurmurHash3 mixing constants
    public static int mixHashCode(int i) {
        // Multiplies, rotates left by 15 bits, then multiplies again; int overflow simply wraps,
        // which Java defines.
        int rotateLeft = Integer.rotateLeft(i * -862048943, 15);
        return rotateLeft * 461845907;
    }

    public static void resumeCancellable(Continuation continuation, Object obj, Function1 onCancellation, int mode) {
        resumeCancellableWith(continuation, obj, null);
    }

    /**
     * Continuations that are not DispatchedContinuation are resumed directly. A dispatched one
     * goes one of three ways: it is handed to its dispatcher, or queued on an unconfined event
     * loop already running on this thread, or resumed inline with a cancellation check.
     */
    public static final void resumeCancellableWith(Continuation continuation, Object obj, Function1 onCancellation) {
        boolean isDispatched = continuation instanceof DispatchedContinuation;
        if (isDispatched) {
            DispatchedContinuation dispatched = (DispatchedContinuation) continuation;
            // Packs the result together with onCancellation when there is one, so the handler
            // travels with the dispatched state.
            Object state = CompletionStateKt.toState(obj, onCancellation);
            if (dispatched.dispatcher.isDispatchNeeded(dispatched.getContext())) {
                // State and resume mode are stored before dispatching, because the dispatched task
                // reads them when it runs.
                dispatched._state = state;
                dispatched.resumeMode = 1;
                dispatched.dispatcher.dispatch(dispatched.getContext(), dispatched);
                return;
            }

            ThreadLocalEventLoop loopProvider = ThreadLocalEventLoop.INSTANCE;
            EventLoop eventLoop = loopProvider.getEventLoop$kotlinx_coroutines_core();
            // Queuing on the loop that is already running, instead of resuming inline, keeps
            // nested unconfined resumes from growing the call stack.
            if (eventLoop.isUnconfinedLoopActive()) {
                dispatched._state = state;
                dispatched.resumeMode = 1;
                eventLoop.dispatchUnconfined(dispatched);
                return;
            }
            // Marks this thread's loop as in use, so resumes nested inside this one are queued on
            // it.
            eventLoop.incrementUseCount(true);
            try {
                Job job = dispatched.getContext().get(Job.Key);
                boolean cancelled = false;
                // A cancelled job turns the resume into a failure carrying the job's
                // CancellationException, and any cancellation callback sees that cause first.
                if (job != null && !job.isActive()) {
                    CancellationException cancellation = job.getCancellationException();
                    if (state instanceof CompletedWithCancellation) {
                        ((CompletedWithCancellation) state).onCancellation.invoke(cancellation);
                    }
                    dispatched.resumeWith(failureOf(cancellation));
                    cancelled = true;
                }
                if (!cancelled) {
                    Continuation delegate = dispatched.continuation;
                    Object countOrElement = dispatched.countOrElement;
                    CoroutineContext context = delegate.getContext();
                    // Installs the coroutine's thread-context elements for the inline resume. They
                    // are restored afterwards unless an undispatched coroutine takes over clearing
                    // them.
                    Object oldValue = ThreadContextKt.updateThreadContext(context, countOrElement);
                    UndispatchedCoroutine undispatched = oldValue != ThreadContextKt.NO_THREAD_ELEMENTS ? CoroutineContextKt.updateUndispatchedCompletion(delegate, context, oldValue) : null;
                    try {
                        dispatched.continuation.resumeWith(obj);
                    } finally {
                        if (undispatched == null || undispatched.clearThreadContext()) {
                            ThreadContextKt.restoreThreadContext(context, oldValue);
                        }
                    }
                }
                // Drains tasks queued on the unconfined loop during the resume before the use
                // count is released.
                do {
                } while (eventLoop.processUnconfinedEvent());
            } catch (Throwable th) {
                // Any throwable from the inline path goes to the continuation's fatal-exception
                // handler and does not propagate to the caller.
                dispatched.handleFatalException(th, null);
            } finally {
                eventLoop.decrementUseCount(true);
            }
        } else {
            continuation.resumeWith(obj);
        }
    }

    /**
     * Success values pass silently; a Result.Failure rethrows its exception as is, even a checked
     * one.
     */
    public static final void rethrowIfFailed(Object obj) {
        if (obj instanceof Result.Failure) {
            throw AppUtils.<RuntimeException>rethrowUnchecked(((Result.Failure) obj).exception);
        }
    }

    public static final <T> Flow wrapCompleted(T t) {
        return FlowKt.flowOf(t);
    }

    /**
     * Gathers handler failures into one exception. If the handler succeeds, the passed exception
     * comes back unchanged, possibly null. The first failure, or a failure that is the existing
     * cause, yields a new UndeliveredElementException; later failures are attached to the existing
     * one as suppressed.
     */
    public static final <E> UndeliveredElementException callUndeliveredHandler(Function1 onUndeliveredElement, E element, UndeliveredElementException undeliveredElementException) {
        try {
            onUndeliveredElement.invoke(element);
        } catch (Throwable error) {
            if (undeliveredElementException == null || undeliveredElementException.getCause() == error) {
                return new UndeliveredElementException(Intrinsics.stringPlus("Exception in undelivered element handler for ", element), error);
            }
            addSuppressedSafely(undeliveredElementException, error);
        }
        return undeliveredElementException;
    }

    /**
     * Skips adding an exception to itself, which Throwable.addSuppressed rejects with
     * IllegalArgumentException.
     */
    public static final void addSuppressedSafely(Throwable error, Throwable exception) {
        Intrinsics.checkNotNullParameter(error, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (error != exception) {
            Platform.IMPLEMENTATION.suppressWith(error, exception);
        }
    }

    /**
     * Returns the boxed failure form of a Result, which resumeWith accepts.
     */
    public static final <T> Object failureOf(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    /**
     * Rejects only Integer.MIN_VALUE and values over the limits, so zero and other negative sizes
     * pass.
     */
    public static boolean isValidSize(int width, int height) {
        return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
    }

    /**
     * Two nulls are equal. Otherwise a's equals decides, so an asymmetric equals can make the
     * argument order matter.
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable error) throws T {
        // Generic casts are erased, so this cast never fails and the original throwable propagates
        // unwrapped; the RuntimeException return type only lets callers write "throw".
        throw (T) error;
    }

    public static Lazy createLazy(Function0 initializer) {
        // A null initializer fails here at once instead of when the value is first read.
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        // A synchronized lazy on its own lock.
        return LazyKt.lazy(initializer);
    }
}
