/*
 * Declares an empty, package-private class with no members or behavior.
 */
package com.miremex.ui;

class EmptyHolder{}
