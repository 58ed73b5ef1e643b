/*
 * Stand-in for the umeng social SDK's request type (com.umeng.socialize.controller.RequestType).
 */
package com.umeng.socialize.controller;

/**
 * Kind of social service.
 */
public enum RequestType {
	SOCIAL
}
