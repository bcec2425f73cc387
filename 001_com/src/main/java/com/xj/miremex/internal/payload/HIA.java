/*
 * Picks a bundled native library payload that matches the platform's OS and architecture codes,
 * then extracts it to a file, loads it into the JVM and deletes the file, all once when the class
 * initializes. Two flags record whether a payload was chosen and whether loading succeeded.
 * Callers must handle null from both createInstance and getHash.
 */
package com.xj.miremex.internal.payload;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.ui.ExtractedLibrary;
import com.miremex.ui.LibraryPayload;
import com.miremex.util.ErrorHandlingUtils;

import java.io.IOException;

public class HIA {
    /**
     * True when the switch chose a payload, and only then does createInstance return an object.
     */
    private static final boolean supported;
    /**
     * True only when extraction and Runtime.load both completed without throwing.
     */
    private static final boolean loaded;

    static {
        LibraryPayload libraryHierarchy = null;

        try {
            // Pick the bundled native library for the current platform and architecture
            switch (PlatformInfo.getOsCode()) {
                // Any OS code not listed leaves the payload null, which marks the class
                // unsupported.
                case 123:
                    if (PlatformInfo.getArchCode() == 1213)
                        libraryHierarchy = new EncodedPayload2();
                    else
                        libraryHierarchy = new EncodedPayload3();
                    break;
                case 456:
                    libraryHierarchy = new EncodedPayload();
                    break;
                case 789:
                    if (PlatformInfo.getArchCode() == 1213)
                        libraryHierarchy = new EncodedBlob();
                    else
                        libraryHierarchy = new CompressedPayload();
                    break;
            }
        } catch (Exception e) {
            // Failures here are logged rather than rethrown, so class initialization still
            // completes.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        supported = libraryHierarchy != null;

        boolean libInstalled = false;
        if (supported) {
            ExtractedLibrary library = null;
            try {
                library = ExtractedLibrary.extract(libraryHierarchy);
                Runtime.getRuntime().load(library.getFile().getCanonicalPath());
                libInstalled = true;
            } catch (Throwable e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            } finally {
                if (library != null)
                    try {
                        // The extracted file is deleted whether or not loading succeeded.
                        library.delete();
                    } catch (IOException e) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
                                e);
                    }
            }
        }
        loaded = libInstalled;
    }

    private static native byte[] getIH();

    private HIA() {
    }

    public static HIA createInstance() {
        return supported ? new HIA() : null;
    }

    /**
     * Returns a byte array which includes computed hash or null if hashing was impossible.
     */
    public byte[] getHash() {
        // The native method is called only after a successful load, because calling it unlinked
        // would throw UnsatisfiedLinkError.
        return !loaded ? null : getIH();
    }
}
