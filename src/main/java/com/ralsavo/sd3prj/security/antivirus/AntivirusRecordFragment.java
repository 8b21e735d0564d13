/*
 * Shows the saved results of the last antivirus scan as a list and lets the user remove a flagged
 * app or file. On each resume the scan summary is read as JSON from preferences, parsed with Gson,
 * and used to replace the adapter's contents. When a row is bound, it gets a severity icon, a
 * suggestion and a threat type label, and the code checks whether the flagged package, file or
 * document still exists. removeScanResult acts on one row by its file type: it opens the system
 * uninstall screen for a package, or deletes a file or document. onActivityResult keeps the URI
 * permission for request 1002.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.item.ItemScanFile;
import com.ralsavo.sd3prj.security.item.ItemScanResult;
import com.ralsavo.sd3prj.security.item.ItemScanSummary;
import com.ralsavo.sd3prj.security.item.ItemScanType;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import timber.log.Timber;

public class AntivirusRecordFragment extends BaseFragment {

    /**
     * Created in onViewCreated and filled in onResume; the fragment lifecycle runs onViewCreated
     * first, so the adapter exists before results are loaded into it.
     */
    ScanResultAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();

        // The read and parse run on the main thread between show and hide; the dialog is hidden
        // whether or not a summary was found.
        showLoadingDialog();
        // The summary lives under key "AntivirusScanSummary" in the "AntivirusCategory" group;
        // when nothing is stored the default is null, and the list keeps whatever it already
        // showed.
        String itemScanResultListString = PrefsHelper.getString("AntivirusScanSummary", null, "AntivirusCategory");
        if (!TextUtils.isEmpty(itemScanResultListString)) {
            ItemScanSummary itemScanSummary = new Gson().fromJson(itemScanResultListString, ItemScanSummary.class);
            if (itemScanSummary != null) {
                // The list is cleared before adding, so each resume replaces the rows instead of
                // appending the same saved results again.
                adapter.clearResults();
                adapter.addResults(itemScanSummary.getItemScanResultList());
                // The whole content may have changed, so a full refresh is used; it also rebinds
                // every row, which re-runs the existence checks in onBindViewHolder.
                adapter.notifyDataSetChanged();
            }
        }
        hideLoadingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_antivirus_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ScanResultAdapter();
        RecyclerView recyclerView = view.findViewById(R.id.rv_content);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        // Row touches are passed to a ScanResultClickListener that is given this fragment.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new ScanResultClickListener(this)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("Status: onActivityResult = %d,%d", requestCode, resultCode);
        // Only request 1002 is handled; every other request code is just logged.
        switch (requestCode) {
            case 1002:
                // keep read/write access to the granted document uri
                if(resultCode == Activity.RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && data.getData() != null) {
                    // The app keeps read and write access to the picked uri after restarts.
                    context.getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns at once when the fragment has no activity. A package cannot be deleted from here, so
     * the system uninstall screen is opened instead; when the user comes back, onResume rebinds
     * the list and the row shows the removed state once the package is gone.
     */
    void removeScanResult(ItemScanFile itemScanFile, int position) {
        if (activity == null) {
            return;
        }

        if (itemScanFile.getFileType() == ItemScanFile.FileType.TYPE_PACKAGE) {
            String packageName = itemScanFile.getPackageName();
            PackageManager manager = context.getPackageManager();
            try {
                // If the package is already uninstalled, NameNotFoundException is thrown and only
                // logged, so nothing is shown to the user.
                PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_DISABLED_COMPONENTS);
                // Apps with FLAG_SYSTEM set are not sent to the uninstall screen; the user gets a
                // toast with the app label followed by the failure text.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // A "package:" URI with the package name is how ACTION_DELETE is told which
                    // app to remove.
                    Uri packageURI = Uri.fromParts("package", packageName, null);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    startActivity(uninstallIntent);
                }
                else {
                    Toast.makeText(activity, info.applicationInfo.loadLabel(manager) + " " + getString(R.string.antivirus_scan_result_delete_app_fail), Toast.LENGTH_LONG).show();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Timber.e("Result: The package = %s is not found", packageName);
            }
        }
        else if(itemScanFile.getFileType() == ItemScanFile.FileType.TYPE_FILE) {
            File itemFile = new File(itemScanFile.getPath());
            // The checks short-circuit, so deletion is tried only for an existing, writable file;
            // on success the row is rebound, its exists() check now fails, and it shows the
            // removed icon.
            if (itemFile.exists() && itemFile.canWrite() && DeviceUtils.deleteExternalFile(itemFile.getPath())) {
                adapter.notifyItemChanged(position);
            }
        }
        else if(itemScanFile.getFileType() == ItemScanFile.FileType.TYPE_DOCUMENT_FILE) {
            // For document files the stored path is a URI string, so it is parsed and wrapped in a
            // DocumentFile rather than opened as a File.
            DocumentFile file = DocumentFile.fromSingleUri(context, Uri.parse(itemScanFile.getPath()));
            if(file != null && file.exists() && file.canWrite() && file.delete()) {
                adapter.notifyItemChanged(position);
            }
        }

    }

    /**
     * Keeps the scan results in memory. addResults and clearResults do not notify the
     * RecyclerView, so callers must call a notify method afterwards, as onResume does.
     */
    class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.ScanResultViewHolder> {
        List<ItemScanResult> results = new ArrayList<>();

        void addResults(List<ItemScanResult> resultList) {
            results.addAll(resultList);
        }

        void clearResults() {
            results.clear();
        }

        @Override
        public ScanResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScanResultViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_antivirus_record, parent, false));
        }

        @Override
        public void onBindViewHolder(ScanResultViewHolder holder, int position) {
            // Existence is checked each time a row is bound, so the row reflects the current state
            // of the device, not the state at scan time.
            final ItemScanResult itemScanResult = results.get(position);
            final ItemScanType itemScanType = itemScanResult.getItemScanType();
            final ItemScanFile itemScanFile = itemScanResult.getItemScanFile();
            final String itemPackageName = itemScanFile.getPackageName();

            boolean isItemExist = false;
            // Severity picks the icon and the default suggestion: 1 gives yellow and the offline
            // text, 2 gives orange and the aware text, 3 gives red and the remove text.
            if (itemScanType.getSeverity() == 1) {
                holder.severityIcon.setImageResource(R.mipmap.ic_severity_yellow);
                holder.suggestionText.setText(R.string.antivirus_scan_result_suggestion_offline);
            }
            else if (itemScanType.getSeverity() == 2) {
                holder.severityIcon.setImageResource(R.mipmap.ic_severity_orange);
                holder.suggestionText.setText(R.string.antivirus_scan_result_suggestion_aware);
            }
            else if (itemScanType.getSeverity() == 3) {
                holder.severityIcon.setImageResource(R.mipmap.ic_severity_red);
                holder.suggestionText.setText(R.string.antivirus_scan_result_suggestion_remove);
            }

            holder.typeText.setText(getTypeLabel(itemScanType));

            // A package starts out as existing and is set to missing when the lookup fails or
            // returns null.
            if (itemScanFile.getFileType() == ItemScanFile.FileType.TYPE_PACKAGE) {
                isItemExist = true;
                PackageManager packageManager = AntivirusRecordFragment.this.context.getPackageManager();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(itemPackageName, PackageManager.GET_DISABLED_COMPONENTS);
                    if (packageInfo == null) {
                        isItemExist = false;
                    } else {
                        holder.appIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(AntivirusRecordFragment.this.context.getPackageManager()));
                        holder.nameText.setText(String.format(Locale.getDefault(), "%s ", packageInfo.applicationInfo.loadLabel(packageManager)));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // This branch runs after the severity block, so the "uninstalled" status text
                    // replaces the suggestion chosen there; the raw package name is shown because
                    // no label can be loaded.
                    isItemExist = false;
                    holder.appIcon.setImageResource(R.mipmap.ic_app_remove);
                    holder.nameText.setText(String.format(Locale.getDefault(), "%s ", itemPackageName));
                    holder.suggestionText.setText(R.string.antivirus_scan_result_status_uninstall);
                }
            }
            else {
                // Plain files are checked with File.exists on the path. Document files are checked
                // through their URI, and a null DocumentFile counts as missing.
                if (itemScanFile.getFileType() == ItemScanFile.FileType.TYPE_FILE) {
                    isItemExist = new File(itemScanFile.getPath()).exists();
                }
                else if (itemScanFile.getFileType() == ItemScanFile.FileType.TYPE_DOCUMENT_FILE) {
                    DocumentFile file = DocumentFile.fromSingleUri(context, Uri.parse(itemScanFile.getPath()));
                    if(file != null && file.exists()) {
                        isItemExist = true;
                    }
                }

                if(isItemExist) {
                    holder.appIcon.setImageResource(R.mipmap.ic_file);
                    holder.nameText.setText(itemScanFile.getFileName());
                }
                else {
                    // A missing file keeps its stored name but gets the removed icon, and the same
                    // uninstalled status text as a missing package.
                    holder.appIcon.setImageResource(R.mipmap.ic_file_remove);
                    holder.nameText.setText(itemScanFile.getFileName());
                    holder.suggestionText.setText(R.string.antivirus_scan_result_status_uninstall);
                }
            }
            // The more icon is shown only for items that still exist, whatever their type.
            holder.moreIcon.setVisibility(isItemExist ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        /**
         * Maps a threat type to its title string. VIRUS, TEST and any type not listed share the
         * virus title, while PUA and RISKWARE share one title; for example, RISKWARE resolves to
         * the PUA title. Every path sets titleResId, so getString never gets 0.
         */
        private String getTypeLabel(ItemScanType itemType) {
            int titleResId = 0;
            switch (itemType) {
                case SPYWARE:
                    titleResId = R.string.antivirus_scan_malware_info_spyware_title;
                    break;

                case REMOTE_CONTROL:
                    titleResId = R.string.antivirus_scan_malware_info_remotecontrol_title;
                    break;

                case ADWARE:
                    titleResId = R.string.antivirus_scan_malware_info_adware_title;
                    break;

                case VIRUS:
                case TEST:
                // Java matches every case label before falling back to default, so placing default
                // in the middle does not catch WORM or any later case.
                default:
                    titleResId = R.string.antivirus_scan_malware_info_virus_title;
                    break;

                case WORM:
                    titleResId = R.string.antivirus_scan_malware_info_worm_title;
                    break;

                case TROJAN:
                    titleResId = R.string.antivirus_scan_malware_info_trojan_title;
                    break;

                case HACK_TOOL:
                    titleResId = R.string.antivirus_scan_malware_info_hacktool_title;
                    break;

                case PUA:
                case RISKWARE:
                    titleResId = R.string.antivirus_scan_malware_info_pua_title;
                    break;

                case PORN:
                    titleResId = R.string.antivirus_scan_malware_info_porn_title;
                    break;

                case BACKDOOR:
                    titleResId = R.string.antivirus_scan_malware_info_backdoor_title;
                    break;

                case EXPLOIT:
                    titleResId = R.string.antivirus_scan_malware_info_exploit_title;
                    break;

                case UNSAFE_VERSION:
                    titleResId = R.string.antivirus_scan_malware_info_unsafe_title;
                    break;

                case FRAUD:
                    titleResId = R.string.antivirus_scan_malware_info_fraud_title;
                    break;

                case SUSPICIOUS:
                    titleResId = R.string.antivirus_scan_malware_info_suspicious_title;
                    break;

                case CIQ:
                    titleResId = R.string.antivirus_scan_malware_info_ciq_title;
                    break;
            }

            return AntivirusRecordFragment.this.context.getString(titleResId);
        }

        /**
         * Looks up each child view once per inflated row, so rebinding a recycled row needs no
         * findViewById calls.
         */
        class ScanResultViewHolder extends RecyclerView.ViewHolder {
            ImageView severityIcon;
            ImageView appIcon;
            ImageView moreIcon;
            TextView nameText;
            TextView typeText;
            TextView suggestionText;

            ScanResultViewHolder(View itemView) {
                super(itemView);

                severityIcon = itemView.findViewById(R.id.iv_severity);
                appIcon = itemView.findViewById(R.id.iv_icon);
                moreIcon = itemView.findViewById(R.id.iv_more);
                nameText = itemView.findViewById(R.id.tv_name);
                typeText = itemView.findViewById(R.id.tv_type_value);
                suggestionText = itemView.findViewById(R.id.tv_suggestion_value);
            }
        }
    }
}
