/*
 * Shows device brands as rows that each display the brand name. List updates are diffed by
 * ListAdapter off the main thread using DeviceBrandDiffCallback.
 */
package gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.welvetor.R;
import app.welvetor.devicegallery.DeviceGalleryModel.DeviceBrand;

public class DeviceBrandAdapter extends ListAdapter<DeviceBrand, DeviceBrandAdapter.DeviceBrandViewHolder> {
    public DeviceBrandAdapter() {
        super(new DeviceBrandDiffCallback());
    }

    /**
     * Every position uses one layout, and its resource id doubles as the view type, so
     * onCreateViewHolder can inflate viewType directly.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_device_brand;
    }

    @NonNull
    @Override
    public DeviceBrandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(viewType, parent, false);
        return new DeviceBrandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceBrandViewHolder holder, int position) {
        // getItem reads the list most recently applied to the adapter.
        final DeviceBrand entry = getItem(position);
        holder.brandName.setText(entry.getName());
    }

    public static class DeviceBrandDiffCallback extends DiffUtil.ItemCallback<DeviceBrand> {
        @Override
        public boolean areItemsTheSame(@NonNull DeviceBrand oldItem, @NonNull DeviceBrand newItem) {
            // Identity is the id alone, so a brand renamed under the same id stays the same row
            // and is rebound rather than removed and reinserted.
            return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull DeviceBrand oldItem, @NonNull DeviceBrand newItem) {
            // Whether a row is rebound depends entirely on DeviceBrand.equals.
            return ObjectsCompat.equals(oldItem, newItem);
        }
    }

    public static class DeviceBrandViewHolder extends RecyclerView.ViewHolder {
        public TextView brandName;

        public DeviceBrandViewHolder(@NonNull View view) {
            super(view);
            // The view is looked up once per holder, so binding does no repeated view searches.
            brandName = view.findViewById(R.id.device_brand);
        }
    }

}
