/*
 * Binds a list of ReDatilsEntity records to ListView rows. getView inflates item_layout only when
 * no recycled row is offered, caches its child views in a ViewHolder stored as the row's tag, then
 * fills text, score styling and two remote images from the entity at that position. The adapter
 * works directly on the List handed to its constructor, so addAll and clean change that list and
 * then notify the view. Tapping a row's attached image opens ImagePagerActivity with that single
 * image and its memo as the caption.
 */
package com.galdeto.bbyclient.review;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.utils.RotateTextView;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReDaitlsAdapter extends BaseAdapter {

	/**
	 * Backing data: the constructor stores the caller's list itself, not a copy, so getCount,
	 * getView, addAll and clean all work on that same list.
	 */
	private List<ReDatilsEntity> list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ReDaitlsAdapter(List<ReDatilsEntity> list, Context context) {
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
	public View getView(int position, View view, ViewGroup parent) {
		// A null view means nothing can be recycled; the holder is built once here and found again
		// through the tag on every later bind of the same row.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_layout,
					null);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
		}

		// Every field below is set again on each bind, because a recycled row still shows the
		// previous entity's values.
		ViewHolder holder = (ViewHolder) view.getTag();
		final ReDatilsEntity entity = list.get(position);
		holder.tv_content.setText(entity.getMemo());
		holder.tv_class.setText(entity.getClassname());
		holder.tv_kpname.setText(entity.getKpname());
		holder.tv_name.setText(entity.getOpername());
		// The sign of the score string picks the colour scheme: a value starting with a minus
		// sign, such as "-2", gets yellow text and the hong background, while anything else, such
		// as "3", gets red text and huang.
		setTextColor(holder.tv_score, entity.getPf().startsWith("-"),
				holder.tv_backimage);
		holder.tv_score.setText(entity.getPf() + "分");
		holder.tv_score.setDegrees(45);
		// Rows without an attached image hide the ImageView, so a recycled row does not keep
		// showing an earlier picture.
		if (TextUtils.isEmpty(entity.getImgurl())) {
			holder.iv_imgurl.setVisibility(View.GONE);
		} else {
			holder.iv_imgurl.setVisibility(View.VISIBLE);
			imageLoader.displayImage(
					Tool.changeSmallImageUrl("http://bucqt.img",
							entity.getImgurl()), holder.iv_imgurl);
			// The tag keeps the unconverted image URL, so the pager receives it rather than the
			// small-image URL that was loaded into the thumbnail.
			holder.iv_imgurl.setTag(entity.getImgurl());
			// The listener is replaced on every bind; it captures this entity for the caption and
			// reads the URL back from the tag.
			holder.iv_imgurl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = (String) v.getTag();
					List<String> urls = new ArrayList<String>();
					urls.add(url);
					List<String> descrs = new ArrayList<String>();
					descrs.add(entity.getMemo());
					Intent intent = new Intent(context,
							ImagePagerActivity.class);

					intent.putStringArrayListExtra(IMAGES, (ArrayList<String>) urls);
					intent.putStringArrayListExtra(DESCRPTION, (ArrayList<String>) descrs);
					// Single-item lists with index 0 make the pager open on the only image.
					intent.putExtra(IMAGE_POSITION, 0);
					context.startActivity(intent);
				}
			});
		}
		// The operator's head image is loaded on every row, with display options supplied by
		// RoundImage.
		imageLoader.displayImage(Tool.changeSmallImageUrl(
				"http://bucqt.img", entity.getOperimg()), holder.iv_head,
				RoundImage.setRoundImage());
		return view;
	}

	private class ViewHolder {
		ImageView iv_head, iv_imgurl, tv_backimage;
		TextView  tv_class, tv_name, tv_kpname, tv_content;
		RotateTextView tv_score;

		public ViewHolder(View view) {
			iv_head = (ImageView) view.findViewById(R.id.iv_head);
			iv_imgurl = (ImageView) view.findViewById(R.id.iv_imgurl);
			tv_backimage = (ImageView) view.findViewById(R.id.tv_backimage);
			tv_class = (TextView) view.findViewById(R.id.tv_class);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_kpname = (TextView) view.findViewById(R.id.tv_kpname);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_score = (RotateTextView) view.findViewById(R.id.tv_score);
		}
	}

	private void setTextColor(TextView tv, boolean flag, ImageView imageView) {
		if (flag) {
			tv.setTextColor(Color.YELLOW);
			imageView.setImageResource(R.drawable.hong);
		} else {
			tv.setTextColor(Color.RED);
			imageView.setImageResource(R.drawable.huang);
		}
	}

	/**
	 * Appends and then refreshes; ReviewDatilsActivity calls clean first so that the whole list is
	 * replaced.
	 */
	public void addAll(Collection<? extends ReDatilsEntity> collection) {
		list.addAll(collection);
		notifyDataSetChanged();
	}

	public void clean() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Intent extra keys for the image URLs, the captions and the starting index sent to
	 * ImagePagerActivity.
	 */
	private static final String IMAGES = "images";
	private static final String DESCRPTION = "descrs";
	private static final String IMAGE_POSITION = "image_index";
}
