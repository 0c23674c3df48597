/*
 * Keeps one class row of the education-garden list as raw server strings. Counts such as rednum,
 * peoplecount and replycount are not parsed here. An absent key leaves its field null. Only rednum
 * has a setter, so the unread badge of an existing row can be cleared or updated in place without
 * rebuilding the row.
 */
package com.galdeto.bbyclient.jygy;

/**
 * 教育园地班级列表的一行，由QuickAdapter按服务端的键名填充
 */
public class JYGYEntity {

	private String addflag; // 是否可以发帖，"1"可以
	private String classid; // 班级id
	private String classname; // 班级名称
	private String title; // 标题
	private String rednum; // 未读数量
	private String t_img; // 发帖人头像
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	private String img5;
	private String peoplecount; // 参与人数
	private String replycount; // 回帖数

	public String getAddflag() {
		return addflag;
	}

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getTitle() {
		return title;
	}

	public String getRednum() {
		return rednum;
	}

	public void setRednum(String rednum) {
		this.rednum = rednum;
	}

	public String getT_img() {
		return t_img;
	}

	public String getImg1() {
		return img1;
	}

	public String getImg2() {
		return img2;
	}

	public String getImg3() {
		return img3;
	}

	public String getImg4() {
		return img4;
	}

	public String getImg5() {
		return img5;
	}

	public String getPeoplecount() {
		return peoplecount;
	}

	public String getReplycount() {
		return replycount;
	}

}
