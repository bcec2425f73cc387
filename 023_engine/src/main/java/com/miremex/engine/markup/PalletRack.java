/*
 * Models a pallet rack as a row of equal-width cells in its own rotated local frame, draws it in
 * 2D and registers draw commands for 3D, links every cell to a nearby network path, and forwards
 * storage operations to a connected storage object. Validating setters fill the geometry fields,
 * and checkOwner caches the cosine and sine of the rotation that toWorldPoint, toLocalPoint and
 * contains depend on. prepare then scans the network's paths and fills the per-aisle cell tables
 * that getPositionInAisle reads back. Storage queries return defaults while nothing is connected,
 * whereas mutating calls go through ensureConnected, which tries a reflective lookup and reports
 * an error if the connection is still missing.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.IndexedStrokeCommand;
import com.miremex.engine.internal.drawing.PaintCommand;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Represents a single pallet rack markup element.
 */
public class PalletRack extends NetworkMarkupElement implements PalletRackAccess<Agent> {

  private static final long serialVersionUID = 8524201755385198740L;

  /**
   * Aliases of the PalletRackType constants, so callers can reach them through PalletRack; the
   * constructor and prepare compare type against these by identity.
   */
  public static final PalletRackType PALLET_RACK_SINGLE_AISLE_LEFT = PalletRackType.PALLET_RACK_SINGLE_AISLE_LEFT;
  public static final PalletRackType PALLET_RACK_SINGLE_AISLE_RIGHT = PalletRackType.PALLET_RACK_SINGLE_AISLE_RIGHT;
  public static final PalletRackType PALLET_RACK_TWO_AISLES = PalletRackType.PALLET_RACK_TWO_AISLES;
  public static final PalletRackType PALLET_RACK_TWO_PALLET_RACKS = PalletRackType.PALLET_RACK_TWO_PALLET_RACKS;

  /**
   * Aliases of the PalletRackDirection constants, offered alongside the type aliases.
   */
  public static final PalletRackDirection PALLET_RACK_NO_DIRECTION = PalletRackDirection.PALLET_RACK_NO_DIRECTION;
  public static final PalletRackDirection PALLET_RACK_LEFT_TO_RIGHT = PalletRackDirection.PALLET_RACK_LEFT_TO_RIGHT;
  public static final PalletRackDirection PALLET_RACK_RIGHT_TO_LEFT = PalletRackDirection.PALLET_RACK_RIGHT_TO_LEFT;

  protected PalletRackType type = PalletRack.PALLET_RACK_SINGLE_AISLE_LEFT;
  protected PalletRackDirection direction = PalletRackDirection.PALLET_RACK_NO_DIRECTION;
  /**
   * Rack origin in world coordinates; toWorldPoint adds it after rotating, and toLocalPoint
   * subtracts it before unrotating.
   */
  protected double x, y, z;
  /**
   * Local sizes: length runs along local x and depth along local y; for the two-rack type, draw
   * places the second rack at y = depth + aisleDepth with height depthRight.
   */
  protected double length = 100;
  protected double depth = 10;
  protected double depthRight = 10;
  protected double aisleDepth = 10;
  protected double aisleRightDepth = 10;
  /**
   * Radians, since checkOwner passes it to Math.cos and Math.sin.
   */
  protected double rotation;
  /**
   * Spacing of both the divider lines in draw and the cell centres computed in assignNearestPaths.
   */
  protected double cellWidth = 10;
  protected double levelHeight = 20;
  /**
   * capacity() multiplies these three counts with the type's row count; their setters reject
   * values below 1.
   */
  protected int numberOfPositions = 5;
  protected int numberOfLevels = 1;
  protected int numberOfDeepPositions = 1;

  protected Color lineColor = UtilitiesColor.black;
  protected Paint fillColor = UtilitiesColor.white;

  /**
   * Filled by checkOwner; a cosine of exactly 1 makes rotatePoint, unrotatePoint and contains skip
   * the rotation entirely.
   */
  protected double cosRotation, sinRotation;

  // per aisle and cell: nearest path, offset on that path and direction angle
  Path[][] cells;
  /**
   * Indexed [aisle][cell] like cells; each offset is the value returned by getNearestPointOnRay
   * and is later passed to getPositionAtOffset.
   */
  double[][] cellOffsets;
  /**
   * Heading in radians from Math.atan2, which getPositionInAisle copies into the returned
   * position.
   */
  double[][] cellAngles;

  /**
   * Stays null until setConnectedSystem_xjal is called; each storage method checks it or calls
   * ensureConnected.
   */
  @MireMexCustomSerialization
  private transient PalletRackAccess connectedSystem;

  /**
   * Only handed on to the IndexedStrokeCommand built in createPatternElement.
   */
  private int renderMode;

  public PalletRack() {
  }

  public PalletRack(Agent owner, ShapeDrawMode drawMode, boolean is3D,
                    double x, double y, double z, double length, double depth, double depthRight, double levelHeight,
                    double rotation, PalletRackType type, PalletRackDirection direction, double aisleDepth,
                    double aisleRightDepth, double cellWidth, int nCells, int nLevels, int nDeep,
                    Paint fillColor, Color lineColor, int renderMode) {
    // Each dimension goes through its setter so invalid values are reported; depthRight and
    // aisleRightDepth are only set and validated for the types that use them, and otherwise keep
    // their default of 10.
    super(owner, drawMode, is3D);
    this.x = x;
    this.y = y;
    this.z = z;
    this.renderMode = renderMode;
    setType(type);
    setLength(length);
    setDepth(depth);
    if (type == PALLET_RACK_TWO_PALLET_RACKS) {
      setDepthRight(depthRight);
    }
    setLevelHeight(levelHeight);
    // Assigned directly rather than through setRotation; the cached cos/sin are only computed in
    // checkOwner.
    this.rotation = rotation;
    setAisleDepth(aisleDepth);
    if (type == PALLET_RACK_TWO_AISLES) {
      setAisleRightDepth(aisleRightDepth);
    }
    setCellWidth(cellWidth);
    setNumberOfPositions(nCells);
    setNumberOfLevels(nLevels);
    setNumberOfDeepPositions(nDeep);
    this.fillColor = fillColor;
    this.lineColor = lineColor;
    initialize();
  }

  @Override
  void prepareError() {
    // An element in error is shown with a red fill.
    setFillColor(UtilitiesColor.red);
  }

  @Override
  void checkOwner() {
    // Zero rotation sets exactly 1 and 0, so the transforms skip the multiply; a rotation of π/2
    // gives a cosine of about 6e-17, which is not 1, so the rotation is applied.
    super.checkOwner();
    if (rotation != 0) {
      cosRotation = Math.cos(rotation);
      sinRotation = Math.sin(rotation);
    } else {
      cosRotation = 1;
      sinRotation = 0;
    }
  }

  @Override
  protected void prepare() {
    super.prepare();
    List<Path> pathes = network.paths();
    // The tables need one row for each aisle or rack row, whichever count is larger; this switch
    // writes row 0, plus row 1 for the two-aisle and two-rack types.
    int nAisles = Math.max(type.numberOfAisles(), type.numberOfRows());
    cells = new Path[nAisles][numberOfPositions];
    cellOffsets = new double[nAisles][numberOfPositions];
    cellAngles = new double[nAisles][numberOfPositions];
    switch (type) {
      // The left aisle is the band from local y = 0 down to -aisleDepth, in front of the rack's
      // near edge.
      case PALLET_RACK_SINGLE_AISLE_LEFT:
        assignAisleCells(pathes, 0);
        break;
      // The right aisle is the band that starts at the far edge y = depth and extends aisleDepth
      // beyond it.
      case PALLET_RACK_SINGLE_AISLE_RIGHT:
        assignAisleCellsAt(aisleDepth, pathes, 0);
        break;
      // Row 0 is served by the left aisle and row 1 by the right aisle, whose width is
      // aisleRightDepth.
      case PALLET_RACK_TWO_AISLES:
        assignAisleCells(pathes, 0);
        assignAisleCellsAt(aisleRightDepth, pathes, 1);
        break;
      // Both racks share the one aisle between them; for each cell, the loop checks that the path
      // point lies within aisleDepth of the position that getPositionAtCell returns for the cell
      // centre (dx = cellWidth/2), and otherwise reports the cell index doubled.
      case PALLET_RACK_TWO_PALLET_RACKS:
        assignAisleCellsAt(aisleDepth, pathes, 0);
        Position leftPos = null;
        Position rightPos = null;
        double tolerance = Utilities.sqr(aisleDepth);
        for (int cell = 0; cell < numberOfPositions; cell++) {
          // leftPos and rightPos are passed back in on each iteration, so one Position object each
          // is reused across cells.
          leftPos = cells[0][cell].getPositionAtOffset(cellOffsets[0][cell], leftPos);
          rightPos = getPositionAtCell(0, cell, 0, 0, cellWidth / 2, 0, true, rightPos);
          if (leftPos.distanceSq2D(rightPos) > tolerance) {
            owner.error(UiMessages.cellTooFarFromPath, getQualifiedName(), cell * 2);
          }
          // The second rack faces the aisle from the other side.
          cellAngles[1][cell] = cellAngles[0][cell] + Math.PI;
        }
        // The second rack reuses the first rack's paths and offsets, so both reach the same aisle
        // point; only the angles, set in the loop above, differ by π.
        System.arraycopy(cells[0], 0, cells[1], 0, numberOfPositions);
        System.arraycopy(cellOffsets[0], 0, cellOffsets[1], 0, numberOfPositions);
        break;
      default:
        break;
    }
  }

  /**
   * A left-side band: offset 0 at the rack's near edge and a negative depth, so it extends away
   * from the rack.
   */
  private void assignAisleCells(List<Path> pathes, int aisle) {
    assignNearestPaths(0, -aisleDepth, pathes, aisle);
  }

  /**
   * The depth parameter shadows the field: this.depth is where the band starts, and the argument
   * is how far the band reaches.
   */
  private void assignAisleCellsAt(double depth, List<Path> pathes, int aisle) {
    assignNearestPaths(this.depth, depth, pathes, aisle);
  }

  /**
   * Assigns cells to the nearest paths
   */
  private void assignNearestPaths(double offset, double depth, List<Path> pathes, int aisle) {
    // Works in two passes: first it collects the paths that touch or come near the aisle band,
    // then for each cell centre it picks the candidate whose nearest point on a ray across the
    // band is closest.
    Point startPoint = new Point();
    startPoint.setLocation(0, offset);
    toWorldPoint(startPoint);
    // (x1, y1) and (x2, y2) are the world positions of the band's edge at local x = 0 and x =
    // length.
    double x1 = startPoint.x;
    double y1 = startPoint.y;

    startPoint.setLocation(length, offset);
    toWorldPoint(startPoint);
    double x2 = startPoint.x;
    double y2 = startPoint.y;

    // (xs, ys) is the band-depth vector, rotated but not translated because it is a direction;
    // with rotation 0 and depth -10 it is (0, -10).
    startPoint.setLocation(0, depth);
    rotatePoint(startPoint);
    double xs = startPoint.x;
    double ys = startPoint.y;

    // All comparisons use squared distances, so aisleDepth 10 gives 100, which accepts points
    // within 10 units.
    double tolerance = Utilities.sqr(aisleDepth); //NB always must be greater than zero

    // (xs1, ys1)–(xs2, ys2) is the opposite long edge of the band.
    double xs1 = x1 + xs;
    double ys1 = y1 + ys;
    double xs2 = x2 + xs;
    double ys2 = y2 + ys;
    List<Path> pathesFound = new ArrayList<>();
    // The looser squared-length limit applies to the two long-edge tests below.
    double tolerance1 = Utilities.sqr(length);
    //searching the nearest paths
    double rectY = depth >= 0 ? offset : offset + depth;
    // rectY takes the lower edge whatever the sign of depth: offset 0 with depth -10 gives a
    // rectangle from y = -10 with height 10.
    double rectHeight = Math.abs(depth);
    // The tests run from cheapest to broadest, and continue stops at the first match, so each path
    // is added at most once.
    for (Path path : pathes) {
      path.getStartPoint(startPoint);
      toLocalPoint(startPoint);
      // First test: the path's start point, converted to local coordinates, lies inside the band.
      if (Utilities.isPointInsideRectangle(0, rectY, length, rectHeight, startPoint.x, startPoint.y)) {
        pathesFound.add(path);
        continue;
      }
      // Next two tests: the path comes within aisleDepth of either band end, measured along the
      // short edges at x = 0 and x = length.
      path.getNearestPointOnRay(x1, y1, xs1, ys1, startPoint);
      if (Utilities.getDistanceSq(x1, y1, startPoint.x, startPoint.y) <= tolerance) {
        pathesFound.add(path);
        continue;
      }
      path.getNearestPointOnRay(x2, y2, xs2, ys2, startPoint);
      if (Utilities.getDistanceSq(x2, y2, startPoint.x, startPoint.y) <= tolerance) {
        pathesFound.add(path);
        continue;
      }
      // Last two tests: the path's nearest point along either long edge is within length of that
      // edge's start.
      path.getNearestPointOnRay(x1, y1, x2, y2, startPoint);
      if (Utilities.getDistanceSq(x1, y1, startPoint.x, startPoint.y) <= tolerance1) {
        pathesFound.add(path);
        continue;
      }
      path.getNearestPointOnRay(xs1, ys1, xs2, ys2, startPoint);
      if (Utilities.getDistanceSq(xs1, ys1, startPoint.x, startPoint.y) <= tolerance1) {
        pathesFound.add(path);
      }
    }
    // One-cell step vector: cellWidth along local x, rotated into world orientation.
    startPoint.setLocation(cellWidth, 0);
    rotatePoint(startPoint);
    double cellSizeX = startPoint.x;
    double cellSizeY = startPoint.y;
    // The first cell centre sits half a step from the near end; with cellWidth 10, no rotation and
    // x1 = 0, the centres are at x = 5, 15, 25 and so on, on the band's edge line.
    double startX = x1 + cellSizeX / 2;
    double startY = y1 + cellSizeY / 2;
    for (int cell = 0; cell < numberOfPositions; cell++) {
      double xc = startX + cellSizeX * cell;
      double yc = startY + cellSizeY * cell;
      Path nearestPath = null;
      double nearestAngle = 0;
      double cellOffset = 0;
      double cellDistanceSq = Double.POSITIVE_INFINITY;
      // Strict < keeps the earlier path on ties; if no candidates were found, nearestPath stays
      // null and the distance stays infinite.
      for (Path path : pathesFound) {
        double cellPathOffset = path.getNearestPointOnRay(xc, yc, xc + xs, yc + ys, startPoint);
        double pointToPathDist = Utilities.getDistanceSq(xc, yc, startPoint.x, startPoint.y);
        if (pointToPathDist < cellDistanceSq) {
          nearestPath = path;
          cellDistanceSq = pointToPathDist;
          cellOffset = cellPathOffset;
          // This reduces to atan2(-ys, -xs), the direction from the far side of the band back to
          // the cell; for a left aisle with no rotation (xs = 0, ys = -10) it is π/2, the same for
          // every cell.
          nearestAngle = Math.atan2(yc - (yc + ys), xc - (xc + xs));
        }
      }
      //out of the range
      if (!(cellDistanceSq <= tolerance)) {
        // The negated test also catches an infinite distance, so a cell with no candidate path is
        // reported too; two-rack racks report the cell index doubled.
        owner.error(UiMessages.noPathNearCell, getQualifiedName(),
            type == PALLET_RACK_TWO_PALLET_RACKS ? cell * 2 : cell);
      }
      // The results are stored even after an error, so nearestPath can be null here.
      cells[aisle][cell] = nearestPath;
      cellOffsets[aisle][cell] = cellOffset;
      cellAngles[aisle][cell] = nearestAngle;
    }
  }

  public void setType(PalletRackType type) {
    // Every validating setter reports a bad value through formatError, then checks that the
    // element is not frozen.
    if (type == null) {
      formatError(UiMessages.nullParameter, "type");
    }
    checkNotFrozen();
    this.type = type;
  }

  public PalletRackType getType() {
    return type;
  }

  public int numberOfRows() {
    return type.numberOfRows();
  }

  public void setNumberOfPositions(int nCells) {
    if (nCells < 1) {
      formatError(UiMessages.invalidParameterValue, "nCells", nCells);
    }
    checkNotFrozen();
    this.numberOfPositions = nCells;
  }

  public int numberOfPositions() {
    return numberOfPositions;
  }

  public void setNumberOfLevels(int nLevels) {
    if (nLevels < 1) {
      formatError(UiMessages.invalidParameterValue, "nLevels", nLevels);
    }
    checkNotFrozen();
    this.numberOfLevels = nLevels;
  }

  public int numberOfLevels() {
    return numberOfLevels;
  }

  public int numberOfDeepPositions() {
    return numberOfDeepPositions;
  }

  /**
   * Unlike the other count setters, this one has no frozen check, so capacity() and the
   * unconnected nFree result follow its changes.
   */
  public void setNumberOfDeepPositions(int nDeep) {
    if (nDeep < 1) {
      formatError(UiMessages.invalidParameterValue, "nDeep", nDeep);
    }
    this.numberOfDeepPositions = nDeep; //can be changed in run-time
  }

  public void setCellWidth(double width) {
    // The negated form also rejects NaN, as well as zero and negative widths.
    if (!(width > 0)) {
      formatError(UiMessages.invalidParameterValue, "cellWidth", width);
    }
    checkNotFrozen();
    this.cellWidth = width;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getCellWidth() {
    return cellWidth;
  }

  public double getX() {
    return x;
  }

  public void setX(double x) {
    checkNotFrozen();
    this.x = x;
  }

  public double getY() {
    return y;
  }

  public void setY(double y) {
    checkNotFrozen();
    this.y = y;
  }

  public double getZ() {
    return z;
  }

  public void setZ(double z) {
    checkNotFrozen();
    this.z = z;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getLength() {
    return length;
  }

  public void setLength(double length) {
    if (!(length > 0)) {
      formatError(UiMessages.invalidParameterValue, "length", length);
    }
    checkNotFrozen();
    this.length = length;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getDepth() {
    return depth;
  }

  public void setDepth(double depth) {
    if (!(depth > 0)) {
      formatError(UiMessages.invalidParameterValue, "depth", depth);
    }
    checkNotFrozen();
    this.depth = depth;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getDepthRight() {
    return depthRight;
  }

  public void setDepthRight(double depthR) {
    if (!(depthR > 0)) {
      formatError(UiMessages.invalidParameterValue, "depthR", depthR);
    }
    checkNotFrozen();
    this.depthRight = depthR;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getAisleDepth() {
    return aisleDepth;
  }

  public void setAisleDepth(double aisleDepth) {
    if (!(aisleDepth > 0)) {
      formatError(UiMessages.invalidParameterValue, "aisleDepth", aisleDepth);
    }
    checkNotFrozen();
    this.aisleDepth = aisleDepth;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getAisleRightDepth() {
    return aisleRightDepth;
  }

  public void setAisleRightDepth(double aisleRDepth) {
    if (!(aisleRDepth > 0)) {
      formatError(UiMessages.invalidParameterValue, "aisleRDepth", aisleRDepth);
    }
    checkNotFrozen();
    this.aisleRightDepth = aisleRDepth;
  }

  public double getRotation() {
    return rotation;
  }

  /**
   * Only the angle is stored; cosRotation and sinRotation are not recomputed until checkOwner runs
   * again.
   */
  public void setRotation(double rotation) {
    checkNotFrozen();
    this.rotation = rotation;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getLevelHeight() {
    return levelHeight;
  }

  /**
   * No range check; PalletRackDirection multiplies the level index by this value to get the z of a
   * level.
   */
  public void setLevelHeight(double levelHeight) {
    checkNotFrozen();
    this.levelHeight = levelHeight;
  }

  @Override
  public int capacity() {
    // Example: 2 rows, 5 positions, 1 deep position and 3 levels give 30.
    return type.numberOfRows() * numberOfPositions * numberOfDeepPositions * numberOfLevels;
  }

  @Override
  public Point randomPointInside(Random rng, Point point) {
    return null;
  }

  @Override
  public double getNearestPoint(double x, double y, Point point) {
    return 0;
  }

  @Override
  public double getNearestPoint(double x, double y, double z, Point point) {
    return 0;
  }

  @Override
  public Position getPositionAtCell(int aisle, int row, int level, int deep,
                                    double dx, double dy, boolean leftSide, Position position) {
    // A Position is allocated only when the caller passes none; the placement itself is delegated
    // to the rack type.
    if (position == null) {
      position = new Position();
    }
    type.placeOnRack(this, aisle, row, level, deep, dx, dy, leftSide, position);
    return position;
  }

  @Override
  public Position getPositionAtCellEntry(int aisle, int row, int cell, boolean leftSide, Position position) {
    if (position == null) {
      position = new Position();
    }
    // Targets deep position 0 with dx at half a cell width, the cell's centre along the rack, and
    // dy 0.
    type.placeOnRack(this, aisle, row, cell, 0, cellWidth * 0.5, 0, leftSide, position);
    return position;
  }

  @Override
  public Position getPositionInAisle(int side, int cell, boolean leftSide, Position position) {
    if (position == null) {
      position = new Position();
    }
    // For the two-aisle type the right side uses the upper half of the table rows; with two rows,
    // side 0 becomes 1.
    if (type == PALLET_RACK_TWO_AISLES && !leftSide) {
      side += cells.length / 2;
    }
    // The stored angle is applied only when a position was returned.
    Position pos = cells[side][cell].getPositionAtOffset(cellOffsets[side][cell], position);
    if (pos != null) {
      pos.setRotation(cellAngles[side][cell]);
    }
    return pos;
  }

  //LOCAL 2 WORLD transform
  void toWorldPoint(Point p) {
    // Rotate first, then translate; toLocalPoint undoes these steps in reverse order. With
    // rotation 0 and x = 100, local (5, 0) becomes world (105, 0).
    rotatePoint(p);
    p.x += x;
    p.y += y;
    p.z += z;
  }

  void rotatePoint(Point p) {
    if (cosRotation != 1) {
      // A temporary is needed because the new y is computed from the old x.
      double item = p.x * cosRotation - p.y * sinRotation;
      p.y = p.y * cosRotation + p.x * sinRotation;
      p.x = item;
    }
  }

  //WORLD 2 LOCAL
  void toLocalPoint(Point p) {
    p.x -= x;
    p.y -= y;
    p.z -= z;
    unrotatePoint(p);
  }

  void unrotatePoint(Point p) {
    if (cosRotation != 1) {
      // The inverse rotation uses the transposed matrix: the signs of the sine terms are flipped.
      double item = p.x * cosRotation + p.y * sinRotation;
      p.y = p.y * cosRotation - p.x * sinRotation;
      p.x = item;
    }
  }

  public void setLineColor(Color color) {
    lineColor = color;
  }

  public Color getLineColor() {
    return lineColor;
  }

  public void setFillColor(Color color) {
    // The cast selects the Paint overload rather than calling this method again.
    setFillColor((Paint) color);
  }

  public void setFillColor(Paint color) {
    fillColor = color;
  }

  public Color getFillColor() {
    // Non-Color paints, such as gradients, come back as null.
    return fillColor instanceof Color ? (Color) fillColor : null;
  }

  @Override
  public boolean contains(double x1, double y1) {
    checkFrozen();
    // Same world-to-local step as toLocalPoint, done in 2D; the test covers only the first rack's
    // rectangle, length by depth.
    x1 -= x;
    y1 -= y;
    if (cosRotation != 1) {
      double temp = x1 * cosRotation + y1 * sinRotation;
      y1 = y1 * cosRotation - x1 * sinRotation;
      x1 = temp;
    }
    return LineArrowGeometry.isInsideRectangle(x1, y1, length, depth);
  }

  /**
   * Draw the pallet rack.
   */
  @Override
  public void draw(Panel panel, Graphics2D g, AffineTransform transform, boolean active) {
    checkFrozen();
    if (!checkEnabled(active)) {
      return;
    }
    if (lineColor == null && fillColor == null) {
      return;
    }
    // && binds tighter than ||: the rack is skipped when length is 0, or when depth is 0 unless it
    // is the two-rack type with a nonzero depthRight.
    if (this.length == 0 || depth == 0 && !(type == PALLET_RACK_TWO_PALLET_RACKS && depthRight != 0)) {
      return;
    }
    boolean two = type == PALLET_RACK_TWO_PALLET_RACKS;
    // From here on, drawing uses rack-local coordinates.
    LineArrowGeometry.applyTransform(g, transform, x, y, rotation);
    Rectangle boundingBox = LineArrowGeometry.getClipBounds(g);
    if (boundingBox != null) {
      // For two racks, the culling box also covers the aisle and the second rack.
      if (!boundingBox.intersects(0, 0,
          this.length, depth + (two ? this.aisleDepth + this.depthRight : 0))) {
        return;
      }
    }
    //filling DRAWING PALLET RACK
    if (fillColor != null) {
      Rectangle2D.Double rect = LineArrowGeometry.tempRectangle.get();
      LineArrowGeometry.applyPaint(g, fillColor);
      rect.setRect(0, 0, this.length, this.depth);
      g.fill(rect);
      if (two) {
        rect.setRect(0, depth + aisleDepth, this.length, this.depthRight);
        g.fill(rect);
      }
    }
    //line DRAWING
    if (lineColor != null) {
      Line2D.Double line = LineArrowGeometry.tempLine.get();
      LineArrowGeometry.applyPaint(g, lineColor);
      g.setStroke(LineArrowGeometry.defaultStroke());
      // Only the inner dividers are drawn: x advances before each draw, so 5 positions of width 10
      // give lines at x = 10, 20, 30 and 40.
      line.setLine(0, 0, 0, depth);
      for (int cell = 1; cell < numberOfPositions; cell++) {
        line.x1 += cellWidth;
        line.x2 = line.x1;
        g.draw(line);
      }
      if (two) {
        // The second rack gets the same divider x positions, shifted in y past the aisle.
        line.setLine(0, depth + aisleDepth, 0, depth + aisleDepth + depthRight);
        for (int cell = 1; cell < numberOfPositions; cell++) {
          line.x1 += cellWidth;
          line.x2 = line.x1;
          g.draw(line);
        }
      }
    }
  }

  @MireMexInternalAPI
  @Override
  public void update3D(Panel panel, boolean active) {
    // Nothing is registered unless the draw mode includes 3D.
    if (!getDrawMode().has3D()) {
      return;
    }
    registerIn3D(panel, active);
  }

  @Override
  int getElementCount() {
    return super.getElementCount() + 3;
  }

  @Override
  DrawCommand[] createElements() {
    DrawCommand[] elements = super.createElements();
    // Indexing starts at the parent's count, so the three commands fill the slots that
    // getElementCount adds.
    int index = super.getElementCount();
    elements[index] = createBaseColorElement();
    elements[index + 1] = createFillColorElement();
    elements[index + 2] = createPatternElement();
    return elements;
  }

  private DrawCommand createBaseColorElement() {
    return new PaintCommand(this, PaintCommand.RenderTargetKind.BASE_COLOR, lineColor);
  }

  private DrawCommand createFillColorElement() {
    return new PaintCommand(this, PaintCommand.RenderTargetKind.FILL_COLOR, fillColor);
  }

  private DrawCommand createPatternElement() {
    return new IndexedStrokeCommand(this, 0, 0, lineColor, fillColor, renderMode);
  }

  @Override
  RotationCommand createTransformElement() {
    // The rack's z is added to the network's elevation; the scale stays 1 on all axes.
    double elevation = this.getNetworkZ() + z;
    return new RotationCommand(this, x, y,
        elevation, 1, 1, 1, rotation);
  }
  //AUX METHODS

  @MireMexInternalAPI
  public void setConnectedSystem_xjal(PalletRackAccess<?> storage) {
    this.connectedSystem = storage;
  }

  @Override
  public int size() {
    // When unconnected: size 0, space only if capacity is positive, and no agent contained.
    return connectedSystem != null ? connectedSystem.size() : 0;
  }

  @Override
  public boolean hasSpace() {
    return connectedSystem != null ? connectedSystem.hasSpace() : capacity() > 0;
  }

  @Override
  public boolean contains(Agent unit) {
    return connectedSystem != null ? connectedSystem.contains(unit) : false;
  }

  @MireMexInternalAPI
  @Override
  public int reserved() {
    return connectedSystem != null ? connectedSystem.reserved() : 0;
  }

  @Override
  public Agent get(int cell, int row, int level, int depth) {
    return connectedSystem != null ? (Agent) connectedSystem.get(cell, row, level, depth) : null;
  }

  @Override
  public Agent getByIndex(int index) {
    return connectedSystem != null ? (Agent) connectedSystem.getByIndex(index) : null;
  }

  /**
   * @deprecated use {@link #randomAgent()}
   */
  @Deprecated
  public Agent randomEntity() {
    return randomAgent();
  }

  @Override
  public Agent randomAgent() {
    return connectedSystem != null ? (Agent) connectedSystem.randomAgent() : null;
  }

  @Override
  public boolean isFree(int aisle, int row, int level) {
    // With no connection, every cell counts as free.
    if (connectedSystem != null) {
      if (!connectedSystem.isFree(aisle, row, level)) return false;
    }
    return true;
  }

  @Override
  public int nFree(int aisle, int row, int level) {
    return connectedSystem != null ? connectedSystem.nFree(aisle, row, level) :
        numberOfDeepPositions; //special case for null
  }

  @Override
  public PalletRackLocation getCellOf(Agent agent) {
    // Every mutating or lookup call below goes through ensureConnected first, so an unconnected
    // rack either connects or reports an error.
    ensureConnected();
    return (PalletRackLocation) connectedSystem.getCellOf(agent);
  }

  @Override
  public PalletRackApproachDirection getApproachDirection(Agent agent, int palletRackIndex) {
    ensureConnected();
    return (PalletRackApproachDirection) connectedSystem.getApproachDirection(agent, palletRackIndex);
  }

  @Override
  public PalletRackLocation getFreeCell(boolean leftSide) {
    ensureConnected();
    return (PalletRackLocation) connectedSystem.getFreeCell(leftSide);
  }

  @Override
  public void put(int aisle, int row, int level, boolean leftSide, Agent unit) {
    ensureConnected();
    connectedSystem.put(aisle, row, level, leftSide, unit);
  }

  @Override
  public Agent removeFromCell(int aisle, int row, int level, boolean leftSide) {
    ensureConnected();
    return (Agent) connectedSystem.removeFromCell(aisle, row, level, leftSide);
  }

  @Override
  public Agent removeFromCell(PalletRackLocation cell, boolean leftSide) {
    ensureConnected();
    return (Agent) connectedSystem.removeFromCell(cell, leftSide);
  }

  @Override
  public Agent remove(Agent unit) {
    ensureConnected();
    return (Agent) connectedSystem.remove(unit);
  }

  @Override
  public void reserve(int aisle, int row, int level, boolean leftSide) {
    ensureConnected();
    connectedSystem.reserve(aisle, row, level, leftSide);
  }

  @Override
  public void release(int aisle, int row, int level, boolean leftSide) {
    ensureConnected();
    connectedSystem.release(aisle, row, level, leftSide);
  }

  @Override
  public int nReserved(int aisle, int row, int level) {
    return connectedSystem != null ? connectedSystem.nReserved(aisle, row, level) : 0;
  }

  @Override
  public void resetStats() {
    if (connectedSystem != null) {
      connectedSystem.resetStats();
    }
  }

  // Looks up the storage descriptor through the PMLSettings class, which connects this rack
  private void ensureConnected() {
    if (connectedSystem == null) {
      try {
        // Both lookups are reflective: a static getSettings_xjal(owner) call, then
        // getPalletRackDescriptor_xjal(this) on its result; that result is discarded, and only
        // connectedSystem is checked afterwards.
        Class<?> pmlSettingsClass = Class.forName(EngineUtils.engineLabel + ".PMLSettings");
        Object instance = pmlSettingsClass.getMethod("getSettings_xjal", Agent.class).invoke(null, owner);
        pmlSettingsClass.getMethod("getPalletRackDescriptor_xjal", PalletRack.class).invoke(instance, this);
      } catch (InvocationTargetException e) {
        // An exception thrown inside the invoked method is unwrapped and rethrown as a runtime
        // exception.
        throw EngineUtils.toRuntimeException(e.getCause());
      } catch (Throwable t) {
        // Any other failure, such as a missing class or method, is printed and passed to
        // rethrowIfThreadDeath; the null check below then reports it.
        t.printStackTrace();
        EngineUtils.rethrowIfThreadDeath(t);
      }
      if (connectedSystem == null) {
        error(UiMessages.palletRackNotConnected);
      }
    }
  }
}
