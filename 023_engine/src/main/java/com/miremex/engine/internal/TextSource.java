package com.miremex.engine.internal;

import java.io.IOException;

/** Text source of any kind
 *
 */
public interface TextSource {
    /**
     * Reading can fail with IOException, which callers must handle.
     */
    String read() throws IOException;
    int count();
}
