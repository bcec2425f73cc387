/*
 * A single hook, refresh, for objects updated on demand.
 */
package com.miremex.libraries.pedestrian;

interface Refreshable {
    void refresh();
}
