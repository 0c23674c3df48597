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

	public void setAddflag(String addflag) {
		this.addflag = addflag;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public void setT_img(String t_img) {
		this.t_img = t_img;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getImg4() {
		return img4;
	}

	public void setImg4(String img4) {
		this.img4 = img4;
	}

	public String getImg5() {
		return img5;
	}

	public void setImg5(String img5) {
		this.img5 = img5;
	}

	public String getPeoplecount() {
		return peoplecount;
	}

	public void setPeoplecount(String peoplecount) {
		this.peoplecount = peoplecount;
	}

	public String getReplycount() {
		return replycount;
	}

	public void setReplycount(String replycount) {
		this.replycount = replycount;
	}
}
