/*
 * Opens the IM host screen directly with an explicit intent, adds the contacts fragment to it at
 * once, and checks the fragment's title, its empty list and the tribe entry. Finally it checks
 * that the blacklist screen stays open.
 */
package com.galdeto.bbyclient.ywcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Nothing opens the IM screens, so they are opened as Android would; the IM kit would host the
 * app's contacts fragment, here added to CustomActivity. The IM stand-in signs no one in: no contacts.
 */
public class ImContactsJobsTest extends AppTest {

	@Test
	public void contactsListLeadsToTribesAndBlacklistOpens() {
		login("13800000001");
		CustomActivity host = Robolectric.buildActivity(CustomActivity.class, new Intent(app(), CustomActivity.class)).setup().get();
		ContactsFragment4 contacts = new ContactsFragment4();
		// commitNow attaches the fragment at once, so its view exists for the lookups that follow.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commitNow();
		assertEquals("联系人", ((TextView) contacts.getView().findViewById(R.id.title_self_title)).getText().toString());
		ListView list = ((PullToRefreshDummyHeadListView) contacts.getView().findViewById(R.id.aliwx_listview)).getRefreshableView();
		// A count equal to the header count means there are no contact rows at all.
		assertEquals(list.getHeaderViewsCount(), list.getCount());
		contacts.getView().findViewById(R.id.ll_tribe).performClick();
		// The tribe entry reopens the host screen with flag 2.
		assertEquals(2, next(CustomActivity.class).getIntent().getIntExtra("flag", 0));
		BlackListActivity blacklist = Robolectric.buildActivity(BlackListActivity.class, new Intent(app(), BlackListActivity.class)).setup().get();
		assertFalse(blacklist.isFinishing());
	}
}
