/*
 * Stand-in for the umeng social SDK's follow result (com.umeng.socialize.bean.MultiStatus); the app
 * only receives it as a callback parameter and reads nothing from it.
 */
package com.umeng.socialize.bean;

/**
 * Per-account results of a follow request.
 */
public class MultiStatus {
}
