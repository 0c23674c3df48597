/*
 * Builds ImageChooseActivity from an Intent, as its callers would: a start index, a limit of 2,
 * and empty selection maps, with the album's paths in ImageContents.imageUrlList. The test ticks
 * pages of the pager, hits the limit, changes the selection and submits. The result intent returns
 * map, from album index to path, and map2, from album index to selection order.
 */
package com.galdeto.bbyclient.imagepager.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.picupload.Bimp;
import com.galdeto.bbyclient.picupload.ImageContents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The image chooser, opened as Android would with the extras its callers pass (the album's images in ImageContents). */
public class ImageChooseJobsTest extends AppTest {

	@Test
	public void twoOfThreeImagesAreChosenInOrder() {
		login("13800000001");
		// These lists are static, so they are cleared to keep earlier tests from leaking entries.
		Bimp.drr.clear();
		ImageContents.imageUrlList.clear();
		for (String name : "a b c".split(" ")) {
			// Each entry is a file URL of a path under /sdcard, and the result's map holds just
			// the path.
			ImageContents.imageUrlList.add("file:/" + "/sdcard/" + name + ".jpg");
		}
		Intent intent = new Intent(app(), ImageChooseActivity.class).putExtra("image_index", 0).putExtra("maxCount", 2)
				.putExtra("map", new HashMap<Integer, String>()).putExtra("map2", new HashMap<Integer, Integer>());
		ImageChooseActivity choose = Robolectric.buildActivity(ImageChooseActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) choose.findViewById(R.id.pager);
		// Ticking all three pages with a limit of 2 refuses the third tick with a toast.
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page, false);
			click(choose, R.id.cbChecked);
		}
		assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
		// untick a, then tick c: the order follows b, which is still held
		for (int page = 0; page < 3; page += 2) {
			pager.setCurrentItem(page, false);
			click(choose, R.id.cbChecked);
		}
		// The submit button shows the chosen count over the limit.
		assertEquals("已选2/2", ((Button) choose.findViewById(R.id.btnSubmit)).getText().toString());
		click(choose, R.id.btnSubmit);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		Intent result = shadowOf(choose).getResultIntent();
		Map<Integer, String> chosen = new HashMap<>();
		chosen.put(1, "/sdcard/b.jpg");
		chosen.put(2, "/sdcard/c.jpg");
		assertEquals(chosen, result.getSerializableExtra("map"));
		// The TreeMap orders map2 by album index, so its values read as the order numbers of b and
		// then c.
		Map<Integer, Integer> order = new TreeMap<>((Map<Integer, Integer>) result.getSerializableExtra("map2"));
		assertEquals(Arrays.asList(1, 2), new ArrayList<>(order.values()));
	}
}
