/*
 * Builds the paged function menu: onViewCreated reads xjid, xjflag, artid and vdate from the
 * "info" preferences and requests read_fun with them. onDataReceived saves the profile fields from
 * "info" into a separate "innfo" preferences file and reduces each "Data" row to four keys.
 * FunctionControl.getControlList then groups those rows into pages, and FunctionAdapter gives each
 * page its own FunctionFragment inside the ViewPager. The pager must already be found by
 * onViewCreated before the reply arrives. Errors are ignored.
 */
package com.galdeto.bbyclient.mycampus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galdeto.bbyclient.MainActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.mycampus.ctrl.FunctionControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 我的校园
public class CampusFragment extends Fragment implements NetworkInterface {

	private NetworkUtil networkUtil;
	private ListView listview;
	private ViewPager pager;
	/**
	 * Cast in onCreate; used as the Context for preferences and handed to every page.
	 */
	private MainActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
		networkUtil = new NetworkUtil(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_campus, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listview = (ListView) view.findViewById(R.id.campus_listview);
		pager = (ViewPager) view.findViewById(R.id.campus_pager);
		SharedPreferences info = activity.getSharedPreferences("info", activity.MODE_PRIVATE);
		String xjflag = info.getString("xjflag", "");
		String xjid = info.getString("xjid", "");
		String artid = info.getString("artid", "");
		String vdate = info.getString("vdate", "");
		// The placeholders are filled in order xjid, xjflag, artid, vdate; any key that is missing
		// becomes "".
		String url = String.format(URL, xjid, xjflag,artid,vdate);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);

	}

	@Override
	public void onDataReceived(int what, Map<String, Object> result) {
		List<Map<String, String>> data = (List<Map<String, String>>) result.get("Data");
		List<Map<String, String>> flags = new ArrayList<>();

		List<Map<String, String>> info = (List<Map<String, String>>) result.get("info");
		// "innfo" is a different preferences file from the "info" file read in onViewCreated.
		SharedPreferences innfo = activity.getSharedPreferences("innfo", activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = innfo.edit();
		// Each row writes the same keys, so with several rows only the last row's values survive;
		// with zero rows nothing is written.
		for (int i = 0; i < info.size(); i++) {
			Map<String, String> map = info.get(i);
			edit.putString("xjid", map.get("xjid"));
			edit.putString("name", map.get("name"));
			edit.putString("sex", map.get("sex"));
			edit.putString("img", map.get("img"));
			edit.putString("classid", map.get("classid"));
			edit.putString("depid", map.get("depid"));
			edit.putString("topdepid", map.get("topdepid"));
			edit.putString("v_url", map.get("v_url"));
		}
		// commit writes synchronously, so the values are stored before the pages are built.
		edit.commit();
		// Only menuname, flag, menuid and rednum are copied from each row into what FunctionControl receives.
		for (int i = 0; i < data.size(); i++) {
			Map<String, String> map = data.get(i);
			Map<String, String> flag = new HashMap<>();
			flag.put("menuname", map.get("menuname"));
			flag.put("flag", map.get("flag"));
			flag.put("menuid", map.get("menuid"));
			flag.put("rednum", map.get("rednum"));
			flags.add(flag);
		}
		FunctionControl controler = new FunctionControl();
		// Each element of the result becomes one pager page, as FunctionAdapter creates one
		// fragment per element.
		ArrayList<List<Map<String, String>>> dataList = controler.getControlList(flags);
		// Uses the child fragment manager because the pages are nested inside this fragment.
		FunctionAdapter adapter = new FunctionAdapter(CampusFragment.this.getChildFragmentManager(), dataList, activity, pager);
		pager.setAdapter(adapter);

	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
	}

	private class FunctionAdapter extends FragmentStatePagerAdapter {
		/**
		 * All page fragments are created up front in the constructor, and getItem always returns
		 * these same instances.
		 */
		FunctionFragment[] fragment;
		ArrayList<List<Map<String, String>>> listData;
		ViewPager controlViewpager;
		Context context;
		/**
		 * Numbering starts at 1. For three lists the pages get numbers 1, 2 and 3, each with
		 * pageCount 3, so pages 1 and 2 show the "更多服务" slot.
		 */
		int page = 1;

		public FunctionAdapter(FragmentManager fragmentManager, ArrayList<List<Map<String, String>>> listData, Context context, ViewPager controlViewpager) {
			super(fragmentManager);
			this.context = context;
			this.listData = listData;
			this.controlViewpager = controlViewpager;
			fragment = new FunctionFragment[listData.size()];
			for (int i = 0; i < listData.size(); i++) {
				fragment[i] = new FunctionFragment(controlViewpager, context, listData.get(i), listData.size(), page++);

			}

		}

		@Override
		public Fragment getItem(int position) {
			return fragment[position];
		}

		@Override
		public int getCount() {
			return listData.size();
		}
	}

	/**
	 * Format template with four placeholders, filled in onViewCreated.
	 */
	private static final String URL =":8000/app/app/read_fun.aspx?xjid=%s&xjflag=%s&artid=%s&vdate=%s";
}
