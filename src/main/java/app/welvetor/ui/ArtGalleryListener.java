/*
 * Adapts three listener interfaces to one gallery fragment, so a single object can be registered
 * with the list, the refresh layout and the confirm dialog. A tapped item opens the image viewer,
 * and a pull-to-refresh restarts directory watching. A dialog button press goes to the fragment,
 * and its boolean result is returned unchanged.
 */
package app.welvetor.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.welvetor.deviceartgallery.DeviceArtGalleryFragment;
import app.welvetor.ui.widget.PatchedRecyclerView;

import app.dialog.ConfirmDialogFragment;

/**
 * Forwards item clicks, pull-to-refresh and dialog actions to handlers on one fragment.
 */
public final class ArtGalleryListener implements
        PatchedRecyclerView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        ConfirmDialogFragment.ClickCallback
{
    /**
     * Every callback goes to this fragment, so the listener must not outlive the fragment's views.
     */
    public final DeviceArtGalleryFragment fragment;

    public ArtGalleryListener(DeviceArtGalleryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView)
    {
        fragment.openImageViewer(parent, itemView);
    }

    @Override
    public boolean onDialogClick(DialogInterface dialog, View view, int actionId) {
        // The return value is the fragment's own answer for this button press.
        return fragment.onDialogButtonClick(dialog, view, actionId);
    }

    @Override
    public void onRefresh() {
        fragment.restartWatching();
    }
}
