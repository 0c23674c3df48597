/*
 * Shows one order so the user can pay it, using two server requests that share one callback.
 * onCreate fetches the order's line items with request code 1 and fills a list with them. Every
 * onResume posts a status query with code 2, which decides which sections are visible.
 * onDataReceived dispatches on that code, and an empty reply, a failed parse or a network error
 * shows a dialog whose button closes the screen. The submit button starts PayActivity with the
 * selected pay type (1 or 2) and the order data received from the Intent.
 */
package com.galdeto.bbyclient.paycenter;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderInfoActivity extends BaseActivity implements NetworkInterface,View.OnClickListener {
    /**
     * Placeholders in order: token, a Unix timestamp in seconds, and the order number taken from
     * the Intent.
     */
    private static final String URL=URLList.PAY_TEST + "/ding/API/GetOrderDetailsByNumberForUser?token=%s&t=%s&ordernumber=%s";
    private String token;
    private NetworkUtil networkUtil;
    /**
     * The response handler replaces this list outright, and OrderAdapter reads the field directly
     * rather than keeping a copy. notifyDataSetChanged therefore sees the new list without the
     * adapter being rebuilt.
     */
    private List<Map<String, Object>> mapList = new ArrayList<>();
    private OrderAdapter adapter;
    private ListView listView;
    private String orderNumber;
    private ScrollView scrollView;
    private TextView tv_ordernumber;
    private TextView tv_pay_type;
    private RelativeLayout rl_zfb;
    private RelativeLayout rl_wx;
    private ImageView rb_zfb;
    private ImageView rb_wx;
    private Button tv_tijiao;
    private LoadingDialog dialog;
    private String title;
    private String countPrice;
    private String secret;
    /**
     * Unlike URL, this status query takes only the token and the order number, with no timestamp.
     */
    private static final String URL2=URLList.PAY_TEST + "/ding/API/GetOrderByNumberForUser?token=%s&OrderNumber=%s";
    private PullToRefreshLayout refreshLayout;
    private LinearLayout ll_tijiao;
    private RelativeLayout ll_pay_time;
    private TextView tv_pay_time;
    private TextView tv_pay_method;
    private RelativeLayout rl_pay_method;
    //1为支付宝，2为微信
    private int payType=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo);
        dialog=new LoadingDialog(this,getString(R.string.isloading));
        // Both values default to an empty string if the "info" preferences were never written.
        SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
        this.token=sp.getString("token","");
        this.secret=sp.getString("secret","");
        // If the Intent has no "ordernumber", this is null, and String.format places the text
        // "null" into the request URLs.
        this.orderNumber=getIntent().getStringExtra("ordernumber");
        title=getIntent().getStringExtra("title");
        countPrice=getIntent().getStringExtra("price");

        TextView tv_title=(TextView) findViewById(R.id.activity_title);
        tv_title.setText("费用明细");
        ((TextView)findViewById(R.id.tv_name)).setText(title);
        ((TextView)findViewById(R.id.tv_sum)).setText(countPrice);
        //下拉刷新
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                refreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                refreshLayout.loadmoreFinish(0);
            }
        });
        tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
        tv_ordernumber.setText(orderNumber);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
        rl_zfb.setOnClickListener(this);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        rl_wx.setOnClickListener(this);
        rb_zfb = (ImageView) findViewById(R.id.rb_zfb);
        rb_wx = (ImageView) findViewById(R.id.rb_wx);
        // This call must come after rb_zfb and rb_wx are bound, because setPayTyped sets their
        // images. Pay type 1 is preselected.
        setPayTyped(1);
        tv_tijiao = (Button) findViewById(R.id.tv_tijiao);
        tv_tijiao.setOnClickListener(this);
        ll_tijiao = (LinearLayout) findViewById(R.id.ll_tijiao);
        ll_pay_time = (RelativeLayout) findViewById(R.id.ll_pay_time);
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        rl_pay_method = (RelativeLayout) findViewById(R.id.rl_pay_method);
        tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
        findViewById(R.id.activity_add).setVisibility(View.GONE);
        networkUtil=new NetworkUtil(this);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Integer division turns milliseconds into seconds; for example, 12345678 ms becomes
        // "12345".
        String t=System.currentTimeMillis()/1000+"";
        String url=String.format(URL,this.token,t,orderNumber);
        dialog.show();
        // The what value 1 routes this reply to the line-item branch of onDataReceived.
        networkUtil.requestData(1,new RequestParams(url));
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        listView = (ListView) findViewById(R.id.lv_content);
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate on first start and again when the user returns from
        // PayActivity, so the order status is re-queried after every payment attempt. This request
        // does not show the loading dialog; the line-item request's dialog may still be open and
        // is dismissed by whichever reply arrives first.
        checkPayResultState();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_tijiao:

                Intent intent=new Intent();
                intent.setClass(this,PayActivity.class);
                // The value is the int 1 or 2 held in payType, not a label.
                intent.putExtra("type",payType);
              intent.putExtra("ordernumber",orderNumber);
                intent.putExtra("productname",title);
                intent.putExtra("productinfo",title);
                intent.putExtra("amount",countPrice);
                startActivity(intent);
                break;
            case R.id.rl_zfb:
              Toast.popupToast(this,"您选择了支付宝");
                setPayTyped(1);
                break;
            case R.id.rl_wx:
                Toast.popupToast(this,"您选择了微信");
                setPayTyped(2);
                break;
        }
    }
    /**
     * Records the choice and swaps the two indicator drawables, md_2 for the chosen option and
     * md_3 for the other. A type other than 1 or 2 still changes payType but leaves both images as
     * they were.
     */
    private void setPayTyped(int type){
        payType=type;
        switch (type){
            case 1:
                rb_zfb.setImageResource(R.drawable.md_2);
                rb_wx.setImageResource(R.drawable.md_3);
                break;
            case 2:
                rb_zfb.setImageResource(R.drawable.md_3);
                rb_wx.setImageResource(R.drawable.md_2);
                break;
        }

    }
    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        Log.i("paycenteractiv","data:"+data.toString());
        // The dialog is dismissed for both request codes, not only for the one that showed it.
        dialog.dismiss();
        switch (what){
            case 1:
                // A missing "DataList" key makes this null, and the branch below treats that the
                // same as an empty list.
                mapList = (List<Map<String, Object>>) data.get("DataList");
                Log.i("paycenteractiv","mapList:"+(mapList==null?0:mapList.size()));
                if (mapList==null||mapList.size()==0){
                    showDialog();
                }else {
                    adapter.notifyDataSetChanged();
                    // The ListView sits inside a ScrollView, so its height is set from its rows to
                    // show them all. The view then scrolls back to the top because the height
                    // change can move the scroll position.
                    Tool.setListViewHeightBasedOnChildren(listView);
                    scrollView.smoothScrollTo(0, 0);
                }
                break;
            case 2:
              // String concatenation means a missing key becomes "null" and a numeric value
              // becomes its text. For example, an Integer 1 becomes "1", while a Double 1.0
              // becomes "1.0", which matches no case in setPayState.
              String result=data.get("PaymentStatus")+"";

             if (Tool.isEmptyOfString(result)){
                 showDialog();
             }else {
                 try {
                     // Any exception thrown while applying the status, including one from the Tool
                     // helpers, is turned into the failure dialog.
                     setPayState(result,data);
                 }catch (Exception e){
                     e.printStackTrace();
                     showDialog();
                 }



             }
                break;
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // This handles failures of both requests, so any error closes the screen once the dialog
        // is confirmed.
        dialog.dismiss();
        showDialog();
    }
    private void checkPayResultState(){
        // The parameters go in the query string, even though the request is sent with POST.
        String str=String.format(URL2,token,orderNumber);
        RequestParams params=new RequestParams(str);
        networkUtil.requestDataByPost(2,params);
    }
    /**
     * The message is fixed, and confirming the dialog finishes the activity.
     */
    private void showDialog() {
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.builder();
        alertDialog.setTitle("温馨提示");
        alertDialog.setMsg("数据获取失败，请稍后重试");
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alertDialog.show();
    }
    /**
     * Works like showDialog but with the caller's message; it is used when the order status is
     * "5".
     */
    private void showDialogResult(String msg) {
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.builder();
        alertDialog.setTitle("温馨提示");
        alertDialog.setMsg(msg);
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alertDialog.show();
    }
    private class OrderAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list stays empty until the first reply sets
            // mapList.
            return mapList==null?0:mapList.size();
        }

        @Override
        public Object getItem(int position) {
            return mapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A view is inflated and given a holder only when there is no recycled view to reuse;
            // recycled views already carry their holder as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_payinfo, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();

            // Each row shows its "UnitPrice" value in tv_count and its "Caption" value in
            // tv_pay_type.
            holder.tv_count.setText(""+ mapList.get(position).get("UnitPrice").toString());
            holder.tv_pay_type.setText(""+ mapList.get(position).get("Caption"));

            return convertView;
        }

        private class ViewHolder {
            TextView tv_count;
            TextView tv_title;
            TextView tv_content;
            TextView tv_pay_type;

            public ViewHolder(View view) {
                tv_count = (TextView) view.findViewById(R.id.tv_count);
                tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_content = (TextView) view.findViewById(R.id.tv_content);
                tv_pay_type = (TextView) view.findViewById(R.id.tv_pay_type);
            }

        }
    }
    /**
     * All three optional sections are hidden first, so a status from an earlier resume never
     * leaves stale rows showing. Each case then shows only what it needs: "0" shows the submit
     * bar; "1" shows the time and method rows when they are present; "2" to "4" change only the
     * text; "5" also opens a dialog that closes the screen. Any other value leaves the status text
     * as it was.
     */
    private void setPayState(String what,Map<String, Object> data){
        ll_tijiao.setVisibility(View.GONE);
        ll_pay_time.setVisibility(View.GONE);
        rl_pay_method.setVisibility(View.GONE);
        switch (what){
            case "0":
       //未支付
                tv_pay_type.setText("未支付");
                ll_tijiao.setVisibility(View.VISIBLE);

                break;
            case "1": // 支付成功
                tv_pay_type.setText("支付成功");
                // A missing key becomes "null", so whether the row appears depends on
                // Tool.isEmptyOfString. A shown value is formatted by Tool.dealShowTime first.
                String time=data.get("PaymentTime")+"";
                if (Tool.isEmptyOfString(time)){
                    ll_pay_time.setVisibility(View.GONE);
                }else {
                    ll_pay_time.setVisibility(View.VISIBLE);
                    time=Tool.dealShowTime(time);
                    tv_pay_time.setText(time);
                }
                String method=data.get("PaymentMethod")+"";
                if (Tool.isEmptyOfString(method)){
                    rl_pay_method.setVisibility(View.GONE);
                }else {
                    // The raw method value is converted to display text by Tool.getShowMethod
                    // before it is shown.
                    method=Tool.getShowMethod(method);
                    tv_pay_method.setText(method);
                    rl_pay_method.setVisibility(View.VISIBLE);
                }
                break;
            case "2":
                tv_pay_type.setText("支付失败");
                //支付失败

                break;
            case "3":
       //已取消
                tv_pay_type.setText("订单已取消");
                break;
            case "4":
 //退款
                tv_pay_type.setText("订单已退款");
                break;
            case "5":
      //删除
                tv_pay_type.setText("订单已删除");
                showDialogResult("该订单已删除");
                break;
        }
    }


}
