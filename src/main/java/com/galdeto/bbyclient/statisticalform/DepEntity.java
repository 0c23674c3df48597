/*
 * Read-only department id and name with no setters; a field left unfilled stays null.
 */
package com.galdeto.bbyclient.statisticalform;

/**
 * One department. QuickAdapter fills it from the server's map, so the fields carry the keys' names.
 */
public class DepEntity {
    private String depid;
    private String depname;

    public String getDepid() {
        return depid;
    }

    public String getDepname() {
        return depname;
    }
}
