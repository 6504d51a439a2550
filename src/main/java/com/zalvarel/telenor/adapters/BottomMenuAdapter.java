/*
 * Supplies bottom menu cells to an AdapterView from a list of BottomMenu items, reusing
 * convertView when one is given. Each item carries two icons: index 0 is drawn while it is active
 * and index 1 otherwise, and the title colour switches the same way.
 */
package com.zalvarel.telenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.models.BottomMenu;

import java.util.List;

/**
 * Bottom menu cells: each item's first icon when it is active, its second icon otherwise.
 */
public class BottomMenuAdapter extends BaseAdapter {

    private Context context;
    private List<BottomMenu> list;

    public BottomMenuAdapter(@NonNull Context context, @NonNull List<BottomMenu> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they follow the order of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when no recycled view is passed; every field is set again below, so a
        // reused cell keeps nothing of its old item.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.bottom_menu_item, parent, false);

        BottomMenu item = list.get(position);
        ImageView icon = convertView.findViewById(R.id.menuIcon);
        TextView title = convertView.findViewById(R.id.menuTitle);
        // getIcons must hold at least two entries.
        icon.setImageResource(item.isActive() ? item.getIcons()[0] : item.getIcons()[1]);
        title.setText(item.getTitle());
        title.setTextColor(ContextCompat.getColor(context, item.isActive() ? R.color.menu_title_on : R.color.menu_title_off));
        return convertView;
    }
}
