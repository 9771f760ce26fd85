/*
 * Shows a gallery list that mixes group header rows and image rows, diffing each submitted list
 * first by item id and then by equals. Each row's layout resource id doubles as its view type, so
 * getItemViewType picks the layout, onCreateViewHolder inflates that id directly and
 * onBindViewHolder branches on it to fill a header title or load a thumbnail.
 */
package app.welvetor.deviceartgallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.welvetor.R;

import app.welvetor.ui.DeviceArtGroup;
import app.welvetor.ui.ImageItem;

import com.bumptech.glide.Glide;

import gallery.Groupable;

public class DeviceArtListAdapter extends ListAdapter<Groupable, RecyclerView.ViewHolder> {
	
	public DeviceArtListAdapter() {
		super(new ItemDiffCallback());
	}
	
	/**
	 * Maps a list position to its index among image rows alone by subtracting one for each group
	 * row above it; in [group, image, image, group, image], position 4 has two groups above and
	 * yields 2. Returns -1 for an empty list or a group row, and position must lie within the
	 * current list.
	 */
	public int getAdjustedPosition(int position) {
		var list = getCurrentList();
		if(list.isEmpty()) {
			return -1;
		}
		if(list.get(position).isGroup()) {
			return -1;
		}
		for(var i = position - 1; i >= 0; i--) {
			if(list.get(i).isGroup()) {
				--position;
			}
		}
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItem(position).isGroup() ? R.layout.item_device_art_group : R.layout.item_device_art;
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		
		var holder        = (ItemViewHolder) viewHolder;
		var galleryItem   = getItem(position);
		var viewType      = holder.getItemViewType();
		var isGroup       = viewType == R.layout.item_device_art_group;
		// Only image rows respond to clicks and long clicks; header rows are set to ignore both.
		var isClickable   = !isGroup;
		var isLongClickable = isClickable;
		
		holder.itemView.setClickable(isClickable);
		holder.itemView.setLongClickable(isLongClickable);
		
		if(isGroup) {
			DeviceArtGroup deviceArtGroup = (DeviceArtGroup) galleryItem;
			holder.dateView.setText(deviceArtGroup.title);
			// A header row's checkbox is reset to unchecked on every bind.
			holder.checkBox.setChecked(false);
		} else {
			ImageItem imageItem = (ImageItem) galleryItem;
			// Glide loads the image from its path asynchronously and tracks the request against
			// the row view.
			Glide.with(holder.itemView)
					.load(imageItem.path)
					.into(holder.thumbnail);
		}
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		
		var layoutInflater = LayoutInflater.from(parent.getContext());
		var view           = layoutInflater.inflate(viewType, parent, false);
		
		return new ItemViewHolder(view);
	}
	
	public static class ItemDiffCallback extends DiffUtil.ItemCallback<Groupable> {
		
		@Override
		public boolean areItemsTheSame(@NonNull Groupable oldItem, @NonNull Groupable newItem) {
			// Rows count as the same item when their ids match; ObjectsCompat treats two null ids
			// as equal.
			return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
		}
		
		@Override
		public boolean areContentsTheSame(@NonNull Groupable oldItem, @NonNull Groupable newItem) {
			// Content equality relies on the equals implementation of the Groupable subclasses.
			return ObjectsCompat.equals(oldItem, newItem);
		}
	}
	
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		
		public ImageView thumbnail;
		public CheckBox checkBox;
		public TextView dateView;
		
		/**
		 * All three views are looked up whatever the layout; an id missing from the inflated
		 * layout leaves its field null, and binding reads dateView and checkBox only for header
		 * rows and thumbnail only for image rows.
		 */
		public ItemViewHolder(@NonNull View view) {
			super(view);
			thumbnail = view.findViewById(R.id.device_art_image);
			checkBox  = view.findViewById(R.id.checkbox);
			dateView  = view.findViewById(R.id.date);
		}
	}
}
