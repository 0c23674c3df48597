// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// A conversation listener type (the app only declares fields of it).
package com.alibaba.mobileim.conversation;

public interface IYWSendMessageToContactInBlackListListener {
}
