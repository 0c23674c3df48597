/*
 * A list adapter showing food type names that highlights the row whose type id matches the
 * selected typeid. When nothing is selected, the first row is highlighted. getTypeid and getPeid
 * move the selection forward or back, treating ids as numbers from 1 to the list size. They change
 * only the field and do not redraw the list. addAll refills the same list object the caller passed
 * in.
 */
package com.galdeto.bbyclient.weekfood;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.Collection;
import java.util.List;

public class AddFoodAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy, so addAll clears and refills the caller's object.
     */
    private List<AddFoodEntiy> list;
    private Context context;
    /**
     * Selected type id. When it is null or empty, the first row is highlighted.
     */
    private String typeid;

    public AddFoodAdapter(List<AddFoodEntiy> list, Context context) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text_addhead, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_food.setText(list.get(position).getTypename());
        // Recycled rows keep their old state, so the background is reset before any highlight is
        // applied.
        holder.iv_add.setVisibility(View.INVISIBLE);
        holder.ll_fod.setBackgroundResource(R.drawable.ht);
        if (list.get(position).getTypeid().equals(typeid)) {
            holder.ll_fod.setBackgroundResource(R.drawable.tmbt);
        }
        // With no selection, position 0 gets the highlight, which gives a default choice.
        if (TextUtils.isEmpty(typeid)) {
            if (position == 0) {
                holder.ll_fod.setBackgroundResource(R.drawable.tmbt);
            }
        }
        return convertView;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
        notifyDataSetChanged();
    }

    /**
     * Steps the selection forward, clamped to the list size. For example, with 5 items "2" becomes
     * "3" and "5" stays "5". An empty id counts as "1", so the first call returns "2". A
     * non-numeric id makes Integer.valueOf throw NumberFormatException.
     */
    public String getTypeid() {
        if(TextUtils.isEmpty(typeid)){
            typeid="1";
        }
        int i = Integer.valueOf(typeid);
        i++;
        // With an empty list the id is clamped to 0, so "1" becomes "0".
        if (i > list.size()) {
            i = list.size();
        }
        this.typeid = String.valueOf(i);
        return typeid;
    }

    /**
     * Steps the selection back with a floor of 1. For example "4" becomes "3" and "1" stays "1".
     * It does not call notifyDataSetChanged, so the highlight changes only after setTypeid or a
     * redraw.
     */
    public String getPeid() {
        if(TextUtils.isEmpty(typeid)){
            typeid="1";
        }
        int i = Integer.valueOf(typeid);
        i--;
        if (i < 1) {
            i = 1;
        }
        this.typeid = String.valueOf(i);
        return typeid;
    }

    private class ViewHolder {
        TextView tv_food;
        ImageView iv_add;
        LinearLayout ll_fod;

        public ViewHolder(View view) {
            tv_food = (TextView) view.findViewById(R.id.tv_food);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            ll_fod = (LinearLayout) view.findViewById(R.id.ll_fod);
        }
    }

    public void addAll(Collection<? extends AddFoodEntiy> collection) {
        this.list.clear();
        this.list.addAll(collection);
        notifyDataSetChanged();
    }
}
