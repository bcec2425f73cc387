package com.miremex.engine.internal;

public class ModelDbMessages extends MessageBundle {
   private static final String bundleName = "com.miremex.engine.internal.model_db_messages";
   // Field names are the keys of the message bundle and are filled in by name
   public static String d;
   public static String i;
   public static String h;
   public static String f;
   public static String j;
   public static String e;
   public static String g;
   public static String n;
   public static String l;
   public static String k;
   public static String b;

   /**
    * Only the static fields are used; no instances are created.
    */
   private ModelDbMessages() {
   }

   static {
      // This literal duplicates bundleName, so rename both together.
      MessageBundle.initializeMessages("com.miremex.engine.internal.model_db_messages", ModelDbMessages.class);
   }
}
