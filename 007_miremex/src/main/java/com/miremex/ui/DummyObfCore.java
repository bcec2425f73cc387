/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.miremex.ui;

public class DummyObfCore  {
}
