/*
 * Lists teachers to be rated with one to five stars and an optional memo, and uploads the ratings
 * the user changed. onCreate requests the list with request code 1000, using the xjid stored in
 * the info preferences. onDataReceived turns the response rows into JSXPEntity objects, and
 * setScrollView inflates one row per entity into a LinearLayout. Tapping a star sets the entity's
 * rating and queues the entity in upList, and the header upload button posts every queued entity
 * using its list index as the request code.
 */
package com.galdeto.bbyclient.jspx;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JSPXActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, NetworkInterface {

	/**
	 * %s receives the xjid read from preferences.
	 */
	private static final String URLFENSHU = ":8000/app/app/j_15_0.aspx?Xjid=%s";
	private static final String UPURL = ":8000/app/app/j_15_1.aspx";
	private PullToRefreshLayout refreshLayout;
	private NetworkUtil networkUtil;
	private PullableScrollView scrollView;
	private LinearLayout layout;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LoadingDialog dialog;
	/**
	 * Holds the entities whose stars were tapped, in tap order; only these are posted by the
	 * upload button.
	 */
	private List<JSXPEntity> upList = new ArrayList<JSXPEntity>();
	private String xjid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiping);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		networkUtil = new NetworkUtil(this);
		setInitHead();
		scrollView = (PullableScrollView) findViewById(R.id.today_listview);
		layout = (LinearLayout) findViewById(R.id.ll_addscore);
		refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refreash));
		refreshLayout.setOnRefreshListener(this);
		SharedPreferences preferences = getSharedPreferences("info", MODE_PRIVATE);
		// An empty string is used when no xjid is stored.
		xjid = preferences.getString("xjid", "");
		String url= String.format(URLFENSHU, xjid);
		RequestParams requestParams = new RequestParams(url);
		dialog.show();
		networkUtil.requestData(1000, requestParams);
	}

	private void setInitHead() {
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.activity_title)).setText("教师评星");
		((ImageView) findViewById(R.id.activity_add)).setImageResource(R.drawable.new_shangchuan);
		findViewById(R.id.activity_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each post uses its index in upList as the request code, so onDataReceived sees
				// 0, 1, 2 and so on for these responses.
				for (int i = 0; i < upList.size(); i++) {
					JSXPEntity jsxpEntity = upList.get(i);
					// isnm travels in the query string while the other fields go as post
					// parameters. The row's check box sets isnm to 1 when ticked and 0 when
					// unticked.
					RequestParams requestParams = new RequestParams(URLList.ROOT+UPURL+"?&isnm="+jsxpEntity.getIsnm());
					requestParams.addParameter("Xjid", xjid);
					requestParams.addParameter("operid", jsxpEntity.getOperid());
					requestParams.addParameter("pingxing", jsxpEntity.getPringfen());
					requestParams.addParameter("memo", jsxpEntity.getMemo());
					Log.i(requestParams.getParameterMap().toString()+"===");
					networkUtil.requestDataByPost(i, requestParams);
				}
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-to-refresh and load-more finish at once with 0, without requesting data again.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.loadmoreFinish(0);
		
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		if (what == 1000) {
			// Expects data["Data"] to be a list of string maps. Each map becomes one entity, with
			// the rating read from the pingfen key.
			List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
			List<JSXPEntity> xpList = new ArrayList<JSXPEntity>();
			for (int i = 0; i < mapList.size(); i++) {
				JSXPEntity jsxpEntity = new JSXPEntity();
				Map<String, String> map = mapList.get(i);
				
				jsxpEntity.setImgurl(map.get("imgurl"));
				jsxpEntity.setMemo(map.get("memo"));
				jsxpEntity.setOperid(map.get("operid"));
				jsxpEntity.setOpername(map.get("opername"));
				jsxpEntity.setPringfen(map.get("pingfen"));
				jsxpEntity.setMflag(map.get("mflag"));
				xpList.add(jsxpEntity);
			}
			setScrollView(xpList);
		}else if (what == 0) {
			
			Toast.popupToast(this, "评价成功");
		}
		else {
			Log.i(data.toString());
		}
		Log.i(data.toString());
		// This runs for every response code, so the dialog closes after the list load and after
		// each post response.
		dialog.dismiss();
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Any failed request, whether the list load or a post, closes the screen after the toast.
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
		finish();
	}

	/**
	 * 赋值
	 */
	private void setScrollView(List<JSXPEntity> lists) {
		// Old rows are cleared first, so a repeated load replaces the rows instead of stacking
		// them.
		layout.removeAllViews();
		for (int i = 0; i < lists.size(); i++) {
			final View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pinxin, null);
			final ViewHolder tag = new ViewHolder(inflate);
			final JSXPEntity entity = lists.get(i);
			// With mflag "0" the memo is shown only as a hint and cleared on the entity, so an
			// untouched box posts an empty memo. Otherwise the memo becomes editable text.
			if (entity.getMflag().equals("0")) {
				tag.et_content.setHint(entity.getMemo());
				entity.setMemo("");
			}
			else {
				tag.et_content.setText(entity.getMemo());
			}
			tag.et_content.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {

				}	

				@Override
				public void afterTextChanged(Editable s) {
					// At 100 characters or more the text is cut to its first 99. setText fires
					// this watcher again with 99 characters, which lands in the else branch and
					// stores the trimmed text. Example: pasting 120 characters shows the toast,
					// leaves 99 in the box with the cursor at the end, and memo then holds those
					// 99 characters trimmed.
					if (s.toString().length() >= 100)
					{
						Toast.popupToast(JSPXActivity.this, "字数不能超过100字");
						String string = s.toString().substring(0, 99);
						tag.et_content.setText(string);
						tag.et_content.setSelection(99);
					}
					else {
						entity.setMemo(s.toString().trim());
					}
				}
			});
			tag.tv_title.setText(entity.getOpername());
			imageLoader.displayImage(entity.getImgurl(), tag.iv_head,RoundImage.setRoundImage());
			// pingfen must be an integer string, because parseInt throws on anything else.
			setNum(Integer.parseInt(entity.getPringfen()), tag, entity);
			// The check box only sets isnm and doesn't queue the entity, so the value is posted
			// only if a star on the same row was also tapped.
			tag.ch_nm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						entity.setIsnm(1);
					} else {
						entity.setIsnm(0);
					}
				}
			});
			layout.addView(inflate);
		}
	}

	/*
	 * 按评分点亮星星, 点击星星修改评分并加入待上传列表
	 */
	private void setNum(int x, final ViewHolder tag, final JSXPEntity entity) {
		for (int j = 0; j < tag.imageViews.size(); j++) {
			ImageView imageView = tag.imageViews.get(j);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer valueOf = (Integer) v.getTag();
					entity.setPringfen(String.valueOf(valueOf));
					setNum(valueOf, tag, entity);
					if (!upList.contains(entity)) {
						upList.add(entity);
					}
				}
			});
			if (j < x) {
				imageView.setImageResource(R.drawable.xing);
			} else {
				imageView.setImageResource(R.drawable.xing2);
			}
		}
	}

	/**
	 * The stars are tagged 1 to 5, which is the rating each one sets, and imageViews keeps them in
	 * that order, so index j in setNum is rating j + 1.
	 */
	private class ViewHolder {
		public CustomEditText et_content;

		public ImageView iv1;
		public ImageView iv2;
		public ImageView iv3;
		public ImageView iv4;
		public ImageView iv5;
		public List<ImageView> imageViews = new ArrayList<ImageView>();
		public ImageView iv_back;
		public ImageView iv_head;
		public TextView tv_title;
		public CheckBox ch_nm;

		public ViewHolder(View rowView) {
			et_content = (CustomEditText) rowView.findViewById(R.id.et_content);
			iv_back = (ImageView) rowView.findViewById(R.id.iv_back);
			iv_head = (ImageView) rowView.findViewById(R.id.iv_head);
			iv1 = (ImageView) rowView.findViewById(R.id.iv1);
			iv2 = (ImageView) rowView.findViewById(R.id.iv2);
			iv3 = (ImageView) rowView.findViewById(R.id.iv3);
			iv4 = (ImageView) rowView.findViewById(R.id.iv4);
			iv5 = (ImageView) rowView.findViewById(R.id.iv5);
			ch_nm = (CheckBox) rowView.findViewById(R.id.ch_nm);
			tv_title = (TextView) rowView.findViewById(R.id.tv_title);
			iv1.setTag(1);
			iv2.setTag(2);
			iv3.setTag(3);
			iv4.setTag(4);
			iv5.setTag(5);
			imageViews.add(iv1);
			imageViews.add(iv2);
			imageViews.add(iv3);
			imageViews.add(iv4);
			imageViews.add(iv5);
		}
	}
}
