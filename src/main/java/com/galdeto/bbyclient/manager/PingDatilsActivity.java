/*
 * Lists individual star ratings. onCreate takes the complete request URL from the "url" extra,
 * shows a loading dialog and fetches it. onDataReceived copies each Data row into a PingEntity,
 * appends it to list and attaches MyAdapter, which draws one item_pingfen row per entity. Each row
 * shows the image, memo, names, date and the xingji score, both as text and on a RatingBar. No
 * item taps are handled, and an error only closes the dialog and shows the message.
 */
package com.galdeto.bbyclient.manager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PingDatilsActivity extends BaseActivity implements View.OnClickListener,NetworkInterface {
	private NetworkUtil networkUtil;
	private LoadingDialog dialog;
	/**
	 * Used as the request address unchanged, so the caller must pass a fully built URL;
	 * PingNextActivity builds one with czflag=1 and the tapped operid.
	 */
	private String url;

	private TextView title;
	private PullableListView listView;
	private PullToRefreshLayout puTo;
	/**
	 * Appended to by onDataReceived and never cleared; MyAdapter reads it by position.
	 */
	private List<PingEntity> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		networkUtil = new NetworkUtil(this);
		url = getIntent().getStringExtra("url");

		findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.activity_title);
		title.setText("教师评星");
		listView = (PullableListView) findViewById(R.id.today_listview);
		puTo = (PullToRefreshLayout) findViewById(R.id.refreash);
		PullToRefreshLayout puTo = (PullToRefreshLayout) findViewById(R.id.refreash);
		// Both gestures finish at once with 0, so the list is loaded only once, in onCreate.
		puTo.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});

		RequestParams params = new RequestParams(url);
		dialog.show();
		networkUtil.requestData(1,params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_back :
				finish();
				break;
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> result) {
		dialog.dismiss();
		List<Map<String,String>> listMap = (List<Map<String, String>>) result.get("Data");
		// Fields are copied by key, so a key missing from a row passes null to the matching
		// setter.
		for (int i = 0; i < listMap.size(); i++) {
			Map<String, String> stringMap = listMap.get(i);
			PingEntity entity = new PingEntity();
			entity.setImgurl(stringMap.get("imgurl"));
			entity.setMemo(stringMap.get("memo"));
			entity.setNowdate(stringMap.get("nowdate"));
			entity.setOperid(stringMap.get("operid"));
			entity.setOpername(stringMap.get("opername"));
			entity.setXingji(stringMap.get("xingji"));
			entity.setXsname(stringMap.get("xsname"));
			list.add(entity);
		}
		listView.setAdapter(new MyAdapter());
		Log.i(result.toString());
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMsg) {
		dialog.dismiss();
		Toast.popupToast(this,errorMsg);
	}

	public class MyAdapter extends BaseAdapter{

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
			if(convertView==null){
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pingfen,null);
				// The holder is built only when a row is inflated; reused views keep the holder
				// already in their tag.
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			PingEntity entity = list.get(position);
			viewHolder.memo.setText(entity.getMemo());
			viewHolder.opername.setText(entity.getOpername());
			viewHolder.xingji.setText(entity.getXingji());
			viewHolder.xsname.setText(entity.getXsname());
			viewHolder.nowdate.setText(entity.getNowdate());

			// Each bind loads the image URL through the shared ImageLoader, using the display
			// options from RoundImage.setRoundImage().
			ImageLoader.getInstance().displayImage(entity.getImgurl(),viewHolder.imageView,RoundImage.setRoundImage());
			// xingji must be a numeric string: "4" or "3.5" gives 4 or 3.5 stars, while a null or
			// non-numeric value throws from Float.parseFloat.
			viewHolder.rb_feng.setRating(Float.parseFloat(entity.getXingji()));
			return convertView;
		}
		/**
		 * Caches the seven child views, found once per inflated row, so recycled rows skip
		 * findViewById.
		 */
		private class ViewHolder {
			ImageView imageView;
			TextView memo;
			RatingBar rb_feng;
			TextView nowdate;
			TextView opername;
			TextView xingji;
			TextView xsname;

			public ViewHolder(View convertView) {
				imageView = (ImageView) convertView.findViewById(R.id.iv_head);
				memo = (TextView) convertView.findViewById(R.id.tv_momo);
				nowdate = (TextView) convertView.findViewById(R.id.tv_data);
				opername= (TextView) convertView.findViewById(R.id.tv_name);
				// The field-to-view pairing does not follow the names: tv_fengshu shows xingji and
				// tv_pinlun shows xsname.
				xingji= (TextView) convertView.findViewById(R.id.tv_fengshu);
				xsname= (TextView) convertView.findViewById(R.id.tv_pinlun);
				rb_feng= (RatingBar) convertView.findViewById(R.id.rb_feng);
			}
		}
	}
}
