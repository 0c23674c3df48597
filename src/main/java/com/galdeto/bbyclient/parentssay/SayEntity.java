/*
 * Holds one post row, as the activity builds it from a server map, with its replies in hf.
 * Equality and hashCode use artid alone, so two rows with the same artid count as the same one in
 * list removal and in hashing, and toString returns the artid.
 */
package com.galdeto.bbyclient.parentssay;

import java.util.List;

public class SayEntity {
    private String content;
    private String nowdate;
    private String nowdate1;
    private String ydflag;
    private String name;
    private String imgurl;
    private String artid;
    private List<HfEntity> hf;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNowdate() {
        return nowdate;
    }

    public void setNowdate(String nowdate) {
        this.nowdate = nowdate;
    }

    public String getNowdate1() {
        return nowdate1;
    }

    public void setNowdate1(String nowdate1) {
        this.nowdate1 = nowdate1;
    }

    public String getYdflag() {
        return ydflag;
    }

    public void setYdflag(String ydflag) {
        this.ydflag = ydflag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }


    public String getArtid() {
        return artid;
    }

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public List<HfEntity> getHf() {
        return hf;
    }

    public void setHf(List<HfEntity> hf) {
        this.hf = hf;
    }

    @Override
    public String toString() {
        return artid;
    }

    /**
     * Both objects need a non-null artid: equals calls the argument's getArtid, and hashCode calls
     * artid.hashCode().
     */
    @Override
    public boolean equals(Object o) {
        SayEntity entity = (SayEntity) o;
        return entity.getArtid().equals(artid);
    }

    @Override
    public int hashCode() {
        return artid.hashCode();
    }
}
