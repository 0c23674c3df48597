/*
 * Runs the suggestion flow as a parent and as a director, reusing the entrustment tests' list,
 * say, row and delete helpers because the suggestion screens share their view ids and entity
 * types. SuccessActivity lists suggestions and ParentDatilsActivity shows one thread with its
 * replies. Results are checked in the adapters and in StandInServer's tables.
 */
package com.galdeto.bbyclient.parentsuggest;

import static com.galdeto.bbyclient.parentssay.EntrustJobsTest.delete;
import static com.galdeto.bbyclient.parentssay.EntrustJobsTest.list;
import static com.galdeto.bbyclient.parentssay.EntrustJobsTest.row;
import static com.galdeto.bbyclient.parentssay.EntrustJobsTest.say;
import static org.junit.Assert.assertEquals;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** A parent's suggestions (menu 7), a director's answers (menu 108). */
public class SuggestJobsTest extends AppTest {

	/**
	 * Same steps as EntrustJobsTest.reply, typed for ParentDatilsActivity, which that helper
	 * cannot take.
	 */
	static void reply(ParentDatilsActivity d, String text, int rows) {
		type(d, R.id.et_shuru, text);
		click(d, R.id.tv_send);
		waitFor(() -> "回复成功".equals(toast()) && list(d).getAdapter().getCount() == rows);
	}

	@Test
	public void parentPostsRepliesAndDeletesASuggestion() {
		tile(login("13800000001"), "7");
		// The controller is kept so the list can be paused and resumed around the thread screen.
		ActivityController<SuccessActivity> c = open(SuccessActivity.class);
		SuccessActivity a = c.get();
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		assertEquals("谢谢建议，下周起调整食谱", say(list(a), 0).getHf().get(0).getContent());
		type(a, R.id.et_shuru, "希望增加户外活动时间");
		click(a, R.id.tv_send);
		waitFor(() -> "发送成功".equals(toast()) && list(a).getAdapter().getCount() == 2);
		assertEquals("希望增加户外活动时间", say(list(a), 0).getContent());
		list(a).performItemClick(null, 0, 0);
		c.pause();
		ParentDatilsActivity d = next(ParentDatilsActivity.class);
		waitFor(() -> list(d).getAdapter().getCount() == 1);
		reply(d, "周末也可以", 2);
		delete(list(d), 1, R.id.iv_delete1, "您确定要删除这条回复吗？");
		waitFor(() -> "删除成功".equals(toast()) && list(d).getAdapter().getCount() == 1);
		// The confirmation here asks the same question as on the entrustment screen.
		delete(list(d), 0, R.id.iv_delete1, "您确定要删除这条嘱托及回复吗？");
		waitFor(d::isFinishing);
		c.resume();
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		// The deleted suggestion is gone from the server, not only from the list.
		assertEquals(0, StandInServer.rows("parent_msgs", "kind", "jy", "content", "希望增加户外活动时间").size());
	}

	@Test
	public void directorAnswersAndDeletesOwnAnswer() {
		tile(login("13800000003"), "108");
		next(DepartParentActivity.class);
		SuccessActivity a = next(SuccessActivity.class);
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		assertEquals("大一班---王小明", say(list(a), 0).getName());
		list(a).performItemClick(null, 0, 0);
		ParentDatilsActivity d = next(ParentDatilsActivity.class);
		waitFor(() -> list(d).getAdapter().getCount() == 2);
		// The thread already holds the suggestion and one reply, so the director's answer becomes
		// row 2.
		reply(d, "已安排每天两小时户外活动", 3);
		assertEquals("刘园长", row(list(d), 2).getName());
		// Deletes the reply at row 1; two rows remain, and the server is left with one suggestion
		// reply.
		delete(list(d), 1, R.id.iv_delete2, "您确定要删除这条回复吗？");
		waitFor(() -> "删除成功".equals(toast()) && list(d).getAdapter().getCount() == 2);
		assertEquals(1, StandInServer.rows("parent_msg_replies", "kind", "jy").size());
	}
}
