/*
 * Binds PingBiEntity rows into item_pingbi views, showing the avatar, name, title, date and
 * face-parsed content, plus either up to nine images or a video thumbnail. The activity fills the
 * list through clear and addAll, and each call refreshes the view. Each bound row wires its
 * tv_qxpb text to send a j_2_12 request with the row's id and operation flag 2; when the reply
 * arrives for request code 1, the entity is removed from datas and the list redraws. Image slot
 * sizes are fractions of the screen width the activity passes in, chosen by how many URLs the
 * entity has.
 */
package com.galdeto.bbyclient.main;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.jygy.JYGYVideoActivity;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Stump;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PingBiAdapter extends BaseAdapter {

	/**
	 * Holds the most recently bound row. The click handlers capture their own entity parameters,
	 * so overwriting this field does not change what a tap acts on.
	 */
	private static PingBiEntity entity;
	private List<PingBiEntity> datas = new ArrayList<PingBiEntity>();
	private Context context;
	private int resource = R.layout.item_pingbi;
	private final String xjid;
	private final String xjflag;
	/**
	 * The czflag slot receives the int 2, which %s formats as "2".
	 */
	private static final String URL = URLList.LOGIN_1 + ":8000/app/app/j_2_12.aspx?xjid=%s&xjflag=%s&artid=%s&czflag=%s";
	/**
	 * Screen width in pixels, used as the base for every image slot size in setPicter.
	 */
	private final int width;
	private static final String IMAGES = "images";
	private static final String DESCRPTION = "descrs";
	private static final String IMAGE_POSITION = "image_index";
	public PingBiAdapter(Context context, int width) {
		this.width = width;
		this.context = context;
		// Reads the same "info" preferences as the activity, once at construction, so later
		// changes to those keys are not picked up.
		SharedPreferences sp = context.getSharedPreferences("info",
				Context.MODE_PRIVATE);
		xjid = sp.getString("xjid", "");
		xjflag = sp.getString("xjflag", "");
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder is built only when a view is inflated; recycled views reuse theirs, so the
		// bind step must reset every slot it may have shown before.
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.item_pingbi, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		getView(position, holder);
		return convertView;
	}

	private void getView(int position, ViewHolder holder) {
		entity = datas.get(position);
		ImageLoader.getInstance().displayImage(
				entity.getT_img(),
				holder.iv_t_img,
				RoundImage.setRoundImage());
		holder.tv_t_name.setText(entity.getT_name());
		holder.tv_title.setText(entity.getTitle());
		holder.tv_topdate.setText(entity.getDate());
		holder.tv_content.setText(
				ExpressionTool.parseFaceByText(this.context, entity.getContent()));
		Stump.setText(holder.tv_content, this.context);
		setPicter(holder, entity);	
		qxpingbi(holder, entity);

	}
//取消屏蔽
	public void qxpingbi(ViewHolder holder, final PingBiEntity entity) {
		
		// A new NetworkUtil and listener are created on every bind. Errors are ignored, so a
		// failed request leaves the row in place.
		final NetworkUtil pingbiNetwork = new NetworkUtil(new NetworkInterface() {
			@Override
			public void onErrorOccured(int errorCode, String description) {
			}
			@Override
			public void onDataReceived(int requestCode, Map<String, Object> content) {
				Log.i(requestCode+"==="+content.toString());
				if (requestCode == 1) {
					Toast.popupToast(context, "取消屏蔽成功");
					Log.i("pingbientity444444", entity.getContent());
					// List.remove(Object) drops the first element equal to this entity, then
					// notifyDataSetChanged redraws the list without it.
					datas.remove(entity);
					notifyDataSetChanged();	
				}

			}

		});
		holder.tv_qxpb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String formatdata=  String.format(URL,  xjid, xjflag,
										entity.getId(),2);// czflag 操作标志为2
				RequestParams params = new RequestParams(formatdata);
				pingbiNetwork.requestData(1, params);
			}
		});
	}

	private void setPicter(ViewHolder holder, PingBiEntity entity) {
		List<String> imgurls = entity.getImgurl();
		holder.ivplay.setVisibility(View.GONE);
		holder.ll_imgurl1.setVisibility(View.GONE);
		// All nine slots are hidden first so a recycled row shows no images from its previous
		// entity. Each slot is tagged with its index, which the pager click handler reads back as
		// the start position.
		for (int i = 0; i < holder.imageViews.size(); i++) {
			holder.imageViews.get(i).setVisibility(View.GONE);
			holder.imageViews.get(i).setTag(i);
		}
		//判断视频中图片和视频------------
		if ((imgurls.size()==2)&&(imgurls.get(1).endsWith(".mp4"))) {
			holder.ivplay.setVisibility(View.VISIBLE);
			holder.ll_imgurl1.setVisibility(View.VISIBLE);
			holder.imageViews.get(0).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imgurls.get(0),
					holder.imageViews.get(0));
			holder.imageViews.get(0).setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context, JYGYVideoActivity.class);
							intent.putExtra("url", entity.getImgurl().get(1));
							context.startActivity(intent);
						}
					});
		}else{
			// One slot is shown per URL in imageViews order, so more than nine URLs would index
			// past the nine slots. Thumbnails load through Tool.changeSmallImageUrl, while a tap
			// passes the full URL list to ImagePagerActivity.
			for (int i = 0; i < imgurls.size(); i++) {
				holder.ll_imgurl1.setVisibility(View.VISIBLE);
				holder.imageViews.get(i).setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						Tool.changeSmallImageUrl("http://img.example", imgurls.get(i)),
						holder.imageViews.get(i));
				
				holder.imageViews.get(i).setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								int index = (Integer) view.getTag();
								Intent intent = new Intent(context, ImagePagerActivity.class);
								intent.putStringArrayListExtra(IMAGES, entity.getImgurl());
								intent.putStringArrayListExtra(DESCRPTION, entity.getImgurl());
								intent.putExtra(IMAGE_POSITION, index);
								context.startActivity(intent);
							}
						});
				
			}
		}
		// Sizes for a 1080-pixel width: one image or a video gets 1080*98/100 = 1058; two images
		// get 1080*12/25 = 518 for both ll_imgurl1 and iv_imgurl2; any other count, including
		// zero, gets 1080*24/75 = 345 per slot.
		if (imgurls.size()==1 || (imgurls.size()==2 && imgurls.get(1).endsWith(".mp4"))) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.ll_imgurl1
					.getLayoutParams();
			linearParams.height = width * 98 / 100;
			linearParams.width = width * 98 / 100;
			holder.ll_imgurl1.setLayoutParams(linearParams);
		}
		
		else if(imgurls.size()==2){
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.ll_imgurl1
					.getLayoutParams();
			linearParams.height = width * 12 / 25;
			linearParams.width = width * 12 / 25;
			holder.ll_imgurl1.setLayoutParams(linearParams);
			
			LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) holder.iv_imgurl2
					.getLayoutParams();
			linearParams1.height = width * 12 / 25;
			linearParams1.width = width * 12 / 25;
			holder.iv_imgurl2.setLayoutParams(linearParams1);
		}
			else {
			for (int i = 0; i < holder.imageViews.size(); i++) {
				ImageView imageView = holder.imageViews.get(i);
				// Slot 0 sits inside ll_imgurl1, so the container is sized for it instead of the
				// ImageView itself.
				if (i==0) {
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.ll_imgurl1
							.getLayoutParams();
				linearParams.height = width * 24 / 75;
				linearParams.width = width * 24 / 75;
				holder.ll_imgurl1.setLayoutParams(linearParams);
				}else{
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				linearParams.height = width * 24 / 75;
				linearParams.width = width * 24 / 75;
				imageView.setLayoutParams(linearParams);
				}
				
			}
		}
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends PingBiEntity> data) {
		datas.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Caches the view lookups for one row. The order of imageViews defines slot indices 0 to 8,
	 * and those indices are the tags and pager start positions used in setPicter.
	 */
	private class ViewHolder {
		ImageView iv_head;
		TextView tv_qxpb;
		TextView tv_title;
		TextView tv_topdate;
		TextView tv_content;
		ImageView iv_t_img;
		ImageView iv_imgurl1;
		ImageView iv_imgurl21;
		ImageView iv_imgurl2;
		ImageView iv_imgurl3;
		ImageView iv_imgurl11;
		ImageView iv_imgurl12;
		ImageView iv_imgurl13;
		ImageView iv_imgurl22;
		ImageView iv_imgurl23;
		RelativeLayout ll_imgurl1;
		ImageView ivplay;
		TextView tv_t_name;
		List<ImageView> imageViews = new ArrayList<ImageView>();

		public ViewHolder(View itemView) {
			iv_t_img = (ImageView) itemView.findViewById(R.id.iv_t_img);
			ivplay = (ImageView) itemView.findViewById(R.id.ivplay);
			iv_imgurl1 = (ImageView) itemView.findViewById(R.id.iv_imgurl1);
			iv_imgurl2 = (ImageView) itemView.findViewById(R.id.iv_imgurl2);
			iv_imgurl3 = (ImageView) itemView.findViewById(R.id.iv_imgurl3);
			iv_imgurl11 = (ImageView) itemView.findViewById(R.id.iv_imgurl11);
			iv_imgurl12 = (ImageView) itemView.findViewById(R.id.iv_imgurl12);
			iv_imgurl13 = (ImageView) itemView.findViewById(R.id.iv_imgurl13);
			iv_imgurl21 = (ImageView) itemView.findViewById(R.id.iv_imgurl21);
			iv_imgurl22 = (ImageView) itemView.findViewById(R.id.iv_imgurl22);
			iv_imgurl23 = (ImageView) itemView.findViewById(R.id.iv_imgurl23);
			ll_imgurl1 = (RelativeLayout) itemView.findViewById(R.id.ll_imgurl1);
			tv_t_name = (TextView) itemView.findViewById(R.id.tv_t_name);
			tv_topdate = (TextView) itemView.findViewById(R.id.tv_topdate);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			tv_qxpb = (TextView) itemView.findViewById(R.id.tv_qxpb);
			tv_content = (TextView) itemView.findViewById(R.id.tv_content);
			imageViews.add(iv_imgurl1);
			imageViews.add(iv_imgurl2);
			imageViews.add(iv_imgurl3);
			imageViews.add(iv_imgurl11);
			imageViews.add(iv_imgurl12);
			imageViews.add(iv_imgurl13);
			imageViews.add(iv_imgurl21);
			imageViews.add(iv_imgurl22);
			imageViews.add(iv_imgurl23);
		}
	}

}
