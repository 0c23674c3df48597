/*
 * Adapts the settings screen's SzEntity list to rows of one shared layout. For each row, getView
 * picks which views to show from the entity's id. getItem hands back the id string, which
 * SzAActivity uses to dispatch taps. setIsUpData toggles the update badge on the version row.
 */
package com.galdeto.bbyclient.sz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.List;

public class SzAdapter extends BaseAdapter {
    /**
     * The caller's list object is kept as is; SzAActivity passes its own list field.
     */
    private List<SzEntity> list;
    private Context context;
    private boolean isUpData=false;

    public SzAdapter(List<SzEntity> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setIsUpData(boolean isUpData) {
        this.isUpData = isUpData;
        // Redraws every visible row so the version row's badge follows the new flag.
        notifyDataSetChanged();
    }

    public void addList(List<SzEntity> list) {
        // Clears and refills the stored list in place, so the caller's list object changes too.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row id string, not the entity; SzAActivity.onItemClick casts it to String
        // and switches on it.
        return list.get(position).getId();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when none is recycled, and caches the view lookups in the tag
        // through ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sz, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        SzEntity szEntity = list.get(position);
        // Every optional view is hidden first because a recycled row keeps its last visibility.
        // For example, a view reused from the logout row would otherwise still show tv_zxdl.
        holder.tv_lxwm.setVisibility(View.GONE);
        holder.tv_zxdl.setVisibility(View.GONE);
        holder.ll_head.setVisibility(View.GONE);
        holder.ll_sz.setVisibility(View.GONE);
        holder.ll_ywim.setVisibility(View.GONE);
        holder.iv_up.setVisibility(View.GONE);

        switch (szEntity.getId()) {
            case "2"://注销登录
                holder.tv_zxdl.setVisibility(View.VISIBLE);
                holder.tv_zxdl.setText(szEntity.getName());
                break;
            // Version row: a normal row whose iv_up badge shows only while isUpData is true.
            case "5":
                if(isUpData){
                    holder.iv_up.setVisibility(View.VISIBLE);
                }else{
                    holder.iv_up.setVisibility(View.GONE);
                }
                holder.ll_sz.setVisibility(View.VISIBLE);
                holder.tv_lxwm.setVisibility(View.VISIBLE);
                holder.tv_lxwm.setText(szEntity.getName());
                break;
            // Ids "11" and "12" leave every optional view hidden, so only the divider logic
            // applies.
            case "11":
            case "12":

                break;
            default:
                holder.ll_sz.setVisibility(View.VISIBLE);
                holder.tv_lxwm.setVisibility(View.VISIBLE);
                holder.tv_lxwm.setText(szEntity.getName());
                break;
        }

        // The divider follows each entity's isNeedDiliver flag.
        if (szEntity.isNeedDiliver()) {
            holder.v_divider.setVisibility(View.VISIBLE);
        } else {
            holder.v_divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    private class ViewHolder {
        public ViewHolder(View convertView) {
            tv_lxwm = (TextView) convertView.findViewById(R.id.tv_lxwm);
            tv_zxdl = (TextView) convertView.findViewById(R.id.tv_zxdl);
            setting_sound = (TextView) convertView.findViewById(R.id.setting_sound);
            ll_head = (LinearLayout) convertView.findViewById(R.id.ll_head);
            ll_sz = (LinearLayout) convertView.findViewById(R.id.ll_sz);
            ll_ywim = (LinearLayout) convertView.findViewById(R.id.ll_ywim);
            iv_up = (ImageView) convertView.findViewById(R.id.iv_up);
            v_divider = convertView.findViewById(R.id.v_divider);
            checkBox= (CheckBox) convertView.findViewById(R.id.setting_sound_check);
        }
        TextView tv_lxwm,tv_zxdl,setting_sound;
        ImageView iv_up;
        LinearLayout ll_head;
        LinearLayout ll_sz;
        LinearLayout ll_ywim;
        View v_divider;
        CheckBox checkBox;
    }
}
