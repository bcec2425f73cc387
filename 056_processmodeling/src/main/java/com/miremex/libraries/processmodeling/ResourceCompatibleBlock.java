package com.miremex.libraries.processmodeling;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Port;

/**
 * A block a seize can look through upstream: answers which of its in ports the agents leaving
 * through the given out port came from.
 */
@MireMexInternalAPI
public interface ResourceCompatibleBlock
{
	InPort getInPort(Port<?, ?> port);
}
