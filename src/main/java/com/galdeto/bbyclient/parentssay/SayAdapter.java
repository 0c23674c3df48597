/*
 * Binds SayEntity rows to item_parentsay views for the activity's list, showing each post and at
 * most its first two replies. The adapter works on the list passed to its constructor itself.
 * clear, remove and addAll change that list and then call notifyDataSetChanged so the ListView
 * redraws. Recycled rows keep their child views in a ViewHolder stored as the view's tag.
 */
package com.galdeto.bbyclient.parentssay;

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
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.RoundImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

public class SayAdapter extends BaseAdapter {
    private List<SayEntity> list;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Compared as text with each row's nowdate1, so the "today" label appears only when the server
     * sends the date in this same unpadded year-month-day form.
     */
    public final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy年M月d日");

    public SayAdapter(Context context, List<SayEntity> list) {
        super();
        // Keeps the application context, so the adapter holds no reference to the activity.
        this.context = context.getApplicationContext();
        this.list = list;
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
        // The position serves as the id, so ids follow list order and change after clear or
        // addAll.
        return position;
    }

    /**
     * Every visible property is set again on each bind because convertView may still hold the
     * previous row's state. nowdate1 is made visible first, then hidden when empty, shown as the
     * today string when it matches today's formatted date, or shown as sent.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_parentsay, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        SayEntity entity = list.get(position);
        holder.nowdate1.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(entity.getNowdate1())) {
            holder.nowdate1.setVisibility(View.GONE);
        } else if (entity.getNowdate1().equals(SDF.format(System.currentTimeMillis()))) {
            holder.nowdate1.setText(R.string.today);
        } else {
            holder.nowdate1.setText(entity.getNowdate1());
        }
        holder.nowdate.setText(entity.getNowdate());
        holder.name.setText(entity.getName());
        String cont = entity.getContent();
        // Full-width brackets become ASCII [ ] before ExpressionTool parses the text, so content
        // using either bracket style reaches the parser as [ ].
        String content = cont.replace("【", "[");
        content = content.replace("】", "]");
        holder.content.setText(ExpressionTool.parseFaceByText(context, content));
        imageLoader.displayImage(entity.getImgurl(), holder.imgurl, RoundImage.setRoundImage());
        // Zero replies hide both reply blocks. One reply shows only the first block; two or more
        // show both, and any further replies are not displayed.
        if (entity.getHf().size() == 0) {
            holder.layout.setVisibility(View.GONE);
            holder.layout2.setVisibility(View.GONE);
        } else {
            if (entity.getHf().size() > 0) {
                holder.layout2.setVisibility(View.GONE);
                holder.layout.setVisibility(View.VISIBLE);
                HfEntity hf = entity.getHf().get(0);
                holder.nowdate2.setText(hf.getNowdate());
                holder.name1.setText(hf.getName());
                String content1 = hf.getContent().replace("【", "[");
                content1 = content1.replace("】", "]");
                holder.content1.setText(ExpressionTool.parseFaceByText(context, content1));
                imageLoader.displayImage(hf.getImgurl(), holder.imgurl1, RoundImage.setRoundImage());
            }
            if (entity.getHf().size() > 1) {
                holder.layout2.setVisibility(View.VISIBLE);
                HfEntity hf = entity.getHf().get(1);
                holder.nowdate3.setText(hf.getNowdate());
                holder.name2.setText(hf.getName());
                String content1 = hf.getContent().replace("【", "[");
                content1 = content1.replace("】", "]");
                holder.content2.setText(ExpressionTool.parseFaceByText(context, content1));
                imageLoader.displayImage(hf.getImgurl(), holder.imgurl2, RoundImage.setRoundImage());
            }
        }
        return convertView;
    }

    /**
     * Looks up each child view once per inflated row, so later binds skip findViewById.
     */
    private class ViewHolder {

        TextView nowdate1;
        TextView content;
        TextView nowdate;
        TextView name;
        ImageView imgurl;

        LinearLayout layout, layout2;
        TextView content1;
        TextView nowdate2;
        TextView name1;
        ImageView imgurl1;

        TextView content2;
        TextView nowdate3;
        TextView name2;
        ImageView imgurl2;

        public ViewHolder(View view) {
            content = (TextView) view.findViewById(R.id.tv_content);
            nowdate = (TextView) view.findViewById(R.id.tv_nowdate);
            nowdate1 = (TextView) view.findViewById(R.id.tv_nowdatel);
            name = (TextView) view.findViewById(R.id.tv_name);
            imgurl = (ImageView) view.findViewById(R.id.iv_imgurl);

            content1 = (TextView) view.findViewById(R.id.tv_content1);
            nowdate2 = (TextView) view.findViewById(R.id.tv_nowdate1);
            name1 = (TextView) view.findViewById(R.id.tv_name1);
            imgurl1 = (ImageView) view.findViewById(R.id.iv_imgurl1);
            layout = (LinearLayout) view.findViewById(R.id.ll_huifu);

            content2 = (TextView) view.findViewById(R.id.tv_content2);
            nowdate3 = (TextView) view.findViewById(R.id.tv_nowdate2);
            name2 = (TextView) view.findViewById(R.id.tv_name2);
            imgurl2 = (ImageView) view.findViewById(R.id.iv_imgurl2);
            layout2 = (LinearLayout) view.findViewById(R.id.ll_huifu2);
        }
    }

    public void clear() {
        list.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Removal matches through SayEntity.equals, that is, by artid.
     */
    public void remove(SayEntity entity) {
        list.remove(entity);
        super.notifyDataSetChanged();
    }

    public void addAll(Collection<? extends SayEntity> all) {
        list.addAll(all);
        super.notifyDataSetChanged();
    }
}
