/*
 * Shows the details of one payment record on the guardian side. Every field comes from a string
 * extra on the launching Intent, so nothing is loaded over the network and the pull-to-refresh
 * gestures only bounce back. The status row keeps the layout's default icon and color when the
 * status text reads "支付完成"; any other status, or a missing one, switches it to the error icon and
 * a red tint.
 */
package com.galdeto.bbyclient.paycenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.view.PullToRefreshLayout;

//监护人端  支付明细 详情

public class MonitorPayDetailActivity extends BaseActivity{
    /**
     * Each view field is bound once in onCreate and then filled straight away from the Intent;
     * nothing reads these fields later.
     */
    private TextView tv_acount;
    private TextView tv_date;
    private TextView tv_pay_type;
    private TextView tv_ordernumber;
    private TextView tv_wx_ordernumber;
    private TextView tv_pay_month;
    private TextView tv_month_price;
    private TextView tv_order_type;
    private ImageView iv_pay_state;
    private TextView pay_state;
    private PullToRefreshLayout refreshLayout;
    private TextView tv_tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitorpaydetail);
        // The title and back-button views come from the shared title bar in the layout, and the
        // add button on that bar is hidden for this screen.
        TextView tv_title=(TextView) findViewById(R.id.activity_title);
        tv_title.setText("订单详情");
        findViewById(R.id.activity_add).setVisibility(View.GONE);
        findViewById(R.id.activity_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });

        //下拉刷新
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
        // Both callbacks end their gesture at once with code 0, because there is nothing to
        // reload: every value on screen was fixed when the activity started.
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

        tv_acount = (TextView) findViewById(R.id.tv_acount);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
        tv_wx_ordernumber = (TextView) findViewById(R.id.tv_wx_ordernumber);
        tv_pay_month = (TextView) findViewById(R.id.tv_pay_month);
        tv_month_price = (TextView) findViewById(R.id.tv_month_price);
        tv_order_type = (TextView) findViewById(R.id.tv_order_type);
        pay_state = (TextView) findViewById(R.id.pay_state);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        iv_pay_state = (ImageView) findViewById(R.id.iv_pay_state);

        Intent intent = getIntent();
        /**
         * 支付状态
         */
        String paymentStatus = intent.getStringExtra("PaymentStatus");

        pay_state.setText(paymentStatus);

        // The check needs an exact string match, so a null status, "支付失败" or any other text gets
        // the error drawable and the color parsed from the hex string. A completed payment keeps
        // the look defined in the layout.
        if (paymentStatus == null || !paymentStatus.equals("支付完成")) {
            iv_pay_state.setImageResource(R.drawable.pay_error);
            pay_state.setTextColor(Color.parseColor("#F56160"));
        }
        /**
         * 交易金额
         */
        tv_acount.setText(""+intent.getStringExtra("Sum"));
        /**
         * 交易时间
         */
        tv_date.setText(""+intent.getStringExtra("PaymentTime"));

        /**
         * 支付方式
         */
        tv_pay_type.setText(""+intent.getStringExtra("PaymentMethod"));

        /**
         *  订单编号
         */
        tv_ordernumber.setText(""+intent.getStringExtra("OrderNumber"));

        /**
         * 交易单号
         */
        tv_wx_ordernumber.setText(""+intent.getStringExtra("PayOpenid"));

        /**
         * 服务月份
         */
        tv_pay_month.setText(""+intent.getStringExtra("PayMonth"));
        /**
         *服务价格
         */
        tv_month_price.setText(""+intent.getStringExtra("Price"));
        /**
         *  订单类型
         */

        tv_order_type.setText(""+intent.getStringExtra("OrderType"));

        // Prefixing with "" means a missing extra is shown as the literal text "null" rather than
        // as blank. For example, an Intent without "Tag" puts "null" in tv_tag, and the fields
        // above follow the same rule.
        tv_tag.setText(""+intent.getStringExtra("Tag"));

    }

}
