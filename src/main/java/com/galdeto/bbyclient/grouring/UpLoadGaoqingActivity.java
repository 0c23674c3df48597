/*
 * Lets the user pick one photo by camera or gallery, add a description, upload the photo to an OSS
 * bucket and then post the record to the app server. Picked paths live in the shared static lists
 * UpPath.imagsList and UpPath.smallList, and bitmaps live in Bimp.bmp. The grid adapter reads all
 * of these by index, so the lists must stay the same length and order. Gallery picks arrive
 * through Bimp.drr and are taken in onResume; camera shots arrive through onActivityResult with
 * request code 1. The upload runs on a worker thread that waits for the OSS task and for the
 * handler to set flagup before posting the form, and the exit paths clear the lists and delete the
 * files in the picture folder.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发表栏目信息页
 */

public class UpLoadGaoqingActivity extends BaseeActivity implements NetworkInterface, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Path suffix joined after URLList.ROOT in upLoad; it is the same path as UrlList.DELETE.
     */
    public static final String URL = UrlList.UPURL;
    private EditText tv_dec;//描述文本
    private GridView gridView;//图片选择
    private PicterAdapter adapter;//图片适配器
    private UPLoadingDialog dialog;//进度调
    private NetworkUtil networkUtil;//网络请求
    /**
     * Kept index-aligned with UpPath.imagsList so remove can drop the same position; upLoad builds
     * its own object name instead of reading this list.
     */
    private List<String> upList = new ArrayList<>();//上传的文件名称

    /**
     * Sent as the xjid parameter with a trailing comma appended; both xjid and flag come from the
     * launching Intent, and flag defaults to 0.
     */
    private String xjid;
    private int flag;
    /**
     * Sent as operid; onCreate sets it to the stored xjid only when the stored xjflag is not "1",
     * otherwise to "0".
     */
    private String aritid;

    private static final String IMAGE_POSITION = "image_index";//跳转的位置
    private static final String IMAGES = "images";
    /**
     * Per-position rotation angles returned by the preview screen; getView applies an entry only
     * when the position is inside the array, and the array is passed back into the next preview.
     */
    private int[] rations;//角度
    private static final String DESCRPTION = "descrs";
    /**
     * Formats the upload time as an eight-digit year, month and day string, used both as the OSS
     * folder and as the filepath parameter.
     */
    private static SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
    private String modflag = "1";//文件保存类型

    /**
     * 是否删除
     */
    private boolean isDel = false;

    /**
     * 初始化当前页面的方法
     */
    private void setInit() {


        dialog = new UPLoadingDialog(this, getString(R.string.isupload));
        tv_dec = (EditText) findViewById(R.id.tv_dec);
        new TextNum(tv_dec, 500, this);
        findViewById(R.id.activity_add).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_title)).setText("上传图片");
        findViewById(R.id.activity_title).setVisibility(View.VISIBLE);

        findViewById(R.id.activity_finsh).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview_picter);
        adapter = new PicterAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // Returning false lets the grid still receive the touch for its item clicks after the
        // keyboard is hidden.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (v != tv_dec)
                    setInputStyle(false);// 隐藏软键盘
                return false;
            }
        });


        // Returns true, so the root layout consumes the touch once the keyboard is hidden.
        findViewById(R.id.main).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view != tv_dec)
                    setInputStyle(false);
                return true;
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_load);
        // Clears the shared static lists so picks left from an earlier screen do not appear in
        // this grid.
        UpPath.clean();//每次创建的时候就初始化数组
        networkUtil = new NetworkUtil(this);
        setInit();
        SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
         xjid = getIntent().getStringExtra("xjid");
         flag = getIntent().getIntExtra("flag", 0);
        if (!(sp.getString("xjflag", "1").equals("1")))//判断登陆用户和选择得用户是否是同一个用户
            aritid = sp.getString("xjid", "");
        else
            aritid = "0";
        // The camera app may cause this activity to be recreated; restoring url lets
        // onActivityResult still find the path the photo was written to.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes sure the picture folder exists before thumbnails are saved into it.
        File file = new File(Bimp.SDPATH);
        file.mkdir();//创建文件夹
        // Only the first gallery pick is taken, matching the maxCount of 1 the gallery is opened
        // with; drr is cleared afterwards so the same pick is not added again on the next resume.
        if (Bimp.drr.size() != 0) {
            String xiangs = Bimp.drr.get(0);
            UpPath.imagsList.add(xiangs);
            try {//设置缩略图
                Bitmap bitmap = Bimp.revitionImageSize(xiangs);
                // The thumbnail is saved under a time-based name, and its returned path goes to
                // smallList at the same index as imagsList and Bimp.bmp.
                String TheLarge = "bby" + System.currentTimeMillis() + ".jpg";
                String s3 = PhotoRorate.saveBitmap(bitmap, TheLarge, 10);
                UpPath.smallList.add(s3);
                Bimp.bmp.add(bitmap);
                String s1 = "bby" + System.currentTimeMillis() + (getSharedPreferences("info", MODE_PRIVATE)).getString("xjid", "") + ".jpg";//上传的文件录入
                upList.add(s1);//录入上传列表
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        adapter.notifyDataSetChanged();
        Bimp.drr.clear();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bimp.drr.clear();
        Bimp.bmp.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the camera; the photo written to url replaces any previous image,
        // because imagsList and Bimp.bmp are cleared first while smallList and upList are appended
        // to.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            UpPath.imagsList.clear();
            Bimp.bmp.clear();
            UpPath.imagsList.add(url);
            try {
                Bitmap bitmap = Bimp.revitionImageSize(url);
                String TheLarge = "bby" + System.currentTimeMillis() + ".jpg";
                String s3 = PhotoRorate.saveBitmap(bitmap, TheLarge, 10);
                UpPath.smallList.add(s3);
                Bimp.bmp.add(bitmap);
                String s1 = "bby" + System.currentTimeMillis() + (getSharedPreferences("info", MODE_PRIVATE)).getString("xjid", "") + ".jpg";//上传的文件录入
                upList.add(s1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Request code 2 is the preview screen answering with result code 2; the lists are cleared
        // only when it returns no images at all.
        if (requestCode == 2 && resultCode == 2) {// 预览中删除了全部图片后清空已选择图片列表
            rations = data.getIntArrayExtra("rations");
            List<String> imgs = (List<String>) data.getSerializableExtra(IMAGES);
            if (imgs.size() == 0) {
                UpPath.imagsList.clear();
                UpPath.smallList.clear();
                upList.clear();
                Bimp.clearBmp();
                adapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Title-bar back button: clears the picks and deletes every file in the picture
            // folder, then onFinish runs the same cleanup and closes the screen.
            case R.id.activity_finsh://返回
                Bimp.clearBmp();
                UpPath.imagsList.clear();
                // Dropping the last character of SDPATH gives the folder itself, since SDPATH is
                // also used as a prefix directly before file names in the camera handler.
                File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));  //返回图片删除所有图片
                File[] files = file.listFiles();
                for (File i : files) {
                    i.delete();
                }
                onFinish();
                setInputStyle(false);// 隐藏软键盘
                break;
            // Starts the upload; the check that a photo exists happens inside upLoad.
            case R.id.activity_add:
                upLoad();
                setInputStyle(false);// 隐藏软键盘
                break;
        }
    }

    /**
     * 设置软键盘显示与隐藏
     *
     * @param isOpen
     */
    private void setInputStyle(boolean isOpen) {
        // Opening toggles the keyboard; closing hides it using tv_dec's window token.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (isOpen) {// 打开软键盘
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {// 隐藏软键盘
            imm.hideSoftInputFromWindow(tv_dec.getWindowToken(), 0);
        }
    }

    /**
     * 阿里云图片是否上传成功
     */
    boolean flagup = false;

    /**
     * 上传方法
     */
    private void upLoad() {
        // The dialog is shown first and dismissed on each failure path (no photo, the handler's
        // what 1 message, or onErrorOccured); on success it is dismissed in onFinish.
        dialog.show();
        RequestParams params = new RequestParams(URLList.ROOT + URL);
        // xjid gets a trailing comma, so "15" is sent as "15,".
        params.addParameter("xjid", xjid + ",");
        params.addParameter("flag", flag + "");
        params.addParameter("content", tv_dec.getText().toString());
        params.addParameter("modflag", modflag);
        params.addParameter("artid", "1");//大型栏目id
        params.addParameter("titlename", "");//栏目标题
        params.addParameter("imgurl", "");
        params.addParameter("operid", aritid);//工作对象

        // Only the first image is uploaded; with none, the request is abandoned before any network
        // call.
        if(UpPath.imagsList.size()==0){
            Toast.popupToast(UpLoadGaoqingActivity.this,"需要照片，才可以上传");
            dialog.dismiss();
        }else {
            ISRefresh.isReFresh = true;
            // filepath uses the same SDF format as the folder later passed to UpOss.setUP.
            params.addParameter("filepath", SDF.format(System.currentTimeMillis()));
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    // Object name is "bby", the current milliseconds, then the stored xjid; with
                    // 5000 ms and xjid "7" it is "bby50007.jpg". It is built here, not taken from
                    // upList.
                    String s1 = "bby" + System.currentTimeMillis() + (getSharedPreferences("info", MODE_PRIVATE)).getString("xjid", "") + ".jpg";//上传的文件录入
                    // Uploads imagsList entry 0 to bucket "bucczda" under the date folder; the
                    // handler is passed in so a what 100 "success" message can reach it.
                    OSSAsyncTask ossTask =  UpOss.setUP(handler,getApplicationContext(),"bucczda", SDF.format(System.currentTimeMillis()), s1, UpPath.imagsList.get(0));
                    // Blocks the worker thread until the OSS task ends, which is why this work
                    // runs off the main thread.
                    ossTask.waitUntilFinished();
                    try {
                        // The success flag is set on the main thread, so this waits until a
                        // message posted during the upload has been handled before flagup is
                        // read.
                        UpOss.awaitHandled(handler);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A false flagup means no success message was handled, so the failure is
                    // reported with request code 10 and a what 1 message shows the failure toast.
                    if (!flagup) {
                        Log.i("jygyuptest", "false scsb");
                        // Request code 10 marks error reports; onDataReceived and onErrorOccured
                        // ignore it, so the user sees no result for the report itself.
                        networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UpLoadGaoqingActivity.this,"成长档案高清图片未上传完整"));
                        handler.sendEmptyMessageAtTime(1, 100);
                    } else {
                        // Reset so the next upload starts from false.
                        flagup = false;//状态还原
                        params.addParameter("imgurl1", s1);
                        // k runs from 1 to 8, filling imgurl2 through imgurl9 with empty strings
                        // beside imgurl1.
                        for (int k = 1; k < 9; k++)
                            params.addParameter("imgurl"+(k+1), "");
                        boolean cuowu=false;
                        try {
                            //阿里云上传完成触发
                            OSSResult em = ossTask.getResult();
                            // Any status other than 200 counts as a failure, even though the
                            // success message arrived.
                            if (em.getStatusCode()!=200) {
                                cuowu=true;
                                networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UpLoadGaoqingActivity.this, "成长档案高清图片上传有错，返回结果值：" + em.getStatusCode()));
                            }
                        } catch (ClientException e) {
                            Log.i("result", "ClientException====");
                            e.printStackTrace();
                            cuowu=true;
                            networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UpLoadGaoqingActivity.this,"成长档案高清客户端发生了错误"));
                        } catch (ServiceException e) {
                            Log.i("result", "ServiceException====");
                            e.printStackTrace();
                            cuowu=true;
                            networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UpLoadGaoqingActivity.this,"成长档案高清阿里云服务器发生了错误"));
                        }
                        //后台服务器上传
                        if(!cuowu&&ossTask.isCompleted()) {
                            Log.i("","==="+ossTask.isCompleted());
                                // Posts the form with request code 1; its reply lands in
                                // onDataReceived, which ends the screen.
                                networkUtil.requestDataByPost(1, params);
                        }else{
                                // Failure branch: shows the toast through the handler and reports
                                // the error with code 10.
                                handler.sendEmptyMessageAtTime(1, 100);
                                networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UpLoadGaoqingActivity.this, "成长档案高清图片未上传成功"));
                        }
                    }
                }
            }.start();
        }
    }



    /**
     * 点击自定义弹出窗中的按钮事件
     */
    public class PopupWindows extends PopupWindow {
        /**
         * Constructing the window shows it at once, full screen at the bottom of parent, so
         * callers only need to create it.
         */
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

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);


            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Camera output path is SDPATH, the current milliseconds, then ".jpg"; it is
                    // kept in url for onActivityResult and saved across recreation.
                    url = Bimp.SDPATH + System.currentTimeMillis() + ".jpg";
                    File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
                    file.mkdir();//创建文件夹
                    File picture = new File(url);
                    Uri uri = Uri.fromFile(picture);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 1);
                    dismiss();
                }
            });

            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The gallery is opened without a result; onResume reads any pick left in
                    // Bimp.drr when this screen returns.
                    Intent intent = new Intent(UpLoadGaoqingActivity.this, GalleryActivity.class);
                    intent.putExtra("maxCount", 1);
                    startActivity(intent);
                    dismiss();
                }
            });

            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PopupWindows.this.dismiss();
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // A release above the top of ll_popup dismisses the window; returning true
                    // consumes every touch on the root view.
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

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Code 10 is an error report; any other code is the record save, which ends the screen.
        if (what != 10) {
            Map<String, Object> list = (Map<String, Object>) data.get("List");
            Map<String, Object> info = (Map<String, Object>) list.get("info");
            Toast.popupToast(getApplicationContext(), "保存成功");
            onFinish();
        }
    }

    /**
     * Shared cleanup for the exits: empties the static lists and bitmaps, deletes every file in
     * the picture folder, closes the dialog and finishes the activity.
     */
    private void onFinish(){
        UpPath.clean();//清空当前的大小图
        Bimp.clearBmp();
        UpPath.imagsList.clear();
        File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));  //返回图片删除所有图片
        File[] files = file.listFiles();
        for (File i : files) {
            i.delete();
        }
        dialog.dismiss();
        finish();

    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Failures of the code 10 error report are not shown to the user.
        if (errorCode != 10) {
            Toast.popupToast(this, errorMessage);
            dialog.dismiss();
        }
    }

    /**
     * Runs on the main thread: what 1 shows the failure toast and closes the dialog, and what 100
     * with obj "success" sets flagup for the waiting worker thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {//上传失败
                Toast.popupToast(UpLoadGaoqingActivity.this, "上传失败，请稍后重试");
                dialog.dismiss();
            } else if ((message.what == 100 & message.obj.equals("success"))) {
                flagup = true;
            }
            return true;
        }
    });

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        setInputStyle(false);// 隐藏软键盘
        // The last cell is the add button: a position equal to the list size opens the picker, and
        // any other position opens the preview with request code 2.
        if (position == UpPath.imagsList.size()) {//到达最后一项时触发
            for (int i = 0; i < UpPath.imagsList.size() && !TextUtils.isEmpty(UpPath.imagsList.get(i)); i++) {
            }
            new PopupWindows(UpLoadGaoqingActivity.this, view);
        } else {
            Intent intent = new Intent(this, PvwImageActivity.class);
            intent.putStringArrayListExtra(IMAGES, (ArrayList<String>) UpPath.imagsList);
            intent.putExtra(IMAGE_POSITION, position);
            intent.putExtra("rations", rations);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Removes one position from all four parallel lists so the adapter's index lookups stay
     * matched.
     */
    private void remove(int page) {
        UpPath.imagsList.remove(page);
        UpPath.smallList.remove(page);
        Bimp.removeBmp(page);
        upList.remove(page);
    }

    private String url;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is always consumed: it is ignored while the dialog shows, in delete
            // mode it only leaves delete mode, and otherwise it cleans up and finishes.
            case KeyEvent.KEYCODE_BACK:
                if (!dialog.isShowing()) {
                    if (isDel){//刪除的情況
                        isDel = false;
                        adapter.notifyDataSetChanged();
                    }else {
                        Bimp.clearBmp();
                        UpPath.imagsList.clear();
                        File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));  //返回图片删除所有图片
                        File[] files = file.listFiles();
                        for (File i : files) {
                            i.delete();
                        }
                        onFinish();
                    }
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 是否删除的按钮事件
     * @return
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Enters delete mode; redrawing shows the delete icons and hides the add cell when a photo
        // exists.
        isDel = true;
        adapter.notifyDataSetChanged();
        return true;
    }


    private class PicterAdapter extends BaseAdapter {//适配器


        public int getCount() {
            // The min with 1 makes the grid show exactly one cell; with no photo, position 0
            // equals the size and is the add button, while with one photo min(2, 1) gives 1 and
            // position 0 is that photo.
            return Math.min(UpPath.imagsList.size() + 1,1);
        }

        public Object getItem(int position) {
            // null marks the add-button position.
            if (position == UpPath.imagsList.size()) {
                return null;
            } else {
                return UpPath.imagsList.get(position);
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_gvpicter,
                        parent, false);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.item_image);

            if (rations != null && position < rations.length) {//重新适配图片的方式
                iv.setRotation(rations[position]);
            }

            final ImageView cancelIV = (ImageView) convertView.findViewById(R.id.item_delete);

            // Add-button cell: it is hidden in delete mode only when photos exist; otherwise it is
            // shown, and showing it also leaves delete mode.
            if (position == UpPath.imagsList.size()) {//添加按钮的情况处理
                if (isDel && (UpPath.imagsList.size()!=0)) {
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.addpic);
                    isDel = false;
                }
                cancelIV.setVisibility(View.GONE);
            } else {
                //点击删除之后
                if (isDel) {
                    cancelIV.setVisibility(View.VISIBLE);
                    cancelIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured when the view is bound; notifyDataSetChanged
                            // rebinds the cells so the listeners get fresh positions.
                            remove(position);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    cancelIV.setVisibility(View.GONE);
                }
                // Bimp.bmp must hold a bitmap at every index of imagsList, or this lookup fails.
                iv.setImageBitmap(Bimp.bmp.get(position));
            }
            return convertView;
        }
    }


}
