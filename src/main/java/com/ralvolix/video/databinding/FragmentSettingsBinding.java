/*
 * Wraps the settings layout: the code either inflates it or takes an existing view tree, finds
 * seven required child views by ID, and keeps them in final fields next to the root LinearLayout.
 * Both inflate overloads lead into bind, and bind is the only caller of the private constructor,
 * so every instance has all fields non-null. If any view is absent, bind throws a
 * NullPointerException that names the missing resource instead of returning a binding.
 */
package com.ralvolix.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvolix.video.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView apiUrl;

  @NonNull
  public final Button btnOverlayPermission;

  @NonNull
  public final TextView contentOwnerEmail;

  @NonNull
  public final TextView contentOwnerFacebook;

  @NonNull
  public final TextView floatingStatus;

  @NonNull
  public final TextView siteOwnerEmail;

  @NonNull
  public final TextView siteOwnerFacebook;

  /**
   * Reached only from bind after every lookup has succeeded, so each argument here is already
   * known to be non-null.
   */
  private FragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView apiUrl,
      @NonNull Button btnOverlayPermission, @NonNull TextView contentOwnerEmail,
      @NonNull TextView contentOwnerFacebook, @NonNull TextView floatingStatus,
      @NonNull TextView siteOwnerEmail, @NonNull TextView siteOwnerFacebook) {
    this.rootView = rootView;
    this.apiUrl = apiUrl;
    this.btnOverlayPermission = btnOverlayPermission;
    this.contentOwnerEmail = contentOwnerEmail;
    this.contentOwnerFacebook = contentOwnerFacebook;
    this.floatingStatus = floatingStatus;
    this.siteOwnerEmail = siteOwnerEmail;
    this.siteOwnerFacebook = siteOwnerFacebook;
  }

  /**
   * Narrows ViewBinding's View return type to the LinearLayout that bind cast the root to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for it, while false stops the inflater
    // from attaching the root; attaching is done only by the step below, so it happens at most
    // once.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported below.
    int id;
    missingId: {
      // Lookups run in alphabetical ID order. If both apiUrl and floatingStatus are absent, the
      // error names apiUrl.
      id = R.id.apiUrl;
      TextView apiUrl = ViewBindings.findChildViewById(rootView, id);
      if (apiUrl == null) {
        break missingId;
      }

      id = R.id.btnOverlayPermission;
      Button btnOverlayPermission = ViewBindings.findChildViewById(rootView, id);
      if (btnOverlayPermission == null) {
        break missingId;
      }

      id = R.id.contentOwnerEmail;
      TextView contentOwnerEmail = ViewBindings.findChildViewById(rootView, id);
      if (contentOwnerEmail == null) {
        break missingId;
      }

      id = R.id.contentOwnerFacebook;
      TextView contentOwnerFacebook = ViewBindings.findChildViewById(rootView, id);
      if (contentOwnerFacebook == null) {
        break missingId;
      }

      id = R.id.floatingStatus;
      TextView floatingStatus = ViewBindings.findChildViewById(rootView, id);
      if (floatingStatus == null) {
        break missingId;
      }

      id = R.id.siteOwnerEmail;
      TextView siteOwnerEmail = ViewBindings.findChildViewById(rootView, id);
      if (siteOwnerEmail == null) {
        break missingId;
      }

      id = R.id.siteOwnerFacebook;
      TextView siteOwnerFacebook = ViewBindings.findChildViewById(rootView, id);
      if (siteOwnerFacebook == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even when every
      // child was found.
      return new FragmentSettingsBinding((LinearLayout) rootView, apiUrl, btnOverlayPermission,
          contentOwnerEmail, contentOwnerFacebook, floatingStatus, siteOwnerEmail,
          siteOwnerFacebook);
    }
    // id still holds the ID whose lookup returned null, because each step assigns it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
