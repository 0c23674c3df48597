/*
 * Implements the view-recycling part of BaseAdapter, so a subclass supplies only getCount, a
 * layout id, a holder factory and a fill step. A row is inflated and tagged with its holder once;
 * recycled rows reuse that tag.
 */
package com.galdeto.bbyclient.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类：子类给出条目布局（getItemViewId）、创建 ViewHolder 并填充每一行，
 * 行的 tag 即为它的 ViewHolder。
 */
public abstract class ListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public ListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, so fillView receives an Integer and the subclass looks
		// its data up by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with false applies the layout's parameters without attaching the
			// row, since the list attaches it itself.
			convertView = inflater.inflate(getItemViewId(), parent, false);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		fillView(convertView, getItem(position), holder, position);
		return convertView;
	}

	protected abstract ViewHolder createViewHolder(View v);

	protected abstract void fillView(View v, Object data, ViewHolder holder, int pos);

	protected abstract int getItemViewId();

	protected static class ViewHolder {
	}
}
