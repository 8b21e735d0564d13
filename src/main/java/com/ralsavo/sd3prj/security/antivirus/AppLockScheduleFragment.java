/*
 * Lists the time schedules of one package and lets the user add or delete them. The package name
 * is read from the arguments in onCreate. Every resume shows a loading dialog and runs a QUERY
 * ScheduleTask whose callback fills the list. Delete swaps in a check-box adapter and removes the
 * row touch listener. OK sends the checked rows to a DELETE task and then runs the Cancel branch,
 * which restores the normal adapter, touch listener and buttons, and queries again. Times are
 * minutes of the day shown in 12-hour form, and each day value indexes the week abbreviation
 * array.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppLockScheduleFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Current adapter. Each mode change replaces it with a new instance, so code reaches the live
     * rows through this field.
     */
    ScheduleAdapter adapter;
    /**
     * Row click handling for normal mode. It is removed in delete mode, so rows don't reach
     * ScheduleItemListener while the user is selecting.
     */
    private RecyclerTouchListener touchListener;
    private Button cancelButton, okButton, deleteButton, addButton;
    /**
     * Package whose schedules are queried and deleted. It stays null if the fragment has no
     * arguments.
     */
    String packageName;

    /**
     * The package name travels in the arguments bundle so it is read back in onCreate after re-creation.
     */
    public static AppLockScheduleFragment newInstance(String packageName) {

        AppLockScheduleFragment fragment = new AppLockScheduleFragment();

        Bundle args = new Bundle();
        args.putString("packageName", packageName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_app_lock_schedule, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelButton = view.findViewById(R.id.b_cancel);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        okButton = view.findViewById(R.id.b_ok);
        okButton.setVisibility(View.GONE);
        okButton.setOnClickListener(this);
        deleteButton = view.findViewById(R.id.b_delete);
        deleteButton.setOnClickListener(this);
        addButton = view.findViewById(R.id.b_add);
        addButton.setOnClickListener(this);

        // The touch listener is built after recyclerView is assigned, so it holds this view's list.
        recyclerView = view.findViewById(R.id.rv_content);
        // The listener is bound to this view's RecyclerView, so it is built after recyclerView is
        // assigned.
        touchListener = new RecyclerTouchListener(context, recyclerView, new ScheduleItemListener(this));

        adapter = new ScheduleAdapter(false);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        recyclerView.addOnItemTouchListener(touchListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // BaseFragment.onDestroyView dismisses this dialog if it is still showing when the view
        // goes away.
        showLoadingDialog();

        // Reload the schedules of this package
        new ScheduleTask(ScheduleTask.ScheduleOperation.QUERY, packageName, new ScheduleRefreshCallback(AppLockScheduleFragment.this)).execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            packageName = arguments.getString("packageName");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_add:
                // Offers the schedule dialog preset to days 1 to 5, from 480 to 1080 minutes
                // (08:00-18:00).
                DialogHelper.showMultiChoice(activity, Arrays.asList(1, 2, 3, 4, 5), 480, 1080, new ScheduleAddCallback(this));
                break;
            case R.id.b_ok: {
                // Delete the checked schedules, then leave the delete mode
                List<ItemAppLockSchedule> schedules = new ArrayList<>();
                // Keys 0 to size-1 are row positions, so key i maps to schedules.get(i). For
                // example, with rows 0 and 2 checked, two schedules are sent.
                for (int i = 0; i < adapter.checkedStates.size(); i++) {
                    if (adapter.checkedStates.get(i))
                        schedules.add(adapter.schedules.get(i));
                }

                showLoadingDialog();
                // toArray with a sized array passes the selection as the task's varargs.
                new ScheduleTask(ScheduleTask.ScheduleOperation.DELETE, packageName, new ScheduleSyncCallback(AppLockScheduleFragment.this)).execute(schedules.toArray(new ItemAppLockSchedule[schedules.size()]));
                // Reuses the Cancel branch to leave delete mode, looking the button up through the
                // activity.
                onClick(activity.findViewById(R.id.b_cancel));
            }
            break;
            case R.id.b_cancel:
                // Back to normal mode: OK and Cancel are hidden, Delete and Add are shown, and a
                // fresh adapter without check boxes is set before the reload.
                cancelButton.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);

                adapter = new ScheduleAdapter(false);
                recyclerView.setAdapter(adapter);
                // Re-attaches the listener that the Delete branch removed.
                recyclerView.addOnItemTouchListener(touchListener);

                new ScheduleTask(ScheduleTask.ScheduleOperation.QUERY, packageName, new ScheduleReloadCallback(AppLockScheduleFragment.this)).execute();
                break;
            case R.id.b_delete:
                // Delete mode: the fresh check-box adapter starts empty, and the QUERY result goes
                // to ScheduleRestoreCallback.
                cancelButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);

                adapter = new ScheduleAdapter(true);
                recyclerView.setAdapter(adapter);
                recyclerView.removeOnItemTouchListener(touchListener);

                showLoadingDialog();
                new ScheduleTask(ScheduleTask.ScheduleOperation.QUERY, packageName, new ScheduleRestoreCallback(AppLockScheduleFragment.this)).execute();
                break;
        }
    }

    /**
     * deleteMode is fixed for each instance, so switching mode means building a new adapter.
     */
    class ScheduleAdapter extends RecyclerView.Adapter<AppLockScheduleFragment.ScheduleAdapter.ScheduleViewHolder> {
        List<ItemAppLockSchedule> schedules;
        private String[] weekAbbrs;
        /**
         * Check state per row position. It is read when binding rows and when OK collects the
         * selection.
         */
        SparseBooleanArray checkedStates;
        // In delete mode each row shows a check box instead of the "more" icon
        private boolean deleteMode;

        public ScheduleAdapter(boolean deleteMode) {
            this.deleteMode = deleteMode;
            schedules = new ArrayList<>();
            // Week abbreviations are loaded once per adapter. Day values from schedules index this
            // array.
            weekAbbrs = context.getResources().getStringArray(R.array.Week_Abbr);
            checkedStates = new SparseBooleanArray();
        }

        void clearSchedules() {
            // Rows and check states are cleared together so positions stay aligned.
            schedules.clear();
            checkedStates.clear();
        }

        void addSchedules(List<ItemAppLockSchedule> schedules) {
            this.schedules.addAll(schedules);

            for (int i = 0; i < schedules.size(); i++) {
                // Puts false for keys 0 to n-1 of the added list. After a clear, these keys match
                // the row positions.
                checkedStates.put(i, false);
            }
        }

        @NonNull
        @Override
        public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ScheduleViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_app_lock_schedule, parent, false));
        }

        void replaceSchedule(ItemAppLockSchedule schedule, int pos) {
            // Only swaps the list element at pos. It does not call any notify method.
            schedules.set(pos, schedule);
        }

        @Override
        public void onBindViewHolder(@NonNull ScheduleViewHolder holder, int position) {

            ItemAppLockSchedule schedule = schedules.get(position);

            // Times are stored as minutes of the day
            int fromHour = schedule.getFrom() / 60;
            int fromMinute = schedule.getFrom() % 60;

            // Hours 12 and above are PM. For example, a start of 0 minutes gives hour 0, which
            // shows as 12:00 AM.
            String fromType = fromHour >= 12 ? activity.getString(R.string.time_pm) : activity.getString(R.string.time_am);
            // Formats as a 12-hour time, e.g. 810 minutes gives 13:30, shown as 1:30 PM. Hours 0
            // and 12 both show as 12.
            String fromTime = String.format(Locale.getDefault(), "%1$d:%2$02d %3$s", fromHour % 12 == 0 ? 12 : fromHour % 12, fromMinute, fromType);

            // The end time is formatted the same way. For example, 1080 gives 18:00, shown as 6:00
            // PM.
            int toHour = schedule.getTo() / 60;
            int toMinute = schedule.getTo() % 60;

            String toType = toHour >= 12 ? activity.getString(R.string.time_pm) : activity.getString(R.string.time_am);
            String toTime = String.format(Locale.getDefault(), "%1$d:%2$02d %3$s", toHour % 12 == 0 ? 12 : toHour % 12, toMinute, toType);

            holder.timeText.setText(String.format(Locale.getDefault(), "%s-%s", fromTime, toTime));

            StringBuilder days = new StringBuilder();
            for (int day : schedule.getDays()) {
                // Abbreviations are joined with no separator, and each day value must fall inside
                // the Week_Abbr array.
                days.append(weekAbbrs[day]);
            }

            holder.weekText.setText(days);

            holder.selectCheckBox.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
            // A new listener tied to this holder is attached on every bind, replacing the one from
            // the holder's previous row, before setChecked applies the stored state.
            holder.selectCheckBox.setOnCheckedChangeListener(new ScheduleCheckedListener(this, holder));
            holder.selectCheckBox.setChecked(checkedStates.get(position));

            // The more icon is shown only outside delete mode, the opposite of the check box.
            holder.moreIcon.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return schedules.size();
        }

        /**
         * Looks up the row's views once per inflated row.
         */
        class ScheduleViewHolder extends RecyclerView.ViewHolder {
            TextView timeText, weekText;
            CheckBox selectCheckBox;
            ImageView moreIcon;

            ScheduleViewHolder(@NonNull View v) {
                super(v);

                timeText = v.findViewById(R.id.tv_time);
                weekText = v.findViewById(R.id.tv_week);
                selectCheckBox = v.findViewById(R.id.cb_select);
                moreIcon = v.findViewById(R.id.iv_more);
            }
        }
    }
}
