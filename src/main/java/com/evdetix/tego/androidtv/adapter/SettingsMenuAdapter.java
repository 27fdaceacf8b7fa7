/*
 * Supplies SettingsMenu entries to a ListView-style widget as rows built from the item_menu
 * layout, each showing the entry's getName() text in txtTitle. The list passed to the constructor
 * is kept by reference, not copied, and getCount, getItem and getView read it directly, so its
 * size at call time decides the row count. Rows are inflated once and then reused: the holder made
 * for a new row is stored in the view's tag and cast back when that view is recycled.
 */
package com.evdetix.tego.androidtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.model.SettingsMenu;

import java.util.ArrayList;

public class SettingsMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<SettingsMenu> items;

    public SettingsMenuAdapter(Context context, ArrayList<SettingsMenu> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SettingsMenu getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so ids follow list order rather than the item itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsViewHolder holder;

        // A new row gets its holder stored as the tag; a recycled row must already carry a
        // SettingsViewHolder, which holds because only this branch creates the rows.
        if (convertView == null) {
            // inflate the layout
            convertView = inflater.inflate(R.layout.item_menu, parent, false);
            holder = new SettingsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // reuse the existing ViewHolder
            holder = (SettingsViewHolder) convertView.getTag();
        }

        // ArrayList.get throws IndexOutOfBoundsException if the list shrank and the widget still
        // asks for an old position.
        holder.titleView.setText(items.get(position).getName());

        return convertView;
    }

    class SettingsViewHolder {
        AppCompatTextView titleView;

        public SettingsViewHolder(View view) {
            titleView = view.findViewById(R.id.txtTitle);
        }
    }
}
