/*
 * Serves as the base for objects that draw themselves, answer mouse clicks and hit tests, and
 * expose per-shape properties to generated subclasses. A shape is addressed by an integer index
 * plus a replica number. The base getters return fixed defaults, and the draw, update, click and
 * contains paths read every property through those getters. Each path first asks
 * getPersistentShape for an object at the index. When there is one, the path hands the work to
 * that object; otherwise it walks the indexed form, recursing through the index arrays that group
 * content returns. Index 0 is the presentation root and -1 the model root, and each draw entry
 * point saves and restores the Graphics2D transform around its pass. Element descriptors are also
 * loaded from serialized class resources.
 */
package com.miremex.engine;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.Chart2DPlot;
import com.miremex.engine.analysis.DataItem;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.Histogram;
import com.miremex.engine.analysis.Histogram2D;
import com.miremex.engine.analysis.Histogram2DData;
import com.miremex.engine.analysis.HistogramData;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.VMethodsState;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Presentation;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeControl;
import com.miremex.engine.presentation.ShapeControlManager;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeFileChooser;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;


/**
 * Subclasses must supply getEngine and getPresentation. Nearly every other hook has a default that
 * describes an empty group, so the walks below end at once until a subclass overrides those hooks.
 */
public abstract class Presentable implements Serializable, ColorConstants
{
	/**
	 * A fixed serial version keeps serialized instances readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 4139754851030496823L;

	/**
	 * A single shared zero-length array is what the base getShapeGroupContent returns. The group
	 * loops then run zero times without a null case, and sharing is harmless because an empty
	 * array has no elements to change.
	 */
	private static final int[] EMPTY_GROUP_CONTENT = new int[0];

	/**
	 * The ShapeType values are re-exported as inherited static fields, so generated subclass code
	 * can name them without qualifying them by the enum.
	 */
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_GROUP = ShapeType.SHAPE_GROUP;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_PIXEL = ShapeType.SHAPE_PIXEL;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_LINE = ShapeType.SHAPE_LINE;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_POLYLINE = ShapeType.SHAPE_POLYLINE;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CURVE = ShapeType.SHAPE_CURVE;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_ARC = ShapeType.SHAPE_ARC;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_RECTANGLE = ShapeType.SHAPE_RECTANGLE;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_ROUNDED_RECTANGLE = ShapeType.SHAPE_ROUNDED_RECTANGLE;

	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_OVAL = ShapeType.SHAPE_OVAL;

	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_TEXT = ShapeType.SHAPE_TEXT;

	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_IMAGE = ShapeType.SHAPE_IMAGE;

	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CAD = ShapeType.SHAPE_CAD;

	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_BUTTON = ShapeType.SHAPE_BUTTON;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CHECKBOX = ShapeType.SHAPE_CHECKBOX;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_RADIOBUTTONS = ShapeType.SHAPE_RADIOBUTTONS;

	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_SLIDER = ShapeType.SHAPE_SLIDER;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_TEXTFIELD = ShapeType.SHAPE_TEXTFIELD;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_COMBOBOX = ShapeType.SHAPE_COMBOBOX;

	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_EMBEDDED_OBJECT = ShapeType.SHAPE_EMBEDDED_OBJECT;

	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CHART_STACK = ShapeType.SHAPE_CHART_STACK;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CHART_PIE = ShapeType.SHAPE_CHART_PIE;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CHART_BAR = ShapeType.SHAPE_CHART_BAR;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CHART_PLOT = ShapeType.SHAPE_CHART_PLOT;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CHART_TIME_PLOT = ShapeType.SHAPE_CHART_TIME_PLOT;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CHART_TIME_STACK = ShapeType.SHAPE_CHART_TIME_STACK;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CHART_TIME_COLOR = ShapeType.SHAPE_CHART_TIME_COLOR;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CHART_HISTOGRAM = ShapeType.SHAPE_CHART_HISTOGRAM;
	
	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_CHART_HISTOGRAM2D = ShapeType.SHAPE_CHART_HISTOGRAM2D;

	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_LISTBOX = ShapeType.SHAPE_LISTBOX;

	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_FILECHOOSER = ShapeType.SHAPE_FILECHOOSER;

	@MireMexInternalCodegenAPI
	public static final ShapeType SHAPE_PROGRESSBAR = ShapeType.SHAPE_PROGRESSBAR;

	/**
	 * Draw-mode values are re-exported under the same names as their enum constants, like the
	 * shape types above.
	 */
	public static final ShapeDrawMode SHAPE_DRAW_2D3D = ShapeDrawMode.SHAPE_DRAW_2D3D;
	public static final ShapeDrawMode SHAPE_DRAW_2D = ShapeDrawMode.SHAPE_DRAW_2D;
	public static final ShapeDrawMode SHAPE_DRAW_3D = ShapeDrawMode.SHAPE_DRAW_3D;

	/**
	 * Line-style aliases; LINE_STYLE_SOLID is the value the base getShapeLineStyle returns.
	 */
	public static final LineStyle LINE_STYLE_SOLID = LineStyle.LINE_STYLE_SOLID;
	
	public static final LineStyle LINE_STYLE_DOTTED = LineStyle.LINE_STYLE_DOTTED;

	public static final LineStyle LINE_STYLE_DASHED = LineStyle.LINE_STYLE_DASHED;
	
	/**
	 * Arrow-style aliases re-exported from LineArrowStyle.
	 */
	public static final LineArrowStyle ARROW_NONE = LineArrowStyle.ARROW_NONE;

	public static final LineArrowStyle ARROW_THIN = LineArrowStyle.ARROW_THIN;
	
	public static final LineArrowStyle ARROW_FILLED = LineArrowStyle.ARROW_FILLED;

	/**
	 * Text-alignment aliases; ALIGNMENT_LEFT is the base default returned by
	 * getShapeTextAlignment.
	 */
	public static final TextAlignment ALIGNMENT_LEFT = TextAlignment.ALIGNMENT_LEFT;

	public static final TextAlignment ALIGNMENT_CENTER = TextAlignment.ALIGNMENT_CENTER;

	public static final TextAlignment ALIGNMENT_RIGHT = TextAlignment.ALIGNMENT_RIGHT;

	/**
	 * CAD_INVERTED and CAD_ANTIALIASING are separate bits, so they can be OR-ed into the value
	 * that getShapeCADDrawingAttributes returns; for example, 0x01 | 0x02 = 0x03 sets both. The
	 * base returns 0, which sets neither.
	 */
	public static final int CAD_INVERTED = 0x01;

	public static final int CAD_ANTIALIASING = 0x02;
	
	/**
	 * Index 0 selects the root that drawPresentation, onClickPresentationAt, presentationContains
	 * and updatePresentationDynamicProperties use.
	 */
	static final int PRESENTATION_SHAPE_INDEX = 0;
	/**
	 * Index -1 selects the root that drawModel, onClickIconAt and iconContains use. In the base
	 * getPersistentShape returns null for it, so these paths always take the indexed form.
	 */
	static final int MODEL_SHAPE_INDEX = -1;

	// Shape types whose dynamic properties are updated by updateShapeDynamicProperties
	private static final EnumSet<ShapeType> CONTAINER_SHAPE_TYPES = EnumSet.of(SHAPE_EMBEDDED_OBJECT, SHAPE_GROUP);

	/**
	 * A single Position is reused by every getAnimationPosition call in the draw, click and
	 * contains paths, so no position is allocated per embedded agent. Each caller reads x, y and
	 * rotation from it at once, before anything else can refill it.
	 */
	private final Position scratchPosition = new Position();

	/**
	 * The DRAW flags are powers of two, so they combine into one bit mask. For example,
	 * DRAW_SD_SHADOW | DRAW_SD_ARRAY = 2 | 64 = 66, and testing (mask & 64) != 0 finds the array
	 * bit.
	 */
	@MireMexInternalCodegenAPI
	public static final int DRAW_CONSTANT = 1;

	/**
	 * This deprecated name has the same value 1 as DRAW_CONSTANT, so a test on either name checks
	 * the same bit.
	 */
	@Deprecated
	@MireMexInternalCodegenAPI
	public static final int DRAW_SD_CONSTANT = 1;

	@MireMexInternalCodegenAPI
	public static final int DRAW_SD_SHADOW = 2;

	@MireMexInternalCodegenAPI
	public static final int DRAW_SD_EXTERNAL = 4;

	@MireMexInternalCodegenAPI
	public static final int DRAW_SD_NO_SOURCE = 8;

	@MireMexInternalCodegenAPI
	public static final int DRAW_SD_NO_TARGET = 16;

	@MireMexInternalCodegenAPI
	public static final int DRAW_SD_ARRAY = 64;

	@MireMexInternalCodegenAPI
	public static final int DRAW_SD_NEGATIVE = 128;

	@MireMexInternalCodegenAPI
	public static final int DRAW_SD_ZERO = 256;

	@MireMexInternalCodegenAPI
	public static final int DRAW_SD_LINK_INITIAL = 512;

	@MireMexInternalCodegenAPI
	public static final int DRAW_SD_LINK_DELAY = 1024;

	@MireMexInternalCodegenAPI
	public static final int DRAW_SD_PUBLIC_ONLY = 2048;

	@MireMexInternalCodegenAPI
	public static final int DRAW_PARAMETER_DYNAMIC = 4096;

	@MireMexInternalCodegenAPI
	public static final int DRAW_VARIABLE_CONNECTOR = 8192;

	/**
	 * Many helpers below call getEngine() without a null check, for example getExperiment,
	 * getEngine().getPresentation() inside getShapeControlManager and verifyEngineAccess. A
	 * subclass that returns null here makes those helpers throw, except getShapeControlManager,
	 * which checks first.
	 */
	public abstract Engine getEngine();
	
	public abstract Presentation getPresentation();
	
	/**
	 * This requires a non-null engine; a null engine gives a NullPointerException here rather than
	 * a null result.
	 */
	public Experiment<?> getExperiment()
	{
		return getEngine().getExperiment();
	}
	
	/**
	 * Every other index, including MODEL_SHAPE_INDEX and every child index, yields null, which
	 * sends the draw, click and contains walks down the indexed getter path.
	 */
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int i)
	{
		// The newer generated form keeps no indexed shapes: its top-level group stands at the
		// presentation index.
		return i == PRESENTATION_SHAPE_INDEX ? getPresentationShape() : null;
	}

	/**
	 * The map is built from the .data resources of x and of its superclasses outside the engine
	 * package, and is read-only. Because resources are read from the farthest superclass down to
	 * x, an entry that x defines under the same name replaces the inherited one.
	 */
	@MireMexInternalCodegenAPI
	public static Map<String, IElementDescriptor> createElementDescriptors(Class<?> x) {
		Map<String, IElementDescriptor> res = new HashMap<>();
		loadElementDescriptors(x, res);
		return Collections.unmodifiableMap(res);
	}

	/**
	 * The inherited descriptors with those of the class itself put over them.
	 */
	@MireMexInternalCodegenAPI
	public static Map<String, IElementDescriptor> createElementDescriptors(Map<String, IElementDescriptor> inherited, Class<?> x) {
		// The inherited map is copied, so the caller's map is never changed. Only x's own resource
		// is read on top of the copy; superclass resources are not read again, since inherited is
		// expected to hold them already.
		Map<String, IElementDescriptor> res = new HashMap<>(inherited);
		readElementDescriptors(x, res);
		return Collections.unmodifiableMap(res);
	}

	/**
	 * The descriptors of the presentable's elements (agents and experiments alike), by element name.
	 */
	@MireMexInternalAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return Collections.emptyMap(); //a presentable without elements
	}

	@MireMexInternalCodegenAPI
	public <T> T getElementProperty(String elementName, String propertyName) {
		// An element without a descriptor (the base map is empty) has no properties: null.
		IElementDescriptor d = getElementDesciptors().get(elementName);
		// The cast to T is unchecked. A property of another type passes through here and fails as
		// a ClassCastException only where the caller assigns the result.
		return d == null ? null : (T)d.getProperty(propertyName);
	}

	/**
	 * Reads descriptors from the "&lt;SimpleName&gt;.data" resource of the class,
	 * superclasses outside the engine package first
	 */
	private static void loadElementDescriptors(Class<?> x,
											   Map<String, IElementDescriptor> map) {
		// Recursion runs before the own read, so base entries go in first and subclass entries
		// overwrite them on equal names. The walk stops at Object, whose superclass is null, or at
		// the first superclass whose canonical name starts with the engine package prefix.
		Class<?> base = x.getSuperclass();
		if ((base != null) && !base.getCanonicalName().startsWith("com.miremex.engine.")) {
			loadElementDescriptors(base, map);
		}
		readElementDescriptors(x, map);
	}

	/**
	 * Adds the descriptors of the "&lt;SimpleName&gt;.data" resource of the class itself.
	 */
	private static void readElementDescriptors(Class<?> x, Map<String, IElementDescriptor> map) {
		// Class.getResourceAsStream resolves a name without a leading slash against the class's
		// package. A class a.b.Foo therefore reads a/b/Foo.data, and a nested class reads the file
		// named by its simple name alone.
		String fname = x.getSimpleName() + ".data";
		InputStream is = x.getResourceAsStream(fname);
		// A class without a resource adds nothing, and no error is raised.
		if (is == null) {
			return;
		}
		// Try-with-resources closes the ObjectInputStream, and closing it also closes the resource
		// stream.
		try (ObjectInputStream ois = new ObjectInputStream(is)) {
			@SuppressWarnings("unchecked")
			Map<String, IElementDescriptor> data = (Map<String, IElementDescriptor>) ois.readObject();
			// putAll overwrites, so for a duplicate name the descriptor read last is kept.
			map.putAll(data);
		} catch (IOException e) {
			// skip
		} catch (ClassNotFoundException e) {
			// A class that is missing during deserialization becomes an unchecked exception
			// carrying only the original message, whereas I/O errors above are ignored and leave
			// the map partly filled or untouched.
			throw new RuntimeException(e.getLocalizedMessage());
		}
	}
	

	/**
	 * The base knows no shape names and returns null. Generated code can override this to map a
	 * shape object to its field name.
	 */
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
		return null;
	}

	/**
	 * This resolves the display name of a shape named against one candidate field. An identical
	 * object gets baseName. A member of a ReplicatedShape gets an indexed name; for example, a
	 * shape stored as element 2 of a replicated field "dot" yields "dot[2]". Every other case gets
	 * null.
	 */
	@MireMexInternalCodegenAPI
	public static String checkNameOfShape_xjal(Object named, Object nameCandidate, String baseName) {
		if (named == nameCandidate) return baseName;

		if (!(nameCandidate instanceof ReplicatedShape)) return null;

		if (!(named instanceof Shape)) return null;

		ReplicatedShape<?> replicatedShape = (ReplicatedShape<?>) nameCandidate;

		Shape originalShape = (Shape) named;

		ShapeGroup group = originalShape.getGroup();
		// The replicated shape must belong to the same group as the shape, or the two cannot be
		// the same field's element.
		if (replicatedShape.getGroup() != group) return null;
		// An empty replicated shape has no element to match, and returning here also avoids get(0)
		// on it.
		if (replicatedShape.size() <= 0) return null;
		Shape sample = replicatedShape.get(0);
		// Checking only element 0 for the same concrete class rejects candidates of another shape
		// kind before the linear scan. A null first element also rejects the candidate.
		if (sample == null || sample.getClass() != originalShape.getClass()) return null;

		for (int i=0; i<replicatedShape.size(); i++) {
			// Identity comparison is used, so an equal but distinct shape does not match.
			if (replicatedShape.get(i) == originalShape) {
				return baseName + "[" + i + "]";
			}
		}
		return null;
	}

	/**
	 * The base names no shape by index and returns null. That null ends up in the null-agent
	 * message built by clickShapeReplica.
	 */
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeIndex) {
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int i)
	{
		// The base type is a group with one replica and no content, so drawing, updating or
		// clicking any index in the base does nothing.
		return ShapeType.SHAPE_GROUP;
	}

	@MireMexInternalCodegenAPI
	public int getShapeReplication(int i)
	{
		return 1;
	}
	
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int i)
	{
		// The shared empty array is returned, never null, so clickGroupContent and
		// groupContainsShape can call length on it safely in the base.
		return EMPTY_GROUP_CONTENT;
	}
	
	@MireMexInternalCodegenAPI
	public Object getShapeEmbeddedObject(int i)
	{
		// An override returns either a single Agent or an AgentList for a replicated embedded
		// shape; see the two-argument form below.
		return null;
	}
	
	/**
	 * This maps a replica number to an agent. A single Agent is returned whatever replica is asked
	 * for. Otherwise the object must be an AgentList and the replica indexes it, so any other
	 * object type throws a ClassCastException, and the list decides what an out-of-range replica
	 * does.
	 */
	@MireMexInternalCodegenAPI
	public final Agent getShapeEmbeddedObject(int shapeIndex, int replica)
	{
		Object o = getShapeEmbeddedObject(shapeIndex);
		if (o == null) return null;
		if (o instanceof Agent)
		{
			return (Agent)o;
		}
		AgentList<?> list = (AgentList<?>)o;
		return (Agent)list.get(replica);
	}
	
	
	@MireMexInternalCodegenAPI
	public boolean isShapeAgentDrawnWithOffset(int shapeIndex) {
		// When an override returns true, an embedded agent with a space is drawn and hit-tested in
		// the shape's own frame, with its animation position as an offset inside it, rather than
		// at its animation position alone.
		return false;
	}
	
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int i) {
		// Hidden shapes are skipped by drawShape, updateShapeDynamicProperties, onShapeClickAt and
		// contains.
		return true;
	}

	@MireMexInternalCodegenAPI
	public boolean isShapePublic(int i) {
		// A non-public shape is skipped when drawing in high detail, when updating with
		// requiresListener, and when a click comes from the model view.
		return true;
	}
	
	/**
	 * Each property has an overridable form taking index and replica, and a final form taking one
	 * index that asks for replica 0. The base places every shape at the origin with no rotation.
	 */
	@MireMexInternalCodegenAPI
	public double getShapeX(int index, int replica) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeX(int index) {
		return getShapeX(index, 0);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeY(int index, int replica) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeY(int index) {
		return getShapeY(index, 0);
	}
		
	@MireMexInternalCodegenAPI
	public double getShapeRotation(int index, int replica) {
		return 0;
	}

	@MireMexInternalCodegenAPI
	public final double getShapeRotation(int index) {
		return getShapeRotation(index, 0);
	}
	
	/**
	 * Scale defaults to 1. A scale of exactly 0 on either axis makes the draw, click and contains
	 * paths skip the replica entirely.
	 */
	@MireMexInternalCodegenAPI
	public double getShapeScaleX(int i, int replica) {
		return 1;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeScaleX(int index) {
		return getShapeScaleX(index, 0);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeScaleY(int i, int replica) {
		return 1;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeScaleY(int index) {
		return getShapeScaleY(index, 0);
	}

	/**
	 * A null fill is passed straight to LineArrowGeometry; for SHAPE_TEXT and SHAPE_PIXEL the fill
	 * color is the drawing color.
	 */
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int i, int replica) {
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public final Color getShapeFillColor(int index) {
		return getShapeFillColor(index, 0);
	}

	/**
	 * The base line is black, 1 wide and solid. The click path widens the line hit tolerance by
	 * 2.0 beyond this width.
	 */
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int i, int replica) {
		return UtilitiesColor.BLACK;
	}
	
	@MireMexInternalCodegenAPI
	public final Color getShapeLineColor(int index) {
		return getShapeLineColor(index, 0);
	}

	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int i, int replica) {
		return 1;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeLineWidth(int index) {
		return getShapeLineWidth(index, 0);
	}

	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int i, int replica) {
		return LINE_STYLE_SOLID;
	}
	
	@MireMexInternalCodegenAPI
	public final LineStyle getShapeLineStyle(int index) {
		return getShapeLineStyle(index, 0);
	}

	/**
	 * The line's end is given as an offset (dx, dy) from the shape's position; the base offset of
	 * 0, 0 is a zero-length line.
	 */
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int i, int replica) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeLineDx(int index) {
		return getShapeLineDx(index, 0);
	}

	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int i, int replica) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeLineDy(int index) {
		return getShapeLineDy(index, 0);
	}
	
	/**
	 * The base rectangle size is 200 by 100. Images, CAD shapes, controls and charts all hit-test
	 * against this rectangle.
	 */
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int i, int replica) {
		return 200;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeWidth(int index) {
		return getShapeWidth(index, 0);
	}

	@MireMexInternalCodegenAPI
	public double getShapeHeight(int i, int replica) {
		return 100;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeHeight(int index) {
		return getShapeHeight(index, 0);
	}

	/**
	 * Radii serve ovals, arcs and, through getShapeRadiusX only, the corner of rounded rectangles.
	 */
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int i, int replica) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeRadiusX(int index) {
		return getShapeRadiusX(index, 0);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int i, int replica) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeRadiusY(int index) {
		return getShapeRadiusY(index, 0);
	}

	@MireMexInternalCodegenAPI
	public double getShapeArcStartAngle(int i, int replica) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeArcStartAngle(int index) {
		return getShapeArcStartAngle(index, 0);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeArcAngle(int i, int replica) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI
	public final double getShapeArcAngle(int index) {
		return getShapeArcAngle(index, 0);
	}

	/**
	 * The point count and the two offset arrays must agree in an override, because the polyline
	 * and curve routines receive all three. The base gives 0 points and null arrays.
	 */
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int i, int replica) {
		return 0;
	}

	@MireMexInternalCodegenAPI
	public final int getShapeNPoints(int index) {
		return getShapeNPoints(index, 0);
	}

	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int i, int replica) {
		return null;
	}

	@MireMexInternalCodegenAPI
	public final double[] getShapePointsDx(int index) {
		return getShapePointsDx(index, 0);
	}

	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int i, int replica) {
		return null;
	}

	@MireMexInternalCodegenAPI
	public final double[] getShapePointsDy(int index) {
		return getShapePointsDy(index, 0);
	}

	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int i, int replica) {
		return false;
	}
	
	@MireMexInternalCodegenAPI
	public final boolean isShapeClosed(int index) {
		return isShapeClosed(index, 0);
	}

	@MireMexInternalCodegenAPI
	public boolean isShapeWithManualControlPoints(int i, int replica) {
		return false;
	}
	
	@MireMexInternalCodegenAPI
	public final boolean isShapeWithManualControlPoints(int index) {
		return isShapeWithManualControlPoints(index, 0);
	}

	/**
	 * The text is any object; EngineUtils.formatValue turns it into the string that is drawn and
	 * hit-tested.
	 */
	@MireMexInternalCodegenAPI
	public Object getShapeText(int i, int replica) {
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public final Object getShapeText(int index) {
		return getShapeText(index, 0);
	}

	@MireMexInternalCodegenAPI
	public Font getShapeFont(int i, int replica) {
		// The default font comes from LineArrowGeometry, so base text matches the engine's default
		// drawing font.
		return LineArrowGeometry.defaultFont();
	}
	
	@MireMexInternalCodegenAPI
	public final Font getShapeFont(int index) {
		return getShapeFont(index, 0);
	}

	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int i, int replica) {
		return ALIGNMENT_LEFT;
	}
	
	@MireMexInternalCodegenAPI
	public final TextAlignment getShapeTextAlignment(int index) {
		return getShapeTextAlignment(index, 0);
	}


	@MireMexInternalCodegenAPI
	public String getShapePackagePrefix(int i) {
		// The prefix goes to image and CAD drawing along with this object, and is looked up per
		// shape index only, not per replica.
		return "";
	}

	@MireMexInternalCodegenAPI
	public String[] getShapeImageFileNames(int i, int replica) {
		// drawShapeReplica indexes this array with getShapeImageNumber. A SHAPE_IMAGE override
		// must therefore return a non-null array longer than that number; with the base values the
		// lookup would throw a NullPointerException.
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public final String[] getShapeImageFileNames(int index) {
		return getShapeImageFileNames(index, 0);
	}
	
	@MireMexInternalCodegenAPI
	public String getShapeCADFileName(int i, int replica) {
		return null;
	}

	@MireMexInternalCodegenAPI
	public String[] getShapeCADVisibleLayerNames(int i, int replica) {
		// A new empty array is returned on each call, so a caller may keep or fill it without
		// affecting other calls.
		return new String[0];
	}

	@MireMexInternalCodegenAPI
	public Color[] getShapeCADCustomLayerColors(int i, int replica) {
		return new Color[0];
	}

	@MireMexInternalCodegenAPI
	public final String getShapeCADFileName(int index) {
		return getShapeCADFileName(index, 0);
	}
	
	@MireMexInternalCodegenAPI
	public int getShapeCADDrawingAttributes(int i, int replica) {
		return 0;
	}
	
	/**
	 * This one-argument form is not final, so a subclass can override it apart from the replica
	 * form.
	 */
	@MireMexInternalCodegenAPI
	public int getShapeCADDrawingAttributes(int index) {
		return getShapeCADDrawingAttributes(index, 0);
	}

	@MireMexInternalCodegenAPI
	public int getShapeImageNumber(int index, int replica) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI
	public final int getShapeImageNumber(int index) {
		return getShapeImageNumber(index, 0);
	}
	
	@MireMexInternalCodegenAPI
	public boolean isShapeControlEnabled(int index, int replica) {
		// Controls default to enabled, as opposed to the false defaults of the editable and
		// vertical flags below.
		return true;
	}
	
	@MireMexInternalCodegenAPI
	public final boolean isShapeControlEnabled(int index) {
		return isShapeControlEnabled(index, 0);
	}
	
	@MireMexInternalCodegenAPI
	public ShapeControl.ValueType getShapeControlValueType(int index, int replica) {
		// A null value type is returned; overrides choose which typed default-value getter and
		// action overload applies.
		return null;
	}
		
	@MireMexInternalCodegenAPI
	public final ShapeControl.ValueType getShapeControlValueType(int index) {
		return getShapeControlValueType(index, 0);
	}

	@MireMexInternalCodegenAPI
	public double getShapeControlMinimum(int index, int replica) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI	
	public final double getShapeControlMinimum(int index) {
		return getShapeControlMinimum(index, 0);
	}

	@MireMexInternalCodegenAPI	
	public double getShapeControlMaximum(int index, int replica) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI	
	public final double getShapeControlMaximum(int index) {
		return getShapeControlMaximum(index, 0);
	}
	
	@MireMexInternalCodegenAPI	
	public boolean isShapeControlVertical(int index, int replica) {
		return false;
	}
	
	@MireMexInternalCodegenAPI	
	public final boolean isShapeControlVertical(int index) {
		return isShapeControlVertical(index, 0);
	}

	@MireMexInternalCodegenAPI	
	public String[] getShapeControlTexts(int index, int replica) {
		return null;
	}
	
	@MireMexInternalCodegenAPI	
	public final String[] getShapeControlTexts(int index) {
		return getShapeControlTexts(index, 0);
	}
	
	@MireMexInternalCodegenAPI	
	public String[][] getShapeControlTexts2D(int index, int replica) {
		return null;
	}

	@MireMexInternalCodegenAPI	
	public final String[][] getShapeControlTexts2D(int index) {
		return getShapeControlTexts2D(index, 0);
	}

	@MireMexInternalCodegenAPI	
	public ShapeFileChooser.Type getShapeFileChooserType(int index, int replica) {
		// File choosers default to the open type.
		return ShapeFileChooser.Type.TYPE_OPEN;
	}

	@MireMexInternalCodegenAPI	
	public final ShapeFileChooser.Type getShapeFileChooserType(int index) {
		return getShapeFileChooserType(index, 0);
	}

	@MireMexInternalCodegenAPI
	public boolean isShapeControlEditable(int index, int replica) {
		return false;
	}
	
	@MireMexInternalCodegenAPI
	public final boolean isShapeControlEditable(int index) {
		return isShapeControlEditable(index, 0);
	}
	
	@MireMexInternalCodegenAPI
	public boolean getShapeControlMultipleSelectionMode(int index, int replica) {
		return false;
	}

	@MireMexInternalCodegenAPI
	public final boolean getShapeControlMultipleSelectionMode(int index) {
		return getShapeControlMultipleSelectionMode(index, 0);
	}
	
	@MireMexInternalCodegenAPI	
	public boolean getShapeControlDefaultValueBoolean(int index, int replica) {
		return false;	
	}
	
	@MireMexInternalCodegenAPI	
	public final boolean getShapeControlDefaultValueBoolean(int index) {
		return getShapeControlDefaultValueBoolean(index, 0);
	}

	@MireMexInternalCodegenAPI	
	public int getShapeControlDefaultValueInt(int index, int replica) {
		return 0;	
	}
	
	@MireMexInternalCodegenAPI	
	public final int getShapeControlDefaultValueInt(int index) {
		return getShapeControlDefaultValueInt(index, 0);
	}
	
	@MireMexInternalCodegenAPI	
	public double getShapeControlDefaultValueDouble(int index, int replica) {
		return 0;	
	}
	
	@MireMexInternalCodegenAPI	
	public final double getShapeControlDefaultValueDouble(int index) {
		return getShapeControlDefaultValueDouble(index, 0);
	}
	
	@MireMexInternalCodegenAPI	
	public String getShapeControlDefaultValueString(int index, int replica) {
		return null;	
	}	
	
	@MireMexInternalCodegenAPI	
	public final String getShapeControlDefaultValueString(int index) {
		return getShapeControlDefaultValueString(index, 0);
	}

	/**
	 * bodyPainted and progress come from the caller; a null result from the base means no progress
	 * text is supplied.
	 */
	@MireMexInternalCodegenAPI	
	public String getShapeControlProgressString(int index, int replica, double progress, int bodyPainted) {
		return null;
	}

	@MireMexInternalCodegenAPI	
	public final String getShapeControlProgressString(int index, double progress, int bodyPainted) {
		return getShapeControlProgressString(index, 0, progress, bodyPainted);
	}

	/**
	 * The action overloads are empty in the base. Overrides receive a button press, a boolean,
	 * int, double or string value, or a string together with the current selection.
	 */
	@MireMexInternalCodegenAPI	
	public void executeShapeControlAction(int index, int replica) {
	}
	
	@MireMexInternalCodegenAPI	
	public void executeShapeControlAction(int index, int replica, boolean checked) {
	}

	@MireMexInternalCodegenAPI	
	public void executeShapeControlAction(int index, int replica, int value) {
	}

	@MireMexInternalCodegenAPI	
	public void executeShapeControlAction(int index, int replica, double value) {
	}

	@MireMexInternalCodegenAPI	
	public void executeShapeControlAction(int index, int replica, String value) {
	}
	
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction(int index, int replica, String value, String[] selection) {	
	}
	
	/**
	 * These list callbacks are empty in the base; overrides receive the element index, the item,
	 * and the selection or removed position.
	 */
	@MireMexInternalCodegenAPI	
	public void onSelectionChanged_xjal(int iPresentationElement, int iItem, int[] selection, boolean actionPerformed) {	
	}
	
	@MireMexInternalCodegenAPI
	public void onItemRemoved_xjal(int iPresentationElement, int iItem, int removed, boolean actionPerformed) {	
	}
	
	@MireMexInternalCodegenAPI
	public Chart.Properties getShapeChartProperties(int iPresentationElement, int iItem) {	
		// Chart getters return null in the base; overrides supply properties and data for chart
		// shapes, which drawShapeReplica draws through drawControl.
		return null;
	}

	@MireMexInternalCodegenAPI
	public ArrayList<DataItem> getShapeChartDataItems(int iPresentationElement, int iItem) {	
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public ArrayList<DataSet> getShapeChartDataSets(int iPresentationElement, int iItem) {	
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public ArrayList<HistogramData> getShapeChartHistograms(int iPresentationElement, int iItem) {	
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public ArrayList<Histogram2DData> getShapeChartHistograms2D(int iPresentationElement, int iItem) {	
		return null;
	}

	@MireMexInternalCodegenAPI
	public ArrayList<String> getShapeChartDataTitles(int iPresentationElement, int iItem) {	
		return null;
	}

	@MireMexInternalCodegenAPI
	public ArrayList<Color> getShapeChartDataColors(int iPresentationElement, int iItem) {	
		return null;
	}
	
	
	@MireMexInternalCodegenAPI
	public ArrayList<Chart2DPlot.Appearance> getShapeChartDataPlotOptions(int iPresentationElement, int iItem) {	
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public Color getShapeChartColorFromDouble(int iPresentationElement, int iItem, double value) {
		// The sign picks the color: 2.5 and 0.0 give blue and -0.1 gives red. Since -0.0 >= 0. is
		// true, -0.0 is blue, and NaN fails the comparison and is red.
		return value >= 0. ? UtilitiesColor.BLUE : UtilitiesColor.RED;
	}
	
	@MireMexInternalCodegenAPI
	public ArrayList<Histogram.Appearance> getShapeChartHistogramOptions(int iPresentationElement, int iItem) {	
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public ArrayList<Histogram2D.Appearance> getShapeChartHistogram2DOptions(int iPresentationElement, int iItem) {	
		return null;
	}
	
	@MireMexLegacyAPI
	public ShapeControlManager getShapeControlManager() {		
		// Null is returned when there is no engine or no engine presentation, so control lookups
		// fail softly. The presentation comes from the engine, not from this object's
		// getPresentation.
		if (getEngine() == null)
			return null;

		Presentation presentation = getEngine().getPresentation();			
		if (presentation == null)
			return null;
		
		return presentation.getPanel().getShapeControlManager();
	}

	@MireMexInternalCodegenAPI
	public ShapeControl getShapeControl(int index, int replica) {		
		ShapeControlManager shapeControlManager = getShapeControlManager();
		if (shapeControlManager == null)
			return null;			

		// The manager finds the control by this owner, the shape index and the replica; a null
		// manager gives null.
		return shapeControlManager.findControl(this, index, replica);
	}
	
	@MireMexInternalCodegenAPI
	public ShapeControl getShapeControl(int index) {
		return getShapeControl(index, 0);
	}

	public void setControlValueToDefault(int index, int replica) {		
		ShapeControlManager shapeControlManager = getShapeControlManager();
		if (shapeControlManager == null)
			return;			

		// Nothing happens when there is no manager.
		shapeControlManager.setControlValueToDefalt(this, index, replica);		
	}	
	
	public void setControlValueToDefault(int index) {
		setControlValueToDefault(index, 0);
	}

	/**
	 * The top-level group of the presentation shown in a browser; the generated code overrides
	 * this, the base has none.
	 */
	@MireMexInternalCodegenAPI
	public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape() {
		return null;
	}

	/**
	 * The group of model element icons (primitives, embedded icons, inspects) shown in the browser;
	 * the generated code overrides this, a basic agent type has none.
	 */
	@MireMexInternalCodegenAPI
	public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() {
		return null;
	}

	/** Updates the presentation shape, then the model elements group; a null shape is skipped. */
	@MireMexInternalCodegenAPI
	public final void updateShapeDynamicProperties(boolean isStatic) {
		// The presentation group is updated before the model elements group.
		updateShape(getPresentationShape(), isStatic);
		updateShape(getModelElementsShape(), isStatic);
	}

	private static void updateShape(Shape shape, boolean isStatic) {
		if (shape != null) {
			shape.updateDynamicProperties(isStatic);
		}
	}

	/** The host the experiment is shown in, or null. */
	public com.miremex.engine.gui.IExperimentHost getExperimentHost() {
		Experiment<?> experiment = getExperiment();
		return experiment == null ? null : experiment.getExperimentHost();
	}

	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> viewAreasMap) {		
		// The base defines no view areas, leaves the map untouched and returns 0.
		return 0;
	}



	@MireMexInternalCodegenAPI
	public final void updatePresentationDynamicProperties(boolean requiresListener) {
		updateDynamicPropertiesAt(requiresListener, PRESENTATION_SHAPE_INDEX);
	}

	/**
	 * A persistent object at the index is cast to Shape directly. The ReplicatedShape and
	 * MarkupShape cases handled in updateGroupDynamicProperties are not handled here, so an object
	 * of either kind at this index throws a ClassCastException.
	 */
	private final void updateDynamicPropertiesAt(boolean requiresListener, int shapeIndex) 
	{
		Object persistentShape = getPersistentShape(shapeIndex);
		if (persistentShape == null) 
		{
			updateShapeDynamicProperties(shapeIndex, requiresListener);
		} 
		else 
		{
	        ((Shape)persistentShape).updateDynamicProperties(requiresListener);
		}
	}

	/**
	 * This draws the presentation root with the current transform as the parent, then restores
	 * that transform. Unlike drawModel it does not update dynamic properties first; the caller is
	 * expected to use updatePresentationDynamicProperties.
	 */
	@MireMexCustomProposalPriority(-100)
	public final void drawPresentation(Panel panel, Graphics2D g, boolean highDetail)
	{
		// The transform is captured once, passed as the parent to the root, and reset afterwards,
		// so whatever translation the shapes apply does not leak to the caller.
		AffineTransform preservedTransform = g.getTransform();

		Object persistedShape = getPersistentShape(PRESENTATION_SHAPE_INDEX);
		if (persistedShape == null)
		{
			drawShape(PRESENTATION_SHAPE_INDEX, panel, g, preservedTransform, highDetail);
		}
		else
		{
			((Shape)persistedShape).draw(panel, g, preservedTransform, highDetail);
		}

		g.setTransform(preservedTransform);
	}

	@MireMexCustomProposalPriority(-100)
	public final void drawModel(Panel panel, Graphics2D g, boolean highDetail)
	{
		AffineTransform preservedTransform = g.getTransform();

		Object persistedShape = getPersistentShape(MODEL_SHAPE_INDEX);
		if (persistedShape == null)
		{
			// highDetail is passed as requiresListener, so with high detail only public shapes are
			// updated, the same rule drawShape uses for drawing.
			updateShapeDynamicProperties(MODEL_SHAPE_INDEX, highDetail);
			drawShape(MODEL_SHAPE_INDEX, panel, g, preservedTransform, highDetail);
		}
		else
		{
			final Shape shape = (Shape) persistedShape;
			// The update comes before the draw, so the frame shows values computed for this pass.
			shape.updateDynamicProperties(highDetail);
			shape.draw(panel, g, preservedTransform, highDetail);
		}

		g.setTransform(preservedTransform);
		// The stroke is reset to the default after the shapes are drawn, so model element icons do
		// not inherit the width or dash of the last shape drawn.
		g.setStroke(LineArrowGeometry.defaultStroke());
		drawModelElements(panel, g, highDetail);
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	@MireMexLegacyAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean highDetail) {
		// forceRedraw is false on this deprecated path.
		drawModelElements(panel, g, highDetail, false);
	}

	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean highDetail, boolean forceRedraw)
	{
	}

	@MireMexInternalCodegenAPI
	public static boolean modelElementContains(double xpos, double ypos, double px, double py) {
		// This static wrapper lets generated code hit-test an element icon at xpos, ypos against
		// the point px, py.
		return LineArrowGeometry.elementContains(xpos, ypos, px, py);
	}

	@MireMexInternalCodegenAPI
	public static boolean modelElementContains(double px, double py, double xpos, double ypos, double dx, double dy) {
		// Note the parameter order: the point comes first here, whereas the four-argument form
		// puts the element position first.
		return LineArrowGeometry.elementContainsExtended(px, py, xpos, ypos, dx, dy);
	}	


	@MireMexInternalCodegenAPI
	public void onShapeGroupDraw(int shapeIndex, int replica, Panel panel, Graphics2D g)
	{
		// The panel and graphics are dropped, so an override of the two-argument hook runs the
		// same way whichever form is called.
		onShapeGroupDraw(shapeIndex, replica);
	}

	/** A group's "on draw" code: the generated code overrides this; called as the group is drawn. */
	@MireMexInternalCodegenAPI
	public void onShapeGroupDraw(int shapeIndex, int replica) {
	}
	
	@MireMexInternalCodegenAPI
	public final boolean onClickPresentationAt(double mouseX, double mouseY, boolean fromModelView) {
		// The presentation root at index 0 receives the click.
		return clickPresentationShape(true, mouseX, mouseY, fromModelView);
	}
	
	@MireMexInternalCodegenAPI
	public final boolean onClickIconAt(double mouseX, double mouseY, boolean fromModelView) {
		// The model root at index -1 receives the click; see clickPresentationShape.
		return clickPresentationShape(false, mouseX, mouseY, fromModelView);
	}	
	
	public final boolean presentationContains(double mouseX, double mouseY) {
		return rootShapeContains(true, mouseX, mouseY); 
	}
	
	public final boolean iconContains(double mouseX, double mouseY) {
		return rootShapeContains(false, mouseX, mouseY); 
	}

	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double mouseX, double mouseY, int xPanel, boolean chooseNotMove) {
		return onClickModelAt(panel, mouseX, mouseY, xPanel, chooseNotMove, false);
	}

	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double mouseX, double mouseY, int xPanel, boolean chooseNotMove, boolean forceRedraw) {
		// The base handles no model clicks and returns false; the six-argument form is the one to
		// override.
		return false;
	}
	
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeIndex, int replica, double mouseX, double mouseY)
	{
		// This is called only after a hit test succeeds, with px, py already in the shape's local
		// coordinates. Returning true stops the click from reaching shapes beneath.
		return false;
	}
	
	
	
	
	@MireMexCustomProposalPriority(-100)
	public final void drawShape(int shapeIndex, Panel panel, Graphics2D g, AffineTransform transform, boolean highDetail)
	{
		// In high detail, non-public shapes are skipped first, then hidden shapes.
		if (highDetail && !isShapePublic(shapeIndex))
			return;
		if (!isShapeVisible(shapeIndex))
			return;

		int replicaCount = getShapeReplication(shapeIndex);
		// Any count other than 1 loops over the replicas, so a count of 0 or less draws nothing.
		// Each replica uses the same parent transform.
		if (replicaCount != 1)
		{
			for (int replica=0; replica < replicaCount; ++replica)
				drawShapeReplica(shapeIndex, replica, panel, g, transform, highDetail);
			return;
		}

		drawShapeReplica(shapeIndex, 0, panel, g, transform, highDetail);
	}

	/**
	 * Only groups and embedded objects hold something to update, so other types return before the
	 * visibility checks. A group walks its content once, whatever its replica count. An embedded
	 * shape updates each replica's agent; with 3 replicas and a null agent at replica 1, only
	 * replicas 0 and 2 are updated.
	 */
	@MireMexInternalCodegenAPI
	public final void updateShapeDynamicProperties(int shapeIndex, boolean requiresListener) {
		ShapeType shapeType = getShapeType(shapeIndex);
		if (!CONTAINER_SHAPE_TYPES.contains(shapeType))
			return;

		if (requiresListener && !isShapePublic(shapeIndex))
			return;
		if (!isShapeVisible(shapeIndex))
			return;

		int replicaCount = getShapeReplication(shapeIndex);
		// A count of 0 or less stops here, even for a group whose content would not depend on the
		// count.
		if (replicaCount <= 0)
			return;

		switch (shapeType) {
			case SHAPE_GROUP:
				updateGroupDynamicProperties(shapeIndex, requiresListener);
				break;
			case SHAPE_EMBEDDED_OBJECT:
				for (int replica=0; replica < replicaCount; ++replica) {
					Agent agent = getShapeEmbeddedObject(shapeIndex, replica);
					if (agent != null) {
						// Embedded agents are always updated with true, whatever requiresListener
						// this call received, so only their public shapes update.
						agent.updatePresentationDynamicProperties(true);
					}
				}
				break;
		}
	}

	/**
	 * A replica with zero scale is skipped. An embedded agent is placed and told to draw itself.
	 * Every other type is drawn by LineArrowGeometry from this object's getters, and each
	 * primitive gets the parent transform so it positions itself.
	 */
	private final void drawShapeReplica(int shapeIndex, int replica, Panel panel, Graphics2D g, AffineTransform transform, boolean highDetail)
	{
		double scaleX = getShapeScaleX(shapeIndex, replica);
		double scaleY = getShapeScaleY(shapeIndex, replica);
		if (scaleX == 0 || scaleY == 0)
		{
			return;
		}
		
		ShapeType shapeType = getShapeType(shapeIndex);

		double shapeX = getShapeX(shapeIndex, replica);
		double shapeY = getShapeY(shapeIndex, replica);
		double rotation = getShapeRotation(shapeIndex, replica);

		if (shapeType == SHAPE_EMBEDDED_OBJECT)
		{
			final Agent agent = getShapeEmbeddedObject(shapeIndex, replica);
			if (agent == null)
				return;

			boolean visible = true;
			// An agent without animation parameters counts as visible.
			ExtAnimationParams aep = agent.tryExt(ExtAnimationParams.class);
			if (aep != null)
			{
				visible = aep.isAnimationVisible_xjal();
			}
			if (visible)
			{
				// An agent in a space is drawn at its animation position and rotation instead of
				// the shape's own position. With the offset option, both placements are combined.
				if (aep != null && aep.getSpace() != null)
				{
					Position p = aep.getAnimationPosition(scratchPosition);
					if (isShapeAgentDrawnWithOffset(shapeIndex)) {
						LineArrowGeometry.applyTransformWithOffset(g, transform, 
								shapeX, shapeY, rotation,
								p.x, p.y, p.rotation,
								scaleX, scaleY
							);
					}
					else {
						LineArrowGeometry.applyTransform(g, transform, p.x, p.y, p.rotation, scaleX, scaleY);
					}
				}
				else
				{
					LineArrowGeometry.applyTransform(g, transform, shapeX, shapeY, rotation, scaleX, scaleY);
				}
				// The agent always draws in high detail, so inside it drawShape skips its
				// non-public shapes.
				agent.drawPresentation(panel, g, true);
			}
			
			return;
		}

		// The switch has no default, so a type that is not listed draws nothing.
		switch (shapeType) {
		case SHAPE_GROUP:
			// A group applies its own placement to g first. drawGroupContent then reads that
			// transform as the parent of every child.
			LineArrowGeometry.applyTransform(g, transform, shapeX, shapeY, rotation, scaleX, scaleY);
			drawGroupContent(shapeIndex, replica, panel, g, highDetail);
			break;
		case SHAPE_PIXEL:
			// A pixel uses only its position and fill color, not rotation or scale.
			LineArrowGeometry.drawPixel(panel, g, transform, shapeX, shapeY, getShapeFillColor(shapeIndex, replica));
			break;
		case SHAPE_LINE:
			LineArrowGeometry.drawLine(panel, g, transform, 
					shapeX, shapeY, rotation, scaleX, scaleY, 
					getShapeLineColor(shapeIndex, replica), getShapeLineDx(shapeIndex, replica), getShapeLineDy(shapeIndex, replica),
					(float)getShapeLineWidth(shapeIndex, replica), getShapeLineStyle(shapeIndex, replica)
			);
			break;
		case SHAPE_POLYLINE:
			LineArrowGeometry.drawPolyline(panel, g, transform,
					shapeX, shapeY, rotation, scaleX, scaleY, 
					getShapeLineColor(shapeIndex, replica), getShapeFillColor(shapeIndex, replica), 
					getShapeNPoints(shapeIndex, replica), getShapePointsDx(shapeIndex, replica), getShapePointsDy(shapeIndex, replica), 
					isShapeClosed(shapeIndex, replica), getShapeLineWidth(shapeIndex, replica), 
					getShapeLineStyle(shapeIndex, replica),
					false
			);
			break;
		case SHAPE_CURVE:
			LineArrowGeometry.drawCurve(panel, g, transform, 
					shapeX, shapeY, rotation, scaleX, scaleY, 
					getShapeLineColor(shapeIndex, replica), getShapeFillColor(shapeIndex, replica),
					getShapeNPoints(shapeIndex, replica), isShapeWithManualControlPoints(shapeIndex, replica), getShapePointsDx(shapeIndex, replica), getShapePointsDy(shapeIndex, replica), 
					isShapeClosed(shapeIndex, replica), getShapeLineWidth(shapeIndex, replica), getShapeLineStyle(shapeIndex, replica)
			);
			break;
		case SHAPE_ARC:
			LineArrowGeometry.drawArc(panel, g, transform, 
					shapeX, shapeY, rotation, scaleX, scaleY, 
					getShapeLineColor(shapeIndex, replica), getShapeFillColor(shapeIndex, replica),
					getShapeRadiusX(shapeIndex, replica), getShapeRadiusY(shapeIndex, replica), 
					getShapeArcStartAngle(shapeIndex, replica), getShapeArcAngle(shapeIndex, replica), 
					getShapeLineWidth(shapeIndex, replica), getShapeLineStyle(shapeIndex, replica)
			);
			break;
		case SHAPE_RECTANGLE:
			LineArrowGeometry.drawRectangle(panel, g, transform, shapeX, shapeY, rotation, scaleX, scaleY, 
					getShapeLineColor(shapeIndex, replica), getShapeFillColor(shapeIndex, replica),
					getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica),
					getShapeLineWidth(shapeIndex, replica), getShapeLineStyle(shapeIndex, replica)
			);
			break;
		case SHAPE_ROUNDED_RECTANGLE:
			LineArrowGeometry.drawRoundedRectangle(panel, g, transform, shapeX, shapeY, rotation, scaleX, scaleY, 
					getShapeLineColor(shapeIndex, replica), getShapeFillColor(shapeIndex, replica),
					getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica),
					getShapeRadiusX(shapeIndex, replica),
					getShapeLineWidth(shapeIndex, replica), getShapeLineStyle(shapeIndex, replica)
			);
			break;
		case SHAPE_OVAL:
			LineArrowGeometry.drawOval(panel, g, transform, shapeX, shapeY, rotation, scaleX, scaleY,
					getShapeLineColor(shapeIndex, replica), getShapeFillColor(shapeIndex, replica),
					getShapeRadiusX(shapeIndex, replica),
					getShapeRadiusY(shapeIndex, replica),
					getShapeLineWidth(shapeIndex, replica), getShapeLineStyle(shapeIndex, replica)
			);
			break;
		case SHAPE_TEXT:
			LineArrowGeometry.drawText(panel, g, transform, shapeX, shapeY, rotation, scaleX, scaleY,
					getShapeFillColor(shapeIndex, replica), EngineUtils.formatValue(getShapeText(shapeIndex, replica)), getShapeFont(shapeIndex, replica), getShapeTextAlignment(shapeIndex, replica));
			break;
		case SHAPE_IMAGE:
			// The image name is picked by image number, for example index 1 of {"a.png", "b.png"}
			// is "b.png". A number outside the array throws an ArrayIndexOutOfBoundsException.
			LineArrowGeometry.drawImage(panel, g, transform, shapeX, shapeY, rotation, scaleX, scaleY,
					0, 0, getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica),
					this, getShapePackagePrefix(shapeIndex),
					getShapeImageFileNames(shapeIndex, replica)[getShapeImageNumber(shapeIndex, replica)]
			);
			break;
		case SHAPE_CAD:
			LineArrowGeometry.drawCad(panel, g, transform, shapeX, shapeY, rotation, scaleX, scaleY,
					getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica),
					this, getShapePackagePrefix(shapeIndex),
					getShapeCADFileName(shapeIndex, replica),
					shapeIndex, getShapeFillColor(shapeIndex, replica),
					getShapeCADVisibleLayerNames(shapeIndex, replica), null, getShapeCADCustomLayerColors(shapeIndex, replica),
					getShapeCADDrawingAttributes(shapeIndex, replica),
					false
			);
			break;
		case SHAPE_BUTTON:
		case SHAPE_CHECKBOX:
		case SHAPE_RADIOBUTTONS:
		case SHAPE_SLIDER:
		case SHAPE_TEXTFIELD:
		case SHAPE_COMBOBOX:
		case SHAPE_LISTBOX:
		case SHAPE_FILECHOOSER:
		case SHAPE_CHART_STACK:
		case SHAPE_CHART_PIE:
		case SHAPE_CHART_BAR:
		case SHAPE_CHART_TIME_PLOT:
		case SHAPE_CHART_TIME_STACK:
		case SHAPE_CHART_TIME_COLOR:
		case SHAPE_CHART_PLOT:
		case SHAPE_CHART_HISTOGRAM:	
		case SHAPE_CHART_HISTOGRAM2D:	
		case SHAPE_PROGRESSBAR:
			// Controls and charts are drawn by one routine that gets this object, the index and
			// the replica, so it can call back into the control and chart getters. No rotation is
			// passed to it.
			LineArrowGeometry.drawControl(panel, g, transform, shapeX, shapeY, scaleX, scaleY, this, shapeIndex, replica);
			break;
		}
	}

	/**
	 * Each child index is updated either through the indexed path or through its persistent
	 * object. A replicated shape has its first element's draw mode checked before it updates, and
	 * an unknown object type throws with the name of the field that holds it. A null content array
	 * is skipped.
	 */
	private final void updateGroupDynamicProperties(int shapeIndex, boolean requiresListener) {
		int[] shapes = getShapeGroupContent(shapeIndex);
		if (shapes != null) {
			for (int iShape = 0; iShape < shapes.length; iShape++) {
				int actualIndex = shapes[iShape];
				Object persistentShape = getPersistentShape(actualIndex);
				if (persistentShape == null) {
					updateShapeDynamicProperties(actualIndex, requiresListener);
				} else {
					if (persistentShape instanceof Shape) {
						((Shape)persistentShape).updateDynamicProperties(requiresListener);
					} else if (persistentShape instanceof ReplicatedShape) {
						ReplicatedShape<?> replicatedShape = (ReplicatedShape<?>)persistentShape;
						if (replicatedShape.size() > 0)
							EngineUtils.validateDrawMode(replicatedShape.get(0), null, this);
						replicatedShape.updateDynamicProperties(requiresListener);
					} else if (persistentShape instanceof MarkupShape) {
						((MarkupShape)persistentShape).updateDynamicProperties(requiresListener);
					} else {
						throw new RuntimeException(String.format(UiMessages.unexpectedPersistentShape, EngineUtils.findFieldName(persistentShape, this)));
					}
				}
			}
		}
	}

	/**
	 * The children are drawn in array order against the group's transform. Later children paint
	 * over earlier ones, which is why the click and contains walks go in reverse. The transform is
	 * restored before onShapeGroupDraw, so the hook draws in the group's own coordinates.
	 */
	private final void drawGroupContent(int shapeIndex, int replica, Panel panel, Graphics2D g, boolean highDetail)
	{
		AffineTransform preservedTransform = g.getTransform();

		int[] shapes = getShapeGroupContent(shapeIndex);
		if (shapes != null) {
			for (int iShape = 0; iShape < shapes.length; iShape++) {
				int actualIndex = shapes[iShape];
				Object persistentShape = getPersistentShape(actualIndex);
				if (persistentShape == null) {
					// Each indexed child gets the group's transform as parent, the same one
					// drawShape got for the group itself from its caller.
					drawShape(actualIndex, panel, g, preservedTransform, highDetail);
				} else {
					if (persistentShape instanceof Shape) {
						EngineUtils.validateDrawMode((Shape)persistentShape, null, this);
						((Shape)persistentShape).draw(panel, g, preservedTransform, highDetail);
					} else if (persistentShape instanceof ReplicatedShape) {
						ReplicatedShape<?> replicatedShape = (ReplicatedShape<?>)persistentShape;
						if (replicatedShape.size() > 0)
							EngineUtils.validateDrawMode(replicatedShape.get(0), null, this);
						replicatedShape.draw(panel, g, preservedTransform, highDetail);
					} else if (persistentShape instanceof MarkupShape) {
						((MarkupShape)persistentShape).draw(panel, g, preservedTransform, highDetail);
					} else {
						throw new RuntimeException(String.format(UiMessages.unexpectedPersistentShape, EngineUtils.findFieldName(persistentShape, this)));
					}
				}
			}
		}
		g.setTransform(preservedTransform);
		// The hook runs after all children have been drawn, so anything it draws appears above
		// them.
		onShapeGroupDraw(shapeIndex, replica, panel, g);
	}

	/**
	 * A persistent root group handles the click itself. Otherwise the mouse point is moved into
	 * the indexed root's local frame using its position and rotation with scale 1, so the root's
	 * scale getters are not consulted, and the root's content is then searched.
	 */
	private boolean clickPresentationShape(boolean clickPresentation, double mouseX, double mouseY, boolean fromModelView) {
		int shapeIndex = clickPresentation ? PRESENTATION_SHAPE_INDEX : MODEL_SHAPE_INDEX;

		Object persistentShape = getPersistentShape(shapeIndex);
		if (persistentShape instanceof ShapeGroup) {
			return ((ShapeGroup) persistentShape).onClickAt(mouseX, mouseY, fromModelView);
		}

		double x = getShapeX(shapeIndex, 0);
		double y = getShapeY(shapeIndex, 0);
		double rotation = getShapeRotation(shapeIndex, 0);
		return clickGroupContent(shapeIndex,
				LineArrowGeometry.toLocalX(mouseX, mouseY, x, y, rotation, 1),
				LineArrowGeometry.toLocalY(mouseX, mouseY, x, y, rotation, 1), 
				fromModelView
		);
	}

	/**
	 * A click from the model view skips non-public shapes. A single replica tests replica 0.
	 * Embedded objects held in an AgentLinkedHashSet are tried from first to last, and every other
	 * replicated shape from last to first, so with 3 replicas the order is 2, 1, 0 and the replica
	 * drawn on top wins. A count of 0 returns false.
	 */
	@MireMexInternalCodegenAPI
	public final boolean onShapeClickAt(int shapeIndex, double mouseX, double mouseY, boolean fromModelView)
	{
		if (fromModelView && !isShapePublic(shapeIndex))
			return false;
		if (!isShapeVisible(shapeIndex))
			return false;

		int replicaCount = getShapeReplication(shapeIndex);
		if (replicaCount==1)
			return clickShapeReplica(shapeIndex, 0, mouseX, mouseY, fromModelView);

		if (getShapeType(shapeIndex) == SHAPE_EMBEDDED_OBJECT) {
			if (getShapeEmbeddedObject(shapeIndex) instanceof AgentLinkedHashSet) {
				for (int replica=0; replica < replicaCount; ++replica)
					if (clickShapeReplica(shapeIndex, replica, mouseX, mouseY, fromModelView)) {
						return true;
					}

				return false;
			}
		}

		for (int replica=replicaCount-1; replica >= 0; --replica) {
			if (clickShapeReplica(shapeIndex, replica, mouseX, mouseY, fromModelView))
				return true;
		}
		return false;
	}
	
	/**
	 * A replica with zero scale cannot be clicked. An embedded agent receives the point in its own
	 * frame and decides the click. Other types are hit-tested in local coordinates, and a hit is
	 * passed to onShapeClick.
	 */
	private boolean clickShapeReplica(int shapeIndex, int replica, double mouseX, double mouseY, boolean fromModelView)
	{
		ShapeType shapeType = getShapeType(shapeIndex);
		
		double shapeScaleX = getShapeScaleX(shapeIndex, replica);
		double shapeScaleY = getShapeScaleY(shapeIndex, replica);
		if (shapeScaleX == 0. || shapeScaleY == 0.)
			return false;

		double shapeX = getShapeX(shapeIndex, replica);
		double shapeY = getShapeY(shapeIndex, replica);
		double rotation = getShapeRotation(shapeIndex, replica);

		if (shapeType == SHAPE_EMBEDDED_OBJECT)
		{
			Agent agent = getShapeEmbeddedObject(shapeIndex, replica);
			// A missing agent makes the click fail with a message naming the shape and its index.
			// The draw and contains paths return quietly in this case.
			if (agent == null) {
				String shapeName = getNameOfShape(shapeIndex);
				throw new NullPointerException(String.format(UiMessages.embeddedAgentIsNull, shapeName, shapeIndex));
			}

			boolean visible = true;
			ExtAnimationParams aep = agent.tryExt(ExtAnimationParams.class);
			if (aep != null) {
				visible = aep.isAnimationVisible_xjal();
			}
			if (!visible)
			{
				return false;
			}
			
			double px;
			double py;
			// With a space, the point is first moved into the shape's frame when the offset option
			// is set, then into the agent's animation frame. The scale is applied only in this
			// second step, which mirrors how drawShapeReplica places such agents.
			if (aep != null && aep.getSpace() != null) {
				Position animationPosition = aep.getAnimationPosition(scratchPosition);
				double xaj = mouseX;
				double yaj = mouseY;
				if (isShapeAgentDrawnWithOffset(shapeIndex)) {
					xaj = LineArrowGeometry.toLocalX(mouseX, mouseY, shapeX, shapeY, rotation, 1);
					yaj = LineArrowGeometry.toLocalY(mouseX, mouseY, shapeX, shapeY, rotation, 1);
				}
				px = LineArrowGeometry.toLocalX(xaj, yaj, animationPosition.x, animationPosition.y, animationPosition.rotation, shapeScaleX);
				py = LineArrowGeometry.toLocalY(xaj, yaj, animationPosition.x, animationPosition.y, animationPosition.rotation, shapeScaleY);

			} else {
				px = LineArrowGeometry.toLocalX(mouseX, mouseY, shapeX, shapeY, rotation, shapeScaleX);
				py = LineArrowGeometry.toLocalY(mouseX, mouseY, shapeX, shapeY, rotation, shapeScaleY);
			}
			
			// fromModelView is forced to true inside the agent, so only the agent's public shapes
			// can take the click.
			return agent.onClickPresentationAt(px, py, true);
		}

		double px = LineArrowGeometry.toLocalX(mouseX, mouseY, shapeX, shapeY, rotation, shapeScaleX);
		double py = LineArrowGeometry.toLocalY(mouseX, mouseY, shapeX, shapeY, rotation, shapeScaleY);
		boolean contained = false;
		switch (shapeType) {
		case SHAPE_GROUP:
			// A group returns its children's result directly; onShapeClick is not called for the
			// group itself.
			return clickGroupContent(shapeIndex, px, py, fromModelView);
		case SHAPE_PIXEL:
			return false;
		case SHAPE_LINE:
			contained = LineArrowGeometry.lineContains(
					px, py, getShapeLineDx(shapeIndex, replica), getShapeLineDy(shapeIndex, replica), getShapeLineWidth(shapeIndex, replica) + 2.0
			);
			break;
		case SHAPE_POLYLINE:
			contained = LineArrowGeometry.polylineContains(
					px, py, getShapeNPoints(shapeIndex, replica), getShapePointsDx(shapeIndex, replica), getShapePointsDy(shapeIndex, replica)
			);
			break;
		case SHAPE_CURVE:
			contained = LineArrowGeometry.curveContains(
					px, py, getShapeNPoints(shapeIndex, replica), getShapePointsDx(shapeIndex, replica), getShapePointsDy(shapeIndex, replica), 
					isShapeWithManualControlPoints(shapeIndex, replica), isShapeClosed(shapeIndex, replica)
			);
			break;
		case SHAPE_ARC:
			contained = LineArrowGeometry.arcContains(px, py, getShapeRadiusX(shapeIndex, replica), getShapeRadiusY(shapeIndex, replica),
					getShapeArcStartAngle(shapeIndex, replica), getShapeArcAngle(shapeIndex, replica));
			break;
		case SHAPE_RECTANGLE:
			contained = LineArrowGeometry.rectangleContains(px, py, getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica));
			break;
		case SHAPE_ROUNDED_RECTANGLE:
			contained = LineArrowGeometry.roundedRectangleContains(px, py, getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica), getShapeRadiusX(shapeIndex, replica));
			break;
		case SHAPE_OVAL:
			contained = LineArrowGeometry.ovalContains(px, py, getShapeRadiusX(shapeIndex, replica), getShapeRadiusY(shapeIndex, replica));
			break;
		case SHAPE_TEXT:
			contained = LineArrowGeometry.textContains(px, py, EngineUtils.formatValue(getShapeText(shapeIndex, replica)), getShapeFont(shapeIndex, replica), getShapeTextAlignment(shapeIndex, replica));
			break;
		case SHAPE_IMAGE:
			contained = LineArrowGeometry.rectangleContains(px, py, getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica));
			break;
		case SHAPE_CAD:
			contained = LineArrowGeometry.rectangleContains(px, py, getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica));
			break;
		case SHAPE_CHART_STACK:
		case SHAPE_CHART_PIE:
		case SHAPE_CHART_BAR:
		case SHAPE_CHART_TIME_PLOT:
		case SHAPE_CHART_TIME_STACK:
		case SHAPE_CHART_TIME_COLOR:
		case SHAPE_CHART_PLOT:
		case SHAPE_CHART_HISTOGRAM:
		case SHAPE_CHART_HISTOGRAM2D:
		case SHAPE_BUTTON:
		case SHAPE_CHECKBOX:
		case SHAPE_RADIOBUTTONS:
		case SHAPE_SLIDER:
		case SHAPE_TEXTFIELD:
		case SHAPE_COMBOBOX:
		case SHAPE_LISTBOX:
		case SHAPE_FILECHOOSER:
			// SHAPE_PROGRESSBAR is not listed, so contained stays false and a progress bar never
			// reaches onShapeClick.
			contained = LineArrowGeometry.rectangleContains(px, py, getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica));
			break;
		
		}
		if (contained)
			return onShapeClick(shapeIndex, replica, px, py);
		
		return false;
	}
	
	/**
	 * Children are tried from last to first, so the one drawn on top gets the click first. This
	 * walk requires a non-null content array, unlike the draw and update walks, which guard
	 * against null.
	 */
	private final boolean clickGroupContent(int shapeIndex, double x, double y, boolean fromModelView)
	{
		int[] shapes = getShapeGroupContent(shapeIndex);
		for (int iShape = shapes.length - 1; iShape >= 0; iShape--) {
			int actualIndex = shapes[iShape];
			Object persistentShape = getPersistentShape(actualIndex);
			if (persistentShape == null) {
				if (onShapeClickAt(actualIndex, x, y, fromModelView)) {
					return true;
				}
			} else {
				if (persistentShape instanceof Shape) {
					if (((Shape)persistentShape).onClickAt(x, y, fromModelView))
						return true;
				} else if (persistentShape instanceof MarkupShape) {
					if (((MarkupShape) persistentShape).onClickAt(x, y, fromModelView))
						return true;
				} else if (((ReplicatedShape<?>)persistentShape).onClickAt(x, y, fromModelView)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * This works the same way as clickPresentationShape, but asks contains instead of dispatching
	 * a click, so no handler runs.
	 */
	private boolean rootShapeContains(boolean checkPresentation, double mouseX, double mouseY) {
		int shapeIndex = checkPresentation ? PRESENTATION_SHAPE_INDEX : MODEL_SHAPE_INDEX;
		
		Object persistentShape = getPersistentShape(shapeIndex);
		if (persistentShape instanceof ShapeGroup) {
			return ((ShapeGroup) persistentShape).contains(mouseX, mouseY);
		}

		double x = getShapeX(shapeIndex, 0);
		double y = getShapeY(shapeIndex, 0);
		double rotation = getShapeRotation(shapeIndex, 0);
		return contains(shapeIndex, 
				LineArrowGeometry.toLocalX(mouseX, mouseY, x, y, rotation, 1),
				LineArrowGeometry.toLocalY(mouseX, mouseY, x, y, rotation, 1) 
		);
	}
	
	/**
	 * The test does not check isShapePublic. Replicas are tried in forward order, which cannot
	 * change the result because any hit returns true. A count of 0 returns false.
	 */
	@MireMexLegacyAPI
	public final boolean contains(int shapeIndex, double mouseX, double mouseY) 
	{
		if (!isShapeVisible(shapeIndex))
			return false;

		int replicaCount = getShapeReplication(shapeIndex);
		if (replicaCount == 1)
			return shapeReplicaContains(shapeIndex, 0, mouseX, mouseY);

		for (int replica = 0; replica < replicaCount; replica++)
		{
			if (shapeReplicaContains(shapeIndex, replica, mouseX, mouseY))
				return true;
		}

		return false;
	}

	/**
	 * This is the hit test of clickShapeReplica without the click: a null or hidden agent gives
	 * false, and the line is tested against its exact width.
	 */
	private boolean shapeReplicaContains(int shapeIndex, int replica, double mouseX, double mouseY)
	{
		ShapeType shapeType = getShapeType(shapeIndex);
		
		double shapeScaleX = getShapeScaleX(shapeIndex, replica);
		double shapeScaleY = getShapeScaleY(shapeIndex, replica);
		if (shapeScaleX == 0. || shapeScaleY == 0.)
			return false;

		double shapeX = getShapeX(shapeIndex, replica);
		double shapeY = getShapeY(shapeIndex, replica);
		double rotation = getShapeRotation(shapeIndex, replica);

		if (shapeType == SHAPE_EMBEDDED_OBJECT)
		{
			Agent agent = getShapeEmbeddedObject(shapeIndex, replica);
			if (agent == null)
				return false;

			boolean visible = true;
			ExtAnimationParams aep = agent.tryExt(ExtAnimationParams.class);
			if (aep != null)
			{
				visible = aep.isAnimationVisible_xjal();
			}
			if (!visible)
			{
				return false;
			}
			
			double px;
			double py;
			if (aep != null && aep.getSpace() != null) {
				Position animationPosition = aep.getAnimationPosition(scratchPosition);
				double xaj = mouseX;
				double yaj = mouseY;
				if (isShapeAgentDrawnWithOffset(shapeIndex)) {
					xaj = LineArrowGeometry.toLocalX(mouseX, mouseY, shapeX, shapeY, rotation, 1);
					yaj = LineArrowGeometry.toLocalY(mouseX, mouseY, shapeX, shapeY, rotation, 1);
				}
				px = LineArrowGeometry.toLocalX(xaj, yaj, 
						animationPosition.x, animationPosition.y, animationPosition.rotation, shapeScaleX);
				py = LineArrowGeometry.toLocalY(xaj, yaj, 
						animationPosition.x, animationPosition.y, animationPosition.rotation, shapeScaleY);

			} else {
				px = LineArrowGeometry.toLocalX(mouseX, mouseY, shapeX, shapeY, rotation, shapeScaleX);
				py = LineArrowGeometry.toLocalY(mouseX, mouseY, shapeX, shapeY, rotation, shapeScaleY);
			}
			
			// The agent's own presentation root answers for the point in its frame.
			return agent.presentationContains(px, py);
		}
		
		double px = LineArrowGeometry.toLocalX(mouseX, mouseY, shapeX, shapeY, rotation, shapeScaleX);
		double py = LineArrowGeometry.toLocalY(mouseX, mouseY, shapeX, shapeY, rotation, shapeScaleY);
		switch (shapeType) {
		case SHAPE_GROUP:
			return groupContainsShape(shapeIndex, px, py);
		case SHAPE_PIXEL:
			return false;
		case SHAPE_LINE:
			return LineArrowGeometry.lineContains(px, py, getShapeLineDx(shapeIndex, replica), getShapeLineDy(shapeIndex, replica), 
					getShapeLineWidth(shapeIndex, replica)
			);
		case SHAPE_POLYLINE:
			return LineArrowGeometry.polylineContains(
					px, py, getShapeNPoints(shapeIndex, replica), getShapePointsDx(shapeIndex, replica), getShapePointsDy(shapeIndex, replica)
			);
		case SHAPE_CURVE:
			return LineArrowGeometry.curveContains(
					px, py, getShapeNPoints(shapeIndex, replica), getShapePointsDx(shapeIndex, replica), getShapePointsDy(shapeIndex, replica), 
					isShapeWithManualControlPoints(shapeIndex, replica), isShapeClosed(shapeIndex, replica)
			);
		case SHAPE_ARC:
			return LineArrowGeometry.arcContains(px, py, getShapeRadiusX(shapeIndex, replica), getShapeRadiusY(shapeIndex, replica),
					getShapeArcStartAngle(shapeIndex, replica), getShapeArcAngle(shapeIndex, replica)
			);
		case SHAPE_RECTANGLE:
			return LineArrowGeometry.rectangleContains(px, py, getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica));
		case SHAPE_ROUNDED_RECTANGLE:
			return LineArrowGeometry.roundedRectangleContains(px, py, getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica), getShapeRadiusX(shapeIndex, replica));
		case SHAPE_OVAL:
			return LineArrowGeometry.ovalContains(px, py, getShapeRadiusX(shapeIndex, replica), getShapeRadiusY(shapeIndex, replica));
		case SHAPE_TEXT:
			return LineArrowGeometry.textContains(px, py, EngineUtils.formatValue(getShapeText(shapeIndex, replica)), getShapeFont(shapeIndex, replica), getShapeTextAlignment(shapeIndex, replica));
		case SHAPE_IMAGE:
			return LineArrowGeometry.rectangleContains(px, py, getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica));
		case SHAPE_CAD:
			return LineArrowGeometry.rectangleContains(px, py, getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica));
		case SHAPE_CHART_STACK:
		case SHAPE_CHART_PIE:
		case SHAPE_CHART_BAR:
		case SHAPE_CHART_TIME_PLOT:
		case SHAPE_CHART_TIME_STACK:
		case SHAPE_CHART_TIME_COLOR:
		case SHAPE_CHART_PLOT:
		case SHAPE_CHART_HISTOGRAM:
		case SHAPE_CHART_HISTOGRAM2D:
		case SHAPE_BUTTON:
		case SHAPE_CHECKBOX:
		case SHAPE_RADIOBUTTONS:
		case SHAPE_SLIDER:
		case SHAPE_TEXTFIELD:
		case SHAPE_COMBOBOX:
		case SHAPE_LISTBOX:
		case SHAPE_FILECHOOSER:
			// As in the click path, SHAPE_PROGRESSBAR is not listed and falls through to false.
			return LineArrowGeometry.rectangleContains(px, py, getShapeWidth(shapeIndex, replica), getShapeHeight(shapeIndex, replica));
		}
		return false;
	}

	/**
	 * Children are tested in reverse, with the same non-null content precondition and the same
	 * ReplicatedShape cast as clickGroupContent.
	 */
	private final boolean groupContainsShape(int shapeIndex, double x, double y)
	{
		int[] shapes = getShapeGroupContent(shapeIndex);
		for (int iShape = shapes.length - 1; iShape >= 0; iShape--) {
			int actualIndex = shapes[iShape];
			Object persistentShape = getPersistentShape(actualIndex);
			if (persistentShape == null) {
				if (contains(actualIndex, x, y)) {
					return true;
				}
			} else {
				if (persistentShape instanceof Shape) {
					if (((Shape)persistentShape).contains(x, y))
						return true;
				} else if (persistentShape instanceof MarkupShape) {
					if (((MarkupShape) persistentShape).contains(x, y))
						return true;
				} else if (((ReplicatedShape<?>)persistentShape).contains(x, y)) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	@MireMexInternalCodegenAPI
	@Deprecated
	public void drawPlainVariable(Panel panel, Graphics2D g, int x, int y, int width, int height, 
			String text, Object oContent, boolean enabled )
	{
		// enabled becomes flags 1 or 0. Content is summarized by Utilities.briefInfoOn before the
		// icon is drawn.
		int flags = enabled ? 1:0;
		LineArrowGeometry.drawPlainVariableIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(oContent), flags);
	}
	
	@MireMexInternalCodegenAPI
	@Deprecated
	public void drawCollection(Panel panel, Graphics2D g, int x, int y, int width, int height, 
			String text, Object oContent)
	{
		LineArrowGeometry.drawCollectionIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(oContent));
	}
	
	@MireMexInternalCodegenAPI
	public void drawFunction(Panel panel, Graphics2D g, int x, int y, int width, int height, String text)
	{
		// Function, table function and custom distribution icons get null as their info line,
		// since these methods take no content.
		LineArrowGeometry.drawFunctionIcon(panel, g, x, y, width, height, text, null);
	}

	@MireMexInternalCodegenAPI
	public void drawTableFunction(Panel panel, Graphics2D g, int x, int y, int width, int height, String text)
	{
		LineArrowGeometry.drawTableFunctionIcon(panel, g, x, y, width, height, text, null);
	}
	
	@MireMexInternalCodegenAPI
	public void drawCustomDistribution(Panel panel, Graphics2D g, int x, int y, int width, int height, String text)
	{
		LineArrowGeometry.drawCustomDistributionIcon(panel, g, x, y, width, height, text, null);
	}

	@MireMexInternalCodegenAPI
	public void drawSchedule(Panel panel, Graphics2D g, int x, int y, int width, int height, String text, Schedule<?> schedule)
	{
		// The schedule argument is not passed on; the icon shows only the text.
		LineArrowGeometry.drawScheduleIcon(panel, g, x, y, width, height, text, null);
	}
	
	@MireMexInternalCodegenAPI
	public void drawDataset(Panel panel, Graphics2D g, int x, int y, int width, int height, 
			String text, Object oContent)
	{
		// The remaining icon helpers all draw the text plus Utilities.briefInfoOn of the content
		// object, differing only in which LineArrowGeometry icon they call.
		LineArrowGeometry.drawDatasetIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(oContent));
	}
	
	@MireMexInternalCodegenAPI
	public void drawStatistics(Panel panel, Graphics2D g, int x, int y, int width, int height, 
			String text, Object oContent)
	{
		LineArrowGeometry.drawStatisticsIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(oContent));
	}
	
	@MireMexInternalCodegenAPI
	public void drawHistogramData(Panel panel, Graphics2D g, int x, int y, int width, int height, 
			String text, Object oContent)
	{
		LineArrowGeometry.drawHistogramDataIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(oContent));
	}

	@MireMexInternalCodegenAPI
	public void drawHistogram2DData(Panel panel, Graphics2D g, int x, int y, int width, int height, 
			String text, Object oContent)
	{
		LineArrowGeometry.drawHistogram2DDataIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(oContent));
	}
	
	@MireMexInternalCodegenAPI
	public void drawDatabase(Panel panel, Graphics2D g, int x, int y, int width, int height, String text, Object o)
	{
		LineArrowGeometry.drawDatabaseIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(o));
	}

	@MireMexInternalCodegenAPI
	public void drawQuery(Panel panel, Graphics2D g, int x, int y, int width, int height, String text, Object o)
	{
		LineArrowGeometry.drawQueryIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(o));
	}

	@MireMexInternalCodegenAPI
	public void drawKeyValueTable(Panel panel, Graphics2D g, int x, int y, int width, int height, String text, Object o)
	{
		LineArrowGeometry.drawKeyValueTableIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(o));
	}

	@MireMexInternalCodegenAPI
	public void drawInsert(Panel panel, Graphics2D g, int x, int y, int width, int height, String text, Object o)
	{
		LineArrowGeometry.drawInsertIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(o));
	}

	@MireMexInternalCodegenAPI
	public void drawUpdate(Panel panel, Graphics2D g, int x, int y, int width, int height, String text, Object o)
	{
		LineArrowGeometry.drawUpdateIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(o));
	}

	@MireMexInternalCodegenAPI
	public void drawTextFile(Panel panel, Graphics2D g, int x, int y, int width, int height, String text, Object o)
	{
		LineArrowGeometry.drawTextFileIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(o));
	}

	@MireMexInternalCodegenAPI
	public void drawExcelFile(Panel panel, Graphics2D g, int x, int y, int width, int height, String text, Object o)
	{
		LineArrowGeometry.drawExcelFileIcon(panel, g, x, y, width, height, text, Utilities.briefInfoOn(o));
	}


	/**
	 * This hook is empty in the base. An override must write its fields in the same order that
	 * readCustomData reads them, since object streams are read sequentially.
	 */
	@MireMexInternalCodegenAPI
	public void writeCustomData(ObjectOutputStream s)
			throws IOException
	{
	}

	/**
	 * This hook is empty in the base and must mirror writeCustomData.
	 */
	@MireMexInternalCodegenAPI
	public void readCustomData(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
	}


	// Returns early for applet presentations and some experiment modes; otherwise performs
	// reflective calls whose class and method names are stored encoded
	final void verifyEngineAccess() {
		if ((getPresentation() != null) && (getPresentation().getMode() == Presentation.MODE_APPLET)) {
			return;
		}

		// The experiment to check is this object when it is an Experiment, else the engine's
		// experiment, else its custom experiment.
		Object caller = this;
		if (!(caller instanceof Experiment)) {
			caller = this.getEngine().getExperiment();
			if (caller == null) {
				caller = this.getEngine().getExperimentCustom();
			}
		}

		if (caller instanceof Experiment) {
			Experiment<?> experiment = (Experiment<?>) caller;
			if ((experiment.getPresentation() != null) && (experiment.getPresentation().getMode() == Presentation.MODE_APPLET)) {
				return;
			}
			// An experiment whose mode field is 1 returns without further work.
			if (experiment.mode == 1) {
				return;
			}
		} else if (caller instanceof ExperimentCustom) {

			ExperimentCustom experimentCustom = (ExperimentCustom) caller;
			int mode = experimentCustom.mode;
			// A custom experiment returns when its mode is 4 or 1, or when EngineUtils reports
			// debug mode.
			if (mode == 4 || mode == 1 || EngineUtils.isDebugMode()) {
				return;
			}
		}


		VMethodsState state = getEngine().getVMethodsState();
		// The calls run only when the state count is 0 or the lowest flag bit is set; for example,
		// flags 3 gives 3 & 1 = 1, so they run, while flags 2 with a non-zero count skips them.
		if ((state.getCount() == 0) || ((state.getFlags() & 1) == 1)) {
			try {
				// Any exception from this first call is ignored, so the method continues to the
				// second call.
				Class<?> targetClass = Class.forName(new StringLiteralCodec(new long[]{
						588299539891609683L, -2250646802920776298L, 4418644689942340530L,
						-5884493218434226804L, -3578679686246589457L}).toString());
				Class<?> argumentClass = Class.forName(new StringLiteralCodec(new long[]{
						-5351196704306494978L, 970083405454981900L, -2464614139724161534L}).toString());
				targetClass.getMethod(new StringLiteralCodec(new long[]{
						7803863237218204316L, 8512542222212731790L, -7209286573757948563L
				}).toString(), argumentClass).invoke(getEngine(), new VMethodsState(VMethodsState.defaults()));
			} catch (Exception unused) {
			}

			try {
				Class<?> loadedClass = Class.forName(new StringLiteralCodec(new long[]{
						-5528535034621216097L,
						5580507977925497681L,
						3311784309103496010L,
						7409397006334846938L,
						8958025118095701634L,
						5033912792817410879L,
						9211628416906932768L}).toString());
				Object instance = loadedClass.getConstructor(String.class).newInstance(new StringLiteralCodec(new long[]{
						-3574950255764421864L,
						-4057123545707986379L,
						-5601074058084709547L,
						6910073874906003754L,
						58853537762469407L,
						-1423616264619643082L,
						-2158677374445930956L}).toString());
				loadedClass.getMethod(new StringLiteralCodec(new long[]{
						-1532514387530533337L,
						6783693311191817816L
				}).toString()).invoke(instance);
			} catch (Exception e) {
				// A failure in the second call is reported as a RuntimeException with a fixed
				// message, and the original exception is not attached.
				throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.reflectiveCallFailed));
			}
		}
	}



}
