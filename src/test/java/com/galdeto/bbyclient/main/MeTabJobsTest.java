package com.galdeto.bbyclient.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.login.HCActivity;
import com.galdeto.bbyclient.login.LoadingActivity;
import com.galdeto.bbyclient.login.LoginActivity;
import com.galdeto.bbyclient.login.SplashActivity;
import com.galdeto.bbyclient.paycenter.MonitorPayDetailActivity;
import com.galdeto.bbyclient.paycenter.PayMonitorRecordActivity;
import com.galdeto.bbyclient.sz.ChanPassActivity;
import com.galdeto.bbyclient.sz.DuoActivity;
import com.galdeto.bbyclient.sz.GYWMActivity;
import com.galdeto.bbyclient.sz.TSActity;
import com.galdeto.bbyclient.sz.WTFKActivity;
import com.galdeto.bbyclient.sz.WeiActivity;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The "me" tab (WoDeFragment) and what its items open. */
public class MeTabJobsTest extends AppTest {

	/** Shows the "me" tab and clicks its list item of this id (SzEntity id). */
	static void item(NewActivity main, String id) {
		click(main, R.id.rb_wode);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) wode(main).getView().findViewById(R.id.yllistview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (id.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no item " + id);
	}

	static WoDeFragment wode(NewActivity main) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof WoDeFragment) {
				return (WoDeFragment) f;
			}
		}
		throw new AssertionError("no WoDeFragment");
	}

	/** Scrolls the list to its end, drags it up past the footer and lets go (load more). */
	static void pullUp(PullToRefreshLayout layout, ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			float y = action == MotionEvent.ACTION_DOWN ? 1000 : 0;
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
		}
	}

	/** Like next(), but hands back the controller, so that the test can bring the screen back (pause, resume). */
	static <A extends Activity> ActivityController<A> opened(Class<A> type) {
		Intent[] intent = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				intent[0] = type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : intent[0];
			}
			return intent[0] != null;
		});
		return Robolectric.buildActivity(type, intent[0]).setup();
	}

	/** Clicks the family list's row of this relation (cwname). */
	static void row(DuoActivity duo, String cwname) {
		ListView list = (ListView) duo.findViewById(R.id.today_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (cwname.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("cwname"))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + cwname);
	}

	/** The family list: "|" before each section, then "cwname username," per row. */
	static String rows(DuoActivity duo) {
		ListView list = (ListView) duo.findViewById(R.id.today_listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> m = (Map<?, ?>) list.getAdapter().getItem(i);
			sb.append(m.get("xjflag") != null ? "|" : m.get("cwname") + (m.get("username") == null ? "" : " " + m.get("username")) + ",");
		}
		return sb.toString();
	}

	/** A JPEG picture of this size, as a camera or the crop screen writes it. */
	static byte[] jpeg(int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Answers the activity's latest request for a result as the other app would: it writes the picture to EXTRA_OUTPUT. */
	static Intent answer(Activity a, int requestCode, byte[] picture, Intent data) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (picture != null) {
			Files.write(new File(out.getPath()).toPath(), picture);
		}
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
		return asked.intent;
	}

	/** Taps the avatar, grants the camera and storage permissions as the user would, and picks a popup button. */
	static void avatarPopup(NewActivity main, View avatar, int button) {
		// a phone with its SD card in (the photo is saved there)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		avatar.performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** Clicks the positive button of the app's latest AlertDialog. */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		d.findViewById(R.id.btn_pos).performClick();
	}

	/** A right old password changes it, back to LoginActivity, and the new one logs in. */
	@Test
	public void changePassword() {
		item(login("13800000002"), "1");
		ChanPassActivity c = next(ChanPassActivity.class);
		type(c, R.id.et_yuanpass, "123456");
		type(c, R.id.et_pass, "654321");
		type(c, R.id.et_agPass, "654321");
		click(c, R.id.tv_queding);
		LoginActivity l = next(LoginActivity.class);
		assertEquals("密码修改成功，请按新密码重新登录", toast());
		type(l, R.id.etAccount, "13800000002");
		type(l, R.id.etPassword, "654321");
		click(l, R.id.btnLogin);
		next(HCActivity.class);
		next(NewActivity.class);
	}

	/** An old password other than the one logged in with, or two new ones that differ, are refused. */
	@Test
	public void wrongOldPasswordIsRefused() {
		item(login("13800000002"), "1");
		ChanPassActivity c = next(ChanPassActivity.class);
		type(c, R.id.et_yuanpass, "111111");
		type(c, R.id.et_pass, "654321");
		type(c, R.id.et_agPass, "654321");
		click(c, R.id.tv_queding);
		assertEquals("请输入正确的原密码", toast());
		type(c, R.id.et_yuanpass, "123456");
		type(c, R.id.et_agPass, "654322");
		click(c, R.id.tv_queding);
		assertEquals("两次输入的密码不一致，请重新输入", toast());
	}

	/** Logging out goes back to LoginActivity with only the username kept; a restart does not log in. */
	@Test
	public void logOut() {
		item(login("13800000001"), "2");
		confirm();
		LoginActivity l = next(LoginActivity.class);
		assertEquals("13800000001", ((EditText) l.findViewById(R.id.etAccount)).getText().toString());
		assertEquals("", ((EditText) l.findViewById(R.id.etPassword)).getText().toString());
		start(SplashActivity.class);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(LoginActivity.class);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Clearing the cache empties the app's cache folder. */
	@Test
	public void clearCache() throws Exception {
		NewActivity main = login("13800000001");
		File junk = new File(main.getCacheDir(), "junk.tmp");
		assertTrue(junk.createNewFile());
		item(main, "3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("清理完成", toast());
		assertFalse(junk.exists());
	}

	/** About us shows the version, contact us opens the dialer, 功能介绍 the intro pages. */
	@Test
	public void aboutContactAndIntro() {
		NewActivity main = login("13800000001");
		item(main, "6");
		GYWMActivity about = next(GYWMActivity.class);
		assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains(" 版("));
		item(main, "7");
		confirm();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getData().toString());
		item(main, "4");
		next(LoadingActivity.class);
	}

	/** The "+" menu: "add friend" closes it, "create group" does nothing. */
	@Test
	public void imMenu() {
		NewActivity main = login("13800000001");
		click(main, R.id.activity_add);
		IMDialogActivity menu = next(IMDialogActivity.class);
		click(menu, R.id.ll_creattribe);
		assertFalse(menu.isFinishing());
		click(menu, R.id.ll_addfriend);
		assertTrue(menu.isFinishing());
	}

	/** The monitoring payment records, newest first, a second page on pulling up, and one record's detail. */
	@Test
	public void monitorPaymentRecords() {
		item(login("13800000001"), "14");
		PayMonitorRecordActivity p = next(PayMonitorRecordActivity.class);
		ListView list = (ListView) p.findViewById(R.id.today_listview);
		waitFor(() -> list.getAdapter().getCount() == 5);
		pullUp((PullToRefreshLayout) p.findViewById(R.id.refreash), list);
		waitFor(() -> list.getAdapter().getCount() == 7);
		assertEquals("JK20260607", ((Map<?, ?>) list.getAdapter().getItem(6)).get("OrderNumber"));
		list.performItemClick(null, 0, 0);
		MonitorPayDetailActivity d = next(MonitorPayDetailActivity.class);
		assertEquals("JK20261210", text(d, R.id.tv_ordernumber));
		assertEquals("支付失败", text(d, R.id.pay_state));
		assertEquals("30.00", text(d, R.id.tv_acount));
	}

	/** Account management and the payment records are a parent's items only. */
	@Test
	public void teacherHasNoFamilyOrPaymentItems() {
		NewActivity main = login("13800000002");
		click(main, R.id.rb_wode);
		ListView list = (ListView) wode(main).getView().findViewById(R.id.yllistview);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			assertFalse(Arrays.asList("8", "14").contains(list.getAdapter().getItem(i)));
		}
	}

	/** A changed push switch is kept by the server and shows on reopening. */
	@Test
	public void pushSettings() {
		NewActivity main = login("13800000001");
		item(main, "10");
		TSActity ts = next(TSActity.class);
		CheckBox xygg = (CheckBox) ts.findViewById(R.id.cb_xygg);
		waitFor(() -> xygg.isChecked());
		xygg.performClick();
		ts.finish();
		item(main, "10");
		TSActity again = next(TSActity.class);
		waitFor(() -> ((CheckBox) again.findViewById(R.id.cb_jzzt)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_xygg)).isChecked());
	}

	/** Feedback is sent and the screen closes; an empty text is refused. */
	@Test
	public void feedback() {
		item(login("13800000001"), "9");
		WTFKActivity w = next(WTFKActivity.class);
		click(w, R.id.activity_add);
		assertEquals("问题描述不能为空", toast());
		type(w, R.id.tv_content, "接送卡刷不上");
		click(w, R.id.activity_add);
		waitFor(w::isFinishing);
		assertEquals("反馈成功", toast());
	}

	/** Family accounts: the list, add one (then the SMS invite), modify one, delete one. */
	@Test
	public void familyAccounts() {
		item(login("13800000001"), "8");
		ActivityController<DuoActivity> c = opened(DuoActivity.class);
		DuoActivity duo = c.get();
		waitFor(() -> rows(duo).equals("|主账号 13800000001,妈妈 13900000021,|爸爸,爷爷,"));
		row(duo, "爸爸");
		WeiActivity add = next(WeiActivity.class);
		type(add, R.id.et_phone, "13900000022");
		click(add, R.id.bt_add);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		confirm();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("smsto:13900000022", sms.getDataString());
		assertTrue(add.isFinishing());
		c.pause().resume();
		waitFor(() -> rows(duo).equals("|主账号 13800000001,妈妈 13900000021,爸爸 13900000022,|爷爷,"));
		row(duo, "妈妈");
		WeiActivity edit = next(WeiActivity.class);
		type(edit, R.id.et_phone, "13900000023");
		click(edit, R.id.bt_xiugai);
		waitFor(edit::isFinishing);
		assertEquals("操作成功", toast());
		c.pause().resume();
		waitFor(() -> rows(duo).contains("妈妈 13900000023,"));
		row(duo, "爸爸");
		click(next(WeiActivity.class), R.id.bt_delete);
		c.pause().resume();
		waitFor(() -> rows(duo).equals("|主账号 13800000001,妈妈 13900000023,|爸爸,爷爷,"));
	}

	/** The main account is not editable; an empty or wrong number is refused, a number in use too. */
	@Test
	public void familyAccountRules() {
		item(login("13800000001"), "8");
		DuoActivity duo = next(DuoActivity.class);
		waitFor(() -> rows(duo).contains("爷爷"));
		row(duo, "主账号");
		assertEquals("主账号不允许编辑", toast());
		row(duo, "爷爷");
		WeiActivity add = next(WeiActivity.class);
		click(add, R.id.bt_add);
		assertEquals("账号不能为空", toast());
		type(add, R.id.et_phone, "12345");
		click(add, R.id.bt_add);
		assertEquals("请输入正确的手机号", toast());
		type(add, R.id.et_phone, "13800000002");
		click(add, R.id.bt_add);
		waitFor(add::isFinishing);
		assertEquals("操作失败", toast());
	}

	/** A teacher and director switches to teacher in the "me" tab; the home grid and the circle (its teacher head) follow. */
	@Test
	public void switchRole() {
		NewActivity main = login("13800000004");
		View grid = main.findViewById(R.id.campus_pager);
		waitFor(() -> grid.findViewWithTag("101") != null);
		click(main, R.id.rb_wode);
		View me = wode(main).getView();
		assertEquals(View.VISIBLE, me.findViewById(R.id.ll_shenfen).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.rb_jiazhang).getVisibility());
		assertTrue(((RadioButton) me.findViewById(R.id.rb_yuanzhang)).isChecked());
		me.findViewById(R.id.rb_jiaoshi).performClick();
		click(main, R.id.rb_main);
		waitFor(() -> grid.findViewWithTag("51") != null);
		assertNull(grid.findViewWithTag("101"));
		click(main, R.id.rb_quanzi);
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof QuZiFragment) {
				assertEquals(View.VISIBLE, ((QuZiFragment) f).ll_head.getVisibility());
			}
		}
	}

	/** An account of one role has no switch. */
	@Test
	public void oneRoleHasNoSwitch() {
		NewActivity main = login("13800000001");
		click(main, R.id.rb_wode);
		assertEquals(View.GONE, wode(main).getView().findViewById(R.id.ll_shenfen).getVisibility());
	}

	/** Avatar from the camera, cropped, uploaded to the OSS bucket and set by modimg.aspx; the new one shows. */
	@Test
	public void changeAvatarWithCamera() throws Exception {
		NewActivity main = login("13800000001");
		click(main, R.id.rb_wode);
		ImageView head = (ImageView) wode(main).getView().findViewById(R.id.iv_head);
		ImageView bar = (ImageView) main.findViewById(R.id.iv_headurl);
		waitFor(() -> head.getDrawable() instanceof RoundedDrawable && bar.getDrawable() instanceof RoundedDrawable);
		Drawable old = head.getDrawable(), oldBar = bar.getDrawable();
		avatarPopup(main, head, R.id.item_popupwindows_camera);
		answer(main, 200, jpeg(640), null);
		byte[] cropped = jpeg(300);
		Intent crop = answer(main, 300, cropped, null);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		waitFor(() -> "上传成功".equals(toast()));
		String img = main.getSharedPreferences("innfo", 0).getString("img", "");
		assertTrue(img, img.matches("http://127.0.0.1:8000/bucqt/\\d{8}/bby\\d+2001\\.jpg"));
		try (InputStream in = new URL(img).openStream()) {
			assertArrayEquals(cropped, in.readAllBytes());
		}
		waitFor(() -> head.getDrawable() != old && head.getDrawable() instanceof RoundedDrawable
				&& bar.getDrawable() != oldBar && bar.getDrawable() instanceof RoundedDrawable
				&& !MemoryCacheUtils.findCachedBitmapsForImageUri(img, ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	/** From the main screen's avatar, a gallery picture goes to the crop screen and is uploaded. */
	@Test
	public void changeAvatarFromGallery() throws Exception {
		NewActivity main = login("13800000001");
		avatarPopup(main, main.findViewById(R.id.iv_headurl), R.id.item_popupwindows_Photo);
		File picked = new File(main.getExternalFilesDir(null), "gallery.jpg");
		Files.write(picked.toPath(), jpeg(500));
		assertEquals(Intent.ACTION_PICK, answer(main, 100, null, new Intent().setData(Uri.fromFile(picked))).getAction());
		assertEquals(Uri.fromFile(picked), answer(main, 300, jpeg(300), null).getData());
		busy();
		waitFor(() -> "上传成功".equals(toast()));
	}

	/** When the upload fails, the app says so. */
	@Test
	public void failedAvatarUploadIsReported() throws Exception {
		NewActivity main = login("13800000001");
		avatarPopup(main, main.findViewById(R.id.iv_headurl), R.id.item_popupwindows_camera);
		answer(main, 200, jpeg(640), null);
		server.stop();
		answer(main, 300, jpeg(300), null);
		waitFor(() -> "头像上传失败，请稍后重试".equals(toast()));
	}
}
