/*
 * Shows a pull-to-refresh list of posts loaded from the server, plus a text box and emoji pager
 * for sending a new post. onCreate chooses the list endpoint: a non-empty "depid" intent extra
 * selects YUURL; otherwise the stored xjflag chooses between two URL templates, and only flag "1"
 * shows the input row and sets UPLOAD. Each request goes through networkUtil with a request code,
 * and onDataReceived switches on that code: 3 replaces the adapter's rows, 6 appends a page keyed
 * by the last row's artid, and 4 answers a post by starting a fresh code-3 load. Emoji pages write
 * into whichever EditText is stored as the ViewPager's tag.
 */
package com.galdeto.bbyclient.parentssay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.EmjioAdapter;
import com.galdeto.bbyclient.utils.EmjioFragment;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.TextNum;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParentsActivity extends BaseActivity implements View.OnClickListener, NetworkInterface,
        AdapterView.OnItemClickListener, View.OnLayoutChangeListener, PullToRefreshLayout.OnRefreshListener {
    /**
     * Filled with depid and then an artid. Passing "0" loads the first page; onLoadMore passes the
     * last row's artid instead.
     */
    private static final String YUURL = ":8000/app/app/j_112_1.aspx?Depid=%s&artid=%s";
    /**
     * List template chosen in onCreate from xjflag and filled with xjflag, xjid and an artid. It
     * is only assigned when depid is empty.
     */
    private String URL;
    /**
     * Post endpoint, appended to URLList.ROOT in onClick. It is assigned only when xjflag is "1".
     */
    private String UPLOAD;
    private static final String delete = ":8000/app/app/j_5_4.aspx";
    private PullableListView listView;
    private SayAdapter adapter;
    private NetworkUtil networkUtil;
    /**
     * xjid and xjflag come from the "info" preferences, and only when no depid extra was given.
     */
    private String xjid;
    private String xjflag;
    private String depid;
    private LoadingDialog dialog;
    private CustomEditText et_shuru;
    private LinearLayout layout;
    private View rl_input;
    private ViewPager pager;

    /**
     * setEmojo runs first because it assigns pager and rl_input, which the listeners installed
     * afterwards by setOnclick use.
     */
    private void setInit() {
        setEmojo();
        networkUtil = new NetworkUtil(this);
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.activity_add).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        et_shuru = (CustomEditText) findViewById(R.id.et_shuru);
        new TextNum(et_shuru, 200, this);
        setOnclick(et_shuru);
        layout = (LinearLayout) findViewById(R.id.ll_shuru);
        // Layout changes of the main view go to onLayoutChange, which watches the bottom edge for
        // the keyboard.
        findViewById(R.id.main).addOnLayoutChangeListener(this);
    }

    /**
     * true toggles the soft keyboard, so it can also close a keyboard that is already open; false
     * hides it using et_shuru's window token.
     */
    private void setInputStyle(boolean b) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (b) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 显示
        } else {
            imm.hideSoftInputFromWindow(et_shuru.getWindowToken(), 0); // 隐藏键盘
        }

    }

    /**
     * Shows or removes the emoji panel; GONE also frees its space in the layout.
     */
    private void inputVisible(boolean b) {
        if (b) {
            rl_input.setVisibility(View.VISIBLE);
        } else {
            rl_input.setVisibility(View.GONE);
        }
    }

    private boolean isInputVisible() {
        return rl_input.getVisibility() == View.VISIBLE;
    }


    private void setEmojo() {
        rl_input = findViewById(R.id.rl_input);
        // The switch button swaps between the emoji panel and the keyboard, so opening one closes
        // the other. If no field has taken focus yet, et_shuru becomes the pager's target first,
        // so emoji picks have somewhere to go.
        findViewById(R.id.iv_qiehuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getTag() == null) {
                    pager.setTag(et_shuru);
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
        // Inserts the parsed emoji text at the cursor of the EditText stored in the pager's tag.
        // With no tag the pick is dropped.
        EmjioAdapter adapter = new EmjioAdapter(getSupportFragmentManager(), this, pager, 0, new EmjioFragment.EditTextInput() {

            @Override
            public void input(String text, ViewPager pager) {
                EditText editText = (EditText) pager.getTag();
                if (editText != null) {
                    editText.getText().insert(editText.getSelectionStart(), ExpressionTool.parseFaceByText(ParentsActivity.this, text));
                }
            }
        });
        pager.setAdapter(adapter);
        // Adds one radio button per emoji page, with the button's id equal to the page index. A
        // click jumps to that page, and onPageSelected checks the button whose id matches the new
        // position.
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
                radioGroup.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Focusing or clicking the field hides the emoji panel so it and the keyboard don't show
     * together. Gaining focus also makes this field the emoji target. A paste replaces the whole
     * text with its parsed emoji form.
     */
    private void setOnclick(final CustomEditText view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pager.setTag(v);
                }
                inputVisible(false);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputVisible(false);
            }
        });
        view.setOnListenPaste(new CustomEditText.OnListenPaste() {
            @Override
            public void onListPaste(EditText et, String text) {
                et.setText(ExpressionTool.parseFaceByText(ParentsActivity.this, text));
            }
        });
    }

    private PullToRefreshLayout refreshLayout;
    private View ed_view;
    private View head;
    private View mRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skiy_say);
        setInit();
        ed_view = findViewById(R.id.ed_head);
        head = findViewById(R.id.head);
        mRoot = getWindow().getDecorView();
        // Keeps the spacer ed_view as tall as the band at the bottom of the window that the
        // keyboard covers. h is the root height minus the bottom of the visible frame, and the
        // smallest h seen so far is the no-keyboard baseline. Example: with a baseline of 0 and a
        // gap of 800, the spacer becomes 800; when the keyboard closes, h returns to 0 and so does
        // the spacer.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  //软键盘
            // -1 means nothing has been measured yet, so the first measurement becomes the
            // baseline.
            int min = -1;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRoot.getWindowVisibleDisplayFrame(r);
                int h = mRoot.getRootView().getHeight() - r.bottom;
                LinearLayout.LayoutParams lin = (LinearLayout.LayoutParams) ed_view.getLayoutParams();
                if (min == -1 || h < min) {
                    min = h;
                }
                // Only a change is applied: setting the params asks for another layout, and so another call.
                if (lin.height != h - min) {
                    lin.height = h - min;
                    ed_view.setLayoutParams(lin);
                }
            }
        });
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        SharedPreferences informat = getSharedPreferences("info", 0);
        depid = getIntent().getStringExtra("depid");
        // The add button is hidden every time the screen opens.
        findViewById(R.id.activity_add).setVisibility(View.GONE);
        // With no depid, the screen is driven by the stored xjflag. Flag "1" also opens the input
        // row and the keyboard and enables posting through UPLOAD; any other flag uses the other
        // template and leaves UPLOAD unassigned.
        if (TextUtils.isEmpty(depid)) {
            xjid = informat.getString("xjid", "");
            xjflag = informat.getString("xjflag", "");
            if (!xjflag.equals("1")) {
                URL = ":8000/app/app/j_56_0.aspx?xjflag=%s&xjid=%s&artid=%s";
            } else {
                layout.setVisibility(View.VISIBLE);
                setInputStyle(true);
                URL = ":8000/app/app/j_5_0.aspx?xjflag=%s&xjid=%s&artid=%s";
                UPLOAD = ":8000/app/app/j_5_2.aspx";
            }
        }
        ((TextView) findViewById(R.id.activity_title)).setText(R.string.title_entrust);
        adapter = new SayAdapter(this, new ArrayList<SayEntity>());
        listView = (PullableListView) findViewById(R.id.today_listview);
        // Shows the refresh header and the load-more footer of the pull layout.
        findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
        findViewById(R.id.load_more).setVisibility(View.VISIBLE);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Reloads the first page (artid "0", code 3) on every resume, so coming back from the detail
     * screen refreshes the list. Each reply callback closes the dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        dialog.show();
        if (TextUtils.isEmpty(depid)) {
            String url = String.format(URL, xjflag, xjid, "0");
            RequestParams params = new RequestParams(url);
            networkUtil.requestData(3, params);
        } else {
            String url = String.format(YUURL, depid, "0");
            RequestParams params = new RequestParams(url);
            networkUtil.requestData(3, params);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.activity_add:
                layout.setVisibility(View.VISIBLE);
                setInputStyle(true);
                break;
            // Empty text is ignored. A post is sent as code 4 with xjflag, xjid and content. The
            // box is cleared and the keyboard and emoji panel are closed right after sending,
            // before the reply arrives.
            case R.id.tv_send:
                String value = et_shuru.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    RequestParams params = new RequestParams(URLList.ROOT + UPLOAD);
                    params.addParameter("xjflag", xjflag);
                    params.addParameter("xjid", xjid);
                    params.addParameter("content", value);
                    networkUtil.requestDataByPost(4, params);
                    et_shuru.setText("");
                    setInputStyle(false);
                    inputVisible(false);
                }
                break;
        }
    }

    /**
     * Every reply ends both pull indicators with 6 and closes the dialog. Codes 3 and 6 build
     * SayEntity rows from the "Data" list; code 3 clears the adapter first, so a refresh replaces
     * the rows while code 6 appends a page.
     */
    @Override
    public void onDataReceived(int code, Map<String, Object> data) {
        refreshLayout.refreshFinish(6);
        refreshLayout.loadmoreFinish(6);
        dialog.dismiss();
        if (code == 3 || code == 6) {
            List<Map<String, Object>> data1 = (List<Map<String, Object>>) data.get("Data");
            List<SayEntity> list = new ArrayList<SayEntity>();
            for (int i = 0; i < data1.size(); i++) {
                Map<String, Object> map = data1.get(i);
                SayEntity entity = new SayEntity();
                // Display name: without a classname, "name" is used, or "xsname" when name is
                // empty. With a classname the result is classname--xsname; for example "A" and "B"
                // give "A--B".
                if (TextUtils.isEmpty((String) map.get("classname"))) {
                    if (!TextUtils.isEmpty((String) map.get("name"))) {
                        entity.setName((String) map.get("name"));
                    } else {
                        entity.setName((String) map.get("xsname"));
                    }

                } else {
                    entity.setName((String) map.get("classname") + "--" + (String) map.get("xsname"));
                }
                entity.setContent((String) map.get("content"));
                entity.setNowdate((String) map.get("nowdate"));
                entity.setNowdate1((String) map.get("nowdate1"));
                entity.setYdflag((String) map.get("ydflag"));
                entity.setImgurl((String) map.get("imgurl"));
                entity.setArtid((String) map.get("artid"));
                // Each row's "hf" list becomes HfEntity replies, kept in server order; the adapter
                // shows the first two.
                List<Map<String, Object>> hf = (List<Map<String, Object>>) map.get("hf");
                List<HfEntity> entities = new ArrayList<HfEntity>();
                for (int j = 0; j < hf.size(); j++) {
                    Map<String, Object> map2 = hf.get(j);
                    HfEntity dEntity = new HfEntity();
                    dEntity.setContent((String) map2.get("content"));
                    dEntity.setNowdate((String) map2.get("nowdate"));
                    dEntity.setName((String) map2.get("name"));
                    dEntity.setXjflag((String) map2.get("xjflag"));
                    dEntity.setImgurl((String) map2.get("imgurl"));
                    entities.add(dEntity);
                }
                entity.setHf(entities);
                list.add(entity);
            }
            Log.i(data.toString());
            if (code == 3) {
                adapter.clear();
            }
            adapter.addAll(list);
        } else if (code == 4) {
            String message = (String) data.get("message");
            Toast.popupToast(this, message);
            String url = String.format(URL, xjflag, xjid, "0");
            RequestParams params = new RequestParams(url);
            networkUtil.requestData(3, params);
        }
        dialog.dismiss();
    }

    @Override
    public void onErrorOccured(int code, String status) {
        // Both indicators are ended when the list already has rows; with no rows the refresh
        // indicator is still ended.
        if (adapter.getCount() != 0) {
            refreshLayout.refreshFinish(7);
            refreshLayout.loadmoreFinish(7);
        } else {
            refreshLayout.refreshFinish(7);
        }
        Toast.popupToast(this, status);
        dialog.dismiss();
    }

    /**
     * Reads the row through parent.getAdapter() rather than the field, so the position is matched
     * against the list view's own adapter. It then opens TeacherDatilsActivity with that row's
     * artid.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        SayEntity entity = (SayEntity) adapter.getItem(position);
        Intent intent = new Intent(this, TeacherDatilsActivity.class);
        intent.putExtra("artid", entity.getArtid());
        startActivity(intent);

    }


    /**
     * A drop in the bottom edge of more than a quarter of the display height counts as the
     * keyboard opening; if the emoji panel is showing at that moment, the keyboard is hidden
     * again. Example: on a 1920-pixel display the threshold is 480, so a bottom moving from 1800
     * to 1000 qualifies. Zero bottoms, as on a first layout, are ignored, and a rise only logs.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int keyHeight;
        int meauseHeight = getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = meauseHeight / 4;
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            Log.i("显示键盘=====");
            if (rl_input.getVisibility() == View.VISIBLE) {
                setInputStyle(false);
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            Log.i("收回键盘====");

        }

    }

    /**
     * Same first-page load as onResume, but without the loading dialog, since the pull header
     * already shows progress.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (TextUtils.isEmpty(depid)) {
            String url = String.format(URL, xjflag, xjid, "0");
            RequestParams params = new RequestParams(url);
            networkUtil.requestData(3, params);
        } else {
            String url = String.format(YUURL, depid, "0");
            RequestParams params = new RequestParams(url);
            networkUtil.requestData(3, params);
        }
    }

    /**
     * Pages forward from the last row's artid with code 6, which onDataReceived appends. With no
     * rows there is nothing to page from, so the footer is closed at once with 0.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (adapter.getCount() == 0) {
            pullToRefreshLayout.loadmoreFinish(0);
        } else {
            SayEntity entity = (SayEntity) adapter.getItem(adapter.getCount() - 1);
            String lastId = entity.getArtid();
            if (TextUtils.isEmpty(depid)) {
                String lastURL = String.format(URL, xjflag, xjid, lastId);
                RequestParams params = new RequestParams(lastURL);
                networkUtil.requestData(6, params);
            } else {
                String lastURL = String.format(YUURL, depid, lastId);
                RequestParams params = new RequestParams(lastURL);
                networkUtil.requestData(6, params);
            }
        }
    }
}
