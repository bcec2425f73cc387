/*
 * Finds, per class, the fields that must be handled specially during serialization, and whether
 * the class declares its own stream hooks, then caches that answer. getFieldInfo checks the
 * class's own declared fields and then recurses up the superclass chain, merging each ancestor's
 * cached result into the subclass's entry. hasCustomSerialization and hasDeclaredMethod supply the
 * flag for custom stream methods. The cache is a plain HashMap with no locking, so callers must
 * not share one instance across threads. clearAccessible undoes the setAccessible calls made while
 * filling it.
 */
package com.miremex.engine.internal;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class CustomSerializationCache {

  private static final String writeMethodName = new StringDecoder(new long[]{
    -7133440330882413041L,
    -4927381586906310069L,
    -5330722028909765937L
  }).toString();
  private static final String readMethodName = new StringDecoder(new long[]{
    -4964036750391236341L,
    7895736177566202968L,
    490073950391797536L
  }).toString();

  /**
   * Holds one entry per class ever queried, superclasses included. Classes with nothing to report
   * all share the single emptyInfo instance.
   */
  private Map<Class<?>, FieldInfo> cache = new HashMap<Class<?>, FieldInfo>();

  /**
   * A cache miss builds the entry for type and for every ancestor not yet cached, so the first
   * call on a deep hierarchy walks the whole chain.
   */
  public FieldInfo getFieldInfo(Class<?> type) {
    FieldInfo fieldInfo = cache.get(type);
    if (fieldInfo == null) { // not in the cache yet
      // I want to avoid allocation when there is nothing to store,
      boolean hasCustom = false;
      Map<String, Field> fieldCache = new LinkedHashMap<String, Field>();
      for (Field f : type.getDeclaredFields()) {
        MireMexCustomSerialization anno = f.getAnnotation(MireMexCustomSerialization.class);
        // A field is selected only if it is annotated with mode REFERENCE, is transient and is not
        // static. Annotated fields that fail the modifier test produce a warning instead.
        if (anno != null && anno.value() == MireMexCustomSerializationMode.REFERENCE) {
          int mod = f.getModifiers();
          if ((mod & Modifier.TRANSIENT) == Modifier.TRANSIENT &&
              (mod & Modifier.STATIC) == 0) {
            try {
              // If making the field accessible throws, the exception is swallowed and the field is
              // silently left out of the map.
              f.setAccessible(true);
              // The key is the canonical class name plus the field name, for example
              // "com.x.A:count". This keeps equally named fields of a class and its superclass
              // apart. For local or anonymous classes getCanonicalName returns null, which gives
              // keys such as "null:count".
              String name = type.getCanonicalName() + ":" + f.getName();
              fieldCache.put(name, f);
            }
            catch (Exception s) {
            }
          } //when inappropriate
          else {
            // Prints a warning built from a decoded format string and "typeName : field". The
            // field is not added to the map.
            System.err.println(SharedUtils.formatSafe(new StringDecoder(new long[]{
              8481513284355131268L,
              -3686094371019164307L,
              1333318343986239741L,
              1989883197607893420L,
              1059445040450187414L,
              2411083867422858446L,
              5552057769008099455L,
              -883065683316508037L,
              4792443918436230954L,
              -9118414014014304464L,
              -3118738181439784687L,
              3129769737814189341L,
              7845127399864434450L,
              -1411115304326178700L
            }).toString(),
            (type.getName() + " : " + f)));
          } //if mod not transient
        } //if annotation set to reference
      } //iterate over type declared fields
      // Recursion stops at a class whose superclass is null. The ancestor's fields are appended
      // after this class's own fields, so the LinkedHashMap iterates from subclass to superclass.
      Class<?> superType = type.getSuperclass();
      FieldInfo superTypeInfo = superType != null ? getFieldInfo(superType) : null;
      if (superTypeInfo != null) {
        fieldCache.putAll(superTypeInfo.fields);
        hasCustom |= superTypeInfo.hasCustom;
      }

      // Reuses the shared immutable empty map when no fields were found, so nothing is allocated
      // for the common case.
      Map<String, Field> unmodifiableFields = fieldCache.isEmpty() ? emptyFields : Collections.unmodifiableMap(fieldCache);
      hasCustom |= hasCustomSerialization(type);
      // Returns the shared emptyInfo only when there are no fields and no class in the chain has
      // custom methods. Otherwise a new entry is built with the flag inherited from ancestors.
      fieldInfo = (unmodifiableFields.isEmpty() && !hasCustom) ?
                  emptyInfo :
                  new FieldInfo(unmodifiableFields, hasCustom);
      cache.put(type, fieldInfo);
      return fieldInfo;
    } //if found in cache
    else {
      return fieldInfo;
    }
  } //getFieldInfo(...)
  
  /**
   * True only for types assignable to Presentable, other than Presentable itself, that declare a
   * read hook taking ObjectInputStream or a write hook taking ObjectOutputStream. Inherited hooks
   * are picked up through the superclass merge in getFieldInfo, not here.
   */
  private static boolean hasCustomSerialization(final Class<?> klass) {
    if (Presentable.class.isAssignableFrom(klass) && klass != Presentable.class) {
      if (hasDeclaredMethod(klass, readMethodName, ObjectInputStream.class) ||
          hasDeclaredMethod(klass, writeMethodName, ObjectOutputStream.class)) {
        return true;
      }
    }

    return false;
  }

  /**
   * getDeclaredMethod sees methods of any access declared on clazz itself but not inherited ones.
   * A SecurityException prints its stack trace and counts as absent.
   */
  private static boolean hasDeclaredMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) {
    try {
      clazz.getDeclaredMethod(methodName, paramTypes);
      return true;
    }
    catch (SecurityException e) {
      e.printStackTrace();
    }
    catch (NoSuchMethodException e) {
    }
    return false;
  }

  /**
   * Resets accessibility on every cached field and ignores any failure. Entries stay in the cache,
   * so fields returned from it afterwards are no longer accessible.
   */
  public void clearAccessible() {
    for (FieldInfo fi : cache.values()) {
      for (Field f : fi.fields.values()) {
        try {
          f.setAccessible(false);
        }
        catch (Exception e) {}
      }
    }
  }

  private static final Map<String, Field> emptyFields = Collections.emptyMap();
  private static final FieldInfo emptyInfo = new FieldInfo(emptyFields, false);
  
  /**
   * fields maps "Class:field" keys to reflective fields of the whole class chain and is
   * unmodifiable. hasCustom is true if any class in the chain declares a custom hook.
   */
  static class FieldInfo {
    private FieldInfo(Map<String, Field> fields, boolean hasCustom) {
      this.fields = fields;
      this.hasCustom = hasCustom;
    }
    final boolean isNonEmpty() { return !fields.isEmpty(); }
    
    final Map<String, Field> fields;
    final boolean hasCustom;
  }
}
