/*
 * Shows a paged list of posts for one class, with a header that gives participant and reply
 * counts. It can open replies, images, video or the upload screen. classid, addflag, format, depid
 * and the counts arrive as intent extras from the previous list. Loads use request code 1 to
 * replace the list and code 2 to append to it. The artid returned by each response is the cursor
 * for the next load-more, sent with updownflag "1". onCreate sets the shared ISRefresh.isReFresh
 * flag and requests the first page, then onResume requests again and clears the flag. Setting that
 * flag before this screen resumes forces a reload.
 */
package com.galdeto.bbyclient.jygy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.ISRefresh;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.Stump;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JYGYNextActivity extends BaseActivity implements View.OnClickListener,
		NetworkInterface, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	private NetworkUtil networkUtil;
	private PullableListView listView;
	private QuickAdapter<JYGYNextEntity> adapter;
	private String classid, addflag, peoplecount, replycount,format,depid;
	private String xjid, xjflag;
	private LoadingDialog dialog;
	private PullToRefreshLayout refreshLayout;
	/**
	 * The placeholders, in order, are classid, xjid, xjflag, artid and updownflag. A fresh load
	 * sends artid "0" with updownflag "0".
	 */
	private static final String URL = ":8000/app/app/j_2_8.aspx?classid=%s&xjid=%s&xjflag=%s&artid=%s&updownflag=%s";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		// Setting the flag makes the first onResume issue a second full load as well as the one at
		// the end of onCreate.
		ISRefresh.isReFresh = true;
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The screen width is later passed to setSize so image slots can be sized by how many
		// images a post has.
		width = wm.getDefaultDisplay().getWidth();
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.title_jygy);
		networkUtil = new NetworkUtil(this);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		classid = getIntent().getStringExtra("classid");
		addflag = getIntent().getStringExtra("addflag");
		format = getIntent().getStringExtra("format");
		depid = getIntent().getStringExtra("depid");
		peoplecount = getIntent().getStringExtra("peoplecount");
		replycount = getIntent().getStringExtra("replycount");

		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		String shenfen = sp.getString("shenfen", "");
		// The add button is hidden only when the "shenfen" value is "1" and the post list's
		// addflag, trimmed, is not "1". Every other combination shows it.
		if (shenfen.equals("1")&&!addflag.trim().equals("1")) {
			findViewById(R.id.activity_add).setVisibility(View.GONE);
		} else {
			findViewById(R.id.activity_add).setVisibility(View.VISIBLE);
		}
		
		SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
		xjid = info.getString("xjid", "");
		// Unlike the role check above, xjflag is read from the "xjflag" key.
		xjflag = info.getString("xjflag", "");
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.activity_add).setOnClickListener(this);
		listView = (PullableListView) findViewById(R.id.today_listview);
		// The refresh header and load-more footer are made visible because this screen, unlike the
		// group list, supports both gestures.
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);
		
		// 头布局
		LayoutInflater mInflater = LayoutInflater.from(this);
		View inflate = mInflater.inflate(R.layout.item_listview_head, null);
		LinearLayout ll = (LinearLayout) inflate.findViewById(R.id.ll_head);
		ivImage = (ImageView) inflate.findViewById(R.id.iv_head);
		TextView peoplecountTextView = (TextView) inflate
				.findViewById(R.id.tv_peoplecount);
		peoplecountTextView.setText("参与人数：" + peoplecount);
		TextView replycountTextView = (TextView) inflate
				.findViewById(R.id.tv_replycount);
		replycountTextView.setText("回帖数：" + replycount);
		// The header occupies list position 0, so data rows start at position 1.
		listView.addHeaderView(inflate);
		listView.setOnItemClickListener(this);

		adapter = new QuickAdapter<JYGYNextEntity>(getApplicationContext(),
				R.layout.item_jynext, new ArrayList<Map<String, Object>>(),
				JYGYNextEntity.class) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					final JYGYNextEntity item) {
				// Any iscream value other than "0" shows the tie marker.
				if (!item.getIscream().equals("0")) {
					helper.setVisible(R.id.tie, true);
				} else {
					helper.setVisible(R.id.tie, false);
				}
				

				helper.setText(R.id.tv_t_name, item.getT_name());
				helper.setText(R.id.tv_title, item.getTitle());
				helper.setVisible(R.id.tv_title, item.getTitle());
				helper.setVisible(R.id.tv_content, item.getContent());
				helper.setText(R.id.tv_content, ExpressionTool.parseFaceByText(JYGYNextActivity.this, item.getContent()));
				helper.setAutoLinck(R.id.tv_content, JYGYNextActivity.this);
				helper.setMaxLines(R.id.tv_content, 4);
				helper.setText(R.id.tv_date, item.getDate());
				helper.setText(R.id.tv_typeflag, item.getPlnum());

				helper.setRoundImageUrl(R.id.iv_t_img, item.getT_img());
				helper.setVisible(R.id.iv_imgurl1, item.getImgurl1());
				helper.setVisible(R.id.ll_imgurl1, item.getImgurl1());
				helper.setVisible(R.id.iv_imgurl2, item.getImgurl2());
				helper.setVisible(R.id.iv_imgurl3, item.getImgurl3());
				helper.setImageUrl(R.id.iv_imgurl1, Tool.changeSmallImageUrl(
						"http://bucjygy.img", item.getImgurl1()), null);
				helper.setImageUrl(R.id.iv_imgurl2, Tool.changeSmallImageUrl(
						"http://bucjygy.img", item.getImgurl2()), null);
				helper.setImageUrl(R.id.iv_imgurl3, Tool.changeSmallImageUrl(
						"http://bucjygy.img", item.getImgurl3()), null);

				final ArrayList<String> imgurl = item.getImgurl();
				// A second URL ending in ".mp4" marks the post as a video. Only the first slot is
				// shown, at full width with a play icon, and the other two image views are hidden.
				if (item.getImgurl2().endsWith(".mp4")) {
					helper.setVisible(R.id.ivplay, true);
					helper.setSize(width, R.id.ll_imgurl1, 1);
					helper.setVisible(R.id.iv_imgurl2, false);
					helper.setVisible(R.id.iv_imgurl3, false);
				} else {
					helper.setVisible(R.id.ivplay, false);
					// The per-row divisor follows the image count: 1 gives one full-width slot, 2
					// gives halves, and any other count, including 0, takes the three-slot branch.
					if (imgurl.size() == 1) {
						helper.setSize(width, R.id.ll_imgurl1, 1);
					} else if (imgurl.size() == 2) {
						helper.setSize(width, R.id.ll_imgurl1, 2);
						helper.setSize(width, R.id.iv_imgurl2, 2);
					} else {
						helper.setSize(width, R.id.ll_imgurl1, 3);
						helper.setSize(width, R.id.iv_imgurl2, 3);
						helper.setSize(width, R.id.iv_imgurl3, 3);
					}
				}
				// The first image's tag is the second URL, so its click handler can tell a video
				// post from an image post by that tag.
				helper.setTag(R.id.iv_imgurl1, item.getImgurl2());
				helper.setOnClickListener(R.id.iv_imgurl1,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String tag = (String) v.getTag();
								if (tag.endsWith(".mp4")) {
									// 视频
									Intent intent = new Intent(
											JYGYNextActivity.this,
											JYGYVideoActivity.class);
									intent.putExtra("url", tag);
									startActivity(intent);
								} else {
									Intent intent = new Intent(
											JYGYNextActivity.this,
											ImagePagerActivity.class);
									// The same URL list is passed as both the images and their
									// descriptions. The start index is 0 here, 1 for the second
									// slot and 2 for the third.
									intent.putStringArrayListExtra(IMAGES,
											imgurl);
									intent.putStringArrayListExtra(DESCRPTION,
											imgurl);
									intent.putExtra(IMAGE_POSITION, 0);
									startActivity(intent);
								}
							}
						});
				helper.setOnClickListener(R.id.iv_imgurl2,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										JYGYNextActivity.this,
										ImagePagerActivity.class);
								intent.putStringArrayListExtra(IMAGES, imgurl);
								intent.putStringArrayListExtra(DESCRPTION,
										imgurl);
								intent.putExtra(IMAGE_POSITION, 1);
								startActivity(intent);
							}
						});
				helper.setOnClickListener(R.id.iv_imgurl3,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										JYGYNextActivity.this,
										ImagePagerActivity.class);
								intent.putStringArrayListExtra(IMAGES, imgurl);
								intent.putStringArrayListExtra(DESCRPTION,
										imgurl);
								intent.putExtra(IMAGE_POSITION, 2);
								startActivity(intent);
							}
						});
				
				
				// The reply area and the whole item both open JYGYReplayActivity with the same
				// extras as a row click in onItemClick.
				helper.setOnClickListener(R.id.ll_huitie, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(JYGYNextActivity.this, JYGYReplayActivity.class);
						intent.putExtra("entity", item);
						intent.putExtra("classid", classid);
						intent.putExtra("addflag", addflag);
						intent.putExtra("format", format);
						intent.putExtra("depid", depid);
						startActivity(intent);
					}
				});
				helper.setOnClickListener(R.id.ll_all, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(JYGYNextActivity.this, JYGYReplayActivity.class);
						intent.putExtra("entity", item);
						intent.putExtra("classid", classid);
						intent.putExtra("addflag", addflag);
						intent.putExtra("format", format);
						intent.putExtra("depid", depid);
						startActivity(intent);
					}
				});
			}
		};
		listView.setAdapter(adapter);
		String  url = String.format(URL, classid, xjid, xjflag, "0", updownflag);
		RequestParams params = new RequestParams(url);
		dialog.show();
		networkUtil.requestData(1, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_add:
			startActivity(new Intent(JYGYNextActivity.this,
					JYGYUpLoadActivity.class).putExtra("classid", classid)
					.putExtra("format", format).putExtra("depid", depid));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stores this activity in the static Stump.context each time it resumes.
		Stump.context = this;
		// The reload runs only while the shared flag is set, and clearing it afterwards stops
		// later resumes from reloading again.
		if (ISRefresh.isReFresh) {
			String  url = String.format(URL, classid, xjid, xjflag, "0", updownflag);
			RequestParams params = new RequestParams(url);
			networkUtil.requestData(1, params);
			ISRefresh.isReFresh = false;
		}
	}

	private ImageView ivImage;
	/**
	 * artid starts at "0" and is replaced by every response. updownflag stays "0", and only
	 * load-more sends "1".
	 */
	private String artid = "0", updownflag="0";
	private int width;
	
	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Refresh and load-more responses both overwrite the cursor, so the next load-more
		// continues from the newest response.
		artid = (String) data.get("artid");
		List<Map<String, Object>> mapList;
		mapList = (List<Map<String, Object>>) data.get("data");
		for (int i = 0; i < mapList.size(); i++) {
			Map<String, Object> map = (Map<String, Object>) mapList.get(i);
			// Each row drops its "zdata" entry before the rows are turned into JYGYNextEntity
			// objects.
			if (map.containsKey("zdata")) {
				map.remove("zdata");
			}
		}
		// Request code 1 (first load, resume and refresh) replaces the list, and any other code
		// (load-more uses 2) appends.
		if (what == 1) {
			adapter.replaceAll(mapList, JYGYNextEntity.class);
		} else {
			adapter.addAll(mapList, JYGYNextEntity.class);
		}

		dialog.dismiss();
		// Both finish calls are made because the same callback serves refresh and load-more, and
		// only one of them is active.
		refreshLayout.refreshFinish(6);
		refreshLayout.loadmoreFinish(6);
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		Toast.makeText(this, errorMessage, 0).show();
		dialog.dismiss();
		// On error both gestures are still finished, so the pull state never stays open.
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("=====" + position);
		// Position 0 is the header view. parent.getAdapter() is the header-aware adapter, so
		// getItem lines up with the tapped row.
		if (position != 0) {
			JYGYNextEntity item = (JYGYNextEntity) parent.getAdapter().getItem(
					position);
			Intent intent = new Intent(this, JYGYReplayActivity.class);
			intent.putExtra("entity", item);
			intent.putExtra("classid", classid);
			intent.putExtra("addflag", addflag);
			intent.putExtra("format",format);
			intent.putExtra("depid",depid);
			startActivity(intent);
		}
	}

	/**
	 * Extra keys under which the image list, captions and start index are handed to
	 * ImagePagerActivity.
	 */
	private static final String DESCRPTION = "descrs";
	private static final String IMAGES = "images";
	private static final String IMAGE_POSITION = "image_index";

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Refresh always restarts from artid "0" with request code 1, so the whole list is
		// replaced.
		String url = String.format(URL, classid, xjid, xjflag, "0", updownflag);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more sends the last returned artid with updownflag "1" and request code 2, so
		// results are appended.
		String url = String.format(URL, classid, xjid, xjflag, artid, "1");
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(2, params);
	}

}
