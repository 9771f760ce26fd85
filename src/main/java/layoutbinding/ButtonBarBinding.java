/*
 * Binds the button_bar layout: inflate finds its children by ID and passes them to the
 * constructor. The binding keeps the ConstraintLayout root and three MaterialButtons for primary,
 * secondary and tertiary actions.
 */
package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.welvetor.R;

import com.google.android.material.button.MaterialButton;

public final class ButtonBarBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final MaterialButton tertiaryButton;

  public ButtonBarBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout buttonBar,
      @NonNull MaterialButton primaryButton, @NonNull MaterialButton secondaryButton,
      @NonNull MaterialButton tertiaryButton, @NonNull NestedScrollView scroll,
      @NonNull ImageView art, @NonNull TextView artistName, @NonNull Space spacer) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the root comes back detached and its own layout_ attributes
    // are not applied as LayoutParams until it is added to a parent.
    View root = inflater.inflate(R.layout.button_bar, null, false);
    // Each lookup uses the library's findChildViewById, which searches the views under root by ID
    // and returns null when none matches.
    LinearLayout buttonBar = ViewBindings.findChildViewById(root, R.id.button_bar);
    // Field names and IDs differ: primary is button_send, secondary is button_restart and tertiary
    // is button_close, so renaming an ID in the layout means changing the matching lookup.
    MaterialButton primary = ViewBindings.findChildViewById(root, R.id.button_send);
    MaterialButton secondary = ViewBindings.findChildViewById(root, R.id.button_restart);
    MaterialButton tertiary = ViewBindings.findChildViewById(root, R.id.button_close);
    NestedScrollView scroll = ViewBindings.findChildViewById(root, R.id.scroll);
    ImageView art = ViewBindings.findChildViewById(root, R.id.art);
    TextView artistName = ViewBindings.findChildViewById(root, R.id.artist_name);
    Space spacer = ViewBindings.findChildViewById(root, R.id.spacer);
    // The cast requires the layout's top element to be a ConstraintLayout; any other type throws
    // ClassCastException here.
    return new ButtonBarBinding((ConstraintLayout) root, buttonBar, primary, secondary, tertiary,
        scroll, art, artistName, spacer);
  }
}
