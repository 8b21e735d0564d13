/*
 * Holds the views of one scan result item so callers reach them as fields instead of looking each
 * one up. bind takes a root that is already inflated, finds each child once by its id and hands
 * them to the private constructor. getRoot gives that root back for adding to a parent or a list.
 */
package com.ralsavo.sd3prj.antivirus.free.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralsavo.sd3prj.antivirus.free.R;

/**
 * View binding of layout view_av_scan_result_item, as the binding generator writes it.
 */
public final class ViewAvScanResultItemBinding {
  /**
   * Kept private and reached only through getRoot, so callers cannot swap the root for another
   * view.
   */
  private final ConstraintLayout rootView;

  public final AppCompatImageView ivLogo;

  public final AppCompatImageView ivNext;

  public final AppCompatTextView tvTitle;

  public final AppCompatTextView tvVirusNameTitle;

  public final AppCompatTextView tvVirusNameValue;

  public final AppCompatTextView tvVirusTypeTitle;

  public final AppCompatTextView tvVirusTypeValue;

  /**
   * Private, so bind is the only way in and the fields always come from one root.
   */
  private ViewAvScanResultItemBinding(ConstraintLayout rootView, AppCompatImageView ivLogo,
      AppCompatImageView ivNext, AppCompatTextView tvTitle, AppCompatTextView tvVirusNameTitle,
      AppCompatTextView tvVirusNameValue, AppCompatTextView tvVirusTypeTitle,
      AppCompatTextView tvVirusTypeValue) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
    this.ivNext = ivNext;
    this.tvTitle = tvTitle;
    this.tvVirusNameTitle = tvVirusNameTitle;
    this.tvVirusNameValue = tvVirusNameValue;
    this.tvVirusTypeTitle = tvVirusTypeTitle;
    this.tvVirusTypeValue = tvVirusTypeValue;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ViewAvScanResultItemBinding bind(View rootView) {
    // The cast throws ClassCastException when the root is not a ConstraintLayout. findViewById
    // gives null for an id the layout lacks, and that field then stays null without any check.
    return new ViewAvScanResultItemBinding((ConstraintLayout) rootView,
        rootView.findViewById(R.id.iv_logo), rootView.findViewById(R.id.iv_next),
        rootView.findViewById(R.id.tv_title), rootView.findViewById(R.id.tv_virus_name_title),
        rootView.findViewById(R.id.tv_virus_name_value),
        rootView.findViewById(R.id.tv_virus_type_title),
        rootView.findViewById(R.id.tv_virus_type_value));
  }
}
