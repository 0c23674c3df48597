package com.galdeto.bbyclient.utils;

public class URLList {
    public URLList() {
        throw new AssertionError();
    }

    public static String BASE = ""; 
    public static String ROOT = "";
    public static String LOGIN_1 = "http://203.0.113.10";
    public static String LOGIN_2 = "http://203.0.113.10";
    public static String XCROOT = "https://test-server.example/SchoolBus";
    
    
    //登录部分
    public static String getLoginURL1(){
    	return LOGIN_1 + ":8000/jk/login.aspx";
    }
    
    //备用连接
    public static String getLoginURL2(){
    	return LOGIN_2 + ":8000/jk/login.aspx";
    }
    
    
}
