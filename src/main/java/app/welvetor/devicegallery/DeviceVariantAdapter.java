/*
 * Shows a list of Device entries as small cards holding an image and a color name in a
 * RecyclerView. Every row uses one layout whose resource id doubles as the view type, so
 * onCreateViewHolder inflates it directly, and onBindViewHolder loads the device image with Glide
 * and sets the color text. DiffUtil pairs rows by device id and rebinds a row when equals reports
 * a change.
 */
package app.welvetor.devicegallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.welvetor.R;

import com.bumptech.glide.Glide;

public class DeviceVariantAdapter extends ListAdapter<DeviceGalleryModel.Device, DeviceVariantAdapter.DeviceVariantViewHolder> {

    public DeviceVariantAdapter() {
        super(new DeviceVariantDiffCallback());
    }

    @NonNull
    @Override
    public DeviceVariantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType here is always the layout id returned by getItemViewType.
        View item = inflater.inflate(viewType, parent, false);
        return new DeviceVariantViewHolder(item);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_device_variant_secondary;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceVariantViewHolder holder, int position) {
        DeviceGalleryModel.Device item = getItem(position);
        // Glide.with(itemView) ties the request to the lifecycle found from that view, and into()
        // cancels any earlier load into the same ImageView when a recycled holder is rebound.
        Glide.with(holder.itemView).load(item.getPort().getDeviceUrl()).into(holder.imageView);
        holder.colorView.setText(item.getColorName());

    }

    public static class DeviceVariantViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView colorView;

        public DeviceVariantViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.device_image);
            colorView = itemView.findViewById(R.id.device_color);
        }

    }

    public static class DeviceVariantDiffCallback extends DiffUtil.ItemCallback<DeviceGalleryModel.Device> {
        @Override
        public boolean areItemsTheSame(@NonNull DeviceGalleryModel.Device oldItem, @NonNull DeviceGalleryModel.Device newItem) {
            // Rows with equal ids count as the same entry; a null id matches only another null id.
            return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull DeviceGalleryModel.Device oldItem, @NonNull DeviceGalleryModel.Device newItem) {
            return ObjectsCompat.equals(oldItem, newItem);
        }
    }

}
