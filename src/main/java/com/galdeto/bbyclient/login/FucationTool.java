/*
 * Holds three fixed sets of menuid codes, one per role, plus three shared lists of permission rows
 * that HCActivity fills from the server reply. The codes run 1–15, 51–60 and 101–113, so the sets
 * never overlap and a row can match at most one of them. All lists are static and process-wide:
 * HCActivity clears them before a fetch, and the checks here read whatever it last stored.
 */
package com.galdeto.bbyclient.login;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 角色类别 1 家长  2 教师  3 管理
 * 权限标识符
 */
public class FucationTool {

    public static final List<String> jiaList=new ArrayList<>();
    static {//初始化家长权限list
        jiaList.add("1");jiaList.add("2");jiaList.add("3");jiaList.add("4");jiaList.add("5");jiaList.add("6");jiaList.add("7");jiaList.add("8");
        jiaList.add("9");jiaList.add("10");jiaList.add("11");jiaList.add("12");jiaList.add("13");jiaList.add("14");jiaList.add("15");
    }

    public static final List<String> jiaoList=new ArrayList<>();
    static {//初始化教授权限list
        jiaoList.add("51");jiaoList.add("52");jiaoList.add("53");jiaoList.add("54");jiaoList.add("55");jiaoList.add("56");jiaoList.add("57");
        jiaoList.add("58");jiaoList.add("59");jiaoList.add("60");
    }

    public static final List<String> yuanList=new ArrayList<>();
    static {//初始化院长权限list
        yuanList.add("101");yuanList.add("102");yuanList.add("103");yuanList.add("104");yuanList.add("105");yuanList.add("106");
        yuanList.add("107");yuanList.add("108");yuanList.add("109");yuanList.add("110");yuanList.add("111");yuanList.add("112");yuanList.add("113");
    }

    /**
     * Each element is one server row keyed by "menuid"; it stays empty until HCActivity sorts a
     * reply into it.
     */
    public static final List<Map<String,String>> jiaFucation=new ArrayList<>();//家长的权限集合
    public static final List<Map<String,String>> jiaoFucation=new ArrayList<>();//教授的权限集合
    public static final List<Map<String,String>> yuanFucation=new ArrayList<>();//院长的权限集合

    //是否清空权限表
    public static boolean isClean(){
        return jiaFucation.size()==0&&jiaoFucation.size()==0&&yuanFucation.size()==0;
    }

    //是否是签到角色
    public static boolean isHaveQazi(String shenFen){
        if(shenFen.equals("1")){
            for(int i=0;i<jiaFucation.size();i++){
                if(jiaFucation.get(i).get("menuid").equals("2")){
                    return true;
                }
            }
        }
        if(shenFen.equals("2")){
            for(int i=0;i<jiaoFucation.size();i++){
                if(jiaoFucation.get(i).get("menuid").equals("52")){
                    return true;
                }
            }
        }
        if(shenFen.equals("3")){
            for(int i=0;i<yuanFucation.size();i++){
                if(yuanFucation.get(i).get("menuid").equals("110")){
                    return true;
                }
            }
        }
        return false;
    }

}
