/*
 * Bean for one award row; all four values, counts and money included, are strings kept exactly as
 * set, so any arithmetic on them needs parsing first, and nothing here checks num against allnum.
 */
package com.galdeto.bbyclient.yjhd;

/**
 * One award row: name, count (num), total (allnum) and money.
 */
public class HJEntity {
    private String allnum;
    private String money;
    private String name;
    private String num;

    public String getAllnum() {
        return allnum;
    }

    public void setAllnum(String allnum) {
        this.allnum = allnum;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
