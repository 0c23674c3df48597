/*
 * Drives the class-circle tab of the main screen and the screens it opens, for parent, teacher,
 * school-director and branch-director accounts. circleTab and circle reach the tab's list, await
 * advances the looper's clock so that delayed messages fire, started opens screens and back
 * returns their results, and both carry intents through a Parcel. MediaStoreProvider answers media
 * queries from two static path lists whose files picture writes. The tests compare list rows,
 * toasts and the rows StandInServer holds.
 */
package com.galdeto.bbyclient.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.jygy.CheckStudentActivity;
import com.galdeto.bbyclient.jygy.JYGYEntity;
import com.galdeto.bbyclient.jygy.JYGYUpLoadActivity;
import com.galdeto.bbyclient.jygy.JYGYVideoActivity;
import com.galdeto.bbyclient.manager.DepartEntity;
import com.galdeto.bbyclient.picupload.GalleryActivity;
import com.galdeto.bbyclient.picupload.GalleryVideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import server.StandInServer;

/** The class circle tab (QuZiFragment) and the screens it opens. */
public class CircleJobsTest extends AppTest {

	/** Logs in and opens the circle tab; returns the tab's view. */
	private static View circleTab(String username) {
		// Clicking rb_quanzi switches to the circle tab, whose fragment is then found by type
		// among those the support fragment manager holds.
		NewActivity main = login(username);
		click(main, R.id.rb_quanzi);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof QuZiFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no circle tab");
	}

	private static YListView circle(String username) {
		return (YListView) circleTab(username).findViewById(R.id.yllistview);
	}

	/** Like waitFor, but lets the app's delayed messages come due too. */
	private static void await(BooleanSupplier condition) {
		waitFor(() -> {
			// Each round moves the paused main looper's clock forward by 100 ms, so that messages
			// posted with a delay come due; plain idle runs only the messages that are already
			// due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Waits for the app to start an activity and starts it with that intent, keeping its controller. */
	private static <A extends Activity> ActivityController<A> started(Class<A> type) {
		Intent[] intent = new Intent[1];
		await(() -> {
			// Started intents for other screens are taken off the queue and dropped during the
			// search.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					intent[0] = i;
					return true;
				}
			}
			return false;
		});
		// The new screen receives a parceled copy, so its extras reach it only after being written
		// to and read back from a Parcel.
		return Robolectric.buildActivity(type, parceled(intent[0])).setup();
	}

	/** An intent as the receiving screen gets it: a copy through a parcel, as between processes. */
	private static Intent parceled(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// After writing, the position sits at the end of the parcel, so reading must be rewound to
		// the start.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** Hands the result of a finished screen back to the screen that asked for it, as Android would. */
	private static void back(Activity asker, Activity done) {
		Intent asked;
		do {
			// Earlier requests for other screens are skipped until one addressed to the finished
			// screen's class turns up.
			asked = shadowOf(asker).getNextStartedActivityForResult().intent;
		} while (asked.getComponent() == null || !asked.getComponent().getClassName().equals(done.getClass().getName()));
		// The finished screen must have set a result intent, because parceled reads it. The copy
		// and the result code go to the asker, and idle then runs whatever the asker posts in
		// response.
		shadowOf(asker).receiveResult(asked, shadowOf(done).getResultCode(), parceled(shadowOf(done).getResultIntent()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The content of the popup the app showed last. */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Puts picture files into the phone's media store, as the camera app would. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Tests add paths here and then register the provider under the "media" authority, so that
		 * MediaStore queries reach it.
		 */
		static final List<String> PICTURES = new ArrayList<>(), VIDEOS = new ArrayList<>();

		/** Rows of (path, duration 65 s). */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// A URI path containing "/video/" selects VIDEOS; any other path selects PICTURES.
			for (String p : uri.getPath().contains("/video/") ? VIDEOS : PICTURES) {
				// Each row is (path, 65000), cut or padded with nulls to the projection's width: a
				// three-column projection gets {path, 65000, null}, and a one-column projection
				// gets only the path. The video list shows 65000 ms as 1:05.
				c.addRow(Arrays.copyOf(new Object[] {p, 65000L}, projection.length));
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports a successful start; the write methods below change nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String picture(String name) throws Exception {
		// The file goes into the app's external files directory, and an existing file of that name
		// is overwritten.
		File f = new File(app().getExternalFilesDir(null), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Every name gets the same bytes whatever its extension, so the video test writes them
			// as party.mp4 too.
			out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
		}
		return f.getPath();
	}

	/** The rows a list shows, without its header and footer. */
	private static List<Object> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwrapping the header adapter leaves only the data rows, so a list with one header and
		// five posts yields five items.
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			rows.add(a.getItem(i));
		}
		return rows;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (Object o : rows(list)) {
			// Every row is cast to QuanZiEntity, so this helper suits only lists of posts.
			titles.add(((QuanZiEntity) o).getTitle());
		}
		return titles;
	}

	/** Taps a row (counted without the list's headers) as a user would. */
	private static void clickRow(ListView list, int row) {
		// The view passed with the click is built fresh from the adapter at the header-shifted
		// position, and that position also serves as the id.
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Scrolls a list to its end and lets it come to rest, as a user's fling would. */
	private static void scrollToEnd(AbsListView list) throws Exception {
		// The list moves in half-height steps until its last row is visible, capped at 50 steps so
		// that a list that never reaches its end still stops.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		// The list's scroll listener sits in a private AbsListView field, so it is read by
		// reflection and told directly that scrolling has gone idle. The list must have a listener
		// set, or the call fails.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void parentBrowsesClassFeedAndPagesOn() throws Exception {
		YListView list = circle("13800000001");
		// The first page holds five posts, and reaching the end loads one more.
		waitFor(() -> rows(list).size() == 5);
		assertEquals(Arrays.asList("冬季保暖提醒", "新年联欢排练", "手工课", "周末亲子阅读", "户外活动"), titles(list));
		scrollToEnd(list);
		waitFor(() -> rows(list).size() == 6);
		assertEquals("开学第一天", titles(list).get(5));
	}

	@Test
	public void teacherSeesPostsSentToSingleChildren() {
		YListView list = circle("13800000002");
		waitFor(() -> rows(list).size() == 5);
		// The teacher also sees the post addressed to one child, which is absent from the parent's
		// feed.
		assertEquals(Arrays.asList("冬季保暖提醒", "新年联欢排练", "致李小红家长", "手工课", "周末亲子阅读"), titles(list));
	}

	@Test
	public void schoolDirectorPicksBranchThenClass() {
		// Account 13800000003 first sees one branch, then that branch's one class, then the
		// class's five posts, with the single-child post among them.
		YListView list = circle("13800000003");
		waitFor(() -> rows(list).size() == 1);
		assertEquals("阳光幼儿园", ((DepartEntity) rows(list).get(0)).getDepname());
		clickRow(list, 0);
		QuZiActivity branch = next(QuZiActivity.class);
		ListView classes = (ListView) branch.findViewById(R.id.today_listview);
		waitFor(() -> classes.getAdapter() != null && rows(classes).size() == 1);
		assertEquals("大一班", ((JYGYEntity) rows(classes).get(0)).getClassname());
		clickRow(classes, 0);
		YListView posts = (YListView) next(QuziNextActivity.class).findViewById(R.id.yllistview);
		waitFor(() -> rows(posts).size() == 5);
		assertEquals("致李小红家长", titles(posts).get(2));
	}

	@Test
	public void branchDirectorPicksClass() {
		// Account 13800000004 sees its one class directly, together with the title of the first
		// post in its feed.
		YListView list = circle("13800000004");
		waitFor(() -> rows(list).size() == 1);
		QuZiClassEntity c = (QuZiClassEntity) rows(list).get(0);
		assertEquals("大一班", c.getClassname());
		assertEquals("冬季保暖提醒", c.getTitle());
		clickRow(list, 0);
		YListView posts = (YListView) next(QuziNextActivity.class).findViewById(R.id.yllistview);
		waitFor(() -> rows(posts).size() == 5);
	}

	@Test
	@Config(instrumentedPackages = "com.galdeto.bbyclient.jygy") // its clock is the paused looper's: one moment
	public void teacherPostsPicturesToOneChild() throws Exception {
		// The permissions are granted first so that the app's camera and storage checks pass.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
		for (String name : "outing1.png outing2.png outing3.png".split(" ")) {
			MediaStoreProvider.PICTURES.add(picture(name));
		}
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		View tab = circleTab("13800000002");
		YListView list = (YListView) tab.findViewById(R.id.yllistview);
		waitFor(() -> rows(list).size() == 5);
		tab.findViewById(R.id.activity_add).performClick();
		// The add button opens the DialogActivity menu, and its ll_edit entry leads to the post
		// editor.
		click(next(DialogActivity.class), R.id.ll_edit);
		ActivityController<JYGYUpLoadActivity> up = started(JYGYUpLoadActivity.class);
		JYGYUpLoadActivity post = up.get();
		type(post, R.id.tv_title, "秋游");
		type(post, R.id.tv_content, "我们去了植物园。");
		// audience: one child of the class
		click(post, R.id.iv_choseclass);
		CheckStudentActivity pick = started(CheckStudentActivity.class).get();
		ExpandableListView classes = (ExpandableListView) pick.findViewById(R.id.today_listview);
		await(() -> classes.getExpandableListAdapter() != null);
		// every child comes ticked: untick the class, then tick one child
		classes.getExpandableListAdapter().getGroupView(0, true, null, classes).findViewById(R.id.tv_chose).performClick();
		// Group 0's child at index 1 is the one ticked, so the result text then names a single
		// receiver.
		View child = classes.getExpandableListAdapter().getChildView(0, 1, false, null, classes);
		assertEquals("李小红", ((TextView) child.findViewById(R.id.tv_name)).getText().toString());
		child.findViewById(R.id.cb_chose).performClick();
		click(pick, R.id.activity_add);
		back(post, pick);
		assertEquals("已选取：李小红等1人作为接收人", ((TextView) post.findViewById(R.id.tv_acceptperson)).getText().toString());
		// three pictures from the gallery, each saved apart though handled in the same moment
		click(post, R.id.iv_photo);
		// The photo button opens a popup, and its Photo entry leads to the gallery.
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		GalleryActivity gallery = started(GalleryActivity.class).get();
		GridView grid = (GridView) gallery.findViewById(R.id.gv_gallery);
		for (int i = 0; i < 3; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_check).performClick();
		}
		click(gallery, R.id.btnSubmit);
		// The gallery returns nothing through back here. Pausing and resuming the editor plays its
		// return, after which the three picked pictures are processed and the toast appears.
		up.pause().resume();
		await(() -> "图片处理完成".equals(toast()));
		click(post, R.id.tv_save);
		// busy keeps the main thread occupied while the upload runs, so its completion arrives at
		// a busy looper.
		busy();
		await(() -> "发布成功".equals(toast()));
		assertTrue(post.isFinishing());
		// the new post heads the feed (pulled down), its picture served from the object store
		list.onPullRelease(true);
		// onPullRelease(true) plays a pull-down refresh, after which the new post is awaited at
		// the head of the feed.
		await(() -> titles(list).get(0).equals("秋游"));
		QuanZiEntity p = (QuanZiEntity) rows(list).get(0);
		assertTrue(p.getImgurl1().contains("/bucjygy/"));
		// Reading a first byte, meaning read does not return -1, shows that the object store
		// serves the picture at that URL.
		assertTrue(new URL(p.getImgurl1()).openStream().read() >= 0);
		assertTrue(p.getImgurl3().contains("/bucjygy/"));
		assertEquals("1", p.getFlag_d());
	}

	@Test
	public void parentOpensPostRepliesAndDeletesOwnReply() throws Exception {
		YListView list = circle("13800000001");
		waitFor(() -> rows(list).size() == 5);
		// a post's third picture, full screen
		View row = list.getAdapter().getView(3, null, list);
		// Tapping the row's third picture opens the pager at "3 / 3".
		row.findViewById(R.id.iv_imgurl3).performClick();
		assertEquals("3 / 3", ((TextView) next(ImagePagerActivity.class).findViewById(R.id.tvNum)).getText().toString());
		// the video post and its replies
		clickRow(list, 1);
		ActivityController<QuZiReplayActivity> detail = started(QuZiReplayActivity.class);
		ListView replies = (ListView) detail.get().findViewById(R.id.today_listview);
		await(() -> rows(replies).size() == 2);
		// The first reply's first media slot holds a video, and tapping it opens the player on
		// that file.
		replies.getAdapter().getView(0, null, replies).findViewById(R.id.iv_imgurl1).performClick();
		VideoView video = (VideoView) next(JYGYVideoActivity.class).findViewById(R.id.video_view);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/rehearsal.mp4"));
		// reply
		click(detail.get(), R.id.activity_add);
		JYGYUpLoadActivity reply = started(JYGYUpLoadActivity.class).get();
		type(reply, R.id.tv_content, "老师辛苦了");
		click(reply, R.id.tv_save);
		await(() -> "回复成功".equals(toast()));
		// Pausing and resuming the detail screen makes it load its replies again: there are now
		// three, with the new one last.
		detail.pause().resume();
		await(() -> rows(replies).size() == 3);
		assertEquals("老师辛苦了", ((QuanZiEntity) rows(replies).get(2)).getContent());
		// delete my first reply
		replies.getAdapter().getView(1, null, replies).findViewById(R.id.iv_delete).performClick();
		// btn_pos confirms the delete; afterwards the reply at the head of the list is the one
		// kept.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		await(() -> rows(replies).size() == 2);
		assertEquals("删除成功", toast());
		assertEquals("谢谢家长的支持。", ((QuanZiEntity) rows(replies).get(0)).getContent());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void parentLikesCollectsReportsAndDeletesOwnPost() {
		YListView list = circle("13800000001");
		waitFor(() -> rows(list).size() == 5);
		// The test pairs adapter position 2 with rows index 1, the header taking position 0.
		// Before any tap, the row shows two likers and two viewers.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("陈老师、李小红等2人赞过", text(row, R.id.tv_zan));
		assertEquals("陈老师、李小红等2人浏览过", text(row, R.id.tv_liulan));
		row.findViewById(R.id.rb_zan).performClick();
		await(() -> ((QuanZiEntity) rows(list).get(1)).getIszan().equals("1"));
		// iszan is already "1" before the refresh, so the wait compares identity: it ends once the
		// refresh has put a new object in that row, which then lists three likers.
		Object liked = rows(list).get(1);
		list.onPullRelease(true);
		await(() -> rows(list).get(1) != liked);
		assertEquals(3, ((QuanZiEntity) rows(list).get(1)).getZdata().size());
		// A new row view is built so that its counts and links show the refreshed data.
		row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.tv_zan).performClick();
		assertEquals(3, rows((ListView) next(ZanPeopleDatiisActivity.class).findViewById(R.id.today_listview)).size());
		row.findViewById(R.id.tv_liulan).performClick();
		assertEquals(2, rows((ListView) next(LiuLanDatilsActivity.class).findViewById(R.id.today_listview)).size());
		// A second tap on the same post takes the like back, and iszan returns to "0".
		row.findViewById(R.id.rb_zan).performClick();
		await(() -> ((QuanZiEntity) rows(list).get(1)).getIszan().equals("0"));
		// collect and report it
		row.findViewById(R.id.tv_delete).performClick();
		// In this post's popup, the camera entry collects the post and the report entry reports
		// it.
		popup().findViewById(R.id.item_popupwindows_camera).performClick();
		await(() -> "收藏成功".equals(toast()));
		row.findViewById(R.id.tv_delete).performClick();
		popup().findViewById(R.id.item_popupwindows_report).performClick();
		await(() -> "举报成功".equals(toast()));
		// delete my own post
		list.getAdapter().getView(4, null, list).findViewById(R.id.tv_delete).performClick();
		// Position 4 is the parent's own post; its popup's Photo entry deletes it after the
		// confirmation prompt.
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		await(() -> "删除成功".equals(toast()));
		list.onPullRelease(true);
		// After the refresh the deleted title is gone, while the first page still holds five
		// posts.
		await(() -> !titles(list).contains("周末亲子阅读") && rows(list).size() == 5);
	}

	@Test
	public void parentRemovesCollection() {
		View tab = circleTab("13800000001");
		waitFor(() -> rows((ListView) tab.findViewById(R.id.yllistview)).size() == 5);
		tab.findViewById(R.id.activity_add).performClick();
		click(next(DialogActivity.class), R.id.ll_collect);
		ListView list = (ListView) next(CollectionActivity.class).findViewById(R.id.today_listview);
		await(() -> rows(list).size() == 2);
		// The first collection entry points at a deleted post and says so in its memo; the delete
		// icon used is on the first row after the headers.
		assertEquals("该内容已被删除", ((CollectionEntity) rows(list).get(0)).getMemo());
		assertEquals("手工课", ((CollectionEntity) rows(list).get(1)).getTitle());
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.iv_delete).performClick();
		await(() -> rows(list).size() == 1);
		assertEquals("删除成功！", toast());
	}

	@Test
	public void directorBlocksPostThenUnblocksIt() {
		YListView list = circle("13800000004");
		waitFor(() -> rows(list).size() == 1);
		clickRow(list, 0);
		ActivityController<QuziNextActivity> cls = started(QuziNextActivity.class);
		YListView posts = (YListView) cls.get().findViewById(R.id.yllistview);
		await(() -> rows(posts).size() == 5);
		// The branch director blocks the post at adapter position 1. The shield entry of the add
		// menu then lists it among blocked posts, and tv_qxpb lifts the block.
		posts.getAdapter().getView(1, null, posts).findViewById(R.id.tv_delete).performClick();
		popup().findViewById(R.id.item_popupwindows_pingbi).performClick();
		await(() -> "屏蔽成功".equals(toast()));
		click(cls.get(), R.id.activity_add);
		click(next(DialogActivity.class), R.id.ll_shield);
		ListView blocked = (ListView) next(PingBiActivity.class).findViewById(R.id.today_listview);
		await(() -> rows(blocked).size() == 1);
		assertEquals("冬季保暖提醒", ((PingBiEntity) rows(blocked).get(0)).getTitle());
		blocked.getAdapter().getView(blocked.getHeaderViewsCount(), null, blocked).findViewById(R.id.tv_qxpb).performClick();
		await(() -> rows(blocked).isEmpty());
		assertEquals("取消屏蔽成功", toast());
	}

	@Test
	public void postAsksForTitleAndContentAndTakesEmojiInContentOnly() {
		View tab = circleTab("13800000001");
		waitFor(() -> rows((ListView) tab.findViewById(R.id.yllistview)).size() == 5);
		tab.findViewById(R.id.activity_add).performClick();
		click(next(DialogActivity.class), R.id.ll_edit);
		JYGYUpLoadActivity post = next(JYGYUpLoadActivity.class);
		// Before the content field takes focus, the emoji button refuses with a toast, because the
		// title takes no emoji.
		click(post, R.id.iv_qiehuan);
		assertEquals("题目不允许输入表情", toast());
		click(post, R.id.tv_save);
		assertEquals("请填写标题", toast());
		type(post, R.id.tv_title, "秋游");
		click(post, R.id.tv_save);
		assertEquals("请填写内容", toast());
		// emoji go into the content
		post.findViewById(R.id.tv_content).requestFocus();
		// With the content field focused, the button opens the emoji panel, and the first face
		// inserts a code of digits in brackets into the content.
		click(post, R.id.iv_qiehuan);
		assertEquals(View.VISIBLE, post.findViewById(R.id.rl_input).getVisibility());
		await(() -> post.findViewById(R.id.gridview) != null);
		GridView faces = (GridView) post.findViewById(R.id.gridview);
		faces.performItemClick(null, 0, 0);
		assertTrue(((TextView) post.findViewById(R.id.tv_content)).getText().toString().matches("\\[\\d+\\]"));
	}

	@Test
	public void audienceNeedsOneChild() {
		View tab = circleTab("13800000002");
		waitFor(() -> rows((ListView) tab.findViewById(R.id.yllistview)).size() == 5);
		tab.findViewById(R.id.activity_add).performClick();
		click(next(DialogActivity.class), R.id.ll_edit);
		click(next(JYGYUpLoadActivity.class), R.id.iv_choseclass);
		CheckStudentActivity pick = started(CheckStudentActivity.class).get();
		ExpandableListView classes = (ExpandableListView) pick.findViewById(R.id.today_listview);
		await(() -> classes.getExpandableListAdapter() != null);
		// Unticking the whole class leaves no child picked, so confirming is refused with a toast.
		classes.getExpandableListAdapter().getGroupView(0, true, null, classes).findViewById(R.id.tv_chose).performClick();
		click(pick, R.id.activity_add);
		assertEquals("至少选择一个学生", toast());
	}

	@Test
	public void teacherPostsVideo() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
		String clip = picture("party.mp4");
		MediaStoreProvider.VIDEOS.add(clip);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// addFrame registers the decoded bitmap as the frame the retriever shadow returns for this
		// path at time 1.
		ShadowMediaMetadataRetriever.addFrame(clip, 1, BitmapFactory.decodeFile(picture("frame.png")));
		View tab = circleTab("13800000002");
		YListView list = (YListView) tab.findViewById(R.id.yllistview);
		waitFor(() -> rows(list).size() == 5);
		tab.findViewById(R.id.activity_add).performClick();
		click(next(DialogActivity.class), R.id.ll_edit);
		JYGYUpLoadActivity post = started(JYGYUpLoadActivity.class).get();
		type(post, R.id.tv_title, "联欢会");
		type(post, R.id.tv_content, "节目视频");
		click(post, R.id.iv_luxiang);
		popup().findViewById(R.id.item_popupwindows_bendi).performClick();
		GalleryVideoActivity videos = started(GalleryVideoActivity.class).get();
		ListView clips = (ListView) videos.findViewById(R.id.lv_video);
		// The list's name and duration come from the provider row: the path's file name, and 65000
		// ms shown as 1:05.
		assertEquals("party.mp4", ((Map<?, ?>) clips.getAdapter().getItem(0)).get("name"));
		assertEquals("1:05", ((Map<?, ?>) clips.getAdapter().getItem(0)).get("duration"));
		clickRow(clips, 0);
		back(post, videos);
		assertEquals(View.VISIBLE, post.findViewById(R.id.ll_video).getVisibility());
		click(post, R.id.tv_save);
		busy();
		await(() -> "发布成功".equals(toast()));
		list.onPullRelease(true);
		await(() -> titles(list).get(0).equals("联欢会"));
		QuanZiEntity p = (QuanZiEntity) rows(list).get(0);
		// The new post keeps an image in imgurl1 and the clip in imgurl2, the clip can be fetched
		// from the object store, and the server row has isimg "0".
		assertTrue(p.getImgurl1().endsWith(".jpg") && p.getImgurl2().endsWith(".mp4"));
		assertTrue(new URL(p.getImgurl2()).openStream().read() >= 0);
		assertEquals("0", StandInServer.rows("circle_posts", "title", "联欢会").get(0).get("isimg"));
	}

	@Test
	public void parentTakesPhotoForPost() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
		View tab = circleTab("13800000001");
		waitFor(() -> rows((ListView) tab.findViewById(R.id.yllistview)).size() == 5);
		tab.findViewById(R.id.activity_add).performClick();
		click(next(DialogActivity.class), R.id.ll_edit);
		JYGYUpLoadActivity post = next(JYGYUpLoadActivity.class);
		click(post, R.id.iv_photo);
		popup().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera;
		do {
			// Started-for-result intents are taken until the image-capture one appears; its
			// EXTRA_OUTPUT names where the app expects the photo.
			camera = shadowOf(post).getNextStartedActivityForResult().intent;
		} while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
		// the camera app writes the photo where it was asked to
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Moving a written file to that path plays the camera's part.
		new File(picture("shot.png")).renameTo(new File(out.getPath()));
		// The result carries no data, so the app must find the photo at the output path it chose.
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ((GridView) post.findViewById(R.id.gv_photo)).getAdapter().getCount());
		assertEquals(View.VISIBLE, post.findViewById(R.id.gv_photo).getVisibility());
	}
}
