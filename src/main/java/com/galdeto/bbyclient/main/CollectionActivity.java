/*
 * Shows the user's saved posts in a pull-to-refresh list and lets each one be removed. Every
 * request goes through the shared NetworkUtil with a request code: 1 loads or reloads the first
 * page, 2 appends the next page, and 3 deletes one saved post. onDataReceived switches on that
 * code. The cid field is the paging cursor shared by these paths: it starts at "0", is overwritten
 * from each list reply, and an empty value stops further load-more requests. xjid and xjflag are
 * read from the "info" preferences in onCreate and added to every URL.
 */
package com.galdeto.bbyclient.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.jygy.JYGYVideoActivity;
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* 我的收藏*/
public class CollectionActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	// 图片浏览需要的key
	private static final String IMAGES = "images";//ArrayList
	private static final String IMAGE_POSITION = "image_index";//int
	private static final String DESCRPTION = "descrs";//ArrayList

	private PullableListView listview;
	private QuickAdapter<CollectionEntity> adapter;
	private String artid, cid = "0", updownflag = "0", xjid, xjflag;
	/**
	 * Both templates begin at a port. URL takes cid, direction flag, xjid and xjflag, and the
	 * direction is always written literally ("0" for the first page, "1" for the next). URL2 takes
	 * cid, artid, xjid, xjflag and an operation flag, for which the delete button passes "2".
	 */
	private static final String URL = ":8000/app/app/j_16_0.aspx?cid=%s&updownflag=%s&xjid=%s&xjflag=%s";
	private static final String URL2 = ":8000/app/app/j_16_1.aspx?cid=%s&artid=%s&xjid=%s&xjflag=%s&czflag=%s";
	private NetworkUtil networkUtil;
	private LoadingDialog dialog;
	private PullToRefreshLayout refreshLayout;
	private int page;
	/**
	 * Holds the row whose delete request is in flight, so that case 3 of onDataReceived can remove
	 * it. A second delete tap before the reply overwrites it, and then only the later row is
	 * removed.
	 */
	private CollectionEntity collectionEntity;

	//图文混排图片ID
	private int[] imagId = new int[] { R.id.iv_imgurl1, R.id.iv_imgurl2, R.id.iv_imgurl3, R.id.iv_imgurl11, R.id.iv_imgurl12, R.id.iv_imgurl13, R.id.iv_imgurl21, R.id.iv_imgurl22, R.id.iv_imgurl23, };
	/**
	 * Read once in onCreate and passed to every setSize call that lays out the image tiles.
	 */
	private int width;//屏幕宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		networkUtil = new NetworkUtil(this);

		// 左上角返回键
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		this.listview = (PullableListView) findViewById(R.id.today_listview);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refreash));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
					// 下拉刷新操作
					pullToRefreshLayout.refreshFinish(0);
			}
			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
					// 加载操作
					pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		((TextView) findViewById(R.id.activity_title)).setText("我的收藏");
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		xjid = sp.getString("xjid", "");
		xjflag = sp.getString("xjflag", "");
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);

		// Starts empty. Rows arrive as maps from the server, and replaceAll or addAll turn them
		// into CollectionEntity objects. convert runs for each shown row and has to reset every
		// view it touches, because a row view can be reused for a different item.
		adapter = new QuickAdapter<CollectionEntity>(getApplicationContext(), R.layout.item_collection, new ArrayList<CollectionEntity>(), CollectionEntity.class) {
			@Override
			protected void convert(BaseAdapterHelper helper, final CollectionEntity item) {
				final String artidTemp = item.getArtid();
				final String cidTemp = item.getCid();
			
				// Deletion sends the item's own cid and artid with operation flag "2" under
				// request code 3, so the reply lands in the delete branch of onDataReceived.
				helper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						collectionEntity = item;
						String url = String.format(URL2, cidTemp, artidTemp, xjid, xjflag,"2");
						RequestParams params = new RequestParams(url);
						networkUtil.requestData(3, params);
						dialog.show();
					}
				});
				
				
				
			
				// Any memo other than exactly "正常" marks a blocked post: its memo text replaces
				// the avatar and date, and all nine grid slots are cleared. getMemo() must not be
				// null here, or equals throws.
				if(!item.getMemo().equals("正常")){//如果是被屏蔽
					Log.i("colletest", "t:"+item.getMemo());
					helper.setText(R.id.tv_memo, item.getMemo());
					helper.setVisible(R.id.tv_memo, true);
					helper.setVisible(R.id.iv_t_img, false);
					helper.setVisible(R.id.tv_topdate, false);
					for(int i=0;i<9;i++){
						helper.setImageUrl(imagId[i], "");
						helper.setVisible(imagId[i], false);
					}
				}else{ 
					helper.setVisible(R.id.tv_memo, false);
					helper.setVisible(R.id.iv_t_img, true);
					helper.setVisible(R.id.tv_topdate, true);
				}
				helper.setText(R.id.tv_t_name, item.getT_name());// 老师姓名
				helper.setText(R.id.tv_title, item.getTitle());// 老师发表标题

				helper.setVisible(R.id.tv_title, item.getTitle());// 老师发表标题
				helper.setVisible(R.id.tv_content, item.getContent());// 老师发表内容
				helper.setText(R.id.tv_content, ExpressionTool.parseFaceByText(CollectionActivity.this, item.getContent()));// 老师发表内容:并将文字表情进行UBB解析
				helper.setAutoLinck(R.id.tv_content, CollectionActivity.this);
				helper.setText(R.id.tv_topdate, item.getDate());// 老师发表时间

				helper.setVisible(R.id.iv_t_img, item.getT_img());
				helper.setRoundImageUrl(R.id.iv_t_img, item.getT_img());// 老师头像

				helper.setVisible(R.id.iv_imgurl1, item.getImgurl1());// 老师发表内容的图片1
				helper.setVisible(R.id.ll_imgurl1, item.getImgurl1());// 老师发表内容的图片1
				helper.setVisible(R.id.iv_imgurl2, item.getImgurl2());// 老师发表内容的图片2
				helper.setVisible(R.id.iv_imgurl3, item.getImgurl3());// 老师发表内容的图片3
				Log.i("jygyupimage", item.getImgurl1());
				Log.i("jygyupimage", "hou"+Tool.changeSmallImageUrl("http://photos.example", item.getImgurl1()));
				// Thumbnails come from Tool.changeSmallImageUrl applied to each stored URL. The
				// tap handlers below still pass the unchanged imgurl list to the pager.
				helper.setImageUrl(R.id.iv_imgurl1, Tool.changeSmallImageUrl("http://photos.example", item.getImgurl1()), null);// 老师发表内容的图片1
				helper.setImageUrl(R.id.iv_imgurl2, Tool.changeSmallImageUrl("http://photos.example", item.getImgurl2()), null);// 老师发表内容的图片2
				helper.setImageUrl(R.id.iv_imgurl3, Tool.changeSmallImageUrl("http://photos.example", item.getImgurl3()), null);// 老师发表内容的图片3
				//图文混排网络加载
				final ArrayList<String> imgurl = item.getImgurl();
				// Fills grid slots in order from imgurl. imagId has nine ids, so the list must
				// hold at most nine URLs. With four URLs, slots 0 to 3 (iv_imgurl1, 2, 3 and 11)
				// are loaded.
				for(int i=0;i<imgurl.size();i++){
					helper.setImageUrl(imagId[i], Tool.changeSmallImageUrl("http://photos.example", imgurl.get(i).toString()), null);
					helper.setVisible(imagId[i], imgurl.get(i).toString());
				}
				//图文混排网络加载,空出部分设置为空
				for(int i=imgurl.size();i<9;i++){
					helper.setImageUrl(imagId[i], "", null);
					helper.setVisible(imagId[i], false);
				}
			    
				// An imgurl2 ending in ".mp4" marks a video post: the play icon shows, the first
				// tile gets count 1, and slots 2 and 3 are hidden. Otherwise the count passed to
				// setSize follows the list size. One URL gives 1 on the first tile, two give 2 on
				// the first two tiles, and any other size, including zero, gives 3 on the first
				// three.
				if(item.getImgurl2().endsWith(".mp4")){
					helper.setVisible(R.id.ivplay, true);	
					helper.setSize(width, R.id.ll_imgurl1, 1);
					helper.setVisible(R.id.iv_imgurl2, false);
					helper.setVisible(R.id.iv_imgurl3, false);
				}else{
					helper.setVisible(R.id.ivplay, false);	
					if(imgurl.size()==1){
						helper.setSize(width, R.id.ll_imgurl1, 1);	
					}else if(imgurl.size()==2){
						helper.setSize(width, R.id.ll_imgurl1, 2);
						helper.setSize(width, R.id.iv_imgurl2, 2);
					}else{
						helper.setSize(width, R.id.ll_imgurl1, 3);
						helper.setSize(width, R.id.iv_imgurl2, 3);
						helper.setSize(width, R.id.iv_imgurl3, 3);
					}
				}
				
				// Repeats the hiding for blocked posts, because the steps since the first check
				// made the avatar, first tile and grid visible again from the item's fields.
				if(!item.getMemo().equals("正常")){//如果是被屏蔽,头像和图片保持隐藏
					helper.setVisible(R.id.iv_t_img, false);
					helper.setVisible(R.id.ll_imgurl1, false);
					helper.setVisible(R.id.ivplay, false);
					for(int i=0;i<9;i++){
						helper.setImageUrl(imagId[i], "");
						helper.setVisible(imagId[i], false);
					}
				}
				
				// The tag carries imgurl2 so the click handler can tell a video from an image at
				// tap time. getTag must return a non-null String, or endsWith throws.
				helper.setTag(R.id.iv_imgurl1, item.getImgurl2());//（此为视频）
				helper.setOnClickListener(R.id.iv_imgurl1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tag = (String) v.getTag();
						if(tag.endsWith(".mp4")){
							Intent intent = new Intent(CollectionActivity.this,  JYGYVideoActivity.class);
							intent.putExtra("url", tag);
							startActivity(intent);
						}else{
							// A non-video tap opens the pager at index 0, passing imgurl as both
							// the image list and the descriptions.
							Intent intent = new Intent(CollectionActivity.this, ImagePagerActivity.class);
							intent.putStringArrayListExtra(IMAGES, imgurl);
							intent.putStringArrayListExtra(DESCRPTION, imgurl);
							intent.putExtra(IMAGE_POSITION, 0);
							startActivity(intent);
						}

					}
				});

				// Each tile opens the same pager at its own slot index, which matches its position
				// in imagId: iv_imgurl2 is 1, iv_imgurl3 is 2, and iv_imgurl11 to iv_imgurl23 are
				// 3 to 8.
				helper.setOnClickListener(R.id.iv_imgurl2, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CollectionActivity.this, ImagePagerActivity.class);
						intent.putStringArrayListExtra(IMAGES, imgurl);
						intent.putStringArrayListExtra(DESCRPTION, imgurl);
						intent.putExtra(IMAGE_POSITION, 1);
						startActivity(intent);
					}
				});

				helper.setOnClickListener(R.id.iv_imgurl3, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CollectionActivity.this, ImagePagerActivity.class);
						intent.putStringArrayListExtra(IMAGES, imgurl);
						intent.putStringArrayListExtra(DESCRPTION, imgurl);
						intent.putExtra(IMAGE_POSITION, 2);
						startActivity(intent);
					}
				});
				//图文混排版 点击浏览大图功能
				helper.setOnClickListener(R.id.iv_imgurl11, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CollectionActivity.this, ImagePagerActivity.class);
						intent.putStringArrayListExtra(IMAGES, imgurl);
						intent.putStringArrayListExtra(DESCRPTION, imgurl);
						intent.putExtra(IMAGE_POSITION, 3);
						startActivity(intent);
					}
				});
				//图文混排版 点击浏览大图功能
				helper.setOnClickListener(R.id.iv_imgurl12, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CollectionActivity.this, ImagePagerActivity.class);
						intent.putStringArrayListExtra(IMAGES, imgurl);
						intent.putStringArrayListExtra(DESCRPTION, imgurl);
						intent.putExtra(IMAGE_POSITION, 4);
						startActivity(intent);
					}
				});
				//图文混排版 点击浏览大图功能
				helper.setOnClickListener(R.id.iv_imgurl13, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CollectionActivity.this, ImagePagerActivity.class);
						intent.putStringArrayListExtra(IMAGES, imgurl);
						intent.putStringArrayListExtra(DESCRPTION, imgurl);
						intent.putExtra(IMAGE_POSITION, 5);
						startActivity(intent);
					}
				});
				//图文混排版 点击浏览大图功能
				helper.setOnClickListener(R.id.iv_imgurl21, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CollectionActivity.this, ImagePagerActivity.class);
						intent.putStringArrayListExtra(IMAGES, imgurl);
						intent.putStringArrayListExtra(DESCRPTION, imgurl);
						intent.putExtra(IMAGE_POSITION, 6);
						startActivity(intent);
					}
				});
				//图文混排版 点击浏览大图功能
				helper.setOnClickListener(R.id.iv_imgurl22, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CollectionActivity.this, ImagePagerActivity.class);
						intent.putStringArrayListExtra(IMAGES, imgurl);
						intent.putStringArrayListExtra(DESCRPTION, imgurl);
						intent.putExtra(IMAGE_POSITION, 7);
						startActivity(intent);
					}
				});
				//图文混排版 点击浏览大图功能
				helper.setOnClickListener(R.id.iv_imgurl23, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CollectionActivity.this, ImagePagerActivity.class);
						intent.putStringArrayListExtra(IMAGES, imgurl);
						intent.putStringArrayListExtra(DESCRPTION, imgurl);
						intent.putExtra(IMAGE_POSITION, 8);
						startActivity(intent);
					}
				});
				
				helper.setOnClickListener(R.id.ll_huitie, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				
			}
		};
		listview.setAdapter(adapter);

		// The first load uses cursor "0" and direction "0" under request code 1, the same code as
		// pull-down refresh, so it replaces the list. The loading dialog shown here is dismissed
		// in both onDataReceived and onErrorOccured.
		final String url = String.format(URL, cid, "0", xjid, xjflag);
		Log.i("collectionactivity", "formatdata:"+url);
		RequestParams params = new RequestParams(url);
		dialog.show();
		networkUtil.requestData(1, params);// 1刷新
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		Log.i("collectionactivity", "data:"+data);
		dialog.dismiss();
		Log.i("collectionactivity", "cid:"+cid);
		// Cases 1 and 2 read "data" as a list of maps and take the next cursor from "cid". Case 3
		// leaves cid untouched, so the load-more state set below still reflects the last list
		// reply.
		switch (what) {
		case 1: {// 下拉刷新
			List<Map<String, Object>> mapList = (List<Map<String, Object>>) data.get("data");
			cid = (String) data.get("cid");
			adapter.replaceAll(mapList, CollectionEntity.class);
			break;
		}

		case 2: {// 上滑加载更多
			cid = (String) data.get("cid");
			List<Map<String, Object>> mapList = (List<Map<String, Object>>) data.get("data");
			adapter.addAll(mapList, CollectionEntity.class);
			break;
		}
		case 3: {// 删除收藏
			dialog.dismiss();
			// remove relies on CollectionEntity equality with the stored row. notifyDataSetChanged
			// then redraws the list without the deleted entry.
			List<CollectionEntity> list = adapter.getDataList();
			list.remove(collectionEntity);
			adapter.notifyDataSetChanged();
			String message = data.get("Message").toString();
			Toast.popupToast(this, "删除成功！");
			break;
		}
		}

		// Runs after every branch. It finishes any pending refresh with state 6, and finishes
		// load-more with 9 when the cursor is empty; 9 is the same state onLoadMore uses when it
		// declines to send a request.
		refreshLayout.refreshFinish(6);
		// cid 为空表示没有更多数据
		if (TextUtils.isEmpty(cid)) {
			refreshLayout.loadmoreFinish(9);
		} else {
			refreshLayout.loadmoreFinish(6);
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Ends both gesture states with 7 whichever request failed, so a failed delete or first
		// load also resets them. cid keeps its previous value.
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
		Toast.popupToast(this, errorMessage);
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long index) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down always asks for the first page with cursor "0" under code 1, without showing
		// the dialog. The cid field is only replaced when the reply arrives.
		String url = String.format(URL, "0", "0", xjid, xjflag);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// With an empty cursor no request is sent and the gesture ends at once. Otherwise
		// direction "1" and code 2 fetch the page after cid, and the reply is appended.
		if (TextUtils.isEmpty(cid)) {
			refreshLayout.loadmoreFinish(9);
		} else {
			String url = String.format(URL, cid, "1", xjid, xjflag);
			RequestParams params = new RequestParams(url);
			networkUtil.requestData(2, params);//加载更多2
		}
	}
}
