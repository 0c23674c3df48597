// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Clears the IM's cached data.
package com.alibaba.mobileim.utils;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWCacheService {
    void clearCache(IWxCallback callback);
}
