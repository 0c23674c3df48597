/*
 * Mutable holder for one child: xsid, the shown name xsname, head image URL imgurl and flag.
 * StudentAdapter tests flag with "1".equals, so a null flag counts as unmarked, and isChose only
 * ever writes "1" or "0".
 */
package com.galdeto.bbyclient.studentdian;

/**
 * One child of the roll call. flag is "1" when marked and "0" otherwise.
 */
public class StudentEntity {
    private String xsid;
    private String xsname;
    private String imgurl;
    private String flag;

    public String getXsid() {
        return xsid;
    }

    public void setXsid(String xsid) {
        this.xsid = xsid;
    }

    public String getXsname() {
        return xsname;
    }

    public void setXsname(String xsname) {
        this.xsname = xsname;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
