/*
 * Declares an empty public class with no fields or methods.
 */
package com.selbemex.net.protocol;

public class ccc {

}
