package com.selbemex.pbean;

/**
 * 平台好友列表的应答（m=Mob_member&a=adf）；代码没有读取它的任何属性
 */
public class PlatFriendList {
}
