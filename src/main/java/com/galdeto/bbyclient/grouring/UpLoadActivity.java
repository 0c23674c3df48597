/*
 * Lets the user collect up to nine photos from the camera or a gallery screen, shows them as
 * thumbnails in a grid that ends with an add cell, and uploads them with a text description. Three
 * lists are kept in step by index: UpPath.imagsList holds full-size copies, UpPath.smallList holds
 * thumbnails and upList holds the object names used for storage, so every add, filter and remove
 * must touch all three at the same index. New photos arrive through onActivityResult for the
 * camera, or through Bimp.drr, which onResume drains. Uploading runs on a worker thread that sends
 * each full-size file to OSS in order and checks a flag set by the main-thread handler; only when
 * every file succeeds does it post the form, and onDataReceived then clears the lists and closes
 * the screen.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.galdeto.bbyclient.BaseeActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.PvwImageActivity;
import com.galdeto.bbyclient.picupload.Bimp;
import com.galdeto.bbyclient.picupload.GalleryActivity;
import com.galdeto.bbyclient.picupload.UpPath;
import com.galdeto.bbyclient.utils.ISRefresh;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.PhotoRorate;
import com.galdeto.bbyclient.utils.TextNum;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.UPLoadingDialog;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.utils.UpOss;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UpLoadActivity extends BaseeActivity implements NetworkInterface, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Path appended to URLList.ROOT to form the endpoint that receives the finished form in
     * upLoad.
     */
    public static final String URL = ":8000/app/app/j_1_3.aspx";
    private GridView gridView;
    private PicterAdapter adapter;
    /**
     * Storage object names, one per entry of UpPath.imagsList and at the same index; upLoad sends
     * entry i as imgurl(i+1) and uses it as the OSS key for image i.
     */
    private List<String> upList = new ArrayList<>();
    private NetworkUtil networkUtil;
    private static final String IMAGES = "images";
    private static final String IMAGE_POSITION = "image_index";
    private static final String DESCRPTION = "descrs";
    private String aritid;
    /**
     * Read from the launching intent (default 0) and sent unchanged as the "flag" form field.
     */
    private int flag;
    private String xjid;
    /**
     * Camera output path, written when the camera button is pressed and read back in
     * onActivityResult for request 1; it is static so both callbacks see the same value.
     */
    private static String url;
    private int maxCount;
    /**
     * Rotation per grid position, returned by the preview screen and applied to thumbnails in
     * getView; null until the preview has returned once.
     */
    private int[] rations;
    /**
     * Formats the current time as yyyyMMdd; the result is used both as the OSS folder and as the
     * "filepath" form field, so both name the same day.
     */
    private static SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
    private EditText tv_dec;
    private UPLoadingDialog dialog;
    ImageLoader imageLoader = ImageLoader.getInstance();

    private String modflag = "1";

    /**
     * Delete mode: while true, image cells show their delete icon and the add cell is hidden.
     * Touching the background, any click, or Back turns it off.
     */
    private boolean isDel = false;

    /**
     * Written on the main thread by the handler when an OSS upload reports success, and read then
     * reset by the upload thread after each image.
     */
    boolean flagup = false;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // what 1 is the failure signal posted by the upload thread; it closes the progress
            // dialog and tells the user to retry.
            if (message.what == 1) {
                dialog.dismiss();
                Toast.popupToast(UpLoadActivity.this, "上传失败，请稍后重试");
            } else if (message.what == 100 & message.obj.equals("success")) {
                flagup = true;
            }
            return true;
        }
    });

    private void setInit() {
        dialog = new UPLoadingDialog(this, getString(R.string.isupload));
        tv_dec = (EditText) findViewById(R.id.tv_dec);
        new TextNum(tv_dec, 500, this);//对文本输入超过字数的提示
        tv_dec.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Stops the scrolling parent from stealing touches so the description box can
                // scroll its own text; the claim is released again on ACTION_UP.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false lets the EditText still handle the touch, for cursor placement
                // and focus.
                return false;
            }
        });

        findViewById(R.id.activity_add).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_title)).setText("上传图片");

        findViewById(R.id.activity_title).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_finsh).setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview_picter);
        adapter = new PicterAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the grid hides the keyboard; returning false keeps item clicks and long
                // clicks working.
                if (v != tv_dec)
                    setInputStyle(false);
                return false;
            }
        });
        findViewById(R.id.main).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching empty background hides the keyboard and leaves delete mode; the redraw
                // brings back the add cell and hides the delete icons.
                if (v != tv_dec)
                    setInputStyle(false);
                isDel = false;
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_load);
        // Resets the shared image lists so photos left from an earlier visit are not shown or
        // uploaded.
        UpPath.clean();
        Log.e("===oncreat===");
        networkUtil = new NetworkUtil(this);
        setInit();
        SharedPreferences info = getSharedPreferences("info", 0);
        xjid = getIntent().getStringExtra("xjid");
        flag = getIntent().getIntExtra("flag",0);
        // If the stored xjflag is anything other than "1", the stored xjid becomes the operator
        // id; otherwise "0" is used. upLoad sends this as "operid".
        if (!info.getString("xjflag","1").equals("1")){
            aritid = info.getString("xjid", "");
        }else
            aritid = "0";
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("UpLoadActivity", "onResume");
        // Makes sure the working folder exists before thumbnails and full-size copies are saved
        // into it.
        File file = new File(Bimp.SDPATH);
        file.mkdir();
        for (int i = 0; i < Bimp.drr.size(); i++) {
             String path = Bimp.drr.get(i);
            // Takes the file name without folder and extension, e.g. "/x/y/IMG_12.jpg" gives
            // "IMG_12"; the thumbnail is saved as "sIMG_12" and the full copy as "IMG_12".
            String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            try {
                Bitmap revitionImageSize = Bimp.revitionImageSize(path);
                String smallimages = PhotoRorate.saveBitmap(revitionImageSize, "s" + newStr, 10);
                String bigimage = PhotoRorate.saveBitmap(revitionImageSize, newStr, 100);

                //避免多次添加同一个图片
                if (!UpPath.imagsList.contains(bigimage)){
                    // The thumbnail and object name are added together with the full copy so that
                    // all three lists stay aligned by index.
                    UpPath.imagsList.add(bigimage);
                    UpPath.smallList.add(smallimages);
                    if (!revitionImageSize.isRecycled())
                        revitionImageSize.recycle();
                    // Object name is "bby", the current millis, the stored xjid, the loop index
                    // and ".jpg"; the index keeps names apart when several photos are handled
                    // within the same millisecond.
                    String url = "bby" + System.currentTimeMillis() + getSharedPreferences("info", 0).getString("xjid", "") + i + ".jpg";
                    upList.add(url);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        // Drained after the loop, so the same gallery picks are not added again the next time the
        // activity resumes.
        Bimp.drr.clear();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bimp.drr.clear();
        Bimp.bmp.clear();
        handler.removeCallbacksAndMessages(null);
        Log.i("uploadactivity", "onDestroy+Bimp.bmp.clear");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Toast.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("UpLoadActivity", "onActivityResult");
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    // Reads the photo the camera wrote to the static url, then deletes that
                    // original; only the two resized copies are kept.
                    Bitmap revitionImageSize = Bimp.revitionImageSize(url);
                    File file1 = new File(url);
                    file1.delete();

                    String smallimages = PhotoRorate.saveBitmap(revitionImageSize, "sbby" + System.currentTimeMillis() + ".jpg", 10);
                    String bigimage = PhotoRorate.saveBitmap(revitionImageSize, "bby" + System.currentTimeMillis() + ".jpg", 100);

                    //避免多次添加同一个图片
                    if (!UpPath.imagsList.contains(bigimage)){
                        UpPath.imagsList.add(bigimage);
                        UpPath.smallList.add(smallimages);
                        revitionImageSize.isRecycled();
                        // Camera photos get one name per shot, so unlike onResume no index is
                        // added to the object name.
                        String url = "bby" + System.currentTimeMillis() + getSharedPreferences("info", 0).getString("xjid", "") + ".jpg";
                        upList.add(url);
                    }

                } catch (IOException e) {
                }
            }
            // Runs for request 1 whether the camera returned OK or was cancelled.
            Bimp.clearBmp();
        }

        // The preview screen returns result code 2 with the images still wanted plus their
        // rotations.
        if (requestCode == 2 && resultCode == 2) {
            rations = data.getIntArrayExtra("rations");
            List<String> imags = (List<String>) data.getSerializableExtra(IMAGES);
            List<String> bigUpload = new ArrayList<String>();
            List<String> smallList = new ArrayList<String>();
            List<String> namekey = new ArrayList<String>();
            // Keeps, in their original order, the entries whose full-size path is still in the
            // returned list, and takes the thumbnail and object name at the same index. E.g. lists
            // [A,B,C] with A and C returned keep indices 0 and 2, so all three lists stay aligned.
            for (int i = 0; i < UpPath.imagsList.size(); i++) {
                if (imags.contains(UpPath.imagsList.get(i))) {
                    bigUpload.add(UpPath.imagsList.get(i));
                    smallList.add(UpPath.smallList.get(i));
                    namekey.add(upList.get(i));
                }
            }
            UpPath.imagsList.clear();
            UpPath.imagsList.addAll(bigUpload);
            UpPath.smallList.clear();
            UpPath.smallList.addAll(smallList);
            upList.clear();
            upList.addAll(namekey);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click leaves delete mode before the button's own action runs.
        isDel = false;
        adapter.notifyDataSetChanged();
        switch (v.getId()) {
            case R.id.activity_add:
                setInputStyle(false);
                // Disables the upload button for 200 ms so a quick double tap cannot start two
                // upload threads.
                findViewById(R.id.activity_add).setClickable(false);
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        findViewById(R.id.activity_add).setClickable(true);
                        return true;
                    }
                }).sendEmptyMessageDelayed(1, 200);
                upLoad();
                // Runs right after upLoad starts its thread; the upload reads from the UpPath
                // lists, not from Bimp.
                Bimp.clearBmp();
                break;
            case R.id.activity_finsh:
                onFinish();
                setInputStyle(false);
                break;
        }
    }

    /**
     * Clears the shared lists, closes the screen and deletes every file directly inside the
     * working folder, both the resized copies and any camera originals.
     */
    private void onFinish() {
        UpPath.imagsList.clear();
        UpPath.smallList.clear();
        this.finish();
        Bimp.clearBmp();
        // Drops the last character of SDPATH to get the folder path; listFiles returns null if
        // that path is not a folder, which is why files is checked.
        File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
        File[] files = file.listFiles();
        if (files != null)
            for (File file1 : files)
                file1.delete();
    }

    private void setInputStyle(boolean flag) {
        InputMethodManager imm = ((InputMethodManager) (getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)));
        // true toggles the soft keyboard; false hides it using the description box's window token.
        // Only false is passed in the code shown.
        if (flag) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(tv_dec.getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    //上传
    private void upLoad() {
        // With no photos nothing is sent and the progress dialog is not shown.
        if (UpPath.imagsList.size()==0){
            Toast.popupToast(this, "最少需要选择一张照片，才可以上传");
        }else {
            dialog.show();


            // Set before the request is sent; the flag lives in ISRefresh, so other screens can
            // see it.
            ISRefresh.isReFresh = true;
            final RequestParams params = new RequestParams(URLList.ROOT + URL);
            // A comma is appended to the xjid before it is sent.
            params.addParameter("xjid", xjid + ",");
            params.addParameter("flag",String.valueOf(flag));
            params.addParameter("content", tv_dec.getText().toString());
            params.addParameter("modflag", modflag);
            params.addParameter("artid", "1");
            params.addParameter("titlename", "");
            // The numbered imgurl1 to imgurl9 fields carry the object names; this plain "imgurl"
            // field is always sent empty.
            params.addParameter("imgurl", "");
            params.addParameter("operid", aritid);
            params.addParameter("filepath",SDF.format(System.currentTimeMillis()));
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    OSSAsyncTask ossAsyncTask;
                    //oss同步上传
                    for (int i = 0; i < upList.size(); i++) {
                        String url = upList.get(i);
                        params.addParameter("imgurl" + (i + 1), url);

                        ossAsyncTask = UpOss.setUP(handler,getApplicationContext(),"bucczda",SDF.format(System.currentTimeMillis()),url,UpPath.imagsList.get(i));

                        ossAsyncTask.waitUntilFinished();
                        try {
                            // flagup is set only by the main-thread handler when it gets what 100
                            // with obj "success". This waits until that message has been
                            // processed before flagup is read. If flagup is still false, the image
                            // counts as not uploaded and the whole batch stops.
                            UpOss.awaitHandled(handler);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // flagup is reset at once so the next image needs its own success message.
                        if (flagup){
                            flagup = false;
                            boolean flafail = false;
                            try {
                                OSSResult ossResult = ossAsyncTask.getResult();
                                // A status code other than 200, or either exception from
                                // getResult, counts as a failure. Each is reported with request
                                // code 10, whose reply onDataReceived and onErrorOccured ignore.
                                if (ossResult.getStatusCode() !=200){
                                    flafail = true;
                                    networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UpLoadActivity.this, "成长档案图片上传有错，返回结果值：" + ossResult.getStatusCode()));
                                }
                            } catch (ClientException e) {
                                e.printStackTrace();
                                flafail = true;
                                networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UpLoadActivity.this, "成长档案客户端发生了错误"));
                            } catch (ServiceException e) {
                                e.printStackTrace();
                                flafail = true;
                                networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UpLoadActivity.this, "成长档案阿里云服务器发生了错误"));
                            }
                            Log.i("uploadoss","===chu cuo qian");
                            if (flafail || !ossAsyncTask.isCompleted()){
                                Log.i("uploadoss","===chu cuo l ");
                                // The time 100 is an uptime that has already passed, so the
                                // failure message is delivered as soon as the main queue reaches
                                // it. Returning ends the thread without posting the form.
                                handler.sendEmptyMessageAtTime(1,100);
                                networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UpLoadActivity.this, "成长档案图片未上传成功"));
                                return;
                            }else {
                                Log.i("uploadoss", "===" +ossAsyncTask.isCompleted());
                            }
                        }else {
                            Log.i("jygyuptest","false scsb");
                            // No success message arrived for this image: the report names the
                            // 1-based position and the total, e.g. "2 of 5", and the rest of the
                            // batch is dropped.
                            networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UpLoadActivity.this, "成长档案图片未上传完整:发生在第" + (i + 1) + "张图片，共" + upList.size() + "张"));
                            handler.sendEmptyMessageAtTime(1,100);
                            return;
                        }

                    }
                    Log.i("uploadoss","===yi shang chuan");

                    // Fills the unused slots up to imgurl9 with empty strings so the form always
                    // has nine image fields; e.g. with 3 images, imgurl4 to imgurl9 are sent
                    // empty.
                    for (int i = upList.size(); i < 9; i++)
                        params.addParameter("imgurl" + (i + 1), "");
                    // Request code 1 routes the reply to onDataReceived, which closes the screen
                    // on success.
                    networkUtil.requestDataByPost(1, params);
                    Log.i("uploadoss","===requestDataByPost");
                }
            }.start();
        }

    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Code 10 marks the fire-and-forget error reports from the upload thread; only the form
        // post's reply is handled.
        if (what != 10) {
            Map<String, Object> fileInfo = (Map<String, Object>) ((Map<String, Object>) data.get("List")).get("info");
            Toast.popupToast(getApplicationContext(), "保存成功");
            onFinish();

            dialog.dismiss();
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Errors from the code 10 error reports are silent; only a failed form post shows a
        // message and closes the dialog.
        if (errorCode != 10) {
            Toast.popupToast(this, errorMessage);
            dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setInputStyle(false);
        // Position equal to the image count is the add cell; any lower position opens the preview
        // for that image.
        if (position == UpPath.imagsList.size()) {
            int a = 0;
            // a is the index of the first empty path, or 0 if none. maxCount = 9 - size - a, e.g.
            // 4 images with none empty gives 5 more allowed in the gallery.
            for (int i = 0; i < UpPath.imagsList.size(); i++) {
                if (TextUtils.isEmpty(UpPath.imagsList.get(i))) {
                    a = i;
                    break;
                }
            }
            maxCount = 9 - UpPath.imagsList.size() - a;
            new PopupWindows(this, view);
        } else {
            Intent intent = new Intent(this, PvwImageActivity.class);
            // The cast needs UpPath.imagsList to be an ArrayList at run time; the preview gets all
            // paths, the tapped index and the rotations, and answers with request code 2.
            intent.putStringArrayListExtra(IMAGES, (ArrayList<String>) UpPath.imagsList);
            intent.putExtra(IMAGE_POSITION, position);
            intent.putExtra("rations", rations);//传递旋转角度
            startActivityForResult(intent, 2);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the upload dialog is showing, Back is swallowed so the screen cannot close
                // mid-upload; otherwise it leaves delete mode first and only then finishes.
                if (!dialog.isShowing())
                    if (!isDel)
                        onFinish();
                    else {
                        isDel = false;
                        adapter.notifyDataSetChanged();
                    }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    private class PicterAdapter extends BaseAdapter {
        ImageView temp = null;
        ImageView tempIsDel = null;

        @Override
        public int getCount() {
            // One cell per image plus the add cell, capped at nine, e.g. 3 images give 4 cells and
            // 9 images give no add cell.
            return Math.min(UpPath.imagsList.size() + 1, 9);
        }

        @Override
        public Object getItem(int position) {
            // The add cell has no item, so null is returned for it.
            return position == UpPath.imagsList.size() ? null : UpPath.imagsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(UpLoadActivity.this.getApplicationContext()).inflate(R.layout.item_gvpicter, parent, false);
            final ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
            if (rations != null && rations.length > position)
                image.setRotation(rations[position]);
            final ImageView isDelete = (ImageView) convertView.findViewById(R.id.item_delete);
            // Position 0 keeps references to its views in temp and tempIsDel; its thumbnail is
            // loaded later when position 1 is bound.
            if (position == 0) {
                temp = image;
                tempIsDel = isDelete;
                // With an empty list, position 0 is the add cell, which never shows a delete icon.
                if (position == UpPath.imagsList.size()) {
                    if (isDel && UpPath.imagsList.size() != 0) {
                        image.setVisibility(View.GONE);
                    } else {
                        image.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.addpic);
                        // Showing the add cell also clears delete mode.
                        isDel = false;
                    }

                    isDelete.setVisibility(View.GONE);

                } else {
                    if (isDel) {
                        isDelete.setVisibility(View.VISIBLE);
                        // The delete icon removes this index from all three lists and redraws the
                        // grid.
                        isDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                remove(position);
                                notifyDataSetChanged();
                            }
                        });
                    } else
                        isDelete.setVisibility(View.GONE);
                }
            } else {
                if (position == 1) {
                    // the first thumbnail is drawn into the cached view of position 0
                    imageLoader.displayImage("file:/" + UpPath.smallList.get(position - 1), temp);
                    if (isDel) {
                        isDelete.setVisibility(View.VISIBLE);
                        isDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                remove(position);
                                notifyDataSetChanged();
                            }
                        });
                    } else
                        isDelete.setVisibility(View.GONE);
                }
                // The last cell is the add cell; in delete mode with images present it is hidden
                // so only deletable images show.
                if (position == UpPath.imagsList.size()) {
                    if (isDel && UpPath.imagsList.size() != 0) {
                        image.setVisibility(View.GONE);
                    } else {
                        image.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.addpic);
                        isDel = false;
                    }

                    if (UpPath.imagsList.size() == 9) {
                        image.setVisibility(View.GONE);

                    }

                    isDelete.setVisibility(View.GONE);

                } else {
                    if (isDel) {
                        isDelete.setVisibility(View.VISIBLE);
                        isDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                remove(position);
                                notifyDataSetChanged();
                            }
                        });
                    } else
                        isDelete.setVisibility(View.GONE);
                    // Thumbnails come from smallList as file URIs, never from the full-size
                    // copies.
                    imageLoader.displayImage("file:/" + UpPath.smallList.get(position), image);
                }
            }
            return convertView;
        }
    }

    /**
     * Removes the same index from all three aligned lists; removing from only one would pair later
     * thumbnails and names with the wrong photo.
     */
    private void remove(int posio) {
        UpPath.imagsList.remove(posio);
        UpPath.smallList.remove(posio);
        upList.remove(posio);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Consumes the long press, so no item click follows it.
        return true;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Full-screen bottom popup offering camera, gallery or cancel; it shows itself from its
     * constructor.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {
            super(mContext);
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stores the output path in the static url first, because the camera result is
                    // matched by reading that field in onActivityResult.
                    url = Bimp.SDPATH + System.currentTimeMillis() + ".jpg";
                    // Creates the working folder, with SDPATH's last character dropped, so the
                    // camera can write its file there.
                    File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
                    file.mkdir();
                    File dest = new File(url);
                    Uri uri = Uri.fromFile(dest);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 1);
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Started without a result code; the picked paths are not returned here, and
                    // onResume reads whatever is in Bimp.drr when this screen comes back.
                    Intent intent = new Intent(UpLoadActivity.this, GalleryActivity.class);
                    intent.putExtra("maxCount", maxCount);
                    startActivity(intent);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Releasing a touch above the top of the button panel closes the popup; every
                    // touch is consumed so nothing reaches the screen below.
                    int height = ll_popup.getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

}
