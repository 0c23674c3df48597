/*
 * Shows one page of emoji images in a grid and hands the tapped emoji's text code, together with
 * the ViewPager, to an EditTextInput callback. Each list entry maps "image" to a drawable resource
 * id and "posion" to the code, which is wrapped in brackets, so posion 12 yields "[12]". The data,
 * callback and pager come only through the four-argument constructor.
 */
package com.galdeto.bbyclient.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galdeto.bbyclient.R;

import java.util.List;
import java.util.Map;

public class EmjioFragment extends Fragment implements AdapterView.OnItemClickListener {
	private List<Map<String, Integer>> list;
	private GridView gv;

	private Context context;
	private EoAdapter adapter;
	private EditTextInput input;
	private ViewPager pager;

	/**
	 * Leaves all fields null; getCount then reports an empty grid.
	 */
	public EmjioFragment() {
		
	}
	
	
	@SuppressLint("ValidFragment")
	public EmjioFragment(Context context, List<Map<String, Integer>> list,ViewPager pager,EditTextInput input) {
		this.context = context;
		this.list = list;
		this.pager=pager;
		this.input=input;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_emjio, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gv = (GridView) view.findViewById(R.id.gridview);
		adapter = new EoAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);

	}

	private class EoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return "[" + list.get(position).get("posion") + "]";
		}

		@Override
		public long getItemId(int position) {
			// The drawable resource id serves as the item id.
			return list.get(position).get("image");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row stores its ImageView as the view tag, so recycled rows skip the lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.image_item, null);
				ImageView iv = (ImageView) convertView.findViewById(R.id.iv);

				convertView.setTag(iv);
			}
			ImageView iv = (ImageView) convertView.getTag();
			iv.setImageResource(list.get(position).get("image"));
			// The ImageView also carries the bracketed code, the same string getItem returns.
			iv.setTag("[" + list.get(position).get("posion") + "]");
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem returns the bracketed code, such as "[12]", which is passed on together with the
		// pager.
		String ss = (String) parent.getAdapter().getItem(position);
		input.input(ss,pager);
	}

	public interface EditTextInput {
		void input(String ss,ViewPager pager);
	}

}
