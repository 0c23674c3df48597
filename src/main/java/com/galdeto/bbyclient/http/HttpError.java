/*
 * Turns an HTTP status code into a string of the form "code,description" with a Chinese
 * description, for display as an error message. NetworkUtil's background tasks call it when the
 * HTTP helper returns a status code instead of a response body.
 */
package com.galdeto.bbyclient.http;

public class HttpError {

	/**
	 * Every branch prefixes the code itself, so callers always get the number back. For example,
	 * 404 yields "404," followed by the not-found text.
	 */
	public static String setHttpInternalError(int code)
	{
		String result="";
		switch(code)
		{
    	case 200:
    		result = code+",成功";
    		break;
    	case 201:
    		result = code+",请求成功并且服务器创建了新的资源"; 
    		break;
    	case 202:
    		result = code+",服务器已接受请求，等待处理"; 
    		break;
    	case 203:
    		result = code+",非授权信息"; 
    		break;
    	case 204:
    		result = code+",服务器已处理"; 
    		break;
    	case 205:
    		result = code+",重置内容"; 
    		break;
    	case 206:
    		result = code+",服务器没有完全处理"; 
    		break;
    	case 300:
    		result = code+",没有选择"; 
    		break;
    	// 301 and 302 share one description, as do 401 and 402 below, so the text alone cannot
    	// tell them apart.
    	case 301:
    		result = code+",请求数据不存在"; 
    		break;
    	case 302:
    		result = code+",请求数据不存在"; 
    		break;
    	case 303:
    		result = code+",查看其他位置"; 
    		break;
    	case 304:
    		result = code+",未修改"; 
    		break;
    	case 305:
    		result = code+",使用代理"; 
    		break;
    	case 400:
    		result = code+",错误请求"; 
    		break;
    	case 401:
    		result = code+",未授权"; 
    		break;
    	case 402:
    		result = code+",未授权"; 
    		break;
    	case 403:
    		result = code+",服务器拒绝请求"; 
    		break;
    	case 404:
    		result = code+",未找到"; 
    		break;
    	case 405:
    		result = code+",禁用的方法"; 
    		break;
    	case 406:
    		result = code+",不可接受"; 
    		break;
    	case 407:
    		result = code+",需要代理授权"; 
    		break;
    	case 408:
    		result = code+",请求超时"; 
    		break;
    	case 409:
    		result = code+",数据请求冲突"; 
    		break;
    	case 410:
    		result = code+",资源已删除"; 
    		break;
    	case 411:
    		result = code+",需要有效长度"; 
    		break;
    	case 412:
    		result = code+",未满足前提条件"; 
    		break;
    	case 413:
    		result = code+",请求实体过大"; 
    		break;
    	case 414:
    		result = code+",请求的 URI 过长"; 
    		break;
    	case 415:
    		result = code+",不支持的媒体类型"; 
    		break;
    	case 500:
    		result = code+",服务器出小差"; 
    		break;
    	case 501:
    		result =code+ ",尚未实施"; 
    		break;
    	case 502:
    		result = code+",错误网关"; 
    		break;
    	case 503:
    		result =code+ ",服务不可用"; 
    		break;
    	case 504:
    		result = code+",网关超时"; 
    		break;
    	case 505:
    		result = code+",HTTP 版本不受支持"; 
    		break;
    	// Any code not listed falls here, including 1xx, 416 and above in the 4xx range, 506 and
    	// above, and negative values. For example, 418 becomes "418," plus the unknown-error text.
    	default:
    		result = code+",未知错误";
    		break;
    
		}
		return result;
	}
	
}
