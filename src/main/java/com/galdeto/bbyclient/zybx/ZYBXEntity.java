/*
 * Holds one record's values as plain strings, filled by ZYBXActivity from a response map and read
 * by ZYBXAdapter when it binds a row. None of the setters check their input, so any field is null
 * when the response lacks that key.
 */
package com.galdeto.bbyclient.zybx;

public class ZYBXEntity {

	/**
	 * id also serves ZYBXActivity as the artid paging cursor for load more; zzqk and xxtc hold
	 * "，"-separated text that the adapter splits into labels.
	 */
	private String date,//时间
	id,//记录id
	cjhd,//参加活动
	zybx,//在园表现
	rc,//如厕
	xxtc,//学习特长
	jq,//就寝
	jsjy,//教师寄语
	gtnl,//沟通能力
	jlx,//纪律性
	zzqk,//自主情况
	jc;//进餐
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCjhd() {
		return cjhd;
	}
	public void setCjhd(String cjhd) {
		this.cjhd = cjhd;
	}
	public String getZybx() {
		return zybx;
	}
	public void setZybx(String zybx) {
		this.zybx = zybx;
	}
	public String getRc() {
		return rc;
	}
	public void setRc(String rc) {
		this.rc = rc;
	}
	public String getXxtc() {
		return xxtc;
	}
	public void setXxtc(String xxtc) {
		this.xxtc = xxtc;
	}
	public String getJq() {
		return jq;
	}
	public void setJq(String jq) {
		this.jq = jq;
	}
	public String getJsjy() {
		return jsjy;
	}
	public void setJsjy(String jsjy) {
		this.jsjy = jsjy;
	}
	public String getGtnl() {
		return gtnl;
	}
	public void setGtnl(String gtnl) {
		this.gtnl = gtnl;
	}
	public String getJlx() {
		return jlx;
	}
	public void setJlx(String jlx) {
		this.jlx = jlx;
	}
	public String getZzqk() {
		return zzqk;
	}
	public void setZzqk(String zzqk) {
		this.zzqk = zzqk;
	}
	public String getJc() {
		return jc;
	}
	public void setJc(String jc) {
		this.jc = jc;
	}
	
	
	
	
}
