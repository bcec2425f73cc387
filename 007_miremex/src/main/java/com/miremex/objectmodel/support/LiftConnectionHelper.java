/*
 * Places four connection ports at the midpoints of a lift's sides and finds which port each of the
 * owner's polyline connections ends at. update rebuilds the port positions from size, rotation and
 * location, then snaps each connection end to the nearest port. The constructor calls it once;
 * callers must call it again after changes, since every query reads the cached results of the last
 * update.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.OMLift;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.GraphicalTransforms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class LiftConnectionHelper {

  /**
   * Port indices, also used as positions in connected and in both point lists.
   */
  public static final int NORTH = 0;
  public static final int EAST = 1;
  public static final int SOUTH = 2;
  public static final int WEST = 3;
  private OMLift lift;
  private OMLift owner;
  /**
   * Set by update: true for each port that at least one connection end was snapped to.
   */
  boolean[] connected = new boolean[4];
  private double widthPixels;
  private double depthPixels;
  private List<GPrecisionPoint> absolutePoints = new ArrayList<>(4);
  /**
   * Port offsets from the lift centre before rotation and placement, unlike absolutePoints.
   */
  private List<GPrecisionPoint> relativePoints = new ArrayList<>(4);
  private HashMap<IConnection, Integer> portByConnection = new HashMap<>();

  public LiftConnectionHelper(OMLift lift) {
    this(lift, lift);
  }

  /**
   * The owner is used to convert width/depth of the lift to pixels, and its connections are examined.
   */
  public LiftConnectionHelper(OMLift lift, OMLift owner) {
    super();
    this.lift = lift;
    this.owner = owner;
    // Four placeholder points are added so update can set them by port index.
    for (int i = 0; i < 4; i++) {
      absolutePoints.add(new GPrecisionPoint());
      relativePoints.add(new GPrecisionPoint());
    }
    update();
  }

  public boolean isConnected(int port) {
    return connected[port];
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void update() {
    widthPixels = ScaleUtilities.toPixels(owner, lift.getWidth());
    depthPixels = ScaleUtilities.toPixels(owner, lift.getDepth());

    // Side midpoints around the centre: width 20 and depth 10 pixels give north (0,-5), east
    // (10,0), south (0,5), west (-10,0).
    absolutePoints.get(NORTH).setPreciseLocation(0, -depthPixels / 2.0);
    absolutePoints.get(EAST).setPreciseLocation(widthPixels / 2.0, 0);
    absolutePoints.get(SOUTH).setPreciseLocation(0, depthPixels / 2.0);
    absolutePoints.get(WEST).setPreciseLocation(-widthPixels / 2.0, 0);

    // Copied before the transforms below, so the relative points keep the unrotated offsets.
    for (int i = 0; i < absolutePoints.size(); i++) {
      relativePoints.get(i).setPreciseLocation(absolutePoints.get(i));
    }

    absolutePoints.forEach(p -> GraphicalTransforms.rotate(p, lift.getRotation()));
    absolutePoints.forEach(p -> GraphicalTransforms.toAbsolute(p, lift));

    for (int i = 0; i < connected.length; i++) {
      connected[i] = false;
    }
    portByConnection.clear();
    for (IConnection connection : (Collection<IConnection>) (Collection) owner.getConnections()) {
      if (connection instanceof IPolylineModel) {
        IPolylineModel polylineModel = (IPolylineModel) connection;
        // The source end reads point 0; the other end reads the last point.
        int index = connection.getSource() == owner ? 0 : polylineModel.getPointList().size() - 1;

        GPrecisionPoint pointOnPort = new GPrecisionPoint();
        polylineModel.getPointList().get(pointOnPort, index);
        // convert the connection end point to absolute coordinates
        GraphicalTransforms.toAbsolute(pointOnPort, (OMAbstractGraphicalElement) polylineModel);
        int port = nearestPortIndex(pointOnPort);
        connected[port] = true;
        portByConnection.put(connection, port);
      }
    }

  }

  private int nearestPortIndex(GPoint target) {
    // Any real distance beats this start value; strict less-than keeps the lowest index on ties,
    // so equal distances resolve toward NORTH first.
    double distance = Integer.MAX_VALUE;
    int result = 0;
    for (int i = 0; i < absolutePoints.size(); i++) {
      double dist = target.getDistance(absolutePoints.get(i));
      if (dist < distance) {
        distance = dist;
        result = i;
      }
    }
    return result;
  }

  public List<GPrecisionPoint> getAbsoluteConnectionPoints() {
    return absolutePoints;
  }

  public List<GPrecisionPoint> getRelativeConnectionPoints() {
    return relativePoints;
  }

  /**
   * Null for a connection that was not a polyline or not among the owner's connections at the last
   * update.
   */
  public Integer getPort(IConnection connection) {
    return portByConnection.get(connection);
  }

  public GPrecisionPoint getPoint(int portIndex) {
    return absolutePoints.get(portIndex);
  }

  /**
   * Snaps to the port nearest the cursor, copying its absolute location into pt when pt is given.
   */
  public int findConnectionPoint(GPrecisionPoint pt, GPoint cursor) {
    int port = nearestPortIndex(cursor);
    if (pt != null) {
      pt.setPreciseLocation(absolutePoints.get(port));
    }
    return port;
  }
}
