package com.miremex.engine.internal;

/** Where text is written, value by value: 035's {@link PrintSink} under the name 034 gives it. */
interface DataWriter extends PrintSink {
}
