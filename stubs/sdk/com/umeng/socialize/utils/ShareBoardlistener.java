// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves.
// Told which share board entry the user picked.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media);
}
