package com.galdeto.bbyclient.parentssay;

/**
 * One reply to a message: who wrote it (name, head image, xjflag), when, and the text.
 */
public class HfEntity {
    private String content;
    private String imgurl;
    private String name;
    private String nowdate;
    private String xjflag;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNowdate() {
        return nowdate;
    }

    public void setNowdate(String nowdate) {
        this.nowdate = nowdate;
    }

    public void setXjflag(String xjflag) {
        this.xjflag = xjflag;
    }
}
