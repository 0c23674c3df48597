/*
 * Binds StudyEntity records to list rows showing a head image, a name, an optional class, a date,
 * one text section and up to three thumbnail pictures. getView fills a cached ViewHolder and
 * passes each text field through setText, which builds a titled HTML block from the title kept in
 * each TextView's tag. It calls setImage for the pictures, which sizes them from the width given
 * at construction and opens ImagePagerActivity on tap. When xjflag is "2", each row also shows a
 * delete icon wired to the caller's listener. addAll, clean and remove change the shared list and
 * then ask the widget to redraw.
 */
package com.galdeto.bbyclient.todaystudy;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TodayAdapter extends BaseAdapter {
	private static final String IMAGES = "images";
	private static final String DESCRPTION = "descrs";
	private static final String IMAGE_POSITION = "image_index";

	private int width;
	private List<StudyEntity> list;
	private Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public TodayAdapter(int width, List<StudyEntity> list, Context context) {
		this.width = width;
		this.list = list;
		this.context = context;
	}

	/**
	 * Defaults to "1", so the three-argument constructor never shows the delete icon and leaves
	 * onClickListener null.
	 */
	private String xjflag="1";
	private View.OnClickListener onClickListener;
	
	public TodayAdapter(int width, List<StudyEntity> list, Context context , String xjflag , View.OnClickListener onClickListener ) {
		this.width = width;
		this.list = list;
		this.context = context;
		this.xjflag = xjflag;
		this.onClickListener = onClickListener;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.item_listview_person, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final StudyEntity messageInfo = list.get(position);
		if(xjflag.equals("2")){
			holder.iv_delete1.setVisibility(View.VISIBLE);
			// The entity rides on the icon's tag so that one shared listener can tell which record
			// was tapped.
			holder.iv_delete1.setTag(messageInfo);
			holder.iv_delete1.setOnClickListener(onClickListener);
		}else{
			// This branch is needed because rows are recycled: a row that showed the icon for an
			// earlier record would otherwise keep it.
			holder.iv_delete1.setVisibility(View.GONE);
		}
		holder.name.setText(messageInfo.getOpername());
		if(messageInfo.getClassname() != null && messageInfo.getClassname().length() > 0){
			holder.cname.setVisibility(View.VISIBLE);
			holder.cname.setText("班级：" + messageInfo.getClassname());
		}else{
			holder.cname.setVisibility(View.GONE);
		}
		holder.date.setText(messageInfo.getRq());
		imageLoader.displayImage(messageInfo.getImgurl(), holder.head,
				RoundImage.setRoundImage());

		setText(holder.c1, messageInfo.getC1());
		setText(holder.c2, messageInfo.getC2());
		setText(holder.c3, messageInfo.getC3());
		// Only the first non-empty section stays visible. With c1 empty, c2 "x" and c3 "y",
		// setText hides c1 and shows c2 and c3, and then this branch hides c3, leaving just c2.
		if (!TextUtils.isEmpty(messageInfo.getC1())) {
			holder.c2.setVisibility(View.GONE);
			holder.c3.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(messageInfo.getC2())) {
				holder.c3.setVisibility(View.GONE);
			}
		}
		
		// The picture strip depends only on c1img, since getImags stops at the first empty entry
		// and so yields no images once c1img is empty.
		if(TextUtils.isEmpty(messageInfo.getC1img())){
			holder.layout.setVisibility(View.GONE);
		}else{
			holder.layout.setVisibility(View.VISIBLE);
		}
		final ArrayList<String> imags = getImags(messageInfo);
		setImage(holder.picter1, messageInfo.getC1img(), imags, holder.layout);
		setImage(holder.picter2, messageInfo.getC2img(), imags, holder.layout);
		setImage(holder.picter3, messageInfo.getC3img(), imags, holder.layout);
		return convertView;
	}

	private class ViewHolder {
		TextView name, date, cname,c1, c2, c3;
		ImageView head, picter1, picter2, picter3;
		ImageView iv_delete1;
		LinearLayout layout;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.item_name);
			date = (TextView) view.findViewById(R.id.item_date);
			cname = (TextView) view.findViewById(R.id.item_class);
			c1 = (TextView) view.findViewById(R.id.item_jiaoxue);
			c2 = (TextView) view.findViewById(R.id.item_zuoye);
			c3 = (TextView) view.findViewById(R.id.item_tishi);
			head = (ImageView) view.findViewById(R.id.item_head);
			picter1 = (ImageView) view.findViewById(R.id.item_pictuer1);
			picter2 = (ImageView) view.findViewById(R.id.item_pictuer2);
			picter3 = (ImageView) view.findViewById(R.id.item_pictuer3);
			iv_delete1 = (ImageView) view.findViewById(R.id.iv_delete1);
			// section titles, read back in setText
			String t1 = context.getString(R.string.t1) + "\n\t";
			String t2 = context.getString(R.string.t2) + "\n\t";
			String t3 = context.getString(R.string.t3) + "\n\t";
			c1.setTag(t1);
			c2.setTag(t2);
			c3.setTag(t3);
			// image index passed to the image pager
			picter1.setTag(0);
			picter2.setTag(1);
			picter3.setTag(2);
			layout = (LinearLayout) view.findViewById(R.id.item_pictuer);
		}
	}

	private void setText(TextView tv, String txt) {
		if (TextUtils.isEmpty(txt)) {
			tv.setVisibility(View.GONE);
		} else {
			// The tag holds the section title plus a line break and a tab, set once in the
			// ViewHolder.
			String t = (String) tv.getTag();
			tv.setVisibility(View.VISIBLE);
			// Each line break in the body becomes an HTML break followed by four non-breaking
			// spaces, so every body line is indented like the first.
			String nf = txt.replace("\n", "<br/>&nbsp;&nbsp;&nbsp;&nbsp;");
			String str = "<font color='black'><b>" + t
					+ "</b><br/>&nbsp;&nbsp;&nbsp;&nbsp;</font>" + "<font color='gray'>" + nf
					+ "</font>";
			Spanned spanned = Html.fromHtml(str);
			tv.setText(ExpressionTool.parseFaceBySpannable(context, spanned));
		}
	}

	public void addAll(Collection<? extends StudyEntity> ml) {
		this.list.addAll(ml);
		notifyDataSetChanged();
	}

	public void clean() {
		list.clear();
		notifyDataSetChanged();
	}

	private void setImage(ImageView imageView, String imgurl,
			final ArrayList<String> imags, LinearLayout layout) {
		if (!TextUtils.isEmpty(imgurl)) {
			imageView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
					.getLayoutParams(); // 取控件当前的布局参数
			// The height depends on how many leading images the record has. With width 300 and
			// integer division, one image gives 300 - 100 = 200, two give 150 - 20 = 130, and
			// three or more give 100 - 6 = 94.
			if (imags.size() == 1) {
				linearParams.height = width - width / 3;
			} else if (imags.size() == 2) {
				linearParams.height = (width / 2 - width / 15);
			} else {
				linearParams.height = (width / 3 - width / 50);
			}
			imageView.setLayoutParams(linearParams);
			
			String imgurl1 = "http://bucjrsx.img"; 
			// Tool.changeSmallImageUrl receives both the fixed string and the record's URL, and
			// its result is the URL loaded into the thumbnail.
			imgurl1 = Tool.changeSmallImageUrl(imgurl1,imgurl);
			imageLoader.displayImage(imgurl1, imageView);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The index comes from the 0, 1 or 2 tag set in the ViewHolder, so the pager
					// opens at the tapped thumbnail.
					int index = (Integer) v.getTag();

					Intent intent = new Intent(context,
							ImagePagerActivity.class);
					intent.putStringArrayListExtra(IMAGES, imags);
					// The same URL list is sent under both the image key and the description key.
					intent.putStringArrayListExtra(DESCRPTION, imags);
					intent.putExtra(IMAGE_POSITION, index);
					context.startActivity(intent);

				}
			});
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	public ArrayList<String> getImags(StudyEntity messageInfo) {
		List<String> images = messageInfo.getImgs();
		final ArrayList<String> imags = new ArrayList<String>();
		// collect images up to the first empty one
		for (int i = 0; i < images.size(); i++) {
			if (!TextUtils.isEmpty(images.get(i))) {
				imags.add(images.get(i));
			} else {
				break;
			}
		}
		return imags;
	}
	/**
	 * List.remove uses StudyEntity.equals, so it removes the first entry whose id matches, even if
	 * that entry is a different object.
	 */
	public void remove( StudyEntity messageInfo) {
		list.remove(messageInfo);
		notifyDataSetChanged();
	}
}
