// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// A connection listener type (the app only declares fields of it).
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {
}
