// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// A tribe (group) listener type (the app only declares fields of it).
package com.alibaba.mobileim.gingko.presenter.tribe;

public interface IYWTribeChangeListener {
}
