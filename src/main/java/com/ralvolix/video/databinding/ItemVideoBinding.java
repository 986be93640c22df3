/*
 * Binds the video list item layout: seven child views under a LinearLayout root are found by ID
 * and kept in public final fields. These are two buttons, an image and four text views. inflate
 * creates the view tree and passes it to bind, and bind alone calls the private constructor, so a
 * returned binding never has a null field.
 */
package com.ralvolix.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvolix.video.R;

public final class ItemVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDownload;

  @NonNull
  public final Button btnWatch;

  @NonNull
  public final TextView duration;

  @NonNull
  public final TextView expiry;

  @NonNull
  public final TextView meta;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final TextView title;

  /**
   * Called only once all seven lookups in bind have succeeded.
   */
  private ItemVideoBinding(@NonNull LinearLayout rootView, @NonNull Button btnDownload,
      @NonNull Button btnWatch, @NonNull TextView duration, @NonNull TextView expiry,
      @NonNull TextView meta, @NonNull ImageView thumb, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnWatch = btnWatch;
    this.duration = duration;
    this.expiry = expiry;
    this.meta = meta;
    this.thumb = thumb;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment; the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to build layout params. The root is added to it only through
    // the addView below.
    View root = inflater.inflate(R.layout.item_video, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported below.
    int id;
    missingId: {
      // Each step stores the ID in id before the lookup, so a break leaves id on the view that was
      // not found. thumb is assigned as an ImageView, so an ID bound to an unrelated view type
      // fails with ClassCastException at that assignment.
      id = R.id.btnDownload;
      Button btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnWatch;
      Button btnWatch = ViewBindings.findChildViewById(rootView, id);
      if (btnWatch == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.expiry;
      TextView expiry = ViewBindings.findChildViewById(rootView, id);
      if (expiry == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayout; otherwise this cast throws, even after all seven
      // children were found.
      return new ItemVideoBinding((LinearLayout) rootView, btnDownload, btnWatch, duration, expiry,
          meta, thumb, title);
    }
    // getResourceName turns the integer ID into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
