/*
 * Binds the floating player layout: twenty child views under a FrameLayout root. They include a
 * media3 PlayerView, a SeekBar, a ProgressBar, three LinearLayout control groups, seven
 * ImageButtons and seven TextViews. Callers get an instance from inflate or bind, and bind looks
 * up every view by ID. Only when all twenty are present does bind call the private constructor, so
 * each public final field is non-null for the life of the binding.
 */
package com.ralvolix.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvolix.video.R;

public final class ViewFloatingPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnFloatingClose;

  @NonNull
  public final ImageButton btnFloatingExpand;

  @NonNull
  public final ImageButton btnFloatingForward;

  @NonNull
  public final ImageButton btnFloatingFullscreen;

  @NonNull
  public final ImageButton btnFloatingMute;

  @NonNull
  public final ImageButton btnFloatingPlayPause;

  @NonNull
  public final ImageButton btnFloatingRewind;

  /**
   * btnFloatingScreenMode, btnFloatingSpeed and btnResizeHandle are typed as TextView, not
   * ImageButton. Callers get only TextView methods on them, and the layout must declare a TextView
   * or a subclass such as Button for these IDs.
   */
  @NonNull
  public final TextView btnFloatingScreenMode;

  @NonNull
  public final TextView btnFloatingSpeed;

  @NonNull
  public final TextView btnResizeHandle;

  /**
   * The three control groups are held as containers, so a caller can show or hide a whole group
   * through one reference. The layout must declare these IDs as LinearLayout or a subclass.
   */
  @NonNull
  public final LinearLayout floatingBottomControls;

  @NonNull
  public final LinearLayout floatingCenterControls;

  @NonNull
  public final LinearLayout floatingControls;

  @NonNull
  public final TextView floatingError;

  @NonNull
  public final TextView floatingGestureHint;

  @NonNull
  public final ProgressBar floatingLoading;

  /**
   * The PlayerView comes from androidx.media3.ui. This binding only holds the reference; attaching
   * a player to it is left to the code using the binding.
   */
  @NonNull
  public final PlayerView floatingPlayer;

  @NonNull
  public final SeekBar floatingSeek;

  @NonNull
  public final TextView floatingTimeEnd;

  @NonNull
  public final TextView floatingTimeStart;

  /**
   * Only bind calls this, after all twenty lookups succeed. The argument order follows the
   * alphabetical ID order of those lookups.
   */
  private ViewFloatingPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnFloatingClose, @NonNull ImageButton btnFloatingExpand,
      @NonNull ImageButton btnFloatingForward, @NonNull ImageButton btnFloatingFullscreen,
      @NonNull ImageButton btnFloatingMute, @NonNull ImageButton btnFloatingPlayPause,
      @NonNull ImageButton btnFloatingRewind, @NonNull TextView btnFloatingScreenMode,
      @NonNull TextView btnFloatingSpeed, @NonNull TextView btnResizeHandle,
      @NonNull LinearLayout floatingBottomControls, @NonNull LinearLayout floatingCenterControls,
      @NonNull LinearLayout floatingControls, @NonNull TextView floatingError,
      @NonNull TextView floatingGestureHint, @NonNull ProgressBar floatingLoading,
      @NonNull PlayerView floatingPlayer, @NonNull SeekBar floatingSeek,
      @NonNull TextView floatingTimeEnd, @NonNull TextView floatingTimeStart) {
    this.rootView = rootView;
    this.btnFloatingClose = btnFloatingClose;
    this.btnFloatingExpand = btnFloatingExpand;
    this.btnFloatingForward = btnFloatingForward;
    this.btnFloatingFullscreen = btnFloatingFullscreen;
    this.btnFloatingMute = btnFloatingMute;
    this.btnFloatingPlayPause = btnFloatingPlayPause;
    this.btnFloatingRewind = btnFloatingRewind;
    this.btnFloatingScreenMode = btnFloatingScreenMode;
    this.btnFloatingSpeed = btnFloatingSpeed;
    this.btnResizeHandle = btnResizeHandle;
    this.floatingBottomControls = floatingBottomControls;
    this.floatingCenterControls = floatingCenterControls;
    this.floatingControls = floatingControls;
    this.floatingError = floatingError;
    this.floatingGestureHint = floatingGestureHint;
    this.floatingLoading = floatingLoading;
    this.floatingPlayer = floatingPlayer;
    this.floatingSeek = floatingSeek;
    this.floatingTimeEnd = floatingTimeEnd;
    this.floatingTimeStart = floatingTimeStart;
  }

  /**
   * Returns the FrameLayout root, narrowing ViewBinding's View return type.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFloatingPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no LayoutParams from a container; the caller
    // must attach getRoot() wherever the player is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFloatingPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater. Attachment, when requested, is done by the addView
    // below, so the root is added exactly once.
    View root = inflater.inflate(R.layout.view_floating_player, parent, false);
    // With attachToParent true, a null parent makes addView throw a NullPointerException after
    // inflation has already run.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFloatingPlayerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported below.
    int id;
    missingId: {
      // There are twenty lookups in alphabetical ID order, and each sets id first, so a break
      // leaves the failing ID in it. If floatingError and floatingSeek were both missing, the
      // message would name floatingError, because it is checked earlier.
      id = R.id.btnFloatingClose;
      ImageButton btnFloatingClose = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingClose == null) {
        break missingId;
      }

      id = R.id.btnFloatingExpand;
      ImageButton btnFloatingExpand = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingExpand == null) {
        break missingId;
      }

      id = R.id.btnFloatingForward;
      ImageButton btnFloatingForward = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingForward == null) {
        break missingId;
      }

      id = R.id.btnFloatingFullscreen;
      ImageButton btnFloatingFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingFullscreen == null) {
        break missingId;
      }

      id = R.id.btnFloatingMute;
      ImageButton btnFloatingMute = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingMute == null) {
        break missingId;
      }

      id = R.id.btnFloatingPlayPause;
      ImageButton btnFloatingPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingPlayPause == null) {
        break missingId;
      }

      id = R.id.btnFloatingRewind;
      ImageButton btnFloatingRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingRewind == null) {
        break missingId;
      }

      // These three IDs are fetched as TextView. The generic findChildViewById result is cast at
      // assignment, so a view of an unrelated type under one of these IDs throws
      // ClassCastException instead of breaking out with the missing-view message.
      id = R.id.btnFloatingScreenMode;
      TextView btnFloatingScreenMode = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingScreenMode == null) {
        break missingId;
      }

      id = R.id.btnFloatingSpeed;
      TextView btnFloatingSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingSpeed == null) {
        break missingId;
      }

      id = R.id.btnResizeHandle;
      TextView btnResizeHandle = ViewBindings.findChildViewById(rootView, id);
      if (btnResizeHandle == null) {
        break missingId;
      }

      id = R.id.floatingBottomControls;
      LinearLayout floatingBottomControls = ViewBindings.findChildViewById(rootView, id);
      if (floatingBottomControls == null) {
        break missingId;
      }

      id = R.id.floatingCenterControls;
      LinearLayout floatingCenterControls = ViewBindings.findChildViewById(rootView, id);
      if (floatingCenterControls == null) {
        break missingId;
      }

      id = R.id.floatingControls;
      LinearLayout floatingControls = ViewBindings.findChildViewById(rootView, id);
      if (floatingControls == null) {
        break missingId;
      }

      id = R.id.floatingError;
      TextView floatingError = ViewBindings.findChildViewById(rootView, id);
      if (floatingError == null) {
        break missingId;
      }

      id = R.id.floatingGestureHint;
      TextView floatingGestureHint = ViewBindings.findChildViewById(rootView, id);
      if (floatingGestureHint == null) {
        break missingId;
      }

      id = R.id.floatingLoading;
      ProgressBar floatingLoading = ViewBindings.findChildViewById(rootView, id);
      if (floatingLoading == null) {
        break missingId;
      }

      // findChildViewById searches each child of rootView and that child's subtree, so the
      // PlayerView may be nested inside another container. A view carrying this ID on rootView
      // itself is not found.
      id = R.id.floatingPlayer;
      PlayerView floatingPlayer = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayer == null) {
        break missingId;
      }

      id = R.id.floatingSeek;
      SeekBar floatingSeek = ViewBindings.findChildViewById(rootView, id);
      if (floatingSeek == null) {
        break missingId;
      }

      id = R.id.floatingTimeEnd;
      TextView floatingTimeEnd = ViewBindings.findChildViewById(rootView, id);
      if (floatingTimeEnd == null) {
        break missingId;
      }

      id = R.id.floatingTimeStart;
      TextView floatingTimeStart = ViewBindings.findChildViewById(rootView, id);
      if (floatingTimeStart == null) {
        break missingId;
      }

      // The FrameLayout cast runs last, so a root of another type throws ClassCastException only
      // after every child has been found.
      return new ViewFloatingPlayerBinding((FrameLayout) rootView, btnFloatingClose,
          btnFloatingExpand, btnFloatingForward, btnFloatingFullscreen, btnFloatingMute,
          btnFloatingPlayPause, btnFloatingRewind, btnFloatingScreenMode, btnFloatingSpeed,
          btnResizeHandle, floatingBottomControls, floatingCenterControls, floatingControls,
          floatingError, floatingGestureHint, floatingLoading, floatingPlayer, floatingSeek,
          floatingTimeEnd, floatingTimeStart);
    }
    // getResourceName resolves the integer ID to its package:type/name string. The resulting
    // NullPointerException marks a layout that does not match the views this binding requires.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
