/*
 * Loads one day's meals and nutrition from the server and shows them inside a pull-to-refresh
 * layout. onCreate reads the requested day from the arguments, the xjid and xjflag values from the
 * "info" preferences, and today's weekday. onViewCreated binds the views, builds the request URL,
 * prints the requested date and starts the request behind a loading dialog. onDataReceived is
 * called back through NetworkInterface: it fills the nutrient rows and memo notes, sorts dishes by
 * meal label into five lists, lays each list into its own food block and closes the dialog.
 * onErrorOccured shows the message and closes the dialog.
 */
package com.galdeto.bbyclient.weekfood;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FoodFragment extends Fragment implements NetworkInterface {

    private static final String ARG_PARAM1 = "param1";
    /**
     * Formats year, month, day and weekday. The "E" weekday text depends on the default locale,
     * and getDate swaps 周 for 星期 wherever it appears.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat(
            "yyyy年MM月dd日  E");
    private static final String DESCRPTION = "descrs";
    private static final String IMAGES = "images";
    private static final String IMAGE_POSITION = "image_index";
    /**
     * Filled in onViewCreated with xjflag, xjid and mParam1 as dateflag, in that order, and handed
     * to RequestParams as is.
     */
    private static final String URL = ":8000/app/app/j_6_0.aspx?xjflag=%s&xjid=%s&dateflag=%d";

    /**
     * Raw Calendar.DAY_OF_WEEK value kept as a string; it is used only to derive week.
     */
    private String mWay;
    private View yingyang;
    private ImageView isfood;
    private TextView dbz, zf, tshhw, nl, gai, tie, xin, vita, vitc, las, hhs,
            nks, vite, xi, tv_data;
    private View ll_dbz, ll_zf, ll_tshhw, ll_nl, ll_gai, ll_tie, ll_xin,
            ll_vita, ll_vitc, ll_las, ll_hhs, ll_nks, ll_vite, ll_xi;
    private View food1, food2, food3, food4, food5;
    private View breakfast, lucher, supper;
    private View tvFood1, tvFood2;
    private LoadingDialog dialog;
    private NetworkUtil networkUtil;
    private LinearLayout layout;
    /**
     * Set in onCreate on the Monday-based 1 to 7 scale and compared with mParam1 to offset the
     * displayed date.
     */
    private int week;
    /**
     * One dish list per meal label, cleared and refilled on each response; each list is laid into
     * one food block.
     */
    private List<FoodEntity> fast = new ArrayList<FoodEntity>();
    private List<FoodEntity> luchs = new ArrayList<FoodEntity>();
    private List<FoodEntity> suppers = new ArrayList<FoodEntity>();
    private List<FoodEntity> addfood1 = new ArrayList<FoodEntity>();
    private List<FoodEntity> addfood2 = new ArrayList<FoodEntity>();
    /**
     * Image and caption ids for up to five dish slots in a food block; index i in both arrays
     * refers to the same slot.
     */
    private int[] imgId = {R.id.iv_food1, R.id.iv_food2, R.id.iv_food3,
            R.id.iv_food4, R.id.iv_food5};
    private int texId[] = {R.id.tv_food1, R.id.tv_food2, R.id.tv_food3,
            R.id.tv_food4, R.id.tv_food5};
    /**
     * Containers for the first four slots only. setFoodLayout shows or hides these per slot, while
     * the fifth slot has no entry here.
     */
    private int llId[] = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4};
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One day in milliseconds, 86,400,000, multiplied by a day difference in onViewCreated.
     */
    private long dayMilles = 1000 * 60 * 60 * 24;
    private String url;
    private String xjid;
    private String xjflag;
    /**
     * Requested day, read back from the arguments in onCreate and sent to the server as dateflag.
     */
    private int mParam1;
    private PullToRefreshLayout refresh;

    public FoodFragment() {
        // Required empty public constructor
    }

    /**
     * Binds the nutrient TextViews, their row containers, the nutrition panel, the no-food image
     * and the memo container. It must run before setData or onDataReceived touch these fields.
     */
    private void setInit(View view) {
        dbz = (TextView) view.findViewById(R.id.dbz);
        zf = (TextView) view.findViewById(R.id.zf);
        tshhw = (TextView) view.findViewById(R.id.tshhw);
        nl = (TextView) view.findViewById(R.id.nl);
        gai = (TextView) view.findViewById(R.id.gai);
        tie = (TextView) view.findViewById(R.id.tie);
        xin = (TextView) view.findViewById(R.id.xin);
        vita = (TextView) view.findViewById(R.id.vita);
        vitc = (TextView) view.findViewById(R.id.vitc);
        las = (TextView) view.findViewById(R.id.las);
        hhs = (TextView) view.findViewById(R.id.hhs);
        nks = (TextView) view.findViewById(R.id.nks);
        vite = (TextView) view.findViewById(R.id.vite);
        xi = (TextView) view.findViewById(R.id.xi);
        ll_dbz = view.findViewById(R.id.ll_dbz);
        ll_zf = view.findViewById(R.id.ll_zf);
        ll_tshhw = view.findViewById(R.id.ll_tshhw);
        ll_nl = view.findViewById(R.id.ll_nl);
        ll_gai = view.findViewById(R.id.ll_gai);
        ll_tie = view.findViewById(R.id.ll_tie);
        ll_xin = view.findViewById(R.id.ll_xin);
        ll_vita = view.findViewById(R.id.ll_vita);
        ll_vitc = view.findViewById(R.id.ll_vitc);
        ll_las = view.findViewById(R.id.ll_las);
        ll_hhs = view.findViewById(R.id.ll_hhs);
        ll_nks = view.findViewById(R.id.ll_nks);
        ll_vite = view.findViewById(R.id.ll_vite);
        ll_xi = view.findViewById(R.id.ll_xi);
        yingyang = view.findViewById(R.id.yingyang);
        isfood = (ImageView) view.findViewById(R.id.isfood);
        layout = (LinearLayout) view.findViewById(R.id.content);
    }

    /**
     * Puts param1 in the arguments Bundle so that onCreate reads it from getArguments. The
     * platform recreates fragments with the empty constructor and restores their arguments, so the
     * value survives that recreation.
     */
    @SuppressLint("ValidFragment")
    public FoodFragment(int param1) {
        mParam1 = param1;
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        setArguments(args);
    }

    /**
     * For example, if the formatted text ends in "周三", the result ends in "星期三". SDF is static and
     * shared by every instance.
     */
    private String getDate(long millis) {
        String date = SDF.format(millis);
        date = date.replace("周", "星期");
        return date;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read again from the arguments so the value is set even when the system rebuilt the
        // instance.
        mParam1 = getArguments().getInt(ARG_PARAM1);
        networkUtil = new NetworkUtil(this);
        SharedPreferences info = getActivity().getSharedPreferences("info",
                Context.MODE_PRIVATE);
        // Missing keys give empty strings, which then go into the URL unchanged.
        xjid = info.getString("xjid", "");
        xjflag = info.getString("xjflag", "");

        dialog = new LoadingDialog(getActivity(),
                getString(R.string.isloading));
        Calendar c = Calendar.getInstance();
        // The weekday is read in GMT+8 whatever the device's own time zone is.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        // Monday = 1 ... Sunday = 7
        week = Integer.valueOf(mWay);
        // Shifts the Sunday-first numbering: Monday 2 becomes 1, Saturday 7 becomes 6, and Sunday
        // 1 becomes 0 and is then set to 7 below.
        week = week - 1;
        if (week == 0) {
            week = 7;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_food, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_data = ((TextView) view.findViewById(R.id.tv_data));
        food1 = view.findViewById(R.id.food1);
        food2 = view.findViewById(R.id.food2);
        food3 = view.findViewById(R.id.food3);
        food4 = view.findViewById(R.id.food4);
        food5 = view.findViewById(R.id.food5);
        breakfast = view.findViewById(R.id.tv_breakfast);
        lucher = view.findViewById(R.id.tv_lucher);
        supper = view.findViewById(R.id.tv_supper);
        tvFood1 = view.findViewById(R.id.tv_addfood1);
        tvFood2 = view.findViewById(R.id.tv_addfood2);
        refresh = (PullToRefreshLayout) view.findViewById(R.id.refresh);
        // Both gestures only close their indicator with code 0 and make no new request; data is
        // loaded once per view creation.
        refresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                refresh.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                refresh.loadmoreFinish(0);
            }
        });
        setInit(view);
        // For example, xjflag "a", xjid "9" and mParam1 3 give
        // ":8000/app/app/j_6_0.aspx?xjflag=a&xjid=9&dateflag=3".
        url = String.format(URL, xjflag, xjid, mParam1);
        // Offsets now by the day difference, as an int times a long, which gives a long. On
        // Wednesday (week 3) with mParam1 1 it subtracts 2 days and shows Monday; with mParam1 5
        // the product is negative, so 2 days are added.
        tv_data.setText(getDate(System.currentTimeMillis()
                - (week - mParam1) * dayMilles));
        RequestParams params = new RequestParams(url);
        // Shown before the request; onDataReceived and onErrorOccured each dismiss it.
        dialog.show();
        // The request code 2 is passed through, and onDataReceived does not read it.
        networkUtil.requestData(2, params);
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Expects "Data" to be a list of string maps, one per dish, with img, name and type keys,
        // and "flag" to be a string.
        List<Map<String, String>> mapList = (List<Map<String, String>>) data
                .get("Data");
        String flag = (String) data.get("flag");
        // Flag "0" hides the nutrition panel and skips the nutrients and memo; any other value
        // shows them.
        if (flag.equals("0")) {
            yingyang.setVisibility(View.GONE);
        } else {
            yingyang.setVisibility(View.VISIBLE);
            // Each memo entry carries a "content" string that becomes one inflated TextView
            // appended to layout.
            List<Map<String, Object>> maps = (List<Map<String, Object>>) data
                    .get("memo");
            setData(data);
            for (int i = 0; i < maps.size(); i++) {
                Map<String, Object> map = maps.get(i);
                TextView tv = (TextView) LayoutInflater.from(layout.getContext())
                        .inflate(R.layout.textcontent, null);
                tv.setText((String) map.get("content"));
                layout.addView(tv);
            }
        }
        // The no-food image appears only when the dish list is empty.
        if (mapList.size() == 0) {
            isfood.setVisibility(View.VISIBLE);
        } else {
            isfood.setVisibility(View.GONE);
        }
        // Cleared first so that a repeated response does not add to the dishes already held.
        fast.clear();
        luchs.clear();
        suppers.clear();
        addfood1.clear();
        addfood2.clear();
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, String> map = mapList.get(i);
            FoodEntity entity = new FoodEntity();
            entity.setImg(map.get("img"));
            entity.setName(map.get("name"));
            entity.setType(map.get("type"));
            // Dishes whose type matches none of the five meal labels are dropped.
            if (map.get("type").equals("早餐")) {
                fast.add(entity);
            } else if (map.get("type").equals("午餐")) {
                luchs.add(entity);
            } else if (map.get("type").equals("晚餐")) {
                suppers.add(entity);
            } else if (map.get("type").equals("加餐1")) {
                addfood1.add(entity);
            } else if (map.get("type").equals("加餐2")) {
                addfood2.add(entity);
            }

        }
        // Blocks food1 to food5 map, in order, to breakfast, lunch, supper and the two extra
        // meals.
        setFoodLayout(food1, fast);
        setFoodLayout(food2, luchs);
        setFoodLayout(food3, suppers);
        setFoodLayout(food4, addfood1);
        setFoodLayout(food5, addfood2);
        // Headings for meals with no dishes are hidden.
        isEmpty(fast.size(), breakfast);
        isEmpty(luchs.size(), lucher);
        isEmpty(suppers.size(), supper);
        isEmpty(addfood1.size(), tvFood1);
        isEmpty(addfood2.size(), tvFood2);
        dialog.dismiss();
    }

    /**
     * Copies fourteen nutrient strings from the response into their TextViews, then hides each row
     * whose text is empty.
     */
    private void setData(Map<String, Object> data) {
        dbz.setText((String) data.get("dbz"));
        zf.setText((String) data.get("zf"));
        tshhw.setText((String) data.get("tshhw"));
        nl.setText((String) data.get("nl"));
        gai.setText((String) data.get("gai"));
        tie.setText((String) data.get("tie"));
        xin.setText((String) data.get("xin"));
        vita.setText((String) data.get("vita"));
        vitc.setText((String) data.get("vitc"));
        las.setText((String) data.get("las"));
        hhs.setText((String) data.get("hhs"));
        nks.setText((String) data.get("nks"));
        vite.setText((String) data.get("vite"));
        xi.setText((String) data.get("xi"));
        isEmpty(dbz, ll_dbz);
        isEmpty(zf, ll_zf);
        isEmpty(tshhw, ll_tshhw);
        isEmpty(nl, ll_nl);
        isEmpty(gai, ll_gai);
        isEmpty(tie, ll_tie);
        isEmpty(xin, ll_xin);
        isEmpty(vita, ll_vita);
        isEmpty(vitc, ll_vitc);
        isEmpty(las, ll_las);
        isEmpty(hhs, ll_hhs);
        isEmpty(nks, ll_nks);
        isEmpty(vite, ll_vite);
        isEmpty(xi, ll_xi);
    }

    /**
     * Hides view when the text is empty and shows it otherwise. VISIBLE is set explicitly so that
     * a row hidden by an earlier response can reappear.
     */
    private void isEmpty(TextView textView, View view) {
        if (TextUtils.isEmpty(textView.getText().toString())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule driven by a count: zero hides view, and any other count shows it.
     */
    private void isEmpty(int size, View view) {
        if (size == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills one food block from list. imgs and arrayList collect every image URL in the list and a
     * "type:\t name" caption for each dish. The click handlers capture both lists and pass them to
     * ImagePagerActivity with the tapped slot's index, so the pager can open at that picture.
     */
    private void setFoodLayout(View v, final List<FoodEntity> list) {
        final List<String> imgs = new ArrayList<String>();
        final List<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            FoodEntity foodEntity = list.get(i);
            imgs.add(foodEntity.getImg());
            arrayList.add(foodEntity.getType() + ":\t " + foodEntity.getName());
        }
        // Zero dishes hide both rows of the block.
        if (list.size() == 0) {
            v.findViewById(R.id.ll_food1).setVisibility(View.GONE);
            v.findViewById(R.id.ll_food2).setVisibility(View.GONE);
        } else if (list.size() == 5) {
            v.findViewById(R.id.ll_food1).setVisibility(View.VISIBLE);
            v.findViewById(R.id.ll_food2).setVisibility(View.VISIBLE);
            for (int i = 0; i < llId.length; i++) {
                v.findViewById(llId[i]).setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < list.size(); i++) {
                ImageView imageView = ((ImageView) v.findViewById(imgId[i]));
                TextView textView = ((TextView) v.findViewById(texId[i]));
                textView.setText(list.get(i).getName());
                imageLoader.displayImage(list.get(i).getImg(), imageView);
                // The tag holds the slot index, which onClick reads back as the pager's start
                // position.
                imageView.setTag(i);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        Intent intent = new Intent(getActivity(),
                                ImagePagerActivity.class);
                        intent.putStringArrayListExtra(IMAGES,
                                (ArrayList<String>) imgs);
                        intent.putStringArrayListExtra(DESCRPTION,
                                (ArrayList<String>) arrayList);
                        intent.putExtra(IMAGE_POSITION, index);
                        intent.putExtra("flag","FoodFragment");
                        getActivity().startActivity(intent);
                    }
                });
            }
        } else {
            // Any other count, from one to four or six and more, shows only the first row, and
            // only the first four dishes get slots.
            v.findViewById(R.id.ll_food1).setVisibility(View.VISIBLE);
            v.findViewById(R.id.ll_food2).setVisibility(View.GONE);
            for (int i = 0; i < llId.length; i++) {
                if (i >= list.size()) {
                    // INVISIBLE rather than GONE keeps the empty slot's space in the row. For
                    // example, three dishes fill slots 0 to 2 and slot 3 stays blank.
                    v.findViewById(llId[i]).setVisibility(View.INVISIBLE);
                } else {
                    v.findViewById(llId[i]).setVisibility(View.VISIBLE);
                    ImageView imageView = ((ImageView) v.findViewById(imgId[i]));
                    TextView textView = ((TextView) v.findViewById(texId[i]));
                    textView.setText(list.get(i).getName());
                    imageLoader.displayImage(list.get(i).getImg(), imageView);
                    imageView.setTag(i);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int index = (Integer) v.getTag();
                            Intent intent = new Intent(getActivity(),
                                    ImagePagerActivity.class);
                            intent.putStringArrayListExtra(IMAGES,
                                    (ArrayList<String>) imgs);
                            intent.putStringArrayListExtra(DESCRPTION,
                                    (ArrayList<String>) arrayList);
                            intent.putExtra(IMAGE_POSITION, index);
                            intent.putExtra("flag","FoodFragment");
                            getActivity().startActivity(intent);
                        }
                    });
                }
            }
        }
    }
    /**
     * Shows the error text as a toast and closes the loading dialog opened in onViewCreated.
     */
    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        Toast.popupToast(getActivity(), errorMessage);
        dialog.dismiss();
    }
}
