/*
 * Holds typed references to the views of layout view_av_scan_main, each looked up once by id when
 * the binding is made. inflate builds the layout and hands it to bind, and bind casts the root to
 * ConstraintLayout for the constructor. The constructor then fills every public field, so callers
 * reach single views through the fields and the whole tree through getRoot.
 */
package com.ralsavo.sd3prj.antivirus.free.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.ralsavo.sd3prj.antivirus.free.R;

/**
 * View binding of layout view_av_scan_main, as the binding generator writes it.
 */
public final class ViewAvScanMainBinding {
  /**
   * The layout's top view, returned by getRoot; bind requires it to be a ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final AppCompatButton bSettings;

  public final CircularProgressBar circularProgressBar;

  public final ConstraintLayout clScan;

  public final ConstraintLayout clSummary;

  public final ConstraintLayout clTitle;

  public final ConstraintLayout clValue;

  public final AppCompatImageView ivDivider;

  public final AppCompatImageView ivMain;

  public final AppCompatImageView ivMainBackground;

  public final ScrollView scrollView;

  public final AppCompatTextView tvDescriptionTitle;

  public final AppCompatTextView tvDescriptionValue;

  public final AppCompatTextView tvDetails;

  public final AppCompatTextView tvLastScanTitle;

  public final AppCompatTextView tvLastScanValue;

  public final AppCompatTextView tvMalwareStorageTitle;

  public final AppCompatTextView tvMalwareStorageValue;

  public final AppCompatTextView tvMalwareSystemTitle;

  public final AppCompatTextView tvMalwareSystemValue;

  public final AppCompatTextView tvStatus;

  public final AppCompatTextView tvTitle;

  /**
   * Each lookup searches the tree under v. findViewById returns null when no view has that id, so
   * a field is null if the layout lacks that id.
   */
  private ViewAvScanMainBinding(ConstraintLayout rootView, View v) {
    this.rootView = rootView;
    this.bSettings = v.findViewById(R.id.b_settings);
    this.circularProgressBar = v.findViewById(R.id.circularProgressBar);
    this.clScan = v.findViewById(R.id.cl_scan);
    this.clSummary = v.findViewById(R.id.cl_summary);
    this.clTitle = v.findViewById(R.id.cl_title);
    this.clValue = v.findViewById(R.id.cl_value);
    this.ivDivider = v.findViewById(R.id.iv_divider);
    this.ivMain = v.findViewById(R.id.iv_main);
    this.ivMainBackground = v.findViewById(R.id.iv_main_background);
    this.scrollView = v.findViewById(R.id.scrollView);
    this.tvDescriptionTitle = v.findViewById(R.id.tv_description_title);
    this.tvDescriptionValue = v.findViewById(R.id.tv_description_value);
    this.tvDetails = v.findViewById(R.id.tv_details);
    this.tvLastScanTitle = v.findViewById(R.id.tv_last_scan_title);
    this.tvLastScanValue = v.findViewById(R.id.tv_last_scan_value);
    this.tvMalwareStorageTitle = v.findViewById(R.id.tv_malware_storage_title);
    this.tvMalwareStorageValue = v.findViewById(R.id.tv_malware_storage_value);
    this.tvMalwareSystemTitle = v.findViewById(R.id.tv_malware_system_title);
    this.tvMalwareSystemValue = v.findViewById(R.id.tv_malware_system_value);
    this.tvStatus = v.findViewById(R.id.tv_status);
    this.tvTitle = v.findViewById(R.id.tv_title);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent goes to the inflater unchanged, and it must be false when parent is null.
   */
  public static ViewAvScanMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    return bind(inflater.inflate(R.layout.view_av_scan_main, parent, attachToParent));
  }

  /**
   * A root that is not a ConstraintLayout fails the cast with a ClassCastException.
   */
  public static ViewAvScanMainBinding bind(View rootView) {
    return new ViewAvScanMainBinding((ConstraintLayout) rootView, rootView);
  }
}
