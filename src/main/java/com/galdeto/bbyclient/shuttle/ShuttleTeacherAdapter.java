/*
 * Binds ShuttleTeacherEntity rows to a list, with each row showing jsname and content plus a
 * tappable tv_shuttle view. Tapping that view changes its background and passes the row's artid to
 * the UpCallBack given through setCallBack. addAll replaces all rows, and add appends one; both
 * refresh the view. The list given to the constructor is kept as the backing list, so the caller
 * and the adapter share it.
 */
package com.galdeto.bbyclient.shuttle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.Collection;
import java.util.List;

public class ShuttleTeacherAdapter extends BaseAdapter {

    private List<ShuttleTeacherEntity> list;
    private Context context;

    public interface UpCallBack {
        public void callBack(String artid);
    }

    /**
     * Called directly from the row click, so it must be set before any row is tapped.
     */
    private UpCallBack callBack;

    public ShuttleTeacherAdapter(List<ShuttleTeacherEntity> list, Context context) {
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
        // Rows are recycled; the ViewHolder is stored as the tag so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shuttle_teacher, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        final ViewHolder tag = (ViewHolder) convertView.getTag();

        final ShuttleTeacherEntity entity = list.get(position);

        tag.tv_name.setText(entity.getJsname());
        tag.tv_who.setText(entity.getContent());
        // The listener is replaced on every bind, so a recycled view reports the entity for its
        // current position through the captured final entity.
        tag.tv_shuttle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundResource(R.drawable.buttonshuttle1);
                callBack.callBack(entity.getArtid());
            }
        });
        return convertView;

    }

    public void setCallBack(UpCallBack callBack) {
        this.callBack = callBack;
    }

    private class ViewHolder {

        TextView tv_name;
        TextView tv_who;
        TextView tv_shuttle;
        public ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_who = (TextView) view.findViewById(R.id.tv_who);
            tv_shuttle = (TextView) view.findViewById(R.id.tv_shuttle);
        }
    }

    public void addAll(Collection<? extends ShuttleTeacherEntity> collection) {
        // Clearing first makes the rows exactly the given collection.
        list.clear();
        list.addAll(collection);
        notifyDataSetChanged();
    }

    public void add(ShuttleTeacherEntity temp) {
        list.add(temp);
        notifyDataSetChanged();
    }
}
