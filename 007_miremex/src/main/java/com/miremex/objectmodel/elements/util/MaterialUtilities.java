/*
 * Static helpers for material-handling markup that turn model lengths into pixels with
 * ScaleUtilities.toPixels and use them for layout. They cover conveyor nodes (the ends attached to
 * a node, where a conveyor attaches, minimum node size), spur attachment points, overhead crane
 * bridge spacing, rack storage aisle and width arithmetic, and stacker crane system layout.
 * Several helpers chain: getConnectionOffset uses createConveyorEnds and getMinPossibleRadius.
 * updateStackerCraneSystemProperties sets base length, then rail offset, then crane offset, then
 * places, trims or creates the cranes. The class holds only constants, so calls share no state.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.IConveyorNodeWithDiameter;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTurntable;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageServiceTypeEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.objectmodel.support.SegmentEnd;
import com.miremex.ui.ConveyorGeometry;
import com.miremex.ui.ConveyorSides;
import com.miremex.ui.ElementBaseNames;
import com.miremex.ui.GeometryTransforms;
import com.miremex.ui.MaterialMarkupGeometry;
import com.miremex.ui.SegmentGeometry;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static methods and constant fields; the private constructor keeps it from being
 * instantiated.
 */
public class MaterialUtilities {
  /**
   * Pixel diameter that getMinDiameter returns for a node with no connections, when there is no
   * conveyor width to size it from.
   */
  private static final double FREE_CONV_NODE_MIN_DIAM_PX = 10;

  private MaterialUtilities() {
  }

  /**
   * Uses the conveyor itself as the scale context, so the result follows that conveyor's own units
   * and scale.
   */
  public static double getWidthInPixels(OMConveyor conv) {
    return ScaleUtilities.toPixels(conv, conv.getWidth());
  }

  /**
   * Returns ends array of conveyors attached to the {@code node.} This method is equivalent to
   * call {@code createConveyorEnds(node, result, true)}. See it for details.
   * By default segments layout is set for the node connections.
   *
   * @param node the node of the conveyor
   * @return return ends array of conveyors attached to the node.
   * @see #createConveyorEnds(OMAbstractConveyorNode, List, boolean)
   */
  public static List<ConveyorEnd> createConveyorEnds(OMAbstractConveyorNode node, List<ConveyorEnd> result) {
    // The caller's list is passed straight through, so the same null and append rules as the
    // three-argument overload apply.
    return createConveyorEnds(node, result, true);
  }

  /**
   * Returns ends array of conveyors attached to the {@code node.}
   * And store them to the {@code result} list.
   * If {@code fixSegments} is set, segment ends are updated, otherwise the result's list is sorted
   *
   * @param node the node of the conveyor
   * @return return ends array of conveyors attached to the node.
   */
  public static List<ConveyorEnd> createConveyorEnds(OMAbstractConveyorNode node, List<ConveyorEnd> result,
                                                     boolean fixSegments) {
    // A null list is replaced by a new one. A non-null list is appended to without being cleared,
    // so passing a list that already holds ends for this node duplicates them.
    if (result == null) {
      result = new ArrayList<>();
    }

    // incoming connections - sources
    for (IConnection con : node.getIncomingConnections()) {
      // Connections that are not OMConveyor are skipped. Incoming conveyors get false as the third
      // ConveyorEnd argument, and outgoing conveyors below get true.
      if (con instanceof OMConveyor) {
        result.add(new ConveyorEnd((OMConveyor) con, node, false));
      }
    }

    // outgoing connections - targets
    for (IConnection con : node.getOutgoingConnections()) {
      if (con instanceof OMConveyor) {
        result.add(new ConveyorEnd((OMConveyor) con, node, true));
      }
    }

    if (fixSegments) {
      SegmentEnd.updateSegmentEnds(result);
    } else {
      // Sorting uses ConveyorEnd's natural ordering. getConnectionOffset takes this branch, so the
      // ends it filters are sorted rather than segment-updated.
      Collections.sort(result);
    }

    return result;
  }

  /**
   * The station serves both as unit context and as the source of the length value.
   */
  public static double getStationLength(OMConveyorSimpleStation station) {
    return getStationLength(station, station);
  }

  public static double getStationLength(OMConveyorSimpleStation station,
                                        OMConveyorSimpleStation firstStation) {
    // Reads firstStation's length in the context of station, with 40.0 passed as the last
    // argument, so a station can be sized from the first station of a group.
    return UnitUtilities.getDoubleValue(station, firstStation.getLength(), 40.0);
  }

  /**
   * The stored offset is treated as the station's far end. For example, offset 100 and length 40
   * give a start at 60.
   */
  public static double getStationStartOffset(OMConveyorSimpleStation station) {
    double offset = station.getOffset();
    double length = getStationLength(station);
    return offset - length;
  }

  /**
   * Distance from the node centre at which conv attaches. Point nodes return 0, and transfer
   * tables use half the widest perpendicular conveyor. Other nodes use the minimum radius from
   * conveyor widths, raised to half the node diameter when the node has one.
   */
  public static double getConnectionOffset(OMConveyor conv, OMAbstractConveyorNode node) {
    double offset = 0;
    if (node instanceof OMConveyorPointNode) {
      return offset;
    }

    if (node instanceof OMTransferTable) {
      // Passing false skips SegmentEnd.updateSegmentEnds and sorts the ends instead.
      List<ConveyorEnd> ends = MaterialUtilities.createConveyorEnds(node, null, false);
      // Looks up conv's own end to get its angle. If conv is not among the node's connections yet,
      // an end is built from geometry by getTransferTableEnd.
      double angle = ends.stream()
              .filter(e -> e.getElement() == conv)
              .findFirst()
              .orElse(getTransferTableEnd(conv, (OMTransferTable) node))
              .getAngle();

      return ends.stream()
              .filter(c -> MaterialMarkupGeometry.equalsWithTolerance(Math.abs(angle - c.getAngle()) % 180.0, 90, 0.5))
              .mapToDouble(c -> getWidthInPixels((OMConveyor) c.getElement()))
              .max()
              .orElse(getWidthInPixels(conv)) / 2;

    }

    // Counts conv even when it is not yet connected, so a wider new conveyor enlarges the radius.
    double minRadius = getMinPossibleRadius(node, conv);

    if (node instanceof IConveyorNodeWithDiameter) {
      IConveyorNodeWithDiameter diamNode = (IConveyorNodeWithDiameter) node;
      // A node diameter of 50 px gives 25, which beats a width-based radius of 15. The larger of
      // the two is kept, so the conveyor never attaches inside the drawn node.
      minRadius = Math.max(ScaleUtilities.toPixels(conv, diamNode.getDiameter()) / 2.0,
              minRadius);
    }

    return minRadius;
  }

  /**
   * Builds an end for a conveyor that is not yet among the transfer table's connections; its
   * direction comes from which conveyor end lies nearer the table.
   */
  private static ConveyorEnd getTransferTableEnd(OMConveyor conv, OMTransferTable tt) {
    boolean outgoing = getConveyorSide(conv, tt).isOutgoing();
    return new ConveyorEnd(conv, tt, outgoing);
  }

  /**
   * Compares the node's location with the conveyor's first and last points in agent-type
   * coordinates. SOURCE is returned only when the first point is strictly closer, so a tie gives
   * TARGET.
   */
  private static ConveyorSides.Side getConveyorSide(OMConveyor conv, OMAbstractConveyorNode tt) {
    // The conveyor end closer to the node decides the side
    GPrecisionPoint conv_p = MaterialMarkupGeometry.getLocationInAgentType(conv);
    GPrecisionPoint tt_p = MaterialMarkupGeometry.getLocationInAgentType(tt);

    GPrecisionPoint beginPt = new GPrecisionPoint();
    GPrecisionPoint endPt = new GPrecisionPoint();

    OMPointList ptLst = conv.getPointList();
    // Reads the first and last points, so the point list must hold at least one point.
    ptLst.get(beginPt, 0);
    ptLst.get(endPt, ptLst.size() - 1);

    // Point list coordinates are relative to the conveyor's location. Translating puts them in the
    // same space as tt_p before distances are measured.
    beginPt.translate(conv_p);
    endPt.translate(conv_p);

    return beginPt.getDistance(tt_p) < endPt.getDistance(tt_p) ? ConveyorSides.Side.SOURCE : ConveyorSides.Side.TARGET;
  }

  /**
   * Turntables need twice the conveyor width; this factor feeds both getMinDiameter and
   * getMinPossibleRadius.
   */
  public static double getConveyorWidthMultiplier(OMAbstractConveyorNode node) {
    if (node instanceof OMTurntable) {
      return 2.0;
    }
    return 1.0;
  }

  /**
   * Widest connected conveyor in pixels, or 0.0 when the node has no connections.
   */
  public static double getMaxConveyorWidth(OMAbstractConveyorNode node) {
    return node.getConnections().stream()
            .map(MaterialUtilities::getWidthInPixels)
            .max(Double::compareTo)
            .orElse(0.0);
  }

  /**
   * Connections of 20 and 30 px on a turntable give 60, and on another node 30. A node without
   * connections gets the fixed 10 px minimum instead of 0.
   */
  public static double getMinDiameter(OMAbstractConveyorNode node) {
    if (node.getConnections().isEmpty()) {
      return FREE_CONV_NODE_MIN_DIAM_PX;
    }

    double max = getMaxConveyorWidth(node);
    double multiplier = getConveyorWidthMultiplier(node);
    return max * multiplier;
  }

  /**
   * With existing widths up to 20 px, a new 30 px conveyor and a turntable: 30 * 2 / 2 = 30.
   */
  public static double getMinPossibleRadius(OMAbstractConveyorNode node, OMConveyor newConveyor) {
    double width = getMaxConveyorWidth(node);
    width = Math.max(width, getWidthInPixels(newConveyor));
    double multiplier = getConveyorWidthMultiplier(node);
    return width * multiplier / 2;
  }

  /**
   * The default cabin width is converted in the crane's own scale.
   */
  public static double getCraneCabinWidth(OMCrane crane) {
    return ScaleUtilities.toPixels(crane, ModelDefaultValues.DEFAULT_CRANE_CABIN_WIDTH);
  }

  /**
   * Writes into out the point beside the parent conveyor where a spur part attaches. If spur's
   * parent is not an OMConveyor, the method returns and out is left unchanged.
   */
  public static void getConnectionPoint(GPrecisionPoint out, OMConveyorSpur mainSpur,
                                        OMConveyorSpur spur, OMConveyor spurPart) {
    if (!(spur.getParent() instanceof OMConveyor)) {
      return;
    }
    OMConveyor parent = (OMConveyor) spur.getParent();
    double spurPartWidth = getWidthInPixels(spurPart);
    double parentWidth = getWidthInPixels(parent);
    // Position and side come from mainSpur, while spur only supplies the parent conveyor, so all
    // parts of one spur share mainSpur's placement.
    SegmentGeometry.getPointAtOffset((Conveyor) parent, out, mainSpur.getOffset());
    double dir = mainSpur.isOnRightSide() ? 1 : -1;
    // The shift clears half the parent plus half the spur part. A 40 px parent and a 20 px part
    // give 30, negated when mainSpur is on the left side.
    double dy = spurPartWidth * 0.5 + parentWidth / 2;
    GeometryTransforms.shiftPerpendicular(out,
            ConveyorGeometry.getDirectionPoint((Conveyor) parent, mainSpur.getOffset()), dir * dy);
  }

  /**
   * Looks one level down only: conveyors connected to spurs that are direct children of conv.
   * Results are added to the caller's collection, which is not cleared; a Set avoids duplicates.
   */
  public static void findConnectedConveors(OMConveyor conv, Collection<OMConveyor> result) {
    conv.getChildren().forEach(e -> {
      if (e instanceof OMConveyorSpur) {
        OMConveyorSpur spur = (OMConveyorSpur) e;
        spur.getConnections().forEach(c -> {
          if (c instanceof OMConveyor) {
            result.add((OMConveyor) c);
          }
        });
      }
    });
  }

  /**
   * Checks that each bridge's parking position in preview keeps width plus safety gap from both
   * neighbours and stays within the runway. Sizes come from preview and are scaled in crane's
   * context. No bridges counts as valid.
   */
  public static boolean isValidOverheadCrane(OMOverheadCrane preview, OMOverheadCrane crane) {
    double safetyGap = ScaleUtilities.toPixels(crane, preview.getBridgeSafetyGap());
    double bridgeWidth = ScaleUtilities.toPixels(crane, preview.getBridgeWidth());
    double length = ScaleUtilities.toPixels(crane, preview.getRunwayLength());
    double bridgeStep = safetyGap + bridgeWidth;

    //First, we find possible locations for the bridges based on safety gap length
    List<OMOverheadCraneBridge> bridges = preview.getBridges();
    int numberOfBridges = bridges.size();

    if (numberOfBridges > 0) {
      double[] minPossibleLocations = new double[numberOfBridges];
      double[] maxPossibleLocations = new double[numberOfBridges];
      double[] locationsX = new double[numberOfBridges];

      for (int i = 0; i < numberOfBridges; i++) {
        OMOverheadCraneBridge bridge = bridges.get(i);
        locationsX[i] = ScaleUtilities.toPixels(crane, bridge.getParkingPosition());
      }

      // The first bridge has no left neighbour, so its lower limit is 0; the last bridge's upper
      // limit is the runway length, set below.
      minPossibleLocations[0] = 0;
      for (int i = 1; i < numberOfBridges; i++) {
        minPossibleLocations[i] = locationsX[i - 1] + bridgeStep;
      }

      maxPossibleLocations[numberOfBridges - 1] = length;
      for (int i = 0; i < numberOfBridges - 1; i++) {
        // With step 15 (gap 5, width 10), positions 0, 20 and 40, and length 50, the limits are
        // min 0, 15, 35 and max 5, 25, 50, so all pass. Moving the second bridge to 10 fails its
        // minimum of 15.
        maxPossibleLocations[i] = locationsX[i + 1] - bridgeStep;
      }

      //Now, check that these possible locations fit into the crane length
      for (int i = 0; i < numberOfBridges; i++) {
        // Neighbour-based limits that fall outside the runway are pulled back to 0 or length
        // before the comparison.
        minPossibleLocations[i] = MaterialMarkupGeometry.clamp(minPossibleLocations[i], 0, length);
        maxPossibleLocations[i] = MaterialMarkupGeometry.clamp(maxPossibleLocations[i], 0, length);

        if (locationsX[i] < minPossibleLocations[i] || locationsX[i] > maxPossibleLocations[i]) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Runway length needed for all bridges with spacing. For example, 3 bridges with gap 5 and width
   * 10 need 30, and a single bridge needs 0.
   */
  public static double getMinOverheadCraneWidth(OMOverheadCrane preview, OMOverheadCrane crane) {
    double safetyGap = ScaleUtilities.toPixels(crane, preview.getBridgeSafetyGap());
    double bridgeWidth = ScaleUtilities.toPixels(crane, preview.getBridgeWidth());
    return (preview.getNumberOfBridges() - 1) * (safetyGap + bridgeWidth);
  }

  /**
   * Limits x to between the neighbours' parking positions, offset by bridge width plus safety gap.
   * halfSafetyGap holds half that sum and is doubled back below. A negative locationId returns x
   * unchanged.
   */
  public static double getValidBridgeLocation(OMOverheadCrane crane, List<OMOverheadCraneBridge> bridges,
                                              int locationId, double x) {
    int bridgeCount = bridges.size();
    double bridgeWidth = ScaleUtilities.toPixels(crane, crane.getBridgeWidth());
    double craneLength = ScaleUtilities.toPixels(crane, crane.getRunwayLength());
    double safetyGap = ScaleUtilities.toPixels(crane, crane.getBridgeSafetyGap());
    double halfSafetyGap = (bridgeWidth + safetyGap) / 2.0;

    //Bridge width and safety gap should be kept between neighbouring bridges,
    //so the location is limited by the positions of the neighbours.
    if (locationId >= 0) {
      // The first bridge is bounded below by 0, and the last bridge is bounded above by the runway
      // length.
      double left = locationId == 0 ? 0 : 2.0 * halfSafetyGap +
              ScaleUtilities.toPixels(crane, bridges.get(locationId - 1).getParkingPosition());
      double right = locationId == bridgeCount - 1 ? craneLength : -2.0 * halfSafetyGap +
              ScaleUtilities.toPixels(crane, bridges.get(locationId + 1).getParkingPosition());
      // With width 10, gap 6 and neighbours at 20 and 80, x is limited to [36, 64], so 70 becomes
      // 64.
      x = Math.max(x, left);
      x = Math.min(x, right);
      // Applied last, so x is never negative, even when crowded neighbours make the right bound
      // negative.
      x = Math.max(x, 0);
    }

    return x;
  }

  /**
   * The index of the bridge in its crane's list picks the neighbours. A bridge missing from the
   * list gives indexOf -1, and a parent that is not an OMOverheadCrane also returns x unchanged.
   */
  public static double getValidBridgeLocation(OMOverheadCraneBridge preview, double x) {
    if (preview.getParent() instanceof OMOverheadCrane) {
      OMOverheadCrane crane = (OMOverheadCrane) preview.getParent();
      int locationId = crane.getBridges().indexOf(preview);
      return getValidBridgeLocation(crane, crane.getBridges(), locationId, x);
    }
    return x;
  }

  public static double getOffsetForPath(OMRackStorage storage, int pathId) {
    // When no position is stored for pathId, 0.5 is used.
    return storage.getPathPositions().getOrDefault(pathId, 0.5d);
  }

  public static int getNumberOfAisles(OMRackStorage storage) {
    // Defaults to the storage's own unit count and singleUnitFirst flag through the overload
    // chain.
    return getNumberOfAisles(storage, storage.getNumberOfUnits());
  }

  public static int getNumberOfAisles(OMRackStorage storage, int numberOfUnits) {
    return getNumberOfAisles(storage, numberOfUnits, storage.isSingleUnitFirst());
  }

  /**
   * SINGLE_BAY has one aisle between each pair of units, so 4 units give 3. BACK_TO_BACK uses
   * integer division: 4 units give 2 when singleUnitFirst and 1 otherwise, and 5 units give 2
   * either way. Any other configuration gives 0.
   */
  public static int getNumberOfAisles(OMRackStorage storage, int numberOfUnits, boolean singleUnitFirst) {
    int numberOfAisles = 0;

    switch (storage.getRackConfigurationType()) {
      case SINGLE_BAY:
        numberOfAisles = numberOfUnits - 1;
        break;
      case BACK_TO_BACK:
        numberOfAisles = singleUnitFirst
                ? numberOfUnits / 2
                : (numberOfUnits - 1) / 2;
        break;
    }

    return numberOfAisles;
  }

  /**
   * Returns storage width (without any passages) exposed into co-ordinate system
   * of the storage
   *
   * @param storage       the storage to get width
   * @param aisleWidthPx  the storage aisle width in pixels
   * @param slotDepthPx   the storage slot depth in pixels
   * @return storage exposed width without passages
   */
  public static double getStorageWidth(OMRackStorage storage, double aisleWidthPx, double slotDepthPx) {
    // For example, 3 aisles of 30 px and 4 units of 20 px give 170.
    return getNumberOfAisles(storage) * aisleWidthPx
            + storage.getNumberOfUnits() * slotDepthPx;
  }

  public static double getStorageWidth(OMRackStorage storage) {
    // NUMBER_OF_UNITS uses the stored width directly. RACK_DEPTH derives the width from aisle
    // width and slot depth. Any other type throws.
    switch (storage.getUnitsDefinitionType()) {
      case NUMBER_OF_UNITS:
        return ScaleUtilities.toPixels(storage, storage.getWidth());
      case RACK_DEPTH:
        return getNumberOfAisles(storage) *
                ScaleUtilities.toPixels(storage, storage.getAisleWidth())
                + storage.getNumberOfUnits() * ScaleUtilities.toPixels(storage, storage.getSlotDepth());
      default:
        throw new RuntimeException("Internal error calculating storage width");
    }
  }

  /**
   * Returns storage length: cell width multiplied by the number of bays
   *
   * @param storage the storage
   *
   * @return storage length in pixels
   *
   */
  public static double calculateStorageLengthPx(OMRackStorage storage) {
    // For example, a 25 px cell and 8 bays give 200 px.
    return ScaleUtilities.toPixels(storage, storage.getCellWidth()) *
            storage.getNumberOfBays();
  }

  /**
   * Returns aisle width corresponding to input parameters
   *
   * @param storage       the storage
   * @param storageWidthPx storage width is pixels
   * @param slotDepthPx    the slot depth in pixels
   * @return the aisle width in pixels
   */
  public static double getAisleWidth(OMRackStorage storage, double storageWidthPx, double slotDepthPx) {
    // NUMBER_OF_UNITS shares the width left after the slots among the aisles. For example, (170 -
    // 4 * 20) / 3 = 30. With zero aisles this is a double division by zero, which gives an
    // infinite or NaN value rather than an exception.
    switch (storage.getUnitsDefinitionType()) {
      case NUMBER_OF_UNITS:
        int numberOfAisles = getNumberOfAisles(storage);
        return (storageWidthPx - storage.getNumberOfUnits() * slotDepthPx) / numberOfAisles;
      case RACK_DEPTH:
        return ScaleUtilities.toPixels(storage, storage.getAisleWidth());
    }
    throw new RuntimeException("Internal error calculating aisle width");
  }

  /**
   * Defaults the storage width to the stored width converted to pixels.
   */
  public static double getAisleWidth(OMRackStorage storage, double slotDepthPx) {
    return getAisleWidth(storage, ScaleUtilities.toPixels(storage, storage.getWidth()), slotDepthPx);
  }

  public static double getAisleWidth(OMRackStorage storage) {
    // Defaults the slot depth to the storage's own slot depth in pixels.
    return getAisleWidth(storage, ScaleUtilities.toPixels(storage, storage.getSlotDepth()));
  }

  /**
   * Energy block height is a quarter of the crane height, its width is half the crane width, and
   * the minimal base length is 1.5 cell widths.
   */
  private static final float STACKER_CRANE_ENERGY_BLOCK_HEIGHT_DIVIDER = 4f;
  private static final float STACKER_CRANE_ENERGY_BLOCK_WIDTH_DIVIDER = 2f;
  private static final double STACKER_CRANE_MINIMAL_BASE_LENGTH_MODIFIER = 1.5;

  /**
   * For example, a crane 80 px high gives a 20 px energy block height.
   */
  public static double calculateStackerCraneEnergyBlockHeightPx(double stackerCraneHeight) {
    return stackerCraneHeight / STACKER_CRANE_ENERGY_BLOCK_HEIGHT_DIVIDER;
  }

  public static double calculateStackerCraneEnergyBlockWidthPx(double stackerCraneWidth) {
    return stackerCraneWidth / STACKER_CRANE_ENERGY_BLOCK_WIDTH_DIVIDER;
  }

  /**
   * For example, a 40 px cell gives a minimal base length of 60 px.
   */
  public static double calculateMinimalStackerCraneBaseLengthPx(double cellWidthPx) {
    return cellWidthPx * STACKER_CRANE_MINIMAL_BASE_LENGTH_MODIFIER;
  }

  public static double calculateMinimalStackerCraneBaseLengthPx(OMRackStorage storage) {
    return calculateMinimalStackerCraneBaseLengthPx(getCellWidthPx(storage));
  }

  public static double calculateMinimalStackerCraneBaseLengthPx(OMStackerCraneSystem system) {
    return calculateMinimalStackerCraneBaseLengthPx(system.getStorage());
  }

  /**
   * Trolley width is the aisle width when the storage has aisles. Otherwise it is access zone
   * minus slot depth (50 and 20 give 30), and 0.0 when there is no access zone.
   */
  public static double calculateStackerCraneTrolleyWidthPx(OMStackerCraneSystem system) {
    OMRackStorage storage = system.getStorage();
    final double accessZonePx =  ScaleUtilities.toPixels(storage, storage.getAccessZone());
    final int numberOfAisles = MaterialUtilities.getNumberOfAisles(storage);
    final double slotDepthPx = getSlotDepthPx(storage);
    final double aisleWidthPx = ScaleUtilities.toPixels(storage, storage.getAisleWidth());

    if (numberOfAisles > 0) {
      return aisleWidthPx;
    }

    if (accessZonePx > 0) {
      return accessZonePx - slotDepthPx;
    }

    return 0.0;
  }

  public static double calculateStackerCraneTrolleyWidthPx(OMStackerCrane stackerCrane) {
    return MaterialUtilities.calculateStackerCraneTrolleyWidthPx(stackerCrane.getStackerCraneSystem());
  }

  /**
   * Returns {@code craneOffset} of the {@code system} which is valid for crane dimensions
   * and {@code baseLengthPx}
   *
   * @param system        the stacker crane system
   * @param baseLengthPx  the crane dimension
   * @return offset of stacker crane a bit changed so it could fit the base length
   */
  public static double calculateFixedStackerCraneCraneOffset(OMStackerCraneSystem system,
                                                             double baseLengthPx) {
    // If crane offset plus base length goes past the full height, the offset is pulled back by the
    // overshoot. Offset 30, base 120 and full height 140 give 150 - 140 = 10, so the offset
    // becomes 20. There is no lower clamp, so a base longer than the full height gives a negative
    // offset.
    final double craneOffsetPx = ScaleUtilities.toPixels(system, system.getCraneOffset());
    final double stackerCraneBoundsPx = craneOffsetPx + baseLengthPx;
    final double fullCraneHeightPx = MaterialUtilities.calculateFullStackerCraneYHeightPx(system);
    if (stackerCraneBoundsPx > fullCraneHeightPx) {
      final double diffPx = stackerCraneBoundsPx - fullCraneHeightPx;

      final double resultPx = craneOffsetPx - diffPx;

      return resultPx;
    }
    return craneOffsetPx;
  }

  public static void fixStackerCraneCraneOffsetPosition(OMStackerCraneSystem stackerCrane) {
    // The full height used by calculateFixedStackerCraneCraneOffset includes the rail offset, so
    // that offset must already be set before this is called.
    final double baseLengthPx = ScaleUtilities.toPixels(stackerCrane, stackerCrane.getBaseLength());

    final double fixedOffsetPx = calculateFixedStackerCraneCraneOffset(stackerCrane, baseLengthPx);

    // The current crane offset is passed to toUnits alongside the pixel value when writing it
    // back.
    stackerCrane.setCraneOffset(ScaleUtilities.toUnits(fixedOffsetPx, stackerCrane,
            stackerCrane.getCraneOffset()));
  }

  /**
   * The minimal rail offset is exactly one cell width.
   */
  public static double calculateMinimalStackerCraneRailOffsetPx(double cellWidthPx) {
    return cellWidthPx;
  }

  public static double calculateMinimalStackerCraneRailOffsetPx(OMStackerCraneSystem system) {
    return MaterialUtilities.calculateMinimalStackerCraneRailOffsetPx(
            MaterialUtilities.getCellWidthPx(system.getStorage()));
  }

  /**
   * A null storage gives 0. Otherwise the access zone width counts as a passage only on a side
   * where the storage has one enabled.
   */
  public static double getLeftPassagePx(OMRackStorage storage) {
    if (storage == null) {
      return 0.0;
    }

    final double accessZonePx = ScaleUtilities.toPixels(storage, storage.getAccessZone());
    return MaterialUtilities.getLeftPassagePx(storage, accessZonePx);
  }

  public static double getRightPassagePx(OMRackStorage storage) {
    if (storage == null) {
      return 0.0;
    }

    final double accessZonePx = ScaleUtilities.toPixels(storage, storage.getAccessZone());
    return MaterialUtilities.getRightPassagePx(storage, accessZonePx);
  }

  private static double getLeftPassagePx(OMRackStorage storage, double accessZonePx) {
    if (storage.isLeftPassage()) {
      return accessZonePx;
    }

    return 0.0;
  }

  private static double getRightPassagePx(OMRackStorage storage, double accessZonePx) {
    if (storage.isRightPassage()) {
      return accessZonePx;
    }

    return 0.0;
  }

  public static double getSlotDepthPx(OMRackStorage storage) {
    return ScaleUtilities.toPixels(storage, storage.getSlotDepth());
  }

  public static double getCellWidthPx(OMRackStorage storage) {
    return ScaleUtilities.toPixels(storage, storage.getCellWidth());
  }

  public static double calculateMinimalPassagePx(StorageServiceTypeEnum storageServiceType,
                                                 int numberOfAisles,
                                                 double aisleWidthPx,
                                                 double slotDepthPx) {
    // Only stacker-crane storage needs a passage. With no aisles it is two slot depths (slot 20
    // gives 40); otherwise it is aisle plus slot depth (30 + 20 gives 50).
    if (storageServiceType != StorageServiceTypeEnum.STACKER_CRANES) {
      return 0.0;
    }

    return numberOfAisles == 0 ? 2 * slotDepthPx : aisleWidthPx + slotDepthPx;
  }

  public static double calculateMinimalPassagePx(OMRackStorage storage, int numberOfAisles, double aisleWidthPx) {
    // The overloads below fill in any value not given from the storage itself, in pixels.
    return calculateMinimalPassagePx(storage.getServiceType(), numberOfAisles, aisleWidthPx, getSlotDepthPx(storage));
  }

  public static double calculateMinimalPassagePx(OMRackStorage storage, double slotDepthPx) {
    return calculateMinimalPassagePx(storage.getServiceType(), getNumberOfAisles(storage),
            ScaleUtilities.toPixels(storage, storage.getAisleWidth()), slotDepthPx);
  }

  public static double calculateMinimalPassagePx(OMRackStorage storage) {
    return calculateMinimalPassagePx(storage.getServiceType(),
            getNumberOfAisles(storage),
            ScaleUtilities.toPixels(storage, storage.getAisleWidth()),
            getSlotDepthPx(storage));
  }

  /**
   * Returns reall height of the crane with all dimension modifiers included
   * (in the coordinates of the {@code OMStackerCraneSystem} )
   *
   * @param system the original {@code OMStackerCraineSystem}
   * @return y-length of the {@code OMStackerCraineSystem} in pixels
   */
  public static double calculateFullStackerCraneYHeightPx(OMStackerCraneSystem system) {
    // Storage length plus the rail offset at both ends. For example, 200 + 2 * 15 = 230.
    return calculateStorageLengthPx(system.getStorage()) +
            ScaleUtilities.toPixels(system, system.getRailOffset()) * 2.0;
  }

  /**
   * Update stacker crane properties so that it could be used with
   * MireMex object model
   */
  public static void updateStackerCraneSystemProperties(OMStackerCraneSystem system) {
    // A null system or storage leaves everything unchanged. Otherwise the system is moved to the
    // storage corner minus the left passage, then base length, rail offset and crane offset are
    // enforced. After that, one crane per aisle and passage is positioned, reusing existing cranes
    // and adding missing ones.
    if (system == null || system.getStorage() == null) {
      return;
    }

    OMRackStorage storage = system.getStorage();
    // The container above the storage's level supplies the children against which new crane names
    // are made unique.
    IContainer parent = (IContainer) storage.getLevel().getParent();
    double storageX = storage.getX();
    double storageY = storage.getY();
    double storageZ = storage.getZ();
    float storageRotation = storage.getRotation();

    RackConfigurationTypeEnum rackConfiguration = storage.getRackConfigurationType();

    // SINGLE_BAY is always handled as single unit first, whatever the stored flag says.
    boolean singleUnitFirst = storage.isSingleUnitFirst()
            || rackConfiguration == RackConfigurationTypeEnum.SINGLE_BAY;

    final double aisleWidthPx = ScaleUtilities.toPixels(storage, storage.getAisleWidth());
    // A zero or negative aisle width counts as no aisles, whatever the unit count.
    int numberOfAisles = aisleWidthPx > 0 ? MaterialUtilities.getNumberOfAisles(storage) : 0;

    double accessZonePx = ScaleUtilities.toPixels(storage, storage.getAccessZone());
    double leftPassagePx = MaterialUtilities.getLeftPassagePx(storage, accessZonePx);
    double rightPassagePx = MaterialUtilities.getRightPassagePx(storage, accessZonePx);
    // Passages narrower than 1e-6 px are treated as absent.
    boolean leftPassageExists = leftPassagePx > 1e-6;
    boolean rightPassageExists = rightPassagePx > 1e-6;
    double storageLengthPx = MaterialUtilities.calculateStorageLengthPx(storage);

    // For example, 3 aisles plus a left passage give 4 cranes.
    int craneCount = numberOfAisles;

    if (leftPassageExists) {
      craneCount++;
    }
    if (rightPassageExists) {
      craneCount++;
    }

    //Offset of storage
    double[] offset = {storageX, storageY};
    // Rotates the position into the storage's unrotated frame about the origin, moves it left by
    // the passage width, and rotates it back, so the shift follows the storage's direction.
    MaterialMarkupGeometry.rotatePoints(offset, -storageRotation, 0, 0);
    offset[0] -= leftPassagePx;
    MaterialMarkupGeometry.rotatePoints(offset, storageRotation, 0, 0);

    double newX = offset[0];
    double newY = offset[1];

    system.setX(newX);
    system.setY(newY);
    system.setZ(storageZ);

    //Base length
    double minimalBaseLengthPx = MaterialUtilities.calculateMinimalStackerCraneBaseLengthPx(storage);
    double baseLength = ScaleUtilities.toPixels(system, system.getBaseLength());
    // The base length is at least 1.5 cell widths and is written back in its existing unit.
    baseLength = Math.max(baseLength, minimalBaseLengthPx);
    system.setBaseLength(ScaleUtilities.toUnits(baseLength, system,
            (LengthUnits) system.getBaseLength().getUnit()));

    //Rail offset
    final double craneYOffsetPx = baseLength - storageLengthPx;
    double railOffsetPx = craneYOffsetPx / 2.0;
    railOffsetPx = Math.max(railOffsetPx, ScaleUtilities.toPixels(system, system.getRailOffset()));
    railOffsetPx = Math.max(railOffsetPx, MaterialUtilities.calculateMinimalStackerCraneRailOffsetPx(system));
    system.setRailOffset(ScaleUtilities.toUnits(railOffsetPx, system,
            (LengthUnits) system.getRailOffset().getUnit()));

    //Crane offset
    MaterialUtilities.fixStackerCraneCraneOffsetPosition(system);

    //Calculating crane location offset
    double craneX = 0.0;
    // Cranes sit above the storage by the rail offset in the system's local frame.
    double craneY = -railOffsetPx;

    double[] craneLocations = new double[craneCount * 2];

    OMStackerCrane lastCrane;

    // Drops elements from the end until no more than craneCount cranes remain. The loop ends only
    // if each removal shrinks getStackerCranes.
    while (system.getStackerCranes().size() > craneCount) {
      lastCrane = system.getStackerCranes().get(system.getStackerCranes().size() - 1);
      ModelUtilities.removeLastModelElement(system);
    }

    // Without aisles or passages all cranes have been removed and none are placed.
    if (craneCount == 0) {
      return;
    }

    //Now we can start assume cranes position
    boolean singleSlot = singleUnitFirst;
    boolean hasAisles = numberOfAisles > 0;
    double slotDepthPx = MaterialUtilities.getSlotDepthPx(storage);

    double unitNum = storage.getNumberOfUnits();
    // Number of slot depths before the first aisle: 1 when single unit first, otherwise 2.
    double slotX = singleSlot ? 1 : 2;
    // Without aisles, access zone minus slot depth stands in for the aisle width.
    double aisleACtive = hasAisles ? aisleWidthPx : (accessZonePx - slotDepthPx);

    // With a left passage, the first crane sits half an aisle inside the passage's edge (passage
    // 50, aisle 30 gives 35). Otherwise it sits after slotX slots plus half an aisle (2 * 20 + 15
    // = 55).
    double freezeX = craneX + (leftPassageExists ? leftPassagePx - aisleACtive / 2 :
            slotDepthPx * slotX + aisleACtive / 2);
    double freezeY = craneY;

    craneLocations[0] = freezeX;
    craneLocations[1] = freezeY;

    double unitsInBay = rackConfiguration.getUnitsInBay();
    // With aisles, the step is one bay's units plus an aisle: 2 units of 20 plus an aisle of 30
    // give 70. Without aisles it is all units plus the left passage minus a slot depth: 2 * 20 +
    // 50 - 20 = 70.
    double step = hasAisles ? (slotDepthPx * unitsInBay + aisleWidthPx) :
            (slotDepthPx * unitNum + (leftPassagePx - slotDepthPx));

    // Locations are stored as x,y pairs; each crane is one step further along x, and all share
    // freezeY.
    for (int i = 2; i < craneCount * 2; i += 2) {
      craneLocations[i] = craneLocations[i - 2] + step;
      craneLocations[i + 1] = freezeY;
    }

    // Rotating by the storage rotation aligns the offsets with the storage before they are added
    // to the system position.
    MaterialMarkupGeometry.rotatePoints(craneLocations, storageRotation, 0, 0);

    //Creating cranes
    OMStackerCrane[] cranes = new OMStackerCrane[craneCount];
    // Existing cranes are reused by index, and missing ones are created with ids from IdGenerator.
    for (int i = 0; i < craneCount; i++) {
      if (i < system.getStackerCranes().size()) {
        cranes[i] = system.getStackerCranes().get(i);
      } else {
        cranes[i] = new StackerCrane();
        cranes[i].setId(IdGenerator.getId());
      }
    }

    boolean cranesProperlyAdded = false;
    double z = storageZ;

    for (int i = 0; i < craneCount * 2; i += 2) {
      int id = i / 2;

      OMStackerCrane curCrane = cranes[id];

      // Every crane, reused or new, gets the system's level, the system link, its rotated position
      // and the storage's z.
      curCrane.setLevel(system.getLevel());
      curCrane.setStackerCraneSystem(system);
      curCrane.setX(newX + craneLocations[i]);
      curCrane.setY(newY + craneLocations[i + 1]);
      curCrane.setZ(z);

      // Only new cranes lie at or beyond the current list size. Each addModelElement call grows
      // the list, so the next new index is compared against the updated size.
      if (id >= system.getStackerCranes().size()) {
        curCrane.setName(ModelUtilities.makeUniqueName(ElementBaseNames.STACKER_CRANE, parent.getChildren()));
        system.addModelElement(curCrane);
        cranesProperlyAdded = true;
      }
    }

    // Generated container names are fixed only when at least one crane was added.
    if (cranesProperlyAdded) {
      ModelUtilities.fixGeneratedContainersNames(Collections.singletonList(system), parent,
              OMStackerCraneSystem.class, new Class[]{OMStackerCrane.class});
    }
  }

  public static OMStackerCrane getStackerCrane(OMStackerCraneSystem stackerCraneSystem, int id) {
    // Returns null when the system is null or id is not below the number of cranes.
    if (stackerCraneSystem != null && stackerCraneSystem.getStackerCranes().size() > id) {
      return stackerCraneSystem.getStackerCranes().get(id);
    }

    return null;
  }
}
