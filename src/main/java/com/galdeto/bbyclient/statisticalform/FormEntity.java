/*
 * Read-only holder with getters only; dateflag stays a raw string whose meaning is decided
 * wherever it is read.
 */
package com.galdeto.bbyclient.statisticalform;

/**
 * One kind of report: id, name and dateflag (how its date is chosen). QuickAdapter fills it from the server's map, so the fields carry the keys' names.
 */
public class FormEntity {
    private String id;
    private String name;
    private String dateflag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDateflag() {
        return dateflag;
    }
}
