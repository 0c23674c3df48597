// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The answer to an asynchronous IM call.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
