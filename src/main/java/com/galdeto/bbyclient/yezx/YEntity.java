/*
 * Two YEntity rows are equal when their ids match, both null included, so a HashSet or
 * List.contains treats rows with one id as one, whatever their titlename.
 */
package com.galdeto.bbyclient.yezx;

/**
 * One campus news row. Its identity for equals and hashCode is id alone.
 */
public class YEntity {
	private String id;
	private String titlename;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitlename() {
		return titlename;
	}

	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof YEntity)) {
			return false;
		}
		String other = ((YEntity) o).id;
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
