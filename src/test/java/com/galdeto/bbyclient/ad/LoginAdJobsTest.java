/*
 * Covers the splash advert shown for a parent login saved in preferences: advert() waits until
 * AdActivity shows its picture and a 3 in the countdown, and each test ends it a different way: by
 * tapping it (WebActivity opens and ad_logs gets its rows), by letting the countdown run out, by
 * skip, or by a picture address the server cannot serve.
 */
package com.galdeto.bbyclient.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.web.WebActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

public class LoginAdJobsTest extends AppTest {

	@Test
	public void advertShowsAndATapOpensItsPage() {
		AdActivity ad = advert();
		assertNotNull(((ImageView) ad.findViewById(R.id.iv_content_ad)).getDrawable());
		// One simulated second moves the countdown from 3 to 2 without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2", seconds(ad));
		click(ad, R.id.ll_adcontent);
		WebActivity page = next(WebActivity.class);
		assertTrue(page.getIntent().getStringExtra("url").endsWith("/jk/bby_yezx.aspx?id=1"));
		assertTrue(ad.isFinishing());
		// The Type 2 row comes from a background request, so it is polled; exactly one Type 1 row
		// for the same advert and artid is expected as well.
		waitFor(() -> StandInServer.rows("ad_logs", "artid", "1001", "Adid", "1", "Type", "2").size() == 1);
		assertEquals(1, StandInServer.rows("ad_logs", "artid", "1001", "Adid", "1", "Type", "1").size());
	}

	@Test
	public void countdownClosesTheAdvert() {
		AdActivity ad = advert();
		// Three simulated seconds take the countdown from 3 to 0, which finishes the advert.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("0", seconds(ad));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void skipClosesTheAdvert() {
		AdActivity ad = advert();
		click(ad, R.id.ll_skip_ad);
		waitFor(ad::isFinishing);
	}

	@Test
	public void anAdvertWhosePictureIsGoneCloses() {
		// Changes the server's row for advert 1 before the screen starts, so its picture address
		// points at gone.png.
		StandInServer.rows("ads", "id", "1").get(0).put("Url", "{base}/files/gone.png");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
				.putString("depid", "11").putString("xjflag", "1").putString("artid", "1001").commit();
		AdActivity ad = start(AdActivity.class);
		waitFor(ad::isFinishing);
	}

	/** The splash advert of a parent of branch 11 (what an earlier login saved), once it shows. */
	private static AdActivity advert() {
		// a phone with its SD card in (the advert's picture is saved there)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
				.putString("depid", "11").putString("xjflag", "1").putString("artid", "1001").commit();
		AdActivity ad = start(AdActivity.class);
		// The skip button's visibility is what the wait keys on before the countdown is read.
		waitFor(() -> ad.findViewById(R.id.ll_skip_ad).getVisibility() == View.VISIBLE);
		assertEquals("3", seconds(ad));
		return ad;
	}

	private static String seconds(AdActivity ad) {
		return ((TextView) ad.findViewById(R.id.tv_time_ad)).getText().toString();
	}
}
