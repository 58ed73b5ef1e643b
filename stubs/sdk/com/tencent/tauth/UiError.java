/*
 * Stand-in for the Tencent open SDK's UI error (com.tencent.tauth.UiError); the app only receives it
 * as a callback parameter.
 */
package com.tencent.tauth;

/**
 * A failed QQ login.
 */
public class UiError {
}
