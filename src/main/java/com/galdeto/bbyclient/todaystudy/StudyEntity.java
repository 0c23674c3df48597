/*
 * Holds one study record as strings set through setters: an id, a head image URL, up to nine
 * picture URLs, three text sections, a date, a person name and a class name. Equality and hash
 * code depend on the id alone, so two records with the same id count as one in lists and hashed
 * collections. getImgs gathers the nine picture URLs into one ordered list for display code.
 */
package com.galdeto.bbyclient.todaystudy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudyEntity implements Serializable {
	private String id;
	private String imgurl;//	头像
	private String c9img;
	
	private String c1img;//	图片1
	private String c2img;//	图片2
	private String c3img;//	图片3
	private String c4img;//	图片4
	private String c5img;//	图片5
	private String c6img;//	图片6
	private String c7img;//	图片7
	private String c8img;//	图片8
	private String c1;//	课堂内容
	private String c2;//	课后作业
	private String c3;//	老师提醒
	private String rq;//	日期
	private String opername;//	姓名
	private String classname;//	班级
	

	@Override
	public String toString() {
		// String concatenation turns a null field into the text "null", and with opername "A" and
		// id "7" the result is "A7".
		return opername+id;
	}
	@Override
	public int hashCode() {
		// Must agree with equals: both read only id, so id has to be set before a record is hashed
		// or compared.
		return id.hashCode();
	}
	@Override
	public boolean equals(Object o) {
		return ((StudyEntity)o).id.equals(id);
	}
	
	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getC9img() {
		return c9img;
	}

	public void setC9img(String c9img) {
		this.c9img = c9img;
	}

	
	public String getC1img() {
		return c1img;
	}
	public void setC1img(String c1img) {
		this.c1img = c1img;
	}
	public String getC2img() {
		return c2img;
	}
	public void setC2img(String c2img) {
		this.c2img = c2img;
	}
	public String getC3img() {
		return c3img;
	}
	public void setC3img(String c3img) {
		this.c3img = c3img;
	}
	public String getC4img() {
		return c4img;
	}
	public void setC4img(String c4img) {
		this.c4img = c4img;
	}
	public String getC5img() {
		return c5img;
	}
	public void setC5img(String c5img) {
		this.c5img = c5img;
	}
	public String getC6img() {
		return c6img;
	}
	public void setC6img(String c6img) {
		this.c6img = c6img;
	}
	public String getC7img() {
		return c7img;
	}
	public void setC7img(String c7img) {
		this.c7img = c7img;
	}
	public String getC8img() {
		return c8img;
	}
	public void setC8img(String c8img) {
		this.c8img = c8img;
	}
	public String getC1() {
		return c1;
	}
	public void setC1(String c1) {
		this.c1 = c1;
	}
	public String getC2() {
		return c2;
	}
	public void setC2(String c2) {
		this.c2 = c2;
	}
	public String getC3() {
		return c3;
	}
	public void setC3(String c3) {
		this.c3 = c3;
	}
	public String getRq() {
		return rq;
	}
	public void setRq(String rq) {
		this.rq = rq;
	}
	public String getOpername() {
		return opername;
	}
	public void setOpername(String opername) {
		this.opername = opername;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	/**
	 * Returns a new list of exactly nine entries, in the order c1img through c8img and then c9img.
	 * Null or empty entries are kept, so callers such as TodayAdapter.getImags decide where the
	 * usable images stop.
	 */
	public List<String> getImgs() {
		List<String> dataList = new ArrayList<String>();
		dataList.add(getC1img());
		dataList.add(getC2img());
		dataList.add(getC3img());
		dataList.add(getC4img());
		dataList.add(getC5img());
		dataList.add(getC6img());
		dataList.add(getC7img());
		dataList.add(getC8img());
		dataList.add(getC9img());
		return dataList;
	}
}
