/*
 * Holds the payment app id and a mutable static pay type, initially 1.
 */
package com.galdeto.bbyclient.paycenter;

public class PayConstants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";// 微信APP_ID
	public static int PAY_TYPE = 1;
	
}
