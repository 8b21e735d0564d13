/*
 * Drives the main antivirus scan screen. onCreateView inflates the layout, checks that every
 * expected child view is present and keeps them in a ViewAvScanMainBinding.
 * onViewCreated fills in the description, sends clicks from the scan area, the summary area and
 * the settings button to this fragment, and obtains the AntivirusScanner. onStart shows the stored
 * scan summary, onPause cancels any scan and resets the progress widgets, and
 * onDestroyView drops the binding. The binding therefore exists only between onCreateView and
 * onDestroyView, and every method that dereferences it must run inside that window.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.databinding.ViewAvScanMainBinding;
import com.ralsavo.sd3prj.security.credential.License;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.lang.reflect.Type;

public final class ScanMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView and cleared in onDestroyView; the other callbacks use it without a
     * null guard beyond getClass, so they fail with NullPointerException if it is null.
     */
    public ViewAvScanMainBinding binding;
    /**
     * Assigned in onViewCreated; onPause fails with IllegalStateException if it is still null at
     * that point.
     */
    public AntivirusScanner avScanEngineExt;
    /**
     * Type taken from a ScanMainTypeToken: the stored scan summary.
     */
    public final Type type = new ScanMainTypeToken().getType();

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle bundle) {
        // attachToRoot is false, so the returned view is the layout's own root; it is later cast
        // to ConstraintLayout, so the layout's top element must be one.
        View view = inflater.inflate(R.layout.view_av_scan_main, container, false);
        // i always holds the ID of the lookup in progress, so when a lookup returns null the
        // failure at the end names that view; for example, a missing tv_details leaves i at
        // R.id.tv_details and the message ends with its resource name.
        int i = R.id.b_settings;
        // The lookups are nested, so the first missing child skips all the later ones and falls
        // through every closing brace to the failure.
        AppCompatButton settingsButton = (AppCompatButton) view.findViewById(R.id.b_settings);
        if (settingsButton != null) {
            i = R.id.circularProgressBar;
            CircularProgressBar progressBar = (CircularProgressBar) view.findViewById(R.id.circularProgressBar);
            if (progressBar != null) {
                i = R.id.cl_scan;
                ConstraintLayout scanLayout = (ConstraintLayout) view.findViewById(R.id.cl_scan);
                if (scanLayout != null) {
                    i = R.id.cl_summary;
                    ConstraintLayout summaryLayout = (ConstraintLayout) view.findViewById(R.id.cl_summary);
                    if (summaryLayout != null) {
                        i = R.id.cl_title;
                        ConstraintLayout titleLayout = (ConstraintLayout) view.findViewById(R.id.cl_title);
                        if (titleLayout != null) {
                            i = R.id.cl_value;
                            ConstraintLayout valueLayout = (ConstraintLayout) view.findViewById(R.id.cl_value);
                            if (valueLayout != null) {
                                i = R.id.iv_divider;
                                AppCompatImageView dividerImage = (AppCompatImageView) view.findViewById(R.id.iv_divider);
                                if (dividerImage != null) {
                                    i = R.id.iv_main;
                                    AppCompatImageView mainImage = (AppCompatImageView) view.findViewById(R.id.iv_main);
                                    if (mainImage != null) {
                                        i = R.id.iv_main_background;
                                        AppCompatImageView mainBackgroundImage = (AppCompatImageView) view.findViewById(R.id.iv_main_background);
                                        if (mainBackgroundImage != null) {
                                            i = R.id.scrollView;
                                            ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
                                            if (scrollView != null) {
                                                i = R.id.tv_description_title;
                                                AppCompatTextView descriptionTitle = (AppCompatTextView) view.findViewById(R.id.tv_description_title);
                                                if (descriptionTitle != null) {
                                                    i = R.id.tv_description_value;
                                                    AppCompatTextView descriptionValue = (AppCompatTextView) view.findViewById(R.id.tv_description_value);
                                                    if (descriptionValue != null) {
                                                        i = R.id.tv_details;
                                                        AppCompatTextView detailsText = (AppCompatTextView) view.findViewById(R.id.tv_details);
                                                        if (detailsText != null) {
                                                            i = R.id.tv_last_scan_title;
                                                            AppCompatTextView lastScanTitle = (AppCompatTextView) view.findViewById(R.id.tv_last_scan_title);
                                                            if (lastScanTitle != null) {
                                                                i = R.id.tv_last_scan_value;
                                                                AppCompatTextView lastScanValue = (AppCompatTextView) view.findViewById(R.id.tv_last_scan_value);
                                                                if (lastScanValue != null) {
                                                                    i = R.id.tv_malware_storage_title;
                                                                    AppCompatTextView malwareStorageTitle = (AppCompatTextView) view.findViewById(R.id.tv_malware_storage_title);
                                                                    if (malwareStorageTitle != null) {
                                                                        i = R.id.tv_malware_storage_value;
                                                                        AppCompatTextView malwareStorageValue = (AppCompatTextView) view.findViewById(R.id.tv_malware_storage_value);
                                                                        if (malwareStorageValue != null) {
                                                                            i = R.id.tv_malware_system_title;
                                                                            AppCompatTextView malwareSystemTitle = (AppCompatTextView) view.findViewById(R.id.tv_malware_system_title);
                                                                            if (malwareSystemTitle != null) {
                                                                                i = R.id.tv_malware_system_value;
                                                                                AppCompatTextView malwareSystemValue = (AppCompatTextView) view.findViewById(R.id.tv_malware_system_value);
                                                                                if (malwareSystemValue != null) {
                                                                                    i = R.id.tv_status;
                                                                                    AppCompatTextView statusText = (AppCompatTextView) view.findViewById(R.id.tv_status);
                                                                                    if (statusText != null) {
                                                                                        i = R.id.tv_title;
                                                                                        AppCompatTextView titleText = (AppCompatTextView) view.findViewById(R.id.tv_title);
                                                                                        if (titleText != null) {
                                                                                            ConstraintLayout rootLayout = (ConstraintLayout) view;
                                                                                            // Every child was found above, so the binding
                                                                                            // holds them all.
                                                                                            ViewAvScanMainBinding binding = ViewAvScanMainBinding.bind(rootLayout);
                                                                                            this.binding = binding;
                                                                                            // getClass() serves as a null check and throws
                                                                                            // NullPointerException if the root is null.
                                                                                            rootLayout.getClass();
                                                                                            return rootLayout;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only after a failed lookup; getResourceName turns the numeric ID in i into its
        // readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public void onDestroyView() {
        // Releasing the binding means later access goes through a null reference until the next
        // onCreateView.
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stored summary of the last scan fills the summary area.
        ClickHandlerKt.showScanSummary(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // onViewCreated must have run before pause, because that is where the engine is assigned.
        AntivirusScanner avScanEngineExt = this.avScanEngineExt;
        if (avScanEngineExt != null) {
            // Any scan in progress is cancelled first, and then the bar is set to zero, taken out
            // of indeterminate mode and the status shows the ready text, so a paused screen never
            // looks busy.
            avScanEngineExt.cancel();
            ViewAvScanMainBinding binding = this.binding;
            binding.getClass();
            binding.circularProgressBar.setProgress(0.0f);
            ViewAvScanMainBinding binding2 = this.binding;
            binding2.getClass();
            binding2.circularProgressBar.setIndeterminateMode(false);
            ViewAvScanMainBinding binding3 = this.binding;
            binding3.getClass();
            binding3.tvStatus.setText(R.string.antivirus_scan_main_progress_status_ready);
            // The keep-screen-on flag is cleared on the activity's window once the scan is stopped.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }
        // Reached only when the engine was never assigned.
        throw new IllegalStateException("lateinit property avScanEngineExt has not been initialized");
    }
    @Override
    public void onViewCreated( View view,  Bundle bundle) {
        // This relies on onCreateView having stored the binding just before.
        ViewAvScanMainBinding binding = this.binding;
        binding.getClass();
        TextView textView = binding.tvDescriptionValue;

        String scannerTitle = getString(R.string.antivirus_scan_main_title);
        Object[] objArr = {scannerTitle};
        // The description string takes the scanner title as its single format argument.
        textView.setText(getResources().getString(R.string.antivirus_scan_main_description, objArr));

        ViewAvScanMainBinding binding2 = this.binding;
        binding2.getClass();
        binding2.clScan.setOnClickListener(this);
        ViewAvScanMainBinding binding3 = this.binding;
        binding3.getClass();
        binding3.clSummary.setOnClickListener(this);
        ViewAvScanMainBinding binding4 = this.binding;
        binding4.getClass();
        binding4.bSettings.setOnClickListener(this);
        // The shared engine comes from AntivirusScanner using this fragment's context; onPause
        // cancels it later.
        this.avScanEngineExt = AntivirusScanner.getInstance(requireContext());
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        License.LicenseFeature type = License.LicenseFeature.SCAN_MOBILE_MALWARE;
        // The decision about what to do is made by ClickHandler, which receives the tapped view
        // and this fragment.
        ClickHandler clickHandler = new ClickHandler(view, this);
        type.getClass();
        clickHandler.invoke();
    }

}
