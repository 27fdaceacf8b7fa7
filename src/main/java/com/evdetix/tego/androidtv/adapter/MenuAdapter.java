/*
 * Feeds a list of Menu entries to a ListView-style widget, one row per entry, showing each entry's
 * menuItemName in the txtTitle view of the item_menu layout. The constructor keeps the caller's
 * list by reference and fetches an inflater. getCount, getItem and getView all read that same
 * list, and getMenus hands it out, so edits made through it are what the adapter reports next.
 * getView inflates a row once and stores a holder in its tag, so recycled rows skip the view
 * lookup.
 */
package com.evdetix.tego.androidtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.model.Menu;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Menu> menus;

    public MenuAdapter(Context context, ArrayList<Menu> menus) {
        this.menus = menus;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Menu getItem(int position) {
        return menus.get(position);
    }

    public ArrayList<Menu> getMenus() {
        return menus;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id changes whenever entries before it
        // are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;

        // convertView is null only when the widget has no recycled row to offer; the tag set here
        // is what the else branch casts back, so every row this adapter hands out must carry a
        // MenuViewHolder.
        if (convertView == null) {
            // inflate the layout
            convertView = inflater.inflate(R.layout.item_menu, parent, false);
            holder = new MenuViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // reuse the existing ViewHolder
            holder = (MenuViewHolder) convertView.getTag();
        }

        // Display title
        holder.titleView.setText(menus.get(position).menuItemName);

        return convertView;
    }

    class MenuViewHolder {
        AppCompatTextView titleView;

        public MenuViewHolder(View view) {
            titleView = view.findViewById(R.id.txtTitle);
        }
    }
}
