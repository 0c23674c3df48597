/*
 * Mutable holder for one pick-up choice; ShuttleAdapter displays getCwname, while cwid is carried
 * along for the caller.
 */
package com.galdeto.bbyclient.shuttle;

/**
 * One pick-up choice: cwid and its name cwname.
 */
public class ShuttleEntity {
    private String cwid;
    private String cwname;

    public String getCwid() {
        return cwid;
    }

    public void setCwid(String cwid) {
        this.cwid = cwid;
    }

    public String getCwname() {
        return cwname;
    }

    public void setCwname(String cwname) {
        this.cwname = cwname;
    }
}
