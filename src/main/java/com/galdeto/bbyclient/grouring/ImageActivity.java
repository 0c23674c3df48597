/*
 * Shows a list of images full screen in a swipeable pager and lets the user rotate, share,
 * download or delete the image on screen. The image URLs, descriptions and image IDs arrive
 * through the Intent as three lists that stay index-aligned. The page-scroll listener keeps imgUrl
 * and wzpositon pointing at the current image, and the button handlers find its index with
 * indexOf(imgUrl). A delete posts a request through NetworkUtil, and the reply comes back in
 * onDataReceived or onErrorOccured, which trim the lists and rebuild the pager. On exit, onfinish
 * undoes the URL rewriting and returns the remaining list with result code 2.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.ctrl.HackyViewPager;
import com.galdeto.bbyclient.photoview.PhotoView;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.PicLoadTask;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.UPLoadingDialog;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageActivity extends BaseActivity implements NetworkInterface {

	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Keys for the Intent extras; the three list extras are read as List<String> and must line up
	 * index by index.
	 */
	private static final String IMAGE_POSITION = "image_index";
	private static final String IMAGES = "images";
	private static final String DESCRPTION = "descrs";
	private static final String IMAGESID = "imagesID";
	private UPLoadingDialog dialog;
	private PhotoView imageRation;
	private TextView tvHint, tvNum;
	private RelativeLayout rl_head;
	private LinearLayout rl_root;
	private HackyViewPager pager;
	private ImagePagerAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String imgUrl;
	private String xjid;
	private String operid;
	/**
	 * Index of the page last reported by onPageScrolled; the rotate button uses it to pick the
	 * PhotoView in imageList.
	 */
	private int wzpositon;
	/**
	 * Read from the Intent and sent unchanged with the delete request.
	 */
	private int flag;
	/**
	 * One PhotoView slot per image, filled by instantiateItem; a slot stays null until the pager
	 * has created that page.
	 */
	private PhotoView[] imageList;
	private NetworkUtil networkUtil;
	/**
	 * Rotation in degrees for the current page, reset to 0 by every onPageScrolled call; three
	 * presses give 270.
	 */
	private int ration = 0;
	private boolean isOnClick = false;
	private List<String> imageUrls;
	private List<String> descrs;
	private List<String> imgIds;
	/**
	 * Set when onCreate has rewritten the URLs with Tool.changeFastUrl, so onfinish knows to apply
	 * the inverse.
	 */
	private boolean isChangeFastUrl = false;

	protected void setView() {
		// 初始化内容
		tvHint = (TextView) findViewById(R.id.tvDescription);
		tvNum = (TextView) findViewById(R.id.tvNum);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		rl_root = (LinearLayout) findViewById(R.id.ll_root);
		// 返回
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onfinish();
			}
		});
		// 旋转
		findViewById(R.id.bt_rotation).setVisibility(View.VISIBLE);
		findViewById(R.id.bt_rotation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The angle keeps growing and is never wrapped: a fifth press gives 450, which
				// looks the same as 90.
				ration = ration + 90;
				imageRation = imageList[wzpositon];
				imageRation.setRotation(ration);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);
		// Shown while a delete request runs and dismissed in both network callbacks.
		dialog = new UPLoadingDialog(this, "正在删除");
		dialog.setTextColor(Color.WHITE);
		setView();
		networkUtil = new NetworkUtil(this);
		// 获取图片列表
		imageUrls = (List<String>) getIntent().getSerializableExtra(IMAGES);
		if(imageUrls != null && imageUrls.size() > 0){
			// The URLs are rewritten in place in the list taken from the Intent, and that same
			// list object is handed back in onfinish.
			isChangeFastUrl = true;
			for(int i=0;i<imageUrls.size();i++){
				String temp = Tool.changeFastUrl(imageUrls.get(i));
				imageUrls.set(i, temp);
			}
		}

		descrs = (List<String>) getIntent().getSerializableExtra(DESCRPTION);
		// 图片id
		imgIds = (List<String>) getIntent().getSerializableExtra(IMAGESID);
		xjid = getIntent().getStringExtra("xjid");
		operid = getIntent().getStringExtra("operid");
		flag = getIntent().getIntExtra("flag", 0);

		int pagerPosition = getIntent().getIntExtra(IMAGE_POSITION, 0);
		// Requires imageUrls and descrs to be non-null and to hold an entry at pagerPosition.
		imgUrl = imageUrls.get(pagerPosition);
		if (!TextUtils.isEmpty(descrs.get(pagerPosition))) {
			tvHint.setVisibility(View.VISIBLE);
			tvHint.setText(descrs.get(pagerPosition));
		} else {
			tvHint.setVisibility(View.GONE);
		}

		tvNum.setText(pagerPosition + 1 + " / " + imageUrls.size());
		imageList = new PhotoView[imageUrls.size()];
		if (savedInstanceState != null) {
			// A saved position replaces the Intent position only for setCurrentItem; the caption
			// and counter were already set from the Intent index.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		// 图片分享
		findViewById(R.id.btnshare).setVisibility(View.VISIBLE);
		findViewById(R.id.btnshare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// indexOf returns the first match, so if a URL appears twice, the description of
				// its first copy is used.
				int i = imageUrls.indexOf(imgUrl);
				String str = descrs.get(i);
				if(TextUtils.isEmpty(str)){
					str = "来自宝宝云的图片分享";
				}

				UMImage image;
				if (!TextUtils.isEmpty(imgUrl)) {
					image = new UMImage(ImageActivity.this, imgUrl);//设置缩略图
				} else {
					image = new UMImage(ImageActivity.this, R.drawable.shareicon);
				}
				SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
						SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE};
				Log.i("share","str:"+str);
				Log.i("share","imgurl:"+imgUrl);
				//分享图文
				UMWeb web = new UMWeb(imgUrl);
				web.setTitle("成长档案");//标题
				web.setThumb(image);  //缩略图
				web.setDescription(str);//描述

				new ShareAction(ImageActivity.this).setDisplayList(displaylist)
						.withText(str)
						.withMedia(web)
						.setCallback(umShareListener).open();
			}
		});
		// 图片删除
		findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog(ImageActivity.this);
				alertDialog.builder();
				alertDialog.setTitle("温馨提示");
				alertDialog.setMsg("您确定要删除吗？");
				alertDialog.setPositiveButton("删除", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index found from imgUrl selects the image ID sent as artid, which
						// relies on imgIds being aligned with imageUrls.
						int i = imageUrls.indexOf(imgUrl);
						RequestParams params = new RequestParams(URLList.ROOT
								+":8000/app/app/j_1_3.aspx");
						params.addParameter("xjid", xjid);
						params.addParameter("flag", String.valueOf(flag));
						params.addParameter("modflag", "3");
						params.addParameter("artid", imgIds.get(i));// 成长档案图片的列表ID
						params.addParameter("operid", operid);// 操作人id
						Log.i(params.getParameterMap().toString());
						dialog.show();
						// Request code 1; the reply arrives in onDataReceived or onErrorOccured on
						// this activity.
						networkUtil.requestDataByPost(1, params);
					}
				});
				alertDialog.setNegativeButton("保留", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				alertDialog.show();
			}
		});
		// 图片下载
		findViewById(R.id.btnDownload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.popupToast(ImageActivity.this, "正在保存图片……");
				AsyncTask<Void, Void, Drawable> task = new AsyncTask<Void, Void, Drawable>() {
					Drawable mDrawable = null;

					@Override
					protected Drawable doInBackground(Void... arg0) {
						// Reads the imgUrl field when the background work starts, so swiping just
						// before that point downloads the newly shown image.
						mDrawable = new PicLoadTask().loadImageFromNetwork(imgUrl);
						return mDrawable;
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(Drawable result) {
						if (result != null) {
							// Saving happens only when PicLoadTask.Init returns true; otherwise
							// nothing more is shown after the first toast.
							if (PicLoadTask.Init(ImageActivity.this)) {
								String path = PicLoadTask.savePic(
										((BitmapDrawable) result).getBitmap(),
										PicLoadTask.getPicNameFromUrl(imgUrl));
								// savePic returns an empty string on failure and the file path on
								// success.
								if (!path.equals("")) {
									Toast.popupToast(ImageActivity.this,
											"保存成功(" + path + ")");
									updateGallery(path);
								} else {
									Toast.popupToast(ImageActivity.this, "保存失败");
								}
							}
						}
					}
				};
				task.execute(new Void[0]);
			}
		});
		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(pagerPosition);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				// ViewPager calls this many times during a drag, with position set to the leftmost
				// visible page, so the current image can change before the swipe settles.
				wzpositon = position;
				ration = 0;
				if (!TextUtils.isEmpty(descrs.get(position))) {
					tvHint.setVisibility(View.VISIBLE);
					tvHint.setText(descrs.get(position));
				} else {
					tvHint.setVisibility(View.GONE);
				}
				tvNum.setText(position + 1 + " / " + imageUrls.size());
				setImgUrl(imageUrls.get(position));
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageSelected(int arg0) {
			}
		});
	}
	/**
	 * Turns the outcome of a share into a toast that names the platform.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}
		@Override
		public void onResult(SHARE_MEDIA share_media) {
			Toast.popupToast(ImageActivity.this, share_media + " 分享成功啦");
		}
		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Toast.popupToast(ImageActivity.this, share_media + " 分享失败啦");

		}
		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.popupToast(ImageActivity.this, share_media + " 分享取消了");
		}
	};
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			new UMImage(ImageActivity.this, imgUrl);//设置缩略图

			new ShareAction(ImageActivity.this)
					.setPlatform(share_media)
					.setCallback(umShareListener)
					.share();
		}
	};
	/**
	 * Creates one page per URL, stores its PhotoView in imageList and loads the image with the
	 * Universal Image Loader.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		ImagePagerAdapter() {
			inflater = getLayoutInflater();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager, view, false);
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// Recorded so that the rotate button can reach the view for this position.
			imageList[position] = imageView;
			// Both "http" and "https" URLs take this branch, with a spinner and a failure toast;
			// any other string is loaded as a local file path.
			if (imageUrls.get(position).startsWith("http")) {
				imageLoader.displayImage(imageUrls.get(position), imageView,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								String message = null;
								// A failure type not listed here leaves message null when the
								// toast is shown.
								switch (failReason.getType()) {
									case IO_ERROR:
										message = getString(R.string.internet_error);
										break;
									case DECODING_ERROR:
										message = getString(R.string.image_canot_decode);
										break;
									case NETWORK_DENIED:
										message = getString(R.string.download_denied);
										break;
									case OUT_OF_MEMORY:
										message = getString(R.string.out_of_memory);
										break;
									case UNKNOWN:
										message = getString(R.string.unknown_error);
										break;
								}
								Toast.popupToast(ImageActivity.this, message);
								spinner.setVisibility(View.GONE);
							}
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}
						});
			} else {
				// The path is appended straight after "file:/", and this branch has no spinner or
				// failure handling.
				imageLoader.displayImage("file:/" + imageUrls.get(position), imageView);
			}
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

	}
	protected void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * 分享回调
	 */
	@Override
	protected void onActivityResult(int reqestCode, int resultCode, Intent data) {
		super.onActivityResult(reqestCode, resultCode, data);
		// Passes the result to UMShareAPI so that share flows that go through another activity can
		// reach umShareListener.
		UMShareAPI.get(this).onActivityResult(reqestCode, resultCode,data);
	}

	// 保存图片后更新图片库
	private void updateGallery(String filename) {
		// Asks the media scanner to index the saved file so that it appears in the gallery; the
		// callback only logs.
		MediaScannerConnection.scanFile(this, new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});
		return;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the pager's current page, which onCreate reads back.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// The index is taken before the URL is removed, and the same index is then removed from
		// descrs and imgIds if it is in range.
		int i = imageUrls.indexOf(imgUrl);
		boolean bo = imageUrls.remove(imgUrl);
		// 描述和图片id与图片列表按下标对应，需同步删除
		if (i >= 0) {
			if (i < descrs.size()) {
				descrs.remove(i);
			}
			if (i < imgIds.size()) {
				imgIds.remove(i);
			}
		}
		// If the deleted image was the last one, step back one. For example, with 3 images,
		// deleting index 2 leaves a size of 2, so i becomes 1.
		if (i == imageUrls.size()) {
			i = i - 1;
		}
		Log.i(bo + "---");
		// Deleting the only image closes the viewer and returns an empty list.
		if (imageUrls.size() == 0) {
			onfinish();
		} else {
			// A new adapter makes the pager rebuild every page from the shortened lists.
			adapter = new ImagePagerAdapter();
			pager.setAdapter(adapter);
			pager.setCurrentItem(i);
		}
		Toast.popupToast(ImageActivity.this, "删除成功");
		dialog.dismiss();

	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Only the dialog is closed; the lists and the pager stay unchanged.
		Toast.popupToast(ImageActivity.this, "删除失败");
		dialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onfinish so that the caller always receives the current list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onfinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Restores the original URLs, returns the list under "images" with result code 2, and closes;
	 * the list from the Intent must be an ArrayList for the cast to succeed.
	 */
	private void onfinish() {
		if(isChangeFastUrl && imageUrls != null && imageUrls.size() > 0){
			for(int i=0;i<imageUrls.size();i++){
				String temp = Tool.inverseChangeFastUrl(imageUrls.get(i));
				imageUrls.set(i, temp);
			}
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
		setResult(2, intent);
		finish();
	}
}
