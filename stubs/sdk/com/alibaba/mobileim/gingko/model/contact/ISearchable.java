// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Something the contact search can find.
package com.alibaba.mobileim.gingko.model.contact;

public interface ISearchable {
}
