/*
 * Full-screen viewer that pages through image addresses passed in the starting Intent, with
 * optional descriptions and a start index. showHead refreshes the page counter and description at
 * start and whenever a new page is selected. ImagePagerAdapter builds each page, loading its image
 * into a PhotoView through Universal Image Loader with a spinner while it loads. The current page
 * survives recreation through the saved instance state.
 */
package com.galdeto.bbyclient.imagepager.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.imagepager.ctrl.HackyViewPager;
import com.galdeto.bbyclient.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 全屏图片浏览：左右翻页、双指缩放，顶部显示"第几张 / 共几张"，底部显示图片描述
 */
public class ImagePagerActivity extends BaseActivity {

	/**
	 * Bundle key for the page saved in onSaveInstanceState; the other three keys name the Intent
	 * extras that callers must use.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String IMAGES = "images";
	private static final String DESCRPTION = "descrs";
	private static final String IMAGE_POSITION = "image_index";

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private HackyViewPager pager;
	private TextView tvHint, tvNum;
	private List<String> imageUrls;
	private List<String> descrs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		tvHint = (TextView) findViewById(R.id.tvDescription);
		tvNum = (TextView) findViewById(R.id.tvNum);
		// 返回
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Both lists arrive as Serializable extras; imageUrls must be present because showHead and
		// getCount call size on it, while descrs may be missing.
		imageUrls = (List<String>) getIntent().getSerializableExtra(IMAGES);
		descrs = (List<String>) getIntent().getSerializableExtra(DESCRPTION);
		int pagerPosition = getIntent().getIntExtra(IMAGE_POSITION, 0);
		// A saved position wins over the Intent's index, so recreation keeps the page the user was
		// on.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		showHead(pagerPosition);

		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// The listener is added after this call, so the first page's header comes from the
		// showHead call above.
		pager.setCurrentItem(pagerPosition);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				showHead(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 页码和描述。很多页面把图片地址列表同时当作描述传进来，这种描述（与图片地址相同）不显示
	 */
	private void showHead(int position) {
		// position + 1 is added before string concatenation starts, so index 2 of 5 images shows
		// "3 / 5".
		tvNum.setText(position + 1 + " / " + imageUrls.size());
		// Descriptions are optional per page: a null or shorter list leaves the later pages
		// without text.
		String descr = descrs == null || position >= descrs.size() ? null : descrs.get(position);
		if (!TextUtils.isEmpty(descr) && !descr.equals(imageUrls.get(position))) {
			tvHint.setVisibility(View.VISIBLE);
			tvHint.setText(descr);
		} else {
			tvHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the page being viewed so onCreate can reopen it.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object passed in is the page view returned by instantiateItem, so it can be
			// removed directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching and added explicitly below, so this same view can serve
			// as the page's key.
			View imageLayout = inflater.inflate(R.layout.item_pager, view, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// The spinner is shown when loading starts and hidden again on both completion and
			// failure.
			imageLoader.displayImage(imageUrls.get(position), imageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							String message = null;
							switch (failReason.getType()) {
								case IO_ERROR:
									message = "网络链接失败";
									break;
								case DECODING_ERROR:
									message = "图片不能被解析";
									break;
								case NETWORK_DENIED:
									message = "下载被拒绝";
									break;
								case OUT_OF_MEMORY:
									message = "内存不足";
									break;
								case UNKNOWN:
									message = "未知错误";
									break;
							}
							// The failure type picks the toast text; the spinner is hidden once
							// the message is shown.
							Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key.
			return view.equals(object);
		}
	}
}
