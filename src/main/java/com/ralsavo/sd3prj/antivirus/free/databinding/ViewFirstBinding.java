/*
 * Gives the views of the first screen (progress bar and three texts) as fields. bind looks each
 * one up once under the given root, and getRoot returns that root.
 */
package com.ralsavo.sd3prj.antivirus.free.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;

/**
 * View binding of layout view_first, as the binding generator writes it.
 */
public final class ViewFirstBinding {
  private final LinearLayout rootView;

  public final ProgressBar pbUpdate;

  public final TextView tvAgree;

  public final TextView tvDesc;

  public final TextView tvVersion;

  private ViewFirstBinding(LinearLayout rootView, ProgressBar pbUpdate, TextView tvAgree,
      TextView tvDesc, TextView tvVersion) {
    this.rootView = rootView;
    this.pbUpdate = pbUpdate;
    this.tvAgree = tvAgree;
    this.tvDesc = tvDesc;
    this.tvVersion = tvVersion;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ViewFirstBinding bind(View rootView) {
    // The root must be a LinearLayout or the cast throws. An id missing from the layout leaves its
    // field null, unchecked.
    return new ViewFirstBinding((LinearLayout) rootView, rootView.findViewById(R.id.pb_update),
        rootView.findViewById(R.id.tv_agree), rootView.findViewById(R.id.tv_desc),
        rootView.findViewById(R.id.tv_version));
  }
}
