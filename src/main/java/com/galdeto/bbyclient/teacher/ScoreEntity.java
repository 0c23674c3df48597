/*
 * Plain holder of string fields plus a list of further ScoreEntity objects, so instances can nest
 * into a tree of any depth.
 */
package com.galdeto.bbyclient.teacher;

import java.util.List;

public class ScoreEntity {
    /**
     * Capitalised, unlike the other fields; getKpid and setKpid read and write it.
     */
    private String Kpid;
    private String kpname;
    private String maxpf;
    private String flag;
    private String iskp;
    /**
     * Stays null until setList is called; no empty list is created by default.
     */
    private List<ScoreEntity> list;

    public String getKpid() {
        return Kpid;
    }

    public void setKpid(String kpid) {
        Kpid = kpid;
    }

    public String getKpname() {
        return kpname;
    }

    public void setKpname(String kpname) {
        this.kpname = kpname;
    }

    public String getMaxpf() {
        return maxpf;
    }

    public void setMaxpf(String maxpf) {
        this.maxpf = maxpf;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getIskp() {
        return iskp;
    }

    public void setIskp(String iskp) {
        this.iskp = iskp;
    }

    public List<ScoreEntity> getList() {
        return list;
    }

    public void setList(List<ScoreEntity> list) {
        this.list = list;
    }
}
