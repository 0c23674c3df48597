package com.galdeto.bbyclient.common;

/**
 * 标志接口，实现这接口的子类和子类中的信息将不会被代码混淆导致名字改变。
 */
public interface NotObfuscateInterface {
}
