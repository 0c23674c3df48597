/*
 * Backs one ListView with three separate entity lists and a mode flag, so the same list can show
 * any of three row kinds. Each add method switches the mode and appends, and clean empties all
 * three lists. getCount, getItem and getView read only the list for the current mode. Every row
 * inflates one layout holding three sub-layouts; getView shows the one for the mode and fills it
 * through a ViewHolder kept in the view's tag.
 */
package com.galdeto.bbyclient.yezx;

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
import com.galdeto.bbyclient.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class YEZXNewAdapter extends BaseAdapter {
	
	private Context context;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * One list per row kind; only the list selected by what is ever read.
	 */
	private List<YJEntity> yjList = new ArrayList<YJEntity>();
	private List<YeEntity> yeList = new ArrayList<YeEntity>();
	private List<YEntity> aList = new ArrayList<YEntity>();

	/**判断当前ListView显示数据是哪一种，为adapter设置数据
	  * 	1为设置yeList，2为yjList！3为aList*/
	private int what = 1;
	
	public YEZXNewAdapter(Context context) {
		this.context = context;
	}
	
	/**
	  * 方法描述：数据的清除
	  */
	public void clean() {
		yjList.clear();
		yeList.clear();
		aList.clear();
		// Makes the list redraw as empty before anything is added.
		notifyDataSetChanged();
	}
	
	/**
	  * 方法描述：添加最新育儿信息的数据
	  */
	public void addAllYE(Collection<? extends YeEntity> collection) {
		// Mode 1 here is the info list, whereas the activity uses 2 (YE_WHAT) for it. The mapping
		// exists only in which add method is called.
		this.what = 1;
		// Appends without clearing, so callers call clean first to avoid duplicate rows.
		this.yeList.addAll(collection);
		this.notifyDataSetChanged();
	}

	/**
	  * 方法描述：添加幼教视频的数据
	  */
	public void addAllYj(Collection<? extends YJEntity> collection) {
		this.what = 2;
		this.yjList.addAll(collection);
		this.notifyDataSetChanged();
	}
	
	public void addY(Collection<? extends YEntity> collection) {
		this.what = 3;
		this.aList.addAll(collection);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Any mode other than 1 or 2 reads aList.
		return what == 1 ? yeList.size() :( what == 2 ? yjList.size() : aList.size());
	}

	@Override
	public Object getItem(int position) {
		return what == 1 ? yeList.get(position) :( what == 2 ? yjList.get(position) : aList.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions; no entity id is used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the application context and no parent view.
			convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.yezx_adapter,null);
			// The holder is created once per inflated view and reused whenever that view is
			// recycled.
			convertView.setTag(new ViewHolder(convertView));
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (what == 1) {
			setYe(position, holder);
		} else if(what == 2) {
			setYj(position, holder);
		}else {
			setY(position, holder);
		}
		
		return convertView;
	}
	
	/**
	  * 方法描述：设置学校动态ListView  item的显示
	  */
	private void setY(int position, ViewHolder holder) {
		// All three sub-layouts are set on every call, because a recycled row may have been
		// showing another kind.
		holder.ll_ye.setVisibility(View.GONE);
		holder.ll_dt.setVisibility(View.VISIBLE);
		holder.ll_yj.setVisibility(View.GONE);
		
		holder.tv_person.setText(aList.get(position).getTitlename());
	}

	
	/**
	  * 方法描述：设置幼教视频ListView  item的显示
	  */
	private void setYj(int position, ViewHolder holder) {
		holder.ll_ye.setVisibility(View.GONE);
		holder.ll_dt.setVisibility(View.GONE);
		holder.ll_yj.setVisibility(View.VISIBLE);
		
		YJEntity yjEntity = yjList.get(position);
		holder.yj_data.setText(yjEntity.getDate());       //视频上传时间
		holder.yj_titlename.setText(yjEntity.getTitlename()); //视频标题
		String url = yjEntity.getImgurl();
		// An empty or null imgurl shows the fallback drawable, which also replaces any image left
		// from a recycled row.
		if (!TextUtils.isEmpty(url)) {							//显示视频封面资源
			imageLoader.displayImage(url, holder.yj_imgurl);
		} else {
			holder.yj_imgurl
					.setImageResource(R.drawable.imagefaile);
		}
	}
	
	/**
	  * 方法描述：设置最新育儿信息  ListView  item的显示
	  */
	private void setYe(int position, ViewHolder holder) {
		holder.ll_ye.setVisibility(View.VISIBLE);
		holder.ll_dt.setVisibility(View.GONE);
		holder.ll_yj.setVisibility(View.GONE);
		
		YeEntity temp = yeList.get(position);
		holder.ye_date.setText(temp.getDate());
		// The info row shows its title in ye_tv_two_title and hides the other title view.
		holder.ye_titlename.setVisibility(View.GONE);
		holder.ye_tv_two_title.setText(temp.getTitle());
		String url = temp.getImgurl();
		if (!TextUtils.isEmpty(url)) {	
			String baseUrl = "http://bucqt.img";
			// Tool combines the item path with a fixed base string, and the result is what gets
			// loaded.
			String realUrl = Tool.changeRectangleSmallImageUrl(baseUrl,url);
			imageLoader.displayImage(realUrl, holder.ye_imgurl);
		} else {
			holder.ye_imgurl
					.setImageResource(R.drawable.imagefaile);
		}
	}

	/**ViewHolder用来优化listview */
	private class ViewHolder {
		//幼教视频
		LinearLayout  ll_yj;
		TextView yj_data, yj_titlename;
		ImageView yj_imgurl;
		
		//最新信息
		LinearLayout ll_ye;
		TextView ye_date;
		TextView ye_titlename;
		TextView ye_tv_two_title;
		ImageView ye_imgurl;
		
		//校园动态信息
		LinearLayout ll_dt;
		TextView tv_person;

		/**
		 * Looks up every field once, for all three row kinds, so any mode can use the same holder.
		 */
		public ViewHolder(View view) {
			//最新信息
			this.ye_date = (TextView) view.findViewById(R.id.tv_date);
			this.tv_person = (TextView) view.findViewById(R.id.tv_person);
			this.ye_titlename = (TextView) view
					.findViewById(R.id.tv_titlename);
			this.ye_tv_two_title = (TextView) view
					.findViewById(R.id.tv_two_title);  
			this.ye_imgurl = (ImageView) view.findViewById(R.id.iv_imgurl);

			//三类item的布局
			this.ll_ye = (LinearLayout) view.findViewById(R.id.ll_ye);
			this.ll_yj = (LinearLayout) view.findViewById(R.id.ll_yj);
			this.ll_dt = (LinearLayout) view.findViewById(R.id.ll_dt);
			 //幼教视频信息
			 this.yj_data = (TextView) view.findViewById(R.id.tv_date1);
			 this.yj_titlename = (TextView) view
			 .findViewById(R.id.tv_titlename1);
			 this.yj_imgurl = (ImageView) view.findViewById(R.id.iv_imgurl1);
			
		}
	}
}
