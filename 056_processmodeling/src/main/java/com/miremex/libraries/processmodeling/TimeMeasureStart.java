/*
 * Records the model time at which each agent passes through the block, keeping one entry per agent
 * in an insertion-ordered map. An embedded transfer object carries the agents. Its entry callback
 * routes each agent to enter, which stores the time and then runs the user hook onEnter. doCreate
 * maps the block's in and out ports onto the transfer's ports, doStart starts the transfer, and
 * onDestroy releases ports and transfer before the parent. The rest of the class describes the
 * block's icon through integer shape ids, and each switch-based override answers for its own ids
 * and defers any other id to the superclass.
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
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Records the model time at which each agent enters this block.
 * </p>
 */

public class TimeMeasureStart<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {
	/**
	 * Maps each agent to the time() value taken when it entered. In the shown code, entries are
	 * added only by recordEntry, and toString reports the map's size as the entry count.
	 */
	LinkedHashMap<Agent, Double> entryTimes = new LinkedHashMap<>();

	/**
	 * Static cache shared by every instance of the class, built lazily on the first call to
	 * getElementDesciptors.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI
	private static short codegenState = 0;

	/**
	 * Triggers after the agent enters the block.
	 */

	public void onEnter(T agent) {
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}
	
    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // On the first call the map is built from the parent's descriptors plus this class. Every
        // later call returns that same cached map without rebuilding it.
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), TimeMeasureStart.class);
        }

        return elementDescriptors;
    }

	@Override
	public String getNameOf(Agent agent) {
		// The check is a reference comparison, so only the block's own embedded transfer is
		// reported under its field name. Any other agent is named by the superclass.
		if (agent == plainTransfer) {
			return "plainTransfer";
		}
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

    private PlainTransfer<T> createPlainTransfer() {
        // The anonymous subclass overrides the transfer's entry callback, so every agent the
        // transfer receives is recorded by this block before the user hook runs.
        final PlainTransfer<T> transfer = new PlainTransfer<T>(getEngine(), this, null) {
            @Override
            public void onEnter(T agent) {
                // The outer-instance qualifier reaches the block's private enter method, not a
                // member of the transfer itself.
                TimeMeasureStart.this.enter(agent);
            }
        };

        return transfer;
    }

    private void onTransferReady(final PlainTransfer<T> transfer) {

    }

    @MireMexInternalCodegenAPI
    private void triggerTransfer(PlainTransfer<T> transfer) {
        // Called from doCreate before the ports are mapped, so the transfer is created first.
        createTransfer(transfer);
    }

    private static void setupStatics() {

    }

    @MireMexInternalCodegenAPI
    private static void createTransfer(PlainTransfer transfer) {
        transfer.create();
    }

    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    /**
     * The entry is recorded before the user hook runs, so onEnter already sees the agent in
     * entryTimes.
     */
    private void enter(T agent) {
        recordEntry(agent);
        onEnter(agent);
    }

    /**
     * Assigned by initPlainTransfer from the engine constructor and again from
     * instantiateBaseStructure_xjal. After the no-argument constructor it stays null until
     * instantiateBaseStructure_xjal runs, yet getInPort, doCreate, doStart and onDestroy all
     * dereference it.
     */
    @MireMexInternalAPI
    public PlainTransfer<T> plainTransfer;

    @Override
    public String toString() {
        // Builds three lines: the header, the in and out ports, and the entry count. For example,
        // after three distinct agents have entered, the count shows 3.
        String header = getFullName() + ": TimeMeasureStart\n";
        return header + Messages.get(Messages.IN_PORT) + in + "\n"
                + Messages.get(Messages.OUT_PORT) + out + "\n"
                + Messages.get(Messages.ENTRY_COUNT, entryTimes.size());
    }

    /**
     * Records the agent entry time.
     *
     * @param agent the agent that entered current block
     */
    private void recordEntry(T agent) {
        // An agent already present in the map triggers error with the duplicate-entry message. If
        // error returns, the following put replaces the earlier time with the current one.
        if (entryTimes.containsKey(agent)) {
            error(Messages.get(Messages.DUPLICATE_ENTRY));
        }
        entryTimes.put(agent, time());
    }

    @Override
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> outPort) {
        // A request for the block's own out port is translated to the transfer's out port, and any
        // other port is passed through unchanged. For example, getInPort(out) becomes
        // plainTransfer.getInPort(plainTransfer.out).
        Port mappedPort = null;
        if (outPort == out) {
            mappedPort = plainTransfer.out;
        } else {
            mappedPort = outPort;
        }

        return plainTransfer.getInPort(mappedPort);
    }

    /**
     * The transfer is built right away, so a block made with this constructor has plainTransfer
     * set before doCreate.
     */
    public TimeMeasureStart(Engine engine, Agent owner, AgentList<? extends TimeMeasureStart> startList) {
        super(engine, owner, startList);
        initPlainTransfer();
    }

	@MireMexInternalCodegenAPI
	@Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

	@MireMexInternalCodegenAPI
	@Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Creates a fresh transfer, which replaces any transfer the constructor already made.
        initPlainTransfer();
    }

    @MireMexInternalCodegenAPI
    private void initPlainTransfer() {
        plainTransfer = createPlainTransfer();
    }

    @MireMexInternalCodegenAPI
    private static void setupDefaults() {
    }

    /**
     * Leaves plainTransfer null; instantiateBaseStructure_xjal must run before the block is used.
     */
    public TimeMeasureStart() {
    }

    @MireMexInternalCodegenAPI
    private static void setupLayout() {
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

	@MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent child) {
        return super.isEmbeddedAgentPresentationVisible(child);
    }

	
	// shapes group enumerator
	private static final int shapeInfoOut = 1;
	private static final int shapeInfo = 2;
	private static final int shapeOval = 3;
	private static final int shapeLine2 = 4;
	private static final int shapeLine1 = 5;
	private static final int shapeLine4 = 6;
	private static final int shapeLine5 = 7;
	private static final int shapeLine3 = 8;
	private static final int shapeLine6 = 9;
	private static final int shapeMnemonic = 10;
	@MireMexInternalCodegenAPI private static int shapeExtra = 11;

	@MireMexInternalCodegenAPI private static int[] emptyGroup = {};
	private static final int emptyGroupId = 0;
	/**
	 * Group tree used by getShapeGroupContent: the top group holds shapeInfo and shapeMnemonic,
	 * shapeInfo holds the text shapeInfoOut, and shapeMnemonic holds the oval and the six lines.
	 */
	@MireMexInternalCodegenAPI private static int[] topGroupShapes = {shapeInfo, shapeMnemonic};
	private static final int topGroupId = -1;
	@MireMexInternalCodegenAPI private static int[] outShapeGroup = {shapeInfoOut};
	@MireMexInternalCodegenAPI private static int[] groupContent = {shapeOval, shapeLine2, shapeLine1, shapeLine4, shapeLine5, shapeLine3, shapeLine6};
	/**
	 * Font of the shapeInfoOut text, returned by getShapeFont.
	 */
	@MireMexInternalCodegenAPI private static Font labelFont = new Font("SansSerif", Font.PLAIN, 10);
	private static Color idleColor = new Color(0xFF356BBA, true);
	private static Color activeColor = new Color(0xFF356BBA, true);
	private static Color blockedColor = new Color(0xFF356BBA, true);
	private static Color warningColor = new Color(0xFF356BBA, true);
	private static Color highlightColor = new Color(0xFF356BBA, true);
	private static Color frameColor = new Color(0xFF356BBA, true);
	private static Color fillColorAlt = new Color(0xFF356BBA, true);
	/**
	 * Point offsets of the polyline shapeLine5, read from the arrays below: (0,0), (4,4) and
	 * (0,8), which form a right-pointing chevron. The arrays are returned by reference to every
	 * caller.
	 */
	@MireMexInternalCodegenAPI private static double[] pointsDx = createPointsDx();
	@MireMexInternalCodegenAPI private static double[] pointsDy = createPointsDy();


	@MireMexInternalCodegenAPI
	private static double[] createPointsDx() {
		double[] pointsDx = new double[3];
		pointsDx[0] = 0;
		pointsDx[1] = 4;
		pointsDx[2] = 0;
		return pointsDx;
	}

	@MireMexInternalCodegenAPI
	private static double[] createPointsDy() {
		double[] pointsDy = new double[3];
		pointsDy[0] = 0;
		pointsDy[1] = 4;
		pointsDy[2] = 8;
		return pointsDy;
	}


	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int shape, int index, double x, double y) {
		// A click on the info group hides the counters, and a click on either arrow line
		// (shapeLine4 or shapeLine5) flips their visibility. For example, hidden counters become
		// shown, and a second click hides them again. The oval, shapeLine3 and shapeLine6 return
		// true, and the counter clicks return false.
		switch(shape) {
			case shapeInfo:
				setCountersVisible(false);
				return false;
			case shapeOval:
				return true;
			case shapeLine4:
				if (!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
				return false;
			case shapeLine5:
				if (!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
				return false;
			case shapeLine3:
				return true;
			case shapeLine6:
				return true;
			default:
				return super.onShapeClick(shape, index, x, y);
		}
	}


	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int groupIndex) {
		// Group indices reuse shape ids, so shapeInfo and shapeMnemonic act both as shapes and as
		// the keys of their groups' contents.
		switch (groupIndex) {
			case shapeInfo:
				return outShapeGroup;
			case shapeMnemonic:
				return groupContent;
			case topGroupId:
				return topGroupShapes;
			case emptyGroupId:
				return emptyGroup;
		}
		return super.getShapeGroupContent(groupIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape(int shapeId) {
		switch (shapeId) {
			case shapeInfo:
				return "iconInfo";
			case shapeInfoOut:
				return "iconInfoOut";
			case shapeOval:
				return "iconOval";
			case shapeLine2:
				return "iconline2";
			case shapeLine1:
				return "iconLine1";
			case shapeLine4:
				return "iconLine4";
			case shapeLine5:
				return "iconLine5";
			case shapeLine3:
				return "iconLine3";
			case shapeLine6:
				return "iconLine6";
			case shapeMnemonic:
				return "iconMnemonic";
		}
		return super.getNameOfShape(shapeId);
	}


	@MireMexInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int shapeId) {
		// shapeLine5 is the one polyline because it has three points. Every other line is a single
		// segment, and shapeInfo, shapeMnemonic and both group ids are groups.
		switch (shapeId) {
			case shapeInfo:
				return SHAPE_GROUP;
			case shapeInfoOut:
				return SHAPE_TEXT;
			case shapeOval:
				return SHAPE_OVAL;
			case shapeLine2:
				return SHAPE_LINE;
			case shapeLine1:
				return SHAPE_LINE;
			case shapeLine4:
				return SHAPE_LINE;
			case shapeLine5:
				return SHAPE_POLYLINE;
			case shapeLine3:
				return SHAPE_LINE;
			case shapeLine6:
				return SHAPE_LINE;
			case shapeMnemonic:
				return SHAPE_GROUP;
			case emptyGroupId:
				return SHAPE_GROUP;
			case topGroupId:
				return SHAPE_GROUP;
		}
		return super.getShapeType(shapeId);
	}


	@MireMexInternalCodegenAPI
	@Override
	public boolean isShapeVisible(int shapeId) {
		switch (shapeId) {
			case shapeInfo:
				// The info group's visibility follows the counters flag, which onShapeClick
				// changes.
				return isCountersVisible();
		}
		return super.isShapeVisible(shapeId);
	}


	@MireMexInternalCodegenAPI
	@Override
	public double getShapeX(int shapeId, int originalIndex) {
		// shapeInfo and shapeMnemonic both sit at x 60, while the icon parts use small offsets
		// around zero.
		switch (shapeId) {
			case shapeInfo:
				return 60;
			case shapeInfoOut:
				return -5;
			case shapeOval:
				return -5;
			case shapeLine2:
				return -5;
			case shapeLine1:
				return 0;
			case shapeLine4:
				return 2;
			case shapeLine5:
				return 5;
			case shapeLine3:
				return -3;
			case shapeLine6:
				return -5;
			case shapeMnemonic:
				return 60;
		}
		return super.getShapeX(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public double getShapeY(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeInfo:
				return 50;
			case shapeInfoOut:
				return 3;
			case shapeOval:
				return -4;
			case shapeLine2:
				return -2;
			case shapeLine1:
				return -2;
			case shapeLine4:
				return -4;
			case shapeLine5:
				return -8;
			case shapeLine3:
				return -11;
			case shapeLine6:
				return 2;
			case shapeMnemonic:
				return 45;
		}
		return super.getShapeY(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public java.awt.Color getShapeLineColor(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeOval:
				return IndicatorColors.activityColor(in.count() > 0);
			case shapeLine2:
				return getShapeLineColor(shapeOval);
			case shapeLine1:
				return getShapeLineColor(shapeOval);
			case shapeLine4:
				return IndicatorColors.arrowColor;
			case shapeLine5:
				return IndicatorColors.arrowColor;
			case shapeLine3:
				return getShapeLineColor(shapeOval);
			case shapeLine6:
				return getShapeLineColor(shapeOval);
		}
		return super.getShapeLineColor(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public java.awt.Color getShapeFillColor(int shapeId, int originalIndex) {
		// Only the info text and the oval set a fill; every other shape takes the superclass fill.
		switch (shapeId) {
			case shapeInfoOut:
				return UtilitiesColor.blue;
			case shapeOval:
				return UtilitiesColor.white;
		}
		return super.getShapeFillColor(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeOval:
				return LINE_STYLE_SOLID;
			case shapeLine2:
				return LINE_STYLE_SOLID;
			case shapeLine1:
				return LINE_STYLE_SOLID;
			case shapeLine4:
				return LINE_STYLE_SOLID;
			case shapeLine5:
				return LINE_STYLE_SOLID;
			case shapeLine3:
				return LINE_STYLE_SOLID;
			case shapeLine6:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineWidth(int shapeId, int originalIndex) {
		// Every icon line and the oval are drawn 2 wide.
		switch (shapeId) {
			case shapeOval:
				return 2;
			case shapeLine2:
				return 2;
			case shapeLine1:
				return 2;
			case shapeLine4:
				return 2;
			case shapeLine5:
				return 2;
			case shapeLine3:
				return 2;
			case shapeLine6:
				return 2;
		}
		return super.getShapeLineWidth(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDx(int shapeId, int originalIndex) {
		// Only single-segment lines have dx and dy values; shapeLine5 takes its geometry from the
		// point arrays instead. For example, shapeLine4 has dx 4 and dy 0, so it is horizontal.
		switch (shapeId) {
			case shapeLine2:
				return 0;
			case shapeLine1:
				return -7;
			case shapeLine4:
				return 4;
			case shapeLine3:
				return -4;
			case shapeLine6:
				return 0;
		}
		return super.getShapeLineDx(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDy(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeLine2:
				return -5;
			case shapeLine1:
				return -2;
			case shapeLine4:
				return 0;
			case shapeLine3:
				return 0;
			case shapeLine6:
				return 8;
		}
		return super.getShapeLineDy(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public double getShapeWidth(int shapeId, int originalIndex) {
		switch (shapeId) {
			// The oval is 10 wide and 80 high with corner radius 5.
			case shapeOval:
				return 10;
		}
		return super.getShapeWidth(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public double getShapeHeight(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeOval:
				return 80;
		}
		return super.getShapeHeight(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusX(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeOval:
				return 5;
		}
		return super.getShapeRadiusX(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusY(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeOval:
				// The Y radius reads the X radius, so changing the X value changes both.
				return getShapeRadiusX(shapeOval, originalIndex);
		}
		return super.getShapeRadiusY(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public int getShapeNPoints(int shapeId, int originalIndex) {
		// Must equal the length of pointsDx and pointsDy, which is three.
		switch (shapeId) {
			case shapeLine5:
				return 3;
		}
		return super.getShapeNPoints(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDx(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeLine5:
				return pointsDx;
		}
		return super.getShapePointsDx(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDy(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeLine5:
				return pointsDy;
		}
		return super.getShapePointsDy(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public Object getShapeText(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeInfoOut:
				// The info text is taken from the transfer's own shapeInfoOut text, so the counter
				// shows the transfer's figures.
				return plainTransfer.getShapeText(shapeInfoOut);
		}
		return super.getShapeText(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public java.awt.Font getShapeFont(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeInfoOut:
				return labelFont;
		}
		return super.getShapeFont(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public com.miremex.engine.presentation.TextAlignment getShapeTextAlignment(int shapeId, int originalIndex) {
		switch (shapeId) {
			case shapeInfoOut:
				return ALIGNMENT_CENTER;
		}
		return super.getShapeTextAlignment(shapeId, originalIndex);
	}


	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int shapeId) {
		// The empty group has no persistent shape object; every other id defers to the superclass.
		switch (shapeId) {
			case emptyGroupId:
				return null;
			default:
				return super.getPersistentShape(shapeId);
		}
	}


	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean logNotSelected, boolean backGroundMode) {
		// Ports are skipped only when background mode and logNotSelected are both true. The
		// coordinates (50,50) for in and (60,50) for out must match those in inspectPortAt.
		if( backGroundMode && logNotSelected ) {
			return;
		}
		drawPort(panel, g, 50, 50, -10, -20, null, in);
		drawPort(panel, g, 60, 50, -10, -20, null, out);
	}


	@MireMexInternalCodegenAPI
	private void drawLabel(Panel panel, Graphics2D g, boolean logNotSelected) {
		if( !logNotSelected ) {
			// The onEnter parameter label is drawn only when logNotSelected is false.
			drawParameter(panel, g, 350, 50, 10, 0, "onEnter", null, 4096);
		}
	}


	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean logNotSelected, boolean backGroundMode) {
		// The superclass always draws in background mode, while the ports use the caller's flag.
		super.drawModelElements(panel, g, logNotSelected, true);
		drawPorts(panel, g, logNotSelected, backGroundMode);
		drawLabel(panel, g, logNotSelected);
	}


	@MireMexInternalCodegenAPI
	private boolean inspectPortAt(Panel panel, double dx, double dy, boolean logNotSelected, boolean backGroundMode) {
		if( backGroundMode && logNotSelected ) {
			return false;
		}
		// The in port is hit-tested before the out port, at the same points that drawPorts uses.
		if( modelElementContains(dx, dy, 50, 50) ) {
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		if( modelElementContains(dx, dy, 60, 50) ) {
			panel.addInspect(60, 50, this, "out");
			return true;
		}
		return false;
	}


	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double dx, double dy, int mask, boolean logNotSelected, boolean backGroundMode) {
		if( inspectPortAt(panel, dx, dy, logNotSelected, backGroundMode) ) {
			return true;
		}
		// If no port was hit, the click goes to the superclass with background mode forced to
		// true, matching drawModelElements.
		return super.onClickModelAt(panel, dx, dy, mask, logNotSelected, true);
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?,?> port) {
		// Ports are matched by reference, so only this block's own in and out get these names.
		if( port == in ) {
			return "in";
		}
		if( port == out ) {
			return "out";
		}
		return super.getNameOf(port);
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}


	
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();

		// The transfer is created before the ports are mapped, so in and out then forward to the
		// transfer's ports. Initial conditions are applied last.
		triggerTransfer(plainTransfer);
		in.map(plainTransfer.in);
		out.map(plainTransfer.out);

		setupInitialConditions_xjal(TimeMeasureStart.class);
	}


	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension extension) {
		// Both interface checks must hold before the speed is set to 1.0/60.0 in MPS units.
		if (extension instanceof ExtAgentWithSpatialMetrics && (Object) extension instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics)extension).setSpeed(1.0 / 60.0, MPS);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
		// The transfer is started only after the block itself has started.
		plainTransfer.start();
	}

	@MireMexInternalCodegenAPI
	private static void setupCache() {

	}

    @Override
    public List<Object> getEmbeddedObjects() {
        // A null list from the superclass is replaced by a new one, so the transfer can always be
        // appended to the embedded objects.
        List result = super.getEmbeddedObjects();
        if (result == null) {
            result = new LinkedList<Object>();
        }
        result.add(plainTransfer);
        return result;
    }

	@Override
	public AgentList<? extends TimeMeasureStart> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends TimeMeasureStart> agentsInRange(double range) {
		return super.agentsInRange(range);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// The ports are released first, then the transfer, and the superclass last.
		in.onDestroy();
		out.onDestroy();


		plainTransfer.onDestroy();

		super.onDestroy();
	}

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -9220509545642860993L;

}
