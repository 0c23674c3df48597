/*
 * Lets an adapter choose a layout and view type for each position and item.
 */
package com.galdeto.bbyclient.utils;

public interface MultiItemTypeSupport<T>{
    int getLayoutId(int position, T t);
    int getViewTypeCount();
    int getItemViewType(int postion, T t);
}
