package com.miremex.engine.internal;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

/**
 * Interface for objects whose owner back-reference can be restored.
 *
 * @exclude
 */
@MireMexInternalAPI
public interface OwnerRestorable {


    /**
     * Restores the back-reference to the owner.
     *
     * @param owner back-referenced object
     */
    @Deprecated
    @MireMexInternalCodegenAPI
    void restoreOwner(Object owner);

}
