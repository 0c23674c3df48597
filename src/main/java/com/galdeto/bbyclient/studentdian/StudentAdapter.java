/*
 * Binds StudentEntity rows to a list showing head image, name and a mark icon driven only by each
 * entity's flag string. Marking state lives in the entities, not the adapter: isChose rewrites
 * every flag, getNum counts them, and getList hands out the same list so a caller can flip single
 * flags and then call notifyDataSetChanged. replaceList swaps the contents inside that one list
 * object, so references taken earlier stay current.
 */
package com.galdeto.bbyclient.studentdian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.RoundImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Shows the children of the roll call: head image, name, and a mark when flag is "1".
 */
public class StudentAdapter extends BaseAdapter {

    private List<StudentEntity> list;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The list passed in becomes the adapter's own list; replaceList copies into it.
     */
    public StudentAdapter(List<StudentEntity> list, Context context) {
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
        ViewHolder holder;
        // The ViewHolder is stored as the tag on first inflate, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student_dian, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Read back for new and recycled rows alike, so holder always belongs to this convertView.
        holder = (ViewHolder) convertView.getTag();

        StudentEntity entity = list.get(position);
        holder.tvName.setText(entity.getXsname());
        // Loaded with the round-image options, so every head shows in the same round style.
        imageLoader.displayImage(entity.getImgurl(), holder.ivHead, RoundImage.setRoundImage());
        // Only the exact string "1" shows the mark; null, "0" or any other value hides it.
        if ("1".equals(entity.getFlag())) {
            holder.ivChose.setVisibility(View.VISIBLE);
            holder.ivChose.setImageResource(R.drawable.md_2);
        } else {
            // INVISIBLE keeps the icon's space, so names stay aligned whether a row is marked or
            // not.
            holder.ivChose.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        ImageView ivHead;
        ImageView ivChose;

        public ViewHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            ivChose = (ImageView) convertView.findViewById(R.id.iv_chose);
        }
    }

    /**
     * Sets every child's flag to "1" (true) or "0" (false), then redraws.
     */
    public void isChose(boolean flag) {
        for (int i = 0; i < list.size(); i++) {
            // Every flag is overwritten, including ones already set; e.g. isChose(false) on 5 rows
            // with 2 marked makes getNum() return 0.
            list.get(i).setFlag(flag ? "1" : "0");
        }
        notifyDataSetChanged();
    }

    /**
     * The number of children whose flag is "1".
     */
    public int getNum() {
        int num = 0;
        for (int i = 0; i < list.size(); i++) {
            // Same "1" test as getView, so the count matches the marks shown.
            if ("1".equals(list.get(i).getFlag())) {
                num++;
            }
        }
        return num;
    }

    /**
     * The rows shown now, each with its own flag.
     */
    public List<StudentEntity> getList() {
        // Returns the live list, not a copy; edits show after the next notifyDataSetChanged.
        return list;
    }

    /**
     * Shows the given children instead of the current ones.
     */
    public void replaceList(List<StudentEntity> newList) {
        // Keeps the same list object, so lists obtained from getList see the new rows.
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }
}
