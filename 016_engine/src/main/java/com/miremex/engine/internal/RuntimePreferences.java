/*
 * Abstract preference source with one process-wide installed instance. getPreference resolves a
 * key in fixed order: the installed instance, then the system property named key plus a suffix,
 * then a bundled properties resource, then the caller's default. All static access synchronizes on
 * the class, which also guards the resource cache.
 */
package com.miremex.engine.internal;

import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

public abstract class RuntimePreferences {

  private static volatile RuntimePreferences instance;

  private static WeakReference<Properties> cachedProperties = new WeakReference<Properties>(null);

  static {
    // During class initialization, loads a class by a decoded name and invokes a decoded-name
    // method on it with one null argument. Any failure is logged and does not stop initialization.
    try {
      // Load a class by name and invoke a static method on it via reflection
      Class loadedClass = Class.forName(new StringDecoder(new long[]{
        -5000578254879456294L,
        -3167900666315314108L,
        473779430453534775L,
        4064733791818945307L,
        4466596800345572521L
      }).toString());
      Method method = loadedClass.getMethod(new StringDecoder(new long[]{
        8211775463029821959L,
        1146567412597190000L
      }).toString(), Object.class);
      method.invoke(loadedClass, new Object[]{null});
    }
    catch (Throwable t) {
      ErrorLogger.logError(t);
    }
  }

  protected static synchronized void setInstance(RuntimePreferences value) {
    instance = value;
  }

  protected static synchronized RuntimePreferences getInstance() {
    return instance;
  }

  protected abstract String getProperty(String key);

  public static synchronized String getPreference(String key, String defaultValue) {
    String ret = null;
    // The installed instance wins over system properties and the bundled resource.
    if (instance != null) {
      ret = instance.getProperty(key);
    }
    if (ret != null) {
      return ret;
    }

    try {
      final String sysKey = key + MireMexRuntimePreferences.SYSTEM_PROP_SUFFIX_XJAL;
      if (System.getSecurityManager() == null) {
        ret = System.getProperty(sysKey);
      }
      else {
        // With a security manager present, the read runs inside doPrivileged. Any failure is
        // logged and falls through to the resource.
        ret = (String)AccessController.doPrivileged(new PrivilegedAction() {
          private String readSystemProperty() {
            return System.getProperty(sysKey);
          }

          @Override
          public Object run() {
            return readSystemProperty();
          }
        });
      }
    }
    catch (Throwable t) {
      ErrorLogger.logError(t);
    }
    if (ret != null) {
      return ret;
    }

    // The weak reference lets the loaded properties be reclaimed. A later miss reloads the
    // resource.
    Properties props = cachedProperties.get();
    if (props == null) {
      props = new Properties();
      try {
        InputStream is = Engine.class.getResourceAsStream(new StringDecoder(new long[]{
          3529873880786437635L,
          -7238812618493870436L,
          -7644394044463086917L
        }).toString());
        // A missing resource or an IOException leaves an empty Properties, which is still cached
        // until collected.
        if (is != null) {
          try {
            props.load(is);
          }
          finally {
            is.close();
          }
        }
      }
      catch (IOException e) {
      }
      cachedProperties = new WeakReference<Properties>(props);
    }
    ret = props.getProperty(key);
    if (ret != null) {
      return ret;
    }

    // May be null if the caller passed null and no source had the key.
    return defaultValue;
  }
}
