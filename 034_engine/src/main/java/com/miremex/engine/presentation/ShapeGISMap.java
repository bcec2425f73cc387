/*
 * Holds an embedded GIS map shape: its view (center latitude and longitude, scale, width, height),
 * its shapefile layers, and an inner group for the agents, embedded objects and GIS markup placed
 * on it. View setters normalize their input and return early when nothing changed. Otherwise they
 * mark the shape changed and recalculate the legacy projection, and the SVG attribute methods
 * later read those change flags to send only changed view, layer and per-shape color data.
 * Accepted children are stored in the inner group, and markup elements are also tracked in an
 * ordered set. Search and routing calls go to the markup search and route provider, and every node
 * found is made visible.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.AbstractShapeGISMap;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.gis.AbstractGISRouteProvider;
import com.miremex.engine.gis.MireMexOnlineGISMarkupSearch;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.gis.GISMultiRegion;
import com.miremex.engine.gis.IGISMarkupSearch;
import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.gis.PlainGISRouteProvider;
import com.miremex.engine.gis.TileURLProviderType;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.Bounds;
import com.miremex.engine.internal.presentation.ShapeBounds;
import com.miremex.engine.internal.presentation.GeometryUtil;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.ShapeRenderState;
import com.miremex.engine.markup.GISMarkupElement;
import com.miremex.engine.markup.GISNode;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.markup.GISRoute;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.type.FeatureType;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.locationtech.jts.geom.Geometry;

/**
 * Shape of the embedded GIS map.
 *
 */
public class ShapeGISMap extends ShapeGroup implements AbstractShapeGISMap {

  private static final long serialVersionUID = -5570133164622111332L;
  private static final double WORLD_SIZE_PIXELS = 2.0869264264E10;

  /**
   * Passed to the markup search when initComponents builds it, both at construction and after
   * deserialization.
   */
  private final int searchLimit;
  /**
   * Transient, so initComponents rebuilds it after deserialization; dispose sets it to null.
   */
  private transient IGISMarkupSearch<GISNode, GISPoint, GISRegion, GISMultiRegion> markupSearch;

  private final IGISRouteProvider routeProvider;
  boolean showTiles;
  /**
   * Mirrors the markup entries held in shapesGroup.shapes. It drives structural updates and SVG
   * state resets, and remove(GISMarkupElement) uses it to decide whether anything is detached.
   */
  private Set<GISMarkupElement> markupElements = new LinkedHashSet<>();
  TileURLProviderType tileUrlProviderType;
  String[] customTileUrls;

  /**
   * Holds four values in the order minLat, minLong, maxLat, maxLong, as written by setSearchBounds
   * and read by every search method. The array is updated in place, not replaced.
   */
  private double[] searchBounds;

  /**
   * A shared, static straight-line route provider that is not tied to any map instance.
   */
  public static final AbstractGISRouteProvider STRAIGHT = new PlainGISRouteProvider();

  /**
   * Lower clamp for normalizeScale, which also returns it for a NaN scale; MAX_SCALE below is the
   * upper clamp, so zoomIn and zoomOut stop changing anything once a bound is reached.
   */
  private static final double MIN_SCALE = 1e-9;
  private static final double MAX_SCALE = 0.1;
  private final String basePath;

  private double width = 50;
  private double height = 50;

  private double centerLongitude;
  private double centerLatitude;
  private double mapScale;
  final Color borderColor;
  final Color backgroundColor;

  /**
   * Never null: the constructor substitutes an empty array, so the loops over it need no null
   * check.
   */
  private final Layer[] layers;
  private transient LegacyShapeGISMapProjection legacyProjection;
  /**
   * The only child added to the outer group. All accepted shapes and markup live here, and size,
   * get, indexOf and getShapes read it.
   */
  private final ShapeGroup shapesGroup;

  private boolean mouseNavigationEnabled = true;

  public ShapeGISMap(Presentable owner,
                     ShapeDrawMode drawMode,
                     boolean visible,
                     double x,
                     double y,
                     double width,
                     double height,
                     String basePath,
                     Layer[] layers,
                     double lat,
                     double lon,
                     double scale,
                     Color borderColor,
                     Color backgroundColor,
                     boolean showTiles,
                     TileURLProviderType tileUrlProviderType,
                     final String[] customTileUrls,
                     IGISRouteProvider routeProvider,
                     int searchLimit) {
    super(owner, true, 0d, 0d, 0d);
    // An anonymous subclass that only overrides the SVG tag, so the inner group is reported as
    // "ShapesGISMap" while the map itself uses "ShapeGISMap".
    shapesGroup = new ShapeGroup(owner) {
      private static final long serialVersionUID = 4712409804958721740L;

      @Override
      protected String getSvgTag() {
        return "ShapesGISMap";
      }
    };
    super.add(shapesGroup);

    this.showTiles = showTiles;
    this.tileUrlProviderType = tileUrlProviderType;
    this.customTileUrls = customTileUrls;
    this.routeProvider = routeProvider;
    this.searchLimit = searchLimit;
    // One leading slash is stripped, so "/maps" becomes "maps". The stripped value is also what
    // the layer loop below resolves against. A null basePath throws NullPointerException here.
    if ((basePath.length() > 0) && (basePath.charAt(0) == '/')) {
      basePath = basePath.substring(1);
    }
    this.basePath = basePath;
    this.visible = visible;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    // Stored values are normalized: longitude 190 becomes -170, latitude 95 becomes 90, and a NaN
    // scale becomes MIN_SCALE.
    centerLongitude = normalizeLongitude(lon);
    centerLatitude = normalizeLatitude(lat);
    mapScale = normalizeScale(scale);

    this.layers = layers != null ? layers : new Layer[0];
    for (Layer l : this.layers) {
      // A layer can belong to only one map; passing a layer that already has an owner throws
      // before this map takes it.
      if (l.owner != null) {
        throw new RuntimeException(Messages.LAYER_ALREADY_ADDED);
      }
      l.owner = this;
      // A layer's shapefile path is set only here, so forAllObjects works only on layers that have
      // been given to a map.
      l.shapeFilePath = ObjectDescriptions.resolveResourcePath(owner, basePath, l.fileName);
    }
    this.borderColor = borderColor;
    this.backgroundColor = backgroundColor;
    // Computed from the raw lat, lon and 1 / scale arguments rather than the normalized fields.
    // setSearchBounds can overwrite the result later.
    this.searchBounds = SharedUtils.calculateDefaultGISSearchBounds(lat, lon, width, height, 1d / scale);
    SharedUtils.setProxySettings();
    // Must run last, because the projection it creates reads a map whose fields are already set.
    initComponents();
  }

  /**
   * Setting the current width again is a no-op, with no change mark and no projection
   * recalculation. setHeight follows the same rule.
   */
  public void setWidth(double value) {
    if (value == width) {
      return;
    }
    width = value;
    markChanged(GeometryUtil.CHANGED_SIZE);
    legacyProjection.recalculate();
  }

  public double getWidth() {
    return width;
  }

  public void setHeight(double value) {
    if (value == height) {
      return;
    }
    height = value;
    markChanged(GeometryUtil.CHANGED_SIZE);
    legacyProjection.recalculate();
  }

  public double getHeight() {
    return height;
  }

  @Override
  @MireMexInternalAPI
  public boolean updateDynamicPropertiesStructural(boolean fromTree) {
    // If the superclass reports no update, markup elements are skipped as well.
    if (!super.updateDynamicPropertiesStructural(fromTree)) {
      return false;
    }
    for (GISMarkupElement element : markupElements) {
      element.updateDynamicPropertiesStructural(fromTree);
    }
    return true;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClick(double x, double y) {
    return super.onClick(x, y);
  }

  @Override
  public boolean contains(double x, double y) {
    // The point is first mapped into the map's local frame, undoing position, rotation and scale.
    // It is then tested against the unrotated width × height rectangle.
    return GeometryUtil.isInRectangle(GeometryUtil.toLocalX(x, y, this.x, this.y, rotation, scaleX),
        GeometryUtil.toLocalY(x, y, this.x, this.y, rotation, scaleY), width, height);
  }

  @Deprecated
  public double getMapScale() {
    return mapScale;
  }

  /**
   * Sets the map scale; the value is limited to the range [MIN_SCALE, MAX_SCALE].
   *
   * @param scale desired map scale
   */
  @Override
  public void setMapScale(double scale) {
    // Clamping happens before the equality test, so requesting 0.5 while the scale is already
    // MAX_SCALE changes nothing and marks nothing.
    scale = normalizeScale(scale);
    if (scale == mapScale) {
      return;
    }
    mapScale = scale;
    markChanged(GeometryUtil.CHANGED_VIEW);
    legacyProjection.recalculate();
  }

  @Override
  public void zoomIn() {
    // Doubles the scale; zoomOut halves it. Both go through setMapScale, so the result is clamped
    // to [MIN_SCALE, MAX_SCALE].
    setMapScale(getMapScale() * 2);
  }

  @Override
  public void zoomOut() {
    setMapScale(getMapScale() / 2);
  }

  @Override
  public void pan(double offsetX, double offsetY) {
    // Panning is handled entirely by the legacy projection; this class keeps no state for it.
    legacyProjection.pan(offsetX, offsetY);
  }

  /**
   * @return currently set latitude for the map center
   */
  @Deprecated
  public double getCenterLatitude() {
    return centerLatitude;
  }

  /**
   * @return currently set longitude for the map center
   */
  @Deprecated
  public double getCenterLongitude() {
    return centerLongitude;
  }

  @Override
  public void setProjectionCenter(double lat, double lon) {
    // Normalizing before the comparison makes equivalent inputs no-ops: with the center longitude
    // at 10, asking for 370 changes nothing.
    lat = normalizeLatitude(lat);
    lon = normalizeLongitude(lon);
    if (lon == centerLongitude && lat == centerLatitude) {
      return;
    }
    centerLongitude = lon;
    centerLatitude = lat;
    legacyProjection.recalculate();
    markChanged(GeometryUtil.CHANGED_VIEW);
  }

  @Override
  public void setCenterLatitude(double value) {
    // Keeps the current longitude and sends the new latitude through setProjectionCenter, so
    // normalization and change marking apply.
    setProjectionCenter(value, centerLongitude);
  }

  @Override
  public void setCenterLongitude(double value) {
    setProjectionCenter(centerLatitude, value);
  }

  @Override
  public double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
    return Utilities.getDistanceGIS(latitude1, longitude1, latitude2, longitude2);
  }

  @Override
  public double getDistance(GISPoint gisPoint1, GISPoint gisPoint2) {
    return Utilities.getDistanceGIS(gisPoint1.getLatitude(), gisPoint1.getLongitude(), gisPoint2.getLatitude(), gisPoint2.getLongitude());
  }

  @Override
  public double getDistanceByRoute(double latitude1, double longitude1, double latitude2, double longitude2) {
    return getRouteProvider().getDistance(latitude1, longitude1, latitude2, longitude2);
  }

  @Override
  public double getDistanceByRoute(GISPoint gisPoint1, GISPoint gisPoint2) {
    return getRouteProvider().getDistance(gisPoint1.getLatitude(), gisPoint1.getLongitude(), gisPoint2.getLatitude(), gisPoint2.getLongitude());
  }

  public Layer[] getLayers() {
    return layers;
  }

  @Deprecated
  public void destroy() {
  }

  private static class GISConstants {
    private static final double EARTH_RADIUS = 6378137;
    private static final int EPSG_CODE = 3272;
  }

  /**
   * Math helpers for the Mercator projection.
   */
  private static class MercatorMath {
    private static final double TWO_PI = 2 * Math.PI;

    /**
     * Computes the inverse hyperbolic sine as log(x + sqrt(x² + 1)), so asinh(0) = log(1) = 0.
     * fitBounds applies it to tan(latitude) to get the Mercator y coordinate in radians.
     */
    private static final double asinh(double x) {
      return Math.log(x + Math.sqrt(x * x + 1.0));
    }
  }

  @MireMexInternalAPI
  public static double normalizeLatitude(double latitude) {
    // NaN maps to 0 and everything else is clamped to [-90, 90]; positive infinity gives 90.
    return Double.isNaN(latitude) ? 0 : Math.max(-90d, Math.min(90d, latitude));
  }

  @MireMexInternalAPI
  public static double normalizeLongitude(double longitude) {
    // Non-finite input maps to 0 instead of propagating through the % below.
    if (Double.isNaN(longitude) || Double.isInfinite(longitude)) {
      return 0;
    }
    // Returns -180 unchanged. Other values equivalent to it, such as -540 (-540 % 360 = -180, plus
    // 360 = 180), come out as 180.
    if (longitude == -180) { //a special case
      return longitude;
    }
    // Java's % keeps the sign of the dividend, so negatives are shifted up first. For -190: -190 %
    // 360 = -190, plus 360 gives 170. For 540: 180, which is kept because only values above 180
    // are shifted down.
    double result = longitude % 360d;
    if (result < 0d) {
      result += 360d;
    }
    if (result > 180d) {
      result -= 360d;
    }
    return result;
  }

  @MireMexInternalAPI
  public static double normalizeScale(double scale) {
    // NaN becomes MIN_SCALE; other values are clamped, e.g., 0.5 becomes 0.1 and 0 becomes
    // MIN_SCALE.
    return Double.isNaN(scale) ? MIN_SCALE : UtilitiesMath.limit(MIN_SCALE, scale, MAX_SCALE);
  }

  @Override
  @Deprecated
  @MireMexInternalCodegenAPI
  public void restoreOwner(Object owner) {
    // A Presentable owner is stored directly; any other owner type is left to the superclass.
    if (owner instanceof Presentable) {
      presentable = (Presentable) owner;
    } else {
      super.restoreOwner(owner);
    }
  }

  @Override
  protected final Shape copyInto(ShapeGroup copy) {
    // Copying is rejected, so any copy path that reaches copyInto fails.
    throw new UnsupportedOperationException(Messages.COPY_NOT_SUPPORTED);
  }

  @Override
  public final ShapeGISMap clone() {
    return (ShapeGISMap) super.clone();
  }

  /**
   * Transient helpers are not serialized, so they are recreated after the default fields are read.
   */
  private void readObject(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
    stream.defaultReadObject();
    initComponents();
  }

  private void initComponents() {
    // The search is built with a reference to this map and the configured limit; the projection is
    // created after it.
    this.markupSearch = new MireMexOnlineGISMarkupSearch(this, searchLimit);
    this.legacyProjection = new LegacyShapeGISMapProjection(this);
  }

  public List<GISNode> search(String query, boolean searchDescription, boolean searchName) {
    double[] bounds = getSearchBounds();
    // Bounds are passed in the stored order minLat, minLong, maxLat, maxLong. The trailing false,
    // in contrast to true in the searchFirst variants, lets the search return a full list.
    return showNodes(markupSearch.search(query, searchDescription, searchName, bounds[0], bounds[1], bounds[2], bounds[3], false));
  }

  public List<GISPoint> search(String query) {
    double[] bounds = getSearchBounds();
    return showNodes(markupSearch.searchPoints(query, bounds[0], bounds[1], bounds[2], bounds[3], false));
  }

  public List<GISRegion> searchRegion(String query) {
    double[] bounds = getSearchBounds();
    return showNodes(markupSearch.searchRegions(query, bounds[0], bounds[1], bounds[2], bounds[3], false));
  }

  public List<GISMultiRegion> searchMultiRegion(String query) {
    double[] bounds = getSearchBounds();
    return showRegions(markupSearch.searchMultiRegions(query, bounds[0], bounds[1], bounds[2], bounds[3], false));
  }

  @Override
  public GISPoint searchFirst(String query) {
    double[] bounds = getSearchBounds();
    // Only the first result is used. An empty list gives null, and only the returned node is made
    // visible.
    List<GISPoint> result = markupSearch.searchPoints(query, bounds[0], bounds[1], bounds[2], bounds[3], true);
    return result.isEmpty() ? null : showNode(result.get(0));
  }

  public GISRegion searchFirstRegion(String query) {
    double[] bounds = getSearchBounds();
    List<GISRegion> result = markupSearch.searchRegions(query, bounds[0], bounds[1], bounds[2], bounds[3], true);
    return result.isEmpty() ? null : showNode(result.get(0));
  }

  public GISMultiRegion searchFirstMultiRegion(final String query) {
    double[] bounds = getSearchBounds();
    List<GISMultiRegion> result = markupSearch.searchMultiRegions(query, bounds[0], bounds[1], bounds[2], bounds[3], true);
    return result.isEmpty() ? null : showRegion(result.get(0));
  }

  /**
   * Changes the node itself and returns the same reference, so callers receive visible nodes.
   */
  private <T extends GISNode> T showNode(T node) {
    node.setVisible(true);
    return node;
  }

  private <T extends GISNode> List<T> showNodes(List<T> nodes) {
    // Works on the list in place and returns the same list, so an empty search result comes back
    // as that empty list.
    if (!nodes.isEmpty()) {
      nodes.forEach(this::showNode);
    }
    return nodes;
  }

  private GISMultiRegion showRegion(GISMultiRegion region) {
    // Each member region is made visible first, then the multi-region itself.
    region.forEach(this::showNode);
    region.setVisible(true);
    return region;
  }

  private List<GISMultiRegion> showRegions(List<GISMultiRegion> regions) {
    if (!regions.isEmpty()) {
      regions.forEach(this::showRegion);
    }
    return regions;
  }

  /**
   * Returns the live array rather than a copy.
   */
  private double[] getSearchBounds() {
    return searchBounds;
  }

  public boolean isLayerVisible(String fileName) {
    // Matches by fileName. The first matching layer decides the result, and an unknown name
    // returns false.
    for (Layer l : layers) {
      if (l.fileName.equals(fileName)) {
        return l.isVisible();
      }
    }
    return false;
  }

  public void setLayerVisibility(String fileName, boolean visible) {
    // Only the first layer with the name is changed, and an unknown name is silently ignored.
    // Layer.setVisible then marks this map's layers changed.
    for (Layer l : layers) {
      if (l.fileName.equals(fileName)) {
        l.setVisible(visible);
        break;
      }
    }
  }

  @Override
  public IGISRouteProvider getRouteProvider() {
    return routeProvider;
  }

  public GISRoute getRoute(GISPoint start, GISPoint end, boolean createRegion) {
    return getRouteProvider().getRoute(this, start, end, createRegion);
  }

  public GISRoute getRoute(double latitude1, double longitude1, double latitude2, double longitude2, boolean createRegion) {
    return getRouteProvider().getRoute(this, latitude1, longitude1, latitude2, longitude2, createRegion);
  }

  @Override
  public GISRoute getRoute(GISPoint start, GISPoint end) {
    return getRoute(start, end, false);
  }

  @Override
  public GISRoute getRoute(double latitude1, double longitude1, double latitude2, double longitude2) {
    return getRoute(latitude1, longitude1, latitude2, longitude2, false);
  }

  public double toLengthUnits(double valInMeter, LengthUnits toUnits) {
    // Converts from meters into the given unit; fromLengthUnits below goes the other way.
    return LengthUnits.METER.convertTo(valInMeter, toUnits);
  }

  public double fromLengthUnits(double valInNewUnits, LengthUnits fromUnits) {
    return fromUnits.convertTo(valInNewUnits, LengthUnits.METER);
  }

  /**
   * Writes into the existing array, which the next search call then reads. The values are stored
   * without normalization or ordering checks.
   */
  public void setSearchBounds(double minLat, double minLong, double maxLat, double maxLong) {
    searchBounds[0] = minLat;
    searchBounds[1] = minLong;
    searchBounds[2] = maxLat;
    searchBounds[3] = maxLong;
  }

  public boolean isMouseNavigationEnabled() {
    return mouseNavigationEnabled;
  }

  public void setMouseNavigationEnabled(boolean value) {
    // Unchanged values return early, so the view is marked changed only on a real toggle.
    if (value == mouseNavigationEnabled) {
      return;
    }
    mouseNavigationEnabled = value;
    markChanged(GeometryUtil.CHANGED_VIEW);
  }

  public void fitBounds(double minLatInDegrees, double minLngInDegrees, double maxLatInDegrees, double maxLngInDegrees) {
    // Latitudes are turned into Mercator y values in radians. Only height is used to fit them, so
    // the result fits the latitude span vertically.
    double minLat = MercatorMath.asinh(Math.tan(Math.toRadians(minLatInDegrees)));
    double maxLat = MercatorMath.asinh(Math.tan(Math.toRadians(maxLatInDegrees)));
    // This is pixels per radian of Mercator y. Example: latitudes -45 and 45 give y = ∓0.8814, a
    // span of 1.7627; with height 500 that is about 283.65.
    double revolutions = height / (maxLat - minLat);
    double scale = WORLD_SIZE_PIXELS / revolutions;
    // Equals the midpoint of minLat and maxLat in Mercator y; for the ±45 example it is -0.8814 +
    // 250 / 283.65 = 0.
    double centerYInRevolutions = minLat + height / 2 / revolutions;
    // atan((e^{2y} − 1) / (2e^y)) is atan(sinh(y)), the inverse Mercator mapping, so y = 0 gives
    // latitude 0.
    double centerLatInDegrees = Math.toDegrees(Math.atan((Math.exp(2 * centerYInRevolutions) - 1) / (2 * Math.exp(centerYInRevolutions))));
    double centerLngInDegrees;
    // A minimum at or east of the maximum is read as a span across the antimeridian. For example,
    // min 170 and max -170 make max 190, giving a center of 180.
    if (minLngInDegrees >= maxLngInDegrees) {
      maxLngInDegrees += 360;
    }
    // Longitudes equal to four decimals take this branch, and the center becomes max shifted by 90
    // toward zero when it lies outside ±90. Min 120 and max 120.00001 round alike and give
    // 30.00001.
    if (Math.round(minLngInDegrees * Math.pow(10, 4)) == Math.round(maxLngInDegrees * Math.pow(10, 4))) {
      if (maxLngInDegrees > 90) {
        centerLngInDegrees = maxLngInDegrees - 90;
      } else if (maxLngInDegrees < -90) {
        centerLngInDegrees = maxLngInDegrees + 90;
      } else {
        centerLngInDegrees = maxLngInDegrees;
      }
    } else {
      centerLngInDegrees = (minLngInDegrees + maxLngInDegrees) / 2;
    }
    // A midpoint pushed past 180 by the 360 shift is brought back, e.g., min 100 and max -120 give
    // max 240, center 170; min 170 and max -150 give center 190, then -170.
    if (centerLngInDegrees > 180) {
      centerLngInDegrees -= 360;
    }
    // The center is applied before the scale. Both setters normalize and each may mark the view
    // changed.
    setProjectionCenter(centerLatInDegrees, centerLngInDegrees);
    setMapScale(1d / scale);
  }

  @MireMexInternalAPI
  public LegacyShapeGISMapProjection getLegacyProj() {
    return legacyProjection;
  }

  @Override
  protected void addElement(Object o) {
    // The order matters: Shapes are checked first, then single markup elements, then
    // multi-regions. Any other type throws with its class name.
    if (o instanceof Shape) {
      add((Shape) o);
    } else if (o instanceof GISMarkupElement) {
      add((GISMarkupElement) o);
    } else if (o instanceof GISMultiRegion) {
      add((GISMultiRegion) o);
    } else {
      throw new UnsupportedOperationException("Element Class is not supported by the group: " + ObjectDescriptions.className(o));
    }
  }

  @Override
  @MireMexInternalAPI
  public void add(Shape shape) {
    // Only embedded object presentations and agent groups may be placed on the map; any other
    // Shape throws UnsupportedOperationException.
    if (!(shape instanceof ShapeEmbeddedObjectPresentation || shape instanceof ShapeAbstractAgentGroup)) {
      throw new UnsupportedOperationException();
    }
    shapesGroup.add(shape);
  }

  @Override
  @MireMexInternalAPI
  public void add(ReplicatedShape<?> shape) {
    // Replicated shapes, lights and cameras are always rejected, in add, insert and remove alike.
    throw new UnsupportedOperationException();
  }

  @Override
  @MireMexInternalAPI
  public void add(Light3D shape) {
    throw new UnsupportedOperationException();
  }

  @Override
  @MireMexInternalAPI
  public void add(Camera3D shape) {
    throw new UnsupportedOperationException();
  }

  public void add(GISMarkupElement shape) {
    // The element is recorded in the ordered set and appended straight to the inner group's list,
    // not through ShapeGroup.add.
    markupElements.add(shape);
    shapesGroup.shapes.add(shape);
  }

  public void add(GISMultiRegion shape) {
    // Each member region is added as its own markup element, in the multi-region's iteration
    // order.
    shape.forEach(this::add);
  }

  @MireMexInternalAPI
  public void addAll(Object... objects) {
    for (Object o : objects) {
      if (o instanceof GISMarkupElement) {
        GISMarkupElement feature = (GISMarkupElement) o;
        // A markup element already on the map is removed and added again, which moves it to the
        // end of the inner list. An element not yet on the map is skipped.
        if (markupElements.remove(feature)) {
          shapesGroup.shapes.remove(feature);
          add(feature);
        }
      } else {
        addElement(o);
      }
    }
  }

  @Override
  public void clear() {
    // The list is copied before clearing so that children can be detached after the group is
    // already empty.
    Object[] copy = shapesGroup.shapes.toArray();
    shapesGroup.shapes.clear();
    // Shapes lose their group and markup elements lose their owner; other objects in the list are
    // dropped without any call.
    for (Object o : copy) {
      if (o instanceof Shape) {
        ((Shape) o).setGroup(null);
      } else if (o instanceof GISMarkupElement) {
        ((GISMarkupElement) o).discardOwner();
      }
    }
    // Clears the tracking set too, so later removes of these elements report false.
    markupElements.clear();
  }

  @Override
  public Object get(int index) {
    return shapesGroup.get(index);
  }

  @Override
  public List<Object> getShapes() {
    return shapesGroup.getShapes();
  }

  @Override
  public int indexOf(Object object) {
    return shapesGroup.indexOf(object);
  }

  @Override
  protected void insertElement(int index, Object object) {
    // Uses the same type dispatch and rejection message as addElement, but places the object at a
    // position.
    if (object instanceof Shape) {
      insert(index, (Shape) object);
    } else if (object instanceof GISMarkupElement) {
      insert(index, (GISMarkupElement) object);
    } else if (object instanceof GISMultiRegion) {
      insert(index, (GISMultiRegion) object);
    } else {
      throw new UnsupportedOperationException("Element Class is not supported by the group: " + ObjectDescriptions.className(object));
    }
  }

  @Override
  @MireMexInternalAPI
  public void insert(int index, Shape shape) {
    // Shapes are accepted under the same rule as add and are inserted into the inner group at the
    // given index.
    if (!(shape instanceof ShapeEmbeddedObjectPresentation || shape instanceof ShapeAbstractAgentGroup)) {
      throw new UnsupportedOperationException();
    }
    shapesGroup.insert(index, shape);
  }

  @Override
  @MireMexInternalAPI
  public void insert(int i, ReplicatedShape<?> shape) {
    throw new UnsupportedOperationException();
  }

  @Override
  @MireMexInternalAPI
  public void insert(int i, Light3D shape) {
    throw new UnsupportedOperationException();
  }

  @Override
  @MireMexInternalAPI
  public void insert(int i, Camera3D camera) {
    throw new UnsupportedOperationException();
  }

  public void insert(int index, GISMarkupElement feature) {
    // The set keeps insertion order, while the list position comes from index; the two orders can
    // differ.
    markupElements.add(feature);
    shapesGroup.shapes.add(index, feature);
  }

  public void insert(int index, GISMultiRegion region) {
    List<GISRegion> regions = region.getRegions();
    // Inserting back to front at the same index keeps the original order. For regions A, B, C at
    // index 2, C goes in first, then B pushes it to 3, then A lands at 2, giving A, B, C.
    for (int i = regions.size() - 1; i >= 0; i--) {
      insert(index, (GISMarkupElement) regions.get(i));
    }
  }

  @Override
  @MireMexInternalAPI
  public boolean remove(Shape shape) {
    if (!(shape instanceof ShapeEmbeddedObjectPresentation || shape instanceof ShapeAbstractAgentGroup)) {
      throw new UnsupportedOperationException();
    }
    return shapesGroup.remove(shape);
  }

  @Override
  @MireMexInternalAPI
  public boolean remove(ReplicatedShape<?> shape) {
    throw new UnsupportedOperationException();
  }

  @Override
  @MireMexInternalAPI
  public boolean remove(Camera3D camera) {
    throw new UnsupportedOperationException();
  }

  @Override
  @MireMexInternalAPI
  public boolean remove(Light3D light3D) {
    throw new UnsupportedOperationException();
  }

  public boolean remove(GISMarkupElement feature) {
    // Set membership decides everything: an element not tracked is neither removed from the list
    // nor detached, and false is returned.
    boolean result = markupElements.remove(feature);
    if (result) {
      shapesGroup.shapes.remove(feature);
      feature.discardOwner();
    }
    return result;
  }

  public boolean remove(GISMultiRegion region) {
    boolean result = true;
    for (GISRegion gisRegion : region.getRegions()) {
      // Non-short-circuit &= tries every region and returns false if any was not on the map. An
      // empty multi-region returns true.
      result &= remove(gisRegion);
    }
    return result;
  }

  @Override
  protected boolean removeElement(Object o) {
    // GIS types are handled here; anything else, including Shapes, goes to the superclass's
    // removeElement.
    if (o instanceof GISMarkupElement) {
      return remove((GISMarkupElement) o);
    } else if (o instanceof GISMultiRegion) {
      return remove((GISMultiRegion) o);
    } else {
      return super.removeElement(o);
    }
  }

  @Override
  public int size() {
    return shapesGroup.size();
  }

  @Override
  protected String getSvgTag() {
    return "ShapeGISMap";
  }

  @Override
  @MireMexInternalAPI
  public SVGElement updateSVGProperties(List<SVGCommand> commands,
                                        ShapeDrawMode drawMode,
                                        boolean parentVisible,
                                        SVGElement parent,
                                        SVGElement prevSibling,
                                        boolean hierarchyChanged) {
    // If the superclass gives no element, the children are not updated.
    SVGElement result = super.updateSVGProperties(commands, drawMode, parentVisible, parent, prevSibling, hierarchyChanged);
    if (result == null) {
      return null;
    }
    // Each child is updated with this map as parent and the previous child as sibling. An
    // unsupported type throws, and every child must also be an SVGElement for the cast below.
    for (Object element : getShapes()) {
      if (element instanceof ShapeEmbeddedObjectPresentation) {
        ((ShapeEmbeddedObjectPresentation) element).updateSVGProperties(commands, drawMode, parentVisible, this, prevSibling, hierarchyChanged);
      } else if (element instanceof ShapeAbstractAgentGroup) {
        ((ShapeAbstractAgentGroup) element).updateSVGProperties(commands, drawMode, parentVisible, this, prevSibling, hierarchyChanged);
      } else if (element instanceof GISMarkupElement) {
        ((GISMarkupElement) element).updateSVGProperties(commands, drawMode, parentVisible, this, prevSibling, hierarchyChanged);
      } else {
        throw new UnsupportedOperationException("Element Class is not supported by the group: " + ObjectDescriptions.className(element));
      }
      // Chains the siblings, so each child is placed after the one processed before it.
      prevSibling = (SVGElement) element;
    }
    return parent;
  }

  @Override
  protected boolean updateSVGElement(List<SVGCommand> commands, ShapeDrawMode drawMode, boolean selected, boolean visible) {
    // This map is passed as the parent of its own children, and the trailing true is forwarded
    // unchanged.
    return updateSVGChildren(commands, drawMode, selected, this, visible, true);
  }

  @Override
  @MireMexInternalAPI
  public void resetSVGState(final SVGElement parent, final boolean canRemove, Consumer<SVGCommand> commandConsumer) {
    // Markup elements are reset before the superclass state, using the same parent, removal flag
    // and command consumer.
    markupElements.forEach(g -> g.resetSVGState(parent, canRemove, commandConsumer));
    super.resetSVGState(parent, canRemove, commandConsumer);
  }

  @Override
  public void postSVGShapeSpecificAttributes(List<String> keys, List<String> values, boolean hierarchyChanged) {
    super.postSVGShapeSpecificAttributes(keys, values, hierarchyChanged);
    // Size attributes are emitted on every call, followed by the "size-completed" key with no
    // value.
    GeometryUtil.addAttribute(keys, values, "width", getWidth());
    GeometryUtil.addAttribute(keys, values, "height", getHeight());
    GeometryUtil.addAttribute(keys, values, "size-completed");

    GeometryUtil.addAttribute(keys, values, "background-color", backgroundColor);
    GeometryUtil.addAttribute(keys, values, "border-color", borderColor);
    GeometryUtil.addAttribute(keys, values, "show-tiles", Boolean.valueOf(showTiles));
    GeometryUtil.addAttribute(keys, values, "navigation-enabled", Boolean.valueOf(mouseNavigationEnabled));
    GeometryUtil.addAttribute(keys, values, "tile-url-provider-type", tileUrlProviderType);
    // Only the CUSTOM provider type sends URLs. They are joined with a trailing space each, so
    // {"a", "b"} becomes "a b ".
    if (tileUrlProviderType == TileURLProviderType.CUSTOM) {
      StringBuilder s = new StringBuilder();
      for (int i = 0; i < customTileUrls.length; i++) {
        s.append(customTileUrls[i] + " ");
      }
      GeometryUtil.addAttribute(keys, values, "custom-tile-url", s.toString());
    }
  }

  @Override
  protected void addGroupAttributes(List<String> keys, List<String> values, boolean hierarchyChanged) {
    super.addGroupAttributes(keys, values, hierarchyChanged);
    // View attributes are sent only when the view changed. Scale is sent as a zoom level via
    // scaleToZoom.
    if (isChanged(GeometryUtil.CHANGED_VIEW)) {
      GeometryUtil.addAttribute(keys, values, "center-lat", Double.toString(centerLatitude));
      GeometryUtil.addAttribute(keys, values, "center-lon", Double.toString(centerLongitude));
      GeometryUtil.addAttribute(keys, values, "zoom", Double.toString(scaleToZoom(mapScale)));
      GeometryUtil.addAttribute(keys, values, "map-completed");
    }

    // One "shapefile" attribute per layer, with each file name turned into its SVG file name and
    // resolved against basePath.
    if (isChanged(GeometryUtil.CHANGED_SHAPEFILES)) {
      for (Layer l : layers) {
        String svgFileName = BasicGISUtils.shapeFileNameToSVGFileName(l.fileName);
        GeometryUtil.addAttribute(keys, values, "shapefile", ObjectDescriptions.resolveResourcePath(presentable, basePath, svgFileName));
      }
    }

    // Per layer: "inherit" or "hidden", then the line and fill colors, joined by "|", with a space
    // after each layer.
    if (layers.length > 0 && isChanged(GeometryUtil.CHANGED_LAYERS)) {
      StringBuilder l1 = new StringBuilder();
      for (Layer s : layers) {
        // Uses the layer's visible field directly; its value is what setVisible last stored.
        l1.append((s.visible ? "inherit" : "hidden") + "|" + SVGUtils.svgColor(s.defaultLineColor) + "|" + SVGUtils.svgColor(s.defaultFillColor) + " ");
      }
      GeometryUtil.addAttribute(keys, values, "shapefiles-properties", l1.toString());
    }

    for (int i = 0; i < layers.length; i++) {
      Layer l = layers[i];
      String svgFileName = BasicGISUtils.shapeFileNameToSVGFileName(l.fileName);
      String path = ObjectDescriptions.resolveResourcePath(presentable, basePath, svgFileName);
      // After a size change, every recorded color is resent as "path|shapeId|stroke|color" or
      // "path|shapeId|fill|color", and pending ids are discarded.
      if (isChanged(GeometryUtil.CHANGED_SIZE)) {
        l.lineColors.forEach((j, c) -> {
          GeometryUtil.addAttribute(keys, values, "shape-properties", path + "|" + j + "|" + "stroke" + "|" + SVGUtils.svgColor(c));
        });
        l.fillColors.forEach((j, c) -> {
          GeometryUtil.addAttribute(keys, values, "shape-properties", path + "|" + j + "|" + "fill" + "|" + SVGUtils.svgColor(c));
        });
        // Clearing here keeps the ids from being sent a second time on a later call.
        l.changedShapeIds.clear();
      } else if (l.changedShapeIds.size() > 0) {
        l.changedShapeIds.forEach((j) -> {
          if (l.lineColors.containsKey(j)) {
            GeometryUtil.addAttribute(keys, values, "shape-properties", path + "|" + j + "|" + "stroke" + "|" + SVGUtils.svgColor(l.lineColors.get(j)));
          }
          if (l.fillColors.containsKey(j)) {
            GeometryUtil.addAttribute(keys, values, "shape-properties", path + "|" + j + "|" + "fill" + "|" + SVGUtils.svgColor(l.fillColors.get(j)));
          }
        });
        l.changedShapeIds.clear();
      }
    }
  }

  /**
   * Stores the values as given, with zoom converted by zoomToScale. It skips the normalization and
   * change marking that setProjectionCenter and setMapScale apply, but still recalculates the
   * projection.
   */
  public void changeViewPosition(double lat, double lon, double zoom) {
    centerLatitude = lat;
    centerLongitude = lon;
    mapScale = zoomToScale(zoom);
    getLegacyProj().recalculate();
  }

  @Override
  @MireMexInternalAPI
  public SVGElement findSVGElement(long key) {
    // The map's own lookup runs first, then each child in list order; the first match wins and a
    // miss everywhere returns null.
    SVGElement result = super.findSVGElement(key);
    if (result != null) {
      return result;
    }
    for (Object element : getShapes()) {
      result = ((SVGElement) element).findSVGElement(key);
      if (result != null) {
        return result;
      }
    }

    return null;
  }

  static double zoomToScale(double zoom) {
    // The inverse of scaleToZoom: zoom 0 gives BASE_SCALE and zoom 3 gives BASE_SCALE × 8.
    return BASE_SCALE * Math.pow(2, zoom);
  }

  static double scaleToZoom(double scale) {
    // Log base 2 of scale / BASE_SCALE, so BASE_SCALE × 8 gives 3, BASE_SCALE gives 0 and
    // BASE_SCALE / 2 gives -1.
    return Math.log(scale / BASE_SCALE) / LN2;
  }

  private static final double BASE_SCALE = 1.952328789175814e-09;
  private static final double LN2 = Math.log(2);
  private static final int MANTISSA_SHIFT = 52;

  static double scaleForZoomLevel(int zoom) {
    // Adding zoom << 52 to the bit pattern adds zoom to the exponent field, so zoom 3 gives
    // BASE_SCALE × 8, the same as zoomToScale(3), while the result stays a normal double.
    return Double.longBitsToDouble(Double.doubleToLongBits(BASE_SCALE) + ((long) zoom << MANTISSA_SHIFT));
  }

  static int floorZoomLevel(double scale) {
    // the zoom level is read from the exponent bits of scale / BASE_SCALE
    double targetScale = scale / BASE_SCALE;
    long l = Double.doubleToLongBits(targetScale);
    // For a positive target, the top bits give the biased exponent. Subtracting 1022 yields the
    // power of two plus one, e.g., 3 for a target of 4 or 5.
    final int result = (int) (l >>> MANTISSA_SHIFT) - (1023 - 1);
    // The mask covers the mantissa except its lowest two bits. A target equal to a power of two,
    // apart from those bits, drops back by one. A target of 4 gives 2 and a target of 5 gives 3.
    return (l & 0xffffffffffffcL) == 0 ? (result - 1) : result;
  }

  private static final int TILE_SIZE = 256;

  @MireMexInternalAPI
  public void dispose() {
    destroy();
    // After this, any search call throws NullPointerException until the map is deserialized again.
    markupSearch = null;
  }

  private transient ShapeGISMapComponent svgComponent2;

  @Override
  @MireMexInternalAPI
  public SVGComponent getSVGComponent() {
    // Created lazily and cached; the field is transient, so a deserialized map builds a new one on
    // first use.
    if (svgComponent2 == null) {
      svgComponent2 = new ShapeGISMapComponent(this);
    }
    return svgComponent2;
  }

  @Override
  public void resetSVGComponent() {
    // Dropping the cached component makes the next getSVGComponent call build a fresh one.
    this.svgComponent2 = null;
  }

  private static class ShapeGISMapComponent extends ShapeRenderState<ShapeGISMap> {

    public ShapeGISMapComponent(ShapeGISMap shape) {
      super(shape);
    }

    @Override
    protected boolean computeBoundsVisibility(Bounds bounds) {
      // Visibility is decided by whether the bounds meet the map's rectangle after its position,
      // rotation and scale are applied.
      return ShapeBounds.intersectsRotatedRect(
          bounds,
          shape.x,
          shape.y,
          shape.width,
          shape.height,
          shape.rotation,
          shape.scaleX,
          shape.scaleY
      );
    }
  }

  /**
   * One shapefile layer: its file, default colors, visibility, and per-shape color overrides
   * waiting to be sent to the SVG side.
   */
  public static class Layer implements Serializable {

    private static final long serialVersionUID = 5532122536283583314L;

    private final String fileName;
    final Color defaultLineColor;
    final Color defaultFillColor;
    /**
     * Transient and set only by a map's constructor, so it is null in a layer that was never given
     * to a map or was just deserialized.
     */
    transient String shapeFilePath;
    /**
     * Transient, so a deserialized layer has no owner, and setVisible then changes only the flag.
     */
    private transient ShapeGISMap owner;

    private boolean visible;

    /**
     * Keys are shape ids. Entries persist across updates, so a size change can resend all of them.
     */
    private Map<Integer, Color> lineColors;
    private Map<Integer, Color> fillColors;
    /**
     * Transient, so pending ids are not serialized. readObject starts a new empty set, and
     * addGroupAttributes clears it after sending.
     */
    private transient Set<Integer> changedShapeIds;

    @Deprecated
    public Layer(String fileName, String filePath, Color defaultLineColor, Color defaultPolygonColor, int lineThickness, boolean visible) {
      this(fileName, defaultLineColor, defaultPolygonColor,visible);
    }

    public Layer(String fileName, Color defaultLineColor, Color defaultFillColor, boolean visible) {
      this.fileName = fileName;
      this.defaultLineColor = defaultLineColor;
      this.defaultFillColor = defaultFillColor;
      this.visible = visible;
      this.lineColors = new HashMap<>();
      this.fillColors = new HashMap<>();
      initChangedIds();
    }

    /**
     * Shared by the constructor and readObject so that setLineColor and setFillColor always have a
     * set to add to.
     */
    private void initChangedIds() {
      changedShapeIds = new HashSet<>();
    }

    private void readObject(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stream.defaultReadObject();
      initChangedIds();
    }

    public void forAllObjects(BiConsumer<Geometry, SimpleFeature> geometryConsumer) {
      forAllObjects(null, geometryConsumer);
    }

    public void forAllObjects(BiFunction<FilterFactory, FeatureType, Filter> filterFactory,
                              BiConsumer<Geometry, SimpleFeature> geometryConsumer) {
      // Reading is delegated to BasicGISUtils.readShapeFile with the optional filter builder; the
      // one-argument overload passes null for it. Each geometry and its feature go to the
      // consumer.
      BasicGISUtils.readShapeFile(shapeFilePath, filterFactory, geometryConsumer);
    }

    public boolean isVisible() {
      return visible;
    }

    public void setVisible(boolean visible) {
      if (visible == this.visible) {
        return;
      }
      this.visible = visible;
      // A layer without an owner only updates its flag; with an owner, the map's layer properties
      // are marked for resend.
      if (this.owner != null) {
        owner.markChanged(GeometryUtil.CHANGED_LAYERS);
      }
    }

    public void setLineColor(List<Integer> shapeIds, Color color) {
      // Each id gets the color and is queued for the map's next attribute pass. setFillColor does
      // the same for fills. A later call for the same id overwrites the color and queues the id
      // once.
      shapeIds.forEach(shapeId -> {
        lineColors.put(shapeId, color);
        changedShapeIds.add(shapeId);
      });
    }

    public void setFillColor(List<Integer> shapeIds, Color color) {
      shapeIds.forEach(shapeId -> {
        fillColors.put(shapeId, color);
        changedShapeIds.add(shapeId);
      });
    }
  }
}
