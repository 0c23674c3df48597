/*
 * Shows one album's pictures in a grid and opens a full-screen pager on tap. onCreate fills the
 * operid and date extras into GROUP_DIR_URL and makes a single request tagged 2. onDataReceived
 * turns the "Data" rows into ImageEntit objects in the activity's list, which the inner adapter
 * reads directly, then refreshes the grid and closes the loading dialog. onItemClick flattens that
 * same list into parallel URL and title lists for ImagePagerActivity.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Intent;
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
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.utils.BaseDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupDirActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		NetworkInterface {
	private PictAdapter adapter;
	private TextView title;
	private BaseDialog dialog;

	/**
	 * The two %s slots take operid, then date, in the order onCreate passes them.
	 */
	private static final String GROUP_DIR_URL = ":8000/app/app/j_106_2.aspx?operid=%s&date=%s"; // 请求的url
	private NetworkUtil networkUtil; // 联网工具类
	private PullableGridView gridView;
	private String date;
	private String operid1;

	/** 从服务端取到的数据添加到这个集合当中 */
	private List<ImageEntit> list = new ArrayList<ImageEntit>();
	// 传递到ImagePagerActivity中的关键词
	private static final String IMAGES = "images";
	/**
	 * Extra keys under which onItemClick hands the URL list, the title list and the tapped index
	 * to ImagePagerActivity.
	 */
	private static final String DESCRPTION = "descrs";
	private static final String IMAGE_POSITION = "image_index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_datils);

		networkUtil = new NetworkUtil(this);
		// The dialog is shown just before the request and dismissed in onDataReceived or
		// onErrorOccured.
		dialog = new BaseDialog(this, "正在加载，请稍后", false);
		
		operid1 = getIntent().getStringExtra("operid");
		date = getIntent().getStringExtra("date");
		
		findViewById(R.id.activity_back).setOnClickListener(this);
		// INVISIBLE rather than GONE hides the unused add button without changing the header
		// layout.
		findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		
		title = (TextView) findViewById(R.id.activity_title);
		title.setText(date);

		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh);
		// 设置下拉刷新监听
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});

		gridView = (PullableGridView) findViewById(R.id.gv_picter);
		adapter = new PictAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		/*
		 * 请求相册图片
		 */
		String url = String.format(GROUP_DIR_URL, operid1, date); // 拼接需要的url链接
		RequestParams params = new RequestParams(url);
		dialog.show();
		// Tag 2 is the value onDataReceived checks before parsing, so the two must stay in step.
		networkUtil.requestData(2, params);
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

		}

	}

	/**
	 * 把从服务端读取的数据作为adapter的数据源
	 */

	private class PictAdapter extends BaseAdapter {
		ImageLoader imageLoader = ImageLoader.getInstance();

		@Override
		public int getCount() {
			// The adapter reads the activity's list directly, so every change to that list must be
			// followed by notifyDataSetChanged.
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
			// Recycled cells are reused as they are and only a fresh cell is inflated; with a null
			// parent, the item layout's root layout params are not applied.
			if (convertView == null) {

				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_gv_group, null);

			}

			ImageView ig = (ImageView) convertView.findViewById(R.id.iv_picter);
			// Cells show a thumbnail URL derived by Tool.changeSmallImageUrl from the full-size
			// imgurl; the parsed s_imgurl is not read here.
			imageLoader.displayImage(Tool.changeSmallImageUrl("http://bucczda.img",
					list.get(position).getImgurl()), ig);
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/** 集合中包含着这个相册中每张图片的img地址和img地址的title */

		ArrayList<String> imags = new ArrayList<String>();
		ArrayList<String> momes = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			ImageEntit imgData = list.get(i);
			imags.add(imgData.getImgurl());
			momes.add(imgData.getTitle());
		}

		// 把用户点击的那张图片的position，和相册图片的集合传递到详情页面
		Intent intent = new Intent(GroupDirActivity.this, ImagePagerActivity.class);
		intent.putStringArrayListExtra(IMAGES, imags);
		intent.putStringArrayListExtra(DESCRPTION, momes);
		intent.putExtra(IMAGE_POSITION, position);
		startActivity(intent);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		Log.i("======" + data.toString());
		if (what == 2) {

			// Each "Data" row is read as a string map with imgurl, s_imgurl and title. Clearing
			// first makes a repeated response replace the grid rather than append to it.
			List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");

			list.clear();
			for (int i = 0; i < mapList.size(); i++) {
				Map<String, String> map = mapList.get(i);
				ImageEntit entity = new ImageEntit();

				entity.setImgurl(map.get("imgurl"));
				entity.setS_imgurl(map.get("s_imgurl"));
				entity.setTitle(map.get("title"));

				list.add(entity);

			}
			adapter.notifyDataSetChanged();
			dialog.dismiss();
		}

	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// A failure shows the message and closes the dialog, leaving whatever the grid already
		// shows.
		Toast.popupToast(this, errorMessage);
		dialog.dismiss();
	}

}
