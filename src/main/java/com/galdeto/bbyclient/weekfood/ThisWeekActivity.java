/*
 * Shows a chosen week's menu, one weekday at a time, split into five meal blocks. Each time the
 * screen resumes it requests the whole week for depid and year and week. The response rows go into
 * list. getLayoutFood then filters them by weekday and by meal, fills each block, and stores the
 * matching dish ids in the tag of that meal's title. Tapping a meal title opens MenuActivity with
 * that meal, the displayed weekday and those ids. The RadioGroup switches days and scrolls the
 * selected day into view.
 */
package com.galdeto.bbyclient.weekfood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 描述：本周食谱的内容，用ThisWeekEntity对象封装
 */
public class ThisWeekActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, RadioGroup.OnCheckedChangeListener {
    /**
     * da holds the "&year=...&week=..." query suffix built from the "data" extra.
     */
    private String depid, da;
    /**
     * The first %s is depid; the second receives da whole.
     */
    private static final String URL = ":8000/app/app/j_111_1.aspx?Depid=%s%s";
    private HorizontalScrollView scroll;
    private RadioGroup rgWeek;
    /**
     * week is the weekday on display, with 1 for Monday through 7 for Sunday; it starts as today
     * and follows the selected tab.
     */
    private int week, flag;
    private NetworkUtil networkUtil;
    private ImageView isfood;
    /**
     * Five image and text slots per meal block; the first four sit in the cells of llId, which
     * make up the first row.
     */
    private int[] imgId = {R.id.iv_food1, R.id.iv_food2, R.id.iv_food3, R.id.iv_food4, R.id.iv_food5};
    private int[] texId = {R.id.tv_food1, R.id.tv_food2, R.id.tv_food3, R.id.tv_food4, R.id.tv_food5};
    private int[] llId = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4};
    private View food1;
    private View food2;
    private View food3;
    private View food4;
    private View food5;
    /**
     * Meal titles; each one's tag holds the dish ids for the day on display and is read when the
     * title is clicked.
     */
    private TextView breakfast;
    private TextView lucher;
    private TextView supper;
    private TextView addfood1;
    private TextView addfood2;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private List<ThisWeekEntity> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_this_week);
        // Calendar numbers Sunday as 1 and Saturday as 7, so it is shifted to start on Monday:
        // Wednesday gives 4 - 1 = 3, and Sunday gives 7.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if (Integer.valueOf(mWay) == 1) {
            week = 7;
        } else {
            week = Integer.valueOf(mWay) - 1;
        }
        // Pulling only ends the refresh animation; fresh data is loaded in onResume instead.
        PullToRefreshLayout layout = (PullToRefreshLayout) findViewById(R.id.refresh);
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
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
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.activity_title)).setText("每周食谱");
        String data = getIntent().getStringExtra("data");
        ((TextView) findViewById(R.id.weekday)).setText(data);
        flag = getIntent().getIntExtra("flag", 0);
        // With data shaped like "Y年N?", "年" becomes "&week=" and the last character is dropped,
        // giving da = "&year=Y&week=N".
        String replace = data.replace("年", "&week=");
        String substring = replace.substring(0, replace.length() - 1);
        da = "&year=" + substring;
        getSharedPreferences("info", Context.MODE_PRIVATE);
        depid = getIntent().getStringExtra("depid");
        scroll = (HorizontalScrollView) findViewById(R.id.scrollView);
        rgWeek = (RadioGroup) findViewById(R.id.rg_week);
        rgWeek.setOnCheckedChangeListener(this);

        isfood = (ImageView) findViewById(R.id.isfood);

        food1 = findViewById(R.id.food1);
        food2 = findViewById(R.id.food2);
        food3 = findViewById(R.id.food3);
        food4 = findViewById(R.id.food4);
        food5 = findViewById(R.id.food5);

        breakfast = (TextView) findViewById(R.id.tv_breakfast);
        breakfast.setOnClickListener(this);
        supper = (TextView) findViewById(R.id.tv_supper);
        supper.setOnClickListener(this);
        lucher = (TextView) findViewById(R.id.tv_luch);
        lucher.setOnClickListener(this);
        addfood1 = (TextView) findViewById(R.id.tv_addfood1);
        addfood1.setOnClickListener(this);
        addfood2 = (TextView) findViewById(R.id.tv_addfood2);
        addfood2.setOnClickListener(this);
    }

    /**
     * Runs on first start and again when MenuActivity closes, so the menu is fetched again after
     * an upload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Request code 1; onDataReceived handles every reply the same way, whatever its code.
        String format = String.format(URL, depid, da);
        RequestParams params = new RequestParams(format);
        networkUtil.requestData(1, params);
    }

    /**
     * Each meal title opens MenuActivity with its meal name, a code from "1" to "5", the current
     * week and the dish ids from the title's tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.tv_breakfast:
                startActivity(new Intent(this, MenuActivity.class)
                        .putExtra("flag", flag)
                        .putExtra("week", week)
                        .putExtra("food", "早餐")
                        .putStringArrayListExtra("addfood", (ArrayList<String>) breakfast.getTag())
                        .putExtra("upfood", "1")
                        .putExtra("depid", depid));
                break;
            case R.id.tv_luch:
                startActivity(new Intent(this, MenuActivity.class)
                        .putExtra("flag", flag)
                        .putExtra("week", week)
                        .putExtra("food", "午餐")
                        .putStringArrayListExtra("addfood", (ArrayList<String>) lucher.getTag())
                        .putExtra("upfood", "2")
                        .putExtra("depid", depid));
                break;
            case R.id.tv_supper:
                startActivity(new Intent(this, MenuActivity.class)
                        .putExtra("flag", flag)
                        .putExtra("week", week)
                        .putExtra("food", "晚餐")
                        .putStringArrayListExtra("addfood", (ArrayList<String>) supper.getTag())
                        .putExtra("upfood", "3")
                        .putExtra("depid", depid));
                break;
            case R.id.tv_addfood1:
                startActivity(new Intent(this, MenuActivity.class)
                        .putExtra("flag", flag)
                        .putExtra("week", week)
                        .putExtra("food", "加餐1")
                        .putStringArrayListExtra("addfood", (ArrayList<String>) addfood1.getTag())
                        .putExtra("upfood", "4")
                        .putExtra("depid", depid));
                break;
            case R.id.tv_addfood2:
                startActivity(new Intent(this, MenuActivity.class)
                        .putExtra("flag", flag)
                        .putExtra("week", week)
                        .putExtra("food", "加餐2")
                        .putStringArrayListExtra("addfood", (ArrayList<String>) addfood2.getTag())
                        .putExtra("upfood", "5")
                        .putExtra("depid", depid));
                break;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // The week's rows are read from the "date" key; list is cleared first so each reply
        // replaces the previous one.
        List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("date");
        list.clear();
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, String> map = mapList.get(i);
            ThisWeekEntity entity = new ThisWeekEntity();
            entity.setCdimg(map.get("cdimg"));
            entity.setCdname(map.get("cdname"));
            entity.setClid(map.get("cdid"));
            entity.setCptype(map.get("cptype"));
            entity.setWeekday(map.get("weekday"));
            list.add(entity);
        }
        Log.i("tiaoyong" + data.toString());
        // The reply is shown for the remembered weekday, and that day's tab is checked.
        if (week != 0) {
            switch (week) {
                case 1:
                    getLayoutFood("1");
                    // When check changes the selection, the RadioGroup also calls
                    // onCheckedChanged, which lays out the same day again and scrolls its tab into
                    // view.
                    rgWeek.check(R.id.rb_monday);
                    break;
                case 2:
                    getLayoutFood("2");
                    rgWeek.check(R.id.rb_tuesday);
                    break;
                case 3:
                    getLayoutFood("3");
                    rgWeek.check(R.id.rb_wednesday);
                    break;
                case 4:
                    getLayoutFood("4");
                    rgWeek.check(R.id.rb_thursday);
                    break;
                case 5:
                    rgWeek.check(R.id.rb_friday);
                    getLayoutFood("5");
                    break;
                case 6:
                    rgWeek.check(R.id.rb_saturday);
                    getLayoutFood("6");
                    break;
                case 7:
                    getLayoutFood("7");
                    rgWeek.check(R.id.rb_sunday);
                    break;
            }
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {

    }

    /**
     * 按菜品数量显示一餐的布局：5个时显示两行，否则只显示第一行
     *
     * @param moring   数据的集合
     */
    private void setFoodLayout(View view, List<ThisWeekEntity> moring) {
        // An empty meal hides both rows.
        if (moring.size() == 0) {
            view.findViewById(R.id.ll_food1).setVisibility(View.GONE);
            view.findViewById(R.id.ll_food2).setVisibility(View.GONE);
        } else {
            if (moring.size() == 5) {
                view.findViewById(R.id.ll_food1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_food2).setVisibility(View.VISIBLE);
                // With five dishes every cell of the first row is made visible, and the loop fills
                // all five image and text slots.
                for (int i = 0; i < llId.length; i++) {
                    view.findViewById(llId[i]).setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < moring.size(); i++) {
                    ImageView imgView = (ImageView) view.findViewById(imgId[i]);
                    TextView textView = (TextView) view.findViewById(texId[i]);
                    textView.setText(moring.get(i).getCdname());
                    imageLoader.displayImage(moring.get(i).getCdimg(), imgView);
                }
            } else {
                view.findViewById(R.id.ll_food1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_food2).setVisibility(View.GONE);
                // With one to four dishes the unused cells become INVISIBLE rather than GONE, so
                // they keep their space: two dishes show cells 0 and 1 and blank cells 2 and 3.
                for (int i = 0; i < llId.length; i++) {
                    if (i >= moring.size()) {
                        view.findViewById(llId[i]).setVisibility(View.INVISIBLE);
                    } else {
                        view.findViewById(llId[i]).setVisibility(View.VISIBLE);
                        ImageView imgView = (ImageView) view.findViewById(imgId[i]);
                        TextView textView = (TextView) view.findViewById(texId[i]);
                        textView.setText(moring.get(i).getCdname());
                        imageLoader.displayImage(moring.get(i).getCdimg(), imgView);
                    }
                }
            }
        }
    }

    /**
     * Returns the rows whose weekday equals the given day string. It also shows the isfood image
     * when that day has no rows at all; since it runs once per meal for the same day, every call
     * gives the same visibility.
     */
    private List<ThisWeekEntity> getData(List<ThisWeekEntity> list, String week) {
        List<ThisWeekEntity> entities = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getWeekday().equals(week)) {
                entities.add(list.get(i));
            }
        }
        if (entities.size() == 0) {
            isfood.setVisibility(View.VISIBLE);
        } else {
            isfood.setVisibility(View.INVISIBLE);
        }
        return entities;
    }

    /**
     * Picks the day's rows whose meal type equals foodType and returns them for display. It stores
     * their dish ids as an ArrayList in tv's tag, where onClick reads them for MenuActivity.
     */
    private List<ThisWeekEntity> setLayoutFood(String foodType, String day, TextView tv) {
        List<ThisWeekEntity> datas = getData(list, day);
        List<ThisWeekEntity> lists = new ArrayList<>();
        List<String> clid = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getCptype().equals(foodType)) {
                lists.add(datas.get(i));
                clid.add(datas.get(i).getClid());
            }
        }
        tv.setTag(clid);
        return lists;
    }

    /**
     * Fills all five meal blocks for one weekday given as "1" to "7".
     */
    private void getLayoutFood(String week) {
        setFoodLayout(food1, setLayoutFood("早餐", week, breakfast));
        setFoodLayout(food2, setLayoutFood("午餐", week, lucher));
        setFoodLayout(food3, setLayoutFood("晚餐", week, supper));
        setFoodLayout(food4, setLayoutFood("加餐1", week, addfood1));
        setFoodLayout(food5, setLayoutFood("加餐2", week, addfood2));
        // week is updated so a meal click passes the day now on display, not the day first opened.
        this.week = Integer.valueOf(week);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_monday:
                getLayoutFood("1");
                break;
            case R.id.rb_tuesday:
                getLayoutFood("2");
                break;
            case R.id.rb_wednesday:
                getLayoutFood("3");
                break;
            case R.id.rb_thursday:
                getLayoutFood("4");
                break;
            case R.id.rb_friday:
                getLayoutFood("5");
                break;
            case R.id.rb_saturday:
                getLayoutFood("6");
                break;
            case R.id.rb_sunday:
                getLayoutFood("7");
                break;
        }
        View child = findViewById(checkedId);
        // Example: a tab at left 300 with width 100, in a 350-wide strip scrolled to 0, gives 500
        // > 350, so the strip scrolls to 150. The second branch likewise keeps one tab-width
        // visible on the left.
        if (child.getLeft() + child.getWidth() + child.getWidth() > scroll.getWidth() + scroll.getScrollX()) {
            scroll.scrollTo(child.getLeft() + child.getWidth() + child.getWidth() - scroll.getWidth(), 0);
        } else if (child.getLeft() - child.getWidth() < scroll.getScrollX()) {
            scroll.scrollTo(child.getLeft() - child.getWidth(), 0);
        }
    }
}
