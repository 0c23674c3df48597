/*
 * Shows the signed-in user's contacts as an alphabetically sorted, letter-indexed list inside a
 * pull-to-refresh view, with a search overlay that filters the same contacts. Contacts come from
 * the contact service cache, from a network sync on pull-down, or from the core contact manager
 * when AccountUtils.isAliGroupAccount accepts the appkey prefix. Every source ends in
 * onGetContactsSuccess, which rebuilds mContacts and the user-id set, and then initAlphaContacts,
 * which builds the sorted list and on the UI thread refreshes the map, search filter and adapter.
 * Listeners added in onResume and removed in onPause reload the list when contacts are added,
 * deleted or changed, or a listed contact's profile updates. In tribe-invite or send-card mode the
 * title, search header and search overlay are hidden, rows show checkboxes, and people already in
 * the tribe are removed from the list.
 */
package com.galdeto.bbyclient.ywcustom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;
import com.alibaba.mobileim.fundamental.widget.LetterListView;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.contact.IContactListListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.contact.adapter.SearchAdapter;
import com.alibaba.mobileim.ui.contact.component.ComparableContact;
import com.alibaba.mobileim.ui.contact.component.SearchFilter;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileimexternal.ui.aop.aspectfragment.AspectContactsFragment;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ContactsFragment4 extends AspectContactsFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, View.OnClickListener, IContactListListener {
	/**
	 * App type values set by judgeAppType; netIOGetContacts uses them to choose where a forced
	 * reload reads contacts from.
	 */
	private static final int APP_TYPE_DEFAULT = 1;
	private static final int APP_TYPE_TB = 2;
	private boolean syncingOnlineStauts = false;

	/**
	 * Log tag for this fragment's lifecycle and refresh logging.
	 */
	private static final String TAG = "ContactsFragment3";
	/**
	 * Argument key; any non-empty String under it turns on send-card mode in onCreate.
	 */
	public static final String SEND_CARD = "sendCard";

	private Activity mContext;
	private String mUserId;

	private View mHeadView, mView, mSearchLayout, mSearchContactsLayout,
			mProgress;
	private RelativeLayout mListTop, mDummyListTop;
	/**
	 * Largest visible row count seen so far; onScroll only ever raises it.
	 */
	private int mMaxVisibleCount;
	private float density;
	/**
	 * A 45dp height in pixels, used as the scroll offset for the search header and the letter
	 * index.
	 */
	private int headBarHeight;

	private TextView mOverlay;

	private Button mCancelBtn;

	private EditText mSearchText;

	private LetterListView mLetterView;

	private DummyHeadListView mListView;
	private BaseAdvice baseAdviceUI;
	private BaseAdvice baseAdviceOP;
	private PullToRefreshDummyHeadListView mPullToRefreshListView;
	private ListView mSearchListView;
	private int appType;
	private SearchFilter mFilter;

	/**
	 * Set only in onCreate from the "tribe_op" argument.
	 */
	private boolean mIsTribeOP; // 是否为部落操作
	/**
	 * Set only in onCreate from the SEND_CARD argument.
	 */
	private boolean mIsSendCard;// 是否是发送名片

	/**
	 * Compared with the contact manager's change timestamp in checkAndUpdateContacts. Starting at
	 * creation time means a reload happens only when the manager reports a later change.
	 */
	public long mLocalContactsChangeTimeStamp = System.currentTimeMillis();
	/**
	 * User ids from the last load; the profile-update listener ignores updates for ids not in this
	 * set.
	 */
	private Set<String> contactUserIdSet = new HashSet<String>();

	private SearcherStateManager mSearcherStateManager;
	private LetterIndexerStateManager mLetterIndexerStateManager;

	/**
	 * Advice objects for the contacts UI and operation pointcuts are created with this fragment as
	 * their target.
	 */
	public ContactsFragment4() {
		baseAdviceUI = AdviceObjectInitUtil.initAdvice(
				PointCutEnum.CONTACTS_UI_POINTCUT, this);
		baseAdviceOP = AdviceObjectInitUtil.initAdvice(
				PointCutEnum.CONTACTS_OP_POINTCUT, this);
	}

	/**
	 * Must run before initView, which calls into both managers.
	 */
	public void initStateManagers() {
		mSearcherStateManager = new SearcherStateManager(this);
		mLetterIndexerStateManager = new LetterIndexerStateManager(this);
	}

	/**
	 * 初始化联系人Fragment
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		Bundle mBundle = getArguments();
		mUserId = mUserContext.getShortUserId();
		// An empty user id is only logged; setup and loading go on.
		if (TextUtils.isEmpty(mUserId)) {
			YWLog.i(TAG, "user not login");
		}

		mIsTribeOP = false;
		mIsSendCard = false;

		// Values under both keys must be Strings or absent: the casts would throw on other types,
		// and TextUtils.isEmpty treats an absent (null) value as empty, so the flag stays false.
		if (mBundle != null) {
			Object mObj = mBundle.get("tribe_op");
			if (!TextUtils.isEmpty((String) mObj)) {
				mIsTribeOP = true;
			}

			mObj = mBundle.get(ContactsFragment4.SEND_CARD);
			if (!TextUtils.isEmpty((String) mObj)) {
				mIsSendCard = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused. When the fragment's view is recreated it is detached
		// from its old parent first, because a view with a parent cannot be added to another.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			// Turns off window animations and builds everything on the first onCreateView only.
			mContext.getWindow().setWindowAnimations(0);
			mView = inflater.inflate(R.layout.custom_fragment_contacts2,
					container, false);
			mProgress = mView.findViewById(R.id.progress);
			init();
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with removeListeners in onPause, so callbacks arrive only while resumed.
		addListeners();
		if (enableSyncContactOnlineStatus() && mComparableContacts.size() > 0) {
		}
		// The tribe filter runs on each resume so the list again excludes current members.
		if (mIsTribeOP) {
			initInviteTribeMemberList();
		}
		// Picks up contact changes made while the fragment was paused.
		checkAndUpdateContacts();
		WxLog.i(TAG, "onResume");

	}

	/**
	 * 检查当前联系人列表，如果后台已经更新，则更新列表
	 */
	private void checkAndUpdateContacts() {
		// Reloads only when the manager's timestamp is newer and the list is visible. The local
		// timestamp is advanced before the reload, so one change reloads once: local 1000 and
		// manager 1500 set local to 1500 and reload from cache; a later resume with the manager
		// still at 1500 does nothing.
		long mContactsChangeTimeStamp = mIMKit.getIMCore()
				.getWXContactManager().getContactsChangeTimeStamp();
		if (mLocalContactsChangeTimeStamp < mContactsChangeTimeStamp
				&& mPullToRefreshListView != null
				&& mPullToRefreshListView.getVisibility() == View.VISIBLE) {
			if (IMChannel.DEBUG) {
				WxLog.d("ContactsFragment3@contact",
						"ContactsFragment3 UpdateContacts !, mLocalContactsChangeTimeStamp < ContactsChangeTimeStamp");
			}
			mLocalContactsChangeTimeStamp = mContactsChangeTimeStamp;
			IOGetContacts(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		removeListeners();
		// A non-zero "tribe_id" extra on the host activity's intent is reset to 0 when leaving, so
		// later readers of that intent see 0.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			if (intent.getLongExtra("tribe_id", 0) != 0) {
				intent.putExtra("tribe_id", 0);
				getActivity().setIntent(intent);
			}
		}
		WxLog.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels any reload still waiting from the profile-update listener, so none runs after
		// the fragment stops.
		WxThreadHandler.getInstance().getHandler()
				.removeCallbacks(reindexRunnable);
	}

	/**
	 * 初始化所有
	 */
	protected void init() {
		// Order matters: the app type decides the load source, the managers and adapters must
		// exist before initView wires the views to them, and the profile listener must exist
		// before onResume registers it. The first load reads the cache.
		Log.i("testcontactfragment", "init()");
		judgeAppType();
		Log.i("testcontactfragment", "judgeAppType()");
		initStateManagers();

		initAdapters();
		initView();
		initContactProfileUpdateListener();
		IOGetContacts(false);
		Log.i("testcontactfragment", "IOGetContacts(false)");

	}

	private void addListeners() {
		// With no contact service nothing is registered, and contacts then arrive only from
		// explicit reloads.
		IYWContactService contactService = getContactService();
		if (contactService != null) {
			contactService.registerContactsListener(this);
			contactService.addProfileUpdateListener(mContactProfileUpdateListener);
		}
	}

	private void removeListeners() {
		IYWContactService contactService = getContactService();
		if (contactService != null) {
			contactService.unRegisterContactsListener(this);
			contactService
					.removeProfileUpdateListener(mContactProfileUpdateListener);
		}
	}
	
	/**
	 * 预加载联系人
	 * @param contactList
	 */
	private void doPreloadContactProfiles(List<ContactImpl> contactList){
		// Prefetches profiles for at most the first 100 contacts, in load order rather than sorted
		// order; for 250 contacts only indexes 0 to 99 are requested.
		int counts = Math.min(contactList.size(), 100);
		ArrayList<IYWContact> contacts = new ArrayList<IYWContact>();
		for(int i = 0; i < counts; i++){
			ContactImpl contact = contactList.get(i);
			contacts.add(contact);
		}
		IYWContactService contactService = getContactService();
		if(contactService != null){
			contactService.getCrossContactProfileInfos(contacts);
		}
	}
	
	private IContactProfileUpdateListener mContactProfileUpdateListener;
	
	private void initContactProfileUpdateListener(){
		// Each update for a listed user cancels the pending reload and posts it again 500 ms
		// later, so a burst of updates causes one cache reload 500 ms after the last one. The
		// reload runs on the WxThreadHandler thread; initAlphaContacts moves the UI work to the UI
		// thread.
		mContactProfileUpdateListener = new IContactProfileUpdateListener() {
			@Override
			public void onProfileUpdate(String mUserId, String mAppKey) {
				if(contactUserIdSet.contains(mUserId) && mContactsAdapter != null && mSearchAdapter != null){
					WxThreadHandler.getInstance().getHandler()
						.removeCallbacks(reindexRunnable);
					WxThreadHandler.getInstance().getHandler().postDelayed(reindexRunnable, 500);
				}
			}
			
			@Override
			public void onProfileUpdate() {
			}

		};
	}

	private void initView() {
		// The pull-to-refresh view must be set up before initChildListView, which takes its inner
		// list.
		initTitle();

		initPullToRefreshListView();

		initChildListView();

		mSearcherStateManager.initSearchListView();

		mLetterIndexerStateManager.initLetterView();
	}

	private IYWContactService getContactService() {
		IYWContactService contactService = mIMKit.getContactService();
		return contactService;
	}

	/**
	 * Long presses from both lists end in onListItemLongClick.
	 */
	public void handleOnUserLongClick(final ComparableContact user) {
			if (!onListItemLongClick(user)) {
			}
		
	}

	private void initChildListView() {

		// mListView is the pull-to-refresh view's inner list, so it exists only after
		// initPullToRefreshListView.
		mListView = mPullToRefreshListView.getRefreshableView();

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// setOverScrollMode exists only from API 9.
		if (Build.VERSION.SDK_INT >= 9) {
			mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		density = dm.density;// 屏幕密度（0.75 / 1.0 / 1.5）

		// Example: at density 1.5 this gives 67 px, with the fraction cut off by the int cast.
		headBarHeight = (int) (45 * density);
		mHeadView = mContext.getLayoutInflater().inflate(
				R.layout.custom_contacts_header_layout, null);
		mSearchLayout = mHeadView.findViewById(R.id.aliwx_search_layout);
		mSearchLayout.setOnClickListener(this);
		mListTop = (RelativeLayout) mHeadView.findViewById(R.id.aliwx_list_top);
		mDummyListTop = (RelativeLayout) mView
				.findViewById(R.id.aliwx_dummy_list_top);
		mListTop.setVisibility(View.GONE);
		mDummyListTop.setVisibility(View.GONE);
		// The search header is added only in normal mode. In tribe or send-card mode the header
		// count is 0, so click positions need no offset.
		if (!mIsTribeOP && !mIsSendCard) {
			mListView.addHeaderView(mHeadView);
		}
		mListView.setOnScrollListener(this);
		// The contacts adapter must be set after addHeaderView; ListView wraps it to account for
		// the header.
		mListView.setAdapter(mContactsAdapter);
		// 滑动到search部分
		mListView.setSelectionFromTop(0, -headBarHeight);
		mView.findViewById(R.id.ll_tribe).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Opens CustomActivity with flag 2.
						getActivity().startActivity(
								new Intent(getActivity(),
										CustomActivity.class).putExtra("flag",
										2));
					}
				});
	}

	public void initAdapters() {
		// Later code fills mComparableContacts and mSearchContactList in place with clear and
		// addAll and then notifies these adapters.
		mContactsAdapter = new ContactsAdapter2(mUserContext, mContext,
				mComparableContacts, 1);
		if (mIsTribeOP || mIsSendCard) {
			// Checkbox rows change click handling in onItemClick: taps go to the adapter's
			// onItemClick instead of onListItemClick.
			mContactsAdapter.setShowCheckBox(true);
		}
		mSearchAdapter = new SearchAdapter(mContext, mSearchContactList,
				1, mUserContext);
		mFilter = new SearchFilter(mSearchContactList);
	}

	private void initPullToRefreshListView() {
		mPullToRefreshListView = (PullToRefreshDummyHeadListView) mView
				.findViewById(R.id.aliwx_listview);

		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
		mPullToRefreshListView.setPullLabel("同步联系人");
		mPullToRefreshListView.setRefreshingLabel("同步联系人...");
		mPullToRefreshListView.setReleaseLabel("松开同步联系人");
		mPullToRefreshListView.resetHeadLayout();
		mPullToRefreshListView.setEnabled(true);
		// In tribe mode a pull-down ends the refresh at once without syncing; otherwise it starts
		// a forced network load.
		if (mIsTribeOP) {
			mPullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
						@Override
						public void onPullDownToRefresh() {
							mPullToRefreshListView.onRefreshComplete(false,
									false);

						}

						@Override
						public void onPullUpToRefresh() {

						}
					});
		} else {
			mPullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
						@Override
						public void onPullDownToRefresh() {
							IOGetContacts(true);
						}

						@Override
						public void onPullUpToRefresh() {

						}
					});
		}
	}

	public void onGetContactsSuccess(List<ContactImpl> mContacts,
			boolean forceViaNet, boolean isViaNet) {
		// Runs on whichever thread delivered the contacts. The raw list is replaced first, then
		// the user-id set the profile listener checks, then profiles are prefetched, and last the
		// display list is rebuilt.
		this.mContacts.clear();
		this.mContacts.addAll(mContacts);
		
		contactUserIdSet.clear();
		for(ContactImpl contactImpl : mContacts){
			contactUserIdSet.add(contactImpl.getUserId());
		}
		
		doPreloadContactProfiles(this.mContacts);
		
		initAlphaContacts(forceViaNet, isViaNet);
	}

	public void onGetContactsFail() {
		// Calls the view directly, so callers must be on the UI thread; the network error path
		// posts it there.
		mPullToRefreshListView.onRefreshComplete(false, false);
	}

	/**
	 * 初始化用户字母索引
	 */
	private void initAlphaContacts(final boolean forceViaNet, final boolean isViaNet) {

		ArrayList<ComparableContact> localComparableContacts = null;
		localComparableContacts = new ArrayList<ComparableContact>();
		// Null entries are skipped. The avatar from the profile callback is used only when the
		// contact has none and the callback offers one.
		for (ContactImpl contact : mContacts) {

			if (contact == null) {
				continue;
			}
			// The profile callback may be null; then mCustomIYWContact is null and only the
			// contact's own data is used.
			IYWContactProfileCallback callback = getContactService()
					.getContactProfileCallback();
			IYWContact mCustomIYWContact = callback != null ? callback.onFetchContactInfo(contact
					.getUserId()) : null;
			ComparableContact mComparableContact;
			if (TextUtils.isEmpty(contact.getAvatarPath())
					&& mCustomIYWContact != null
					&& !TextUtils.isEmpty(mCustomIYWContact.getAvatarPath())) {
				// 没有头像时使用profile回调接口提供的头像
				mComparableContact = new ComparableContact(
						contact.getShowName(), contact.getUserId(),
						mCustomIYWContact.getAvatarPath(),
						contact.getAppKey());
			} else {
				mComparableContact = new ComparableContact(
						contact.getShowName(), contact.getUserId(),
						contact.getAvatarPath(), contact.getAppKey());
			}
			// Both name checks read the contact's original show name. Example: show name "" and
			// user id "u1" gives the name "u1", and the callback name is not applied because ""
			// differs from "u1". With show name "u1" equal to the user id and a callback contact,
			// the callback's show name replaces it.
			if (contact.getShowName()==null||contact.getShowName().equals("")) {
				mComparableContact.setShowName(contact.getUserId()); // 昵称为空，使用userid作为昵称
			}
			if (callback != null
					&& mCustomIYWContact != null
					&& contact.getUserId().equals(contact.getShowName())) { // 昵称与userid相同，使用profile回调接口获取昵称
				mComparableContact.setShowName(mCustomIYWContact.getShowName());
			}

			// Called on each entry before Arrays.sort orders the list.
			mComparableContact.generateSpell();
			localComparableContacts.add(mComparableContact);
		}

		if (localComparableContacts != null) {
			final ComparableContact[] sortedList = localComparableContacts
					.toArray(new ComparableContact[localComparableContacts
							.size()]);
			// Sorts by ComparableContact's natural order; Arrays.sort on objects is stable, so
			// equal entries keep their load order.
			Arrays.sort(sortedList);
			// A fixed-size list backed by the sorted array; it is copied into mComparableContacts
			// and handed to the filter.
			final List<ComparableContact> localComparableContacts1 = Arrays
					.asList(sortedList);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (localComparableContacts1 != null) {
						mComparableContacts.clear();
						mComparableContacts.addAll(localComparableContacts1);
					}

					// Keyed by user id plus appkey; the map is added to and not cleared here.
					addContactsToMap();
					if (enableSyncContactOnlineStatus()
							&& mComparableContacts.size() > 0) {
					}
					if (isViaNet) {
						asynchronousSyncNetToDB(mComparableContacts);
					}
					// The search source is reset to the new sorted list, so a search made after
					// the reload sees current contacts.
					mFilter.clear();
					mFilter.addSearchList(localComparableContacts1);
					mContactsAdapter.updateIndexer();
					mContactsAdapter.notifyDataSetChangedWithAsyncLoad();
					mPullToRefreshListView.onRefreshComplete(forceViaNet, true);
					// A reload brings back contacts who are already tribe members, so the tribe
					// filter runs again after each load.
					if (mIsTribeOP) {
						initInviteTribeMemberList();
					}

				}
			});

		}
	}

	/**
	 * 
	 * 同步联系人
	 * 
	 * @param forceViaNet
	 */
	public List<ContactImpl> netIOGetContacts(final boolean forceViaNet) {
		// For the default type the sync is asynchronous: results come later through onSuccess, and
		// the returned mContacts still holds the previous load. For the other type the contacts
		// are read and applied synchronously before returning.
		if (appType == APP_TYPE_DEFAULT) {
			getContactService().syncContacts(new IWxCallback() {

				@Override
				public void onSuccess(Object... arg0) {
					// After a successful sync the contacts are read back from the cache and
					// converted to ContactImpl.
					List<IYWDBContact> contacts = getContactService()
							.getContactsFromCache();
					ArrayList<ContactImpl> localContactList = new ArrayList<ContactImpl>();

					for (IYWDBContact DBContact : contacts) {
						localContactList.add(new ContactImpl(DBContact
								.getShowName(), DBContact.getUserId(),
								DBContact.getAvatarPath(), "", DBContact
										.getAppKey()));
					}
					onGetContactsSuccess(localContactList, forceViaNet, true);

				}

				@Override
				public void onProgress(int arg0) {

				}

				@Override
				public void onError(int arg0, String arg1) {
					// Errors are delivered to onGetContactsFail on the UI thread, which stops the
					// refresh indicator.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onGetContactsFail();
						}
					});

				}

			});
		} else if (appType == APP_TYPE_TB) {
			List<ContactImpl> list = getTBContacts();
			onGetContactsSuccess(list, forceViaNet, true);

		}
		return mContacts;

	}

	public void asynchronousSyncNetToDB(List<ComparableContact> mComparableContacts) {
		IWxCallback callback = new IWxCallback() {
			@Override
			public void onSuccess(Object... arg0) {
			}

			@Override
			public void onError(int code, String info) {
			}

			@Override
			public void onProgress(int progress) {
			}
		};
	}

	/**
	 * 从缓存中获取联系人
	 */
	public List<ContactImpl> cacheIOOrDBIOGetContacts() {
		// A new list is built on each call; onGetContactsSuccess then copies it into the field of
		// the same name.
		ArrayList<ContactImpl> mContacts = new ArrayList<ContactImpl>();

		List<IYWDBContact> contacts = getContactService()
				.getContactsFromCache();
		for (IYWDBContact DBContact : contacts) {
			ContactImpl contact = new ContactImpl(DBContact.getShowName(),
					DBContact.getUserId(), DBContact.getAvatarPath(), "",
					DBContact.getAppKey());
			mContacts.add(contact);
		}
		return mContacts;
	}

	/**
	 * 联系人获取方式（从服务器获取或者本地获取）
	 * 
	 * @param isForceViaNet
	 */
	public void IOGetContacts(boolean isForceViaNet) {
		// A forced load goes to the network and returns before its results arrive; otherwise the
		// cache is read and applied synchronously on the calling thread.
		boolean isViaNet = true;
		if (isForceViaNet) { // 通过网络获取
			netIOGetContacts(isForceViaNet);
		} else { // 本地获取
			List<ContactImpl> mContacts = cacheIOOrDBIOGetContacts();
			onGetContactsSuccess(mContacts, isForceViaNet, isViaNet);
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		RelativeLayout titleBar = (RelativeLayout) mView
				.findViewById(R.id.title_bar);
		// Without a custom title view the built-in bar is styled and shown; with one, the bar's
		// children are replaced by the custom view using its own layout params.
		View customTitleView = getCustomContactsFragmentTitle();
		if (customTitleView == null || titleBar == null) {
			TextView titleView = (TextView) mView
					.findViewById(R.id.title_self_title);
			TextView leftButton = (TextView) mView
					.findViewById(R.id.left_button);
			leftButton.setVisibility(View.GONE);
			titleBar.setBackgroundColor(Color.parseColor("#00b4ff"));
			titleView.setTextColor(Color.WHITE);
			titleView.setText("联系人");
			titleBar.setVisibility(View.VISIBLE);
			TextView rightButton = (TextView) mView
					.findViewById(R.id.right_button);
			rightButton.setTextColor(Color.WHITE);
			rightButton.setText("添加联系人");
			// INVISIBLE keeps the button's layout space, unlike GONE.
			rightButton.setVisibility(View.INVISIBLE);
		} else {
			titleBar.setVisibility(View.VISIBLE);
			titleBar.removeAllViews();
			
			titleBar.addView(customTitleView, customTitleView.getLayoutParams());
		}

		// 部落相关操作或发送名片时隐藏titlebar
		if (mIsTribeOP || mIsSendCard) {
			// Runs after either branch above, so these modes hide even a custom title.
			titleBar.setVisibility(View.GONE);
			View titleView = mView.findViewById(R.id.title_bar_shadow_view);
			if (titleView != null) {
				titleView.setVisibility(View.GONE);
			}
		}
	}

	// 联系人搜索

	@Override
	public void onClick(View arg0) {
		// Only the search header and the cancel button are handled; clicks on other views, such as
		// the search results layout, match neither id and do nothing.
		mSearcherStateManager.onClick(arg0);

	}

	// 搜索状态控制
	public class SearcherStateManager {
		/**
		 * The fragment, used as click, scroll and item listener for the search views.
		 */
		private ContactsFragment4 context;

		public SearcherStateManager(ContactsFragment4 context) {
			super();
			this.context = context;
		}

		/**
		 * 
		 * 根据输入的不同更新好友列表
		 * 
		 */
		private class SearchTextChangeWatcher implements TextWatcher {
			@Override
			public void afterTextChanged(Editable s) {
				// An empty query gives a half-transparent background so the contact list shows
				// through; any text makes it opaque. Every change, including the clear in onClick,
				// runs the filter again.
				String text = s.toString();
				if (TextUtils.isEmpty(text)) {
					mSearchContactsLayout.setBackgroundColor(getResources()
							.getColor(R.color.aliwx_halftransparent));
				} else {
					mSearchContactsLayout
							.setBackgroundColor(getResources().getColor(
									R.color.aliwx_common_bg_color));
				}
				searchFriends();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		}

		/**
		 * 初始化联系人搜索窗口
		 */
		private void initSearchListView() {
			// Uses mSearchAdapter, so initAdapters must already have run.
			mSearchText = (EditText) mView
					.findViewById(R.id.aliwx_search_key);
			mSearchText.addTextChangedListener(new SearchTextChangeWatcher());
			mCancelBtn = (Button) mView
					.findViewById(R.id.aliwx_cancel_search);
			mCancelBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setOnClickListener(context);
			mSearchContactsLayout = mView
					.findViewById(R.id.aliwx_search_contacts_layout);
			mSearchContactsLayout.setOnClickListener(context);
			if (mIsTribeOP || mIsSendCard) {
				mSearchContactsLayout.setVisibility(View.GONE);
			}
			mSearchListView = (ListView) mView
					.findViewById(R.id.aliwx_search_contacts_listview);

			mSearchListView.setAdapter(mSearchAdapter);
			if (Build.VERSION.SDK_INT >= 9) {
				mSearchListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			}
			mSearchListView.setOnScrollListener(context);
			mSearchListView.setOnItemClickListener(context);
			mSearchListView.setOnItemLongClickListener(context);
			// 搜索RootView
			mSearchListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyBoard();
					boolean listListenerFlag = true;
					String text = mSearchText.getText().toString();
					if (TextUtils.isEmpty(text)) {
						hideSearch();
						listListenerFlag = true;
					} else {
						listListenerFlag = false;
					}
					return listListenerFlag;
				}
			});
		}

		private void hideSearch() {
			mSearchContactsLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE);
			hideKeyBoard();
			// The letter index comes back 100 ms after search closes, through mHandler.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mLetterView.setVisibility(View.VISIBLE);
				}
			}, 100);
		}

		/**
		 * 搜索好友
		 */
		private void searchFriends() {
			// 按输入过滤好友，完成后刷新搜索列表
			if (mSearchText != null) {
				String searchWord = mSearchText.getText().toString();
				// Filter.filter works on a background thread and calls the listener on the thread
				// that started the filter, so the results adapter is notified only after filtering
				// finishes.
				mFilter.filter(searchWord, new Filter.FilterListener() {
					
					@Override
					public void onFilterComplete(int arg0) {
						mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
					}
				});
			}
		}

		/**
		 * 显示键盘
		 */
		private void showKeyBoard() {
			// Acts only when a view has focus; onClick requests focus on the search field first.
			View view = mContext.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(mContext.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		}

		/**
		 * 隐藏键盘
		 */
		protected void hideKeyBoard() {
			View view = mContext.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(mContext.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

		public void onClick(View arg0) {
			int i = arg0.getId();
			// Entering search clears the query, which through the watcher filters with an empty
			// string; the header's search row is hidden and the letter index set INVISIBLE while
			// the overlay is open.
			if (i == R.id.aliwx_search_layout) {
				// 滑动到search部分
				mListView.setSelectionFromTop(0, -headBarHeight);

				// 进入搜索
				mSearchContactsLayout.setVisibility(View.VISIBLE);
				mSearchText.setText("");
				mSearchText.requestFocus();
				mSearchContactsLayout.invalidate();
				mSearchAdapter.notifyDataSetChanged();
				mSearchLayout.setVisibility(View.GONE);
				mLetterView.setVisibility(View.INVISIBLE);
				showKeyBoard();
			} else if (i == R.id.aliwx_cancel_search) {
				// 退出搜索
				hideSearch();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ISearchable mISearchable;
		// Search results have no header, so the position indexes mSearchContactList directly.
		if (parent == mSearchListView) {// 点击搜索结果
			if (position >= 0 && position < mSearchContactList.size()) {
				mISearchable = mSearchContactList.get(position);
				if (mISearchable != null
						&& mISearchable instanceof ComparableContact) {
					ComparableContact mIYWContact = (ComparableContact) mSearchContactList
							.get(position);
					if (mIYWContact != null) {
						if (mContactsAdapter.getShowCheckBox()) {
							handleOnUserClick(view, mIYWContact);
						} else {
							handleOnUserClick(mIYWContact);
						}
					}
				}
			}
		} else if (parent == mListView) {
			// Main-list positions include header rows. Example: with the search header added
			// (count 1), row position 3 maps to mComparableContacts index 2; the header itself
			// maps to -1 and is ignored.
			int headerViewsCount = mListView.getHeaderViewsCount();
			position -= headerViewsCount;
			if (position >= 0) {
				if (mComparableContacts != null
						&& position < mComparableContacts.size() && position >=0) {
					IYWContact mIYWContact = mComparableContacts.get(position);
					if (mIYWContact != null
							&& mIYWContact instanceof ComparableContact) {
						ComparableContact userInfo = mComparableContacts
								.get(position);
						if (userInfo != null) {
							if (mContactsAdapter.getShowCheckBox()) {
								handleOnUserClick(view, userInfo);
							} else {
								handleOnUserClick(userInfo);
							}
						}
					}
				}
			}
		}
	}

	public void handleOnUserClick(View view, ComparableContact userInfo) {
		// In checkbox mode the adapter handles the tap with the row view.
		mContactsAdapter.onItemClick(view, userInfo);
	}

	public void handleOnUserClick(final ComparableContact user) {
			// Ordinary taps end in onListItemClick.
			if (!onListItemClick(user)) {
			}
		
	}

	// 字母索引
	public class LetterIndexerStateManager {
		private ContactsFragment4 context;

		public LetterIndexerStateManager(ContactsFragment4 context) {
			super();
			this.context = context;
		}

		/**
		 * Needs mView, so it runs from initView after the layout is inflated.
		 */
		private void initLetterView() {
			mLetterView = (LetterListView) mView
					.findViewById(R.id.aliwx_friends_letter);

			mLetterView.setVisibility(View.VISIBLE);

			mLetterView
					.setOnTouchingLetterChangedListener(new LetterListViewListener());
			mOverlay = (TextView) mView
					.findViewById(R.id.aliwx_friends_overlay);
		}

		private class LetterListViewListener implements
				LetterListView.OnTouchingLetterChangedListener {

			@Override
			public void onTouchingLetterChanged(final String s) {
				// A letter scrolls to the first row of its section, adding the header count and a
				// headBarHeight offset; an empty letter scrolls to the top. Avatar loading runs
				// 200 ms after the last letter change and the overlay hides 1500 ms after it, so
				// sliding across "C" and "D" within 200 ms loads avatars once.
				if (mContactsAdapter != null) {
					if (!TextUtils.isEmpty(s)) {
						int section = mContactsAdapter.getSectionForAlpha(s);
						if (section >= 0) {
							int position = mContactsAdapter
									.getPositionForSection(section);
							if (position >= 0) {
								mListView.setSelectionFromTop(
										mListView.getHeaderViewsCount()
												+ position, headBarHeight);
							}
						}
					} else {
						mListView.setSelectionFromTop(0, headBarHeight);
					}

					mHandler.removeCallbacks(mLoadAvatar);
					mHandler.postDelayed(mLoadAvatar, 200);
					if (TextUtils.isEmpty(s)) {
						mOverlay.setText(R.string.aliwx_friend_search);
					} else {
						mOverlay.setText(s);
					}
					mOverlay.setVisibility(View.VISIBLE);
					mHandler.removeCallbacks(mOverlayGone);
					mHandler.postDelayed(mOverlayGone, 1500);
				}
			}
		}

		/**
		 * Posted and cancelled through mHandler so only the latest letter's timer hides the
		 * overlay.
		 */
		private Runnable mOverlayGone = new Runnable() {
			@Override
			public void run() {
				mOverlay.setVisibility(View.GONE);
			}
		};
		private Runnable mLoadAvatar = new Runnable() {
			@Override
			public void run() {
				mContactsAdapter.loadAsyncTask();
			}
		};

	}

	/**
	 * Keyed by a YWAppContactImpl built from user id and appkey, which getContactFromMap uses for
	 * lookup.
	 */
	public void addContactsToMap() {
		for (ComparableContact mComparableContact : mComparableContacts) {
			YWAppContactImpl appContact = YWContactFactory
					.createAPPContactImpl(mComparableContact.getUserId(),
							mComparableContact.getAppKey());
			mComparableContactsMap.put(appContact, mComparableContact);
		}
	}

	public IYWContact getContactFromMap(YWAppContactImpl appContact) {
		// Returns null for a contact not in the map.
		return mComparableContactsMap.get(appContact);
	}

	public void onNewContact(IYWContact[] contacts) {
		// Reloads from the cache, not the network.
		if (contacts != null && contacts.length > 0) { // 仅当有新联系人的时候才刷新
			IOGetContacts(false);
		}
	}

	@Override
	public void onDeleteContact(String[] users) {
		if (users != null && users.length > 0) { // 仅当删除联系人的时候才刷新
			IOGetContacts(false);
		}
	}

	@Override
	public void onChange(int operation) {
		// Operation 0 is ignored, and changes arriving while the list is hidden do not reload
		// here.
		if (operation != 0
				&& mPullToRefreshListView != null
				&& mPullToRefreshListView.getVisibility() == View.VISIBLE) {
			IOGetContacts(false);
		}
	}

	@Override
	public void onSyncContactsComplete() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 只在滑动结束后加载头像
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (mContactsAdapter != null) {
				mContactsAdapter.loadAsyncTask();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A running maximum: visible counts 8, 12 and then 10 leave 12.
		mMaxVisibleCount = visibleItemCount <= mMaxVisibleCount ? mMaxVisibleCount
				: visibleItemCount;
		if (mContactsAdapter != null) {
			mContactsAdapter.setMaxVisibleCount(mMaxVisibleCount);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ISearchable mISearchable;
		if (parent == mSearchListView) {// 长按搜索结果
			if (position >= 0 && position < mSearchContactList.size()) {
				mISearchable = mSearchContactList.get(position);
				if (mISearchable != null
						&& mISearchable instanceof ComparableContact) {
					ComparableContact mIYWContact = (ComparableContact) mSearchContactList
							.get(position);
					if (mIYWContact != null) {
						handleOnUserLongClick(mIYWContact);
					}
				}
			}
		} else if (parent == mListView) {
			int headerViewsCount = mListView.getHeaderViewsCount();
			position -= headerViewsCount;
			if (position >= 0) {
				if (mComparableContacts != null
						&& position < mComparableContacts.size()
						&& position >= 0) {
					IYWContact mIYWContact = mComparableContacts.get(position);
					if (mIYWContact != null
							&& mIYWContact instanceof ComparableContact) {
						ComparableContact userInfo = mComparableContacts
								.get(position);
						if (userInfo != null) {
							handleOnUserLongClick(userInfo);
						}
					}
				}
			}
		}
		// Returns true in every case, consuming the long press so no click follows it.
		return true;
	}

	@Override
	public void onShow() {
	}

	@Override
	public boolean onBackPressed() {
		// Returns false in every case, leaving Back unhandled here.
		return false;
	}

	/**
	 * Reloads from the cache; posted by the profile-update listener and cancelled in onStop.
	 */
	private Runnable reindexRunnable = new Runnable() {
		@Override
		public void run() {
			IOGetContacts(false);
		}
	};
	/**
	 * 搜索联系人
	 */
	private List<ISearchable> mSearchContactList = new ArrayList<ISearchable>();
	private SearchAdapter mSearchAdapter;

	/**
	 * 存放获取到的联系人
	 */
	private List<ContactImpl> mContacts = new ArrayList<ContactImpl>();

	/**
	 * The sorted list the contacts adapter shows; initAlphaContacts refills it in place on the UI
	 * thread.
	 */
	private List<ComparableContact> mComparableContacts = new ArrayList<ComparableContact>();

	private Map<YWAppContactImpl, ComparableContact> mComparableContactsMap = new HashMap<YWAppContactImpl, ComparableContact>();

	private ContactsAdapter2 mContactsAdapter;

	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Holds the contact fields read from a source; the signatures argument is not stored, and only
	 * the online status can change after construction.
	 */
	public static class ContactImpl implements IYWContact {
		private String userid = "";
		private String appKey = "";
		private String avatarPath = "";
		private String showName = "";
		private int status = 0;

		public ContactImpl(String showName, String userid, String avatarPath,
				String signatures, String appKey) {
			this.showName = showName;
			this.userid = userid;
			this.avatarPath = avatarPath;
			this.appKey = appKey;
		}

		public void setOnlineStatus(int status) {
			this.status = status;
		}

		@Override
		public String getUserId() {
			return userid;
		}

		@Override
		public String getAppKey() {
			return appKey;
		}

		@Override
		public String getAvatarPath() {
			return avatarPath;
		}

		@Override
		public String getShowName() {
			return showName;
		}

		public int getOnlineStatus() {
			return status;
		}

	}

	/**
	 * An empty appkey prefix falls back to the default type.
	 */
	public void judgeAppType() {
		String prefix = AccountInfoTools.getPrefix(mUserContext.getAppkey());
		if (!TextUtils.isEmpty(prefix)) {
			if (AccountUtils.isAliGroupAccount(prefix)) {
				appType = APP_TYPE_TB;
			} else {
				appType = APP_TYPE_DEFAULT;
			}
		} else {
			appType = APP_TYPE_DEFAULT;
		}
	}

	private final String APP_KEY_TEST = "4272";

	/**
	 * Lid values collected by getTBContacts, cleared at the start of each call.
	 */
	private List<String> mTBContactUserids = new ArrayList<String>();

	/**
	 * Reads the core contact manager's list; a null or empty result gives an empty list.
	 */
	private List<ContactImpl> getTBContacts() {
		ArrayList<ContactImpl> mContacts = new ArrayList<ContactImpl>();
		List<Contact> contacts = mIMKit.getIMCore().getWXContactManager()
				.getContacts(4096);
		mTBContactUserids.clear();
		if (contacts != null && contacts.size() > 0) {
			for (Contact contact : contacts) {
				mContacts.add(new ContactImpl(contact.getShowName(), contact
						.getUserId(), contact.getAvatarPath(), "", contact
						.getAppKey()));
				mTBContactUserids.add(contact.getLid());
			}
		}
		return mContacts;
	}

	private void syncTBContactsInfo() {
		if (mTBContactUserids.size() > 0) {
			mIMKit.getIMCore()
					.getContactManager()
					.loadContactInfo(mTBContactUserids, new IWxCallback() {

						@Override
						public void onSuccess(Object... arg0) {
							mContactsAdapter.notifyDataSetChangedWithAsyncLoad();
						}

						@Override
						public void onError(int arg0, String arg1) {
						}

						@Override
						public void onProgress(int arg0) {
						}
					});
		}
	}

	/**
	 * executePendingTransactions runs the commit at once, so the fragment is attached in
	 * aliwx_fragment_contacts when this returns.
	 */
	public void addFragment(Fragment fragment, boolean addToBack) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();

		if (addToBack) {
			transaction.addToBackStack(null);
		}

		transaction.add(R.id.aliwx_fragment_contacts, fragment);
		transaction.commit();
		getChildFragmentManager().executePendingTransactions();
	}

	/**
	 * @param isclear 为true时弹出整个回退栈，否则只弹出最上层
	 */
	public void finish(boolean isclear) {
		// Both pops are asynchronous and take effect on a later main-thread pass.
		if (isclear) {
			getChildFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			getChildFragmentManager().popBackStack();
		}
	}

	public ContactsAdapter2 getContactsAdapter() {
		return mContactsAdapter;
	}

	/**
	 * Delegates to the adapter, where checkbox taps record the choice.
	 */
	public List<IYWContact> getSelectedList() {
		return mContactsAdapter.getSelectedList();
	}

	public void initInviteTribeMemberList() {
		// getLong returns 0 when no "tribe_id" was passed.
		long tribeId = getArguments().getLong("tribe_id");
		IYWTribeService tribeService = mIMKit.getTribeService();
		// 过滤掉已经是部落成员的人.
		tribeService.getMembers(new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
				// The first callback argument is used as the member list. Each member is matched
				// to contacts by both user id and appkey; tribe members a and b with contacts a
				// and c leave only c.
				List<YWTribeMember> members = (List<YWTribeMember>) arg0[0];
				if (members != null && members.size() > 0) {
					final ArrayList<ComparableContact> deleteList = new ArrayList<ComparableContact>();
					for (YWTribeMember member : members) {
						for (ComparableContact c : mComparableContacts) {
							if (c.getUserId().equals(member.getUserId())
									&& c.getAppKey()
											.equals(member.getAppKey())) {
								deleteList.add(c);
							}
						}
					}

					// Removal is posted to mHandler so the list and adapter change on the
					// handler's thread. The search filter is rebuilt from a copy of the trimmed
					// list.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							for (ComparableContact c : deleteList) {
								mComparableContacts.remove(c);
							}
							mFilter.clear();
							mFilter.addSearchList(new ArrayList<ComparableContact>(mComparableContacts));
							mContactsAdapter.updateIndexer();
							mContactsAdapter.notifyDataSetChangedWithAsyncLoad();
						}
					});
				}
			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onError(int arg0, String arg1) {
			}

		}, tribeId);
	}
}
