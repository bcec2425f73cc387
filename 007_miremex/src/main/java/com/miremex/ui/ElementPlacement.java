package com.miremex.ui;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackSkuFlowTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.OMAbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;

import java.util.Collection;

/**
 * Helper class for calculating elements location by its graphical locations
 */
public class ElementPlacement {

	/**
	 * Shared scratch point that holds an intermediate result before it is copied into pout.
	 */
	private static GPrecisionPoint tmpPoint  = new GPrecisionPoint();

	/**
	 * Stores location of the given model element into {@code pout}.
	 *
	 * @param elem model element
	 * @param pout receives the location
	 */
	public static void getElementLocation(OMAbstractGraphicalElement elem, GPoint pout){
		if (elem instanceof OMFlow) {
			OMFlow flow = (OMFlow) elem;
			ConnectionGeometry.getFlowValveLocation(flow, pout);
		} else if (elem instanceof OMAbstractRoadMarkup) {
			RoadUtilities.getLocation(tmpPoint, (OMAbstractRoadMarkup)elem);
			pout.setLocation(tmpPoint);
		} else if ((elem instanceof OMAbstractMaterialMarkup || elem instanceof OMRailStopline) && elem.getParent() instanceof ISegmentModel) {
			// These element kinds are cast to IOffset; the location is the point on the parent
			// path at that offset.
			double offs = ((IOffset)elem).getOffset();

			if (elem instanceof OMConveyorSimpleStation) {
				// A station is located at its start: offset 5 with length 8 gives 0, never a
				// negative value.
				offs = Math.max(0, offs - MaterialUtilities.getStationLength((OMConveyorSimpleStation)elem));
			}

			SegmentGeometry.getPointAtOffset((ISegmentModel) elem.getParent(), tmpPoint, offs);
			pout.setLocation(tmpPoint);
		} else {
			// The fallback truncates coordinates to integers.
			pout.setLocation((int)elem.getX(), (int)elem.getY());
		}
	}

	/**
	 * Stores absolute location of given model element into {@code pout}.
	 *
	 * @param elem model element
	 * @param pout receives the location
	 */
	public static void getAbsoluteElementLocation(OMAbstractGraphicalElement elem, GPoint pout) {

		getElementLocation(elem, pout);

		// Only shapes whose parent is a group are converted; other elements keep the location
		// computed above.
		if (elem instanceof OMAbstractShape) { // convert to absolute location
			OMAbstractModelElement parent = ((OMAbstractShape) elem).getParent();
			if (parent instanceof OMGroup) {
				double[] pin = new double[] { pout.preciseX(), pout.preciseY() };
				GeometryHelper.toAbsoluteCoordinates(pin, (OMGroup) parent);
				pout.setLocation((int) pin[0], (int) pin[1]);
			}
		}

	}

	public static GPoint getIconLocation(OMActiveObjectClass aoc, GPoint gp) {
		// MAX_VALUE is a sentinel; if x is still MAX_VALUE after the search, no icon element was
		// found.
		int mx = Integer.MAX_VALUE, my = Integer.MAX_VALUE;
		// A caller-supplied gp is overwritten and returned; getAocOrigin relies on this to fill
		// its own point.
		GPoint tmp = gp != null ? gp : new GPoint();
		GPoint gmin = new GPoint(mx, my);

		updateMinLocation(ModelUtilities.getIconElements(aoc), tmp, gmin);
		if (gmin.x == mx)
			return null;

		mx = gmin.x;
		my = gmin.y;

		tmp.setLocation(GeometryHelper.snapToGrid(mx), GeometryHelper.snapToGrid(my));

		return tmp;
	}

	/**
	 * Gets {@code gg} as currently minimum location and updates it with nearest left-upper location from {@code elements}
	 *
	 * @param gp helping location for recursive elements search
	 */
	private static void updateMinLocation(Collection<? extends OMAbstractGraphicalElement> elements, GPoint gp, GPoint gg) {
		for (OMAbstractGraphicalElement element : elements) {
			// && binds tighter than ||, so an element counts as visible if it is a group with an
			// empty animation layer or is not a nested container.
			if (element instanceof OMGroup &&
					((OMGroup)element).getAnimationLayerElements().isEmpty() ||
					!ModelUtilities.isNestedContainer(element)) { // visible element

				ElementPlacement.getAbsoluteElementLocation(element, gp);
				// x and y are minimised separately, giving the bounding-box corner: elements at
				// (5,20) and (10,2) yield (5,2).
				gg.x = Math.min(gg.x, gp.x);
				gg.y = Math.min(gg.y, gp.y);

			} else { // animation layer, recursive search

				updateMinLocation(((OMGroup)element).getAnimationLayerElements(), gp, gg);

			}
		}
	}

	/**
	 * Sets this object location with respect to port location so it is the same as it was in its original model.
	 */
	public static void setEmbeddedObjectLocation(OMEmbeddedObject obj, OMPort port, OMPoint2D pout) {

		if (obj.getAocReference().isResolved()) {
			GPoint or = getIconLocation((OMActiveObjectClass) obj.getAocReference().getElement(), null);

			if (or != null) {
				// pout is left unchanged when the reference is unresolved or the class has no icon
				// elements.
				pout.setX(port.getX() + obj.getX() - or.preciseX());
				pout.setY(port.getY() + obj.getY() - or.preciseY());
			}
		}
	}

	public static GPoint getEmbeddedObjectOffset(OMEmbeddedObject obj) {

		// An unresolved reference uses origin (0,0), so the offset equals the object's own
		// location.
		GPrecisionPoint res = obj.getAocReference().isResolved() ? getAocOrigin((OMActiveObjectClass) obj.getAocReference().getElement()) : new GPrecisionPoint(0,0);
		res.setPreciseLocation(obj.getX() - res.preciseX(), obj.getY() - res.preciseY());
		return res;
	}

	/**
	 * Returns location of the ActiveObjectClass point of origin. Point of origin determined by the upper-left corner of the first non-null icon visible element recursively
	 * found for this AOC or for the base AOC if current is an extension.
	 * If there are no non-null icon elements found returns (0,0).
	 */
	public static GPrecisionPoint getAocOrigin(OMActiveObjectClass aoc) {
		GPrecisionPoint res = new GPrecisionPoint();

		// Walks up the base classes until one of them has icon elements.
		while (aoc != null) {
			if (getIconLocation(aoc, res) != null) {
				return res;
			}
			aoc = ObjModelUtils.getBaseClass(aoc);
		}
		// Explicit reset so the no-icon result is always (0,0).
		res.setPreciseLocation(0, 0);
		return res;
	}

	/**
	 * Bit flags; a mode may hold neither, one, or both.
	 */
	private static final int FRONT_FLAG = 1;
	private static final int FLIPPED_FLAG = 2;

	/**
	 * Returns true if the front flag is set in the flow mode of this storage.
	 */
	public static boolean isLifoStorage(OMRackStorage storage) {
		return (getRackFlowMode(storage) & FRONT_FLAG) != 0;
	}

	/**
	 * Returns true if the flipped flag is set in the flow mode of this storage.
	 */
	public static boolean isFlippedStorage(OMRackStorage storage) {
		return (getRackFlowMode(storage) & FLIPPED_FLAG) != 0;
	}

	private static int getRackFlowMode( OMRackStorage rack ) {
		RackSkuFlowTypeEnum ft = rack.getSkuFlowType();
		RackTypeEnum rt = rack.getRackType();
		RackConfigurationTypeEnum cfg = rack.getRackConfigurationType();

		boolean selectiveLIFO = (rt == RackTypeEnum.SELECTIVE) && (ft == RackSkuFlowTypeEnum.LIFO);
		boolean throughLIFO = (rt == RackTypeEnum.DRIVE_THROUGH) && (ft == RackSkuFlowTypeEnum.LIFO);
		boolean gravity = rt == RackTypeEnum.GRAVITY;
		boolean pushBack = rt == RackTypeEnum.PUSH_BACK;
		int flipFlag = 0;

		// Single-bay LIFO or push-back racks get exactly one flag, chosen by isFlipped; gravity
		// racks get both; all other types get 0.
		if (throughLIFO || selectiveLIFO || pushBack) {
			if (cfg == RackConfigurationTypeEnum.SINGLE_BAY) {
				flipFlag = rack.isFlipped() ? FLIPPED_FLAG : FRONT_FLAG;
			} else {
				flipFlag = getMultiUnitFlowMode(rack);
			}
		} else if (gravity) {
			flipFlag = FRONT_FLAG | FLIPPED_FLAG;
		}

		return flipFlag;
	}

	private static int getMultiUnitFlowMode(OMRackStorage rack) {
		// For 3 units with the single unit first the result is FLIPPED_FLAG; for 4 units it is 0.
		boolean even = rack.getNumberOfUnits() % 2 == 0;
		if (rack.isSingleUnitFirst()) {
			return even ? 0 : FLIPPED_FLAG;
		}
		return even ? FRONT_FLAG | FLIPPED_FLAG : FRONT_FLAG;
	}
}
