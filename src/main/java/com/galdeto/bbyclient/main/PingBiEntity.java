package com.galdeto.bbyclient.main;

/**
 * 被屏蔽的帖子，与圈子帖子同一组字段
 */
public class PingBiEntity extends QuanZiEntity {
}
