/*
 * Models one end of a segmented connection where it meets a junction, taking a base point, a
 * direction and a normal from the element's first or last non-zero-length path segment.
 * calculatePoints fills base, rightNormal, directionToJunction and angle during construction. The
 * getters and point helpers then offset from base along those vectors. createRightSideSegments
 * links this end's right edge to a target end's left edge by building a point list in
 * createPointList and handing it to SegmentFactory. updateSegmentEnds recomputes each end's angle
 * around the ends' common center and sorts them by that angle, in descending order.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.LineSegment;
import com.miremex.ui.SegmentFactory;
import com.miremex.ui.PathSegment;
import com.miremex.ui.ArcGeometry;
import com.miremex.ui.ArcSegment;
import com.miremex.ui.GeometryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the corner (end point) of a segment in segmented element model located at given junction.
 * Allows calculation of lines that are perpendicular to the segment from the junction and geometry of the corner.
 */
public class SegmentEnd<T extends ISegmentModel & IMovable & IConnection> implements Comparable<SegmentEnd<?>> {
	
	/**
	 * Tangent end length.
	 */
	public static final double TANGENT_LENGTH = 10;
	
	protected T element;
	protected GPrecisionPoint base;
	
	protected boolean source;
	protected GVector directionToJunction;
	protected GVector rightNormal;
	protected double angle;
	
	/**
	 * Half of the spread across the end: the left and right end points lie this far on either side
	 * of base along rightNormal, so the default 0 puts both on base.
	 */
	protected double width = 0;
	
	public SegmentEnd( T e, OMAbstractGraphicalElement refjunction ) {
		// The end counts as the source end only when the element's source is this same junction
		// object.
		this(e, refjunction, e.getSource() == refjunction);
	}
	
	public SegmentEnd( T element, OMAbstractGraphicalElement refjunction, boolean source ) {
		// base must exist before calculatePoints runs, since the line branch writes into it; the
		// arc branch replaces it instead.
		this.base = new GPrecisionPoint();
		
		this.element = element;
		this.source = source;
		
		calculatePoints(refjunction, element, source);
	}
	
	protected void calculatePoints(OMAbstractGraphicalElement refjunction, T e, boolean source) {
		List<PathSegment> segments = e.getSegments();
		int nSegments = segments.size();
		
		// Source ends read the first segment, target ends the last one.
		int index = source ? 0 : nSegments-1;
		PathSegment segment = segments.get(index);
		
		//skip zero-length segments at the end, moving towards the other end
		if (nSegments>1) {
			int i = index;
			// The first pass re-reads the same segment, then each pass steps one place inward; the
			// loop stops at the first non-zero segment or when i leaves the list, keeping the last
			// segment read.
			while ( GeometryHelper.isZero(segment.getLength()) && i>=0 && i<=nSegments-1) {
				segment = segments.get(i);
				i+=source?1:-1;
			}
		}
		
		//calculate direction
		GVector d = null;
		
		if (GeometryHelper.isZero(segment.getLength())) {
			// base is not set on this path, so it keeps its default location until the translation
			// below.
			d = new GVector(1, 0);  //if all segments have zero length, use arbitrary direction
		}
		else if ( segment instanceof LineSegment) {
			LineSegment lineSegment = (LineSegment) segment;
			// A unit vector from the line's start to its end; base takes the start for a source
			// end, otherwise the end.
			d = GeometryHelper.createVector( lineSegment.getStart(), lineSegment.getEnd(), 1 );
			base.setPreciseLocation( source ? lineSegment.getStart() : lineSegment.getEnd() );
		}
		else if ( segment instanceof ArcSegment) {
			ArcGeometry arc = null;
			ArcSegment ArcSegment = (ArcSegment) segment;
			
			// An arc with zero radius or zero extent adds nothing, so the other arc is used
			// whichever end this is.
			if ( GeometryHelper.isZero(ArcSegment.getFirstArc().radius) || GeometryHelper.isZero(ArcSegment.getFirstArc().angleExtent) ) {
				arc = ArcSegment.getSecondArc();
			}
			else if ( GeometryHelper.isZero(ArcSegment.getSecondArc().radius) || GeometryHelper.isZero(ArcSegment.getSecondArc().angleExtent) ) {
				arc = ArcSegment.getFirstArc();
			}
			else {
				arc = source ? ArcSegment.getFirstArc() : ArcSegment.getSecondArc();
			}
			
			// Source ends sit at the arc's start angle and target ends at start plus extent; for
			// example, start 90 with extent -45 gives 45 degrees.
			double sAngle = arc.startAngle + (source ? 0 : arc.angleExtent); //start/end angle
			double angleRad = Math.toRadians( sAngle );
			
			double cx = arc.centerX + arc.radius * Math.cos(angleRad);
			// y is subtracted, so angles grow counterclockwise with y pointing down; at 90 degrees
			// with radius 5 the point lies 5 above the center.
			double cy = arc.centerY - arc.radius * Math.sin(angleRad);
			
			base = new GPrecisionPoint(cx, cy);
			d = GeometryHelper.getUnitVector( new GPrecisionPoint( arc.centerX, arc.centerY ), base );
			// The radial unit vector is negated for negative extents, so its sign follows the
			// arc's turning sense.
			GeometryHelper.scale( d, Math.signum(arc.angleExtent) );
		}
		
		double x = e.getX();
		double y = e.getY();
		if (refjunction!=null) {
			x -= refjunction.getX();
			y -= refjunction.getY();
		}
		// Moves base from element-local coordinates to coordinates relative to the junction; when
		// refjunction is null it is offset by the element's position only.
		base.translate( x, y );
		
		rightNormal = d;
		directionToJunction = rightNormal.getOrthogonalComplement();
		
		if (source) {
			// Source ends negate rightNormal and target ends negate directionToJunction.
			GeometryHelper.scale( rightNormal, -1 );
		}
		else {
			GeometryHelper.scale( directionToJunction, -1 );
		}
		
		// After the translation the junction sits at the origin, so the first angle is measured
		// around the junction.
		updateAngle( GeometryHelper.ORIGIN );	
	}
	
	public void updateAngle(GPrecisionPoint findobj) {
		angle = GeometryHelper.getAngle( GeometryHelper.BASE_DIRECTION, new GVector(findobj, base) );
	}
	
	public double getAngle() {
		return angle;
	}
	
	@Override
	public int compareTo( SegmentEnd<?> o ) {
		// The arguments are swapped, so sorting puts ends in descending angle order.
		return Double.compare(o.angle, angle);
	}
	
	public T getElement() {
		return element;
	}
	public double getWidth() {
		return width;
	}
	public GPrecisionPoint getBasePoint() {
		return base;
	}	
	public boolean isSource() {
		return source;
	}

	public GVector getDirection() {
		return directionToJunction;
	}

	public GVector getRightNormal() {
		return rightNormal;
	}
	
	public GPrecisionPoint getPoint(double distance) {
		// Copies base so that moving along rightNormal never shifts the stored base; a negative
		// distance moves the opposite way.
		return GeometryHelper.moveAlong( new GPrecisionPoint(base), rightNormal, distance );
	}
	
	public GPrecisionPoint getTangentPoint( GPrecisionPoint startPoint, double distance ) {
		return GeometryHelper.moveAlong( new GPrecisionPoint(startPoint), directionToJunction, distance );
	}
	
	public GPrecisionPoint getRightEndPoint() {
		return getPoint( getWidth() );
	}
	
	public GPrecisionPoint getLeftEndPoint() {
		return getPoint( -getWidth() );
	}
	
	public List<PathSegment> createBaseSegments() {
		List<PathSegment> result = new ArrayList<PathSegment>();
		
		GPrecisionPoint left = getLeftEndPoint();
		GPrecisionPoint right = getRightEndPoint();
		
		result.add(new LineSegment(left, right));

		return result;
	}
	
	protected List<PathSegment> createSegments( SegmentEnd<?> target, GPrecisionPoint p1, GPrecisionPoint t1, GPrecisionPoint t2, GPrecisionPoint p2 ) {
		GPointList pointList = createPointList( target, p1, t1, t2, p2 );
		return SegmentFactory.createSegments(pointList);
	}
	
	protected GPointList createPointList( SegmentEnd<?> target, GPrecisionPoint p1, GPrecisionPoint t1, GPrecisionPoint t2, GPrecisionPoint p2 ) {
		// Points are appended in groups of three, each group starting with a point on the path;
		// dummy1 and dummy2 fill the unused slots at the two ends.
		GPrecisionPointList result = new GPrecisionPointList();
		
		GPrecisionPoint dummy1 = new GPrecisionPoint();
		GPrecisionPoint dummy2 = new GPrecisionPoint();
		
		// Intersects the line through p1 and t1 with the line through t2 and p2; null falls
		// through to the direct list at the end.
		GPrecisionPoint pi = GeometryHelper.intersectLines( p1, t1, t2, p2 );
		
		if (pi!=null) {
			double d1 = GeometryHelper.dotProduct( p2, pi, t2 );
			double d2 = GeometryHelper.dotProduct( t1, pi, p1 );
			// The corner is built from the intersection only when both dot products taken at pi
			// are positive; otherwise a route through tangent points is built.
			boolean isoutside = d1>0 && d2>0;
			
			if (isoutside) {
				double l1 = p1.getDistance(pi);
				double l2 = t2.getDistance(pi);
				
				// The longer leg is shortened so both sides meet equally far from pi: with l1=3
				// and l2=8, intr lies 5 units from t2 along the target's direction.
				if (l2>l1) {
					GPrecisionPoint intr = GeometryHelper.moveAlong( new GPrecisionPoint(t2), target.directionToJunction, l2-l1 );
					GPrecisionPoint tangentI2 = target.getTangentPoint( intr, TANGENT_LENGTH );
					
					GeometryHelper.addPoints( result, new GPrecisionPoint[] {p1, dummy1, t1} );
					
					// The extra corner is skipped when intr coincides with either end, which
					// avoids zero-length pieces.
					if (!GeometryHelper.isZero(p1.getDistance(intr)) && !GeometryHelper.isZero(t2.getDistance(intr))) {
						GeometryHelper.addPoints( result, new GPrecisionPoint[] {intr, tangentI2, intr} );
					}

					GeometryHelper.addPoints( result, new GPrecisionPoint[] {t2, t2, dummy2} );
				}
				else if (l1>l2) {
					GPrecisionPoint intr = GeometryHelper.moveAlong( new GPrecisionPoint(p1), directionToJunction, l1-l2 );
					GPrecisionPoint tangentI1 = getTangentPoint( intr, TANGENT_LENGTH );
					
					GeometryHelper.addPoints( result, new GPrecisionPoint[] {p1, dummy1, p1} );
					
					if (!GeometryHelper.isZero(p1.getDistance(intr)) && !GeometryHelper.isZero(t2.getDistance(intr))) {
						GeometryHelper.addPoints( result, new GPrecisionPoint[] {intr, intr, tangentI1} );
					}					
					
					GeometryHelper.addPoints( result, new GPrecisionPoint[] {t2, p2, dummy2} );
				}
				else {
					GeometryHelper.addPoints( result, new GPrecisionPoint[] {p1, dummy1, t1, t2, p2, dummy2} );
				}
			}
			else {
				// Tangents are a fifth of the gap between the ends, so a gap of 50 gives 10-unit
				// tangents; tangent3 and tangent4 step that far toward each other along the line
				// from tangent1 to tangent2.
				double length = p1.getDistance(t2)/5;
				GPrecisionPoint tangent1 = getTangentPoint(p1, length);
				GPrecisionPoint tangent2 = target.getTangentPoint(t2, length);
				
				GVector shift = GeometryHelper.getUnitVector( tangent1, tangent2 );
				
				GPrecisionPoint tangent3 = GeometryHelper.moveAlong( new GPrecisionPoint(tangent1), shift, length );
				GPrecisionPoint tangent4 = GeometryHelper.moveAlong( new GPrecisionPoint(tangent2), shift, -length );
				
				GeometryHelper.addPoints( result, new GPrecisionPoint[] {p1, dummy1, tangent1} );
				// Each middle corner is dropped when it would coincide with its neighbour.
				if (!GeometryHelper.isZero(p1.getDistance(tangent3))) {
					GeometryHelper.addPoints( result, new GPrecisionPoint[] {tangent3, tangent1, tangent4} );
				}
				if (!GeometryHelper.isZero(tangent3.getDistance(tangent4)) && !GeometryHelper.isZero(tangent4.getDistance(t2))) {
					GeometryHelper.addPoints( result, new GPrecisionPoint[] {tangent4, tangent3, tangent2} );
				}
				GeometryHelper.addPoints( result, new GPrecisionPoint[] {t2, tangent2, dummy2} );
			}
		}
		else {
			GeometryHelper.addPoints( result, new GPrecisionPoint[] {p1, dummy1, t1, t2, p2, dummy2} );
		}
		
		return result;
	}

	public List<PathSegment> createRightSideSegments(SegmentEnd<?> target) {
		GPrecisionPoint p1 = getRightEndPoint();
		GPrecisionPoint t1 = getTangentPoint(p1, SegmentEnd.TANGENT_LENGTH);
		
		GPrecisionPoint p2 = target.getLeftEndPoint();
		GPrecisionPoint t2 = target.getTangentPoint(p2, SegmentEnd.TANGENT_LENGTH);
		
		// The target's end point goes into the t2 slot and its tangent point into the p2 slot, so
		// inside createPointList t2 is the target's end and p2 is its tangent point.
		return createSegments( target, p1, t1, p2, t2 );
	}
	
	public static GPrecisionPoint getCenter(List<? extends SegmentEnd<?>> ends) {
		GPrecisionPoint result = new GPrecisionPoint();
		ends.forEach( e -> result.translate( e.getBasePoint() ) );
		// Averages the base points; an empty list would give a factor of 1.0/0 (infinity), but
		// updateSegmentEnds returns before reaching that case.
		result.scale( 1.0/ends.size() );
		return result;
	}
	
	public static void updateSegmentEnds(List<? extends SegmentEnd<?>> list) {
		if ( list.isEmpty() )
			return;
		
		GPrecisionPoint c = getCenter(list);
		// Angles are recomputed around the center of all the ends rather than around the junction,
		// and the list is then sorted in place.
		list.forEach( e -> e.updateAngle(c) );
		
		Collections.sort( list );
	}
	
}
