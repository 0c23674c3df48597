/*
 * Mutable holder for one settings row, filled through setters; needDiliver defaults to false, so a
 * row gets no divider unless it is set.
 */
package com.galdeto.bbyclient.sz;

/**
 * 设置列表的一行：id 决定这一行的样式与点击后的功能，needDiliver 为行下是否显示分隔条
 */
public class SzEntity {
	private String id;
	private String name;
	private boolean needDiliver;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNeedDiliver() {
		return needDiliver;
	}

	public void setNeedDiliver(boolean needDiliver) {
		this.needDiliver = needDiliver;
	}
}
