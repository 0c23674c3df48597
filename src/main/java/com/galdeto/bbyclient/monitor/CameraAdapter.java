/*
 * Backs a list of camera rows with two parallel lists, one of IDs and one of names, each filled
 * one entry at a time through addCameraId and addClassName. Each row shows only a name and never
 * the ID. getCount follows the ID list, so once any name is added, names must be added in step
 * with the IDs. clean empties both lists and refreshes the view.
 */
package com.galdeto.bbyclient.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.ArrayList;
import java.util.List;

public class CameraAdapter extends BaseAdapter {

    private List<String> listID;
    private List<String> listName;

    private Context context;

    public CameraAdapter(Context context) {
        this.context = context;
        listID = new ArrayList<>();
        listName = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return listID.size();
    }

    @Override
    public Object getItem(int position) {
        return listID.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycles convertView through a ViewHolder tag. When no names have been added, rows fall back
     * to a numbered label that starts at one, so position 0 shows 设备1.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_ezcamera, null);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        if (listName != null && listName.size() > 0 ){
            String classname = listName.get(position);
            holder.name.setText(""+classname);
        }else {
            holder.name.setText("设备"+(position+1));
        }

        return view;
    }

    public void addCameraId(String id){
        listID.add(id);
    }

    public void addClassName(String className){
        listName.add(className);
    }

    public void clean(){
        listID.clear();
        listName.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Caches the two child views so findViewById runs only once per inflated row.
     */
    private class ViewHolder{

        ImageView imag;
        TextView name;

        public ViewHolder(View view) {
            imag = (ImageView) view.findViewById(R.id.iv_left);
            name = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
