/*
 * Callback a StopLine invokes, passing itself, after each setState call.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public interface StopLineStateChangeListener {

    void onStateChanged(StopLine line);

}
