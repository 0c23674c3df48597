/*
 * Shows one post, passed in as the "entity" extra, as a fixed list header, with its replies listed
 * below and loaded from the server page by page. onCreate builds the header through listHead and
 * sets up an adapter that starts empty. onResume and pull-to-refresh send request code 1, which
 * replaces the list. Load-more sends code 2 with the disid cursor and appends. A confirmed delete
 * sends code 3. Every answer arrives in onDataReceived or onErrorOccured, which close the refresh
 * and load-more indicators and the loading dialog.
 */
package com.galdeto.bbyclient.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.jygy.JYGYUpLoadActivity;
import com.galdeto.bbyclient.jygy.JYGYVideoActivity;
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Stump;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群内容
 */
public class QuZiReplayActivity extends BaseActivity implements
		View.OnClickListener, NetworkInterface, PullToRefreshLayout.OnRefreshListener {

	/**
	 * Placeholders in order: reply id, xjid, xjflag and replyflag. The delete confirmation is the
	 * only place this is formatted, and it always passes "1" as replyflag.
	 */
	private static final String DETE_URL = ":8000/app/app/j_2_5.aspx?Artid=%s&xjid=%s&xjflag=%s&replyflag=%s";
	private static final String DESCRPTION = "descrs";

	private static final String IMAGES = "images";

	/**
	 * Index within the IMAGES list at which ImagePagerActivity opens. Every caller here also sends
	 * the same list under DESCRPTION.
	 */
	private static final String IMAGE_POSITION = "image_index";


	/**
	 * Placeholders in order: artid, disid, updownflag, xjid, xjflag. For example, artid "57",
	 * disid "120" and updownflag "1" give
	 * "...j_2_2.aspx?artid=57&disid=120&updownflag=1&xjid=...&xjflag=...".
	 */
	private static final String URL = ":8000/app/app/j_2_2.aspx?artid=%s&disid=%s&updownflag=%s&xjid=%s&xjflag=%s";

	/**
	 * Paging cursor. It starts at "0" and is replaced by the "artid" value of every list response,
	 * so the next load-more continues from the server's last position.
	 */
	private String disid = "0";
	/**
	 * onCreate replaces this with the passed entity's id, and it then stays fixed. It goes into
	 * every list request and is forwarded to the upload screen.
	 */
	private String artid = "0";
	/**
	 * Nothing here changes it, so reload requests always send "0". Load-more sends the literal "1"
	 * in its place.
	 */
	private String updownflag = "0";
	/**
	 * xjid and xjflag are read from the "info" preferences in onCreate, with "" as the default.
	 * They are appended to every list and delete request.
	 */
	private String xjid;
	private String xjflag;

	/**
	 * Image list of the header post only. listHead sets it and the header's click listeners read
	 * it. The adapter uses its own local list per row.
	 */
	private List<String> imgurl;
	private QuickAdapter<QuanZiEntity> adapter;
	private PullableListView listView;

	/**
	 * Screen width in pixels, set in onCreate before listHead runs. Both setSize and
	 * helper.setSize derive image sizes from it.
	 */
	private int width;
	/**
	 * "0" hides the add button and any other value shows it. When the value is null, the button
	 * keeps its layout default.
	 */
	private String addflag;

	private LoadingDialog dialog;
	private NetworkUtil networkUtil;
	private PullToRefreshLayout refreshLayout;

	/**
	 * Nine image slots in grid order, three per row. Slot i shows imgurl.get(i), so the header
	 * loop relies on the post having at most nine URLs.
	 */
	private int[] imagId = { R.id.iv_imgurl1, R.id.iv_imgurl2,
			R.id.iv_imgurl3, R.id.iv_imgurl11, R.id.iv_imgurl12,
			R.id.iv_imgurl13, R.id.iv_imgurl21, R.id.iv_imgurl22,
			R.id.iv_imgurl23 };

	private QuanZiEntity entity;

	/**
	 * Inflates item_jynext once as a header that is never recycled. It picks one media mode: video
	 * when imgurl2 ends in ".mp4" (imgurl1 is the thumbnail), otherwise an image grid. It needs
	 * listView and width to be set first, because it sizes views and adds itself to the list.
	 */
	private void listHead(QuanZiEntity entity) {

		imgurl = entity.getImgurl();

		View inflate = LayoutInflater.from(this).inflate(R.layout.item_jynext,
				null);
		ImageView im = (ImageView) inflate.findViewById(R.id.iv_t_img);
		TextView tv_t_name = (TextView) inflate.findViewById(R.id.tv_t_name);
		TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);
		TextView tv_topdate = (TextView) inflate.findViewById(R.id.tv_topdate);
		View llIm = inflate.findViewById(R.id.ll_im);
		// The media area starts hidden and is shown only in the video branch or when there is at
		// least one image URL.
		llIm.setVisibility(View.GONE);

		inflate.findViewById(R.id.ll_huitie).setVisibility(View.GONE);
		View im1 = inflate.findViewById(R.id.ll_imgurl1);
		if (entity.getImgurl2().endsWith(".mp4")) {
			llIm.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) inflate
					.findViewById(R.id.iv_imgurl1);
			ImageLoader.getInstance()
					.displayImage(entity.getImgurl1(), imageView);
			inflate.findViewById(R.id.ivplay).setVisibility(View.VISIBLE);
			// The tag carries the video URL, and the click listener reads it back from the tag to
			// start JYGYVideoActivity.
			imageView.setTag(entity.getImgurl2());
			setSize(llIm, im1, 1);

			inflate.findViewById(imagId[1]).setVisibility(View.GONE);
			inflate.findViewById(imagId[2]).setVisibility(View.GONE);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String tag = (String) v.getTag();
					Intent intent = new Intent(QuZiReplayActivity.this,
							JYGYVideoActivity.class);
					intent.putExtra("url", tag);
					startActivity(intent);
				}
			});

		} else if (imgurl.size() != 0) {
			// An empty list skips this branch, so the media area stays GONE.
			llIm.setVisibility(View.VISIBLE);
			for (int i = 0; i < imgurl.size(); i++) {
				ImageView imageView = (ImageView) inflate
						.findViewById(imagId[i]);
				// The tag is the slot index. setImageView's listener sends it as IMAGE_POSITION,
				// so tapping slot 4 opens the pager at imgurl.get(4).
				imageView.setTag(i);

				setImageView(imageView, imgurl.get(i));

			}

			// Only the first row is resized. One image takes full size, two take halves and three
			// or more take thirds; the other rows keep their layout size.
			if (imgurl.size() == 1) {
				setSize(llIm, im1, 1);

				inflate.findViewById(imagId[1]).setVisibility(View.GONE);
				inflate.findViewById(imagId[2]).setVisibility(View.GONE);
			} else if (imgurl.size() == 2) {
				setSize(llIm, im1, 2);
				setSize(llIm, inflate.findViewById(imagId[1]), 2);
				inflate.findViewById(imagId[2]).setVisibility(View.GONE);
			} else {
				setSize(llIm, im1, 3);
				setSize(llIm, inflate.findViewById(imagId[1]), 3);
				setSize(llIm, inflate.findViewById(imagId[2]), 3);
			}

		}

		View tie = inflate.findViewById(R.id.tie);

		ImageLoader.getInstance().displayImage(entity.getT_img(), im,
				RoundImage.setRoundImage());
		tv_t_name.setText(entity.getT_name());

		tv_topdate.setVisibility(View.VISIBLE);
		tv_topdate.setText(entity.getDate());
		tv_title.setText(entity.getTitle());
		tv_content.setText(ExpressionTool.parseFaceByText(this,
				entity.getContent()));
		Stump.setText(tv_content, this);

		// The "tie" marker shows only when iscream is exactly "1"; any other value hides it.
		if (entity.getIscream().equals("1")) {
			tie.setVisibility(View.VISIBLE);
		} else {
			tie.setVisibility(View.GONE);
		}

		// onCreate calls listHead before listView.setAdapter, which is the order ListView required
		// for headers on older Android versions.
		listView.addHeaderView(inflate);

	}

	/**
	 * Sets both height and weight to width*9/(num*10) with integer division. For width 1080 this
	 * gives 972 for one image, 486 for two and 324 for three. The view's existing params must be
	 * LinearLayout.LayoutParams, or the cast fails.
	 */
	private void setSize(View ll, View view, int num) {

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		linearParams.height = width * 9 / (num * 10);
		linearParams.weight = width * 9 / (num * 10);

		Log.i("===weight" + linearParams.weight + "===height=="
				+ linearParams.height);
		view.setLayoutParams(linearParams);
	}

	/**
	 * A null or empty URL hides the slot. Otherwise it loads the URL returned by
	 * Tool.changeSmallImageUrl and, on tap, opens the pager on the full header list at the slot's
	 * tag. The caller must set an Integer tag first.
	 */
	private void setImageView(ImageView imageView, String imageUrl) {

		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			Log.i("tadayadap", "str:" + imageUrl);
			Log.i("tadayadap",
					"tudd:"
							+ Tool.changeSmallImageUrl("http://bucjrsx.img",
									imageUrl));

			ImageLoader.getInstance().displayImage(
					Tool.changeSmallImageUrl("http://bucjygy.img", imageUrl),
					imageView);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer tag = (Integer) v.getTag();
					Intent intent = new Intent(QuZiReplayActivity.this,
							ImagePagerActivity.class);
					intent.putStringArrayListExtra(IMAGES,
							(ArrayList<String>) imgurl);
					intent.putStringArrayListExtra(DESCRPTION,
							(ArrayList<String>) imgurl);
					intent.putExtra(IMAGE_POSITION, tag);
					startActivity(intent);
				}
			});
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		dialog = new LoadingDialog(this, getString(R.string.isloading));
		networkUtil = new NetworkUtil(this);

		entity = (QuanZiEntity) getIntent().getSerializableExtra("entity");
		artid = entity.getId();

		findViewById(R.id.activity_back).setOnClickListener(this);

		addflag = entity.getAddflag();
		findViewById(R.id.activity_add).setOnClickListener(this);
		if (addflag != null) {
			if (addflag.equals("0")) {
				findViewById(R.id.activity_add).setVisibility(View.GONE);
			} else {
				findViewById(R.id.activity_add).setVisibility(View.VISIBLE);
			}
		}

		((TextView) findViewById(R.id.activity_title)).setText("详情");
		listView = (PullableListView) findViewById(R.id.today_listview);

		// listView is assigned just above because listHead adds the header to it.
		listHead(entity);

		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.VISIBLE);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);

		// These are read before onResume, which the Android lifecycle always calls after onCreate,
		// so the first URL already holds them.
		SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
		xjid = info.getString("xjid", "");
		xjflag = info.getString("xjflag", "");

		// Binds each reply row from the same item_jynext layout. The list is filled only by
		// onDataReceived.
		adapter = new QuickAdapter<QuanZiEntity>(getApplicationContext(),
				R.layout.item_jynext, new ArrayList<QuanZiEntity>(),
				QuanZiEntity.class) {

			@Override
			protected void convert(BaseAdapterHelper helper,
					final QuanZiEntity item) {

				// The delete icon appears only when flag_d is exactly "1".
				if (item.getFlag_d().equals("1")) {
					helper.setVisible(R.id.iv_delete, true);
				} else {
					helper.setVisible(R.id.iv_delete, false);
				}

				helper.setOnClickListener(R.id.iv_delete,
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {

								// This local AlertDialog shadows the LoadingDialog field named
								// dialog only inside this listener.
								AlertDialog dialog = new AlertDialog(
										QuZiReplayActivity.this);

								dialog.builder();
								dialog.setTitle("温馨提示");

								dialog.setMsg("您确定要删除吗？");
								dialog.setPositiveButton("删除",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The reply's own id fills the Artid slot. The
												// answer comes back to onDataReceived with code 3.
												String url = String.format(
														DETE_URL, item.getId(),
														xjid, xjflag, "1");
												RequestParams params = new RequestParams(
														url);
												networkUtil.requestData(3,
														params);
											}
										});
								// Cancel sends no request.
								dialog.setNegativeButton("取消",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										});
								dialog.show();
							}
						});

				helper.setText(R.id.tv_t_name, item.getT_name());
				helper.setText(R.id.tv_title, item.getTitle());
				helper.setAutoLinck(R.id.tv_content, ExpressionTool
						.parseFaceByText(QuZiReplayActivity.this,
								item.getContent()), QuZiReplayActivity.this);

				helper.setText(R.id.tv_date, item.getDate());
				helper.setText(R.id.tv_topdate, item.getDate());
				helper.setVisible(R.id.tv_topdate, true);

				helper.setText(R.id.tv_typeflag, item.getTypeflag());

				helper.setRoundImageUrl(R.id.iv_t_img, item.getT_img());

				helper.setVisible(R.id.ll_imgurl1, item.getImgurl1());
				helper.setVisible(R.id.iv_imgurl2, item.getImgurl2());
				helper.setVisible(R.id.iv_imgurl3, item.getImgurl3());
				helper.setVisible(R.id.iv_imgurl11, item.getImgurl4());
				helper.setVisible(R.id.iv_imgurl12, item.getImgurl5());
				helper.setVisible(R.id.iv_imgurl13, item.getImgurl6());
				helper.setVisible(R.id.iv_imgurl21, item.getImgurl7());
				helper.setVisible(R.id.iv_imgurl22, item.getImgurl8());
				helper.setVisible(R.id.iv_imgurl23, item.getImgurl9());

				// The ll_huitie block is hidden on every reply row, as in the header.
				helper.setVisible(R.id.ll_huitie, false);

				helper.setImageUrl(
						R.id.iv_imgurl1,
						Tool.changeSmallImageUrl("http://bucjygy.img",
								item.getImgurl1()));
				helper.setImageUrl(
						R.id.iv_imgurl2,
						Tool.changeSmallImageUrl("http://bucjygy.img",
								item.getImgurl2()));
				helper.setImageUrl(
						R.id.iv_imgurl3,
						Tool.changeSmallImageUrl("http://bucjygy.img",
								item.getImgurl3()));

				helper.setImageUrl(
						R.id.iv_imgurl11,
						Tool.changeSmallImageUrl("http://bucjygy.img",
								item.getImgurl4()));
				helper.setImageUrl(
						R.id.iv_imgurl12,
						Tool.changeSmallImageUrl("http://bucjygy.img",
								item.getImgurl5()));
				helper.setImageUrl(
						R.id.iv_imgurl13,
						Tool.changeSmallImageUrl("http://bucjygy.img",
								item.getImgurl6()));

				helper.setImageUrl(
						R.id.iv_imgurl21,
						Tool.changeSmallImageUrl("http://bucjygy.img",
								item.getImgurl7()));
				helper.setImageUrl(
						R.id.iv_imgurl22,
						Tool.changeSmallImageUrl("http://bucjygy.img",
								item.getImgurl8()));
				helper.setImageUrl(
						R.id.iv_imgurl23,
						Tool.changeSmallImageUrl("http://bucjygy.img",
								item.getImgurl9()));
				// Final local list captured by the nine listeners below. Their fixed positions 0
				// to 8 follow the slot order of imagId.
				final ArrayList<String> imgurl = item.getImgurl();
				// Sized like the header. The last branch also covers an empty list and lists of
				// more than three images.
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
				helper.setOnClickListener(R.id.iv_imgurl1,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(
										QuZiReplayActivity.this,
										ImagePagerActivity.class);
								intent.putStringArrayListExtra(IMAGES, imgurl);
								intent.putStringArrayListExtra(DESCRPTION,
										imgurl);
								intent.putExtra(IMAGE_POSITION, 0);
								startActivity(intent);
							}
						});

				helper.setOnClickListener(R.id.iv_imgurl2,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(
										QuZiReplayActivity.this,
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
										QuZiReplayActivity.this,
										ImagePagerActivity.class);
								intent.putStringArrayListExtra(IMAGES, imgurl);
								intent.putStringArrayListExtra(DESCRPTION,
										imgurl);
								intent.putExtra(IMAGE_POSITION, 2);
								startActivity(intent);
							}
						});

				helper.setOnClickListener(R.id.iv_imgurl11,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(
										QuZiReplayActivity.this,
										ImagePagerActivity.class);
								intent.putStringArrayListExtra(IMAGES, imgurl);
								intent.putStringArrayListExtra(DESCRPTION,
										imgurl);
								intent.putExtra(IMAGE_POSITION, 3);
								startActivity(intent);
							}
						});
				helper.setOnClickListener(R.id.iv_imgurl12,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(
										QuZiReplayActivity.this,
										ImagePagerActivity.class);
								intent.putStringArrayListExtra(IMAGES, imgurl);
								intent.putStringArrayListExtra(DESCRPTION,
										imgurl);
								intent.putExtra(IMAGE_POSITION, 4);
								startActivity(intent);
							}
						});
				helper.setOnClickListener(R.id.iv_imgurl13,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(
										QuZiReplayActivity.this,
										ImagePagerActivity.class);
								intent.putStringArrayListExtra(IMAGES, imgurl);
								intent.putStringArrayListExtra(DESCRPTION,
										imgurl);
								intent.putExtra(IMAGE_POSITION, 5);
								startActivity(intent);
							}
						});

				helper.setOnClickListener(R.id.iv_imgurl21,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(
										QuZiReplayActivity.this,
										ImagePagerActivity.class);
								intent.putStringArrayListExtra(IMAGES, imgurl);
								intent.putStringArrayListExtra(DESCRPTION,
										imgurl);
								intent.putExtra(IMAGE_POSITION, 6);
								startActivity(intent);
							}
						});
				helper.setOnClickListener(R.id.iv_imgurl22,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(
										QuZiReplayActivity.this,
										ImagePagerActivity.class);
								intent.putStringArrayListExtra(IMAGES, imgurl);
								intent.putStringArrayListExtra(DESCRPTION,
										imgurl);
								intent.putExtra(IMAGE_POSITION, 7);
								startActivity(intent);
							}
						});
				helper.setOnClickListener(R.id.iv_imgurl23,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(
										QuZiReplayActivity.this,
										ImagePagerActivity.class);
								intent.putStringArrayListExtra(IMAGES, imgurl);
								intent.putStringArrayListExtra(DESCRPTION,
										imgurl);
								intent.putExtra(IMAGE_POSITION, 8);
								startActivity(intent);
							}
						});

			}

		};
		// The adapter is set after listHead has added the header.
		listView.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the foreground, for example after JYGYUpLoadActivity, so the
		// list reloads from the start. The dialog shown here is dismissed in
		// onDataReceived or onErrorOccured.
		String url = String.format(URL, artid, "0", updownflag, xjid, xjflag);

		RequestParams params = new RequestParams(url);
		dialog.show();
		networkUtil.requestData(1, params);

	}

	@Override
	public void onClick(View v) {
		// Only the back and add views are registered to this listener in onCreate.
		switch (v.getId()) {

		case R.id.activity_back:
			finish();

			break;

		case R.id.activity_add:
			// Sends the fixed artid and passes on classid and depid from this activity's own
			// intent. When the user returns, onResume reloads the list.
			startActivity(new Intent(this, JYGYUpLoadActivity.class)
					.putExtra("artid", artid)
					.putExtra("classid", getIntent().getStringExtra("classid"))
					.putExtra("depid", getIntent().getStringExtra("depid")));

			break;
		}

	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Both finish calls run on every response, because the code does not record whether a
		// refresh or a load-more started the request.
		refreshLayout.refreshFinish(6);
		refreshLayout.loadmoreFinish(6);
		// Code 1 is a reload. The server's "artid" value becomes the next load-more cursor, and
		// the rows replace the old list.
		if (what == 1) {
			disid = (String) data.get("artid");
			List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
					.get("data");
			adapter.replaceAll(mapList, QuanZiEntity.class);
		} else if (what == 2) {
			disid = (String) data.get("artid");
			List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
					.get("data");
			adapter.addAll(mapList, QuanZiEntity.class);
		} else {

			// Any other code is the delete result (code 3). It reloads from the start with code 1
			// and then shows the success toast.
			String url = String.format(URL, artid, "0", updownflag, xjid, xjflag);

			RequestParams params = new RequestParams(url);
			networkUtil.requestData(1, params);
			Toast.popupToast(this, "删除成功");

		}
		// The dialog is dismissed on every response, even for codes whose request did not show it.
		dialog.dismiss();

	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Failures end both indicators and dismiss the dialog in the same way as success, then
		// toast the error message.
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);

		android.widget.Toast.makeText(this, errorMessage,
				android.widget.Toast.LENGTH_SHORT).show();

		dialog.dismiss();

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		String url = String.format(URL, artid, "0", updownflag, xjid, xjflag);

		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

		String url = String.format(URL, artid, disid, "1", xjid, xjflag);

		RequestParams params = new RequestParams(url);
		networkUtil.requestData(2, params);

	}
}
