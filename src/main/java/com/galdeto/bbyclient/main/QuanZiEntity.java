/*
 * Holds one circle post as raw server strings plus two lists of people, and is Serializable so a
 * post and its people can be handed to another screen. getImgurl flattens the nine image slots.
 * ZdataBean reuses YddataBean's fields but gives likers an identity based on xjid and xjflag. That
 * identity lets a liker be found or removed in zdata through contains, indexOf or remove. isimg,
 * isnew, movtype and zannum have only setters, so they are stored but not read back here.
 */
package com.galdeto.bbyclient.main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子的一条帖子。QuickAdapter 按服务器的键名填字段，所以字段名与键名相同；
 * zdata 为点赞的人，yddata 为浏览过的人。
 */
public class QuanZiEntity implements Serializable {
	private String addflag;
	private String content;
	private String date;
	private String flag_d;
	private String id;
	private String imgurl1;
	private String imgurl2;
	private String imgurl3;
	private String imgurl4;
	private String imgurl5;
	private String imgurl6;
	private String imgurl7;
	private String imgurl8;
	private String imgurl9;
	private String iscream;
	private String isimg;
	private String isnew;
	private String iszan;
	private String movtype;
	private String plnum;
	private String t_img;
	private String t_name;
	private String title;
	private String typeflag;
	private String ydnum;
	private String zannum;
	/**
	 * Starts as an empty list rather than null, so a post with no likes can be counted and
	 * iterated directly. setZdata can still replace it with whatever the caller passes.
	 */
	private List<ZdataBean> zdata = new ArrayList<ZdataBean>();
	/**
	 * Uses the same default as zdata: an empty list of viewers until something is set.
	 */
	private List<YddataBean> yddata = new ArrayList<YddataBean>();

	public String getAddflag() {
		return addflag;
	}

	public void setAddflag(String addflag) {
		this.addflag = addflag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFlag_d() {
		return flag_d;
	}

	public void setFlag_d(String flag_d) {
		this.flag_d = flag_d;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgurl1() {
		return imgurl1;
	}

	public void setImgurl1(String imgurl1) {
		this.imgurl1 = imgurl1;
	}

	public String getImgurl2() {
		return imgurl2;
	}

	public void setImgurl2(String imgurl2) {
		this.imgurl2 = imgurl2;
	}

	public String getImgurl3() {
		return imgurl3;
	}

	public void setImgurl3(String imgurl3) {
		this.imgurl3 = imgurl3;
	}

	public String getImgurl4() {
		return imgurl4;
	}

	public void setImgurl4(String imgurl4) {
		this.imgurl4 = imgurl4;
	}

	public String getImgurl5() {
		return imgurl5;
	}

	public void setImgurl5(String imgurl5) {
		this.imgurl5 = imgurl5;
	}

	public String getImgurl6() {
		return imgurl6;
	}

	public void setImgurl6(String imgurl6) {
		this.imgurl6 = imgurl6;
	}

	public String getImgurl7() {
		return imgurl7;
	}

	public void setImgurl7(String imgurl7) {
		this.imgurl7 = imgurl7;
	}

	public String getImgurl8() {
		return imgurl8;
	}

	public void setImgurl8(String imgurl8) {
		this.imgurl8 = imgurl8;
	}

	public String getImgurl9() {
		return imgurl9;
	}

	public void setImgurl9(String imgurl9) {
		this.imgurl9 = imgurl9;
	}

	public String getIscream() {
		return iscream;
	}

	public void setIscream(String iscream) {
		this.iscream = iscream;
	}

	public void setIsimg(String isimg) {
		this.isimg = isimg;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public String getIszan() {
		return iszan;
	}

	public void setIszan(String iszan) {
		this.iszan = iszan;
	}

	public void setMovtype(String movtype) {
		this.movtype = movtype;
	}

	public String getPlnum() {
		return plnum;
	}

	public void setPlnum(String plnum) {
		this.plnum = plnum;
	}

	public String getT_img() {
		return t_img;
	}

	public void setT_img(String t_img) {
		this.t_img = t_img;
	}

	public String getT_name() {
		return t_name;
	}

	public void setT_name(String t_name) {
		this.t_name = t_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypeflag() {
		return typeflag;
	}

	public void setTypeflag(String typeflag) {
		this.typeflag = typeflag;
	}

	public String getYdnum() {
		return ydnum;
	}

	public void setYdnum(String ydnum) {
		this.ydnum = ydnum;
	}

	public void setZannum(String zannum) {
		this.zannum = zannum;
	}

	public List<ZdataBean> getZdata() {
		return zdata;
	}

	public void setZdata(List<ZdataBean> zdata) {
		this.zdata = zdata;
	}

	public List<YddataBean> getYddata() {
		return yddata;
	}

	public void setYddata(List<YddataBean> yddata) {
		this.yddata = yddata;
	}

	/**
	 * 非空的图片地址 imgurl1..imgurl9，按顺序；视频帖为 [封面, .mp4]
	 */
	public ArrayList<String> getImgurl() {
		// A new list is built on each call. A slot counts only if it is non-null and non-empty,
		// and empty slots are dropped, not kept. For example, imgurl1="a", imgurl2="" and
		// imgurl3="b" yields ["a","b"], so list indices need not match slot numbers.
		ArrayList<String> list = new ArrayList<String>();
		String[] urls = {imgurl1, imgurl2, imgurl3, imgurl4, imgurl5, imgurl6, imgurl7, imgurl8, imgurl9};
		for (String url : urls) {
			if (url != null && url.length() > 0) {
				list.add(url);
			}
		}
		return list;
	}

	/**
	 * 点赞的人
	 */
	public static class ZdataBean extends YddataBean {
		/**
		 * 同一个人（xjid + xjflag）即相等，点赞/取消点赞时按此查找
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// The instanceof check means a plain YddataBean with the same ids is never equal to a
			// liker.
			if (!(o instanceof ZdataBean)) return false;
			ZdataBean that = (ZdataBean) o;
			// Both ids go through String.valueOf, so a null id compares as the text "null" and
			// never throws. A bean with the same xjid but a different xjflag counts as another
			// person.
			return String.valueOf(xjid).equals(String.valueOf(that.xjid))
					&& String.valueOf(xjflag).equals(String.valueOf(that.xjflag));
		}

		@Override
		public int hashCode() {
			// Joins the two ids with a comma before hashing, so equal beans always give equal
			// hashes. For example, xjid "12" with xjflag "3" hashes the text "12,3".
			return (String.valueOf(xjid) + "," + String.valueOf(xjflag)).hashCode();
		}
	}

	/**
	 * 浏览过的人
	 */
	public static class YddataBean implements Serializable {
		private String imgurl;
		/**
		 * xjflag and xjid are package-private rather than private so that ZdataBean's equals and
		 * hashCode can read them. They have setters but no getters.
		 */
		String xjflag;
		String xjid;
		private String xjname;

		public String getImgurl() {
			return imgurl;
		}

		public void setImgurl(String imgurl) {
			this.imgurl = imgurl;
		}

		public void setXjflag(String xjflag) {
			this.xjflag = xjflag;
		}

		public void setXjid(String xjid) {
			this.xjid = xjid;
		}

		public String getXjname() {
			return xjname;
		}

		public void setXjname(String xjname) {
			this.xjname = xjname;
		}
	}
}
