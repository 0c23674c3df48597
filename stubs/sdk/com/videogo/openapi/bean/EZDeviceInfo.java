// Stand-in for the EZVIZ open SDK (com.videogo), the cloud camera SDK, which no registry serves.
// One device of the account (a field type only).
package com.videogo.openapi.bean;

public class EZDeviceInfo {
}
