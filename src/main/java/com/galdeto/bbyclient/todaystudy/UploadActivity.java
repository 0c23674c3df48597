/*
 * Lets the user write or edit a daily study entry with three text fields and up to nine image
 * slots, then submits it. The images live in the shared UpPath.imagsList: camera shots arrive
 * through onActivityResult, gallery picks arrive through Bimp.drr in onStart, and the preview
 * screen returns a replacement list along with rotation arrays. An emoji pager inserts faces into
 * whichever field last took focus, which is tracked as the pager's tag. On submit, a background
 * thread sends each local image to OSS one at a time, waits on the main-thread handler for a
 * success flag, and then posts the form as request 1.
 */
package com.galdeto.bbyclient.todaystudy;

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
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.galdeto.bbyclient.BaseeActivity;
import com.galdeto.bbyclient.IUserPermission;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.PvwImageActivity;
import com.galdeto.bbyclient.picupload.Bimp;
import com.galdeto.bbyclient.picupload.GalleryActivity;
import com.galdeto.bbyclient.picupload.UpPath;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.EmjioAdapter;
import com.galdeto.bbyclient.utils.EmjioFragment;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.ISRefresh;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.PhotoRorate;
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

public class UploadActivity extends BaseeActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnLayoutChangeListener, IUserPermission {

    /**
     * Formats the current time as the "rq" request parameter in dashed form, while SDF below
     * builds the dashless folder name kept in rq.
     */
    private static SimpleDateFormat SDFN = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
    /**
     * Extra keys shared with the preview screen: the image list travels under IMAGES in both
     * directions, and the tapped index is sent under IMAGE_POSITION.
     */
    private static final String IMAGES = "images";
    private static final String DESCRPTION = "descrs";
    private static final String IMAGE_POSITION = "image_index";
    /**
     * Sent as "artid": set to "0" for a new entry and to the entity's id when editing.
     */
    private String id = "1";
    private String xjid;
    private String xjflag;
    private CustomEditText jiaoxue;
    private CustomEditText zuoye;
    private CustomEditText tishi;
    private GridView gridView;
    private ImageView add;
    private ImageView fanhui;
    private PicterAdapter adapter;
    private StudyEntity entity;
    private ImageLoader loader = ImageLoader.getInstance();
    private Intent intent;
    /**
     * Read from the "Czflag" extra and defaulting to 1; a value of 1 means a new entry, and any
     * other value means an edit of the passed StudyEntity. It is also sent to the server as
     * "czflag".
     */
    private int czflag;
    /**
     * Target file of the camera capture, set by the popup's camera button and read back in
     * onActivityResult for request 1.
     */
    private String url;
    /**
     * Delete mode for the grid: while true, each image cell shows its delete button and the add
     * cell is hidden; most taps elsewhere reset it to false.
     */
    private boolean isDel = false;
    private ViewPager pager;
    private View rl_input;
    private NetworkUtil networkUtil;
    /**
     * One slot per grid position, set to 1 by getView when that position holds an http image, and
     * passed to the preview screen as "flag".
     */
    private int[] intentFlag = new int[9];
    /**
     * Rotation values per grid position, returned by the preview screen; null until the first
     * preview returns, so every use of it checks for null and for length.
     */
    private int[] rations;
    private int[] rationTimes = new int[9];
    private int[] rationTempTimes = new int[9];
    /**
     * Folder key in yyyyMMdd form, used both as the OSS object path and as the "filepath"
     * parameter, so edited entries keep their original folder.
     */
    private String rq;
    /**
     * Written by the main-thread handler and read by the upload thread once per local image; the
     * thread resets it to false before checking the next image.
     */
    boolean flagup = false;
    private UPLoadingDialog dialog;
    private View showView;

    /**
     * Resets the per-slot flag and rotation-count arrays to 0, then wires up the views. setEmojo
     * runs first so that pager and rl_input exist before the edit-text listeners that use them are
     * attached.
     */
    private void setInit() {
        //先全部初始化
        for (int i = 0; i < 9; i++) {
            intentFlag[i] = 0;
            rationTimes[i] = 0;
        }
        setEmojo();
        jiaoxue = (CustomEditText) findViewById(R.id.upload_jiaoxue);
        zuoye = (CustomEditText) findViewById(R.id.upload_zuoye);
        tishi = (CustomEditText) findViewById(R.id.upload_tishi);
        setOnclick(jiaoxue);
        setOnclick(zuoye);
        setOnclick(tishi);
        ((TextView) findViewById(R.id.activity_title)).setText("今日所学");
        findViewById(R.id.activity_title).setVisibility(View.VISIBLE);
        add = (ImageView) findViewById(R.id.activity_add);
        add.setImageResource(R.drawable.new_shangchuan);
        add.setOnClickListener(this);
        fanhui = (ImageView) findViewById(R.id.activity_finsh);
        fanhui.setImageResource(R.drawable.new_fanhui);
        fanhui.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview_picter);
        adapter = new PicterAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        dialog = new UPLoadingDialog(this, getString(R.string.uploading));
    }

    /**
     * Passing true toggles the soft keyboard. Passing false hides it from the window of each of
     * the three fields, whichever of them currently holds it.
     */
    private void setInputStyle(boolean b) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (b) {// 显示不收起
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else { // 隐藏
            imm.hideSoftInputFromWindow(zuoye.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(tishi.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(jiaoxue.getWindowToken(), 0);
        }
    }

    private void inputVisible(boolean b) {
        if (b) {
            // 根据键盘是否显示 隐藏底部的功能 在输入栏表情等
            rl_input.setVisibility(View.VISIBLE);
        } else {
            rl_input.setVisibility(View.GONE);
        }
    }

    /**
     * The emoji panel rl_input counts as open exactly when it is VISIBLE; GONE means the keyboard
     * side is active.
     */
    private boolean isInputVisible() {
        return rl_input.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the emoji panel. The switch icon toggles between the panel and the keyboard: opening
     * the panel hides the keyboard, and closing it toggles the keyboard back on.
     */
    private void setEmojo() {
        rl_input = findViewById(R.id.rl_input);
        findViewById(R.id.iv_qiehuan).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The pager's tag is the target view for emoji insertion; if no field has taken
                // focus yet, the tv_title view is stored as a fallback.
                if (pager.getTag() == null) {
                    pager.setTag(findViewById(R.id.tv_title));
                }
                if (isInputVisible()) {
                    inputVisible(false);
                    setInputStyle(true);
                } else {
                    inputVisible(true);
                    setInputStyle(false);
                }
            }
        });
        pager = (ViewPager) findViewById(R.id.pager);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        EmjioAdapter adapter = new EmjioAdapter(getSupportFragmentManager(), this, pager, 0, new EmjioFragment.EditTextInput() {

            @Override
            public void input(String s, ViewPager pager) {
                // Parses the face code into a displayable sequence and inserts it at the tagged
                // field's cursor, leaving the rest of the text in place.
                if (pager.getTag() != null) {
                    EditText tag2 = (EditText) pager.getTag();
                    if (tag2 != null) {
                        CharSequence parseFaceByText = ExpressionTool.parseFaceByText(UploadActivity.this, s);
                        tag2.getText().insert(tag2.getSelectionStart(), parseFaceByText);
                    }
                }
            }
        });
        pager.setAdapter(adapter);
        // Adds one radio button per emoji page, using the page index as its id, so a tap jumps
        // straight to that page via v.getId().
        for (int i = 0; i < adapter.getCount(); i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.emjio_radiobutton, null);
            radioButton.setId(i);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(v.getId());
                }
            });
            radioGroup.addView(radioButton);
            radioGroup.check(0);
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio indicator in step when the user swipes between pages instead of
                // tapping a button.
                radioGroup.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Gives each text field the same behaviour: scrolling inside the field, emoji targeting, panel
     * hiding and handling of pasted text.
     */
    private void setOnclick(CustomEditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Stops the scrolling parent from stealing the gesture while the finger is down
                // inside the field, and gives control back on ACTION_UP. Returning false lets the
                // field still handle the touch itself.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Makes the focused field the emoji target. Focus loss leaves the tag
                    // unchanged, so the last focused field stays the target.
                    pager.setTag(v);
                }
                inputVisible(false);
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputVisible(false);
            }
        });
        editText.setOnListenPaste(new CustomEditText.OnListenPaste() {
            @Override
            public void onListPaste(EditText et, String str) {
                // Replaces the field's entire text with the pasted string, rendered through
                // ExpressionTool so face codes appear as images.
                et.setText(ExpressionTool.parseFaceByText(UploadActivity.this, str));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        // UpPath.imagsList is static and shared, so it is cleared before this screen fills it from
        // the entity or from new picks.
        UpPath.clean();
        networkUtil = new NetworkUtil(this);
        try {
            setInit();
            SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
            // Class identifiers saved in the "info" preferences; an empty string is sent if they
            // are absent.
            xjflag = info.getString("xjflag", "");
            xjid = info.getString("xjid", "");
            intent = getIntent();
            czflag = intent.getIntExtra("Czflag", 1);
            if (czflag == 1) {// 新建
                id = String.valueOf(0);
                rq = SDF.format(System.currentTimeMillis());
            } else {// 修改
                entity = (StudyEntity) intent.getExtras().getSerializable("entity");
                id = entity.getId();
                jiaoxue.setText(ExpressionTool.parseFaceByText(this, entity.getC1()));
                zuoye.setText(ExpressionTool.parseFaceByText(this, entity.getC2()));
                tishi.setText(ExpressionTool.parseFaceByText(this, entity.getC3()));
                List<String> list = entity.getImgs();
                // Edits keep the entry's own date folder: a yyyy-MM-dd date loses its dashes to
                // match the yyyyMMdd form used for new entries.
                rq = entity.getRq().replace("-", "");
                // Copies the entity's image URLs up to the first empty entry, so any image after
                // an empty one is ignored, and duplicates are skipped.
                for (int i = 0; i < list.size(); i++) {
                    if (!TextUtils.isEmpty(list.get(i))) {
                        if (!UpPath.imagsList.contains(list.get(i))) {
                            UpPath.imagsList.add(list.get(i));
                        }
                    } else {
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // A touch on the background hides the keyboard and the emoji panel, leaves delete
            // mode, and consumes the event.
            findViewById(R.id.main).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setInputStyle(false);
                    inputVisible(false);
                    isDel = false;
                    adapter.notifyDataSetChanged();
                    return true;
                }
            });
            // The layout-change callback is how keyboard show and hide are detected, by comparing
            // bottom edges in onLayoutChange.
            findViewById(R.id.main).addOnLayoutChangeListener(this);
        } catch (Exception e) {
            e.toString();
        }
        // Registers this activity for the permission callback; userAgreed then opens the picture
        // popup anchored on showView.
        setIUserPermission(this);
    }

    //对返回的图片 进行处理
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Takes the paths picked in the gallery (Bimp.drr), compresses each one, and saves it
            // under its base name. For example, "/a/b/img01.jpg" is saved as "img01".
            File file = new File(Bimp.SDPATH);
            file.mkdir();
            for (int i = 0; i < Bimp.drr.size(); i++) {
                String path = Bimp.drr.get(i);
                String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                Bitmap revitionImageSize = null;
                try {
                    revitionImageSize = Bimp.revitionImageSize(path);
                    String s = PhotoRorate.saveBitmap(revitionImageSize, newStr, 100);
                    Log.i("图片保存的路径" + s);
                    if (TextUtils.isEmpty(s)) {
                        Log.i("图片保存失败");
                    } else {
                        // A saved path already in the list is not added again, and the user is
                        // told that the duplicate was dropped.
                        if (!UpPath.imagsList.contains(s)) {
                            UpPath.imagsList.add(s);
                            if (!revitionImageSize.isRecycled()) {
                                revitionImageSize.recycle();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.popupToast(this, "已为您去掉相同的图片了");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            adapter.notifyDataSetChanged();
            // Clears the picks so that the next onStart, for example after returning from the
            // preview, does not add them again.
            Bimp.drr.clear();
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the grid again 500 ms after resuming, so images that finished loading or lists
        // changed by other screens are redrawn.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        }).sendEmptyMessageDelayed(1, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared bitmap and path holders and drops any pending failure messages so
        // the handler does not touch a destroyed dialog.
        Bimp.drr.clear();
        Bimp.bmp.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 用于处理拍照返回的以及压缩一张图片数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request 1 is the camera capture, and -1 is RESULT_OK. The full-size shot at url is
            // compressed, the original is deleted, and the copy is saved as "bby<millis>.jpg"
            // before being added.
            if (requestCode == 1 && resultCode == -1) {
                try {
                    Bitmap revitionImageSize = Bimp.revitionImageSize(url);
                    new File(url).delete();
                    String s = PhotoRorate.saveBitmap(revitionImageSize, "bby" + System.currentTimeMillis() + ".jpg", 100);
                    if (!UpPath.imagsList.contains(s)) {
                        UpPath.imagsList.add(s);
                        if (!revitionImageSize.isRecycled()) {
                            revitionImageSize.recycle();
                        }
                    }
                } catch (IOException e) {

                }
            }
            // Request 2 is the preview screen, which replies with result code 2. It returns the
            // rotation arrays and the image list as it stands after the user's changes, and that
            // list replaces imagsList wholesale.
            if (requestCode == 2 && resultCode == 2) {
                rations = data.getIntArrayExtra("rations");
                rationTimes = data.getIntArrayExtra("rationtimes");
                rationTempTimes = data.getIntArrayExtra("rationtemptimes");
                for (int i = 0; i < 9; i++) {
                    Log.i("uploadactivity", "rations:" + i + "   " + rations[i]);
                }
                @SuppressWarnings ("all")
                List<String> list = (List<String>) data.getSerializableExtra(IMAGES);
                List<String> l = new ArrayList<>();
                List<String> ll = new ArrayList<>();
                for (int i = 0; i < UpPath.imagsList.size(); i++) {
                    if (list.contains(UpPath.imagsList.get(i))) {
                        l.add(UpPath.imagsList.get(i));
                    }
                }
                UpPath.imagsList.clear();
                UpPath.imagsList.addAll(list);
            }
        } catch (Exception e) {
            e.toString();
        }
        // Runs even when a step above threw, since exceptions are swallowed, so the grid always
        // reflects whatever state the list reached.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_finsh:
                onFinsh();
                break;
            // In delete mode the first tap only leaves delete mode. Otherwise upload starts and
            // the button is disabled for 200 ms so that a quick double tap cannot start two
            // uploads.
            case R.id.activity_add:
                ISRefresh.isReFresh = true;
                if (!isDel) {
                    upLoad();
                    findViewById(R.id.activity_add).setClickable(false);
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            findViewById(R.id.activity_add).setClickable(true);
                            return true;
                        }
                    }).sendEmptyMessageDelayed(1, 200);
                } else {
                    isDel = false;
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        // Any click leaves delete mode and redraws the grid, whichever branch ran.
        isDel = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the screen and discards the draft: it clears the shared bitmaps and paths and deletes
     * every file in the directory named by SDPATH with its last character dropped.
     */
    private void onFinsh() {
        finish();
        Bimp.bmp.clear();
        UpPath.clean();
        File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Refuses to submit only when all three fields are empty and there are no images; any single
     * field or one image is enough to send.
     */
    private void upLoad() {
        if (TextUtils.isEmpty(jiaoxue.getText().toString()) && TextUtils.isEmpty(zuoye.getText().toString()) && TextUtils.isEmpty(tishi.getText().toString()) && UpPath.imagsList.size() == 0) {
            Toast.popupToast(this, "不能传输空数据");
            return;
        }
        dialog.show();
        // Text fields and identifiers are added here on the main thread, and the imgurl1 to
        // imgurl9 parameters are added on the worker thread before the request is sent.
        final RequestParams params = new RequestParams(URLList.ROOT + ":8000/app/app/j_53_2.aspx");
        params.addParameter("xjflag", xjflag);
        params.addParameter("xjid", xjid);
        params.addParameter("artid", id);
        params.addParameter("c1", jiaoxue.getText().toString());
        params.addParameter("c2", zuoye.getText().toString());
        params.addParameter("c3", tishi.getText().toString());
        params.addParameter("rq", SDFN.format(System.currentTimeMillis()));
        params.addParameter("czflag", String.valueOf(czflag));
        params.addParameter("filepath", rq);
        Log.i(params.getParameterMap().toString() + "======");
        // Runs the image uploads off the main thread because each OSS task is waited on
        // synchronously. Any failure stops the loop and sends message 1 instead of the form.
        new Thread() {
            public void run() {
                super.run();
                for (int i = 0; i < UpPath.imagsList.size(); i++) {
                    // Images that are already remote are not uploaded again; only the part after
                    // the last "/" is sent, for example "x.jpg" from ".../2/x.jpg".
                    if (UpPath.imagsList.get(i).startsWith("http")) {
                        //若是已经有的url 路径 就只传名字
                        String str = UpPath.imagsList.get(i).substring(UpPath.imagsList.get(i).lastIndexOf("/") + 1);
                        params.addParameter("imgurl" + (i + 1), str);
                    } else {
                        // The object name combines the time, xjid and the slot index, so two
                        // images in the same millisecond still get different names. It becomes the
                        // imgurl value after a successful upload.
                        String name = "bby" + System.currentTimeMillis() + xjid + i + ".jpg";
                        OSSAsyncTask task = UpOss.setUP(handler, getApplicationContext(), "bucjrsx", rq, name, UpPath.imagsList.get(i));
                        task.waitUntilFinished();
                        // flagup is set only by the main-thread handler on a what 100 message with
                        // "success"; this waits until that message has been handled before the
                        // flag is read.
                        try {
                            UpOss.awaitHandled(handler);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (flagup) {
                            flagup = false;
                            boolean sb = false;
                            // 获得结果
                            try {
                                OSSResult result = task.getResult();
                                // A status other than 200, or a client or service exception, is
                                // reported to the server as request 10 and marks this image as
                                // failed.
                                if (result.getStatusCode() != 200) {
                                    sb = true;
                                    networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UploadActivity.this, "今日所学图片上传有错，返回结果值：" + result.getStatusCode()));
                                }
                            } catch (ClientException e) {
                                Log.i("result", "ClientException====");
                                // 本地异常如网络异常等
                                e.printStackTrace();
                                sb = true;
                                networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UploadActivity.this, "今日所学客户端发生了错误"));
                            } catch (ServiceException e) {
                                Log.i("result", "ServiceException====");
                                // 服务异常
                                e.printStackTrace();
                                sb = true;
                                networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UploadActivity.this, "今日所学阿里云服务器发生了错误"));
                            }
                            if (sb || !task.isCompleted()) {
                                // Message 1 makes the handler dismiss the dialog and show the
                                // failure toast on the main thread.
                                handler.sendEmptyMessageAtTime(1, 100);
                                networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UploadActivity.this, "今日所学图片未上传成功"));
                                return;
                            } else {
                                params.addParameter("imgurl" + (i + 1), name);
                            }
                        } else {
                            Log.i("jygyuptest", "false scsb");
                            // No success message arrived for this image; the report names its
                            // 1-based slot and the total count, for example "3 of 5".
                            networkUtil.requestDataByPost(10, Tool.upLoadOSSError(UploadActivity.this, "今日所学图片未上传完整:发生在第" + (i + 1) + "张图片，共" + UpPath.imagsList.size() + "张"));
                            handler.sendEmptyMessageAtTime(1, 100);
                            return;
                        }
                    }
                }
                // Pads the remaining slots with empty values so that imgurl1 through imgurl9 are
                // always sent. For example, with three images, imgurl4 to imgurl9 are "".
                for (int i = UpPath.imagsList.size(); i < 9; i++) {
                    params.addParameter("imgurl" + (i + 1), "");
                }
                // Request 1 is the form submit. Its reply in onDataReceived closes the screen.
                networkUtil.requestDataByPost(1, params);
            }
        }.start();
    }

    /**
     * Runs on the main thread. Message 1 ends a failed upload; message 100 whose obj is "success"
     * sets flagup for the waiting upload thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Log.i("jygyuptest", "message.what:" + message.what + "-----message.obj" + message.obj);
            if (message.what == 1) {
                flagup = false;
                dialog.dismiss();
                Toast.popupToast(UploadActivity.this, "上传失败，请稍后重试");
            } else if (message.what == 100 & message.obj.equals("success")) {
                flagup = true;
            }
            return true;
        }
    });

    private void remove(int posio) {
        UpPath.imagsList.remove(posio);
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> dataMap) {
        if (what != 10) {
            Toast.popupToast(getApplicationContext(), (String) dataMap.get("message"));
            onFinsh();
            dialog.dismiss();
        }
    }

    @Override
    public void onErrorOccured(int errorType, String errorMessage) {
        // Errors from the request 10 reports are silent. Other errors show their text and dismiss
        // the dialog but keep the screen open so the user can retry.
        if (errorType != 10) {
            Toast.popupToast(getApplicationContext(), errorMessage);
            dialog.dismiss();
        }
    }

    /**
     * Lays out the image grid with one cell per image plus a trailing add cell. The count is
     * capped at 9: with 3 images there are 4 cells, and with 9 images there are 9 cells and no add
     * cell.
     */
    private class PicterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Math.min(UpPath.imagsList.size() + 1, 9);
        }

        @Override
        public Object getItem(int position) {
            // The add cell sits at index size and has no item, so it returns null.
            return position == UpPath.imagsList.size() ? null : UpPath.imagsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_gvpicter, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);
            // The tag comes from whatever URL this recycled cell showed last. For remote images,
            // the rotation applies only after the preview has recorded a rotation count for that
            // slot; local images take any rotation returned for their slot.
            String tag = (String) imageView.getTag();
            if (tag != null && tag.startsWith("http")) {
                Log.i("uploadactivity", "tag:" + tag);
                if (rationTimes[position] > 0 && rations != null && position < rations.length) {
                    imageView.setRotation(rations[position]);
                    Log.i("uploadactivity", "http---position:" + position + "   rations[position]:" + rations[position]);
                }
            } else if (rations != null && position < rations.length) {
                imageView.setRotation(rations[position]);
                Log.i("uploadactivity", "putong---position:" + position + "   rations[position]:" + rations[position]);
            }
            ImageView isDelete = (ImageView) convertView.findViewById(R.id.item_delete);
            // The add cell shows the add icon with no delete button, and it is hidden entirely
            // while in delete mode.
            if (position == UpPath.imagsList.size()) {
                if (isDel) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
                isDelete.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.addpic);
            } else {
                if (isDel) {
                    isDelete.setVisibility(View.VISIBLE);
                    isDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the position captured when the cell was bound, then
                            // redraws so that the later cells shift left and rebind with their new
                            // indexes.
                            remove(position);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    isDelete.setVisibility(View.GONE);
                }
                // Remote images are loaded by URL and marked in intentFlag; local ones are loaded
                // through a "file:/" prefix on their path.
                if (UpPath.imagsList.get(position).startsWith("http")) {
                    imageView.setTag(UpPath.imagsList.get(position));
                    intentFlag[position] = 1;
                    loader.displayImage(UpPath.imagsList.get(position), imageView);
                } else {
                    loader.displayImage("file:/" + UpPath.imagsList.get(position), imageView);
                }
            }
            return convertView;
        }
    }

    /**
     * Bottom sheet offering camera, gallery or cancel; it fills the screen and shows itself as
     * soon as it is constructed.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            super(mContext);

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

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
                    // The capture target lives under SDPATH with a millisecond name;
                    // onActivityResult reads the same url field when request 1 returns.
                    url = Bimp.SDPATH + System.currentTimeMillis() + ".jpg";
                    File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
                    file.mkdir();
                    File out = new File(url);
                    Uri uri = Uri.fromFile(out);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 1);
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(UploadActivity.this, GalleryActivity.class);
                    // Limits the gallery to the free slots: with 4 images, at most 5 more can be
                    // picked. Picks come back through Bimp.drr in onStart, not as a result.
                    intent.putExtra("maxCount", 9 - UpPath.imagsList.size());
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
                    // Releasing a touch above the top edge of the sheet's button panel dismisses
                    // the popup; every touch on the backdrop is consumed.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setInputStyle(false);
        inputVisible(false);
        if (position == UpPath.imagsList.size()) {
            showView = view;
            showCameraWithCheck();
        } else {
            Intent intent = new Intent(UploadActivity.this, PvwImageActivity.class);
            intent.putStringArrayListExtra(IMAGES, (ArrayList<String>) UpPath.imagsList);
            intent.putExtra(IMAGE_POSITION, position);
            intent.putExtra("rations", rations);
            intent.putExtra("rationtimes", rationTimes);
            intent.putExtra("flag", intentFlag);
            intent.putExtra("activityflag", "jrsx");
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed while the upload dialog shows, so an upload in progress cannot be
            // abandoned. Otherwise it first leaves delete mode, and a second press discards the
            // draft.
            case KeyEvent.KEYCODE_BACK:
                // 阻止dialog退出
                if (!dialog.isShowing()) {
                    if (isDel) {
                        isDel = false;
                        adapter.notifyDataSetChanged();
                    } else {
                        onFinsh();
                    }
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Display display = getWindowManager().getDefaultDisplay();
        @SuppressWarnings ("deprecation")
        int screenHeight = display.getHeight();
        int keyHeight = screenHeight / 4;
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            Log.i("显示键盘=====");
            // 显示输入功能切换
            if (rl_input.getVisibility() == View.VISIBLE) {
                setInputStyle(false);
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            Log.i("收回键盘====");
        }
    }

    @Override
    public void userAgreed() {
        new PopupWindows(this, showView);
    }
}
