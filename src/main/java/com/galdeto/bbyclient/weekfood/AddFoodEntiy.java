/*
 * Mutable bean whose two string fields are stored and returned exactly as passed to the setters,
 * with no validation; a field never set reads as null.
 */
package com.galdeto.bbyclient.weekfood;

/**
 * One dish type of the menu: typeid and typename.
 */
public class AddFoodEntiy {
    private String typeid;
    private String typename;

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }
}
