/*
 * Holds server base addresses as public static strings and builds login URLs from them. Every
 * address except BASE and ROOT passes through host, so setting the bby.server property before the
 * class loads points all of them at that one server. The fields are not final, and getLoginURL1
 * and getLoginURL2 read them on each call.
 */
package com.galdeto.bbyclient.utils;

public class URLList {
    public URLList() {
        // Throwing keeps the class from being instantiated.
        throw new AssertionError();
    }

    public static String BASE = ""; 
    /**
     * BASE and ROOT start empty and skip host; while ROOT is empty, URLEncodedUtil.format returns
     * only the target and query.
     */
    public static String ROOT = "";
    public static String LOGIN_1 = host("http://203.0.113.10");
    public static String LOGIN_2 = host("http://203.0.113.10");
    /**
     * The path is appended after host, so with an override value S the field becomes S +
     * "/SchoolBus".
     */
    public static String XCROOT = host("https://test-server.example") + "/SchoolBus";
    //其他固定地址（端口由调用处拼接）
    public static String HOST_1 = host("http://203.0.113.1");
    public static String HOST_20 = host("http://203.0.113.20");
    public static String APP = host("http://app.example");
    public static String CLIENT_PORTAL = host("http://www.client-portal.example");
    public static String PARENTING_PORTAL = host("http://www.parenting-portal.example");
    public static String CHILDCARE_PORTAL = host("http://www.childcare-portal.example");
    public static String APP_HOST = host("http://www.app-host.example");
    public static String KINDERGARTEN = host("http://www.kindergarten.example");
    public static String SERVICE = host("https://service.example");
    //广告
    public static String AD_1 = host("https://api.example");
    public static String AD_2 = host("https://ads.example");
    //支付中心
    public static String PAY = host("https://api.paycenter.example");
    public static String PAY_TEST = host("https://pay-test.example");
    public static String PAYMENT = host("https://api.payment.example");
    //新风数据
    public static String AIR = host("http://airdata.example");

    /**
     * 系统属性 bby.server（如 "http://127.0.0.1"）设置时替换主机部分，否则用代码中的地址
     */
    private static String host(String address) {
        String server = System.getProperty("bby.server");
        // An unset or empty property keeps the literal address; otherwise the property value
        // replaces the whole argument.
        return server == null || server.isEmpty() ? address : server;
    }
    
    
    //登录部分
    public static String getLoginURL1(){
    	// The port and path are appended at call time, giving LOGIN_1 + ":8000/jk/login.aspx".
    	return LOGIN_1 + ":8000/jk/login.aspx";
    }
    
    //备用连接
    public static String getLoginURL2(){
    	return LOGIN_2 + ":8000/jk/login.aspx";
    }
    
    
}
