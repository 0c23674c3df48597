/*
 * Orders objects by the integer after the first four characters of their string form, ascending,
 * so "item12" sorts after "item3" because 12-3 is positive.
 */
package com.galdeto.bbyclient.utils;

import java.util.Comparator;

public class CompareUtil implements Comparator<Object> {
	@Override
	public int compare(Object object, Object object2) {
		int index1=Integer.parseInt(object.toString().substring(4));
		int index2=Integer.parseInt(object2.toString().substring(4));
		return index1-index2;
	}
}
