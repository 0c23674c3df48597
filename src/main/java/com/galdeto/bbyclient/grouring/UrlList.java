/*
 * Holds path suffixes, each starting with a port, that callers join after a root address, plus
 * integer codes; URL is a format string taking xjid, updownflag, nowdate, flag and operid.
 */
package com.galdeto.bbyclient.grouring;

/**
 * 成长档案的URL列表
 *
 */

public class UrlList {
    public static final String URL = ":8000/app/app/j_1_0.aspx?xjid=%s&updownflag=%d&nowdate=%s&flag=%d&operid=%s";
    public static final String UPURL = ":8000/app/app/j_1_3.aspx";//上传数据的URL
    public static final String DELETE = ":8000/app/app/j_1_3.aspx";//删除成长档案中的记录

    public static final int ZHUYE = 0;//主页
    public static final int FAMILY = 1;//家园
    public static final int MOMENT = 3;//瞬间
    public static final int SKIY = 4;//天空
    public static final int WORK = 7;//工作
    public static final int GAO = 9;//高清

}
