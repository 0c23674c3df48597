// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// A contact as the local contact cache keeps it.
package com.alibaba.mobileim.contact;

public interface IYWDBContact extends IYWContact {
}
