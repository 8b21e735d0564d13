/*
 * RecyclerView adapter that lists antivirus scan results for ScanResultFragment.
 * onCreateViewHolder inflates the item layout and checks each required child view.
 * onBindViewHolder fills in the malware name, a localized category title, and an icon and label
 * chosen by where the scanned item came from (installed package, file path or document URI).
 * Whether the item still exists is checked at bind time and decides the icon and whether the info
 * arrow is shown.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.databinding.ViewAvScanResultItemBinding;
import com.ralsavo.sd3prj.security.item.ItemScanFile;
import com.ralsavo.sd3prj.security.item.ItemScanResult;
import com.ralsavo.sd3prj.security.item.ItemScanType;

import java.io.File;
import java.util.ArrayList;

public final class ScanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ScanResultFragment fragment;

    public final AdapterListener listener;

    /**
     * Holds ItemScanResult objects; onBindViewHolder casts each entry, so other types fail at bind
     * time.
     */
    public final ArrayList items;

    public ScanResultAdapter(ScanResultFragment scanResultFragment, AdapterListener adapterListener) {
        this.fragment = scanResultFragment;
        this.listener = adapterListener;
        this.items = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        int titleRes;
        ScanResultViewHolder holder = (ScanResultViewHolder) recyclerViewHolder;
        Object obj = this.items.get(position);
        // getClass() fails fast with a NullPointerException if a null entry was added.
        obj.getClass();
        ItemScanResult avScanResult = (ItemScanResult) obj;
        ViewAvScanResultItemBinding binding = holder.binding;
        TextView nameValue = binding.tvVirusNameValue;
        View infoIcon = binding.ivNext;
        TextView labelView = binding.tvTitle;
        AppCompatImageView icon = binding.ivLogo;
        nameValue.setText(avScanResult.getVirusName());
        TextView typeLabel = binding.tvVirusTypeValue;
        ItemScanType scanType = avScanResult.getItemScanType();
        // Maps the threat category to a title string. PUA and RISKWARE share one title, and any
        // category not listed falls back to the generic virus title.
        switch (scanType) {
            case SPYWARE:
                titleRes = R.string.antivirus_scan_malware_info_spyware_title;
                break;
            case REMOTE_CONTROL:
                titleRes = R.string.antivirus_scan_malware_info_remote_control_title;
                break;
            case ADWARE:
                titleRes = R.string.antivirus_scan_malware_info_adware_title;
                break;
            case WORM:
                titleRes = R.string.antivirus_scan_malware_info_worm_title;
                break;
            case TROJAN:
                titleRes = R.string.antivirus_scan_malware_info_trojan_title;
                break;
            case HACK_TOOL:
                titleRes = R.string.antivirus_scan_malware_info_hack_tool_title;
                break;
            case PUA:
            case RISKWARE:
                titleRes = R.string.antivirus_scan_malware_info_pua_title;
                break;
            case PORN:
                titleRes = R.string.antivirus_scan_malware_info_porn_title;
                break;
            case BACKDOOR:
                titleRes = R.string.antivirus_scan_malware_info_backdoor_title;
                break;
            case EXPLOIT:
                titleRes = R.string.antivirus_scan_malware_info_exploit_title;
                break;
            case UNSAFE_VERSION:
                titleRes = R.string.antivirus_scan_malware_info_unsafe_title;
                break;
            case FRAUD:
                titleRes = R.string.antivirus_scan_malware_info_fraud_title;
                break;
            case SUSPICIOUS:
                titleRes = R.string.antivirus_scan_malware_info_suspicious_title;
                break;
            case CIQ:
                titleRes = R.string.antivirus_scan_malware_info_ciq_title;
                break;
            default:
                titleRes = R.string.antivirus_scan_malware_info_virus_title;
                break;
        }
        Fragment host = this.fragment;
        String typeTitle = host.getString(titleRes);
        typeTitle.getClass();
        typeLabel.setText(typeTitle);
        // The source kind decides how the icon and label are resolved; each case returns straight
        // away.
        ItemScanFile scanRecord = avScanResult.getItemScanFile();
        ItemScanFile.FileType fileSourceType = scanRecord.getFileType();
        String packageName = scanRecord.getPackageName();
        String title = scanRecord.getFileName();
        String path = scanRecord.getPath();
        switch (fileSourceType) {
            case TYPE_PACKAGE:
                // An installed package shows its own icon and label with the info arrow visible. If
                // no applicationInfo comes back, the views are left untouched.
                try {
                    PackageManager packageManager = host.requireContext().getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS);
                    if ((packageInfo == null ? null : packageInfo.applicationInfo) != null) {
                        PackageItemInfo packageItemInfo = packageInfo.applicationInfo;
                        packageItemInfo.getClass();
                        icon.setImageDrawable(packageItemInfo.loadIcon(host.requireContext().getPackageManager()));
                        PackageItemInfo packageItemInfo2 = packageInfo.applicationInfo;
                        packageItemInfo2.getClass();
                        labelView.setText(packageItemInfo2.loadLabel(host.requireContext().getPackageManager()));
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    return;
                } catch (PackageManager.NameNotFoundException unused) {
                    icon.setImageResource(R.drawable.ic_uninstall);
                    labelView.setText(packageName);
                    infoIcon.setVisibility(View.GONE);
                    return;
                }
            case TYPE_FILE: {
                // A plain file path is checked on disk when bound; a deleted file gets the delete
                // icon and no arrow.
                boolean exists = new File(path).exists();
                icon.setImageResource(exists ? R.drawable.ic_file : R.drawable.ic_file_delete);
                labelView.setText(title);
                infoIcon.setVisibility(exists ? View.VISIBLE : View.GONE);
                return;
            }
            case TYPE_DOCUMENT_FILE: {
                // A document URI is checked through DocumentFile, whose exists() result is boxed
                // and compared against TRUE.
                Boolean exists = DocumentFile.fromSingleUri(host.requireContext(), Uri.parse(path)).exists();
                icon.setImageResource(exists.equals(Boolean.TRUE) ? R.drawable.ic_file : R.drawable.ic_file_delete);
                labelView.setText(title);
                infoIcon.setVisibility(exists.equals(Boolean.TRUE) ? View.VISIBLE : View.GONE);
                return;
            }
            default:
                // Any other source kind has no layout and fails the bind.
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View viewInflate = LayoutInflater.from(this.fragment.requireContext()).inflate(R.layout.view_av_scan_result_item, viewGroup, false);
        // missingId always holds the id being checked, so the error below names the first
        // missing view. The two "title" views are only checked for presence and are not kept.
        int missingId = R.id.iv_logo;
        AppCompatImageView imageView = (AppCompatImageView) viewInflate.findViewById(R.id.iv_logo);
        if (imageView != null) {
            missingId = R.id.iv_next;
            AppCompatImageView imageView2 = (AppCompatImageView) viewInflate.findViewById(R.id.iv_next);
            if (imageView2 != null) {
                missingId = R.id.tv_title;
                AppCompatTextView textView2 = (AppCompatTextView) viewInflate.findViewById(R.id.tv_title);
                if (textView2 != null) {
                    missingId = R.id.tv_virus_name_title;
                    if (((AppCompatTextView) viewInflate.findViewById(R.id.tv_virus_name_title)) != null) {
                        missingId = R.id.tv_virus_name_value;
                        AppCompatTextView textView3 = (AppCompatTextView) viewInflate.findViewById(R.id.tv_virus_name_value);
                        if (textView3 != null) {
                            missingId = R.id.tv_virus_type_title;
                            if (((AppCompatTextView) viewInflate.findViewById(R.id.tv_virus_type_title)) != null) {
                                missingId = R.id.tv_virus_type_value;
                                AppCompatTextView textView4 = (AppCompatTextView) viewInflate.findViewById(R.id.tv_virus_type_value);
                                if (textView4 != null) {
                                    return new ScanResultViewHolder(this, ViewAvScanResultItemBinding.bind(viewInflate));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view is missing.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(missingId)));
    }
}
