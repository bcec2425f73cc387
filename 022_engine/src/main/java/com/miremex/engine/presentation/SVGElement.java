package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.gui.SVGCommand;

import java.util.List;

/**
 * Utility framework interface to be implemented by elements that directly correspond to an SVG element
 * (e.g. shape or subshape).
 */
@MireMexInternalAPI
public interface SVGElement {

	/**
	 * This is the identifier that findSVGElement takes to look an element up.
	 */
	@MireMexInternalAPI
	long getSVGId();

	@MireMexInternalAPI
	SVGElement updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode smallestMode, boolean hasHeader,
			SVGElement context, SVGElement field);

	@MireMexInternalAPI
	void resetSVGState();

	@MireMexInternalAPI
	SVGElement findSVGElement(long svgId);

	@MireMexInternalAPI
	void executeUserAction(String actionId);

	@MireMexInternalAPI
	void removeSVGFromOwner(Shape shape);

}
