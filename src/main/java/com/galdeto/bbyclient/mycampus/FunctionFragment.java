/*
 * Draws one page of at most eight menu slots. setView binds each slot's icon, label, red badge and
 * container by index from four parallel id arrays. onCreateView shows every entry whose flag is
 * "1", taking its icon and click handling from FunctionControl and its label and badge from the
 * row. On every page except the last, slot 8 becomes a "更多服务" button that moves the shared
 * ViewPager forward. All state comes from the five-argument constructor.
 */
package com.galdeto.bbyclient.mycampus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.mycampus.ctrl.FunctionControl;

import java.util.List;
import java.util.Map;

public class FunctionFragment extends Fragment {
    /**
     * Index i refers to the same slot in all four view arrays and in the four id arrays below.
     */
    private ImageView[] imageViews = new ImageView[8];
    private TextView[] textViews = new TextView[8];
    private TextView[] redNums = new TextView[8];
    private View[] fuViews = new View[8];
    private Context context;
    private int page;
    private int pageCount;
    private ViewPager controlViewpager;
    private List<Map<String, String>> list;
    private int[] imageViewResources = {R.id.img_control_1, R.id.img_control_2, R.id.img_control_3,
            R.id.img_control_4, R.id.img_control_5, R.id.img_control_6, R.id.img_control_7,
            R.id.img_control_8};
    private int[] textViewResources = {R.id.text_control_1, R.id.text_control_2,
            R.id.text_control_3, R.id.text_control_4, R.id.text_control_5, R.id.text_control_6,
            R.id.text_control_7, R.id.text_control_8};
    private int[] redNumResources = {R.id.tv_num_1, R.id.tv_num_2, R.id.tv_num_3, R.id.tv_num_4,
            R.id.tv_num_5, R.id.tv_num_6, R.id.tv_num_7, R.id.tv_num_8};

    private int[] fucationId = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6,
            R.id.ll_7, R.id.ll_8};

    /**
     * Must run before onCreateView touches any slot array, which would otherwise hold nulls.
     */
    private void setView(View rootView) {
        for (int i = 0; i < 8; i++) {
            imageViews[i] = (ImageView) rootView.findViewById(imageViewResources[i]);
            textViews[i] = (TextView) rootView.findViewById(textViewResources[i]);
            redNums[i] = (TextView) rootView.findViewById(redNumResources[i]);
            fuViews[i] = (View) rootView.findViewById(fucationId[i]);
        }
    }

    /**
     * Leaves list null and pageCount 0, so onCreateView skips both the more button and the item
     * loop.
     */
    public FunctionFragment() {
    }

    @SuppressLint("ValidFragment")
    public FunctionFragment(ViewPager controlViewpager, Context context,
                            List<Map<String, String>> list, int pageCount, int page) {
        this.controlViewpager = controlViewpager;
        this.context = context;
        this.list = list;
        this.pageCount = pageCount;
        this.page = page;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_function, container, false);
        setView(rootView);
        // For pageCount 3, pages 1 and 2 get the button and page 3 does not; a single page never
        // gets it.
        if (pageCount > 1 && page != pageCount) {
            imageViews[7].setVisibility(View.VISIBLE);
            textViews[7].setVisibility(View.VISIBLE);
            fuViews[7].setVisibility(View.VISIBLE);
            imageViews[7].setImageResource(R.drawable.more);
            textViews[7].setText("更多服务");
            imageViews[7].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getCurrentItem is zero-based, while page is one-based; this moves forward by
                    // one page.
                    int cur = controlViewpager.getCurrentItem() + 1;
                    controlViewpager.setCurrentItem(cur);
                }
            });
        }

        FunctionControl functionControl = new FunctionControl();
        if (list != null) {
            // Entry i fills slot i, so a page's list may hold at most eight entries. On a non-last
            // page, an entry at index 7 with flag "1" overwrites the more button's icon, label and
            // click.
            for (int i = 0; i < list.size(); i++) {
                // Only flag "1" makes a slot visible; any other flag leaves the slot untouched.
                if (list.get(i).get("flag").equals("1")) {
                    imageViews[i].setVisibility(View.VISIBLE);
                    fuViews[i].setVisibility(View.VISIBLE);
                    textViews[i].setVisibility(View.VISIBLE);
                    functionControl.setControlImageView(imageViews[i], list.get(i).get("menuid"));
                    textViews[i].setText(list.get(i).get("menuname"));
                    // A badge of "0" is hidden; any other string is shown as is, e.g. "3".
                    if (list.get(i).get("rednum").equals("0")) {
                        redNums[i].setVisibility(View.GONE);
                    } else {
                        redNums[i].setText(list.get(i).get("rednum"));
                        redNums[i].setVisibility(View.VISIBLE);
                    }
                    // FunctionControl receives the badge view and the whole row map, not only the
                    // menuid.
                    functionControl.setControlClick(context, imageViews[i], redNums[i], list.get(i));
                }
            }
        }
        return rootView;
    }

}
