/*
 * Data holder for one teacher: class name, new image count, teacher id and teacher name. All four
 * are Strings, including the image count, which TeacherAdapter shows directly as text.
 */
package com.galdeto.bbyclient.grouring;

/*
 * 成长档案中的老师
 */
public class TeacherEntity {

	private String classname; // 班级名称
	private String imgnum; // 新上传图片数量
	private String operid; // 老师id
	private String opername; // 老师姓名

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getImgnum() {
		return imgnum;
	}

	public void setImgnum(String imgnum) {
		this.imgnum = imgnum;
	}

	public String getOperid() {
		return operid;
	}

	public void setOperid(String operid) {
		this.operid = operid;
	}

	public String getOpername() {
		return opername;
	}

	public void setOpername(String opername) {
		this.opername = opername;
	}
}
