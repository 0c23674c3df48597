/*
 * Mutable bean for one week-plan dish, filled through setters and read through getters; every
 * field is a string stored and returned unchanged, and nothing here checks that cptype names a
 * known meal.
 */
package com.galdeto.bbyclient.weekfood;

/**
 * One dish of the week plan: image, name, dish id (clid, the server's "cdid"), meal (cptype) and
 * weekday ("1".."7").
 */
public class ThisWeekEntity {
    private String cdimg;
    private String cdname;
    private String clid;
    private String cptype;
    /**
     * Kept as text, so comparing it with a number needs parsing, and nothing here rejects a value
     * outside 1 to 7.
     */
    private String weekday;

    public String getCdimg() {
        return cdimg;
    }

    public void setCdimg(String cdimg) {
        this.cdimg = cdimg;
    }

    public String getCdname() {
        return cdname;
    }

    public void setCdname(String cdname) {
        this.cdname = cdname;
    }

    public String getClid() {
        return clid;
    }

    public void setClid(String clid) {
        this.clid = clid;
    }

    public String getCptype() {
        return cptype;
    }

    public void setCptype(String cptype) {
        this.cptype = cptype;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }
}
