package app.welvetor.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.welvetor.deviceartgallery.DeviceArtGalleryFragment;
import app.welvetor.ui.widget.PatchedRecyclerView;

import dialog.ActionDialog;

/**
 * Forwards item clicks, pull-to-refresh and dialog actions to static handlers on one fragment.
 */
public final class ArtGalleryListener implements
        PatchedRecyclerView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        ActionDialog.OnActionListener
{
    public final DeviceArtGalleryFragment fragment;

    public ArtGalleryListener(DeviceArtGalleryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView)
    {
        DeviceArtGalleryFragment.openImageViewerStatic(fragment, parent, itemView);
    }

    @Override
    public boolean onDialogAction(DialogInterface dialog, View view, int actionId) {
        // The handler's result is returned as the dialog action result.
        return DeviceArtGalleryFragment.cancelDeletionStatic(fragment, dialog, view, actionId);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts watching rather than directly reloading the list.
        DeviceArtGalleryFragment.restartWatchingStatic(fragment);
    }
}
