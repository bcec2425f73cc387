/*
 * Models the closing block of a restricted area in a process flowchart. An inner PlainTransfer
 * carries agents from the in port to the out port, and each agent reaching it triggers onEnter and
 * then exit on the linked RestrictedAreaStart. That same start block's capacity, blocked state and
 * count feed toString and the icon. The transfer is created in doCreate before the two ports are
 * mapped onto its ports, then started in doStart. The rest is a shape table: element ids 1 to 8,
 * nested under a root group, are answered by switch-based getters for type, position, color, text
 * and points, with unknown ids passed to the superclass.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RestrictedAreaEnd<T extends Agent> 
extends DEBlockResCompatible
{
	/**
	 * External entry port; doCreate maps it onto plainTransfer.in, so agents arriving here are
	 * carried by the inner transfer.
	 */
	public FlowchartMappedPort in;
	/**
	 * External exit port; doCreate maps it onto plainTransfer.out, and getInPort swaps it for that
	 * port before asking the transfer.
	 */
	public FlowchartMappedPort out;
	/**
	 * Filled lazily by getElementDesciptors and then shared by every instance, since the field is
	 * static.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptorCache;
	@MireMexInternalCodegenAPI
	private static short shapeFlags;

	/**
	 * Returns the start block paired with this end; as written it gives null, so onStartup reports
	 * an error and every '?' branch in toString is taken.
	 */
	public RestrictedAreaStart restrictedAreaStart() {
		return null;
	}

	/**
	 * Hook run by enterAgent for each agent before exit is called on the start block; empty here.
	 */
	public void onEnter(final T agent) {
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// The null check builds the map once from the superclass descriptors plus this class, and
		// every later call returns that same map.
		if (RestrictedAreaEnd.elementDescriptorCache == null) {
			RestrictedAreaEnd.elementDescriptorCache = createElementDescriptors(super.getElementDesciptors(), RestrictedAreaEnd.class);
		}
		return RestrictedAreaEnd.elementDescriptorCache;
	}

	@Override
	public String getNameOf(final Agent agent) {
		// Identity comparison, so only the embedded transfer is named "plainTransfer"; every other
		// agent gets the superclass name.
		if (agent == plainTransfer) {
			return "plainTransfer";
		}
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(final Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(final AgentList<?> agent) {
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(final AgentList<?> agent) {
		return super.getAnimationSettingsOf(agent);
	}

	private PlainTransfer<T> createPlainTransfer() {
		// agents passing through the inner transfer are handed to enterAgent
		return new PlainTransfer<T>(getEngine(), this, null) {
			@Override
			public void onEnter(T agent) {
				// The qualified this is needed because a bare this inside the anonymous class
				// would be the transfer itself, not this block.
				RestrictedAreaEnd.this.enterAgent(agent);
			}
		};
	}

	private void handleTransfer(final PlainTransfer<T> arrived) {
	}

	@MireMexInternalCodegenAPI
	private void doCreateTransfer(final PlainTransfer<T> transfer) {
		RestrictedAreaEnd.createTransfer(transfer);
	}

	private static void resetState() {
	}

	@MireMexInternalCodegenAPI
	private static void createTransfer(final PlainTransfer transfer) {
		transfer.create();
	}

	@MireMexInternalAPI
	public PlainTransfer<T> plainTransfer;

	/**
	 * Order per agent: the user hook onEnter runs first, then the start block is checked for null,
	 * then exit is called on it.
	 */
	private void enterAgent(final T a) {
		this.onEnter(a);
		if (this.restrictedAreaStart() == null) {
			this.error(Messages.get(Messages.NO_RESTRICTED_AREA_START));
		}
		this.restrictedAreaStart().exit();
	}

	@Override
	public String toString() {
		// The start block is fetched once and reused for every field, so one call decides whether
		// the capacity, blocked and entities lines all show '?'.
		RestrictedAreaStart src = this.restrictedAreaStart();
		String rtv = this.getFullName() + ": " + "RestrictedAreaEnd" + '\n';
		// Example with no start block: the text is "<full name>: RestrictedAreaEnd", then the
		// capacity label plus '?', the in and out port strings, the blocked label plus '?', and
		// the entities label plus '?' with no trailing newline.
		rtv += Messages.get(Messages.CAPACITY_LABEL) + (src == null ? '?' : this.format(src.capacity)) + '\n';
		rtv += Messages.get(Messages.IN_LABEL) + this.in + '\n';
		rtv += Messages.get(Messages.OUT_LABEL) + this.out + '\n';
		rtv += Messages.get(Messages.BLOCKED_LABEL) + ((src == null) ? '?' : (src.isBlocked() ? Messages.get(Messages.BLOCKED_VALUE) : Messages.get(Messages.NOT_BLOCKED_VALUE))) + '\n';
		rtv += Messages.get(Messages.ENTITIES_INSIDE_LABEL) + ((src == null) ? '?' : this.format(src.entitiesInside()));
		return rtv;
	}

	@Override
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> p) {
		// A lookup on this block's out is answered as a lookup on the transfer's own out port; any
		// other port, including in, goes to the transfer unchanged.
		if (p == this.out) {
			p = plainTransfer.out;
		}
		return this.plainTransfer.getInPort(p);
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(final Agent a) {
		return super.isEmbeddedAgentPresentationVisible(a);
	}

	/**
	 * Each dx array pairs index by index with its dy array as point offsets; the arrow here is
	 * (0,0), (4,4), then the third dx with y 8.
	 */
	@MireMexInternalCodegenAPI
	private static double[] arrowDxValues() {
		return new double[] { 0.0, 4.0, 1.959434878635765E-15 };
	}

	@MireMexInternalCodegenAPI
	private static double[] arrowDyValues() {
		return new double[] { 0.0, 4.0, 8.0 };
	}

	/**
	 * The first bar runs through (0,0), (5.5,0), (5.5,11); the second below uses the same dx with
	 * y -11, mirroring it vertically.
	 */
	@MireMexInternalCodegenAPI
	private static double[] line1DxValues() {
		return new double[] { 0.0, 5.5, 5.5 };
	}

	@MireMexInternalCodegenAPI
	private static double[] line1DyValues() {
		return new double[] { 0.0, 0.0, 11.0 };
	}

	@MireMexInternalCodegenAPI
	private static double[] line2DxValues() {
		return new double[] { 0.0, 5.5, 5.5 };
	}

	@MireMexInternalCodegenAPI
	private static double[] line2DyValues() {
		return new double[] { 0.0, 0.0, -11.0 };
	}

	private static Color defaultLineColor = new Color(-13276230, true);
	private static Color activeFillColor = new Color(-13276230, true);
	private static Color blockedLineColor = new Color(-13276230, true);
	private static Color freeLineColor = new Color(-13276230, true);
	/**
	 * Each id matches a case in getNameOfShape, but every switch uses the literal numbers rather
	 * than these fields, so renumbering a shape means editing all switches.
	 */
	private static int iconInfoOutId = 1;
	private static int iconInfoSizeId = 2;
	private static int iconInfoId = 3;
	private static int iconLine4Id = 4;
	private static int iconLine3Id = 5;
	private static int iconLine1Id = 6;
	private static int iconLine2Id = 7;
	private static int iconMnemonicId = 8;
	@MireMexInternalCodegenAPI
	private static int spareShapeId = 9;
	@MireMexInternalCodegenAPI
	private static int[] emptyShapeGroup = new int[0];
	private static int defaultShapeIndex = 0;
	@MireMexInternalCodegenAPI
	private static int[] rootShapeGroup = new int[] { 3, 8 };
	private static int noShapeIndex = -1;
	@MireMexInternalCodegenAPI
	private static int[] infoGroupContent = new int[] { 1, 2 };
	@MireMexInternalCodegenAPI
	private static int[] mnemonicGroupContent = new int[] { 4, 5, 6, 7 };
	@MireMexInternalCodegenAPI
	private static Font labelFont;
	@MireMexInternalCodegenAPI
	private static Font valueFont;
	@MireMexInternalCodegenAPI
	private static double[] arrowDx;
	@MireMexInternalCodegenAPI
	private static double[] arrowDy;
	@MireMexInternalCodegenAPI
	private static double[] line1Dx;
	@MireMexInternalCodegenAPI
	private static double[] line1Dy;
	@MireMexInternalCodegenAPI
	private static double[] line2Dx;
	@MireMexInternalCodegenAPI
	private static double[] line2Dy;

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(final int element, final int ii, final double px, final double py) {
		// Example: with counters hidden, a click on 4 shows them and a second click hides them
		// again; a click on the info group 3 always hides them; 6 and 7 return true with no state
		// change.
		switch (element) {
		case 3: {
			this.setCountersVisible(false);
			return false;
		}
		case 4: {
			// Both branches flip the flag, so cases 4 and 5 act as a toggle; each still returns
			// false.
			if (!this.isCountersVisible()) {
				this.setCountersVisible(true);
				return false;
			}
			this.setCountersVisible(false);
			return false;
		}
		case 5: {
			if (!this.isCountersVisible()) {
				this.setCountersVisible(true);
				return false;
			}
			this.setCountersVisible(false);
			return false;
		}
		case 6: {
			return true;
		}
		case 7: {
			return true;
		}
		default: {
			return super.onShapeClick(element, ii, px, py);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(final int group) {
		// Group tree: root -1 holds {3, 8}, group 3 holds {1, 2}, group 8 holds {4, 5, 6, 7}, and
		// group 0 is empty.
		switch (group) {
		case -1: {
			return RestrictedAreaEnd.rootShapeGroup;
		}
		case 0: {
			return RestrictedAreaEnd.emptyShapeGroup;
		}
		case 3: {
			return RestrictedAreaEnd.infoGroupContent;
		}
		case 8: {
			return RestrictedAreaEnd.mnemonicGroupContent;
		}
		default: {
			return super.getShapeGroupContent(group);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(final int element) {
		switch (element) {
		case 1: {
			return "iconInfoOut";
		}
		case 2: {
			return "iconInfoSize";
		}
		case 3: {
			return "iconInfo";
		}
		case 4: {
			return "iconLine4";
		}
		case 5: {
			return "iconLine3";
		}
		case 6: {
			return "iconLine1";
		}
		case 7: {
			return "iconLine2";
		}
		case 8: {
			return "iconMnemonic";
		}
		default: {
			return super.getNameOfShape(element);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(final int element) {
		// Groups are -1, 0, 3 and 8; 1 and 2 are text; 4, 6 and 7 are polylines; 5 is a single
		// line.
		switch (element) {
		case -1: {
			return SHAPE_GROUP;
		}
		case 0: {
			return SHAPE_GROUP;
		}
		case 1: {
			return SHAPE_TEXT;
		}
		case 2: {
			return SHAPE_TEXT;
		}
		case 3: {
			return SHAPE_GROUP;
		}
		case 4: {
			return SHAPE_POLYLINE;
		}
		case 5: {
			return SHAPE_LINE;
		}
		case 6: {
			return SHAPE_POLYLINE;
		}
		case 7: {
			return SHAPE_POLYLINE;
		}
		case 8: {
			return SHAPE_GROUP;
		}
		default: {
			return super.getShapeType(element);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(final int element) {
		switch (element) {
		// The info group is visible only while the counters flag is on, and that flag is changed
		// by clicks in onShapeClick.
		case 3: {
			return this.isCountersVisible();
		}
		default: {
			return super.isShapeVisible(element);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(final int element, final int ii) {
		// The info group sits at x 60 and the mnemonic group at x 68; the smaller values belong to
		// the shapes inside those groups.
		switch (element) {
		case 1: {
			return 15.0;
		}
		case 2: {
			return 4.0;
		}
		case 3: {
			return 60.0;
		}
		case 4: {
			return 3.0;
		}
		case 5: {
			return -2.0;
		}
		case 6: {
			return -7.0;
		}
		case 7: {
			return -7.0;
		}
		case 8: {
			return 68.0;
		}
		default: {
			return super.getShapeX(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(final int element, final int ii) {
		switch (element) {
		case 1: {
			return 0.0;
		}
		case 2: {
			return -14.0;
		}
		case 3: {
			return 50.0;
		}
		case 4: {
			return -5.0;
		}
		case 5: {
			return -1.0;
		}
		case 6: {
			return -15.0;
		}
		case 7: {
			return 13.0;
		}
		case 8: {
			return 51.0;
		}
		default: {
			return super.getShapeY(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(final int element, final int ii) {
		switch (element) {
		case 4: {
			return IndicatorColors.iconColor;
		}
		case 5: {
			return IndicatorColors.iconColor;
		}
		case 6: {
			// Read on each call, so bars 6 and 7 switch between blockedColor and openColor as soon
			// as the start block's blocked state changes; it relies on restrictedAreaStart being
			// non-null when drawn.
			if (this.restrictedAreaStart().isBlocked()) {
				return IndicatorColors.blockedColor;
			}
			return IndicatorColors.openColor;
		}
		case 7: {
			if (this.restrictedAreaStart().isBlocked()) {
				return IndicatorColors.blockedColor;
			}
			return IndicatorColors.openColor;
		}
		default: {
			return super.getShapeLineColor(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(final int element, final int ii) {
		switch (element) {
		case 1: {
			return UtilitiesColor.blue;
		}
		case 2: {
			return UtilitiesColor.blue;
		}
		default: {
			return super.getShapeFillColor(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(final int element, final int ii) {
		switch (element) {
		case 4: {
			return LINE_STYLE_SOLID;
		}
		case 5: {
			return LINE_STYLE_SOLID;
		}
		case 6: {
			return LINE_STYLE_SOLID;
		}
		case 7: {
			return LINE_STYLE_SOLID;
		}
		default: {
			return super.getShapeLineStyle(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(final int element, final int ii) {
		// Arrow and line are drawn at width 2, and the two bars thicker, at 3.
		switch (element) {
		case 4: {
			return 2.0;
		}
		case 5: {
			return 2.0;
		}
		case 6: {
			return 3.0;
		}
		case 7: {
			return 3.0;
		}
		default: {
			return super.getShapeLineWidth(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(final int element, final int ii) {
		switch (element) {
		// Shape 5 is a single line, so it takes an end offset instead of a points list: from its
		// origin (-2,-1) it extends 5 to the right and 0 down.
		case 5: {
			return 5.0;
		}
		default: {
			return super.getShapeLineDx(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(final int element, final int ii) {
		switch (element) {
		case 5: {
			return 0.0;
		}
		default: {
			return super.getShapeLineDy(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(final int element, final int ii) {
		// Each count of 3 matches the length of the dx/dy arrays returned for the same element.
		switch (element) {
		case 4: {
			return 3;
		}
		case 6: {
			return 3;
		}
		case 7: {
			return 3;
		}
		default: {
			return super.getShapeNPoints(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(final int element, final int ii) {
		switch (element) {
		case 4: {
			return RestrictedAreaEnd.arrowDx;
		}
		case 6: {
			return RestrictedAreaEnd.line1Dx;
		}
		case 7: {
			return RestrictedAreaEnd.line2Dx;
		}
		default: {
			return super.getShapePointsDx(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(final int element, final int ii) {
		switch (element) {
		case 4: {
			return RestrictedAreaEnd.arrowDy;
		}
		case 6: {
			return RestrictedAreaEnd.line1Dy;
		}
		case 7: {
			return RestrictedAreaEnd.line2Dy;
		}
		default: {
			return super.getShapePointsDy(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(final int element, final int ii) {
		switch (element) {
		case 1: {
			// Text 1 comes from the inner transfer's shape text 1; text 2 is the start block's
			// entitiesInside value.
			return this.plainTransfer.getShapeText(1);
		}
		case 2: {
			return this.restrictedAreaStart().entitiesInside();
		}
		default: {
			return super.getShapeText(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(final int element, final int ii) {
		switch (element) {
		case 1: {
			return RestrictedAreaEnd.labelFont;
		}
		case 2: {
			return RestrictedAreaEnd.valueFont;
		}
		default: {
			return super.getShapeFont(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(final int element, final int ii) {
		switch (element) {
		// The two texts face each other: 1 is left-aligned and 2 right-aligned.
		case 1: {
			return ALIGNMENT_LEFT;
		}
		case 2: {
			return ALIGNMENT_RIGHT;
		}
		default: {
			return super.getShapeTextAlignment(element, ii);
		}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int element) {
		switch (element) {
		// Group 0 has no persistent shape object.
		case 0: {
			return null;
		}
		default: {
			return super.getPersistentShape(element);
		}
		}
	}

	@MireMexInternalCodegenAPI
	private void drawPortIcons(final Panel panel, final Graphics2D graphics, final boolean hidden, final boolean underCursor) {
		// Skipped only when both flags are true; drawModelElements passes its animation flag as
		// hidden.
		if (underCursor && hidden) {
			return;
		}
		// Port icons sit at (60,50) and (80,50), the same points inspectPortAt tests for clicks.
		this.drawPort(panel, graphics, 60, 50, -10, -20, null, (Port) this.in);
		this.drawPort(panel, graphics, 80, 50, -10, -20, null, (Port) this.out);
	}

	@MireMexInternalCodegenAPI
	private void drawParameterLabels(final Panel panel, final Graphics2D graphics, final boolean hidden) {
		if (!hidden) {
			// Both parameter labels sit at x 150, at y 50 and 100, and are drawn only when not
			// hidden.
			this.drawParameter(panel, graphics, 150, 50, 10, 0, "restrictedAreaStart", null, 4096);
		}
		if (!hidden) {
			this.drawParameter(panel, graphics, 150, 100, 10, 0, "onEnter", null, 4096);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(final Panel panel, final Graphics2D graphics, final boolean animation, final boolean underCursor) {
		// The superclass always receives true for underCursor, while this block's own port icons
		// get the caller's actual value.
		super.drawModelElements(panel, graphics, animation, true);
		this.drawPortIcons(panel, graphics, animation, underCursor);
		this.drawParameterLabels(panel, graphics, animation);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPortAt(final Panel panel, final double px, final double py, final boolean hidden, final boolean underCursor) {
		if (underCursor && hidden) {
			return false;
		}
		// in is tested before out, so a point inside both hit areas inspects in.
		if (this.modelElementContains(px, py, 60.0, 50.0)) {
			panel.addInspect(60.0, 50.0, this, "in");
			return true;
		}
		if (this.modelElementContains(px, py, 80.0, 50.0)) {
			panel.addInspect(80.0, 50.0, this, "out");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(final Panel panel, final double px, final double py, final int modifiers, final boolean animation, final boolean underCursor) {
		if (this.inspectPortAt(panel, px, py, animation, underCursor)) {
			return true;
		}
		// Clicks that miss both ports go to the superclass, again with underCursor forced to true.
		return super.onClickModelAt(panel, px, py, modifiers, animation, true);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(final Port<?, ?> port) {
		// Identity checks against this block's own two ports; any other port is named by the
		// superclass.
		if (port == this.in) {
			return "in";
		}
		if (port == this.out) {
			return "out";
		}
		return super.getNameOf(port);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		// The no-argument constructor does not create the transfer; this method does, after the
		// superclass structure exists.
		super.instantiateBaseStructure_xjal();
		this.initPlainTransfer();
	}

	@MireMexInternalCodegenAPI
	private void initPlainTransfer() {
		this.plainTransfer = this.createPlainTransfer();
	}

	@MireMexInternalCodegenAPI
	private static void initLayout() {
	}

	public RestrictedAreaEnd(final Engine owner, final Agent agent, final AgentList<? extends RestrictedAreaEnd> list) {
		super(owner, agent, list);
		// Ports are created before the transfer, and all three exist before doCreate maps the
		// ports.
		this.in = new FlowchartMappedPort(this);
		this.out = new FlowchartMappedPort(this);
		this.initPlainTransfer();
	}

	public RestrictedAreaEnd() {
		this.in = new FlowchartMappedPort(this);
		this.out = new FlowchartMappedPort(this);
	}

	@MireMexInternalCodegenAPI
	private static void prepareStatics() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// Order: superclass setup, creating the transfer, mapping in and out onto its ports, then
		// initial conditions. The mapping needs plainTransfer already set by a constructor or
		// instantiateBaseStructure_xjal.
		super.doCreate();
		this.doCreateTransfer(this.plainTransfer);
		this.in.map(this.plainTransfer.in);
		this.out.map(this.plainTransfer.out);
		this.setupInitialConditions_xjal(RestrictedAreaEnd.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(final AgentExtension ext) {
		// The speed is set only when the extension implements both spatial interfaces.
		if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// The inner transfer is started only after the superclass start has run.
		super.doStart();
		this.plainTransfer.start();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// Reports a missing start block at startup, before any agent reaches enterAgent.
		if (this.restrictedAreaStart() == null) {
			this.error(Messages.get(Messages.NO_RESTRICTED_AREA_START));
		}
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}

	@MireMexInternalCodegenAPI
	private static void clearStatics() {
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// The superclass may return null; a new list is then made, so the transfer is always
		// appended to a non-null list.
		List<Object> res = super.getEmbeddedObjects();
		if (res == null) {
			res = new LinkedList<Object>();
		}
		res.add(this.plainTransfer);
		return res;
	}

	static {
		// Runs once at class load, before any instance is drawn; valueFont is the same Font object
		// as labelFont.
		RestrictedAreaEnd.labelFont = new Font("SansSerif", Font.PLAIN, 10);
		RestrictedAreaEnd.valueFont = RestrictedAreaEnd.labelFont;
		RestrictedAreaEnd.arrowDx = arrowDxValues();
		RestrictedAreaEnd.arrowDy = arrowDyValues();
		RestrictedAreaEnd.line1Dx = line1DxValues();
		RestrictedAreaEnd.line1Dy = line1DyValues();
		RestrictedAreaEnd.line2Dx = line2DxValues();
		RestrictedAreaEnd.line2Dy = line2DyValues();
	}

	@Override
	public AgentList<? extends RestrictedAreaEnd> getPopulation() {
		return (AgentList<? extends RestrictedAreaEnd>)super.getPopulation();
	}

	@Override
	public List<? extends RestrictedAreaEnd> agentsInRange(final double range) {
		return (List<? extends RestrictedAreaEnd>)super.agentsInRange(range);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Both ports and the inner transfer are torn down before the superclass's own onDestroy.
		this.in.onDestroy();
		this.out.onDestroy();
		this.plainTransfer.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -9175895979327007448L;
}
