/*
 * Shows a swipeable guide made of four full-screen images. onCreate fills the list of drawable ids
 * before the adapter is built, because the adapter creates one LoadingFragment per image up front
 * and numbers them from 1 to 4. Only the fourth page gets a tap action in LoadingFragment. The
 * activity registers with MyApplication when created and removes itself when destroyed.
 */
package com.galdeto.bbyclient.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading
 */
public class LoadingActivity extends FragmentActivity {
    private ViewPager viewPager;
    /**
     * The order here is the page order, and its size sets both the fragment array and getCount.
     */
    private List<Integer> list=new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_loading);
        viewPager=(ViewPager)findViewById(R.id.viewpager);

        list.add(R.drawable.one);
        list.add(R.drawable.two);
        list.add(R.drawable.three);
        list.add(R.drawable.four);

        viewPager.setAdapter(new FunctionAdapter(getSupportFragmentManager(), this, viewPager));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        MyApplication.getInstance().removeActivity(this);
    }

    private class FunctionAdapter extends FragmentStatePagerAdapter{
        LoadingFragment[] fragment;
        Context context;
        ViewPager controlViewpager;
        /**
         * Starts at 1 and goes up once per fragment, so pages are numbered from 1: the image at
         * index 3 gets page 4.
         */
        int page=1;

        public FunctionAdapter(FragmentManager fm, Context context, ViewPager controlViewpager) {
            super(fm);
            this.context = context;
            this.controlViewpager = controlViewpager;

            fragment = new LoadingFragment[list.size()];
            for(int i=0;i<list.size();i++){
                fragment[i] = new LoadingFragment(page++, context, controlViewpager, list.get(i));
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in the constructor for this position, valid from 0 to
            // list.size()-1.
            return fragment[position];
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }
}
