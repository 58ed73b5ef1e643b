/*
 * Declares an empty class with no fields or methods.
 */
package com.selbemex.view.manager;

public class PlaceholderManager {
}
