/*
 * Lists ShuttleEntity items by cwname and highlights one position the caller chooses through
 * setChoseAdapter. The choice is only an index into list, so addAll resets it to -1 whenever the
 * contents change. The adapter edits in place the very list it was given, so the caller's list
 * changes with it.
 */
package com.galdeto.bbyclient.shuttle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.List;

/**
 * Shows the pick-up choices by name. At most one item is marked as chosen.
 */
public class ShuttleAdapter extends BaseAdapter {

    private List<ShuttleEntity> list;
    private Context context;

    /**
     * Position of the chosen item, or -1 while nothing is chosen.
     */
    private int chose = -1;

    public ShuttleAdapter(List<ShuttleEntity> list, Context context) {
        this.list = list;
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shuttle, null);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(list.get(position).getCwname());
        // Only the chosen item carries the background.
        if (position == chose) {
            tvName.setBackgroundResource(R.drawable.buttonshuttle1);
        } else {
            // Resource 0 removes the background; needed because a recycled row may still carry the
            // highlight.
            tvName.setBackgroundResource(0);
        }
        return convertView;
    }

    /**
     * This replaces the contents rather than appending, and clears the choice.
     */
    public void addAll(List<ShuttleEntity> collection) {
        // Works on the list from the constructor, so the caller's list is emptied and refilled
        // too.
        list.clear();
        list.addAll(collection);
        chose = -1;
        notifyDataSetChanged();
    }

    /**
     * Marks the item at position as the only chosen one.
     */
    public void setChoseAdapter(int position) {
        // No range check: a position outside 0..count-1 highlights nothing, and -1 clears the
        // choice.
        chose = position;
        notifyDataSetChanged();
    }
}
