/*
 * Shows the images of one group, received as a serialized GroupEntity, in a grid and lets the user
 * open or delete them. A tap opens ImageActivity with the paths, memos and trimmed ids of all
 * images plus the tapped position. When that screen returns result 2, the grid keeps only the
 * images it reports. A long press asks for confirmation and posts a delete with request code 1. A
 * successful answer removes that image and closes the screen once none are left, while the
 * pull-to-refresh callbacks end at once without loading anything.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.ISRefresh;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.UPLoadingDialog;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupDatilsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		NetworkInterface {
	private static final String IMAGE_POSITION = "image_index";
	private static final String IMAGES = "images";
	private static final String IMAGESID = "imagesID";
	private static final String DESCRPTION = "descrs";

	private static final String UU = ":8000/app/app/j_1_1.aspx?xjid=%s&flag=%s&nowdate=%s";
	private TextView title;
	private PullableGridView gridView;
	private GroupEntity entity;
	private PictAdapter adapter;
	/**
	 * onCreate replaces this with entity.getList(), so PictAdapter and every removal work on the
	 * received entity's own list.
	 */
	private List<ImgData> list = new ArrayList<ImgData>();
	private int flag;
	private NetworkUtil networkUtil;
	/**
	 * Holds the image last long-pressed; the delete button and onDataReceived both read it, so it
	 * must still point at the image whose delete was sent.
	 */
	private ImgData item;
	private String xjid;
	private String operid;
	private UPLoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_datils);
		networkUtil = new NetworkUtil(this);
		xjid = getIntent().getStringExtra("xjid");
		SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
		// operid is "0" when xjflag is "1", and otherwise the stored xjid, which is empty if none
		// is stored. It goes to ImageActivity and with each delete.
		if (info.getString("xjflag", "").equals("1")) {
			operid = "0";
		} else {
			operid = info.getString("xjid", "");
		}

		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.activity_title);

		Bundle extras = getIntent().getExtras();
		// Requires the extras to carry a "GroupEntity", as GroupActivity supplies.
		entity = (GroupEntity) extras.getSerializable("GroupEntity");

		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Both gestures finish immediately with 0, so pulling never fetches new images on
				// this screen.
				pullToRefreshLayout.refreshFinish(0);

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		gridView = (PullableGridView) findViewById(R.id.gv_picter);
		title.setText(entity.getDate());

		list = entity.getList();
		adapter = new PictAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		// Defaults to 0 when absent; it is forwarded to ImageActivity and sent with deletes.
		flag = getIntent().getIntExtra("flag", 0);
		gridView.setOnItemLongClickListener(this);
		dialog = new UPLoadingDialog(this, "正在删除，请稍后", false);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:

			finish();

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The three lists are filled in grid order, so index position in each matches the tapped
		// cell.
		ArrayList<String> iamges = new ArrayList<String>();
		ArrayList<String> decrabe = new ArrayList<String>();
		ArrayList<String> imagesID = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			ImgData ite = list.get(i);
			iamges.add(ite.getImg());
			decrabe.add(ite.getMemo());
			imagesID.add(ite.getArtid().trim());
		}
		Intent in = new Intent(this, ImageActivity.class);

		in.putStringArrayListExtra(IMAGES, iamges);
		in.putStringArrayListExtra(DESCRPTION, decrabe);
		in.putStringArrayListExtra(IMAGESID, imagesID);
		in.putExtra(IMAGE_POSITION, position);
		in.putExtra("flag", flag);
		in.putExtra("xjid", xjid);
		in.putExtra("operid", operid);
		// Request code 2 is what onActivityResult checks. The static ISRefresh.isReFresh flag is
		// set as soon as the viewer opens.
		startActivityForResult(in, 2);
		ISRefresh.isReFresh = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 2 for request 2 is handled. The "images" extra lists the img values still
		// present, so a grid of A, B, C answered with [A, C] keeps A and C in their old order. An
		// empty answer finishes this screen.
		if (requestCode == 2 && resultCode == 2) {
			// keep only the images that are still present after viewing
			List<String> list3 = (List<String>) data.getSerializableExtra("images");
			if (list3.size() == 0) {
				finish();
			}
			List<ImgData> list2 = new ArrayList<ImgData>();
			for (int i = 0; i < list.size(); i++) {
				ImgData ite = list.get(i);
				if (list3.contains(ite.getImg())) {
					list2.add(ite);
				}
			}
			// The list is rewritten in place, so the entity's list and the adapter stay in step.
			list.clear();
			list.addAll(list2);
			adapter.notifyDataSetChanged();
		}
	}

	private class PictAdapter extends BaseAdapter {
		ImageLoader imageLoader = ImageLoader.getInstance();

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
			// Recycled cells are reused, but the image view is looked up again on each call
			// because no holder is stored.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_gv_group, null);
			}
			ImageView ig = (ImageView) convertView.findViewById(R.id.iv_picter);
			imageLoader.displayImage(Tool.changeSmallImageUrl("http://bucczda.img", list
					.get(position).getImg()), ig);
			return convertView;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The grid has no header, so position indexes list directly.
		item = (ImgData) parent.getAdapter().getItem(position);

		AlertDialog userInfoDialog = new AlertDialog(this);
		userInfoDialog.builder();
		userInfoDialog.setTitle("温馨提示");
		userInfoDialog.setMsg("是否删除？");
		userInfoDialog.setPositiveButton("删除", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A delete is modflag "3" with the image's trimmed artid, the group's flag, xjid
				// and operid, all sent as request code 1.
				RequestParams params = new RequestParams(URLList.ROOT
						+ ":8000/app/app/j_1_3.aspx");
				params.addParameter("xjid", xjid);
				params.addParameter("flag", String.valueOf(flag));
				params.addParameter("modflag", "3");
				params.addParameter("artid", item.getArtid().trim());
				params.addParameter("operid", operid);

				Log.i(params.getParameterMap().toString());
				dialog.show();
				networkUtil.requestData(1, params);
				ISRefresh.isReFresh = true;

			}
		});
		userInfoDialog.setNegativeButton("保留", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		userInfoDialog.show();

		// Returning true consumes the long press, so onItemClick does not fire for the same
		// gesture.
		return true;
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		Log.i("======" + data.toString());
		// Only deletes use code 1 here, so any answer with that code is treated as a successful
		// removal of item. The screen closes when the last image is gone.
		if (what == 1) {
			Toast.popupToast(this, "删除成功");
			list.remove(item);
			adapter.notifyDataSetChanged();
			dialog.dismiss();

			if (list.size() == 0) {
				finish();
			}
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Any failure shows a retry message and leaves the image in the grid.
		Toast.popupToast(this, "删除失败，请重试");
		dialog.dismiss();
	}
}
