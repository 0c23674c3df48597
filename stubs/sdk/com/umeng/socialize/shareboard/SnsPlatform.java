// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves.
// The share board entry the user picked.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    private final SHARE_MEDIA media;

    public SnsPlatform(SHARE_MEDIA media) {
        this.media = media;
    }
}
