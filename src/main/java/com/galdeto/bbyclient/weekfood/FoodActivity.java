/*
 * The weekly recipe screen, in which a horizontal strip of day radio buttons swaps one of seven
 * FoodFragment instances into the container. setInit wires the views, reads "xjflag" from the
 * "info" preferences to hide or show the add button and builds the fragments. It then posts a
 * message that selects today's day one second later. onCheckedChanged serves both taps and direct
 * calls from getWeek. It checks the button, replaces the fragment and scrolls the strip so that
 * the day stays visible. The add button opens ThisWeekActivity with a year-and-week label.
 */
package com.galdeto.bbyclient.weekfood;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;

import java.util.Calendar;
import java.util.TimeZone;

public class FoodActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private HorizontalScrollView scroll;
    private RadioGroup rgWeek;
    private FoodFragment week1;
    private FoodFragment week2;
    private FoodFragment week3;
    private FoodFragment week4;
    private FoodFragment week5;
    private FoodFragment week6;
    private FoodFragment week7;
    private String xjflag;
    /**
     * Runs the one-off delayed day selection. onDestroy clears it.
     */
    private Handler handler;

    private void setInit() {
        rgWeek = (RadioGroup) findViewById(R.id.rg_week);
        rgWeek.setOnCheckedChangeListener(this);
        scroll = (HorizontalScrollView) findViewById(R.id.scrollView);
        findViewById(R.id.activity_back).setOnClickListener(this);
        SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
        xjflag = sp.getString("xjflag", "");
        // A missing preference gives "", so the add button is then shown and clickable.
        if (xjflag.equals("1")) {
            findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.activity_add).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_add).setOnClickListener(this);
        }
        ((TextView) findViewById(R.id.activity_title)).setText(R.string.title_recipe);
        // The numbers follow the day buttons in onCheckedChanged: 1 is Monday and 7 is Sunday.
        week1 = new FoodFragment(1);
        week2 = new FoodFragment(2);
        week3 = new FoodFragment(3);
        week4 = new FoodFragment(4);
        week5 = new FoodFragment(5);
        week6 = new FoodFragment(6);
        week7 = new FoodFragment(7);
        // Built during onCreate, so it runs on the main thread. The message content is ignored.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                getWeek();
                return true;
            }
        });
        // The scroll math in onCheckedChanged reads getWidth and getLeft, which are zero until
        // layout. The delay gives layout time to happen first.
        handler.sendEmptyMessageDelayed(0, 1000);

    }

    private void getWeek() {
        String mWay;
        final Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. After the zone change, 20:00 UTC
        // on Monday reads as Tuesday, which is "3".
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // All seven values are covered, so no default case is needed.
        mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        switch (mWay) {
            case "1":
                onCheckedChanged(rgWeek, R.id.rb_sunday);
                break;
            case "2":
                onCheckedChanged(rgWeek, R.id.rb_monday);
                break;
            case "3":
                onCheckedChanged(rgWeek, R.id.rb_tuesday);
                break;
            case "4":
                onCheckedChanged(rgWeek, R.id.rb_wednesday);
                break;
            case "5":
                onCheckedChanged(rgWeek, R.id.rb_thursday);
                break;
            case "6":
                onCheckedChanged(rgWeek, R.id.rb_friday);
                break;
            case "7":
                onCheckedChanged(rgWeek, R.id.rb_saturday);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food);
        setInit();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops the pending selection so that getWeek cannot run after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                this.finish();
                break;
            case R.id.activity_add: // 编辑本周食谱
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                // Starting weeks on Monday makes a Sunday count in the week that began the Monday
                // before when WEEK_OF_YEAR is computed. The label is the year, "年", the week
                // number and "周".
                c.setFirstDayOfWeek(Calendar.MONDAY);
                startActivity(new Intent(this, ThisWeekActivity.class)
                        .putExtra("data", c.get(Calendar.YEAR) + "年" + c.get(Calendar.WEEK_OF_YEAR) + "周")
                        .putExtra("flag", 0)
                        .putExtra("depid", getSharedPreferences("info", MODE_PRIVATE).getString("depid", "")));
                break;

            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps the radio buttons in step when getWeek calls this method directly rather than
        // through a tap.
        group.check(checkedId);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (checkedId) {
            case R.id.rb_monday:
                transaction.replace(R.id.viewpager, week1);
                break;
            case R.id.rb_tuesday:
                transaction.replace(R.id.viewpager, week2);
                break;
            case R.id.rb_wednesday:
                transaction.replace(R.id.viewpager, week3);
                break;
            case R.id.rb_thursday:
                transaction.replace(R.id.viewpager, week4);
                break;
            case R.id.rb_friday:
                transaction.replace(R.id.viewpager, week5);
                break;
            case R.id.rb_saturday:
                transaction.replace(R.id.viewpager, week6);
                break;
            case R.id.rb_sunday:
                transaction.replace(R.id.viewpager, week7);
                break;
        }
        // The delayed call can land after the state has been saved, where a plain commit would
        // throw IllegalStateException.
        transaction.commitAllowingStateLoss();
        View childpAt = findViewById(checkedId);
        int width = childpAt.getWidth();
        int left = childpAt.getLeft();
        int scrollx = scroll.getScrollX();
        int measuredWidth = scroll.getWidth();
        // Keep the checked day and one neighbour visible in the scroll view
        if (left + width + width > measuredWidth + scrollx) {
            scroll.scrollTo(left + width + width - measuredWidth, 0);
        } else if (left - width < scrollx) {
            scroll.scrollTo(left - width, 0);
        }
    }
}
