/*
 * Lists dish options by name, each with an add button, and reports a tap on that button through a
 * FoodCall set by the caller. A separate selected list, replaced through setListde, decides which
 * buttons show: a button appears only for an option not yet selected, and only while fewer than
 * five are selected. Selection is checked with FoodStypeEntity.equals, which compares ids.
 */
package com.galdeto.bbyclient.weekfood;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FoodStypeAdapter extends BaseAdapter {
    /**
     * The same object that was passed to the constructor; addAll clears and refills it, so the
     * caller's list changes too.
     */
    private List<FoodStypeEntity> list;
    private Context context;

    /**
     * Selected entries, held as a private copy filled by setListde.
     */
    private List<FoodStypeEntity> listde = new ArrayList<FoodStypeEntity>();

    public FoodStypeAdapter(List<FoodStypeEntity> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the selection and redraws, so the add buttons update.
     */
    public void setListde(Collection<? extends FoodStypeEntity> listde) {
        this.listde.clear();
        this.listde.addAll(listde);
        notifyDataSetChanged();
    }

    private FoodCall call;

    public interface FoodCall {
        void call(FoodStypeEntity entity);
    }

    public void setCall(FoodCall call) {
        this.call = call;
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
        // Inflates a row once and keeps a ViewHolder in its tag; recycled rows reuse it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_text_add, null);
            convertView.setTag(new ViewHolder(convertView));

        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tv_food.setText(list.get(position).getCdname());
        // At most five items can be selected
        if (!listde.contains(list.get(position)) && listde.size() < 5) {
            holder.iv_add.setVisibility(View.VISIBLE);
        } else {
            holder.iv_add.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on each bind, so a recycled row reports the option now at its
        // position.
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                call.call(list.get(position));
            }
        });
        return convertView;
    }
    
    /**
     * Replaces the shown options and redraws.
     */
    public void addAll(Collection<? extends FoodStypeEntity> collection){
        list.clear();
        list.addAll(collection);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tv_food;
        ImageView iv_add;

        public ViewHolder(View view) {
            tv_food = (TextView) view.findViewById(R.id.tv_food);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
        }

    }
}
