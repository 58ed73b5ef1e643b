/*
 * Stand-in for the umeng social SDK's error type (com.umeng.socialize.exception.SocializeException);
 * the app only receives it as a callback parameter.
 */
package com.umeng.socialize.exception;

/**
 * A failed social request.
 */
public class SocializeException extends RuntimeException {
}
