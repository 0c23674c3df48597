/*
 * List adapter that binds CardEntity items to the item_card row layout, reusing rows through a
 * ViewHolder stored as the view tag. addAll replaces, rather than appends to, the contents of the
 * list given to the constructor and then redraws.
 */
package com.galdeto.bbyclient.campusboard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.Collection;
import java.util.List;

public class CardAdapter extends BaseAdapter {
    private List<CardEntity> list;
    private Context context;

    public CardAdapter(List<CardEntity> list, Context context) {
        super();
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
        // The row id is just the position, so the same id maps to a different entity after the
        // contents are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        CardEntity entity = list.get(position);
        holder.tv_card.setText(entity.getMemo());
        // The status label is hidden on every bind, while its text and colour are still set below
        // from isnew.
        holder.tv_isjilu.setVisibility(View.GONE);
        // An isnew of "0" gives red "已记录", and any other value gives blue "未记录".
        if (entity.getIsnew().equals("0")) {
            holder.tv_isjilu.setTextColor(Color.RED);
            holder.tv_isjilu.setText("已记录");
        } else {
            holder.tv_isjilu.setText("未记录");
            holder.tv_isjilu.setTextColor(Color.BLUE);
        }
        return convertView;
    }

    public void addAll(Collection<? extends CardEntity> collection) {
        // The list handed to the constructor is cleared and refilled in place before the views are
        // told to redraw.
        list.clear();
        list.addAll(collection);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tv_card;
        TextView tv_isjilu;

        ViewHolder(View view) {
            tv_card = (TextView) view.findViewById(R.id.tv_card);
            tv_isjilu = (TextView) view.findViewById(R.id.tv_isjilu);
        }
    }
}
