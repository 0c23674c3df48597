/*
 * Binds each ZYBXEntity to one item_zybx row, reusing views through a ViewHolder stored as the row
 * tag. Four rating fields get a background picked from their text by setTextBackgroud, and four
 * optional fields hide their whole line through setTextVisible when empty. zzqk and xxtc are split
 * on the full-width comma "，" into a fixed number of small labels, with xxtc also able to carry a
 * bracketed part. clean and addAll change the backing list in place and notify the view, which is
 * how ZYBXActivity replaces or appends pages.
 */
package com.galdeto.bbyclient.zybx;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.Collection;
import java.util.List;

public class ZYBXAdapter extends BaseAdapter {

	/**
	 * This is the list passed to the constructor itself; clean and addAll change it in place.
	 */
	private List<ZYBXEntity> list;
	private Context context;

	public ZYBXAdapter(List<ZYBXEntity> list, Context context) {
		this.list = list;
		this.context = context;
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
		// The position doubles as the id, so ids shift whenever clean or addAll changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when the list has none to recycle; a recycled view keeps its
		// ViewHolder in the tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_zybx, parent,false);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		ZYBXEntity entity = list.get(position);
		holder.date.setText(entity.getDate());
		setTextBackgroud(holder.zybx, entity.getZybx());
		setTextBackgroud(holder. cjhd, entity.getCjhd());
		setTextBackgroud(holder. gtnl, entity.getGtnl());
		setTextBackgroud(holder.jlx, entity.getJlx());
		
		setTextVisible(holder. rc, entity.getRc(), holder.ll_rc);
		setTextVisible(holder.jq, entity.getJq(), holder.ll_jq);
		setTextVisible(holder.jc, entity.getJc(), holder.ll_jc);
		setTextVisible(holder.jsjy, entity.getJsjy(), holder.ll_jiyu);

		// Splits on the full-width comma "，"; e.g. "a，b，c" fills dl1 to dl3 and leaves dl4 hidden.
		String[] split = TextUtils.isEmpty(entity.getZzqk()) ? new String[]{} : entity.getZzqk().split("，");
		final TextView[] zizhu = {holder.dl1,holder.dl2,holder.dl3,holder.dl4};
		if(TextUtils.isEmpty(entity.getZzqk())){
			holder.ll_zizhu.setVisibility(View.GONE);
		}else{
			holder.ll_zizhu.setVisibility(View.VISIBLE);

			// All labels are hidden first because a recycled row can still show labels from an
			// earlier entity.
			for(int i = 0;i<zizhu.length;i++){
				zizhu[i].setVisibility(View.GONE);
			}
			
			// Any pieces past the fourth are dropped.
			for (int i = 0; i < split.length && i < zizhu.length; i++) {
				zizhu[i].setVisibility(View.VISIBLE);
				zizhu[i].setText(split[i]);
			}
		}
		// 学习特长：【】中的内容单独显示，前面的部分按逗号拆分显示
		String xxtc = entity.getXxtc();
		String tcs;
		final TextView[] tcss = {holder.tc1,holder.tc2,holder.tc3,holder.tc4,holder.tc5};
		
		// When both brackets are present, the text between the first "【" and the last "】" goes to
		// tc, and the text before "【" is split on "，" into tc1 to tc5; e.g. "a，b【c】" gives tc1
		// "a", tc2 "b" and tc "c".
		if(!TextUtils.isEmpty(xxtc)){
			holder.ll_tc.setVisibility(View.VISIBLE);
			if(xxtc.contains("【") && xxtc.contains("】")){
				tcs = xxtc.substring(xxtc.indexOf("【")+1,xxtc.lastIndexOf("】"));
				if(xxtc.indexOf("【")!=0){
					split = xxtc.substring(0,xxtc.indexOf("【")).split("，");
				}else{
					// Text that starts with "【" has no prefix, so all five small labels stay
					// hidden.
					split = new String[]{};
				}
				String tc = tcs;
				for(int i = 0;i<tcss.length;i++){
					tcss[i].setVisibility(View.GONE);
				}
				for(int i = 0;i<split.length && i<tcss.length;i++){
					tcss[i].setVisibility(View.VISIBLE);
					tcss[i].setText(split[i]);
				}
				holder.tc.setVisibility(View.VISIBLE);
				holder.tc.setText(tc);
			}else{
				// Without both brackets the whole text is split on "，" and the separate tc label
				// is hidden.
				holder.tc.setVisibility(View.GONE);
				split = xxtc.split("，");
				if(!TextUtils.isEmpty(xxtc)){
					holder.ll_tc.setVisibility(View.VISIBLE);
				for(int i = 0;i<tcss.length;i++){
					tcss[i].setVisibility(View.GONE);
				}
				
				for (int i = 0; i < split.length && i < tcss.length; i++) {
					tcss[i].setVisibility(View.VISIBLE);
					tcss[i].setText(split[i]);
				}
				}else{
					holder.ll_tc.setVisibility(View.GONE);
				}
			}
		}else{
			holder.ll_tc.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * ZYBXActivity calls this on what 1 responses before addAll, so a refresh replaces the rows.
	 */
	public void clean() {
		list.clear();
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends ZYBXEntity> collection) {
		list.addAll(collection);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView dl1, dl2, dl3, dl4;//自主情况的点
		private TextView tc,tc1,tc2,tc3,tc4,tc5;//特长的点
		private LinearLayout ll_zizhu,ll_tc,ll_jiyu,ll_jq,ll_rc,ll_jc;
		private TextView jc,jlx, gtnl, cjhd, rc, jq, jsjy;
		private TextView zybx,date;

		public ViewHolder(View convertView) {
			ll_zizhu = (LinearLayout)convertView.findViewById(R.id.ll_zizhu);
			ll_tc = (LinearLayout)convertView.findViewById(R.id.ll_tc);
			ll_jiyu= (LinearLayout)convertView.findViewById(R.id.ll_jiyu);
			ll_jq= (LinearLayout)convertView.findViewById(R.id.ll_jq);
			ll_rc= (LinearLayout)convertView.findViewById(R.id.ll_rc);
			ll_jc= (LinearLayout)convertView.findViewById(R.id.ll_jc);
			date = (TextView) convertView.findViewById(R.id.tv_date);
			zybx = (TextView) convertView.findViewById(R.id.tv_zybx); // 总
			cjhd = (TextView) convertView.findViewById(R.id.tv_cjhd); // 参加活动
			gtnl = (TextView) convertView.findViewById(R.id.tv_gtnl); // 沟通能力
			jlx = (TextView) convertView.findViewById(R.id.tv_jlx); // 纪律
			dl1 = (TextView) convertView.findViewById(R.id.tv_dl1); // 自主
			dl2 = (TextView) convertView.findViewById(R.id.tv_dl2);
			dl3 = (TextView) convertView.findViewById(R.id.tv_dl3);
			dl4 = (TextView) convertView.findViewById(R.id.tv_dl4);
			tc = (TextView) convertView.findViewById(R.id.tv_tc);// 特长
			tc1 = (TextView) convertView.findViewById(R.id.tv_tc1);//特长
			tc2 = (TextView) convertView.findViewById(R.id.tv_tc2);
			tc3 = (TextView) convertView.findViewById(R.id.tv_tc3);
			tc4 = (TextView) convertView.findViewById(R.id.tv_tc4);
			tc5 = (TextView) convertView.findViewById(R.id.tv_tc5);
			jsjy = (TextView) convertView.findViewById(R.id.tv_jsjy); // 教师寄语
			jq = (TextView) convertView.findViewById(R.id.tv_jq); // 就寝
			rc = (TextView) convertView.findViewById(R.id.tv_rc); // 如厕
			jc = (TextView) convertView.findViewById(R.id.tv_jc); // 进餐
		}

	}
	
	/**
	 * "积极", "非常棒", "强" and "好" get the head background; "良好", "被动", "一般", null or empty get
	 * yellow; any other text gets red.
	 */
	private void setTextBackgroud(TextView tv,String vlaue){
		tv.setText(vlaue);
		if ("积极".equals(vlaue) || "非常棒".equals(vlaue) || "强".equals(vlaue) || "好".equals(vlaue)) {
			tv.setBackgroundResource(R.drawable.head);
		} else if ("良好".equals(vlaue) || "被动".equals(vlaue) || "一般".equals(vlaue)||TextUtils.isEmpty(vlaue)) {
			tv.setBackgroundResource(R.drawable.yellow);
		} else {
			tv.setBackgroundResource(R.drawable.red);
		}
	}
	
	/**
	 * Text is set only when the value is non-empty; otherwise the whole container l is hidden, so
	 * stale text in a recycled row stays out of view.
	 */
	private void setTextVisible(TextView tv ,String vlaue,LinearLayout l){
		if(!TextUtils.isEmpty(vlaue)){
			l.setVisibility(View.VISIBLE);
			tv.setText(vlaue);
		}else{
			l.setVisibility(View.GONE);
		}
	}
}
