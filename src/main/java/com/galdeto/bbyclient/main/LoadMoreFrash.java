/*
 * Callback interface whose single method is handed the YListView to refresh.
 */
package com.galdeto.bbyclient.main;

public interface LoadMoreFrash {
    public void refrash(YListView yListView);
}
