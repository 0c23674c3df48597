/*
 * Checks the update flow that starts on the login screen. The server's version table decides
 * whether an update is offered or login is blocked. The update screen then asks for storage
 * permission, and the test answers that prompt itself through Robolectric's shadow. The download
 * then either runs through to an install intent or stops.
 */
package com.galdeto.bbyclient.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.login.LoginActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.StandInServer;

public class LoginUpdateJobsTest extends AppTest {

	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		UpDataActivity update = offered();
		answer(update, PackageManager.PERMISSION_GRANTED);
		Intent[] install = new Intent[1];
		// Polls the application's started-activity queue until an ACTION_VIEW intent appears; the
		// array carries the intent out of the lambda, which can only capture effectively final
		// locals, and intents of other actions are consumed and skipped.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("下载完成", ((TextView) update.findViewById(R.id.tv_progress)).getText().toString());
		assertTrue(update.isFinishing());
	}

	@Test
	public void refusedStorageStopsTheUpdate() {
		UpDataActivity update = offered();
		answer(update, PackageManager.PERMISSION_DENIED);
		assertEquals("需要存储权限才能下载更新", toast());
		assertTrue(update.isFinishing());
	}

	@Test
	public void versionNoLongerAllowedCannotLogIn() {
		// Marks the row for version 1.0 as not allowed, so the login is refused and only the
		// update path remains.
		StandInServer.rows("versions", "bbh", "1.0").get(0).put("flag", "停用");
		LoginActivity login = loginScreen();
		type(login, R.id.etAccount, "13800000001");
		type(login, R.id.etPassword, "123456");
		click(login, R.id.btnLogin);
		alert("无法登录，需要更新").findViewById(R.id.btn_pos).performClick();
		UpDataActivity update = next(UpDataActivity.class);
		assertEquals("更新", ((TextView) update.findViewById(R.id.tv_memo)).getText().toString());
	}

	/** The login screen's check finds version 1.1 on the server; the user takes the update. */
	private static UpDataActivity offered() {
		loginScreen();
		alert("发现新版本，是否立即更新").findViewById(R.id.btn_pos).performClick();
		UpDataActivity update = next(UpDataActivity.class);
		assertEquals("新增园所视频；修复已知问题", ((TextView) update.findViewById(R.id.tv_memo)).getText().toString());
		return update;
	}

	/** The user's answer to the system's storage permission prompt. */
	private static void answer(UpDataActivity update, int grant) {
		ShadowActivity.PermissionsRequest asked = shadowOf(update).getLastRequestedPermission();
		// One result per requested permission, all with the same answer.
		int[] results = new int[asked.requestedPermissions.length];
		Arrays.fill(results, grant);
		// A grant is also recorded on the application, so a later permission check sees it as well
		// as the callback; a denial needs nothing recorded, since permissions start ungranted
		// under Robolectric.
		if (grant == PackageManager.PERMISSION_GRANTED) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		}
		update.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
	}
}
