/*
 * Dispatching this calls the visitor's doEnd hook instead of a visit overload.
 */
package com.miremex.engine.internal.drawing;

public final class EndCommand extends DrawCommand {

	@Override
	final void accept(RenderVisitor visitor) {  
		visitor.doEnd();
	}

}
