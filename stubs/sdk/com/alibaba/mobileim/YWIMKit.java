// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The IM kit of one signed-in user: its core and services.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.tribe.IYWTribeService;

public class YWIMKit {
    private final YWIMCore core = new YWIMCore();

    public YWIMCore getIMCore() {
        return core;
    }

    public IYWContactService getContactService() {
        return core.contactManager;
    }

    public IYWTribeService getTribeService() {
        return core.tribeService;
    }
}
