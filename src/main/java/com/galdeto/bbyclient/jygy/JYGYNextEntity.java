/*
 * Holds one education-garden post or reply as raw server strings, and is Serializable so a whole
 * post can be handed to another screen. getImgurl turns the nine fixed image slots into a compact
 * list for display, so callers never read the slots one by one.
 */
package com.galdeto.bbyclient.jygy;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 教育园地的帖子（及回帖），由QuickAdapter按服务端的键名填充
 */
public class JYGYNextEntity implements Serializable {

	private String id; // 帖子id
	private String t_name; // 发帖人
	private String t_img; // 发帖人头像
	private String title; // 标题
	private String content; // 内容
	private String date; // 日期
	private String typeflag;
	private String plnum; // 评论数
	private String iscream; // 不为"0"时显示tie标记
	private String imgurl1; // 图片，视频帖为封面
	private String imgurl2; // 图片，视频帖为.mp4地址
	private String imgurl3;
	private String imgurl4;
	private String imgurl5;
	private String imgurl6;
	private String imgurl7;
	private String imgurl8;
	private String imgurl9;

	public String getId() {
		return id;
	}

	public String getT_name() {
		return t_name;
	}

	public String getT_img() {
		return t_img;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getTypeflag() {
		return typeflag;
	}

	public String getPlnum() {
		return plnum;
	}

	public String getIscream() {
		return iscream;
	}

	public String getImgurl1() {
		return imgurl1;
	}

	public String getImgurl2() {
		return imgurl2;
	}

	public String getImgurl3() {
		return imgurl3;
	}

	public String getImgurl4() {
		return imgurl4;
	}

	public String getImgurl5() {
		return imgurl5;
	}

	public String getImgurl6() {
		return imgurl6;
	}

	public String getImgurl7() {
		return imgurl7;
	}

	public String getImgurl8() {
		return imgurl8;
	}

	public String getImgurl9() {
		return imgurl9;
	}

	/**
	 * imgurl1到imgurl9中不为空的图片地址，按顺序排列
	 */
	public ArrayList<String> getImgurl() {
		// A new list is built on every call, so a caller can change the result without touching
		// the entity.
		ArrayList<String> list = new ArrayList<String>();
		String[] urls = new String[] { imgurl1, imgurl2, imgurl3, imgurl4,
				imgurl5, imgurl6, imgurl7, imgurl8, imgurl9 };
		// TextUtils.isEmpty treats both null and "" as missing, and missing slots are dropped
		// rather than kept as holes. For example, imgurl1="a", imgurl2="" and imgurl3="c" gives
		// ["a","c"]. A list index therefore need not match the slot number it came from.
		for (int i = 0; i < urls.length; i++) {
			if (!TextUtils.isEmpty(urls[i])) {
				list.add(urls[i]);
			}
		}
		return list;
	}
}
