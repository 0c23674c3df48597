/*
 * Drives the payment centre. The order helper gives an account free minutes, opens monitoring from
 * home tile 8, taps renew and opens one order from the three-row order list. The tests then check
 * the order details and what PayActivity shows for each payment outcome. PayTask.setPaid decides
 * what the PayTask used here reports, and unpaid resets it after every test so the setting cannot
 * leak into the next one.
 */
package com.galdeto.bbyclient.paycenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.monitor.MonitorActivity2;

import org.junit.After;
import org.junit.Test;

import server.StandInServer;

/** The payment centre, reached from the monitoring screen's renew button. */
public class PayCenterJobsTest extends AppTest {

	@After
	public void unpaid() {
		PayTask.setPaid(false);
	}

	/** Renew on the monitoring screen, then the order at this row of the order list. */
	static OrderInfoActivity order(String username, int row) {
		// Gives the account monitoring minutes before the screen opens, so it has free time to
		// show.
		StandInServer.setFreeMinutes(username, 30);
		tile(login(username), "8");
		MonitorActivity2 m = open(MonitorActivity2.class).get();
		// The free-time label fills only after loading, and tapping renew earlier would race that
		// load.
		waitFor(() -> ((TextView) m.findViewById(R.id.tv_freetime)).getText().length() > 0);
		click(m, R.id.btn_xufei);
		MonitorPayActivity centre = next(MonitorPayActivity.class);
		ListView list = (ListView) centre.findViewById(R.id.today_listview);
		// The fixture account has three orders: row 0 is unpaid and row 1 is paid, as the tests
		// below use.
		waitFor(() -> list.getCount() == 3);
		list.performItemClick(null, row, row);
		return next(OrderInfoActivity.class);
	}

	@Test
	public void anUnpaidOrderIsPaidWithAlipayWhichAnswersUnpaid() {
		OrderInfoActivity info = order("13800000001", 0);
		waitFor(() -> "未支付".equals(text(info, R.id.tv_pay_type)));
		assertEquals("在园监控包月（1个月）", text(info, R.id.tv_name));
		assertEquals(1, ((ListView) info.findViewById(R.id.lv_content)).getCount());
		click(info, R.id.tv_tijiao);
		PayActivity pay = next(PayActivity.class);
		// With setPaid left false, PayTask answers unpaid, which brings up this failure dialog.
		alert("支付失败，请稍后重试");
		assertEquals("支付失败,请重试", text(pay, R.id.tv_pay_state));
	}

	@Test
	public void aPaidOrderShowsWhenAndHowItWasPaid() {
		OrderInfoActivity info = order("13800000001", 1);
		waitFor(() -> "支付成功".equals(text(info, R.id.tv_pay_type)));
		assertEquals("2026-11-01 10:05:12", text(info, R.id.tv_pay_time));
		assertEquals("支付宝", text(info, R.id.tv_pay_method));
		// A paid order has no submit bar.
		assertEquals(View.GONE, info.findViewById(R.id.ll_tijiao).getVisibility());
	}

	@Test
	public void weChatWithoutTheWeChatAppPaysNothing() {
		OrderInfoActivity info = order("13800000001", 0);
		waitFor(() -> "未支付".equals(text(info, R.id.tv_pay_type)));
		click(info, R.id.rl_wx);
		assertEquals("您选择了微信", toast());
		click(info, R.id.tv_tijiao);
		PayActivity pay = next(PayActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Without the WeChat app no payment starts, so the state stays at the requesting message.
		assertEquals("正在请求支付数据...", text(pay, R.id.tv_pay_state));
	}

	@Test
	public void aPaymentTheServerHasNotReceivedFailsItsCheck() {
		// PayTask reports paid, but the server has no record of the payment, so the result check
		// fails.
		PayTask.setPaid(true);
		OrderInfoActivity info = order("13800000001", 0);
		waitFor(() -> "未支付".equals(text(info, R.id.tv_pay_type)));
		click(info, R.id.tv_tijiao);
		PayActivity pay = next(PayActivity.class);
		waitFor(() -> "支付结果校验失败,请稍后查看订单状态".equals(text(pay, R.id.tv_pay_error)));
	}

	@Test
	public void anAccountWithoutOrdersIsTold() {
		StandInServer.setFreeMinutes("13800000007", 30);
		tile(login("13800000007"), "8");
		MonitorActivity2 m = open(MonitorActivity2.class).get();
		click(m, R.id.btn_xufei);
		next(MonitorPayActivity.class);
		// This account has no orders, so the centre only shows a toast.
		waitFor(() -> "暂无订单信息".equals(toast()));
	}
}
