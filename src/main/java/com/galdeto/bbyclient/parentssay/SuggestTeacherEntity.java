/*
 * Holds a suggestion's text, image, date and child name as raw strings, with its replies as
 * HfEntity objects. getHf returns the live list, so changing it changes the entity.
 */
package com.galdeto.bbyclient.parentssay;

import java.util.ArrayList;
import java.util.List;

/**
 * One suggestion with the child's name and its replies. hf is never null.
 */
public class SuggestTeacherEntity {
    private String content;
    private String imgurl;
    private String nowdate;
    private String xsname;
    private List<HfEntity> hf = new ArrayList<HfEntity>();

    public String getContent() {
        return content;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getNowdate() {
        return nowdate;
    }

    public String getXsname() {
        return xsname;
    }

    public List<HfEntity> getHf() {
        return hf;
    }
}
