/*
 * Lets the user pick the dishes for one meal on one weekday and upload the selection. On start it
 * fetches every dish category and dish in a single request, keeps all dishes in allList, and
 * filters them locally by the category tapped in the left list. Each chosen dish goes into list,
 * and map links it to a removable chip view in the selection panel. Dish ids passed in the
 * "addfood" extra are preselected when the response arrives. The upload posts the ids joined with
 * "$", and the activity closes once the server reports success.
 */
package com.galdeto.bbyclient.weekfood;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

    private TextView tv_data;
    /**
     * depid, flag and week come from the launching intent and are sent back unchanged in the
     * upload request.
     */
    private String depid;
    private int flag, week;
    private String food;
    private TextView tv_allFood;
    private PullableListView lv_datils;
    private ListView lv_head;
    private LinearLayout layout;
    /**
     * Numeric meal code from the caller, sent as the "type" parameter of the upload.
     */
    private String upfood;
    /**
     * Ids of dishes already chosen for this meal; ids are removed from it as they are matched in
     * the first response.
     */
    private List<String> addfood;

    private NetworkUtil networkUtil;
    /**
     * The first %s is the category id and the second is depid; onCreate passes an empty category
     * so the response holds every category.
     */
    public static final String URL = ":8000/app/app/j_111_2.aspx?typeid=%s&depid=%s";
    private AddFoodAdapter addFoodAdapter;
    private FoodStypeAdapter foodStypeAdapter;
    private PullToRefreshLayout refreshLayout;
    /**
     * Current selection in the order dishes were added; its size is shown in tv_allFood as the
     * meal name plus a count.
     */
    private List<FoodStypeEntity> list;
    /**
     * Chip view of each selected entity, kept so the chip can be removed from layout when that
     * entity is dropped.
     */
    private Map<FoodStypeEntity, View> map = new HashMap<>();
    /**
     * Bar that toggles the selection panel; it is shown only while the selection is non-empty or
     * preselected ids were passed in.
     */
    private View ll_zhan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        list = new ArrayList<>();
        findViewById(R.id.activity_back).setOnClickListener(this);
        getSharedPreferences("info", Context.MODE_PRIVATE);
        depid = getIntent().getStringExtra("depid");
        flag = getIntent().getIntExtra("flag", 0);
        week = getIntent().getIntExtra("week", 0);
        food = getIntent().getStringExtra("food");
        upfood = getIntent().getStringExtra("upfood");
        // The caller must supply this extra, because its size is read immediately below.
        addfood = getIntent().getStringArrayListExtra("addfood");
        ( (TextView) findViewById(R.id.activity_title)).setText(food);
        ll_zhan = findViewById(R.id.ll_zhan);
        if (addfood.size() == 0) {
            ll_zhan.setVisibility(View.GONE);
        } else {
            ll_zhan.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.ll_zhan).setOnClickListener(this);
        // setInit must run before the weekday switch, because it assigns tv_data; list must
        // already exist, because setInit reads its size.
        setInit();
        // week uses 1 for Monday through 7 for Sunday, matching ThisWeekActivity; any other value
        // leaves the label as laid out.
        switch (week) {
            case 1:
                tv_data.setText("星期一");
                break;
            case 2:
                tv_data.setText("星期二");
                break;
            case 3:
                tv_data.setText("星期三");
                break;
            case 4:
                tv_data.setText("星期四");
                break;
            case 5:
                tv_data.setText("星期五");
                break;
            case 6:
                tv_data.setText("星期六");
                break;
            case 7:
                tv_data.setText("星期日");
                break;
        }

        // Both adapters start empty and are filled in onDataReceived.
        addFoodAdapter = new AddFoodAdapter(new ArrayList<AddFoodEntiy>(), getApplicationContext());
        foodStypeAdapter = new FoodStypeAdapter(new ArrayList<FoodStypeEntity>(), getApplicationContext());
        lv_head.setAdapter(addFoodAdapter);
        lv_datils.setAdapter(foodStypeAdapter);
        // The selection panel starts collapsed, even when preselected dishes are added later.
        layout.setVisibility(View.GONE);
        String format = String.format(URL, "", depid);
        networkUtil = new NetworkUtil(this);
        RequestParams params = new RequestParams(format);
        // Request code 1 marks the initial load; onDataReceived treats every other code as the
        // upload result.
        networkUtil.requestData(1, params);

        // The dish adapter reports each dish the user picks through this callback, and each report
        // adds a chip.
        foodStypeAdapter.setCall(new FoodStypeAdapter.FoodCall() {
            @Override
            public void call(FoodStypeEntity foodStypeEntity) {
                addLayout(foodStypeEntity);
            }
        });
    }

    /**
     * Appends e to the selection and adds its chip. The chip's button removes e from list, map and
     * the panel, and hides the panel and toggle bar once the selection is empty. Each change is
     * pushed to the dish adapter through setListde and refreshes the count label.
     */
    private void addLayout(final FoodStypeEntity e) {
        ll_zhan.setVisibility(View.VISIBLE);
        // Inflated with no parent; the view is attached to layout only by addView below.
        final View view = LayoutInflater.from(this).inflate(R.layout.item_text_foodadd, null);
        list.add(e);
        map.put(e, view);
        TextView tv_food = (TextView) view.findViewById(R.id.tv_food);
        ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);
        iv_add.setImageResource(R.drawable.foodsub);
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(e);
                foodStypeAdapter.setListde(list);
                tv_allFood.setText(food + "（" + list.size() + "）");
                layout.removeView(view);
                map.remove(e);
                if (list.size() == 0) {
                    layout.setVisibility(View.GONE);
                    ll_zhan.setVisibility(View.GONE);
                }

            }
        });
        foodStypeAdapter.setListde(list);
        tv_food.setText(e.getCdname());
        layout.addView(view);
        tv_allFood.setText(food + "（" + list.size() + "）");
    }

    /**
     * Looks up the views and registers listeners. Both list views share this activity's item-click
     * handler.
     */
    private void setInit() {
        ((ImageView) findViewById(R.id.activity_add)).setImageResource(R.drawable.new_shangchuan);
        findViewById(R.id.activity_add).setOnClickListener(this);
        tv_data = (TextView) findViewById(R.id.tv_data);
        lv_head = (ListView) findViewById(R.id.lv_head);
        lv_datils = (PullableListView) findViewById(R.id.today_listview);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
        refreshLayout.setOnRefreshListener(this);
        layout = (LinearLayout) findViewById(R.id.ll_menuchose);
        // When called from onCreate the selection is still empty, so the panel starts out
        // invisible.
        if (list.size() == 0) {
            layout.setVisibility(View.INVISIBLE);
        }
        tv_allFood = (TextView) findViewById(R.id.tv_allfood);
        findViewById(R.id.ll_alldelete).setOnClickListener(this);
        lv_head.setOnItemClickListener(this);
        lv_datils.setOnItemClickListener(this);

    }

    /**
     * The upload goes to this fixed URL, and every value is sent as a request parameter.
     */
    public static final String UP_URL = ":8000/app/app/j_111_3.aspx";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.activity_add:
                // Builds a "$"-terminated id string: ids "12" and "7" give "12$7$", and an empty
                // selection gives "".
                String cdid = "";
                for (int i = 0; i < list.size(); i++) {
                    cdid += list.get(i).getId() + "$";
                }
                String.format(UP_URL, depid, flag, cdid, food, week);
                RequestParams params = new RequestParams(UP_URL);
                params.addParameter("depid", depid);
                params.addParameter("flag", flag);
                params.addParameter("cdid", cdid);
                params.addParameter("type", upfood);
                params.addParameter("day", week);
                Log.i(params.getParameterMap().toString() + "===");
                // Request code 2, so the reply takes the result branch of onDataReceived.
                networkUtil.requestData(2, params);
                break;
            case R.id.ll_zhan:
                // Tapping the bar collapses or expands the selection panel without changing the
                // selection.
                if (layout.getVisibility() == View.VISIBLE) {
                    layout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.ll_alldelete:
                // Detaches every chip before clearing list, because map is the only link from an
                // entity to its view.
                for (int i = 0; i < list.size(); i++) {
                    FoodStypeEntity entity = list.get(i);
                    layout.removeView(map.get(entity));
                    map.remove(entity);
                }
                list.clear();
                layout.setVisibility(View.GONE);
                foodStypeAdapter.setListde(list);
                tv_allFood.setText(food + "（" + list.size() + "）");
                ll_zhan.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Every dish from the first response across all categories; addFoodStypeEntity filters it by
     * category.
     */
    private List<FoodStypeEntity> allList = new ArrayList<>();

    /**
     * Collects the dishes whose typeid equals the given id, passes them to the dish adapter, and
     * records that id in the category adapter.
     */
    private void addFoodStypeEntity(String typeid) {
        List<FoodStypeEntity> foodStypeEntities = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            if (allList.get(i).getTypeid().equals(typeid)) {
                foodStypeEntities.add(allList.get(i));
            }
        }
        foodStypeAdapter.addAll(foodStypeEntities);
        addFoodAdapter.setTypeid(typeid);
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {

        if (what == 1) {
            // The response holds dishes under "data" and categories under "typedata".
            List<Map<String, String>> food = (List<Map<String, String>>) data.get("data");
            List<Map<String, String>> type = (List<Map<String, String>>) data.get("typedata");
            List<AddFoodEntiy> foodlist = new ArrayList<AddFoodEntiy>();
            for (int i = 0; i < food.size(); i++) {
                Map<String, String> map = food.get(i);
                FoodStypeEntity entity = new FoodStypeEntity();
                entity.setCdimg(map.get("cdimg"));
                entity.setCdname(map.get("cdname"));
                entity.setId(map.get("id"));
                entity.setNameab(map.get("nameab"));
                entity.setTypeid(map.get("typeid"));
                allList.add(entity);
                // A preselected dish is added as a chip, and its id is removed from addfood so a
                // later row with the same id is not added again.
                if (addfood.contains(map.get("id"))) {
                    addLayout(entity);
                    addfood.remove(map.get("id"));
                    // addLayout leaves the panel as it was, so it is collapsed again to keep it
                    // closed on first load.
                    layout.setVisibility(View.GONE);
                }
            }
            for (int i = 0; i < type.size(); i++) {
                Map<String, String> map = type.get(i);
                AddFoodEntiy entiy = new AddFoodEntiy();
                entiy.setTypeid(map.get("typeid"));
                entiy.setTypename(map.get("typename"));
                foodlist.add(entiy);
            }
            addFoodAdapter.addAll(foodlist);
            // The first category is shown by default; with no categories the dish list stays
            // empty.
            if(type.size() != 0){
                addFoodStypeEntity(type.get(0).get("typeid"));
            }
        } else {
            // Only a Result of 1 gives feedback and closes the screen; any other value leaves the
            // activity open.
            int result = (int) data.get("Result");
            if (result == 1) {
                Toast.popupToast(this, "上传成功");
                finish();
            }
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {

    }

    /**
     * Only category rows, which are AddFoodEntiy, react here; dish rows are added through the
     * FoodCall callback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof AddFoodEntiy) {
            AddFoodEntiy item1 = (AddFoodEntiy) item;
            addFoodStypeEntity(item1.getTypeid());
        }
    }

    /**
     * A pull on the dish list reloads dishes through addFoodStypeEntity and then ends the refresh
     * animation at once.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        addFoodStypeEntity(addFoodAdapter.getPeid());
        refreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Loading more reloads the current category's dishes from allList, so no further request
        // is sent.
        addFoodStypeEntity(addFoodAdapter.getTypeid());
        refreshLayout.loadmoreFinish(0);
    }
}
