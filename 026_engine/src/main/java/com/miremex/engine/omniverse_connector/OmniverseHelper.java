package com.miremex.engine.omniverse_connector;

/**
 * Helpers for USD prim paths.
 */
public class OmniverseHelper
{
  /** Joins two prim paths with one separator: ("Agent5", "Body") gives "Agent5/Body". */
  public static String combineUsdPaths(String parent, String child)
  {
    final String head = parent.endsWith("/") ? parent.substring(0, parent.length() - 1) : parent;
    final String tail = child.startsWith("/") ? child.substring(1) : child;
    return head + "/" + tail;
  }
}
