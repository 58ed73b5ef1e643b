/*
 * Empty base type whose subclasses inherit Serializable.
 */
package com.selbemex.view.base;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
