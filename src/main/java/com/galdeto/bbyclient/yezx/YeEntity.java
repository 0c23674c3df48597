/*
 * Bean for one article whose equality and hash read only id, so two articles with the same id but
 * different text are the same element in a set or the same map key.
 */
package com.galdeto.bbyclient.yezx;

/**
 * One parenting article. Its identity for equals and hashCode is id alone.
 */
public class YeEntity {
	private String content;
	private String date;
	private String id;
	private String imgurl;
	private String jianjie;
	private String title;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setJianjie(String jianjie) {
		this.jianjie = jianjie;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof YeEntity)) {
			return false;
		}
		String other = ((YeEntity) o).id;
		// Null ids equal each other and hashCode gives them 0, so all id-less articles collapse
		// into one set entry.
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
