/*
 * Row of ScanResultAdapter: holds the binding of view_av_scan_result_item.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsavo.sd3prj.antivirus.free.databinding.ViewAvScanResultItemBinding;

public final class ScanResultViewHolder extends RecyclerView.ViewHolder {

    public final ScanResultAdapter adapter;

    public final ViewAvScanResultItemBinding binding;

    public ScanResultViewHolder(ScanResultAdapter adapter, ViewAvScanResultItemBinding binding) {
        super(binding.getRoot());
        this.adapter = adapter;
        this.binding = binding;
    }
}
