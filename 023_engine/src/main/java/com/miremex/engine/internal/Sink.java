package com.miremex.engine.internal;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

/**
 * A sink is simple interface for passing objects.
 */
@MireMexInternalAPI
public interface Sink
{
	/**
	 * Accepts particular object.
	 * @param o the object for accept
	 */
	@Deprecated
	@MireMexInternalCodegenAPI
	public void accept(Object o);
}
