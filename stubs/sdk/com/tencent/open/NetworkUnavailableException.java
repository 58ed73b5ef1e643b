/*
 * Stand-in for the Tencent open SDK's no-network error
 * (com.tencent.open.NetworkUnavailableException); the app only receives it as a callback parameter.
 */
package com.tencent.open;

/**
 * An open API request made without a network.
 */
public class NetworkUnavailableException extends Exception {
}
