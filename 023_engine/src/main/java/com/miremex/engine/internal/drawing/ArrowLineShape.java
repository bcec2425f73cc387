/*
 * Builds a line command from the origin to a given end point and pulls its ends in to leave room
 * for arrowheads. Each end's arrow length is turned into a fraction of the line length.
 * startArrowX/Y/Z is the end point scaled by the start fraction. x/y/z is the end point scaled
 * down by both fractions.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.LineArrowStyle;

import java.awt.Paint;

public final class ArrowLineShape extends ArrowBase {

	public final double x;
	public final double y;
	public final double z;

	public final double startArrowX;
	public final double startArrowY;
	public final double startArrowZ;

	public ArrowLineShape(final Element3DHolder presentation, double lineWidth, float halfLineWidth,
			double xEndPoint,
			double yEndPoint,
			double zEndPoint,
			LineArrowStyle startArrowStyle, float startArrowSize, float startArrowWidth, float startArrowLength,
			LineArrowStyle endArrowStyle, float endArrowSize, float endArrowWidth, float endArrowLength,
			Paint strokePaint)
	{
		super(presentation, lineWidth,
				halfLineWidth,
				startArrowStyle, startArrowSize, startArrowWidth, startArrowLength,
				endArrowStyle, endArrowSize, endArrowWidth, endArrowLength,
				strokePaint, null);

		// A nonzero explicit size leaves that end unshortened. A zero size lets computeArrowSize
		// derive an absolute length from style, half line width, width and length.
		double startFraction = startArrowSize == 0 ? PresentationUtils.computeArrowSize(startArrowStyle, halfLineWidth, startArrowWidth, startArrowLength) : 0F;
		double endFraction = endArrowSize == 0 ? PresentationUtils.computeArrowSize(endArrowStyle, halfLineWidth, endArrowWidth, endArrowLength) : 0F;

		// The length is only needed for the divisions below, so it is computed only when some end
		// shortens the line; otherwise 1 is a harmless placeholder.
		double length = (startFraction > 0 || endFraction > 0) ? Utilities.getLength(xEndPoint, yEndPoint, zEndPoint) : 1;
		// A zero-length line would divide by zero, so shortening is dropped and the points fall
		// back to the origin and the end point.
		if (length == 0.0D) {
			startFraction = endFraction = 0;
		}

		double startArrowFraction = 0;
		if (startFraction > 0) {
			// Math.min caps the start point at the end point when the arrow is longer than the
			// line.
			startArrowFraction = Math.min(startFraction / length, 1);
			startArrowX = xEndPoint * startArrowFraction;
			startArrowY = yEndPoint * startArrowFraction;
			startArrowZ = zEndPoint * startArrowFraction;
		} else {
			startArrowX = startArrowY = startArrowZ = 0;
		}

		if (endFraction > 0) {
			// Example: end (10,0,0), start 2, end 3 gives length 10 and start fraction 0.2, then 1
			// - 0.2 - 0.3 = 0.5, so x is 5. Math.max keeps the result from going negative.
			double endArrowFraction = Math.max((1 - startArrowFraction - endFraction / length), 0);
			x = xEndPoint * endArrowFraction;
			y = yEndPoint * endArrowFraction;
			z = zEndPoint * endArrowFraction;
		} else {
			x = xEndPoint;
			y = yEndPoint;
			z = zEndPoint;
		}
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
