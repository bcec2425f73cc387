/*
 * Renders a geographic map as a rectangular presentation shape, using OpenMap projections to turn
 * latitude and longitude into image pixels. Each draw composites tile imagery, ESRI shape layers
 * and GIS markup from off-screen images, stretched to the shape's width and height in model units.
 * Projection state is lazy: the setters for center, scale and size only mark the projection dirty
 * and clear the point caches, and draw or ensureProjection rebuild it through updateProjection,
 * which loads the layers on first use. Coordinate conversions go through the projection and the
 * pixelScaleX/Y ratios. Mouse press, drag and wheel events pan and zoom by moving the center and
 * scale, searches are limited to bounds computed at construction, and routes come from the route
 * provider.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.AbstractShapeGISMap;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.gis.AbstractGISRouteProvider;
import com.miremex.engine.gis.BuiltInTileCache;
import com.miremex.engine.gis.GISMultiRegion;
import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.gis.IImageLoadedListener;
import com.miremex.engine.gis.ITileURLProvider;
import com.miremex.engine.gis.NominatimSearch;
import com.miremex.engine.gis.PlainGISRouteProvider;
import com.miremex.engine.gis.RouteProviderTransportType;
import com.miremex.engine.gis.RoutingMethod;
import com.miremex.engine.gis.TileFactory;
import com.miremex.engine.gis.TileImageProvider;
import com.miremex.engine.gis.TileURLProviderImpl;
import com.miremex.engine.gis.YoursOSMRouteProvider;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.ListenerList;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.ObjectCommand;
import com.miremex.engine.internal.drawing.OffsetCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.presentation.PoliticalAreaHandler;
import com.miremex.engine.internal.presentation.PresentationAreaShapeLayer;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.TransformUtils;
import com.miremex.engine.markup.GISMarkupElement;
import com.miremex.engine.markup.GISNode;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.markup.GISRoute;
import com.bbn.openmap.Environment;
import com.bbn.openmap.MoreMath;
import com.bbn.openmap.io.BinaryFile;
import com.bbn.openmap.layer.imageTile.MapTileLayer;
import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.layer.shape.areas.AreaShapeLayer;
import com.bbn.openmap.layer.shape.areas.PoliticalArea;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMList;
import com.bbn.openmap.proj.Cartesian;
import com.bbn.openmap.proj.CartesianLoader;
import com.bbn.openmap.proj.Gnomonic;
import com.bbn.openmap.proj.GnomonicLoader;
import com.bbn.openmap.proj.LLXY;
import com.bbn.openmap.proj.LLXYLoader;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.MercatorLoader;
import com.bbn.openmap.proj.Planet;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionException;
import com.bbn.openmap.proj.ProjectionFactory;
import com.bbn.openmap.proj.ProjectionLoader;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * GIS map background, which shows map image from a tile server provider, user-defined ESRI shape files
 * as well as arbitrary markup elements positioned and oriented using geographic coordinates.
 *
 */
public class ShapeGISMap extends AbstractShapeGISMap implements UIEventListener {

	/** Serial version UID. */
	private static final long serialVersionUID = 8850502783383997658L;

	/** Internal Projection factory */
	private static final ProjectionFactory projectionFactory = new ProjectionFactory();

	/** Position of latest mouse press. Used to track panning. **/
	private Point pressPoint;
	/**
	 * Mouse button of the last press or wheel event inside the map; a drag pans only while this is
	 * the left button.
	 */
	private int pressButton;

	/**
	 * Passed to an AbstractGISRouteProvider in the constructor and to the search engine each time
	 * initSearchAndCache runs.
	 */
	private int precisionInMeters;

	/** Search engine. */
	private transient NominatimSearch nominatimSearch;

	/**
	 * Static bound used by clampToMaxLatitude on the center latitude; at 90 it gives the same
	 * result as clampLatitude.
	 */
	private static int maxLatitude = 90;

	/** Routing engine. */
	private final IGISRouteProvider routeProvider;

	/**
	 * When false, renderTileLayer and getTileImageProvider2 return at once and draw skips the tile
	 * image, so no tiles are requested.
	 */
	private boolean tilesEnabled;

	/** Markup graphics. */
	private transient OMGraphicList markupGraphics = new OMGraphicList();

	// === Tiles ===
	private transient BufferedImage tilesImage;
	// URL provider
	private ITileURLProvider tileUrlProvider;

	/**
	 * South latitude, west longitude, north latitude and east longitude, in that order.
	 * computeSearchBounds fills it once from the initial view, so later pans and zooms leave it as
	 * it was unless setSearchBounds is called.
	 */
	private double[] searchBounds;

	/**
	 * When non-null, createProjection takes the projection class from this loader instead of
	 * projectionClass.
	 */
	private transient ProjectionLoader projectionLoader;

	/**
	 * Returned by getUIEventSubscriptions and shared by every instance; uiEventOccurred has a case
	 * for each of these three types.
	 */
	private static final UIEventType[] subscribedEventTypes = new UIEventType[] { UIEventType.MOUSE_PRESSED,
			UIEventType.MOUSE_DRAGGED, UIEventType.MOUSE_WHEEL };

	/**
	 * Set and read through the UI listener methods below; draw asks the panel to confirm this
	 * listener each time it draws with mouse navigation on.
	 */
	private transient boolean uiEventListenerConfirmed;

	/** File extension for shape files. */
	private static final String SHAPE_EXTENSION = ".shp";

	/** File extension for spatial index files. */
	private static final String SPATIAL_INDEX_EXTENSION = ".ssx";

	/** Presentable owner. */
	@MireMexCustomSerialization
	private transient Presentable presentable;

	/** Base directory for shape files. */
	private final String basePath;

	/** Background image width in model units. */
	private double width = 50.0;

	/** Background image height in model units. */
	private double height = 50.0;

	/**
	 * Model units per image pixel, set to width / mapImage.getWidth() on each draw. Example: a map
	 * 50 units wide drawn at scale 2 gets a 100-pixel image, so pixelScaleX is 0.5 and a projected
	 * x of 40 pixels becomes 20 model units in convertXForward.
	 */
	private double pixelScaleX = 1.0;
	private double pixelScaleY = 1.0;

	/** Center longitude. */
	private double centerLongitude;

	/** Center latitude. */
	private double centerLatitude;

	/** Map scale. */
	private double mapScale;

	/** Border color. */
	private final Color borderColor;

	/** Background color. */
	private final Color backgroundColor;

	/** Layers. */
	private final Layer[] layers;

	/**
	 * Set after loadLayers finishes under the lock on layers, so shape files are opened and layers
	 * claimed once.
	 */
	private transient boolean layersLoaded = false;

	/** Lower limit for map scale derived from the layers. */
	private transient double minMapScaleLimit;

	/** Upper limit for map scale derived from the layers. */
	private transient double maxMapScaleLimit;

	/**
	 * Transparent image holding the rendered shape layers and markup; draw places it over the
	 * background and tiles.
	 */
	private transient BufferedImage mapImage;

	/** Latitude-longitude projection of {@link #mapImage}. */
	private transient Projection projection;

	/** Indicates if current {@link #projection} didn't match requested instance. */
	private transient boolean projectionDirty = true;

	/** Indicates if image was loaded and must be drawn. */
	private AtomicBoolean imageLoaded = new AtomicBoolean();

	/** Indicates that markup was changed. */
	private boolean needsRedraw = true;

	/** Limit for {@link #width} * {@link #height} product. */
	private transient long maxImagePixels;

	/** Current point being processed by {@link #convertXForward(double, double)},
	 * {@link #convertYForward(double, double)} or {@link #convertForward(double, double)}. */
	private transient volatile CachedPoint forwardCache;

	/** Current point being processed by {@link #convertXInverse(double, double)},
	 * {@link #convertYInverse(double, double)} or {@link #convertInverse(double, double)}. */
	private transient volatile CachedPoint inverseCache;

	/**
	 * OpenMap tile layer whose factory gets its images through a BuiltInTileCache bound to
	 * tileUrlProvider; rebuilt by readObject because it is not serialized.
	 */
	private transient MapTileLayer tileLayer;

	/**
	 * Projection class handed to the static factory; makeProjection needs a loader for it, which
	 * the static block or registerProjectionLoader provides.
	 */
	private Class<? extends Projection> projectionClass;

	// === Tiles URL providers ===
	public static final ITileURLProvider MAPQUEST = new TileURLProviderImpl("MapQuest",
			"http://otile{rand4N}.mqcdn.com/tiles/1.0.0/osm/{zoom}/{x}/{y}.jpg");
	/**
	 * Further predefined tile sources that can be passed as the tilesURL argument, each pairing a
	 * display name with a URL template.
	 */
	public static final ITileURLProvider CLASSIC = new TileURLProviderImpl("OSM classic",
			"http://{rand4L}.tile.openstreetmap.org/{zoom}/{x}/{y}.png");
	public static final ITileURLProvider GERMANSTYLE = new TileURLProviderImpl("OSM german",
			"http://{rand4L}.tile.openstreetmap.de/tiles/osmde/{zoom}/{x}/{y}.png");
	public static final ITileURLProvider SATELLITE = new TileURLProviderImpl("Satellite",
			"http://otile{rand4N}.mqcdn.com/tiles/1.0.0/sat/{zoom}/{x}/{y}.png");
	public static final ITileURLProvider LANDSTAT = new TileURLProviderImpl("LandSat",
			"http://irs.gis-lab.info/?layers=landsat&request=GetTile&z={zoom}&x={x}&y={y}");
	public static final ITileURLProvider TRANSPORT = new TileURLProviderImpl("Transport",
			"http://www.openptmap.org/tiles/{zoom}/{x}/{y}.png");
	public static final ITileURLProvider CYCLEMAP = new TileURLProviderImpl("Cycle map",
			"http://{rand4L}.tile.opencyclemap.org/cycle/{zoom}/{x}/{y}.png");
	/**
	 * A single shared instance: the constructor sets the extrapolation flag and precision on any
	 * AbstractGISRouteProvider it receives, so maps sharing this object end up with the settings
	 * of the last map built.
	 */
	public static final AbstractGISRouteProvider STRAIGHT = new PlainGISRouteProvider();


	// Static constructor
	static
	{
		// Add builtin projection loaders
		projectionFactory.addProjectionLoader(new MercatorLoader());
		// Loaders registered here let makeProjection build the MERCATOR, LLXY, CARTESIAN and
		// GNOMONIC classes declared near the end of the class.
		projectionFactory.addProjectionLoader(new LLXYLoader());
		// Cartesian gets a custom loader so that its projection overrides init; otherwise it reads
		// the same CENTER, SCALE, WIDTH and HEIGHT properties with defaults.
		projectionFactory.addProjectionLoader(new CartesianLoader() {
			public Projection create(Properties props) throws ProjectionException {
				try {

					// CENTER is cast without a check; a missing or wrong-typed value lands in the
					// catch below. Absent SCALE, HEIGHT and WIDTH fall back to 10000000 and a 100
					// by 100 pixel view.
					Point2D center = (Point2D) props.get("CENTER");
					float scale = PropUtils.floatFromProperties(props, "SCALE", 10000000f);
					int height = PropUtils.intFromProperties(props, "HEIGHT", 100);
					int width = PropUtils.intFromProperties(props, "WIDTH", 100);

					Cartesian proj = new Cartesian(center, scale, width, height){
						@Override
						public void init() {
							super.init();
							// Assigned after super.init() so this value replaces whatever the base
							// initialisation computed.
							scaleFactor = 3.672E8;
						}
					};

					// The limit fields are inherited from the loader and applied before the
					// projection is returned.
					proj.setLimits(topLimit, bottomLimit, leftLimit, rightLimit, limitAnchorPoint);
					return proj;
				} catch (Exception e) {
					// A failure is printed only when OpenMap "proj" debugging is on, then reported
					// to the factory as the ProjectionException below.
					if (Debug.debugging("proj")) {
						Debug.output("CartesianLoader: problem creating Cartesian projection " + e.getMessage());
					}
				}
				// Reached only from the catch, since a successful try returns.
				throw new ProjectionException("CartesianLoader: problem creating Cartesian projection");
			}
		});
		projectionFactory.addProjectionLoader(new GnomonicLoader());
	}

	/**
	 * Order matters: the OpenMap environment is set before any projection is made, and
	 * initSearchAndCache runs last. Until it runs, maxImagePixels is 0, so updateProjection
	 * rejects every size, and the point caches are null. basePath and presentable must be non-null
	 * because both are dereferenced here.
	 */
	public ShapeGISMap(final Presentable presentable,
					   ShapeDrawMode drawMode,
					   final boolean clickable,
					   final Class<? extends Projection> projection,
					   final double xx,
					   final double yy,
					   final double width,
					   final double height,
					   final String basePath,
					   final Layer[] layers,
					   final double mapCenterLatitude,
					   final double mapCenterLongitude,
					   final double mapScale,
					   final Color borderColor,
					   final Color backgroundColor,
					   final boolean tilesEnabled,
					   final ITileURLProvider tilesURL,
					   final IGISRouteProvider routeProvider,
					   final int precisionInMeters,
					   boolean throwExtrapolationException) {

		this.presentable = presentable;
		this.projectionClass = projection;
		this.tilesEnabled = tilesEnabled;
		this.tileUrlProvider = tilesURL;
		this.routeProvider = routeProvider;
		this.precisionInMeters = precisionInMeters;
		// Only AbstractGISRouteProvider subclasses get the extrapolation flag and precision; other
		// providers keep their own settings.
		if (routeProvider != null && routeProvider instanceof AbstractGISRouteProvider) {
			final AbstractGISRouteProvider arp = (AbstractGISRouteProvider) routeProvider;
			arp.setThrowError(throwExtrapolationException);
			arp.setPrecisionInMeters(precisionInMeters);
		}

		Layer[] layersLocal = layers;
		// A null layer array becomes empty, so the layer loops simply do nothing.
		if (layersLocal == null) layersLocal = new Layer[0];

		applyEnvironment(presentable.getPresentation());

		// Treat leading slash as if it was starting project root folder.
		String chk = basePath;
		// Only one leading slash is stripped: "/maps/world" becomes "maps/world", and an empty
		// path stays empty.
		if (chk.length() > 0 && chk.charAt(0) == '/') chk = chk.substring(1);
		this.basePath = chk;

		this.clickable = clickable;
		this.x = xx;
		this.y = yy;
		this.width = width;
		this.height = height;
		this.centerLongitude = normalizeLongitude(mapCenterLongitude);
		// Latitude is clamped to [-90, 90], so 95 is stored as 90.
		this.centerLatitude = clampLatitude(mapCenterLatitude);
		this.mapScale = mapScale;
		this.layers = layersLocal;
		this.borderColor = borderColor;
		this.backgroundColor = backgroundColor;
		initTileLayer();
		// The bounds come from a separate projection of width by height pixels at OpenMap scale 1
		// / mapScale; the map's own projection is not built here.
		computeSearchBounds(projection, mapCenterLatitude, mapCenterLongitude, width, height, 1.0 / mapScale);
		SharedUtils.setProxySettings();
		// Sets maxImagePixels and creates the caches that the conversion and projection methods
		// dereference, so it must run before any of them.
		initSearchAndCache();
	}

	public ShapeGISMap(final Presentable presentable,
					   final ShapeDrawMode mode,
					   final boolean clickable,
					   final double xx,
					   final double yy,
					   final double width,
					   final double height,
					   final String basePath,
					   final Layer[] layers,
					   final double lat,
					   final double lon,
					   final double scale,
					   final Color borderColor,
					   final Color backgroundColor,
					   final boolean tilesEnabled,
					   final ITileURLProvider tilesURL,
					   final IGISRouteProvider routeProvider,
					   final int precision,
					   final boolean exception,
					   final ProjectionLoader projectionLoader) {
		// registerProjectionLoader runs while the arguments are evaluated, so the loader is in the
		// factory before the main constructor makes a projection.
		this(presentable,
				mode,
				clickable,
				registerProjectionLoader(projectionLoader),
				xx,
				yy,
				width,
				height,
				basePath,
				layers,
				lat,
				lon,
				scale,
				borderColor,
				backgroundColor,
				tilesEnabled,
				tilesURL,
				routeProvider,
				precision,
				exception);
	}

	/**
	 * Registers the loader before the constructor makes its first projection. The factory is
	 * static, so the loader stays registered for every later map.
	 */
	private static Class<? extends Projection> registerProjectionLoader(ProjectionLoader projectionLoader) {
		projectionFactory.addProjectionLoader(projectionLoader);
		return projectionLoader.getProjectionClass();
	}

	private void computeSearchBounds(Class<? extends Projection> projection, double centerLatitude, double centerLongitude, double width, double height, double scale) {
		// Width and height are truncated to whole pixels for this projection.
		final Projection proj = makeProjection(projection, centerLatitude, centerLongitude, scale, (int) width, (int) height);
		// Pixel y grows downward, so (0, height) is the south-west corner and (width, 0) the
		// north-east; each result holds longitude in x and latitude in y.
		final Point2D sw = proj.inverse(0, height);
		final Point2D ne = proj.inverse(width, 0);
		// The array must exist before setSearchBounds, which writes into it rather than replacing
		// it.
		searchBounds = new double[4];
		setSearchBounds(sw.getY(), sw.getX(), ne.getY(), ne.getX());
	}

	private void initTileLayer() {
		this.tileLayer = new MapTileLayer();
		// Build a tile cache.
		final TileImageProvider mtsProvider = (new TileImageProvider(new BuiltInTileCache(tileUrlProvider)));
		final TileFactory fct = new TileFactory(mtsProvider);
		this.tileLayer.setTileFactory(fct);
		// The first notification after a reset triggers an update at the current pixel size; later
		// ones return at getAndSet until renderTileLayer clears the flag once loading is over.
		mtsProvider.addImageLoadedListener(new IImageLoadedListener() {

			private static final long serialVersionUID = 6588694594262395619L;

			@Override
			public void imageLoaded() {
				if (imageLoaded.getAndSet(true)) return;
				// Pixel size is derived the same way as in ensureProjection: model size divided by
				// the current pixel scale.
				updateProjection((int) (width / pixelScaleX), (int) (height / pixelScaleY));
			}
		});
	}

	/**
	 * Uses fixed defaults: 2D drawing, Mercator, tiles on from MAPQUEST, car routing by fastest
	 * route, 1000 meters precision and no extrapolation exception.
	 */
	@Deprecated
	public ShapeGISMap(final Presentable presentable,
					   final boolean clickable,
					   final double xx,
					   final double yy,
					   final double width,
					   final double height,
					   final String basePath,
					   final Layer[] layers,
					   final double lat,
					   final double lon,
					   final double scale,
					   final Color borderColor,
					   final Color backgroundColor) {
		this(presentable,
				ShapeDrawMode.SHAPE_DRAW_2D,
				clickable,
				MERCATOR,
				xx,
				yy,
				width,
				height,
				basePath,
				layers,
				lat,
				lon,
				scale,
				borderColor,
				backgroundColor,
				true,
				MAPQUEST,
				new YoursOSMRouteProvider(RouteProviderTransportType.CAR,RoutingMethod.FASTEST),
				1000,
				false);
	}

	/**
	 * Offset of the mouse from the map's top-left corner in screen pixels, found by converting the
	 * map position with the panel.
	 */
	private Point mouseToMapPoint(final Panel panel, final MouseEvent me) {
		final double mousex = me.getX();
		final double mousey = me.getY();
		final double locx = mousex - panel.xToScreen(this.getX());
		final double locy = mousey - panel.yToScreen(this.getY());
		return new Point(locx, locy);
	}

	/**
	 * The returned Point holds latitude in x and longitude in y, the reverse of OpenMap's order.
	 */
	private Point projectToLatLon(final Point location,
								  final Projection projection) {
		final Point2D gc = projection.inverse(location.x, location.y);
		return new Point(gc.getY(), gc.getX());
	}

	/**
	 * location is in screen pixels, so the model size is scaled by the panel zoom; points on the
	 * edges count as inside.
	 */
	private boolean isPointInPanel(final Point location,
								   final Panel panel) {
		if ((location.x >= 0) && (location.x <= this.width * panel.getZoom())
				&& (location.y >= 0) && (location.y <= this.height * panel.getZoom())) {
			return true;
		}
		return false;
	}

	/**
	 * The flag is tested again inside the lock so that two threads passing the first test load the
	 * layers only once.
	 */
	private void ensureLayersLoaded() {
		if (layersLoaded) return;
		synchronized (layers) {
			if (layersLoaded) return;
			loadLayers();
			layersLoaded = true;
		}
	}

	/**
	 * For each layer it claims ownership, resolves the shape path, checks the extension and
	 * configures a PresentationAreaShapeLayer, then derives the map scale limits from all layers.
	 * A layer already owned by a map, this one included, raises an exception, so a Layer instance
	 * can serve only one map.
	 */
	private void loadLayers() {
		if (layers == null) {
			throw new IllegalArgumentException(UiMessages.LAYERS_NULL);
		}
		double maxScale = Double.MIN_VALUE;
		double minScale = Double.MAX_VALUE;
		for (Layer layer : layers) {
			if (layer.owner != null) {
				throw new RuntimeException(UiMessages.LAYER_ALREADY_ASSIGNED);
			}
			layer.owner = this;
			final String filename = EngineUtils.resolvePath(presentable, basePath, layer.name);

			// take into account applets
			boolean needsToCopyShapesFromJar = true;
			// In applet mode, shape data is not located for the spatial index; elsewhere it is
			// located before the extension check.
			if (presentable.getPresentation() != null
					&& presentable.getPresentation().getMode() == Presentation.MODE_APPLET)
				needsToCopyShapesFromJar = false;

			if (needsToCopyShapesFromJar) {
				// locate the shape data for the spatial index
				try {
					// A failure is printed and skipped; the layer is still set up below.
					SpatialIndex.locateAndSetShapeData(filename);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			{
				// check shape filename
				int pos = filename.length() - SHAPE_EXTENSION.length();
				// The check ignores case, so "roads.SHP" passes; a path shorter than ".shp" fails
				// through pos < 0.
				if (pos < 0 || !SHAPE_EXTENSION.equalsIgnoreCase(filename.substring(pos))) {
					throw new IllegalArgumentException(String.format(UiMessages.WRONG_FILE_EXTENSION, SHAPE_EXTENSION, filename));
				}
			}

			PresentationAreaShapeLayer al = new PresentationAreaShapeLayer();
			Properties defaultLayersProps;
			{ // create layer properties
				Properties layerProps = new Properties();
				layerProps.setProperty("shapeFile", filename);

				String filenameWithoutExtension = filename.substring(0, filename.length() - SHAPE_EXTENSION.length());

				{
					// dbf file
					String dbf = layer.dbfName;
					// The dbf property is set only when the resolved file exists; otherwise the
					// layer gets no dbfFile entry.
					if (dbf != null) {
						dbf = EngineUtils.resolvePath(presentable, basePath, dbf);
						if (BinaryFile.exists(dbf)) {
							layerProps.setProperty("dbfFile", dbf);
						}
					}
				}

				// The same column index serves as both the name and the key index.
				final String ind = String.valueOf(layer.nameIndex);
				layerProps.setProperty("nameIndex", ind);
				layerProps.setProperty("keyIndex", ind);

				layerProps.setProperty("lineColor", colorToHex(layer.lineColor));
				layerProps.setProperty("fillColor", colorToHex(layer.fillColor));

				al.setProperties(layerProps);
				// Read after setProperties so the layer's scale bounds reflect the properties just
				// applied.
				maxScale = Math.max(maxScale, al.getMinScale());
				minScale = Math.min(minScale, al.getMaxScale());
				// A copy is kept so the shared defaults below get their own Properties object.
				defaultLayersProps = (Properties) layerProps.clone();
			}

			// DrawingAttributes.DEFAULT is shared; each layer overwrites it, so after the loop it
			// holds the last layer's properties.
			DrawingAttributes.DEFAULT.setProperties(defaultLayersProps);
			layer.shapeLayer = al;
		}

		// OpenMap scales are denominators while mapScale is their reciprocal, so the smallest
		// layer maximum becomes the lower map scale limit. Example: a layer maximum of 1,000,000
		// gives minMapScaleLimit 0.000001. With no layers the limits end up at about 0 and
		// infinity, leaving only the projection's own bounds.
		minMapScaleLimit = 1.0 / minScale;
		maxMapScaleLimit = 1.0 / maxScale;
	}

	/**
	 * Gives the ARGB value in hex: opaque red 0xFFFF0000 becomes "ffff0000". Leading zero digits
	 * are dropped, so a color with alpha below 0x10 yields fewer than eight digits.
	 */
	private static String colorToHex(Color color) {
		if (color == null) return "00000000";
		return Integer.toHexString(color.getRGB());
	}

	/**
	 * An unchanged width does nothing; otherwise FLAG_MATERIAL makes updateParts redraw the bounds
	 * and the projection is rebuilt on next use.
	 */
	public void setWidth(double width) {
		if (width == this.width) return;
		this.width = width;
		setFlags(FLAG_MATERIAL);
		invalidateProjection();
	}

	public double getWidth() {
		return width;
	}

	public void setHeight(double height) {
		if (height == this.height) return;
		this.height = height;
		setFlags(FLAG_MATERIAL);
		invalidateProjection();
	}

	public double getHeight() {
		return height;
	}

	/**
	 * Handle click on map.
	 *
	 * @param xCoord    X-coordinate to handle click at.
	 * @param yCoord    Y-coordinate to handle click at.
	 * @param mouseDown Mouse down state.
	 *
	 * @category Internal API
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickAt(double xCoord, double yCoord, boolean mouseDown) {
		// A click this map cannot handle also clears dirty so it is not reported as hit.
		if (!canHandleClick(mouseDown)) {
			dirty = false;
			return false;
		}
		// The click is taken into the map's unrotated, unscaled local frame before the bounds
		// test.
		final double localX = TransformUtils.toLocalX(xCoord, yCoord, x, y, rotation, scaleX);
		final double localY = TransformUtils.toLocalY(xCoord, yCoord, x, y, rotation, scaleY);
		dirty = TransformUtils.isInside(localX, localY, width, height);
		if (dirty) {
			ensureProjection();
			final Point2D.Double result = new Point2D.Double();
			// Dividing by the pixel scale turns local model units into projection pixels; the
			// result holds longitude in x and latitude in y.
			projection.inverse(localX / pixelScaleX, localY / pixelScaleY, result);
			double lat = result.y;
			double lon = result.x;

			// bring coordinates outside the valid range back into it
			if (Math.abs(lon) > 180) lon = normalizeLongitude(lon);
			// Latitude beyond the poles is clamped, so 91.2 becomes 90 before onClick.
			if (Math.abs(lat) > 90) lat = clampLatitude(lat);

			return onClick(lat, lon);
		}
		return false;
	}

	/**
	 * Uses the current projection as is, so callers ensure it first; x and y receive the two
	 * halves of OpenMap's result.
	 */
	private void inverseInto(double xx, double yy, Point result) {
		final Point2D.Double p2d = new Point2D.Double();
		projection.inverse(xx, yy, p2d);
		result.x = p2d.x;
		result.y = p2d.y;
	}

	/**
	 * Passes its arguments to projection.forward as latitude and longitude; the result is in image
	 * pixels, not model units.
	 */
	private void forwardInto(double xx, double yy, Point result) {
		final Point2D.Double p2d = new Point2D.Double();
		projection.forward(xx, yy, p2d);
		result.x = p2d.x;
		result.y = p2d.y;
	}

	/**
	 * @category Internal API
	 */
	@Override
	public void updateDynamicProperties(boolean dynamic) {
		// Markup elements are updated only when the map is interactive for this mode.
		if (!isInteractive(dynamic)) return;

		updateGraphicsDynamicProperties(markupGraphics, dynamic);
	}

	/**
	 * Walks nested lists recursively; graphics without a markup element are skipped but their
	 * children are still visited.
	 */
	private void updateGraphicsDynamicProperties(OMGraphicList list, boolean dynamic) {
		for (Iterator<OMGraphic> iterator = list.iterator(); iterator.hasNext(); ) {
			OMGraphic graphic = iterator.next();
			final GISMarkupElement gme = GISMarkupElement.getFromOMGraphic(graphic);
			if (gme != null)
				gme.updateDynamicProperties(dynamic);
			if (graphic instanceof OMList)
				updateGraphicsDynamicProperties((OMGraphicList) graphic, dynamic);
		}
	}

	/**
	 * Detects if this map contains a point.
	 *
	 * @param xx X-coordinate to check.
	 * @param yy Y-coordinate to check.
	 *
	 * @return <code>true</code> if point is inside map, <code>false</code> otherwise.
	 */
	@Override
	public boolean contains(double xx, double yy) {
		// Tests the point in the same local frame onClickAt uses.
		return TransformUtils.isInside(TransformUtils.toLocalX(xx, yy, x, y, rotation, scaleX),
				TransformUtils.toLocalY(xx, yy, x, y, rotation, scaleY), width, height);
	}

	/**
	 * Draws the map.
	 *
	 * @param panel       Panel to draw on.
	 * @param g           Graphics to draw with.
	 * @param transform   Transformations.
	 * @param highQuality Quality level.
	 *
	 * @category Internal API
	 */
	@Override
	public void draw(Panel panel, Graphics2D g, final AffineTransform transform, boolean highQuality) {
		// Renders in two stages: it measures the on-screen scale to choose the image size and
		// rebuilds the projection and images, then paints background, tiles, map image, ruler and
		// border in model units.
		if (!isActive(highQuality)) return;
		// A zero width or height returns before the transform is applied, so nothing is drawn.
		if (width == 0.0 || height == 0.0) return;

		TransformUtils.applyTransform(g, transform, x, y, rotation, scaleX, scaleY);

		// Compute transform coefficients

		// 1. Compute what transformation is applied to image. This is required to choose projection size.

		AffineTransform chk = g.getTransform();
		// Three points at the start of the shared buffer are mapped through the current transform
		// into slots 6 to 11; sx and sy are the distances from the first mapped point to the
		// second and third, i.e. the on-screen scale along each axis.
		double[] coordBuffer = TransformUtils.coordBuffer.get();
		chk.transform(coordBuffer, 0, coordBuffer, 6, 3);

		double sx = Utilities.getLength(coordBuffer[6 + 2] - coordBuffer[6 + 0], coordBuffer[6 + 3] - coordBuffer[6 + 1]);
		double sy = Utilities.getLength(coordBuffer[6 + 4] - coordBuffer[6 + 0], coordBuffer[6 + 5] - coordBuffer[6 + 1]);

		// Example of the downscale case: sx 0.5 and sy 0.25 go to the last branch, giving sx 2 and
		// sy 1, which keeps the 2:1 ratio without making an image smaller than the model size.
		if (sx < 1 || sy < 1) {
			// use scale 1 if we had downscale, to avoid creation of useless image for projection
			// preserve proportions though to avoid distortion
			if (sx == sy) {
				sx = 1;
				sy = 1;
			} else if (sx < sy) {
				sy = sy / sx;
				sx = 1;
			} else {
				sx = sx / sy;
				sy = 1;
			}
		}

		// Working size in pixels: a map 50 units wide at sx 2 asks for 100 pixels.
		final double workingWidth = sx * width;
		final double workingHeight = sy * height;

		// 1.1 Build projection and tiles image.

		// Try to create an image with best quality (based on transform). If this fails, back off.
		for (double backOffFactor = 1.0; ; backOffFactor /= 1.5) {
			double backOff = Math.sqrt(backOffFactor);
			if (!updateProjection(Utilities.roundToInt(backOff * workingWidth), Utilities.roundToInt(backOff * workingHeight))) continue;
			break;
		}

		pixelScaleX = width / mapImage.getWidth();
		pixelScaleY = height / mapImage.getHeight();
		// The caches hold values that depend on the pixel scale just recomputed, so they are
		// cleared.
		resetCaches();

		// 2. Draw the background, tiles, map image, ruler and border.

		int wpx = (int) width;
		int hpx = (int) height;
		Rectangle2D.Double r = null;
		if (backgroundColor != null) {
			r = TransformUtils.rectBuffer.get();
			r.setRect(0.0, 0.0, width, height);
			// always use backgroundColor even when tiles are disabled
			g.setColor(backgroundColor);
			g.fill(r);
		}

		if (tilesEnabled) {
			g.drawImage(tilesImage, 0, 0, wpx, hpx, null);
		}
		g.drawImage(mapImage, 0, 0, wpx, hpx, null);

		if (projection != null) {
			// An int mixing the pixel height with SharedUtils' class hash is handed to the ruler
			// drawing along with the projection and pixel scale.
			int szHash = hpx;
			szHash ^= SharedUtils.class.hashCode();
			SharedUtils.drawGISRuler(g, projection, wpx, szHash, pixelScaleX);
		}
		if (borderColor != null) {
			if (r == null) {
				r = TransformUtils.rectBuffer.get();
				r.setRect(0.0, 0.0, width, height);
			}
			g.setColor(borderColor);
			g.draw(r);
		}

		// createImageGraphic passes a null panel, so the listener is confirmed only from panel
		// draws.
		if (mouseNavigationEnabled && panel != null) {
			panel.getUIEventsManager().confirmUIEventListener(this);
		}
	}

	public double getMapScale() {
		return mapScale;
	}

	public void setMapScale(double scale) {
		// The scale is clamped first; both limit getters call ensureProjection, so this may
		// rebuild the projection. Example: a request above the maximum stores the maximum, and if
		// that equals the current scale nothing changes.
		scale = Math.min(getMaxMapScale(), Math.max(getMinMapScale(), scale));
		if (scale == this.mapScale) return;
		this.mapScale = scale;
		invalidateProjection();
		setFlags(FLAG_LIGHTING);
	}

	public double getMinMapScale() {
		ensureProjection();
		// The projection's largest OpenMap scale is turned into a mapScale by taking the
		// reciprocal and multiplying by model units per pixel. Example: 1e8, width 50, projection
		// width 100 gives 0.00000001 times 0.5 = 0.000000005; the result is the larger of that and
		// the layer limit.
		return Math.max(minMapScaleLimit, 1.0 / projection.getMaxScale() * (width / projection.getWidth()));
	}

	public double getMaxMapScale() {
		ensureProjection();
		return Math.min(maxMapScaleLimit, 1.0 / projection.getMinScale() * (width / projection.getWidth()));
	}

	public void zoomIn() {
		// cancel tile loading if any
		cancelTileLoading();
		// Doubling the scale halves the visible span; the value is still clamped by setMapScale.
		setMapScale(getMapScale() * 2);
	}

	public void zoomOut() {
		// cancel loading
		cancelTileLoading();
		setMapScale(getMapScale() / 2);
	}

	/**
	 * dx and dy are in units of half the distance from the center to the map edge. Example: center
	 * longitude 10 with the right edge at 20 gives lonMove 10, so dx 1 moves the center to 15 and
	 * dx 2 to 20.
	 */
	public void pan(double dx, double dy) {
		ensureProjection();

		final java.awt.Point tmpPoint = new java.awt.Point();
		final LatLonPoint latLon = new LatLonPoint.Double();

		double centerLon = this.centerLongitude;
		double centerLat = this.centerLatitude;

		if (dx != 0.0) {
			// use right or left edge pixels to compute longitude shift
			tmpPoint.setLocation(dx > 0 ? mapImage.getWidth() - 1 : 0, mapImage.getHeight() / 2);
			projection.inverse(tmpPoint, latLon);
			double lonMove = latLon.getLongitude() - this.centerLongitude;

			final double scale = 2.0;
			// Corrects for an edge across the antimeridian: center 170 with the right edge at -170
			// gives -340, corrected to 20.
			if (dx > 0 && lonMove < 0) {
				lonMove += 360;
			} else if (dx < 0 && lonMove > 0) {
				lonMove -= 360;
			}

			centerLon = this.centerLongitude + (lonMove / scale) * Math.abs(dx); // use abs for dx>1
		}

		if (dy != 0.0) {
			// use top or bottom edge pixels to compute latitude shift
			tmpPoint.setLocation(mapImage.getWidth() / 2, dy > 0 ? 0 : mapImage.getHeight() - 1);
			projection.inverse(tmpPoint, latLon);
			double ydelta = latLon.getLatitude() - this.centerLatitude;

			final double yscale = 2.0;
			ydelta = ydelta / yscale;
			centerLat = this.centerLatitude + ydelta * Math.abs(dy);
		}
		setProjectionCenter(centerLat, centerLon);
	}

	public double getCenterLatitude() {
		return centerLatitude;
	}

	public double getCenterLongitude() {
		return centerLongitude;
	}

	public void setProjectionCenter(double lat, double lon) {
		setCenterInternal(lat, lon, true);

	}

	/**
	 * Pending tile loads are cancelled even when the center does not change. With invalidate false
	 * the caller must invalidate afterwards, as fitBounds does and as the wheel zoom relies on
	 * setMapScale to do.
	 */
	private void setCenterInternal(double lat, double lon, boolean invalidate) {
		cancelTileLoading();

		lat = clampLatitude(lat);
		lon = normalizeLongitude(lon);

		// Compares the normalized and clamped values, so an unchanged center leaves the projection
		// valid.
		if (lon != centerLongitude || lat != centerLatitude) {
			centerLongitude = lon;
			centerLatitude = clampToMaxLatitude(lat);
			if (invalidate)
				invalidateProjection();
		}
	}

	private double clampToMaxLatitude(double lat) {
		if (lat > maxLatitude) {
			lat = maxLatitude;
		} else if (lat < -maxLatitude) {
			lat = -maxLatitude;
		}
		return lat;
	}

	/**
	 * FLAG_LIGHTING makes updateParts redraw the image part for the GUI.
	 */
	public void setCenterLatitude(double latitude) {
		latitude = clampLatitude(latitude);
		if (latitude == centerLatitude) return;

		centerLatitude = clampToMaxLatitude(latitude);
		invalidateProjection();
		setFlags(FLAG_LIGHTING);
	}

	public void setCenterLongitude(double longitude) {
		longitude = normalizeLongitude(longitude);
		if (longitude == centerLongitude) return;

		centerLongitude = longitude;
		invalidateProjection();
		setFlags(FLAG_LIGHTING);
	}

	/**
	 * convertXForward and convertYForward share one cached projection, so asking for x and then y
	 * of the same latitude and longitude projects once.
	 */
	public double convertXForward(double lat,
								  double lon) {
		Point cachedPoint = forwardCachedPoint(lat, lon);
		return cachedPoint.x * pixelScaleX;
	}

	public double convertYForward(double lat,
								  double lon) {
		Point cachedPoint = forwardCachedPoint(lat, lon);
		return cachedPoint.y * pixelScaleY;
	}

	public Point convertForward(double lat,
								double lon) {
		Point cachedPoint = forwardCachedPoint(lat, lon);
		return new Point(cachedPoint.x * pixelScaleX, cachedPoint.y * pixelScaleY);
	}

	/**
	 * Skips the shared cache and writes into the caller's point, or a new one when null.
	 */
	public Point convertForward(double lat, double lon, Point result) {
		if (result == null) {
			result = new Point();
		}
		ensureProjection();
		forwardInto(lat, lon, result);
		result.x *= pixelScaleX;
		result.y *= pixelScaleY;
		return result;
	}

	/**
	 * Ignores altitude and latitude: longitude 30 gives -30.
	 */
	public double convertRotationAngleForward(double altitude,
											  double latitude,
											  double longitude) {
		return -longitude;
	}

	public double convertXInverse(double xx,
								  double yy) {
		// Model units are divided by the pixel scale before the inverse, as in inverseAt.
		return inverseAt(xx, yy).x;
	}

	public double convertYInverse(double xx,
								  double yy) {
		return inverseAt(xx, yy).y;
	}

	public Point convertInverse(double xx,
								double yy) {
		// Returns a new Point built from the cached one rather than the cached instance itself.
		CachedPoint point = inverseAt(xx, yy);
		return new Point(point);
	}

	public Point convertInverse(double xx, double yy, Point result) {
		if (result == null) {
			result = new Point();
		}
		ensureProjection();
		inverseInto(xx / pixelScaleX, yy / pixelScaleY, result);
		return result;
	}

	private CachedPoint inverseAt(final double xx,
								  final double yy) {
		return inverseCachedPoint(xx / pixelScaleX, yy / pixelScaleY);
	}

	public double convertRotationAngleInverse(double altitude,
											  double latitude,
											  double longitude) {
		return -longitude;
	}

	/**
	 * Bounds are in projection pixels with exclusive upper edges; the projection used is whatever
	 * the cache lookup left in place.
	 */
	public boolean projectionContains(double latitude, double longitude) {
		final Point point = forwardCachedPoint(latitude, longitude);
		return (point.x >= 0)
				&& (point.x < projection.getWidth())
				&& (point.y >= 0)
				&& (point.y < projection.getHeight());
	}

	@Deprecated
	public float[] createTrajectory(final double lon1,
									final double lat1,
									final double lon2,
									final double lat2,
									final int numPoints) {
		return Utilities.createTrajectoryGIS(lon1, lat1, lon2, lat2, numPoints);
	}

	public double getDistance(final double lon1,
							  final double lat1,
							  final double lon2,
							  final double lat2) {
		// Arguments are passed in longitude, latitude order.
		return (Utilities.getDistanceGIS(lon1, lat1, lon2, lat2));
	}

	public double getDistanceByRoute(final double lon1,
									 final double lat1,
									 final double lon2,
									 final double lat2) {
		// Delegates to the route provider, so the distance follows its routing mode.
		return getRouteProvider().getDistance(lon1, lat1, lon2, lat2);
	}

	public Layer[] getLayers() {
		// Asking for the layers forces them to load, so callers get configured shape layers.
		ensureLayersLoaded();
		return layers;
	}

	/**
	 * Only marks the projection dirty; the images are rebuilt on the next draw or conversion.
	 */
	public void requestRedraw() {
		invalidateProjection();
	}

	/**
	 * Layers never loaded have no shape layer and are skipped, as are shape layers without a
	 * spatial index.
	 */
	public void destroy() {
		for (Layer layer : layers) {
			AreaShapeLayer l = layer.shapeLayer;
			if (l == null) continue;

			SpatialIndex sidx = l.getSpatialIndex();
			if (sidx == null) continue;

			sidx.close(true);
		}
	}

	@MireMexInternalAPI
	@Override
	public void setUIEventListenerConfirmed(boolean confirmed) {
		uiEventListenerConfirmed = confirmed;
	}

	@MireMexInternalAPI
	@Override
	public boolean isUIEventListenerConfirmed() {
		return uiEventListenerConfirmed;
	}

	@MireMexInternalAPI
	@Override
	public UIEventType[] getUIEventSubscriptions() {
		return subscribedEventTypes;
	}

	@MireMexInternalAPI
	@Override
	public void uiEventOccurred(final UIEventData<?> uiEventData) {
		// Only point events carry coordinates, so other event data is ignored.
		if (!(uiEventData instanceof UIPointEventData)) {
			return;
		}
		final UIPointEventData pe = (UIPointEventData)uiEventData;
		final double originalX = pe.getX();
		final double originalY = pe.getY();
		final double x = TransformUtils.toLocalX(originalX, originalY, this.x, this.y, rotation, scaleX);
		final double y = TransformUtils.toLocalY(originalX, originalY, this.x, this.y, rotation, scaleY);
		// The event is rewritten into local coordinates in place, so code reading pe afterwards
		// sees local values.
		pe.setXY(x, y);
		switch (uiEventData.getType()) {
			case MOUSE_PRESSED:
				// contains converts by itself, so it gets the original coordinates.
				if (contains(originalX, originalY)) {
					pressButton = ((MouseEvent) pe.getOriginalData()).getButton();
					pressPoint = new Point(pe.getX(), pe.getY());
				} else {
					// A press outside clears pressPoint, so a following drag does not pan.
					pressPoint = null;
				}
				break;
			case MOUSE_DRAGGED:
				if (pressPoint != null) {

					// pan with the left button only
					if (pressButton != MouseEvent.BUTTON1) return;
					final Point tmpPoint = new Point(pe.getX(), pe.getY());
					// Example: a press at x 40 dragged to 30 gives dx 10; with pixelScaleX 0.5 the
					// center moves 20 projection pixels east and the map follows the pointer to
					// the left.
					final double dx = pressPoint.x - tmpPoint.x;
					final double dy = pressPoint.y - tmpPoint.y;

					// The center is moved in projection pixels by the drag delta (model units
					// divided by the pixel scale) and converted back, so the map follows the
					// pointer. pressPoint is advanced so each drag event applies only its own delta.
					final Point2D center = projection.forward(centerLatitude, centerLongitude);
					center.setLocation(center.getX() + dx / pixelScaleX, center.getY() + dy / pixelScaleY);
					final Point2D newLatLon = projection.inverse(center.getX(), center.getY());

					setProjectionCenter(newLatLon.getY(), newLatLon.getX());
					pressPoint = tmpPoint;
				}
				break;
			case MOUSE_WHEEL:
				if (contains(originalX, originalY)) {
					final MouseWheelEvent wheelEvent = (MouseWheelEvent)((UIPointEventData)uiEventData).getOriginalData();
					// A wheel event inside the map also resets the press state, so a drag that
					// follows starts from this point.
					pressButton = wheelEvent.getButton();
					pressPoint = new Point(pe.getX(), pe.getY());

					// With Control held, the wheel does not zoom the map.
					if (wheelEvent.isControlDown()) {
						return;
					}

					// The pointer in image pixels, as the projection takes it.
					final Point tmpPoint = new Point(pe.getX() / pixelScaleX, pe.getY() / pixelScaleY);

					// Rolling with a positive rotation zooms out around the current center.
					// Otherwise the center moves halfway to the pointer before the scale doubles,
					// which keeps the point under the pointer in place on a linear projection:
					// center 40 and pointer at 42 give center 41, and the 1 degree offset at
					// double scale spans the same pixels as the old 2 degrees.
					if(wheelEvent.getWheelRotation() > 0) {
						zoomOut();
					} else {
						Point p = projectToLatLon(tmpPoint, projection);
						// Not invalidated here because zoomIn's setMapScale invalidates when the
						// scale changes.
						setCenterInternal((p.getLatitude() + centerLatitude) / 2, (p.getLongitude() + centerLongitude) / 2, false);
						zoomIn();
					}
				}
				break;
		}
	}

	/**
	 * OpenMap may hold list of Properties and it could look them up by parent Applet
	 *
	 * @param p Presentation to use.
	 *
	 * @category Helper methods
	 */
	private static void applyEnvironment(final Presentation p) {
		// OpenMap's Environment is reinitialised only when the applet differs from the one it
		// holds or it has no properties yet; otherwise the existing setup is kept.
		final Applet applet;
		if (p != null && p.getMode() == Presentation.MODE_APPLET && p.getContainer() instanceof Applet) {
			applet = (Applet) p.getContainer();
		} else {
			applet = null;
		}
		if (applet != Environment.getApplet()) {
			initEnvironment(applet);
		} else if (Environment.getProperties() == null){
			// we may come here, if the environment wasn't initialized yet
			initEnvironment(applet);
		}
	}

	private static void initEnvironment(final Applet applet) {
		if (applet != null) {
			Environment.init(applet);
		} else {
			Environment.init();
		}
	}

	/**
	 * A one-entry cache: the volatile field is read once into a local, and a miss publishes a new
	 * object instead of changing the old one, so a reader never sees a point whose inputs and
	 * outputs disagree.
	 */
	private CachedPoint forwardCachedPoint(double lat, double lon) {
		CachedPoint point = forwardCache;
		if (!point.matchesInput(lat, lon)) {
			ensureProjection();
			point = new CachedPoint(lat, lon);
			forwardInto(lat, lon, point);
			forwardCache = point;
		}
		return point;
	}

	/**
	 * Its arguments are image-pixel coordinates, as passed by inverseAt.
	 */
	private CachedPoint inverseCachedPoint(double lat, double lon) {
		CachedPoint point = inverseCache;
		if (!point.matchesInput(lat, lon)) {
			ensureProjection();
			point = new CachedPoint(lat, lon);
			inverseInto(lat, lon, point);
			inverseCache = point;
		}
		return point;
	}

	public static double clampLatitude(double latitude) {
		// Example: -100 becomes -90, and 45 is returned unchanged.
		return Math.max(-90, Math.min(90, latitude));
	}

	/**
	 * Returns true when the images are current or were rebuilt, and false when the size is at or
	 * above the pixel limit or rendering ran out of memory, which makes draw retry smaller.
	 */
	private boolean updateProjection(int wpx, int hpx) {
		boolean projDirty = projectionDirty;
		if (projectionDirty || projection == null) {
			projDirty = true;
		} else if (Math.abs(projection.getWidth() - wpx) > 1 || Math.abs(projection.getHeight() - hpx) > 1) {
			projDirty = true;
		}

		boolean tilesReady = imageLoaded.get();
		// Nothing is rendered unless the projection is dirty or resized, markup changed, or tiles
		// have loaded since the last tile render.
		if (!projDirty && !needsRedraw && !(tilesEnabled && tilesReady)) {
			return true;
		}

		// Layers are loaded here because renderLayers uses their shape layers.
		ensureLayersLoaded();

		// Reject sizes that previously ran out of memory.
		if ((long)hpx * (long)wpx >= maxImagePixels) return false;

		try {
			// The new projection is assigned only after both images render, so running out of
			// memory leaves the old projection and the dirty flag as they were.
			if (projDirty) {
				// draw everything
				Projection p = createProjection(wpx, hpx);
				renderTileLayer(p, wpx, hpx);
				renderMapImage(p, wpx, hpx);
				projection = p;
				projectionDirty = false;
				resetCaches();
			} else {
				// Tiles are rendered again only after the provider reports loaded images.
				if (tilesReady) {
					renderTileLayer(projection, wpx, hpx);
				}
				if (needsRedraw) {
					renderMapImage(projection, wpx, hpx);
				}
			}

			// Listeners are told after each successful render, including partial ones.
			notifyImageChanged();
			return true;
		} catch (OutOfMemoryError err) {
			// The failed pixel count becomes the limit, so that size and larger ones are refused
			// without another attempt.
			maxImagePixels = Math.min(maxImagePixels, wpx * hpx);
			return false;
		}
	}

	/**
	 * A fresh image is filled completely before replacing mapImage, so draw never sees a
	 * half-rendered one.
	 */
	private void renderMapImage(Projection projection, int wpx, int hpx) {
		BufferedImage img = EngineUtils.createImage(wpx, hpx, true);
		Graphics2D g = img.createGraphics();
		try {
			renderLayers(projection, g);
			// Passing true makes the markup re-project against this projection before rendering.
			renderMarkup(projection, g, true);
		} finally {
			g.dispose();
		}
		mapImage = img;
	}

	private Projection createProjection(int wpx, int hpx) {
		Projection p;
		// OpenMap scale for this pixel size: the reciprocal of mapScale times model units per
		// pixel. Example: mapScale 0.000001, width 50 and 100 pixels give 1,000,000 times 0.5 =
		// 500,000.
		final double mescale = 1.0 / mapScale * (width / wpx);

		Class<? extends Projection> projection;
		if (projectionLoader != null) {
			projection = projectionLoader.getProjectionClass();
		} else {
			projection = this.projectionClass;
		}

		p = makeProjection(projection, centerLatitude, centerLongitude, mescale, wpx, hpx);
		return p;
	}

	/**
	 * @category Internal API
	 */
	@MireMexInternalAPI
	public static Projection makeProjection(final Class<? extends Projection> projection,
											final double lat,
											final double lon,
											final double mescale,
											final int wpx,
											final int hpx) {

		Projection p;

		// The scale is narrowed to float, as the factory requires.
		p = projectionFactory.makeProjection(projection,
				new LatLonPoint.Double(lat, lon),
				(float) mescale,
				wpx,
				hpx);
		return p;
	}

	private void renderTileLayer(Projection p, int wpx, int hpx) {
		if (!tilesEnabled) return;
		BufferedImage tilesImageTmp = EngineUtils.createImage(wpx, hpx, true);
		// The tile layer gets its own clone of the projection and prepares a new graphics list for
		// it.
		tileLayer.setProjection(p.makeClone());
		OMGraphicList list = tileLayer.prepare();
		tileLayer.setList(list);

		Graphics2D g = tilesImageTmp.createGraphics();
		try {
			list.render(g);
		} finally {
			g.dispose();
		}

		tilesImage = tilesImageTmp;
		TileImageProvider imgProvider = getTileImageProvider2();
		// While tiles are still loading, the flag stays set so each update renders the tiles that
		// have arrived; once loading is over or there is no provider, the flag is cleared and the
		// GUI image is flagged for redraw.
		if (imgProvider == null || !imgProvider.isLoading()) {
			imageLoaded.set(false);
			setFlags(FLAG_LIGHTING);
		}
	}

	private void renderMarkup(Projection p, Graphics2D graphics, boolean generate) {
		// Generating and rendering the markup list happen under its lock; needsRedraw is cleared
		// once the render is done.
		synchronized (markupGraphics) {
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (generate) {
				markupGraphics.generate(p.makeClone());
			}
			markupGraphics.render(graphics);
			needsRedraw = false;
		}
	}

	/**
	 * Hidden layers are skipped; each visible one gets its own clone of the projection and a
	 * freshly prepared list, drawn in array order.
	 */
	private void renderLayers(Projection p, Graphics2D g2d) {
		for (Layer l : layers) {
			if (!l.visible) continue;
			PresentationAreaShapeLayer lay = l.shapeLayer;
			lay.setProjection(p.makeClone());
			OMGraphicList list = lay.prepare();
			lay.setList(list);
			list.render(g2d);
		}
	}

	/**
	 * Builds at the current pixel size, which is the model size while the pixel scales are still
	 * 1. A failure is turned into an exception rather than left as a dirty projection.
	 */
	private synchronized void ensureProjection() {
		if (projectionDirty) {
			if (!updateProjection((int) (width / pixelScaleX), (int) (height / pixelScaleY))) {
				// make sure we don't make even more invalid projections
				throw new RuntimeException("Internal error when trying to create projection");
			}
		}
	}

	private void invalidateProjection() {
		this.projectionDirty = true;
		resetCaches();
	}

	@Override
	public Presentable getPresentable() {
		return presentable;
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object owner) {
		// A Presentable becomes the owner here; anything else goes to the superclass.
		if ((owner instanceof Presentable)) {
			presentable = (Presentable) owner;
		} else {
			super.restoreOwner(owner);
		}
	}

	private void writeObject(ObjectOutputStream out)
			throws IOException {
		// Fields first, then each markup element, ending with null; readObject reads elements
		// until something that is not one appears.
		out.defaultWriteObject();
		for (Iterator<OMGraphic> iterator = markupGraphics.iterator(); iterator.hasNext(); ) {
			final OMGraphic graphic = iterator.next();
			final GISMarkupElement element = GISMarkupElement.getFromOMGraphic(graphic);
			if (element != null)
				out.writeObject(element);
		}
		out.writeObject(null);
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		// Transient state is rebuilt in order: search engine and caches, tile layer, then a
		// projection at model-size pixels. It stays marked dirty so the first draw renders. The
		// projection must exist before markup is re-added because add generates each graphic
		// against it.
		in.defaultReadObject();
		initSearchAndCache();
		initTileLayer();
		projection = createProjection((int) width, (int) height);
		projectionDirty = true;
		markupGraphics = new OMGraphicList();
		while (true) {
			Object o = in.readObject();
			if (!(o instanceof GISMarkupElement)) break;
			add((GISMarkupElement) o);
		}
	}

	private void initSearchAndCache() {
		maxImagePixels = Long.MAX_VALUE;
		resetCaches();
		// A new search engine is bound to this map and the base path and given the stored
		// precision.
		nominatimSearch = new NominatimSearch(this, basePath);
		nominatimSearch.setPrecisionInMeters(precisionInMeters);
	}

	private void resetCaches() {
		// NaN never compares equal, so the first forward lookup always misses; the inverse cache's
		// inputs miss for any ordinary pixel coordinate.
		forwardCache = new CachedPoint(Double.NaN, Double.NaN);
		inverseCache = new CachedPoint(Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	public List<GISNode> search(final String request, final boolean exactMatch, final boolean limitToBoundingBox) {
		// With limitToBoundingBox false, the search runs without the stored bounds.
		if(limitToBoundingBox) {
			final double[] bounds = getSearchBounds();
			return nominatimSearch.search(request, exactMatch, bounds[0], bounds[1], bounds[2], bounds[3]);
		}
		else {
			return nominatimSearch.search(request, exactMatch);
		}
	}

	public List<GISPoint> search(final String request) {
		final double[] bounds = getSearchBounds();
		return nominatimSearch.search(request, bounds[0], bounds[1], bounds[2], bounds[3], false);
	}

	public List<GISRegion> searchRegion(final String request) {
		final double[] bounds = getSearchBounds();
		return nominatimSearch.searchRegion(request, bounds[0], bounds[1], bounds[2], bounds[3], false);
	}

	public List<GISMultiRegion> searchMultiRegion(final String request) {
		final double[] bounds = getSearchBounds();
		return nominatimSearch.searchMultiRegion(request, bounds[0], bounds[1], bounds[2], bounds[3], false);
	}

	@Override
	public GISPoint searchFirst(final String request) {
		final double[] bounds = getSearchBounds();
		final List<GISPoint> result = nominatimSearch.search(request, bounds[0], bounds[1], bounds[2], bounds[3], true);
		// An empty result gives null.
		return result.size() > 0 ? result.get(0) : null;
	}

	public GISRegion searchFirstRegion(final String request) {
		final double[] bounds = getSearchBounds();
		final List<GISRegion> result = nominatimSearch.searchRegion(request, bounds[0], bounds[1], bounds[2], bounds[3], true);
		return result.size() > 0 ? result.get(0) : null;
	}

	public GISMultiRegion searchFirstMultiRegion(final String request) {
		final double[] bounds = getSearchBounds();
		final List<GISMultiRegion> result = nominatimSearch.searchMultiRegion(request, bounds[0], bounds[1], bounds[2], bounds[3], true);
		return result.size() > 0 ? result.get(0) : null;
	}

	private double[] getSearchBounds() {
		return searchBounds;
	}

	/**
	 * Only the first layer with this name is changed, and the redraw flag is set only on a real
	 * change; an unknown name does nothing.
	 */
	public void setLayerVisibility(String layerName, boolean visible) {
		for (Layer layer : layers) {
			if (layer.name.equals(layerName)) {
				if (layer.isVisible() != visible) {
					layer.setVisible(visible);
					needsRedraw = true;
				}
				return;
			}
		}
	}

	private void cancelTileLoading() {
		TileImageProvider imageProvider = getTileImageProvider2();
		if (imageProvider != null) {
			imageProvider.cancelLoading();
		}
	}

	private TileImageProvider getTileImageProvider2() {
		if (!tilesEnabled) return null;
		TileImageProvider imageProvider = null;
		// A provider is found only when the layer's factory is a TileFactory, so callers handle
		// null.
		if (tileLayer.getTileFactory() instanceof TileFactory) {
			imageProvider = ((TileFactory) tileLayer.getTileFactory()).getTileImageProvider();
		}
		return imageProvider;
	}

	// ===  Internally used methods in presentations   ===

	/**
	 * Returns a route provider for internal use.
	 *
	 * @category Internal API
	 */
	@MireMexInternalAPI
	public IGISRouteProvider getRouteProvider() {
		return routeProvider;
	}

	public GISRoute getRoute(final GISPoint startPoint, final GISPoint endPoint) {
		// Route data is fetched from the provider with latitude before longitude for each
		// endpoint.
		return new GISRoute(
				this,
				routeProvider.getPathData(startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(), endPoint.getLongitude()),
				startPoint,
				endPoint,
				false);
	}

	/** @category Convenience API */
	public GISRoute getRoute(double lat1, double lon1, double lat2, double lon2) {
		return new GISRoute(this, routeProvider.getPathData(lat1, lon1, lat2, lon2));
	}

	/**
	 * Notified by updateProjection after each successful render.
	 */
	ListenerList<ImageChangedListener> imageChangedListeners = new ListenerList<ImageChangedListener>();

	/**
	 * @category Internal API
	 */
	@MireMexInternalAPI
	public void addImageChangedListener(ImageChangedListener object) {
		imageChangedListeners.add(object);
	}

	/**
	 * @category Internal API
	 */
	@MireMexInternalAPI
	public void removeImageChangedListener(ImageChangedListener listener) {
		imageChangedListeners.remove(listener);
	}

	private void notifyImageChanged() {
		for (ImageChangedListener listener : imageChangedListeners) {
			listener.imageChanged();
		}
	}

	public double getMPP() {
		// Example: mapScale 0.000001 and SharedUtils.getPPM returning 4000 give 1,000,000 / 4000 /
		// 2 = 125.
		return 1.0 / mapScale / SharedUtils.getPPM(projection) / 2;
	}

	/** @category Internal API */
	@MireMexInternalAPI
	public void onMarkupChanged() {
		// Only sets the flag; the markup is re-rendered by the next updateProjection.
		if (!needsRedraw) {
			needsRedraw = true;
		}
	}

	public void add(final GISMarkupElement omGraphicHolder) {
		// The graphic is generated against the current projection at once; a redraw is flagged
		// only if the list actually accepted it.
		final OMGraphic newOm = omGraphicHolder.getOmGraphic(true);
		newOm.generate(projection);

		if (markupGraphics.add(newOm)) {
			onMarkupChanged();
		}
	}

	public void remove(final GISMarkupElement omGraphicHolder) {
		if (this.markupGraphics.remove(omGraphicHolder.getOmGraphic(false))) {
			onMarkupChanged();
		}
	}

	public void add(final GISMultiRegion multiRegion) {
		boolean modified = false;
		for (final GISRegion region : multiRegion) {
			final OMGraphic newOm = region.getOmGraphic(true);
			newOm.generate(projection);
			// The add runs before the || so every region is added even after modified becomes
			// true.
			modified = markupGraphics.add(newOm) || modified;
		}
		if (modified) {
			onMarkupChanged();
		}
	}

	public void remove(final GISMultiRegion multiRegion) {
		boolean modified = false;
		for (final GISRegion region : multiRegion) {
			// The remove is evaluated first for the same reason, so every region is removed.
			modified = markupGraphics.remove(region.getOmGraphic(false)) || modified;
		}
		if (modified) {
			onMarkupChanged();
		}
	}

	public double toLengthUnits(final double value, final LengthUnits units) {
		// Values are taken to be in meters: this converts from meters into the given units, and
		// the next method converts back.
		return LengthUnits.METER.convertTo(value, units);
	}

	public double fromLengthUnits(final double value, final LengthUnits units) {
		return units.convertTo(value, LengthUnits.METER);
	}

	public void setSearchBounds(double southernLatitude, double westernLongitude, double northernLatitude, double easternLongitude) {
		// Writes into the array made by computeSearchBounds; search calls read these four values
		// in this order.
		searchBounds[0] = southernLatitude;
		searchBounds[1] = westernLongitude;
		searchBounds[2] = northernLatitude;
		searchBounds[3] = easternLongitude;
	}

	/**
	 * When false, draw no longer confirms the UI listener, so mouse panning and zooming stop.
	 */
	private boolean mouseNavigationEnabled = true;

	public boolean isMouseNavigationEnabled() {
		return mouseNavigationEnabled;
	}

	public void setMouseNavigationEnabled(boolean mouseNavigationEnabled) {
		this.mouseNavigationEnabled = mouseNavigationEnabled;
	}

	/**
	 * Latitudes are mapped to the Mercator y = asinh(tan(lat)) and the center latitude is found
	 * halfway between them; the inverse below is atan(sinh(y)). Example: southern -10 and northern
	 * 10 give a center latitude of 0.
	 */
	public void fitBounds(double southern, double western, double northern, double eastern) {
		final double y1 = MoreMath.asinh(Math.tan(Math.toRadians(southern)));
		final double y2 = MoreMath.asinh(Math.tan(Math.toRadians(northern)));

		double pixelsPerMeter = height / (y2 - y1);
		double scale = Planet.defaultPixelsPerMeter * 6.378137E06 / pixelsPerMeter;
		double y = y1 + ((height / 2.0) / pixelsPerMeter);
		double lat = Math.toDegrees(Math.atan((Math.exp(2 * y) - 1) / (2 * Math.exp(y))));
		double lon = 0;
		// with wrap-around handled
		eastern = (western < eastern) ? eastern : eastern + 360;
		// Edges are compared after rounding to four decimals, so 10.00001 and 10.00004 count as
		// equal.
		if (Math.round(western * Math.pow(10, 4)) == Math.round(eastern * Math.pow(10, 4))) {
			if (eastern > 90.0) {
				lon = eastern - 90.0;
			} else if (eastern < -90.0) {
				lon = eastern + 90.0;
			} else {
				lon = eastern;
			}
		} else {
			lon = (western + eastern) / 2.0;
		}
		if (lon > 180.0) {
			lon = lon - 360.0;
		}
		// The center is not invalidated here, so setMapScale does not rebuild the projection at the
		// old scale. It returns early on an unchanged scale, so the projection is invalidated and the
		// image flagged for redraw after it.
		setCenterInternal(lat, lon, false);
		// The computed value is an OpenMap scale denominator, so its reciprocal is stored, subject
		// to the map scale limits.
		setMapScale(1 / scale);
		invalidateProjection();
		setFlags(FLAG_LIGHTING);
	}

	// Point that remembers the input it was computed from
	private static class CachedPoint extends Point {
		private static final long serialVersionUID = 5617126723210331856L;
		/**
		 * The inputs are kept so a later call can tell whether it repeats this lookup; the
		 * comparison uses ==, so NaN inputs never match.
		 */
		private final double inputX;
		private final double inputY;

		private CachedPoint(double inputX, double inputY) {
			this.inputX = inputX;
			this.inputY = inputY;
		}

		private boolean matchesInput(double lat, double lon) {
			return inputX == lat && inputY == lon;
		}
	}

	/**
	 * Serializable layer settings; the shape layer and owner are filled by the map's loadLayers
	 * and not serialized, so a deserialized layer must be loaded again before the lookup methods
	 * are used.
	 */
	public static class Layer implements Serializable {
		private static final long serialVersionUID = -7736077865162188752L;

		/** Name of file with shapes. */
		private final String name;

		/** Name of file with dbf extension, for custom labeling. */
		private final String dbfName;
		private final Color lineColor;
		private final Color fillColor;
		/**
		 * Column used both as the name and as the key index of the shape layer.
		 */
		private final int nameIndex;
		/** Shape layer object for actual manipulations. */
		private transient PresentationAreaShapeLayer shapeLayer;
		/** Owning map. */
		private transient ShapeGISMap owner;

		/**
		 * Checked by renderLayers on every render; setLayerVisibility changes it and flags a
		 * redraw.
		 */
		private boolean visible;

		public Layer(String shapeFileName,
				     String dbfFileName,
					 Color lineColor,
					 Color fillColor,
					 int nameIndex,
					 boolean visible) {
			this.name = shapeFileName;
			this.dbfName = dbfFileName;
			this.lineColor = lineColor;
			this.fillColor = fillColor;
			this.nameIndex = nameIndex;
			this.visible = visible;
		}

		public Collection<PoliticalArea> getPoliticalAreas() {
			// These lookups use shapeLayer directly, so the layer must have been loaded by its
			// map.
			return shapeLayer.getPresentationAreas().getAllPoliticalAreas();
		}

		public PoliticalArea findPoliticalArea(String name) {
			return shapeLayer.getPresentationAreas().findPoliticalArea(name);
		}

		public PoliticalArea[] findPoliticalAreas(double longitude, double latitude) {
			return shapeLayer.getPresentationAreas().getPoliticalAreasAt(longitude, latitude, shapeLayer.getProjection());
		}

		public PoliticalArea findPoliticalArea(final double longitude, final double latitude) {
			return shapeLayer.getPresentationAreas().getPoliticalAreaAt(latitude, longitude, shapeLayer.getProjection());
		}

		public OMGraphicList getObjects(final double longitude, final double latitude) {
			// Throws when the map has not loaded this layer yet.
			checkLoaded();
			PoliticalAreaHandler presAreas = shapeLayer.getPresentationAreas();
			if (presAreas != null) {
				// search a narrow latitude band around the point
				final float DELTA = 0.0005f;
				// Searches from DELTA below the latitude to 0.00051 above it, at the single given
				// longitude.
				return presAreas.getGraphics(latitude - DELTA, longitude, latitude + 0.00051f, longitude, shapeLayer.getProjection());
			}
			return new OMGraphicList();
		}

		public OMGraphicList getObjects(final String name) {
			checkLoaded();
			PoliticalAreaHandler presAreas = shapeLayer.getPresentationAreas();
			OMGraphicList result = new OMGraphicList();
			if (presAreas != null) {
				OMGraphicList g = presAreas.getGraphics();
				if (g != null) {
					// Area names are numbered from 1 while the graphics list is numbered from 0,
					// so name i pairs with graphic i - 1. The match ignores case, every match is
					// collected, and multipolygon lists are flattened into their parts.
					for (int i = 1; i <= g.size(); i++) {
						String n = presAreas.getName(i);
						if (n != null && n.equalsIgnoreCase(name)) {
							OMGraphic graphic = g.getOMGraphicAt(i - 1);
							if (graphic instanceof OMGraphicList) {
								OMGraphicList gr = (OMGraphicList) graphic;
								for (int j = 0; j < gr.size(); j++) { // add all graphics from a multipolygon object
									result.add(gr.getOMGraphicAt(j));
								}
							} else {
								result.add(graphic);
							}
						}
					}
					return result;
				}

			}
			return result;
		}

		public AreaShapeLayer getLayerObject() {
			checkLoaded();
			return shapeLayer;
		}

		private void checkLoaded() {
			if (shapeLayer == null)
				throw new UnsupportedOperationException(UiMessages.LAYER_NOT_LOADED);
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}
	}

	// === Projection types ===
	public static Class<? extends Projection> MERCATOR = Mercator.class;
	/**
	 * Projection classes accepted by the constructors; the static block registers a loader for
	 * each of them.
	 */
	public static Class<? extends Projection> LLXY = LLXY.class;
	public static Class<? extends Projection> CARTESIAN = Cartesian.class;
	public static Class<? extends Projection> GNOMONIC = Gnomonic.class;



	// === Overriden methods for GUI ===
	@Override
	protected int partCount() {
		// Two parts are added to the base ones: the bounds graphic and the map image.
		return super.partCount() + 2;
	}

	@Override
	protected DrawCommand[] collectParts() {
		DrawCommand[] commands = super.collectParts();

		// The two extra commands go into the slots right after the base ones, bounds first, then
		// image.
		int i = super.partCount();
		commands[i++] = createBoundsGraphic();
		commands[i] = createImageGraphic();
		return commands;
	}

	@Override
	protected void updateParts(RenderVisitor visitor) {
		super.updateParts(visitor);
		// FLAG_MATERIAL comes from the width and height setters; FLAG_LIGHTING from the center,
		// scale and tile updates.
		if (hasFlags(FLAG_MATERIAL)) {
			visitor.draw(createBoundsGraphic());
		}
		if (hasFlags(FLAG_LIGHTING)) {
			visitor.draw(createImageGraphic());
		}
	}

	private DrawCommand createBoundsGraphic() {
		return new OffsetCommand(this, (float) width, (float) height);
	}

	private transient BufferedImage guiImage;
	private DrawCommand createImageGraphic() {
		// The image is sized at the panel zoom and reused while that size does not change.
		final double zoom = getPresentable().getPresentation().getPanel().getZoom();
		final int wpx = (int) (width * zoom);
		final int hpx = (int) (height * zoom);
		if (guiImage == null || guiImage.getWidth() != wpx || guiImage.getHeight() != hpx) {
			guiImage = EngineUtils.createImage(wpx, hpx, true);
		}

		Graphics2D g = guiImage.createGraphics();
		AffineTransform trf = new AffineTransform();
		// Scaling then translating maps model point p to zoom times (p - (x, y)), so the map's own
		// corner lands at the image origin.
		trf.scale(zoom, zoom);    // apply zoom factor
		trf.translate(-x, -y);
		try {
			// draw is called with a null panel, so no UI listener confirmation happens from here.
			g.clearRect(0, 0, wpx, hpx);
			draw(null, g, trf, true);
		} finally {
			g.dispose();
		}

		// The same guiImage instance is handed out each time while its size is unchanged.
		return new ObjectCommand(this, guiImage);
	}

	@MireMexInternalAPI
	public void setContextReference_xjal(Presentable ph) {
		// unused here
	}

}
