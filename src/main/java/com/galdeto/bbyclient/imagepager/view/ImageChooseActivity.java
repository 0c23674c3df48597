/*
 * Shows a list of image URLs as swipeable full-screen pages and lets the user tick pages to select
 * them, up to a limit. Selections live in two maps received from the caller: map keys a page index
 * to its trimmed URL, and map2 keys selection order to page index. The check box listener updates
 * both maps and the count on the submit button, and it acts on currentPos, which the page listener
 * keeps current. Submitting or pressing back returns both maps with RESULT_OK, and both maps are
 * also written to saved state so they survive recreation.
 */
package com.galdeto.bbyclient.imagepager.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.imagepager.ctrl.HackyViewPager;
import com.galdeto.bbyclient.photoview.PhotoView;
import com.galdeto.bbyclient.picupload.Bimp;
import com.galdeto.bbyclient.picupload.ImageContents;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImageChooseActivity extends BaseActivity {

	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String IMAGES = "images";
	
	/**
	 * Intent extra holding the page to open first; it defaults to 0 when absent.
	 */
	private static final String IMAGE_POSITION = "image_index";

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private HackyViewPager pager;
	
	//tvHint-->"1/3"; btnSubmit-->"已选0/3"
	private TextView tvHint;
	private CheckBox cbCheckBox;
	private Button btnSubmit;
	/**
	 * One URL per pager page; indices into this list are the keys of map and the values of map2.
	 */
	public List<String> imageUrls;

	//并存放选中的imageUrl
	private Map<Integer, String> map;
	
	//传过来该图片在原map2中的position
	private Map<Integer, Integer> map2;
	
	//编辑时最多可选图片数
	private int maxCount;
	//imageview的current pos,和当前显示数
	private int currentPos,currentCount=0;
	
	private void setView() {
		tvHint = (TextView) findViewById(R.id.textHint);
		cbCheckBox = (CheckBox) findViewById(R.id.cbChecked);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		setView();
		
		map = (Map<Integer, String>) getIntent().getSerializableExtra("map");
		map2 = (Map<Integer, Integer>) getIntent().getSerializableExtra("map2");
		if (savedInstanceState != null) {
			map = (Map<Integer, String>) savedInstanceState.getSerializable("map");
			map2 = (Map<Integer, Integer>) savedInstanceState.getSerializable("map2");
		}
		imageUrls = (List<String>) getIntent().getSerializableExtra(IMAGES);
		//以防万一
		if (imageUrls==null || imageUrls.size()<=0) imageUrls = ImageContents.imageUrlList;
		// Slots left for this session: the requested maximum minus the size of Bimp.drr. With a
		// maxCount extra of 9 and three entries in Bimp.drr the limit is 6, and an empty map shows
		// 已选0/6. The extra defaults to 0, so without it the limit is zero or negative and no page
		// can be ticked.
		maxCount =  getIntent().getIntExtra("maxCount", 0)-Bimp.drr.size();
		int pagerPosition = getIntent().getIntExtra(IMAGE_POSITION, 0);
		currentPos = pagerPosition;
		// The check box starts ticked only if the opening page already has an entry in map.
		cbCheckBox.setChecked(map.get(currentPos)!=null);
		btnSubmit.setText("已选"+map.size()+"/"+maxCount);
		// currentCount starts equal to map.size() and is then kept in step by the check box
		// listener, while the limit check itself reads map.size().
		currentCount = map.size();
		tvHint.setText(pagerPosition + 1 + " / " + imageUrls.size());
		// After recreation the pager reopens at the index written by onSaveInstanceState.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		
		cbCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked already reflects the click, so an unticked box means the user is
				// deselecting the page at currentPos.
				if (!cbCheckBox.isChecked()) {
					map.remove(currentPos);
					currentCount--;
					btnSubmit.setText("已选"+currentCount+"/"+maxCount);
					// map2 keys are selection counts starting at 1 (see the put below), so the
					// scan covers every held key and removes only the first key that points at this page.
					for (Integer i : map2.keySet()) {
						if (map2.get(i)!=null&&map2.get(i)==currentPos) {
							map2.remove(i);
							Log.i("imagegridactvity","map2:"+map2);
							break;
						}
					}
					return;
				}
				// A tick is kept only while fewer than maxCount entries exist. Otherwise the toast
				// shows and the box is unticked again, and both maps stay unchanged.
				if (map.size() < maxCount) {
					// Stores this page's URL without its first six characters.
					map.put(currentPos, imageUrls.get(currentPos).substring(6));
					currentCount++;
					btnSubmit.setText("已选"+currentCount+"/"+maxCount);
					// Key follows the highest key still held, so map2 maps selection order (1, 2, ...)
					// to page index.
					map2.put(map2.isEmpty() ? 1 : Collections.max(map2.keySet()) + 1, currentPos);

				} else {
					Toast.makeText(getApplicationContext(), "最多选择"+maxCount+"张图片", Toast.LENGTH_SHORT).show();
					cbCheckBox.setChecked(false);
				}
				
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both maps go back to the caller as Serializable extras.
				Intent intent = new Intent();
				intent.putExtra("map", (Serializable) map);
				intent.putExtra("map2",(Serializable) map2);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		pager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls);
		pager.setAdapter(adapter);
		pager.setCurrentItem(pagerPosition);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
				// ViewPager calls this repeatedly during a drag, passing the index of the leftmost
				// page being shown, so currentPos, the check box and the hint follow the page as
				// it moves.
				currentPos = pos;
				cbCheckBox.setChecked(map.get(pos)!=null);
				// The hint is one-based: index 0 of three pages shows "1 / 3".
				tvHint.setText(pos + 1 + " / " + imageUrls.size());
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the submit button, so leaving by back still
		// keeps the selection changes made here.
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.putExtra("map", (Serializable) map);
			intent.putExtra("map2",(Serializable) map2);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The pager index and both selection maps are written. onCreate reads them back.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
		outState.putSerializable("map", (Serializable) map);
		outState.putSerializable("map2", (Serializable) map2);
	}

	/**
	 * Creates one page view per URL on demand. The returned layout itself serves as the page key
	 * that isViewFromObject compares against.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private List<String> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(List<String> images) {
			this.images = images;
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
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The layout is inflated without being attached, because the pager container receives
			// it through addView at the end of this method.
			View imageLayout = inflater.inflate(R.layout.item_pager, view, false);
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// Loading is asynchronous: the spinner is visible while loading and hidden on success
			// or failure.
			imageLoader.displayImage(images.get(position), imageView,
			        new SimpleImageLoadingListener() {
				        @Override
				        public void onLoadingStarted(String imageUri, View view) {
					        spinner.setVisibility(View.VISIBLE);
				        }
	
				        @Override
				        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					        String message = null;
					        // Each listed failure type maps to a user message that is shown as a
					        // toast.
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
						        default:
							        break;
					        }
					        Toast.makeText(ImageChooseActivity.this, message, Toast.LENGTH_SHORT).show();
	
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
			return view.equals(object);
		}

		/**
		 * The adapter keeps no state of its own; the current page is saved by onSaveInstanceState
		 * instead.
		 */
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
}
