/*
 * Plain holder for one student in the teacher's selection grid. GroupTeacherActivity fills it from
 * server rows, uses xsid as the selection key and toggles flag as the student's selected state.
 */
package com.galdeto.bbyclient.grouring;

/**
 * 学生实体类
 * 
 */
public class GroupStudentEntity {

	private String xsid;//学生id
	private String name;//学生名字
	private String img;
	private String imgnum;//新增的照片
	private boolean flag;
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getImgnum() {
		return imgnum;
	}
	public void setImgnum(String imgnum) {
		this.imgnum = imgnum;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getXsid() {
		return xsid;
	}
	public void setXsid(String xsid) {
		this.xsid = xsid;
	}


}
