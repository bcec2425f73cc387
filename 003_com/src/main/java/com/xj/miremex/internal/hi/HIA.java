/*
 * Loads a platform-specific native library once, during class initialization, and exposes a native
 * hash call through it. The static block picks a payload by platform code and variant, turns it
 * into a file with NativeLibraryFile, loads that file and releases the handle. available records
 * whether a payload was chosen, loaded whether the library loaded; createInstance checks the first
 * and getHash the second.
 */
package com.xj.miremex.internal.hi;

import com.miremex.internal.util.PlatformInfo;
import com.miremex.ui.AbstractPayload;
import com.miremex.ui.NativeLibraryFile;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HIA {

  private static final Logger logger = LoggerFactory.getLogger(HIA.class);

  private static final boolean available;

  private static final boolean loaded;

  static {
    AbstractPayload container = null;
    try {
      // Combinations not listed, such as code 456 with a variant other than 1213 or 1415, leave
      // container null, so no library is loaded and createInstance returns null.
      switch (PlatformInfo.getPlatformCode()) {
        case 123: {
          if (PlatformInfo.getPlatformVariant() == 1213) {
            container = new CompressedPayload2();
          } else {
            container = new CompressedPayload3();
          }
          break;
        }
        case 456: {
          if (PlatformInfo.getPlatformVariant() == 1213) {
            container = new PackedPayload();
          } else if (PlatformInfo.getPlatformVariant() == 1415) {
            container = new ResourceStringProvider();
          }
          break;
        }
        case 789: {
          if (PlatformInfo.getPlatformVariant() == 1213) {
            container = new EncodedPayload();
          } else if (PlatformInfo.getPlatformVariant() == 1415) {
            container = new CompressedPayload();
          } else {
            container = new EncodedData();
          }
          break;
        }
      }
    } catch (Exception ex) {
      // A failure while building the payload also leaves container null.
      logger.error("Library container initialization is failed", ex);
    }

    available = container != null;
    boolean libraryLoaded = false;
    if (available) {
      NativeLibraryFile libHandle = null;
      try {
        libHandle = NativeLibraryFile.create(container);
        Runtime.getRuntime().load(libHandle.getFile().getCanonicalPath());
        libraryLoaded = true;
      } catch (Throwable ex) {
        logger.error("Library file creation is failed", ex);
      } finally {
        // The handle is released whether or not loading succeeded; release failures are only
        // logged.
        if (libHandle != null) {
          try {
            libHandle.release();
          } catch (IOException ex) {
            logger.error("Library file release is failed", ex);
          }
        }
      }
    }
    loaded = libraryLoaded;
  }

  private static native byte[] getIH();

  private HIA() {
  }

  public static HIA createInstance() {
    if (available) {
      return new HIA();
    } else {
      return null;
    }
  }

  public byte[] getHash() {
    // An instance can exist with the library unloaded, since available reflects only payload
    // selection; then null is returned instead of calling the native method.
    if (!loaded) {
      return null;
    }
    return getIH();
  }
}
