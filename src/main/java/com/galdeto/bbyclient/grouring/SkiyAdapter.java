/*
 * Binds SkiyEntity items to chat rows that show the date, memo text, artid and a round head image.
 * Items with an empty name are drawn as pending sends with a loading area. The adapter-wide flag
 * set through senFailed switches every such row between a progress view and a retry text. Tapping
 * the retry text opens a dialog whose send button hands the entity to the SendBack callback, while
 * its cancel button removes the entity. The constructor keeps the list it is given, and clean,
 * addAll, addEntity and the cancel action change that same list in place.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

public class SkiyAdapter extends BaseAdapter {

	private List<SkiyEntity> list;
	private Context context;
	private static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Receives an entity when the user chooses to send it again.
	 */
	private SendBack back;
	/**
	 * One value for all rows: true shows the retry text on every empty-name row, false shows the
	 * progress view.
	 */
	private boolean flag;

	public SkiyAdapter(List<SkiyEntity> list, Context context, SendBack back) {
		this.list = list;
		this.context = context;
		this.back = back;
	}

	@Override
	public int getCount() {
		return list.size();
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
		// Rows are reused, so each view state below is set on every call, not only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.item_chat, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		final ViewHolder tag = (ViewHolder) convertView.getTag();
		final SkiyEntity entity = list.get(position);
		tag.tv_data.setText(entity.getDate());
		// Full-width brackets are turned into ASCII ones before the text goes to
		// ExpressionTool.parseFaceByText; memo must not be null.
		String replace = entity.getMemo().toString().replace("【", "[")
				.replace("】", "]");
		tag.tv_context.setText(ExpressionTool
				.parseFaceByText(context, replace));
		tag.tv_person.setText(entity.getArtid());
		imageLoader.displayImage(entity.getImgurl(), tag.iv_head,
				RoundImage.setRoundImage());
		// Hidden first so that a reused row that last showed a pending item does not keep its
		// loading area.
		tag.ll_loading.setVisibility(View.INVISIBLE);
		if (TextUtils.isEmpty(entity.getName())) {
			tag.ll_loading.setVisibility(View.VISIBLE);
			if (flag) {
				tag.progro.setVisibility(View.GONE);
				tag.tv_loading.setVisibility(View.VISIBLE);
				tag.tv_loading.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog alertDialog = new AlertDialog(context);
						alertDialog.builder();
						alertDialog.setTitle("温馨提示");
						alertDialog.setMsg("发送失败，是否重新发送");
						alertDialog.setPositiveButton("发送",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Clearing flag affects all pending rows, not just this
										// one; the progress view is switched on directly in this
										// row's views.
										flag = false;
										back.setEntity(entity);
										tag.progro.setVisibility(View.VISIBLE);
										tag.tv_loading.setVisibility(View.GONE);
									}
								});
						alertDialog.setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								flag = false;
								// Drops the entity from the shared list and redraws the rows.
								list.remove(entity);
								notifyDataSetChanged();
							}
						});
						alertDialog.show();
					}
				});
			} else {
				tag.progro.setVisibility(View.VISIBLE);
				tag.tv_loading.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void clean() {
		list.clear();
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends SkiyEntity> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void addEntity(SkiyEntity entity) {
		this.list.add(entity);
		notifyDataSetChanged();
	}

	/**
	 * Sets the shared flag and redraws, so every empty-name row takes up the new state.
	 */
	public void senFailed(boolean flag) {
		this.flag = flag;
		notifyDataSetChanged();
	}
	/**
	 * The owner implements this to resend an entity picked in the retry dialog.
	 */
	public interface SendBack {
		public void setEntity(SkiyEntity entity);
	}

	/**
	 * Holds a row's child views, looked up once per inflated row and stored as its tag.
	 */
	private class ViewHolder {
		ImageView iv_head;
		TextView tv_person;
		TextView tv_data;
		TextView tv_context;
		ImageView iv_head1;
		TextView tv_person1;
		TextView tv_context1;
		LinearLayout huifu;
		LinearLayout fabiao;
		LinearLayout ll_loading;
		TextView tv_loading;
		View progro;

		public ViewHolder(View v) {
			iv_head = (ImageView) v.findViewById(R.id.iv_head);
			tv_person = (TextView) v.findViewById(R.id.tv_person);
			tv_data = (TextView) v.findViewById(R.id.tv_data);
			tv_context = (TextView) v.findViewById(R.id.tv_content);
			iv_head1 = (ImageView) v.findViewById(R.id.iv_head1);
			tv_person1 = (TextView) v.findViewById(R.id.tv_person1);
			tv_context1 = (TextView) v.findViewById(R.id.tv_content1);
			huifu = (LinearLayout) v.findViewById(R.id.ll_huifu);
			fabiao = (LinearLayout) v.findViewById(R.id.ll_fabiao);
			ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
			tv_loading = (TextView) v.findViewById(R.id.tv_loading);
			progro = (View) v.findViewById(R.id.iv_loading);
		}
	}
}
