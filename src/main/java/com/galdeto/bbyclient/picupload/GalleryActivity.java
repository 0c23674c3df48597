/*
 * Lists every image in the device's media store as a checkable grid, newest first, and lets the
 * user pick up to maxCount of them. loadImages fills paths once in onCreate and mirrors it as file
 * URLs for the preview screen. The grid and check() read and change the selection held in map
 * (position to path) and map2 (selection order to position). The preview gets both maps and its
 * result replaces them, after which renumber restores a dense 1..n order. Submit walks that order
 * to append paths to Bimp.drr.
 */
package com.galdeto.bbyclient.picupload;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.imagepager.view.ImageChooseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 相册多选：列出手机里的图片，最多选 maxCount 张，点图片进入预览(ImageChooseActivity)也可勾选。
 * 点"完成"后把选中的路径按选择顺序放进 Bimp.drr 并关闭，上传页在 onResume 里读取
 */
public class GalleryActivity extends BaseActivity {

	/**
	 * Request code for the preview screen, matched in onActivityResult so other results are
	 * ignored.
	 */
	private static final int PREVIEW = 1;

	private TextView btnSubmit;
	private GalleryAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	//相册里全部图片的路径，新的在前
	private List<String> paths = new ArrayList<String>();
	//选中的图片 position -> 路径
	private HashMap<Integer, String> map = new HashMap<Integer, String>();
	//选择顺序(从1开始) -> position
	private HashMap<Integer, Integer> map2 = new HashMap<Integer, Integer>();
	//最多可选图片数
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		// A missing extra falls back to 9; the same limit is passed to the preview so both screens
		// enforce one cap.
		maxCount = getIntent().getIntExtra("maxCount", 9);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		// 返回，不选图片
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 完成
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reading keys 1..map2.size() yields every chosen path only because check and
				// renumber keep map2's keys dense from 1; e.g. map2 {1→7, 2→3} appends the paths
				// of positions 7 then 3.
				for (int i = 1; i <= map2.size(); i++) {
					Bimp.drr.add(map.get(map2.get(i)));
				}
				finish();
			}
		});
		// Must run before the adapter is set so getCount already sees the full list.
		loadImages();
		GridView gridView = (GridView) findViewById(R.id.gv_gallery);
		adapter = new GalleryAdapter();
		gridView.setAdapter(adapter);
		// 预览
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GalleryActivity.this, ImageChooseActivity.class);
				intent.putExtra("image_index", position);
				intent.putExtra("maxCount", maxCount);
				intent.putExtra("map", map);
				intent.putExtra("map2", map2);
				// The preview's changes come back only through onActivityResult with RESULT_OK;
				// backing out of it leaves the current selection as it was.
				startActivityForResult(intent, PREVIEW);
			}
		});
		// Sets the first label, e.g. 0/9 when nothing is chosen yet.
		showCount();
	}

	/**
	 * 读取手机里的图片；预览页用的地址列表放在 ImageContents 里，不经 Intent 传
	 */
	private void loadImages() {
		// Only the file path column is read, newest first, so position 0 is the latest image; a
		// null cursor leaves paths empty and the grid blank.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// Cleared first so reopening the gallery doesn't stack a second copy; index i must equal
		// grid position i, because the preview receives image_index.
		ImageContents.imageUrlList.clear();
		for (String path : paths) {
			ImageContents.imageUrlList.add("file:/" + path);
		}
	}

	private void showCount() {
		btnSubmit.setText("完成(" + map.size() + "/" + maxCount + ")");
	}

	/**
	 * 勾选或取消一张图片
	 */
	private void check(int position) {
		// Unchecking removes the entry, then renumber closes the gap; e.g. order {1→5, 2→8, 3→2},
		// uncheck 8 → {1→5, 2→2}.
		if (map.containsKey(position)) {
			map.remove(position);
			renumber();
		} else if (map.size() < maxCount) {
			map.put(position, paths.get(position));
			// After the put, map.size() is the new count, so the new pick takes the next order
			// number; e.g. the third pick gets key 3.
			map2.put(map.size(), position);
		} else {
			Toast.makeText(getApplicationContext(), "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	/**
	 * map2 按原来的选择顺序重新编号为 1..n，只留仍选中的图片；
	 * 预览页取消再选会留下空号或重号，没有顺序的选中图片排在最后
	 */
	private void renumber() {
		// Sorted keys walk the old orders ascending; the contains checks drop positions no longer
		// chosen and any repeated position.
		List<Integer> keys = new ArrayList<Integer>(map2.keySet());
		Collections.sort(keys);
		List<Integer> order = new ArrayList<Integer>();
		for (Integer key : keys) {
			Integer pos = map2.get(key);
			if (map.containsKey(pos) && !order.contains(pos)) {
				order.add(pos);
			}
		}
		// Chosen positions with no order entry follow in HashMap iteration order, which is
		// unspecified.
		for (Integer pos : map.keySet()) {
			if (!order.contains(pos)) {
				order.add(pos);
			}
		}
		// Keys are rewritten from 1, e.g. {2→4, 5→9} becomes {1→4, 2→9}.
		map2.clear();
		for (int i = 0; i < order.size(); i++) {
			map2.put(i + 1, order.get(i));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 预览页返回更新后的选择
		if (requestCode == PREVIEW && resultCode == RESULT_OK && data != null) {
			// The returned maps replace the local ones outright, and renumber must run before
			// submit reads map2 by 1..n.
			map = (HashMap<Integer, String>) data.getSerializableExtra("map");
			map2 = (HashMap<Integer, Integer>) data.getSerializableExtra("map2");
			renumber();
			adapter.notifyDataSetChanged();
			showCount();
		}
	}

	private class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_gallery, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
			// Same file:/ form as the URLs in ImageContents, so grid and preview load the same
			// address.
			imageLoader.displayImage("file:/" + paths.get(position), image);
			// The checked state is reread from map on every bind because rows are recycled; the
			// listener is replaced each time so it captures this position.
			checkBox.setChecked(map.containsKey(position));
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					check(position);
				}
			});
			return convertView;
		}
	}
}
