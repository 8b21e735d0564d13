/*
 * List adapter for the navigation drawer that shows ItemDrawer entries as either section headers
 * or function rows. Items are replaced as a whole through clearItems and addItems, and the caller
 * must then call notifyDataSetChanged. getView picks the layout from each item's type and fills it
 * through a ViewHolder.
 */
package com.ralsavo.sd3prj.security.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.item.ItemDrawer;

import java.util.ArrayList;
import java.util.List;

class DrawerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ItemDrawer> items;

    DrawerAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
    }

    void addItems(List<ItemDrawer> itemList) {
        items.addAll(itemList);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemDrawer getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list is
        // unchanged.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the view passed in is not reused. An item whose
        // type is neither 0 nor 1 gets the passed-in view back unchanged, and that view may be
        // null.
        int type = getItemViewType(i);
        ItemDrawer item = getItem(i);
        // view type 0 is a section header, 1 a function entry
        if (type == 0) {
            view = inflater.inflate(R.layout.adapter_drawer_section, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view, type);
            viewHolder.title.setText(item.getTitle());
        } else if (type == 1) {
            view = inflater.inflate(R.layout.adapter_drawer_function, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view, type);
            viewHolder.light.setImageResource(item.getLight());
            viewHolder.icon.setImageResource(item.getIcon());
            viewHolder.title.setText(item.getTitle());
            viewHolder.status.setText(item.getStatus());
        }

        return view;
    }

    void clearItems() {
        items.clear();
    }

    /**
     * Looks up the child views of one inflated row. A header row has only a title, while a
     * function row also has the light and icon images and a status text.
     */
    private class ViewHolder {

        ImageView light;
        ImageView icon;
        TextView title;
        TextView status;

        ViewHolder(View view, int type) {
            if (type == 0) {
                title = view.findViewById(R.id.tv_title);
            } else if (type == 1) {
                title = view.findViewById(R.id.tv_title);
                light = view.findViewById(R.id.iv_light);
                icon = view.findViewById(R.id.iv_icon);
                status = view.findViewById(R.id.tv_status);
            }
        }
    }
}
