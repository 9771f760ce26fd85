/*
 * Shows each RequiredPermission as a RecyclerView row of icon, title and description. Lists given
 * to submitList are compared through DIFF, so only rows that changed are rebound.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.welvetor.R;
import app.welvetor.data.RequiredPermission;

import java.util.Objects;

import layoutbinding.ImageTextBinding;

/**
 * Rows of the permission explanation: the permission's icon, name and why the app needs it.
 */
public class PermissionAdapter extends ListAdapter<RequiredPermission, PermissionAdapter.Holder> {

  /**
   * Two entries are the same row when their icon and title match. A changed description alone then
   * counts as a content change, so the row is rebound in place instead of being replaced.
   */
  public static final DiffUtil.ItemCallback<RequiredPermission> DIFF =
      new DiffUtil.ItemCallback<RequiredPermission>() {
        @Override
        public boolean areItemsTheSame(@NonNull RequiredPermission a, @NonNull RequiredPermission b) {
          return a.iconRes == b.iconRes && Objects.equals(a.title, b.title);
        }

        @Override
        public boolean areContentsTheSame(@NonNull RequiredPermission a, @NonNull RequiredPermission b) {
          return areItemsTheSame(a, b) && Objects.equals(a.description, b.description);
        }
      };

  public PermissionAdapter() {
    super(DIFF);
  }

  @NonNull
  @Override
  public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Inflated with attachToRoot false because RecyclerView adds the view itself. The binding is
    // built from id lookups, and the root is passed both as the root and as the last view.
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_text, parent, false);
    return new Holder(new ImageTextBinding((ConstraintLayout) v, v.findViewById(R.id.title),
        v.findViewById(R.id.icon), v.findViewById(R.id.subtitle), (ConstraintLayout) v));
  }

  @Override
  public void onBindViewHolder(@NonNull Holder holder, int position) {
    // Every bind reads the current list, so a recycled holder shows the permission at its new
    // position.
    RequiredPermission permission = getItem(position);
    holder.binding.icon.setImageResource(permission.iconRes);
    holder.binding.title.setText(permission.title);
    holder.binding.subtitle.setText(permission.description);
  }

  public static class Holder extends RecyclerView.ViewHolder {
    public final ImageTextBinding binding;

    public Holder(ImageTextBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }
}
