/*
 * Binds GroupStudentEntity rows to item_ivuptv views, each showing a name, a round head image
 * loaded by Universal Image Loader, a red count badge and a check mark. setList copies the given
 * entities into the adapter's own list and refreshes. isChose sets every entity's flag to one
 * value and refreshes, and getView shows the check mark from that flag. The entity objects are
 * shared with the caller, so flag changes made here are seen wherever the same objects are held.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.RoundImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChoseStudentAdapter extends BaseAdapter {

	/**
	 * The adapter's own list; setList replaces its contents but keeps the same entity objects.
	 */
	private List<GroupStudentEntity> list = new ArrayList<GroupStudentEntity>();
	private Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * notifyDataSetChanged sets this to false. setList sets it back to true afterwards, and
	 * isChose leaves it false.
	 */
	private boolean isflash = true;
	private List<String> xjidList = new ArrayList<String>();

	public ChoseStudentAdapter(Context context) {
		super();
		this.context = context;
		isflash = true;
	}

	public void setList(Collection<? extends GroupStudentEntity> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
		isflash = true;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		isflash = false;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when no recycled view is offered; the holder is stored in the tag
		// so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ivuptv, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		GroupStudentEntity entity = list.get(position);
		holder.tvName.setText(entity.getName());
		imageLoader.displayImage(entity.getImg(), holder.ivHead,
				RoundImage.setRoundImage());
		// The count is compared as text: only exactly "0" hides the badge, while any other string,
		// e.g. "12", is shown as is.
		if (entity.getImgnum().equals("0")) {
			holder.tv_rednum.setVisibility(View.GONE);
		} else {
			holder.tv_rednum.setVisibility(View.VISIBLE);
			holder.tv_rednum.setText(entity.getImgnum());
		}
		if (entity.isFlag()) {
			holder.ivChose.setVisibility(View.VISIBLE);
			holder.ivChose.setImageResource(R.drawable.md_2);
		} else {
			// INVISIBLE rather than GONE keeps the check mark's space, so checked and unchecked
			// rows stay aligned.
			holder.ivChose.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tv_rednum;
		ImageView ivHead;
		ImageView ivChose;

		public ViewHolder(View convertView) {
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tv_rednum = (TextView) convertView.findViewById(R.id.tv_rednum);
			ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			ivChose = (ImageView) convertView.findViewById(R.id.iv_chose);

		}
	}

	/**
	 * Both branches just set every entity's flag to the given value; an empty list only triggers a
	 * refresh.
	 */
	public void isChose(boolean flag) {
		if (flag) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setFlag(true);
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				GroupStudentEntity entity = list.get(i);
				entity.setFlag(false);
			}
		}
		isflash = false;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy, so callers' additions are visible through this adapter.
	 */
	public List<String> getXjidList() {
		return xjidList;
	}
}
