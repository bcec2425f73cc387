/*
 * Pedestrian sink block: whatever arrives at its `in` port is mapped onto an embedded pedestrian
 * exit block, whose output is connected to an embedded sink block that counts arrivals. Each
 * pedestrian entering the exit calls back into `handleEnter`, which runs the overridable `onEnter`
 * hook, and `countPeds` reports the sink's count. The embedded blocks are built by the constructor
 * or by `instantiateBaseStructure_xjal`, created and wired in `doCreate`, started in `doStart`,
 * and destroyed in `onDestroy`. The rest maps integer shape ids to names, types, colours and
 * geometry for the block's icon and editor view, whose indicator and counter reflect the sink
 * count and port count.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.Sink;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// A pedestrian sink block.
@SuppressWarnings({"RedundantThrows", "UnusedAssignment"}) public class PedSink<T extends Agent> extends PedBlock_xjal {
@MireMexInternalCodegenAPI
private static final long serialVersionUID = 731844920149176511L;

// A sink flowchart block.
public Sink<T> sink;
// Embedded exit block that receives everything mapped from `in` and forwards it through its `out`
// port to `sink`; its `onEnter` override routes each arrival to this block's `handleEnter`.
public PedExit<T> pedExit;

// Executed when a pedestrian enters the sink.
public void onEnter(T ped) {
}

// `clearSettings` runs before the port is built and the embedded blocks are instantiated, so the
// persistent shapes exist from the start; this constructor leaves `pedExit` and `sink` non-null.
public PedSink(Engine _engine, Agent _owner, AgentList<? extends PedSink> _population) {
	super(_engine, _owner, _population);
	clearSettings();
	in = new FlowchartMappedPort(this);
	instantiateEmbeddedBlocks();
}

// Unlike the other constructor, this one does not instantiate the embedded blocks, so `pedExit`
// and `sink` stay null until `instantiateBaseStructure_xjal` runs.
public PedSink() {
	clearSettings();
	in = new FlowchartMappedPort(this);
}

@Override
public void setParametersToDefaultValues() {
	super.setParametersToDefaultValues();
}

/** Returns the element descriptors of this class, created on the first call and cached afterwards. */
@MireMexInternalCodegenAPI
@Override
public Map<String, IElementDescriptor> getElementDesciptors() {
	// The cache is a static field, so it is built once from the parent's descriptors plus this
	// class and then shared by every PedSink instance.
	if (elementDescriptors21 == null) {
		elementDescriptors21 = createElementDescriptors(super.getElementDesciptors(), PedSink.class);
	}
	return elementDescriptors21;
}

@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors21 = null;

/** Returns name of the given agent in this population according to this population name vocabulary */
public String getNameOf(Agent a){
    // Identity comparison: only the exact embedded instances get these names; any other agent
    // falls through to the parent's vocabulary.
    if (a == pedExit) {
        return "pedExit";
    }
    if (a == sink) {
        return "sink";
    }
    return super.getNameOf(a);
}

/** Returns animation settings of agent of this population */
public AgentAnimationSettings getAnimationSettingsOf(Agent a) {
    return super.getAnimationSettingsOf(a);
}

/** Returns name of this list according to this population name vocabulary */
public String getNameOf(AgentList<?> agents){
    return super.getNameOf(agents);
}

/** Returns animation settings of agent collection within this population */
public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agents) {
    return super.getAnimationSettingsOf(agents);
}

// A pedestrian exit block
protected PedExit<T> instantiate_pedExit_xjal() {
	PedExit<T> pedExit;
	// Anonymous subclass owned by this block with a null population; `isLoggingToDB` returns false
	// for every logging type, so the embedded exit writes no database log.
	pedExit = new PedExit<T>(getEngine(), this, null) {
	    @MireMexInternalCodegenAPI
	    private static final long serialVersionUID = 731844919143571710L;
	
		// Captures the enclosing PedSink so that the overridden `onEnter` below reaches this
		// block's private `handleEnter` rather than the exit's own hook.
		private PedSink<T> owner = PedSink.this;
		@Override @MireMexInternalCodegenAPI
		public final boolean isLoggingToDB(LoggingType type) {
		    return false;
		}
		@Override 
		public final void onEnter(T ped) {
			// Chain for each arrival: exit `onEnter` → `handleEnter` → this block's
			// `onEnter(ped)`, so overriding `onEnter` on PedSink is the way to react to entering
			// pedestrians.
			owner.handleEnter(ped);
		}
	};
	return pedExit;
}
/** Empty hook for the embedded exit block. */
private void onPedExitCreated(PedExit<T> block) {
}

@MireMexInternalCodegenAPI
private void createPedExit(PedExit<T> block) {
	// Called from `doCreate` after construction; delegates to the static helper, which calls
	// `create()` on the block.
	createExit(block);
}

/** Empty hook. */
private static void emptyHook3() {
}

@MireMexInternalCodegenAPI
private static void createExit(PedExit block) {
	block.create();
}

// A sink flowchart block.
protected Sink<T> instantiate_sink_xjal() {
	Sink<T> sink;
	// Same pattern as the exit block: owned by this block, no population, database logging
	// disabled for every type.
	sink = new Sink<T>(getEngine(), this, null) {
	    @MireMexInternalCodegenAPI
	    private static final long serialVersionUID = 731844919143642299L;
	    @MireMexInternalCodegenAPI
	    public final boolean isLoggingToDB(LoggingType type) {
		    return false;
		}
	};
	return sink;
}
/** Empty hook for the embedded sink block. */
private void onSinkCreated(Sink<T> block) {
}

@MireMexInternalCodegenAPI
private void createSink(Sink<T> block) {
	createSinkNow(block);
}

/** Empty hook. */
private static void emptyHook5() {
}

@MireMexInternalCodegenAPI
private static void createSinkNow(Sink block) {
	block.create();
}

// Whenever a pedestrian enters the sink, run the user's `onEnter` code.
private void handleEnter(T ped) {
	// Indirection used by the embedded exit's anonymous subclass, so the public hook can be
	// overridden without touching that subclass.
	onEnter(ped);
}

@Override
final void loadSettings() {
	super.loadSettings();
	// `pedExit` must already be instantiated here, since its settings are loaded after the
	// parent's.
	pedExit.loadSettings();
}

// Returns the number of pedestrians that reached the sink.
public long countPeds() {
	// Delegates to the sink's arrival count; the icon's background colour uses this value, turning
	// to the "active" indicator colour once the count is above zero.
	return sink.count();
}

@Override
public String toString() {
	// Reports the number of pedestrians that have entered the embedded exit's process block input,
	// not the sink count returned by `countPeds`.
	return Messages.BlockType.SINK.format(getFullName(),
		pedExit.processBlock.in.count()
	);
}

@Override @MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined(); 
}

@Override @MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(Agent a) {
    return super.isEmbeddedAgentPresentationVisible(a); 
}

@Override @MireMexInternalCodegenAPI
public boolean onShapeClick(int shapeId, int clickType, double x, double y) {
    // Clicking the info group hides the counters and paints the fake line red; clicking the
    // background toggles them, e.g. hidden → visible with a yellow line, visible → hidden with a
    // red line. Handled clicks return false; all other ids go to the parent.
    switch(shapeId) {
		case iconInfo:
		    {
	   		   setCountersVisible(false);
			   iconFakeShape.setColor(UtilitiesColor.red);
			   break;
			}
		case iconBackground:
		    {
	   		   setCountersVisible(!isCountersVisible());
			   iconFakeShape.setColor(isCountersVisible() ? UtilitiesColor.yellow : UtilitiesColor.red);
			   break;
			}
        default:
            return super.onShapeClick(shapeId, clickType, x, y);
    }
    return false;
}

// Ids 2–8 name persistent shapes returned by `getPersistentShape`; ids 9–14 name icon shapes whose
// properties come from the switch methods below.
protected static final @MireMexInternalCodegenAPI int _ParametersLabel = 2;
protected static final @MireMexInternalCodegenAPI int _FunctionsLabel = 3;
protected static final @MireMexInternalCodegenAPI int _roundRectangle1 = 4;
protected static final @MireMexInternalCodegenAPI int _roundRectangle = 5;
protected static final @MireMexInternalCodegenAPI int _text16 = 6;
protected static final @MireMexInternalCodegenAPI int _group10 = 7;
protected static final @MireMexInternalCodegenAPI int _iconFakeShape = 8;
protected static final int iconInfoIn = 9;
// Groups `iconInfo` (10) and `iconMnemonic` (14) get their members from `getShapeGroupContent`.
protected static final int iconInfo = 10;
protected static final int iconBackground = 11;
protected static final int line3 = 12;
protected static final int line4 = 13;
protected static final int iconMnemonic = 14;
@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 15;

@Override
@MireMexInternalCodegenAPI
public int[] getShapeGroupContent(int shapeGroupId) {
	// Literal cases 10 and 14 equal `iconInfo` and `iconMnemonic`; changing those constants
	// requires changing these cases too. Id 0 returns the whole presentation.
	switch (shapeGroupId) {
		case 0:
			return _presentation_content;
		case 10:
			return _iconInfo_content;
		case 14:
			return _iconMnemonic_content;
		default:
			return super.getShapeGroupContent(shapeGroupId);
	}
}
@MireMexInternalCodegenAPI
protected static final int[] _presentation_content =
    joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, 
        new int[] { 
            _ParametersLabel, 
            _FunctionsLabel, 
            _group10, 
        });
@MireMexInternalCodegenAPI
protected static final int[] _iconInfo_content =
    { 
        iconInfoIn, 
    };
@MireMexInternalCodegenAPI
protected static final int[] _iconMnemonic_content =
    { 
        line3, 
        line4, 
    };

@MireMexInternalCodegenAPI
@Override
public String getNameOfShape(int shapeId) {
    switch(shapeId) {
		case iconInfoIn:
			return "iconInfoIn";
		case iconInfo:
			return "iconInfo";
		case iconBackground:
			return "iconBackground";
		case line3:
			return "line3";
		case line4:
			return "line4";
		case iconMnemonic:
			return "iconMnemonic";
        }
    return super.getNameOfShape(shapeId);
}

@MireMexInternalCodegenAPI
@Override
public ShapeType getShapeType(int shapeId) {
    switch(shapeId) {
		case iconInfoIn:
			return SHAPE_TEXT;
		case iconInfo:
			return SHAPE_GROUP;
		case iconBackground:
			return SHAPE_OVAL;
		case line3:
			return SHAPE_LINE;
		case line4:
			return SHAPE_LINE;
		case iconMnemonic:
			return SHAPE_GROUP;
        }
    return super.getShapeType(shapeId);
}

@MireMexInternalCodegenAPI
@Override
public boolean isShapeVisible(int shapeId) {
    switch(shapeId) {
		case iconInfo:
			// The counter group is visible exactly when the counters flag is set, which
			// `onShapeClick` changes.
			return isCountersVisible();
        }
    return super.isShapeVisible(shapeId);
}

protected @MireMexInternalCodegenAPI
final static Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
protected ShapeText ParametersLabel;
protected @MireMexInternalCodegenAPI
final static Font _FunctionsLabel_Font = new Font("SansSerif", Font.BOLD, 16);
protected ShapeText FunctionsLabel;
protected @MireMexInternalCodegenAPI
final static Font _text16_Font = new Font("SansSerif", Font.BOLD, 14);
protected ShapeText text16;
protected final static Color _roundRectangle_Fill_Color = new Color(0x6D9ACD32, true);
protected ShapeRoundedRectangle roundRectangle1;
protected ShapeRoundedRectangle roundRectangle;
protected ShapeGroup group10;
protected ShapeLine iconFakeShape;
protected final static Color _iconBackground_Fill_Color = new Color(0xFF2EBB2E, true);
protected final static @MireMexInternalCodegenAPI Font _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);
@Override
@MireMexInternalCodegenAPI
public Color getShapeLineColor(int shapeId, int pointIndex) {
    switch(shapeId) {
		case iconBackground: 
			// The background oval gets a null line colour, while the two mnemonic lines are drawn
			// in white.
			return null;
		case line3: 
			return UtilitiesColor.white;
		case line4: 
			return UtilitiesColor.white;
    }
    return super.getShapeLineColor(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public Color getShapeFillColor(int shapeId, int pointIndex) {
    switch(shapeId) {
		case iconInfoIn: 
			return UtilitiesColor.blue;
		case iconBackground: 
			// The indicator colour depends only on whether `countPeds()` is above zero, so it
			// changes after the first pedestrian reaches the sink.
			return PedColors.getIndicatorColor(countPeds() > 0);
    }
    return super.getShapeFillColor(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public LineStyle getShapeLineStyle(int shapeId, int pointIndex) {
    switch(shapeId) {
		case iconBackground: 
			return LINE_STYLE_SOLID;
		case line3: 
			return LINE_STYLE_SOLID;
		case line4: 
			return LINE_STYLE_SOLID;
    }
    return super.getShapeLineStyle(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeLineWidth(int shapeId, int pointIndex) {
    switch(shapeId) {
		case line3: 
			return 2;
		case line4: 
			return 2;
    }
    return super.getShapeLineWidth(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeLineDx(int shapeId, int pointIndex) {
    // With `line3` starting at (-6,-6) with offsets (10,10) and `line4` at (-6,4) with offsets
    // (10,-10), the two white strokes have opposite slopes and cross inside the mnemonic group.
    switch(shapeId) {
		case line3: 
			return 10;
		case line4: 
			return 10;
    }
    return super.getShapeLineDx(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeLineDy(int shapeId, int pointIndex) {
    switch(shapeId) {
		case line3: 
			return 10;
		case line4: 
			return -10;
    }
    return super.getShapeLineDy(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public Object getShapeText(int shapeId, int pointIndex) {
    switch(shapeId) {
		case iconInfoIn: 
			// The counter text shows how many pedestrians have passed the `in` port, right-aligned
			// at the group's origin.
			return in.count();
    }
    return super.getShapeText(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeX(int shapeId, int pointIndex) {
    // The info group sits at (150,-200), the same point where the `in` port is drawn and
    // inspected; the background is at (160,-200) and the mnemonic group at (161,-199).
    switch(shapeId) {
		case iconInfoIn: 
			return -1;
		case iconInfo: 
			return 150;
		case iconBackground: 
			return 160;
		case line3: 
			return -6;
		case line4: 
			return -6;
		case iconMnemonic: 
			return 161;
    }
    return super.getShapeX(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeY(int shapeId, int pointIndex) {
    switch(shapeId) {
		case iconInfoIn: 
			return 0;
		case iconInfo: 
			return -200;
		case iconBackground: 
			return -200;
		case line3: 
			return -6;
		case line4: 
			return 4;
		case iconMnemonic: 
			return -199;
    }
    return super.getShapeY(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public Font getShapeFont(int shapeId, int pointIndex) {
    switch(shapeId) {
		case iconInfoIn: 
			return _iconInfoIn_Font;
    }
    return super.getShapeFont(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeWidth(int shapeId, int pointIndex) {
    switch(shapeId) {
		case iconBackground: 
			return 24;
    }
    return super.getShapeWidth(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeHeight(int shapeId, int pointIndex) {
    switch(shapeId) {
		// Height 80 against width 24, with corner radius 12 on both axes.
		case iconBackground: 
			return 80;
    }
    return super.getShapeHeight(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeRadiusX(int shapeId, int pointIndex) {
    switch(shapeId) {
		case iconBackground: 
			return 12;
    }
    return super.getShapeRadiusX(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeRadiusY(int shapeId, int pointIndex) {
    switch(shapeId) {
		case iconBackground: 
			// Re-enters this class's `getShapeRadiusX` with the same id, so both radii stay equal
			// (12) if that value changes.
			return getShapeRadiusX(shapeId, pointIndex);
    }
    return super.getShapeRadiusY(shapeId, pointIndex);
}

@Override
@MireMexInternalCodegenAPI
public TextAlignment getShapeTextAlignment(int shapeId, int pointIndex) {
    switch(shapeId) {
		case iconInfoIn: 
			return ALIGNMENT_RIGHT;
    }
    return super.getShapeTextAlignment(shapeId, pointIndex);
}

// Creates the persistent shapes other than the group.
@MireMexInternalCodegenAPI
private void clearSettings() {
	// Builds every persistent shape except the group; the rectangles and "Flowchart" text start
	// hidden. The red line at (155,-200) is the shape whose colour `onShapeClick` changes. These
	// must exist before `createGroups`, which puts three of them into `group10`.
	ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
	
	FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
	
	roundRectangle1 = new ShapeRoundedRectangle(true, -350, -190, 0, null, UtilitiesColor.oliveDrab, 300, 30, 10, 1, LINE_STYLE_SOLID);
	roundRectangle1.setVisible(false);
	
	roundRectangle = new ShapeRoundedRectangle(true, -350, -190, 0, UtilitiesColor.black, _roundRectangle_Fill_Color, 300, 230, 10, 1, LINE_STYLE_SOLID);
	roundRectangle.setVisible(false);
	
	text16 = new ShapeText(SHAPE_DRAW_2D, true, -340, -184, 0, 0, UtilitiesColor.white, "Flowchart", _text16_Font, ALIGNMENT_LEFT);
	text16.setVisible(false);
	
	iconFakeShape = new ShapeLine(SHAPE_DRAW_2D, true, 155, -200, 0, UtilitiesColor.red, 14, 0, 0, 2, 0, LINE_STYLE_SOLID);
	
}

@MireMexInternalCodegenAPI
private void createGroups() {
	// Groups the two hidden rectangles and the text at (400,-90); the group itself also starts
	// hidden.
	group10 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400, -90, 0, 0, new Object[] {
	roundRectangle1, 
	roundRectangle, 
	text16});
	group10.setVisible(false);
}

@Override
@MireMexInternalCodegenAPI
public Object getPersistentShape(int persistentId) {
	// Maps persistent ids to the shape fields; fields are null until `clearSettings` or
	// `createGroups` has assigned them.
	switch (persistentId) {
		case _ParametersLabel:
			return ParametersLabel;
		case _FunctionsLabel:
			return FunctionsLabel;
		case _roundRectangle1:
			return roundRectangle1;
		case _roundRectangle:
			return roundRectangle;
		case _text16:
			return text16;
		case _group10:
			return group10;
		case _iconFakeShape:
			return iconFakeShape;
	}
	return super.getPersistentShape(persistentId);
}

@MireMexInternalCodegenAPI
@Override
public String getNameOfShape_xjal(Object shape) {
    // A null shape gives null. Otherwise each field is compared in turn, the first match returns
    // its name, an exception during the checks yields null, and unknown shapes go to the parent.
    if (shape == null)
        return null;
    try {
        String name;
        if ((name = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null)
            return name;
        if ((name = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null)
            return name;
        if ((name = checkNameOfShape_xjal(shape, roundRectangle1, "roundRectangle1")) != null)
            return name;
        if ((name = checkNameOfShape_xjal(shape, roundRectangle, "roundRectangle")) != null)
            return name;
        if ((name = checkNameOfShape_xjal(shape, text16, "text16")) != null)
            return name;
        if ((name = checkNameOfShape_xjal(shape, group10, "group10")) != null)
            return name;
        if ((name = checkNameOfShape_xjal(shape, iconFakeShape, "iconFakeShape")) != null)
            return name;
    } catch(Exception e) {
        return null;
    }
    return super.getNameOfShape_xjal(shape);
}

@MireMexInternalCodegenAPI
public void onDestroy(){
	// Tears down the mapped port first, then the exit, then the sink, and only then the parent.
	in.onDestroy();
    pedExit.onDestroy();
	sink.onDestroy();
    super.onDestroy();
}

@MireMexInternalCodegenAPI
private void drawInPort(Panel panel, Graphics2D g, boolean presentation, boolean cutToWindowBounds) {
	// The port is skipped only when both flags are set.
	if(cutToWindowBounds && presentation)
		return;
	drawPort(panel, g, 150, -200, -10, -20, null, in);
}

@MireMexInternalCodegenAPI
private void drawOnEnterParameter(Panel panel, Graphics2D g, boolean presentation) {
	// Drawn only outside presentation mode; the last argument is passed through as given.
	if(presentation)
		return;
	drawParameter(panel, g, 100, 100, 10, 0, "onEnter", null, 4096);
}

@MireMexInternalCodegenAPI
private void drawCountPedsFunction(Panel panel, Graphics2D g, boolean presentation) {
	if(presentation)
		return;
	drawFunction(panel, g, 400, 100, 10, 0, "countPeds");
}

@MireMexInternalCodegenAPI
public void drawModelElements(Panel panel, Graphics2D g, boolean presentation, boolean cutToWindowBounds){
	// The parent always gets `cutToWindowBounds` as true, while the port drawing uses the caller's
	// own flag.
	super.drawModelElements(panel, g, presentation, true);
	drawInPort(panel, g, presentation, cutToWindowBounds);
	drawOnEnterParameter(panel, g, presentation);
	drawCountPedsFunction(panel, g, presentation);
}

@MireMexInternalCodegenAPI
private boolean inspectPortAt(Panel panel, double xT, double yT, boolean presentation, boolean outsideEnvBlock) {
	// Only a click within the model element at (150,-200) registers an inspection of the `in`
	// port; otherwise the click is not consumed.
	if(outsideEnvBlock && presentation)
		return false;
	if(modelElementContains(xT, yT, 150, -200)) {
		panel.addInspect(150, -200, this, "in");
		return true;
	}
	return false;
}

@MireMexInternalCodegenAPI
public boolean onClickModelAt(Panel panel, double xT, double yT, int clickType, boolean presentation, boolean outsideEnvBlock) {
	if (inspectPortAt(panel, xT, yT, presentation, outsideEnvBlock))
		return true;
	// A click on the port stops here; otherwise the parent handles it with `outsideEnvBlock`
	// forced to true.
	return super.onClickModelAt(panel, xT, yT, clickType, presentation, true);
}

/** Returns name of this port according to this population name vocabulary. */
public String getNameOf(Port<?,?> p){
	// Identity check against this block's own mapped port.
	if(p == in)
		return "in";
	return super.getNameOf(p);
}

@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
}

@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Parent structure first, then the embedded blocks; this is where blocks built with the
    // no-argument constructor get `pedExit` and `sink`.
    instantiateEmbeddedBlocks();
}

@MireMexInternalCodegenAPI
private void instantiateEmbeddedBlocks() {
	// Only constructs the blocks; `doCreate` must still create them and wire their ports.
	pedExit = instantiate_pedExit_xjal();
	sink = instantiate_sink_xjal();
}

public FlowchartMappedPort in;
@MireMexInternalCodegenAPI
protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
@MireMexInternalCodegenAPI
private static void initClassStatics() {
}

@MireMexInternalCodegenAPI
private static void resetClassStatics() {
}

@MireMexInternalCodegenAPI
private static void clearClassStatics() {
}

@MireMexInternalCodegenAPI
@Override
public void doCreate(){
	// Order matters: groups must exist before the icon is initialised, the embedded blocks are
	// created before `in` is mapped onto `pedExit.in`, and `pedExit.out` is connected to `sink.in`
	// so that every pedestrian leaving the exit ends in the sink.
	super.doCreate();
	createGroups();
	icon.initialize_xjal(true, true, 
        new Object[] {
            iconFakeShape,
            iconInfo,
            iconBackground,
            iconMnemonic,
        });
    createPedExit(pedExit);
    createSink(sink);
    in.map(pedExit.in);
    
    pedExit.out.connect(sink.in);
	setupInitialConditions_xjal(PedSink.class);
}

@MireMexInternalCodegenAPI
@Override
public void setupExt_xjal(AgentExtension extension){
    // Applies only to an extension implementing both interfaces; speed is set to 1/60 ≈ 0.0167 in
    // MPS units.
    if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType)
        ((ExtAgentWithSpatialMetrics)extension).setSpeed(1/60.0, MPS);
}

@MireMexInternalCodegenAPI
@Override
public void doStart(){
	// Parent starts first, then the exit, then the sink; both blocks must already have been
	// created in `doCreate`.
	super.doStart();
    pedExit.start();
	sink.start();
}

@MireMexInternalCodegenAPI
@Override
public void setupPlainVariables_xjal(){
    super.setupPlainVariables_xjal();
}

public List<Object> getEmbeddedObjects(){
	// A null result from the parent is replaced by a new list, so both embedded blocks are always
	// appended to a non-null list.
	List<Object> res = super.getEmbeddedObjects();
	if(res == null)
		res = new LinkedList<Object>();
	res.add(pedExit);
	res.add(sink);
	return res;
}

@SuppressWarnings("unchecked")
@Override
public AgentList<? extends PedSink> getPopulation() {
    // Narrows the parent's result to PedSink populations with an unchecked cast; no runtime check
    // of element types happens here.
    return (AgentList<? extends PedSink>) super.getPopulation();
}

@SuppressWarnings("unchecked")
@Override
public List<? extends PedSink> agentsInRange(double range) {
    // Same unchecked narrowing for the agents returned within the given range.
    return (List<? extends PedSink>) super.agentsInRange(range);
}

}
