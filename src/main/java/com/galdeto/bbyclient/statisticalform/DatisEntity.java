/*
 * Read-only holder of six string cells r1 to r6; with no setters, values arrive only through the
 * map filling, and a column the map lacks stays null.
 */
package com.galdeto.bbyclient.statisticalform;

/**
 * One row of a report, up to six columns. QuickAdapter fills it from the server's map, so the fields carry the keys' names.
 */
public class DatisEntity {
    private String r1;
    private String r2;
    private String r3;
    private String r4;
    private String r5;
    private String r6;

    public String getR1() {
        return r1;
    }

    public String getR2() {
        return r2;
    }

    public String getR3() {
        return r3;
    }

    public String getR4() {
        return r4;
    }

    public String getR5() {
        return r5;
    }

    public String getR6() {
        return r6;
    }
}
