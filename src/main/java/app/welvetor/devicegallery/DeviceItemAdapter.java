/*
 * Shows a flat list of Groupable entries as brand headers and device cards in a RecyclerView.
 * getItemViewType picks a layout resource for each entry, onCreateViewHolder inflates that same
 * id, and onBindViewHolder switches on it to cast the entry and fill the matching views, with
 * Glide loading each device image. DiffUtil matches entries by id and rebinds a row when equals
 * reports a change.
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

import gallery.Groupable;

import com.bumptech.glide.Glide;

public class DeviceItemAdapter extends ListAdapter<Groupable, DeviceItemAdapter.DeviceItemViewHolder> {

    public DeviceItemAdapter() {
        super(new DeviceItemDiffCallback());
    }

    @Override
    public int getItemViewType(int position) {
        Groupable item = getItem(position);
        // The returned value is a layout resource id rather than a small index, which lets
        // onCreateViewHolder inflate it directly. Any entry whose isGroup is false is cast to
        // Device, so it must be one; hasVariants then picks the variant card over the plain one.
        return item.isGroup() ? R.layout.item_device_group : ((DeviceGalleryModel.Device) item).hasVariants() ? R.layout.item_device_variant : R.layout.item_device;
    }

    @NonNull
    @Override
    public DeviceItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(viewType, parent, false);
        return new DeviceItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceItemViewHolder holder, int position) {
        Groupable item = getItem(position);
        int viewType = holder.getItemViewType();
        // Branches on the holder's view type instead of re-testing the entry, so each cast below
        // matches the layout the holder was built from.
        if (viewType == R.layout.item_device_group) {
            DeviceGalleryModel.DeviceGroup deviceGroup = (DeviceGalleryModel.DeviceGroup) item;
            holder.brandView.setText(deviceGroup.getBrand());
        } else if (viewType == R.layout.item_device || viewType == R.layout.item_device_variant) {
            DeviceGalleryModel.Device device = (DeviceGalleryModel.Device) item;
            Glide.with(holder.itemView)
                    .load(device.getPort().getDeviceUrl())
                    .into(holder.imageView);
            holder.nameView.setText(device.getName());
            holder.colorView.setText(device.getColorName());
        } else {
            // Reached only if getItemViewType returns a layout that none of the branches above
            // handles.
            throw new IllegalStateException("Unknown viewType: " + viewType);
        }

        // Group headers become neither clickable nor long-clickable, while both device card types
        // become both.
        boolean touchable = viewType != R.layout.item_device_group;
        holder.itemView.setClickable(touchable);
        holder.itemView.setLongClickable(touchable);
    }

    public static class DeviceItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView brandView;
        public TextView nameView;
        public TextView colorView;

        /**
         * findViewById returns null for an id the inflated layout lacks, so a holder may carry
         * null fields; onBindViewHolder only touches the fields its view type fills.
         */
        public DeviceItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.device_image);
            brandView = itemView.findViewById(R.id.device_brand);
            nameView = itemView.findViewById(R.id.device_name);
            colorView = itemView.findViewById(R.id.device_color);
        }

    }

    public static class DeviceItemDiffCallback extends DiffUtil.ItemCallback<Groupable> {
        @Override
        public boolean areItemsTheSame(@NonNull Groupable oldItem, @NonNull Groupable newItem) {
            // Equal ids mark the same row, so DiffUtil can move or update it instead of removing
            // one row and inserting another.
            return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Groupable oldItem, @NonNull Groupable newItem) {
            return ObjectsCompat.equals(oldItem, newItem);
        }
    }

}
