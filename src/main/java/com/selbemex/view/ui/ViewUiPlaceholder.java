/*
 * An empty class with no fields, constructors or methods.
 */
package com.selbemex.view.ui;

public class ViewUiPlaceholder {
}
