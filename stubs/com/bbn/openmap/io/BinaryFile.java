// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.io;

import java.io.File;

/** File access helpers. */
public final class BinaryFile {
    private BinaryFile() {
    }

    /** Whether the name is an existing file, or a resource on the class path. */
    public static boolean exists(String name) {
        if (name == null) return false;
        if (new File(name).isFile()) return true;
        String res = name.replace('\\', '/');
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = BinaryFile.class.getClassLoader();
        return cl.getResource(res.startsWith("/") ? res.substring(1) : res) != null;
    }
}
