/*
 * Pairs a tile title (classname) with its stream URL (spnum), as built and read by
 * DepartChoseActivity's grid.
 */
package com.galdeto.bbyclient.monitor;

public class JKEntity {

    private String classname;
    private String spnum;

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getSpnum() {
        return spnum;
    }

    public void setSpnum(String spnum) {
        this.spnum = spnum;
    }
}
