/*
 * Result list of the last scan: the malicious results of the stored scan summary, one
 * view_av_scan_result_item row each through ScanResultAdapter.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.item.ItemScanSummary;

public final class ScanResultFragment extends BaseFragment implements AdapterListener {

    public ScanResultAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.adapter = new ScanResultAdapter(this, this);
        String json = PrefsHelper.getString("AntivirusScanSummary", null, "AntivirusCategory");
        if (json != null) {
            ItemScanSummary summary = new Gson().fromJson(json, new ScanMainTypeToken().getType());
            this.adapter.items.addAll(summary.getItemScanResultList());
        }
        recyclerView.setAdapter(this.adapter);
        return recyclerView;
    }
}
