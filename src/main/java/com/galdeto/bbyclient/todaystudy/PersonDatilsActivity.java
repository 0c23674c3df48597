/*
 * Shows one StudyEntity in full: its text sections, date, author name and avatar, and up to nine
 * pictures. onCreate reads the entity from the intent extras and values from the "info"
 * preferences. init then fills the text views and calls setImage, which sizes each filled picture
 * slot by how many pictures there are and records its path. Tapping a picture opens
 * ImagePagerActivity at that picture's index in pathlist. The add button, if clicked, opens
 * UploadActivity with the entity and closes this screen. A Result of "1" in the network callback
 * shows the returned message and closes the screen.
 */
package com.galdeto.bbyclient.todaystudy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看个人的标签信息Activity
 *
 */
public class PersonDatilsActivity extends BaseActivity implements View.OnClickListener, NetworkInterface {

	/**
	 * 图片的资源id
	 */
	private int[] imageId = { R.id.item_pictuer1, R.id.item_pictuer2, R.id.item_pictuer3, R.id.item_pictuer1_1,
			R.id.item_pictuer1_2, R.id.item_pictuer1_3, R.id.item_pictuer2_1, R.id.item_pictuer2_2,
			R.id.item_pictuer2_3 };
	/**
	 * 新增/删除按钮
	 */
	private ImageView add;
	private TextView tishi;
	/**
	 * 老师/家长名称
	 */
	private TextView name;
	/**
	 * 写时间
	 */
	private TextView date;
	/**
	 * 教学
	 */
	private TextView jiaoxue;
	/**
	 * 作业
	 */
	private TextView zuoye;
	/**
	 * Item数据对象
	 */
	private StudyEntity entity;
	/**
	 * 图片加载工具类
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The entity's picture paths; setImage reads one entry per slot in imageId, so it must hold at
	 * least nine.
	 */
	private List<String> list;
	private int width;
	private String xjflag;
	private String xjid;
	private NetworkUtil networkUtil;
	private static final String IMAGES = "images";
	private static final String IMAGE_POSITION = "image_index";
	private static final String DESCRPTION = "descrs";
	/**
	 * 返回按钮
	 */
	private ImageView fanhui;
	private String id;
	/**
	 * 删除接口地址
	 */
	private static final String URL = ":8000/app/app/j_53_1.aspx?xjflag=%s&xjid=%s&artid=%s&c1=&c2=&c3=&rq=&imgurl=&czflag=3";

	/**
	 * Non-empty picture paths in slot order, handed to ImagePagerActivity as both the images and
	 * the descriptions.
	 */
	ArrayList<String> pathlist = new ArrayList<String>();

	/**
	 * Maps a picture view's id to its path so onClick can tell which picture was tapped.
	 */
	private Map<Integer, String> urls = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_person_datils);
		((TextView) findViewById(R.id.activity_title)).setText("今日所学");
		((PullToRefreshLayout) findViewById(R.id.refresh))
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.refreshFinish(0);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				});

		networkUtil = new NetworkUtil(this);
		Intent intent = getIntent();
		// Expects the "entity" extra that DirTodayActivity puts in a bundle.
		entity = (StudyEntity) intent.getExtras().getSerializable("entity");
		list = entity.getImgs();
		SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
		xjflag = info.getString("xjflag", "");
		xjid = info.getString("username", "");
		id = entity.getId();

		init();
	}

	private void init() {
		name = (TextView) findViewById(R.id.item_name);
		name.setText(entity.getOpername());
		String t1 = getString(R.string.t1);
		String t2 = getString(R.string.t2);
		String t3 = getString(R.string.t3);
		jiaoxue = (TextView) findViewById(R.id.item_jiaoxue);
		zuoye = (TextView) findViewById(R.id.item_zuoye);
		tishi = (TextView) findViewById(R.id.item_tishi);

		if (TextUtils.isEmpty(entity.getC1())) {
			jiaoxue.setVisibility(View.GONE);
		} else {
			jiaoxue.setVisibility(View.VISIBLE);
			// Each newline becomes a break plus four non-breaking spaces, so continuation lines
			// are indented like the first; the heading t1 is bold black and the body gray.
			String tex = entity.getC1().replace("\n", "<br/>&nbsp;&nbsp;&nbsp;&nbsp;");
			String newMessageInfo = "<font color='black'><b>" + t1
					+ "</b><br/>&nbsp;&nbsp;&nbsp;&nbsp;</font><font color='gray'>" + tex
					+ "</font>";
			Spanned fromHtml = Html.fromHtml(newMessageInfo);
			jiaoxue.setText(ExpressionTool.parseFaceBySpannable(this, fromHtml));
		}

		// Same rendering as above with heading t2; an empty or null value hides the view.
		if (TextUtils.isEmpty(entity.getC2())) {
			zuoye.setVisibility(View.GONE);
		} else {
			zuoye.setVisibility(View.VISIBLE);
			String tex = entity.getC2().replace("\n", "<br/>&nbsp;&nbsp;&nbsp;&nbsp;");
			String newMessageInfo = "<font color='black'><b>" + t2
					+ "</b><br/>&nbsp;&nbsp;&nbsp;&nbsp;</font><font color='gray'>" + tex
					+ "</font>";
			Spanned fromHtml = Html.fromHtml(newMessageInfo);
			zuoye.setText(ExpressionTool.parseFaceBySpannable(this, fromHtml));
		}

		// tishi follows the same pattern with heading t3.
		if (TextUtils.isEmpty(entity.getC3())) {
			tishi.setVisibility(View.GONE);
		} else {
			tishi.setVisibility(View.VISIBLE);
			String tex = entity.getC3().replace("\n", "<br/>&nbsp;&nbsp;&nbsp;&nbsp;");
			String newMessageInfo = "<font color='black'><b>" + t3
					+ "</b><br/>&nbsp;&nbsp;&nbsp;&nbsp;</font><font color='gray'>" + tex
					+ "</font>";
			Spanned fromHtml = Html.fromHtml(newMessageInfo);
			tishi.setText(ExpressionTool.parseFaceBySpannable(this, fromHtml));
		}
		date = (TextView) findViewById(R.id.item_date);
		date.setText(entity.getRq());
		findViewById(R.id.relay).setOnClickListener(this);
		ImageView head = (ImageView) findViewById(R.id.item_head);
		ImageLoader.getInstance().displayImage(entity.getImgurl(), head, RoundImage.setRoundImage());
		// pictuer
		findViewById(R.id.item_pictuer).setVisibility(View.VISIBLE);
		findViewById(R.id.item_pictuer_1).setVisibility(View.VISIBLE);
		findViewById(R.id.item_pictuer_2).setVisibility(View.VISIBLE);

		List<String> imgs = entity.getImgs();
		int x = 0;
		// x counts only non-empty paths, so a list with blank entries still sizes the pictures by
		// the real count.
		for (int i = 0; i < imgs.size(); i++) {
			if (!TextUtils.isEmpty(imgs.get(i))) {
				x++;
			}
		}
		setImage(x);

		add = (ImageView) findViewById(R.id.activity_add);
		add.setImageResource(R.drawable.new_add);
		add.setOnClickListener(this);
		add.setVisibility(View.INVISIBLE);
		// 返回
		fanhui = (ImageView) findViewById(R.id.activity_finsh);
		fanhui.setImageResource(R.drawable.new_fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 分配图片位置
	 * 
	 * @param x 有图片的数量
	 */
	private void setImage(int x) {
		for (int i = 0; i < imageId.length; i++) {
			ImageView view = (ImageView) findViewById(imageId[i]);
			if (TextUtils.isEmpty(list.get(i))) {
				// Empty slots among the first three are removed with GONE, while later ones use
				// INVISIBLE and keep their space in the row.
				if (i < 3) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			} else {
				urls.put(imageId[i], list.get(i));
				pathlist.add(list.get(i));
				view.setOnClickListener(this);
				view.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
				// One picture becomes a width-by-width square, two get half the screen width as
				// height, and three or more get a third; with width 1080 and x = 3, the views are
				// 360 pixels tall.
				if (x == 1) {
					linearParams.height = width;
					linearParams.width = width;
				} else if (x == 2) {
					linearParams.height = width / 2;
				} else {
					linearParams.height = width / 3;
				}
				view.setLayoutParams(linearParams);
				// The view shows the URL that Tool.changeSmallImageUrl derives from the path,
				// while pathlist keeps the unchanged path for the pager.
				imageLoader.displayImage(Tool.changeSmallImageUrl("http://bucjrsx.img", list.get(i)),
						view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.activity_add:
			// 编辑按钮
			intent.setClass(this, UploadActivity.class);
			// Czflag 2 is passed to UploadActivity together with the serialized entity, and this
			// screen then finishes.
			intent.putExtra("Czflag", 2);
			Bundle bundle = new Bundle();
			bundle.putSerializable("entity", entity);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		default:
			// Any other clicked view is looked up in urls; views without an entry, such as the
			// relay layout, do nothing.
			String url = urls.get(v.getId());
			if (TextUtils.isEmpty(url)) {
				return;
			}
			// indexOf returns the first match, so with slots 0 and 4 filled, a tap on slot 4 opens
			// the pager at index 1; duplicate paths open at their first copy.
			int num = pathlist.indexOf(url);
			intent.setClass(this, ImagePagerActivity.class);
			intent.putStringArrayListExtra(IMAGES, pathlist);
			intent.putStringArrayListExtra(DESCRPTION, pathlist);
			intent.putExtra(IMAGE_POSITION, num);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Only a Result of "1" has an effect; any other result leaves the screen open without a
		// message.
		if (((String) data.get("Result")).equals("1")) {
			Toast.popupToast(this, (String) data.get("message"));
			finish();
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// The errorMessage argument is not shown; a fixed text is used instead.
		Toast.popupToast(this, "网络有问题，删除失败，请稍后重试");
	}

}
