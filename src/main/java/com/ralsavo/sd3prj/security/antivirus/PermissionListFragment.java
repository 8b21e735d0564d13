/*
 * Shows installed apps with the sensitive permission groups each asks for. onViewCreated wires a
 * RecyclerView to PermissionAdapter, and onResume starts PermissionScanTask, whose result passes
 * through PermissionListLoader into PermissionListUpdater, which is handed this fragment. Taps
 * reach AppDetailsItemListener through RecyclerTouchListener. The adapter only holds and binds
 * rows; the updater side decides when they are cleared and refilled.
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
import com.ralsavo.sd3prj.security.g.PermissionScanTask;
import com.ralsavo.sd3prj.security.item.ItemAppPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed apps with the sensitive permissions they ask for; a row opens the system
 * app details page. The list is scanned again on every resume.
 */
public class PermissionListFragment extends BaseFragment {
    /**
     * Package-private so the listeners given this fragment can reach it; it is set in
     * onViewCreated, so it is null before the view exists.
     */
    PermissionAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();

        // The loading dialog is shown before the scan starts; the task's first argument is passed
        // as null and the listener chain carries this fragment so the result can come back to it.
        showLoadingDialog();
        new PermissionScanTask(null, new PermissionListLoader(new PermissionListUpdater(this))).execute(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new PermissionAdapter();
        RecyclerView recyclerView = view.findViewById(R.id.rv_content);
        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that content changes do not change the list's own size, so adapter
        // updates skip a relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new AppDetailsItemListener(this)));
    }

    /**
     * Callers must call notifyDataSetChanged after clear or addPermissions.
     */
    class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {
        List<ItemAppPermission> permissions = new ArrayList<>();

        void clear() {
            permissions.clear();
        }

        /**
         * Appends rather than replaces, so clear must come first when refilling.
         */
        void addPermissions(List<ItemAppPermission> permissions) {
            this.permissions.addAll(permissions);
        }

        @Override
        public void onBindViewHolder(PermissionViewHolder holder, int position) {
            ItemAppPermission permission = permissions.get(position);
            // One label per permission group the app asks for, in the order of the groups
            String[] groups = context.getResources().getStringArray(R.array.Permission_Group);
            StringBuilder s = new StringBuilder();
            // The flag order must match the Permission_Group array, which needs at least four
            // entries: entry i labels flag i. For example, an app with location and contacts
            // flagged shows groups[0] + ", " + groups[3].
            boolean[] flags = {permission.isTrackLocation(), permission.isAccessAccount(), permission.isAccessMessage(), permission.isAccessContacts()};
            for (int i = 0; i < flags.length; i++) {
                if (flags[i]) {
                    // The separator is added only once something is already written, so there is
                    // no leading comma; with no flag set the text stays empty.
                    s.append(s.length() > 0 ? ", " : "").append(groups[i]);
                }
            }

            holder.iconView.setImageDrawable(permission.getIcon());
            holder.nameView.setText(permission.getName());
            holder.permissionView.setText(s);
        }

        @Override
        public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the fragment's context and attachToRoot false, since RecyclerView
            // attaches the row itself.
            return new PermissionViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_permission_list, parent, false));
        }

        @Override
        public int getItemCount() {
            return permissions.size();
        }

        /**
         * Looks up its three views once at creation so each bind only sets their content.
         */
        class PermissionViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView permissionView;

            PermissionViewHolder(View v) {
                super(v);

                iconView = v.findViewById(R.id.iv_icon);
                nameView = v.findViewById(R.id.tv_name);
                permissionView = v.findViewById(R.id.tv_permission);
            }
        }
    }
}
