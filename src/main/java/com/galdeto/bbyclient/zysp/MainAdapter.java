/*
 * Binds YeEntity items to zysp_list rows with a date, a title, a one-line plain-text preview of
 * the HTML content, and an image. The preview is made by converting the HTML to text with
 * Html.fromHtml and then stripping every whitespace character. Rows are recycled through a
 * ViewHolder kept in the tag, and addAll/clean change the caller's list and then notify.
 */
package com.galdeto.bbyclient.zysp;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.yezx.YeEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class MainAdapter extends BaseAdapter {

	private List<YeEntity> list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public MainAdapter(List<YeEntity> list, Context context) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Uses the same layout as ListAdapter, and the holder here also looks up
			// tv_titlename2.
			convertView=LayoutInflater.from(context).inflate(R.layout.zysp_list, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		
		ViewHolder holder=(ViewHolder) convertView.getTag();
		YeEntity entity=list.get(position);
		
		holder.date.setText(entity.getDate());
		holder.titlename.setText(entity.getTitle());
		// HTML is turned into text first, then all whitespace is removed, e.g. "<p>a
		// b</p>\n<p>c</p>" becomes "abc".
		holder.titlename2.setText(replaceBlank(Html.fromHtml(entity.getContent()).toString()).trim());
		String url=entity.getImgurl();
		if(!TextUtils.isEmpty(url)){
			// The image URL is passed to Tool.changeRectangleSmallImageUrl together with a prefix
			// string, and the returned URL is what gets loaded.
			String url3 = Tool.changeRectangleSmallImageUrl("http://bucqt.img", url);
			imageLoader.displayImage(url3, holder.imgurl);
		}else{
			holder.imgurl.setImageResource(R.drawable.imagefaile);
		}
		return convertView;
	}
	/**
	 * Removes every whitespace character, and null input gives "". The \s* alternative also
	 * matches empty strings, but replacing those with "" changes nothing, e.g. "x \ty\r\n" becomes
	 * "xy".
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			dest = p.matcher(str).replaceAll("");
		}
		return dest;
	} 
	
	/**
	 * Appends to the caller's list and then redraws.
	 */
	public void addAll(Collection<? extends YeEntity> collection) {
		list.addAll(collection);
		notifyDataSetChanged();
	}
	public void clean(){
		list.clear();
		notifyDataSetChanged();
	}
	
	private class ViewHolder{
		TextView date,titlename,titlename2;
		ImageView imgurl;
		public ViewHolder(View view){
			date=(TextView) view.findViewById(R.id.tv_date);
			titlename=(TextView) view.findViewById(R.id.tv_titlename);
			titlename2=(TextView) view.findViewById(R.id.tv_titlename2);
			imgurl=(ImageView) view.findViewById(R.id.iv_imgurl);
		}
	}

}
