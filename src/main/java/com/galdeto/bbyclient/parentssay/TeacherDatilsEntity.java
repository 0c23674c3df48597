/*
 * Holds one row of the entrustment detail list as strings, filled from the server's map by the
 * detail screen. An entity's identity is aritd alone: equals, hashCode and toString all use it.
 * That is how the screen finds and removes a deleted entry and compares it with the first item.
 */
package com.galdeto.bbyclient.parentssay;

/**
 * <p>Description: 实体类: 嘱托详情实体类 </p>
 */
public class TeacherDatilsEntity {
			private String xjflag;
			private String content;
			private String imgurl;
			private String name;
			private String nowdate;
			private String aritd;
			private String xjid;
			public String getXjid() {
				return xjid;
			}
			public void setXjid(String xjid) {
				this.xjid = xjid;
			}
			public String getAritd() {
				return aritd;
			}
			public void setAritd(String aritd) {
				this.aritd = aritd;
			}
			public String getContent() {
				return content;
			}
			public void setContent(String content) {
				this.content = content;
			}
			public String getImgurl() {
				return imgurl;
			}
			public void setImgurl(String imgurl) {
				this.imgurl = imgurl;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public String getNowdate() {
				return nowdate;
			}
			public void setNowdate(String nowdate) {
				this.nowdate = nowdate;
			}
			
			public String getXjflag() {
				return xjflag;
			}
			public void setXjflag(String xjflag) {
				this.xjflag = xjflag;
			}
			
			@Override
			public String toString() {
				return aritd;
			}
			
			@Override
			public boolean equals(Object o) {
				// Casts without a type check and reads aritd on both sides, so aritd must be set
				// before entities are compared or hashed.
				return ((TeacherDatilsEntity) o).getAritd().equals(aritd);
			}
			
			@Override
			public int hashCode() {
				return aritd.hashCode();
			}
}
