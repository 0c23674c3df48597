/*
 * Splits a list of feature entries (string maps) into pages of icons, gives each icon an image by
 * its feature code, and makes a tap on it open the matching screen. getControlList keeps only
 * entries whose "flag" is "1" and splits them into pages of at most seven. The exception is a
 * 15-entry list, whose second page holds eight. setControlImageView stores the code as the view's
 * tag, and the listener installed by setControlClick reads that tag at click time, so
 * setControlImageView must run on the same view for the click to resolve. A tap also clears the
 * entry's "rednum" in the caller's map.
 */
package com.galdeto.bbyclient.mycampus.ctrl;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.campusboard.BoardActivity;
import com.galdeto.bbyclient.campusboard.BoardTeacherActivity;
import com.galdeto.bbyclient.campusboard.DepartCampusActivity;
import com.galdeto.bbyclient.grouring.DepartGroupActivity;
import com.galdeto.bbyclient.grouring.GroupActivity;
import com.galdeto.bbyclient.grouring.GroupTeacherActivity;
import com.galdeto.bbyclient.jspx.JSPXActivity;
import com.galdeto.bbyclient.jygy.DepartActivity;
import com.galdeto.bbyclient.jygy.JYGYActivity;
import com.galdeto.bbyclient.manager.ManagerFormActivity;
import com.galdeto.bbyclient.map.CarListActivity;
import com.galdeto.bbyclient.map.DepCarListActivity;
import com.galdeto.bbyclient.monitor.MonitorActivity2;
import com.galdeto.bbyclient.monitor.ZYJKTeacherActivity;
import com.galdeto.bbyclient.parentssay.DepartSayActivity;
import com.galdeto.bbyclient.parentssay.ParentsActivity;
import com.galdeto.bbyclient.parentsuggest.DepartParentActivity;
import com.galdeto.bbyclient.parentsuggest.SuccessActivity;
import com.galdeto.bbyclient.review.ReviewActivity;
import com.galdeto.bbyclient.shuttle.ShuttleActivity;
import com.galdeto.bbyclient.shuttle.TeacherShuttleActivity;
import com.galdeto.bbyclient.statisticalform.StatisticFormActivity;
import com.galdeto.bbyclient.studentdian.StudentDianActivity;
import com.galdeto.bbyclient.teacher.CheckActivity;
import com.galdeto.bbyclient.todaystudy.DepartTodayActivity;
import com.galdeto.bbyclient.todaystudy.TodayStudyActivity;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.weekfood.WeekFoodActivity;
import com.galdeto.bbyclient.yezx.YEZXNewActivity;
import com.galdeto.bbyclient.yjhd.YJHDActivity;
import com.galdeto.bbyclient.zybx.ZYBXTeacherActivity;
import com.galdeto.bbyclient.zysp.ZYSPActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no state; each method works only on its arguments, so one instance can be shared or
 * created per use.
 */
public class FunctionControl {
	
	public FunctionControl() {
	}
	
	/**
	 * Returns pages as subList views of one filtered list, so they share that list's storage. The
	 * entries are the same map objects as in funList, so setControlClick's changes to a map show
	 * in the caller's data. An empty input, or one with no flagged entries, gives an empty result.
	 */
	public ArrayList<List<Map<String, String>>> getControlList(
			List<Map<String, String>> funList) {
		List<Map<String, String>> controlList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < funList.size(); i++) {
			// Every entry needs a "flag" value; only the exact string "1" keeps it, and input
			// order is preserved.
			if (funList.get(i).get("flag").equals("1")) {
				controlList.add(funList.get(i));
			}
		}
		ArrayList<List<Map<String, String>>> mListFun;
		mListFun = new ArrayList<List<Map<String, String>>>();
		// The loop runs size/8 + 1 times while pages take seven entries each. For example, 8
		// entries give 8/8=1, so i is 0 and 1, giving pages [0,7) and [7,8); 16 entries give i up
		// to 2 and pages [0,7), [7,14), [14,16).
		for (int i = 0; i <= controlList.size() / 8; i++) {
			// Without this, an empty list would add one empty page, since the loop still runs once
			// for i=0.
			if (controlList.size() == 0)
				break;
			// With 15 entries the loop runs only for i 0 and 1, so seven per page would stop at
			// index 14. Taking [7,15) puts the last entry on page two, making that page eight
			// long.
			if (i == 1 && controlList.size() == 15) {
				mListFun.add(controlList.subList(7, 15));
			} else
				mListFun.add(controlList.subList(i * 7,
						Math.min(i * 7 + 7, controlList.size())));
		}
		return mListFun;
	}
	
	/**
	 * Several codes share one icon, e.g. "1", "51" and "106" all show czda. Each branch sets the
	 * tag to the code so the click listener can later tell which feature the view stands for.
	 */
	public void setControlImageView(ImageView imageView, String code) {
		switch (code) {
		case "1":imageView.setImageResource(R.drawable.czda);
			imageView.setTag(code);
			break;
		case "51":imageView.setImageResource(R.drawable.czda);
			imageView.setTag(code);
			break;
		case "106":imageView.setImageResource(R.drawable.czda);
			imageView.setTag(code);
			break;
		case "2":imageView.setImageResource(R.drawable.jygy);
			imageView.setTag(code);
			break;
		case "52":imageView.setImageResource(R.drawable.jygy);
			imageView.setTag(code);
			break;
		case "110":imageView.setImageResource(R.drawable.jygy);
			imageView.setTag(code);
			break;
		case "3":imageView.setImageResource(R.drawable.jrsx);
			imageView.setTag(code);
			break;
		case "53":imageView.setImageResource(R.drawable.jrsx);
			imageView.setTag(code);
			break;
		case "105":imageView.setImageResource(R.drawable.jrsx);
			imageView.setTag(code);
			break;
		case "4":imageView.setImageResource(R.drawable.zybx);
			imageView.setTag(code);
			break;
		case "54":imageView.setImageResource(R.drawable.zybx);
			imageView.setTag(code);
			break;
		case "5":imageView.setImageResource(R.drawable.jzzt);
			imageView.setTag(code);
			break;
		case "56":imageView.setImageResource(R.drawable.jzzt);
			imageView.setTag(code);
			break;
		case "112":imageView.setImageResource(R.drawable.jzzt);
			imageView.setTag(code);
			break;
		case "6":imageView.setImageResource(R.drawable.mzsp);
			imageView.setTag(code);
			break;
		case "111":imageView.setImageResource(R.drawable.mzsp);
			imageView.setTag(code);
			break;
		case "7":imageView.setImageResource(R.drawable.jzjy);
			imageView.setTag(code);
			break;
		case "55":imageView.setImageResource(R.drawable.jzjy);
			imageView.setTag(code);
			break;
		case "108":imageView.setImageResource(R.drawable.jzjy);
			imageView.setTag(code);
			break;
		case "8":imageView.setImageResource(R.drawable.zyjk);
			imageView.setTag(code);
			break;
		case "104":imageView.setImageResource(R.drawable.zyjk);
			imageView.setTag(code);
			break;
		case "9":imageView.setImageResource(R.drawable.xygg);
			imageView.setTag(code);
			break;
		case "58":imageView.setImageResource(R.drawable.xygg);
			imageView.setTag(code);
			break;
		case "107":imageView.setImageResource(R.drawable.xygg);
			imageView.setTag(code);
			break;
		case "10":imageView.setImageResource(R.drawable.yezx);
			imageView.setTag(code);
			break;
		case "59":imageView.setImageResource(R.drawable.yezx);
			imageView.setTag(code);
			break;
		case "11":imageView.setImageResource(R.drawable.yjhd);
			imageView.setTag(code);
			break;
		case "12":imageView.setImageResource(R.drawable.zysp);
			imageView.setTag(code);
			break;
		case "13":imageView.setImageResource(R.drawable.jsxt);
			imageView.setTag(code);
			break;
		case "60":imageView.setImageResource(R.drawable.jsxt);
			imageView.setTag(code);
			break;
		case "101":imageView.setImageResource(R.drawable.tjbb);
			imageView.setTag(code);
			break;
		case "103":imageView.setImageResource(R.drawable.jlcx);
			imageView.setTag(code);
			break;
		case "109":imageView.setImageResource(R.drawable.kprz);
			imageView.setTag(code);
			break;
		case "57":imageView.setImageResource(R.drawable.xsdd);
			imageView.setTag(code);
			break;
			
		case "102":imageView.setImageResource(R.drawable.jskp);
			imageView.setTag(code);
			break;
		case "14":imageView.setImageResource(R.drawable.jspx);
			imageView.setTag(code);
			break;
		case "113":imageView.setImageResource(R.drawable.xccx);
			imageView.setTag(code);
			break;
		case "15":imageView.setImageResource(R.drawable.xccx);
			imageView.setTag(code);
			break;
		// Unknown codes still get their code as tag, so a click on them reaches the default branch
		// in setControlClick and shows a toast.
		default:imageView.setImageResource(R.drawable.more);
			imageView.setTag(code);
			break;
		}
	}
	
	/**
	 * The listener captures the context, badge and map. The image view's tag, not the map, decides
	 * which screen opens, so setControlImageView must set the tag first and it must stay the
	 * String code.
	 */
	public void setControlClick(final Context context, ImageView imageView,
			final TextView tvRedNum, final Map<String, String> map) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view shadows the parameter; it is the same view the listener was
				// attached to.
				ImageView imageView = (ImageView) v;
				String funCode = (String) imageView.getTag();
				// The badge is hidden and the map's "rednum" set to "0" before dispatch, so this
				// happens for every code, including "55" and unknown ones where no screen opens.
				tvRedNum.setVisibility(View.GONE);
				map.put("rednum", "0");
				// Several codes open the same activity: "2" and "52" both open JYGYActivity, while
				// "110", which shares their icon, opens DepartActivity. Each case starts one
				// activity from the given context with a plain Intent carrying no extras.
				switch (funCode) {
				case "1": 	context.startActivity(new Intent(context,
							GroupActivity.class));
					break;
				case "51": 	context.startActivity(new Intent(context,
							GroupTeacherActivity.class));
					break;
				case "106": 	context.startActivity(new Intent(context,
							DepartGroupActivity.class));
					break;
				case "2": 	context.startActivity(new Intent(context,
							JYGYActivity.class));
					break;
				case "52": 	context.startActivity(new Intent(context,
							JYGYActivity.class));
					break;
				case "110": 	context.startActivity(new Intent(context,
							DepartActivity.class));
					break;
				case "3": 	context.startActivity(new Intent(context,
							TodayStudyActivity.class));
					break;
				case "53": 	context.startActivity(new Intent(context,
							TodayStudyActivity.class));
					break;
				case "105": 	context.startActivity(new Intent(context,
							DepartTodayActivity.class));
					break;
				case "4": 	context.startActivity(new Intent(context,
							ZYBXTeacherActivity.class));
					break;
				case "54": 	context.startActivity(new Intent(context,
							ZYBXTeacherActivity.class));
					break;
				case "5": 	context.startActivity(new Intent(context,
							ParentsActivity.class));
					break;
				case "56": 	context.startActivity(new Intent(context,
							ParentsActivity.class));
					break;
				case "112": 	context.startActivity(new Intent(context,
							DepartSayActivity.class));
					break;
				case "6": 	context.startActivity(new Intent(context,
							WeekFoodActivity.class));
					break;
				case "111": 	context.startActivity(new Intent(context,
							WeekFoodActivity.class));
					break;
				case "7": 	context.startActivity(new Intent(context,
							SuccessActivity.class));
					break;
				// Code "55" has an icon (jzjy), but its tap only clears the badge; nothing is
				// started.
				case "55": 
					break;
				case "108": 	context.startActivity(new Intent(context,
							DepartParentActivity.class));
					break;
				case "8": 	context.startActivity(new Intent(context,
							MonitorActivity2.class));
					break;
				case "104": 	context.startActivity(new Intent(context,
							ZYJKTeacherActivity.class));
					break;
				case "9": 	context.startActivity(new Intent(context,
							BoardActivity.class));
					break;
				case "58": 	context.startActivity(new Intent(context,
							BoardTeacherActivity.class));
					break;
				case "107": 	context.startActivity(new Intent(context,
							DepartCampusActivity.class));
					break;
				case "10": 	context.startActivity(new Intent(context,
							YEZXNewActivity.class));
					break;
				case "59": 	context.startActivity(new Intent(context,
							YEZXNewActivity.class));
					break;
				case "11": 	context.startActivity(new Intent(context,
							YJHDActivity.class));
					break;
				case "12": 	context.startActivity(new Intent(context,
							ZYSPActivity.class));
					break;
				case "13": 	context.startActivity(new Intent(context,
							ShuttleActivity.class));
					break;
				case "60":
					context.startActivity(new Intent(context,
							TeacherShuttleActivity.class));
				break;
				case "101":context.startActivity(new Intent(context,
							StatisticFormActivity.class));
					break;
				case "103":context.startActivity(new Intent(context,
							ManagerFormActivity.class));
					break;
				case "109":context.startActivity(new Intent(context,
							ReviewActivity.class));
					break;
				case "57":context.startActivity(new Intent(context,
							StudentDianActivity.class));
					break;
				case "102":context.startActivity(new Intent(context,
							CheckActivity.class));
					break;
				case "14": context.startActivity(new Intent(context,
							JSPXActivity.class));
					break;
				case "15": context.startActivity(new Intent(context,
							CarListActivity.class));
					break;
				case "113": context.startActivity(new Intent(context,
							DepCarListActivity.class));
					break;
				// Any code without a case, such as the tag left by the default icon branch, shows
				// a popup message through the app's Toast helper instead of starting a screen.
				default:
					Toast.popupToast((Context) context,
							"该功能暂未开放");
					break;
				}
			}
		});
	}
}
