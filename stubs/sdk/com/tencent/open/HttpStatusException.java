/*
 * Stand-in for the Tencent open SDK's HTTP status error (com.tencent.open.HttpStatusException); the
 * app only receives it as a callback parameter.
 */
package com.tencent.open;

/**
 * An open API answer with a failing HTTP status.
 */
public class HttpStatusException extends Exception {
}
