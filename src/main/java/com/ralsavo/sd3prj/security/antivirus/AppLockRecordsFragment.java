package com.ralsavo.sd3prj.security.antivirus;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists app lock records with each app's icon, name and time, and deletes them through the delete
 * button.
 */
public class AppLockRecordsFragment extends BaseFragment {
    AppLockRecordAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();

        showLoadingDialog();

        AppLockRecordsCallback reloadAction = new ReloadAppLockRecords(this);
        // The false flag loads the records without deleting them.
        LoadAppLockRecordsTask loadTask = new LoadAppLockRecordsTask(false, reloadAction);
        loadTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_lock_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View deleteButton = view.findViewById(R.id.b_delete);
        // The delete button clears all records. This listener does not ask for confirmation.
        deleteButton.setOnClickListener(new DeleteRecordsClickListener(this));

        adapter = new AppLockRecordAdapter();
        RecyclerView recyclerView = view.findViewById(R.id.rv_content);
        recyclerView.setAdapter(adapter);
        // Fixed size holds because the list's bounds do not depend on its contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        // Tapping a row shows its picture. Long presses are ignored.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new ShowRecordPictureListener(this)));
    }

    /**
     * Holds the records in a list it owns. Callers must call notifyDataSetChanged after clear or
     * addRecords.
     */
    class AppLockRecordAdapter extends RecyclerView.Adapter<AppLockRecordAdapter.RecordViewHolder> {
        List<ItemAppLockRecord> records;

        AppLockRecordAdapter() {
            records = new ArrayList<>();
        }

        void clear() {
            records.clear();
        }

        void addRecords(List<ItemAppLockRecord> records) {
            // Items are appended, not replaced, so a reload without clear duplicates rows.
            this.records.addAll(records);
        }

        @Override
        public void onBindViewHolder(RecordViewHolder recordViewHolder, int position) {
            ItemAppLockRecord record = records.get(position);

            // The more indicator appears only when the record has a picture name.
            recordViewHolder.moreView.setVisibility(TextUtils.isEmpty(record.getPictureName()) ? View.GONE : View.VISIBLE);
            recordViewHolder.timeView.setText(DeviceUtils.formatTimestamp(record.getTime()));
            // If the recorded package is no longer installed, the lookup throws and the row shows
            // the removed icon and the package name.
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(record.getPackageName(), PackageManager.GET_META_DATA);
                Drawable icon = packageManager.getApplicationIcon(record.getPackageName());
                recordViewHolder.iconView.setImageDrawable(icon);
                recordViewHolder.nameView.setText(packageManager.getApplicationLabel(appInfo));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                recordViewHolder.iconView.setImageResource(R.mipmap.ic_app_remove);
                recordViewHolder.nameView.setText(record.getPackageName());
            }
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_app_lock_record, parent, false));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        class RecordViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            ImageView moreView;
            TextView nameView;
            TextView timeView;

            RecordViewHolder(View v) {
                super(v);

                iconView = v.findViewById(R.id.iv_icon);
                moreView = v.findViewById(R.id.iv_more);
                nameView = v.findViewById(R.id.tv_name);
                timeView = v.findViewById(R.id.tv_time);
            }
        }
    }
}
