/*
 * Holds one dish option's id, name, image and type as strings. Equality and hashing rest on id
 * alone, which FoodStypeAdapter relies on when it checks the selection.
 */
package com.galdeto.bbyclient.weekfood;

public class FoodStypeEntity {
    private String id;
    private String nameab ;
    private String cdimg;
    private String cdname;
    private String typeid;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameab() {
        return nameab;
    }

    public void setNameab(String nameab) {
        this.nameab = nameab;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }
    /**
     * Joins id and nameab with no separator; for example, "12" and "ab" give "12ab".
     */
    @Override
    public String toString() {
        return id+nameab;
    }

    // Entities are equal when their ids match
    @Override
    public boolean equals(Object o) {
        FoodStypeEntity fse = (FoodStypeEntity) o;
        return fse.id.equals(id);
    }

    /**
     * Hashes id only, consistent with equals, so entries with the same id share a hash bucket.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
