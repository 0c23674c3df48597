/*
 * Serializable holder for one date group: its date, its picture count as text and its ImgData
 * entries. GroupNextActivity builds it and passes it on through Bundle.putSerializable.
 */
package com.galdeto.bbyclient.grouring;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 日期实体类
 * 
 */
public class GroupEntity implements Serializable{
	private String date; // 日期
	private String imgnum; // 图片的总数量
	private List<ImgData> list;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getImgnum() {
		return imgnum;
	}
	public void setImgnum(String imgnum) {
		this.imgnum = imgnum;
	}
	public List<ImgData> getList() {
		return list;
	}
	public void setList(List<ImgData> list) {
		this.list = list;
	}
	
}
