/*
 * Lists apps with a per-row lock toggle and a schedule shortcut. Each onResume shows the loading
 * dialog and starts an InstalledAppLoader. Its AppLockListLoadCallback replaces the adapter
 * contents and hides the dialog. The adapter is built in onViewCreated, which runs before
 * onResume, so it exists when the load result arrives. Within a row, the lock icon is handled by
 * AppLockIconClickListener and the schedule icon by ScheduleClickListener, and both act on the
 * lock state captured when the row was bound.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.item.ItemAppLockInfo;

import java.util.ArrayList;
import java.util.List;

public class AppLockListFragment extends BaseFragment {
    /**
     * Reached directly by AppLockListLoadCallback and AppLockToggledCallback, so it must be set
     * before any load or toggle completes.
     */
    AppLockAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the list is rebuilt each time the fragment comes back, for
        // example after the back stack pops the schedule page.
        showLoadingDialog();
        new InstalledAppLoader(new AppLockListLoadCallback(this)).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_lock_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here rather than in onResume, so the load started by onResume always finds an
        // adapter to fill.
        adapter = new AppLockAdapter();

        RecyclerView recyclerView = view.findViewById(R.id.rv_content);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        // Whole-row taps go to AppLockListTouchListener; the lock and schedule icons get their own
        // click listeners in onBindViewHolder.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new AppLockListTouchListener(this)));
    }

    /**
     * Holds the app list and rebinds row views; listeners created per bind hold this adapter to
     * reach the fragment.
     */
    class AppLockAdapter extends RecyclerView.Adapter<AppLockAdapter.AppLockViewHolder> {
        // enclosing fragment, reached by the item click listeners
        final AppLockListFragment fragment = AppLockListFragment.this;

        /**
         * addApps appends, so a caller replacing the list must call clearApps first, or every
         * reload would duplicate each row.
         */
        private List<ItemAppLockInfo> apps = new ArrayList<>();

        void addApps(List<ItemAppLockInfo> apps) {
            this.apps.addAll(apps);
        }

        void clearApps() {
            this.apps.clear();
        }

        @Override
        public void onBindViewHolder(AppLockViewHolder holder, int position) {
            ItemAppLockInfo info = apps.get(position);
            // This bind-time snapshot is what both icon listeners keep; a toggle must write the
            // new state back into info so the next bind sees it.
            boolean lock = info.isLock();

            holder.icon.setImageDrawable(info.getDrawable());
            holder.lockIcon.setImageResource(lock ? R.mipmap.ic_lock : R.mipmap.ic_unlock);
            // INVISIBLE rather than GONE keeps the schedule icon's space in the layout while
            // hiding it on unlocked rows.
            holder.scheduleIcon.setVisibility((lock) ? View.VISIBLE : View.INVISIBLE);
            holder.nameView.setText(info.getName());

            // A fresh listener on each bind replaces the previous one, so a recycled holder never
            // acts on the app it showed before.
            holder.lockIcon.setOnClickListener(new AppLockIconClickListener(this, lock, info, holder));
            // Gets the same lock snapshot; the listener opens the schedule page only when it is
            // true.
            holder.scheduleIcon.setOnClickListener(new ScheduleClickListener(this, lock, info));
        }

        @Override
        public AppLockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppLockViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_app_lock_list, parent, false));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        /**
         * Looks up the row's views once per inflated row, so binding only sets their contents.
         */
        class AppLockViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            ImageView lockIcon;
            ImageView scheduleIcon;
            TextView nameView;

            AppLockViewHolder(View view) {
                super(view);

                icon = view.findViewById(R.id.iv_icon);
                lockIcon = view.findViewById(R.id.iv_lock);
                scheduleIcon = view.findViewById(R.id.iv_schedule);
                nameView = view.findViewById(R.id.tv_name);
            }
        }
    }
}
