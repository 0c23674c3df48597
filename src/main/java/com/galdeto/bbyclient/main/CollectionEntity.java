/*
 * Carries one saved post for the collection list as raw server strings, with artid and cid
 * identifying it. getImgurl collapses the nine image slots into the order the post shows them.
 */
package com.galdeto.bbyclient.main;

import java.util.ArrayList;

/**
 * 收藏的一条帖子。QuickAdapter 按服务器的键名填字段，所以字段名与键名相同；
 * memo 为"正常"时帖子可见，否则是被屏蔽的原因。
 */
public class CollectionEntity {
	private String artid;
	private String cid;
	private String memo;
	private String t_name;
	private String t_img;
	private String title;
	private String content;
	private String date;
	private String imgurl1;
	private String imgurl2;
	private String imgurl3;
	private String imgurl4;
	private String imgurl5;
	private String imgurl6;
	private String imgurl7;
	private String imgurl8;
	private String imgurl9;

	public String getArtid() {
		return artid;
	}

	public String getCid() {
		return cid;
	}

	public String getMemo() {
		return memo;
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

	public String getImgurl1() {
		return imgurl1;
	}

	public String getImgurl2() {
		return imgurl2;
	}

	public String getImgurl3() {
		return imgurl3;
	}

	/**
	 * 非空的图片地址 imgurl1..imgurl9，按顺序；视频帖为 [封面, .mp4]
	 */
	public ArrayList<String> getImgurl() {
		// A fresh list is built on each call. A slot counts only when it is non-null and
		// non-empty, and empty slots are dropped rather than kept. For example, imgurl1="a",
		// imgurl2=null and imgurl3="b" gives ["a","b"].
		ArrayList<String> list = new ArrayList<String>();
		String[] urls = {imgurl1, imgurl2, imgurl3, imgurl4, imgurl5, imgurl6, imgurl7, imgurl8, imgurl9};
		for (String url : urls) {
			if (url != null && url.length() > 0) {
				list.add(url);
			}
		}
		return list;
	}
}
