// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The tribe (group) service.
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWTribeService {
    /** Answers onSuccess with the List of YWTribeMember of the tribe. */
    void getMembers(IWxCallback callback, long tribeId);
}
