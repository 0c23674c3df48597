/*
 * Lists device videos newest first and returns the picked one with a thumbnail. loadVideos fills
 * videos once in onCreate; each row is a map whose name and duration keys feed the two text lines
 * of SimpleAdapter and whose path key is what choose receives. choose grabs a frame with
 * MediaMetadataRetriever, saves it through PhotoRorate.saveBitmap under the video folder and
 * finishes with both paths.
 */
package com.galdeto.bbyclient.picupload;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.PhotoRorate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择本地视频：列出手机里的视频，点一个后取第一帧做缩略图，
 * 返回 RESULT_OK，"path" 为视频，"imagePath" 为缩略图（与录像页 RecordVideoActivity 相同）
 */
public class GalleryVideoActivity extends BaseActivity {

	private List<Map<String, String>> videos = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_video);
		// 返回
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadVideos();
		ListView listView = (ListView) findViewById(R.id.lv_video);
		listView.setAdapter(new SimpleAdapter(this, videos, android.R.layout.simple_list_item_2,
				new String[]{"name", "duration"}, new int[]{android.R.id.text1, android.R.id.text2}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(videos.get(position).get("path"));
			}
		});
	}

	/**
	 * 读取手机里的视频，新的在前；显示文件名和时长
	 */
	private void loadVideos() {
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null,
				MediaStore.Video.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> video = new HashMap<String, String>();
				String path = cursor.getString(0);
				// DURATION is in milliseconds; e.g. 125500 ms → 125 s → "2:05". Minutes are not
				// folded into hours, so 3725 s shows "62:05".
				long seconds = cursor.getLong(1) / 1000;
				video.put("path", path);
				video.put("name", new File(path).getName());
				video.put("duration", seconds / 60 + ":" + String.format("%02d", seconds % 60));
				videos.add(video);
			}
			cursor.close();
		}
	}

	/**
	 * Runs on the main thread, so frame extraction and the file write happen before the screen
	 * closes.
	 */
	private void choose(String path) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		media.setDataSource(path);
		Bitmap bmp = media.getFrameAtTime();
		try {
			// The retriever is freed before the file write; a failure to release is only logged.
			media.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 缩略图放进 video 文件夹（同录像）：上传页选了视频后会删掉图片工作目录里其他的文件
		new File(Bimp.SDPATH + "video").mkdirs();
		// The current milliseconds give each pick a distinct thumbnail name.
		String path_png = PhotoRorate.saveBitmap(bmp, "video/bby" + System.currentTimeMillis());
		Intent i = new Intent();
		i.putExtra("path", path);
		i.putExtra("imagePath", path_png);
		setResult(Activity.RESULT_OK, i);
		finish();
	}
}
