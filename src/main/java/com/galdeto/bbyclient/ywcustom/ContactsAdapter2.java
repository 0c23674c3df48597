/*
 * Contact list adapter that extends ContactsAdapter with its own row binding, section index and
 * selection tracking. The list given to the constructor feeds getCount, getItem and getView, while
 * a ModelIndexer over it maps positions to alphabetical sections and back. getView reuses rows
 * through ViewHolder, shows a section title only on the first row of each section, and shows
 * checkboxes only when setShowCheckBox(true) was called. onItemClick toggles a contact's checked
 * flag and its membership in mSelectedList and flips the row's checkbox to match. loadAsyncTask
 * hands maxVisibleCount to the head loader, so setMaxVisibleCount should come first.
 */
package com.galdeto.bbyclient.ywcustom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.adapter.ContactsAdapter;
import com.alibaba.mobileim.ui.contact.component.ComparableContact;
import com.alibaba.mobileim.ui.contact.component.ModelIndexer;
import com.alibaba.mobileim.utility.UserContext;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter2 extends ContactsAdapter {
	
	private static final String TAG = "ContactsAdapter";
	private Activity mContext;
	private LayoutInflater mlayoutInflater;
	/**
	 * The reference passed to the constructor, also handed to the superclass and the indexer; this
	 * class does not copy it.
	 */
	private List<ComparableContact> mContactlist;
	private ModelIndexer shortNameIndexer;
	private YWContactHeadLoadHelper mHelper;
	private boolean mShowCheckBox;
	/**
	 * Contacts added by onItemClick in click order; getSelectedList returns this same list, so
	 * callers see later toggles.
	 */
	private List<IYWContact> mSelectedList;
	public static final int CONTACTS = 1;
	private int type;
	/**
	 * Stays 0 until setMaxVisibleCount is called, and loadAsyncTask passes whatever value it
	 * holds.
	 */
	private int maxVisibleCount;

	public ContactsAdapter2(UserContext userContext, Activity context,
			List<ComparableContact> contactlist, int type) {
		super(userContext, context, contactlist, type);
		this.mContactlist = contactlist;
		this.mContext = context;
		this.type = type;
		shortNameIndexer = new ModelIndexer(contactlist);
		mlayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHelper = new YWContactHeadLoadHelper(context, this,
				userContext);
		// Checkboxes start hidden, so rows bind without selection state until this is switched on.
		mShowCheckBox = false;
		mSelectedList = new ArrayList<IYWContact>();
		Log.i("testadapter", "ContactsAdapter2 init");
	}
	
	@Override
	public void setShowCheckBox(boolean isShow) {
		Log.i("testadapter", "setShowCheckBox()");
		mShowCheckBox = isShow;
	}
	@Override
	public boolean getShowCheckBox() {
		Log.i("testadapter", "getShowCheckBox()");
		return mShowCheckBox;
	}
	@Override
	public void updateIndexer() {
		// Must be called after the contact list changes, or section lookups in getView refer to
		// the old order.
		shortNameIndexer.updateIndexer();
		Log.i("testadapter", "updateIndexer()");
	}
	@Override
	public int getPositionForSection(int section) {
		Log.i("testadapter", "getPositionForSection()");
		return shortNameIndexer.getPositionForSection(section);
	}
	@Override
	public int getSectionForPosition(int position) {
		Log.i("testadapter", "getSectionForPosition()");
		return shortNameIndexer.getSectionForPosition(position);
	}
	@Override
	public Object[] getSections() {
		return shortNameIndexer.getSections();
	}
	
	@Override
	public int getSectionForAlpha(String alpha) {
		Log.i("testadapter", "getSectionForAlpha()");
		// Maps a letter such as "B" to its section index through the indexer's getSectionForItem.
		return shortNameIndexer.getSectionForItem(alpha);
	}
	
	@Override 
	public int getCount() {
		Log.i("testadapter", "this.mContactlist.size():"+(this.mContactlist != null ? this.mContactlist.size() : 0));
		// A null list counts as empty, so the list view shows no rows.
		return this.mContactlist != null ? this.mContactlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Log.i("testadapter", "getItem()");
		return mContactlist != null ? mContactlist.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		Log.i("testadapter", "getItemId()");
		// Ids are positions and change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("testadapter", "position:"+position);
		ViewHolder holder;
		// Inflation and view lookups happen once per new row; recycled rows reuse the cached
		// holder.
		if (null == convertView) {
			convertView = mlayoutInflater.inflate(
					R.layout.custom_member_item,
					null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.aliwx_select_box);
			holder.headView = (ImageView) convertView
					.findViewById(R.id.aliwx_head);
			// The adapter itself receives head clicks in onClick.
			holder.headView.setOnClickListener(this);
			holder.title = (TextView) convertView.findViewById(R.id.aliwx_title);
			holder.nameInSelect = (TextView) convertView.findViewById(R.id.aliwx_select_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mContactlist != null) {
			ComparableContact user = mContactlist.get(position);
			if(user != null){
				String showname = user.getShowName();
				holder.nameInSelect.setText(showname);
				holder.nameInSelect.setVisibility(View.VISIBLE);
					// The position is stored under the head id as key, which onClick reads back
					// after an instanceof check.
					holder.headView.setTag(R.id.aliwx_head, position);
					mHelper.setHeadView(holder.headView, user);
					int section = getSectionForPosition(position);

					//每个分组的第一项显示分组标题
					if (getPositionForSection(section) == position) {
						String title = (String) shortNameIndexer.getSections()[section];
						holder.title.setText(title);
						holder.title.setVisibility(View.VISIBLE);
					} else {
						holder.title.setVisibility(View.GONE);
					}

					if (mShowCheckBox) {
						// The box is reset from the contact's own flag on each bind, because a
						// recycled row still shows the last contact's state.
						if (user.isChecked()) {
							holder.checkBox.setChecked(true);
						} else {
							holder.checkBox.setChecked(false);
						}
						holder.checkBox.setVisibility(View.VISIBLE);
					} else {
						holder.checkBox.setVisibility(View.GONE);
					}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView headView;
		TextView title;
		TextView nameInSelect;
		CheckBox checkBox;
	}

	@Override
	public void onClick(View v) {
		Log.i("testadapter", "onClick()");
		switch (v.getId()) {
		case R.id.aliwx_head:
			// The check avoids unboxing a missing or non-Integer tag.
			if (v.getTag(R.id.aliwx_head) instanceof Integer) {
				int position = (Integer) v.getTag(R.id.aliwx_head);
			}
			break;
		}
	}
	
	@Override
	public int getMaxVisibleCount() {
		Log.i("testadapter", "getMaxVisibleCount()");
		return maxVisibleCount;
	}
	@Override
	public void setMaxVisibleCount(int maxVisibleCount) {
		Log.i("testadapter", "setMaxVisibleCount()");
		this.maxVisibleCount = maxVisibleCount;
	}
	@Override
	public void loadAsyncTask() {
		Log.i("testadapter", "loadAsyncTask()");
		// The limit must be set before the load starts, so that the loader uses it.
		mHelper.setMaxVisible(maxVisibleCount);
		mHelper.loadAyncHead();
	}
	
	@Override
	public List<IYWContact> getSelectedList() {
		Log.i("testadapter", "getSelectedList()");
		return mSelectedList;
	}
	
	@Override
	public void onItemClick(View view, ComparableContact contact) {
		Log.i("testadapter", "onItemClick()");
		// The view must be a row created by getView, whose tag is the ViewHolder.
		ViewHolder holder = (ViewHolder) view.getTag();
		CheckBox checkBox = holder.checkBox;
		// The checkbox currently shown decides the direction. A checked box removes the contact
		// and clears its flag, and an unchecked one adds it and sets the flag.
		boolean isChecked = checkBox.isChecked();
		if(isChecked){
			mSelectedList.remove(contact);
			contact.setIsChecked(false);
		}else{
			mSelectedList.add(contact);
			contact.setIsChecked(true);
		}
		checkBox.setChecked(!isChecked);
		Log.i("testadapter", "isChecked:"+isChecked);
	}
	
}
