/*
 * Stand-in for the umeng social SDK's entity (com.umeng.socialize.bean.SocializeEntity); the app
 * only receives it as a callback parameter and reads nothing from it.
 */
package com.umeng.socialize.bean;

/**
 * The shared item a social request was about.
 */
public class SocializeEntity {
}
