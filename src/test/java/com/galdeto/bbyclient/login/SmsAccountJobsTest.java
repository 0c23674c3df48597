/*
 * Covers registration and password reset through SMS codes. openLoggedIn logs in as a parent and
 * then builds the screen directly from an Intent. smsCode types the phone number, asks for a code,
 * confirms the prompt, and idles the main looper so the request completes; it then reads the code
 * SMSSDK recorded for +86 and that phone. A registered account is then sent to activation at
 * login, and a password reset is checked against the stored MD5 hash.
 */
package com.galdeto.bbyclient.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.smssdk.SMSSDK;
import server.StandInServer;

/** Registration and password reset: nothing opens them, so they are opened as Android would (BaseActivity needs a session). */
public class SmsAccountJobsTest extends AppTest {

	private static <A extends Activity> A openLoggedIn(Class<A> type) {
		login("13800000001");
		return Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
	}

	/** Asks the screen for an SMS code for the phone (confirming the prompt) and returns the code that phone got. */
	private static String smsCode(Activity a, int phoneField, String phone) {
		type(a, phoneField, phone);
		click(a, R.id.tv_getCode);
		// The confirmation dialog's positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the request reach SMSSDK before the code is read.
		shadowOf(Looper.getMainLooper()).idle();
		return SMSSDK.getSentCode("+86", phone);
	}

	@Test
	public void newPhoneRegistersWithItsSmsCode() {
		RegisterActivity register = openLoggedIn(RegisterActivity.class);
		type(register, R.id.etVerifyCode, smsCode(register, R.id.etAccount, "13900000009"));
		((CheckBox) register.findViewById(R.id.cb_isAgree)).setChecked(true);
		click(register, R.id.btnRegister);
		PassActivity pass = next(PassActivity.class);
		type(pass, R.id.et_pass, "654321");
		type(pass, R.id.et_agpass, "654321");
		click(pass, R.id.bt_zc);
		// Success is shown as a dialog message, not a toast, so it is read through message.
		waitFor(() -> "您已成功注册,转到登录界面进行登录".equals(message()));
		// the new account signs in and, not yet activated, is sent on to activation
		LoginActivity login = loginScreen();
		type(login, R.id.etAccount, "13900000009");
		type(login, R.id.etPassword, "654321");
		click(login, R.id.btnLogin);
		next(LoginNextActivity.class);
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		RegisterActivity register = openLoggedIn(RegisterActivity.class);
		String code = smsCode(register, R.id.etAccount, "13900000009");
		// Any code other than the one sent will do, so the test picks one of two fixed strings
		// that differs from it.
		type(register, R.id.etVerifyCode, code.equals("0000") ? "0001" : "0000");
		((CheckBox) register.findViewById(R.id.cb_isAgree)).setChecked(true);
		click(register, R.id.btnRegister);
		waitFor(() -> "验证码错误".equals(toast()));
	}

	@Test
	public void passwordIsResetWithTheSmsCode() {
		ForgetActivity forget = openLoggedIn(ForgetActivity.class);
		type(forget, R.id.et_code, smsCode(forget, R.id.et_zhanghu, "13800000002"));
		type(forget, R.id.et_pass, "654321");
		type(forget, R.id.et_agPass, "654321");
		click(forget, R.id.tv_queding);
		waitFor(() -> "修改成功".equals(toast()));
		// The accounts table holds the MD5 of the password, so it is compared with MD5.md5 of the
		// new one.
		assertEquals(MD5.md5("654321"), StandInServer.rows("accounts", "username", "13800000002").get(0).get("pwd"));
	}

	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no dialog has been shown, so waitFor can poll before one appears.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}
}
