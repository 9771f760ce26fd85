package app.welvetor.ui.activity;

import androidx.lifecycle.MutableLiveData;

import com.alexvasilkov.gestures.animation.ViewPosition;

/**
 * Channel between the image viewer and the screen that opened it: the viewer posts the shown page
 * and the opener's tag, the opener answers with where that page's thumbnail is.
 */
public class StateStore {
    /**
     * Created eagerly with the class, so getInstance needs no lock.
     */
    private static final StateStore instance = new StateStore();

    /**
     * LiveData keeps the last value, so an observer that starts later still receives the last
     * posted status at once.
     */
    public final MutableLiveData<StatusInfo> statusData = new MutableLiveData<>();
    public final MutableLiveData<ItemState> itemData = new MutableLiveData<>();

    public static StateStore getInstance() {
        return instance;
    }

    public static class StatusInfo {
        public int imagePosition;
        public String tag;
    }

    public static class ItemState {
        public ViewPosition viewPosition;
    }
}
