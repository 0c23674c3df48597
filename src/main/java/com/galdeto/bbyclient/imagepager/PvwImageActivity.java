/*
 * Shows a list of images (network URLs or local file paths) in a swipeable pager and lets the user
 * delete or rotate them, then returns the edited list and rotation data to the caller. Four
 * parallel per-position int arrays (angles, cumulative rotate presses, presses made in this
 * screen, and caller flags) are indexed like the image list and must stay aligned with it. The
 * index of the page on screen is tracked in wzpositon and its path in imgurl; the delete and
 * rotate handlers act on them. Each page view is tagged with its path so those handlers can find
 * it with findViewWithTag. Leaving by the back button or the back view goes through onFinish,
 * which settles the angles and sets result code 2.
 */
package com.galdeto.bbyclient.imagepager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.imagepager.ctrl.HackyViewPager;
import com.galdeto.bbyclient.photoview.PhotoView;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.PicLoadTask;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PvwImageActivity extends BaseActivity {

    private static final String STATE_POSITION = "STATE_POSITION";
    private static final String IMAGES = "images";
    /**
     * Intent extra keys for the image list and the starting page; the rotation arrays use literal
     * keys in onCreate and onFinish.
     */
    private static final String IMAGE_POSITION = "image_index";

    private HackyViewPager pager;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<String> images;
    private String imgurl;
    private PhotoView imageRation;
    private boolean httpflag = false;
    private ImagePagerAdapter adapter;
    /**
     * Rotation angle in degrees per position; each press adds 90.
     */
    private int[] rations;
    /**
     * Cumulative rotate presses per position, taken from the caller when given and returned to it.
     */
    private int[] rationTimes;
    /**
     * Rotate presses made since this screen opened; it always starts at zero in onCreate.
     */
    private int[] rationTempTimes;
    /**
     * Per-position flags from the caller's "flag" extra; they change how a local image's angle is
     * applied.
     */
    private int[] intentFlag;
    /**
     * Index of the page currently shown, kept in step with imgurl by the page listener.
     */
    private int wzpositon;

    private void setInit() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();

            }
        });

        findViewById(R.id.iv_isdelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //删除确认框
                AlertDialog alertDialog = new AlertDialog(PvwImageActivity.this);
                alertDialog.builder();
                alertDialog.setTitle("温馨提示");
                alertDialog.setMsg("您确定要删除吗？");
                alertDialog.setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // indexOf and remove both act on the first match, so with duplicate paths
                        // the same entry is used.
                        int ix = images.indexOf(imgurl);

                        boolean f = images.remove(imgurl);
                        // When the path is found, the entries after it in each parallel array move
                        // left, so they still line up with the shorter list.
                        if (ix >= 0) {
                            shiftLeft(rations, ix);
                            shiftLeft(rationTimes, ix);
                            shiftLeft(rationTempTimes, ix);
                            shiftLeft(intentFlag, ix);
                        }
                        // Deleting the last page leaves ix past the end, so it steps back: with 3
                        // images, deleting index 2 leaves size 2, so ix becomes 1.
                        if (ix == images.size()) {
                            --ix;
                        }

                        Log.i(f + "---");
                        if (images.size() == 0) {
                            onFinish();
                        } else {
                            // A fresh adapter rebuilds every page from the shortened list.
                            adapter = new ImagePagerAdapter();
                            pager.setAdapter(adapter);
                            pager.setCurrentItem(ix);
                        }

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

        findViewById(R.id.bt_rotation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both counters rise on every press, before the network and local branches split.
                rationTimes[wzpositon]++;
                rationTempTimes[wzpositon]++;
                if (imgurl.startsWith("http")) {
                    httpflag = true;

                    rations[wzpositon] = rations[wzpositon] + 90;

                    // Each press on a network image writes a new timestamped file under the
                    // bbyimage folder of external storage.
                    final String outfile2 = Environment.getExternalStorageDirectory() + "/bbyimage/bby" + System.currentTimeMillis() + ".jpg";
                    // The URL and index are captured because the user may swipe before the
                    // download finishes, which changes imgurl and wzpositon.
                    final String srcUrl = imgurl;
                    final int pos = wzpositon;
                    new AsyncTask<Void, Void, Drawable>() {
                        Drawable mDrawable = null;

                        @Override
                        protected Drawable doInBackground(Void... args) {
                            mDrawable = new PicLoadTask().loadImageFromNetwork(srcUrl);
                            return mDrawable;
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected void onPostExecute(Drawable drawable) {
                            if (drawable != null) {
                                // The work goes on only when PicLoadTask.Init returns true.
                                if (PicLoadTask.Init(PvwImageActivity.this)) {
                                    Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                                    String f = Tool.savePicToCache(bm, outfile2);
                                    // An empty string from savePicToCache is treated as a failed
                                    // save, and nothing is updated.
                                    if (!f.equals("")) {
                                        imageRation = (PhotoView) pager.findViewWithTag(srcUrl);
                                        if (imageRation != null) {
                                            imageRation.setRotation(rations[pos]);
                                        }
                                        //更新当前图片路径
                                        images.set(pos, outfile2);
                                        // If the user is still on this page, imgurl becomes the
                                        // new local file; otherwise it goes back to the page now
                                        // shown. imgurl is set to outfile2 first because
                                        // rotationBitmap reads its path from imgurl.
                                        String current = (wzpositon == pos) ? outfile2 : imgurl;
                                        imgurl = outfile2;
                                        if (imageRation != null) {
                                            imageRation.setTag(imgurl);
                                        }
                                        rotationBitmap();
                                        imgurl = current;
                                    }

                                }
                            }
                        }

                    }.execute();
                } else {
                    rations[wzpositon] = rations[wzpositon] + 90;

                    imageRation = (PhotoView) pager.findViewWithTag(imgurl);
                    // For flagged images, when every press came from this screen, the angle counts
                    // only this screen's presses. Example: incoming angle 180 and no incoming
                    // count, one press gives times 1, temp 1 and rations 270, so the view turns to
                    // 90.
                    if (intentFlag != null && intentFlag[wzpositon] > 0) {
                        if (rationTimes[wzpositon]==rationTempTimes[wzpositon]){
                            imageRation.setRotation(rationTempTimes[wzpositon]*90);
                        }else{
                            imageRation.setRotation(rations[wzpositon]);
                        }


                    } else {
                        imageRation.setRotation(rations[wzpositon]);
                    }
                    // After the view turns, the file on disk is also rotated by 90 degrees.
                    rotationBitmap();


                }


            }
        });
    }
    private void onFinish(){

    	// Only when a network image was rotated are the first nine angles recomputed from the
    	// press counters.
    	if (httpflag){
    		//网络图片
			for (int i=0; i<9; i++) {

				if (rationTempTimes[i]!=0){
					// With equal counters the angle resets to 0. Example: incoming count 2 plus
					// one press gives times 3 and temp 1, so the angle becomes 1 × 90 = 90.
					if (rationTimes[i]==rationTempTimes[i]){
						//被设置重新回到0位置
						rations[i]=0;
	    			}else{
						rations[i]	=rationTempTimes[i]*90;
    				}

				}

			}
		}



        Intent intent = new Intent();
        // The cast assumes the list read in onCreate is an ArrayList.
        intent.putStringArrayListExtra(IMAGES, (ArrayList<String>) images);
        intent.putExtra("rations", rations);
        intent.putExtra("rationtimes", rationTimes);
        intent.putExtra("rationtemptimes", rationTempTimes);
        setResult(2, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The back key goes through onFinish so that the result is delivered, and true marks the
        // event as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onFinish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvw_image);

        // The rotation arrays default to nine zeros when the caller sends none, so they assume at
        // most nine images.
        images = (List<String>) getIntent().getSerializableExtra(IMAGES);
        rations = getIntent().getIntArrayExtra("rations");
        rationTimes = getIntent().getIntArrayExtra("rationtimes");
        if (rationTimes==null){
            rationTimes = new int[9];
            for(int i=0;i<9;i++){
                rationTimes[i]=0;
            }
        }

        rationTempTimes = new int[9];
        for(int i=0;i<9;i++){
            rationTempTimes[i]=0;
        }
        intentFlag = getIntent().getIntArrayExtra("flag");
        if (rations == null) {
            rations = new int[9];
            for (int i = 0; i < 9; i++) {
                rations[i] = 0;
            }

        }

        int pagerPosition = getIntent().getIntExtra(IMAGE_POSITION, 0);
        // The click listeners read pager only when clicked, so attaching them before pager is
        // assigned is fine.
        setInit();
        imgurl = images.get(pagerPosition);
        wzpositon = pagerPosition;

        pager = (HackyViewPager) findViewById(R.id.pager);
        adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(pagerPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // ViewPager calls this repeatedly during a drag with the index of the leftmost
                // visible page; once the scroll settles, that index is the page on screen.
                wzpositon = position;
                imgurl = images.get(position);
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Inflates one page per image on demand and uses the inflated layout itself as the page's key
     * object.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater = getLayoutInflater();

        ImagePagerAdapter() {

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

            View imageLayout = inflater.inflate(R.layout.item_pager, view, false);


            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // Network images load through ImageLoader with a spinner shown until the load
            // completes or fails.
            if (images.get(position).startsWith("http")) {
                imageView.setTag(images.get(position));
                imageLoader.displayImage(images.get(position), imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failure type not listed leaves message null for the toast.
                        String message = null;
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
                        Toast.makeText(PvwImageActivity.this, message, Toast.LENGTH_SHORT).show();

                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });

            } else {
                // A flagged local image shows its stored angle only after at least one recorded
                // press; an unflagged one always shows it when the index is inside the array.
                if (intentFlag != null && intentFlag[position] == 1) {
                    if (rationTimes[position] > 0) {
                        if (rations != null && position < rations.length) {
                            imageView.setRotation(rations[position]);
                        }
                    }
                } else {
                    if (rations != null && position < rations.length) {
                        imageView.setRotation(rations[position]);
                    }
                }

                // The prefix turns the local path into a file URI that ImageLoader can load.
                imageLoader.displayImage("file:/" + images.get(position), imageView);
            }
            view.addView(imageLayout, 0);
            // The tag is the image's current path, which the rotate and delete handlers look up
            // with findViewWithTag.
            imageView.setTag(images.get(position));
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page's layout view as its key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

    }


    /**
     * Moves elements after ix one slot left and zeroes the last slot: [5,6,7] with ix 1 becomes
     * [5,7,0]. A null array or an index past the end is left unchanged.
     */
    private static void shiftLeft(int[] a, int ix) {
        if (a == null || ix >= a.length) {
            return;
        }
        for (int i = ix; i + 1 < a.length; i++) {
            a[i] = a[i + 1];
        }
        a[a.length - 1] = 0;
    }

    /**
     * Rotates the image file named by imgurl by 90 degrees and writes it back over the same path
     * as a JPEG at quality 100.
     */
    private void rotationBitmap() {
        Bitmap srcBitmap = BitmapFactory.decodeFile(imgurl);
        // A network URL or a missing file does not decode, so nothing is written.
        if (srcBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90); // 旋转角度

        srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                srcBitmap.getHeight(), matrix, true);
        try {
            FileOutputStream out = new FileOutputStream(imgurl);
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // The rotated bitmap is recycled once saved, since only the file is used afterward;
            // any exception while writing is caught and ignored.
            if (!srcBitmap.isRecycled()) {
                srcBitmap.recycle();
                System.gc();
            }
        } catch (Exception e) {

        }
    }
}
