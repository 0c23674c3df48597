/*
 * Binds a list of ZYSPEntity items to zysp_grid cells, each showing a date, a title and an image
 * loaded by the shared ImageLoader. Views are recycled through a ViewHolder kept in the view's
 * tag. The adapter holds the list it is given, and addAll/clean change that list and then refresh
 * the grid.
 */
package com.galdeto.bbyclient.zysp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;
import java.util.List;

public class GridAdapter extends BaseAdapter {

	private List<ZYSPEntity> list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public GridAdapter(List<ZYSPEntity> list, Context context) {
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
		// The id is simply the position, so ids shift when items are added or cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated only when there is no recycled view; the holder stored in the tag
		// saves later calls from repeating the view lookups.
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.zysp_grid, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		
		ViewHolder holder=(ViewHolder) convertView.getTag();
		ZYSPEntity entity=list.get(position);
		
		holder.date.setText(entity.getDate());
		holder.titlename.setText(entity.getTitlename());
		
		String url=entity.getImgurl();
		// A null or empty URL shows the imagefaile drawable, which also replaces any image left in
		// a recycled cell.
		if(!TextUtils.isEmpty(url)){
			imageLoader.displayImage(url, holder.imgurl);
		}else{
			holder.imgurl.setImageResource(R.drawable.imagefaile);
		}
		return convertView;
	}
	/**
	 * Appends to the list passed to the constructor, not a copy, and then redraws.
	 */
	public void addAll(Collection<? extends ZYSPEntity> collection) {
		list.addAll(collection);
		notifyDataSetChanged();
	}
	public void clean(){
		list.clear();
		notifyDataSetChanged();
	}
	
	private class ViewHolder{
		TextView date,titlename;
		ImageView imgurl;
		public ViewHolder(View view){
			date=(TextView) view.findViewById(R.id.tv_date);
			titlename=(TextView) view.findViewById(R.id.tv_titlename);
			imgurl=(ImageView) view.findViewById(R.id.iv_imgurl);
		}
	}

}
