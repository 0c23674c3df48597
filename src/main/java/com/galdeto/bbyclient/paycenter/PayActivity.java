/*
 * Runs the payment screen: it reads the order and login values, requests signed payment data for
 * Alipay or WeChat, hands the reply to the matching SDK, and then asks the server to confirm the
 * order before showing a success or error panel. Every server call goes through networkUtil with a
 * request code (1 Alipay data, 2 WeChat data, 3 result check, 4 and 5 from the check button), and
 * onDataReceived dispatches on that code. The Alipay result returns from a worker thread through
 * mHandler, while the WeChat result arrives as an Intent extra in onNewIntent. The map field,
 * filled once in onCreate, is the parameter set signed for both payment-data requests.
 */
package com.galdeto.bbyclient.paycenter;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.Json;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.http.SafeHelper;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PayActivity extends BaseActivity implements NetworkInterface {

    /**
     * Message code set by the payment thread and matched in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * These base URLs end in "?" so the signed query string from SafeHelper.formatUrlMapDef can be
     * appended directly.
     */
    private String REQPAYDATAURL = URLList.PAY + "/Pay/Pay/APPAlipayGet?";
    private String REQPAYDATAURLWX = URLList.PAY + "/Pay/Pay/APPWxpay?";
    /**
     * Format template: the first %s takes the token and the second the order number, both filled
     * in checkPayResult.
     */
    private String CHECKRESULTURL = URLList.PAY + "/ding/API/GetOrderByNumberForUser?token=%s&OrderNumber=%s";

    /**
     * Result panels: checkPayResult's outcome shows exactly one of success or error, and the
     * request-progress panel is hidden once a result is known.
     */
    private LinearLayout ll_pay_suc;
    private LinearLayout ll_pay_error;
    private LinearLayout ll_reqdata;

    private TextView tv_acount;
    private TextView tv_date;
    private TextView tv_pay_type;
    private TextView tv_ordernumber;
    private TextView tv_pay_error;
    private TextView tv_pay_state;
    private Button btn_commit;
    private NetworkUtil networkUtil;

    /**
     * Order fields come from the launching Intent; a missing string extra stays null and is put
     * into map as null.
     */
    private String orderNumber;
    private String productName;
    private String productInfo;
    private String amount;
    /**
     * 1 selects Alipay and 2 WeChat; it defaults to 1 when the Intent has no type extra, and any
     * other value starts no request.
     */
    private int payType;

    /**
     * Read from the "info" preferences, empty when never stored; token is sent in requests and
     * secret is passed to SafeHelper for signing.
     */
    private String token;
    private String secret;

    /**
     * Created anew for each WeChat payment in wxPay.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        networkUtil = new NetworkUtil(this, this);
        SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        secret = sp.getString("secret", "");

        payType = getIntent().getIntExtra("type", 1);
        orderNumber = getIntent().getStringExtra("ordernumber");
        productName = getIntent().getStringExtra("productname");
        productInfo = getIntent().getStringExtra("productinfo");
        amount = getIntent().getStringExtra("amount");
        // map already exists here because field initializers run before onCreate; these five
        // entries are what reqData and reqData2 sign.
        map.put("token", token);
        map.put("Proceeds", orderNumber);
        map.put("ProductName", productName);
        map.put("OrderInfo", productInfo);
        map.put("Amount", amount);

        // initView must run first so tv_pay_state exists when the request methods set its text.
        initView();
        initPayData();
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        Log.i("testpay", "data:" + data.toString());
        String result = data.get("Result").toString();
        if (Tool.isEmptyOfString(result) || result.equals("false")) {
            reqDataError();
            return;
        }
        switch (what) {
            case 1:
                tv_pay_state.setText("正在发起支付请求...");
                String orderInfo = (String) data.get("Msg");
                Log.i("testpay", "orderInfo:" + orderInfo);
                pay(orderInfo);
                break;
            case 2:
                wxPay(data);
                break;
            case 3:
                dealResult(data);
                break;
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        reqDataNetError(errorCode + "," + errorMessage);
    }

    private void initView() {
        ((TextView) findViewById(R.id.activity_title)).setText("支付");
        findViewById(R.id.activity_add).setVisibility(View.GONE);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_pay_state = (TextView) findViewById(R.id.tv_pay_state);
        // Sends a request with a fixed query to the content endpoint instead of the signed map; it
        // uses code 1, so the reply goes to the Alipay branch.
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqDataTest();
            }
        });
        // Repeats the WeChat data request with the same signed map.
        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqData2();
            }
        });
        // Sends the two requests with codes 4 and 5, whose replies only pass the Result check.
        findViewById(R.id.check_ressult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jiami();
                jiami2();
            }
        });
        ((PullToRefreshLayout) findViewById(R.id.refresh)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        tv_acount = (TextView) findViewById(R.id.tv_acount);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
        tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
        tv_pay_error = (TextView) findViewById(R.id.tv_pay_error);
        ll_pay_suc = (LinearLayout) findViewById(R.id.ll_pay_suc);
        ll_pay_error = (LinearLayout) findViewById(R.id.ll_pay_error);
        ll_reqdata = (LinearLayout) findViewById(R.id.ll_reqdata);

        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Starts the request matching payType; onDataReceived continues the flow when the reply
     * arrives.
     */
    private void initPayData() {
        switch (payType) {
            case 1:
                reqData();
                break;
            case 2:
                reqData2();
                break;
        }
    }

    private void reqData() {
        // The URL is rebuilt on each call, so SafeHelper signs whatever map holds at that moment.
        String url = REQPAYDATAURL + SafeHelper.formatUrlMapDef(map, secret);
        RequestParams params = new RequestParams(url);
        // Code 1 routes the reply to the Alipay branch of onDataReceived.
        networkUtil.requestData(1, params);
        tv_pay_state.setText("正在请求支付数据...");
    }

    private void reqDataTest() {
        String url = URLList.PAY + "/Pay/Pay/APPAlipayContent?Amount=0.01&OrderInfo=1%E5%86%8C&Proceeds=20170411152923477&ProductName=1%E5%86%8C&t=1491897791&token=YOUR_TOKEN&encry=YOUR_SIGNATURE";
        RequestParams params = new RequestParams(url);
        networkUtil.requestData(1, params);
        tv_pay_state.setText("正在请求支付数据...");
    }

    private void reqData2() {
        String url = REQPAYDATAURLWX + SafeHelper.formatUrlMapDef(map, secret);
        RequestParams params = new RequestParams(url);
        // Code 2 routes the reply to wxPay.
        networkUtil.requestData(2, params);
        tv_pay_state.setText("正在请求支付数据...");
    }

    /**
     * 支付宝支付业务
     */

    private void pay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread; the result map is
        // posted to mHandler as SDK_PAY_FLAG so the views are updated on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The parameter shadows the map field, so here map is the server reply. Msg holds JSON text; a
     * parse failure or null map shows the request-failed dialog. The seven fields are copied into
     * PayReq as strings, and sendReq hands off to WeChat, whose result comes back later through
     * onNewIntent.
     */
    private void wxPay(Map<String, Object> map) {
        Map<String, Object> map2 = null;
        // The concatenation yields the text "null" instead of throwing when Msg is absent.
        String msg = map.get("Msg") + "";
        try {
            map2 = Json.getMap(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            reqDataError();
            return ;
        }
        if (map2 == null) {
            reqDataError();
            return;
        }
        api = WXAPIFactory.createWXAPI(PayActivity.this, "YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = map2.get("appid").toString();
        req.nonceStr = map2.get("noncestr").toString();
        req.partnerId = map2.get("partnerid").toString();
        req.prepayId = map2.get("prepayid").toString();
        req.timeStamp = map2.get("timestamp").toString();
        req.packageValue = map2.get("package").toString();
        req.sign = map2.get("sign").toString();
        req.extData = "app data";
        api.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int resptype = intent.getIntExtra("resptype", -100);
        onResp3(resptype);
    }

    /**
     * 0 starts server verification, -1 shows the failure dialog and -2 the cancel dialog; any
     * other code leaves the screen unchanged.
     */
    public void onResp3(int errCode) {
        switch (errCode) {
            case 0:
                checkPayResult();
                break;
            case -1:
                resultError();
                break;
            case -2:
                resultCancel();
                break;
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult reads the SDK's result map so the status can be compared as a
                    // string.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.i("testpay", "resultInfo:" + resultInfo);
                    Log.i("testpay", "resultStatus:" + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        tv_pay_state.setText("支付成功");
                        checkPayResult();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        resultCancel();
                    } else {
                        tv_pay_state.setText("支付失败,请重试");
                        resultError();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Takes the final state from the server's order record: the request is sent by POST with code
     * 3, so the reply reaches dealResult.
     */
    private void checkPayResult() {
        tv_pay_state.setText("正在校验支付结果...");
        // For example, token "abc" and order "123" fill the template to end in
        // "token=abc&OrderNumber=123".
        String str = String.format(CHECKRESULTURL, token, orderNumber);
        RequestParams params = new RequestParams(str);
        networkUtil.requestDataByPost(3, params);
    }

    private void dealResult(Map<String, Object> data) {
        // Adding "" turns a missing PaymentStatus into "null", which fails the equals check and
        // lands in errorRes; only "1" counts as paid.
        String payStatus = data.get("PaymentStatus") + "";//PaymentStatus 1-成功
        if (Tool.isEmptyOfString(payStatus) || !payStatus.equals("1")) {
            errorRes();
            return;
        }
        succeResult(data);
    }

    /**
     * Fills the receipt from Sum, PaymentTime, PaymentMethod and PayOrderNumber, formatting the
     * time and method through Tool, then shows only the success panel.
     */
    private void succeResult(Map<String, Object> data) {
        tv_acount.setText("" + data.get("Sum").toString());
        String time = "" + data.get("PaymentTime").toString();
        time = Tool.dealShowTime(time);
        tv_date.setText(time);
        // This local shadows the payType field, so the field keeps its 1 or 2 value.
        String payType = "" + data.get("PaymentMethod").toString();
        payType = Tool.getShowMethod(payType);
        tv_pay_type.setText(payType);
        tv_ordernumber.setText("" + data.get("PayOrderNumber").toString());
        ll_pay_error.setVisibility(View.GONE);
        tv_pay_state.setVisibility(View.GONE);
        ll_reqdata.setVisibility(View.GONE);
        ll_pay_suc.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when verification returns a status other than 1; unlike the dialogs, it leaves the
     * screen open.
     */
    private void errorRes() {
        tv_pay_error.setText("支付结果校验失败,请稍后查看订单状态");
        ll_pay_suc.setVisibility(View.GONE);
        tv_pay_state.setVisibility(View.GONE);
        ll_reqdata.setVisibility(View.GONE);
        ll_pay_error.setVisibility(View.VISIBLE);
    }

    /**
     * The four dialog helpers do nothing when the activity is already finishing, so no dialog is
     * shown over a closing window. Each dialog is non-cancelable, so its button, which closes the
     * screen, is the only way out.
     */
    private void reqDataError() {
        if (!isFinishing()) {
            AlertDialog alertDialog = new AlertDialog(this).builder();
            alertDialog.setTitle("温馨提示");
            alertDialog.setMsg("数据请求失败，请稍后重试");
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Shows the caller's text, built in onErrorOccured, in place of a fixed message.
     */
    private void reqDataNetError(String errorMsg) {
        if (!isFinishing()) {
            AlertDialog alertDialog = new AlertDialog(this).builder();
            alertDialog.setTitle("温馨提示");
            alertDialog.setMsg(errorMsg);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            alertDialog.show();
        }
    }


    /**
     * Reached from an Alipay status other than 9000 and 6001, or from WeChat code -1.
     */
    private void resultError() {
        if (!isFinishing()) {
            AlertDialog alertDialog = new AlertDialog(this).builder();
            alertDialog.setTitle("温馨提示");
            alertDialog.setMsg("支付失败，请稍后重试");
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Reached from Alipay status 6001 or WeChat code -2.
     */
    private void resultCancel() {
        if (!isFinishing()) {
            AlertDialog alertDialog = new AlertDialog(this).builder();
            alertDialog.setTitle("温馨提示");
            alertDialog.setMsg("您已取消本次支付");
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Sends the token and order number, signed with secret, to the AlipayRefund path on port 10002
     * of URLList.LOGIN_1 as code 4; it uses its own local map, not the field.
     */
    private void jiami() {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("Proceeds", orderNumber);
        String strreq = URLList.LOGIN_1 + ":10002/Pay/AlipayRefund?" + SafeHelper.formatUrlMapDef(map, secret);
        RequestParams params = new RequestParams(strreq);
        networkUtil.requestData(4, params);
    }

    /**
     * Same as jiami, but for the WxpayRefund path with code 5.
     */
    private void jiami2() {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("Proceeds", orderNumber);
        String strreq = URLList.LOGIN_1 + ":10002/Pay/WxpayRefund?" + SafeHelper.formatUrlMapDef(map, secret);
        RequestParams params = new RequestParams(strreq);
        networkUtil.requestData(5, params);
    }

    /**
     * Built at construction, before onCreate fills it; declared last, yet still ready when
     * onCreate runs.
     */
    private Map<String, String> map = new HashMap<String, String>();

}
