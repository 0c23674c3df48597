/*
 * Holds one teacher-list row: jsname, content, artid and a flag that starts false. toString
 * returns jsname.
 */
package com.galdeto.bbyclient.shuttle;

public class ShuttleTeacherEntity {
    private String jsname;
    private String content;
    private String artid;
    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    private boolean flag = false;

    public String getArtid() {
        return artid;
    }

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getJsname() {
        return jsname;
    }

    public void setJsname(String jsname) {
        this.jsname = jsname;
    }

    @Override
    public String toString() {
        return jsname;
    }

    /**
     * hashCode and equals read only artid, which must be non-null; equals casts its argument, so
     * it expects another ShuttleTeacherEntity.
     */
    @Override
    public int hashCode() {
        return artid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        ShuttleTeacherEntity entity = (ShuttleTeacherEntity)obj;
        return  entity.artid.equals(artid);
    }
}
