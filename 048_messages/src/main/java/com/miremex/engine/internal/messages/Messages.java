package com.miremex.engine.internal.messages;

/**
 * Localized strings of the engine. Each public static field is filled from the
 * resource bundle entry whose key equals the field name, so the field names must
 * match the keys of the bundle.
 */
public class Messages extends MessagesBase
{
  public static String j;
  public static String a;
  public static String b;
  public static String c;
  public static String m;
  public static String f;
  public static String n;
  public static String i;
  public static String g;
  public static String l;
  public static String k;
  public static String h;
  public static String d;
  public static String e;
  public static String mj;
  public static String lh;
  public static String df;
  public static String fn;
  public static String dh;
  public static String hh;
  public static String eb;
  public static String hl;
  public static String nd;
  public static String em;
  public static String ak;
  public static String ij;
  public static String gn;
  public static String ab;
  public static String la;
  public static String fj;
  public static String mh;
  public static String bi;
  public static String mg;
  public static String dg;
  public static String ca;
  public static String jg;
  private static final String bundleName = "com.miremex.engine.internal.samessages";

  /**
   * Runs once when the class is first initialized, so every field is filled before any code can
   * read it.
   */
  static
  {
    // The bundle name is written out again here, so keep it equal to bundleName when either
    // changes.
    MessagesBase.initializeMessages("com.miremex.engine.internal.samessages", Messages.class);
  }

  /**
   * Only static fields are used, so no instance is ever created.
   */
  private Messages() {}
}
