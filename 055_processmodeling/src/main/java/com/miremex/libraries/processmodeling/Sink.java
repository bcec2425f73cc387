/*
 * Consumes flowchart entities and removes them from the model. An entity that reaches the outer
 * port `in` passes, through the mapping made in doCreate, into an embedded input block. That block
 * accepts every agent at once and hands it to exitEntity. exitEntity runs the user's onEnter
 * callback and then calls destroyEntity, which reports resource misuse, recursively destroys
 * attached agents and deletes the entity. `input` must already be built (by the constructor or
 * instantiateBaseStructure_xjal) before doCreate maps the port and doStart starts it. The rest of
 * the class describes the block's icon: shape ids, their geometry and colours, and the drawing and
 * click handling.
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
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Flowchart end block, generic in the entity type T that the user callback onEnter receives.
 */
public class Sink<T extends Agent> extends DEBlock {

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -9187298021289100463L;

	/**
	 * Shared by every Sink instance: getElementDesciptors fills it on its first call and returns
	 * the same map afterwards.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI
	private static short codegenFlags = 0;

	/**
	 * Origin view area for this block, published under the key "_origin_VA" by getViewAreas.
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM,
			1.0, 100.0, 100.0);

	/**
	 * Engine-backed constructor; it builds the input block straight after the superclass
	 * constructor, so `input` is non-null before doCreate, doStart or count use it.
	 */
	public Sink(
		final Engine     engine, 
		final Agent      owner,
		final AgentList<? extends Sink>  population
	){
		super( engine, owner, population );
		initInput();
	}

	/** 
	  * A callback function to be notified when entity enters the sink.
	  * @param entity entity that just entered the block
	  */
	public void onEnter(T entity) {}

 

	  /** Sets embedded elements to their default values */

	 @Override
	 public void setParametersToDefaultValues()
	 {
	 	// Sink has no parameters of its own, so resetting to defaults means only the superclass
	 	// reset.
	 	super.setParametersToDefaultValues();
	 }

 
	@Override		
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors(){
		// On the first call the map is built from the parent's descriptors plus those found on
		// Sink.class; later calls on any instance return that cached map.
		if(elementDescriptors == null){
			elementDescriptors = createElementDescriptors(
				super.getElementDesciptors(),Sink.class);
		}
		return elementDescriptors;
	}
	
	@Override
	public String getNameOf(Agent agent) {
		// Identity comparison, so only this sink's own embedded input block is named "input";
		// every other agent is resolved by the superclass.
		if(agent == input) return "input";		
		return super.getNameOf(agent);
	}

	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}	
	
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}

	public AgentAnimationSettings 
	getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

 

	/**
	 * Builds the anonymous input block, owned by this sink and created with a null population; it
	 * never logs to the database, never refuses an entity, and forwards each arrival to
	 * exitEntity.
	 */
	private InputBlock<T> createInputBlock() {

		return new InputBlock<T>(getEngine(), this, null) {

			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9187297728961581247L;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			@Override
			public final boolean receiveImmediately(
				final Agent agent, 
				final boolean portBlocked) 
			{
				// Returns true whatever portBlocked says, so an entity offered to the sink is
				// always taken and upstream blocks are never held back by it.
				return true;
			}

			@Override
			public final void onEnter(Agent entity, boolean portBlocked) {
				// Unchecked cast: the entity is assumed to be of type T because it arrived through
				// this sink's typed port.
				Sink.this.exitEntity((T)entity);
			}
		};		
	}

 

	/** Input block. */
	@MireMexInternalAPI
	public InputBlock<T> input;
	
	private void onInputBlockCreated(InputBlock<T> _block) {}
	
	/**
	 * Called from doCreate with `input`; it makes the embedded block perform its own create step
	 * before the outer port is mapped onto it.
	 */
	@MireMexInternalCodegenAPI
	private void createInput(InputBlock<T> _parent) {

		/* This code goes to doCreate */
		createFromBlock(_parent);
	}

	private static void beforeCreate() {}

	@MireMexInternalCodegenAPI
	private static void createFromBlock(InputBlock block) {
		block.create();
	}

	/**
	 * Always reports that every entity is accepted, matching receiveImmediately in the input
	 * block.
	 */
	private static boolean acceptsAll() {
		return true;
	}

	
	/** Input */
	public FlowchartMappedPort in = new FlowchartMappedPort(this); 
	

 
	/** Exit point of the sink. The entity is destroyed. */

	private void exitEntity(T entity)
	{
		// The user callback runs first, while the entity still carries its flowchart extension and
		// has not yet been deleted.
		onEnter(entity);
		FlowchartAgentExtension xExit = (FlowchartAgentExtension)entity.ext(ExtensionKeys.FLOWCHART
		);
		// Detaches the entity from its current block before destruction; destroyEntity clears it
		// again after its checks.
		xExit.setBlock((FlowchartBlock)null);
		// This sink is passed as the owner block that reports errors and is used to destroy any
		// attached children.
		destroyEntity(entity, this);
	}

	 
	/**
	 * Gets the number of entities that are exited to this sink so far.
	 * Initially this value is 0. After each entity enters, this value is
	 * incremented by 1.
	 */

	public int	count() { return input.count(); }

 

	/**
	 * Routine to destroy entities that came into the block that
	 * is represented by the guard "ownerBlock".
	 */

	@MireMexInternalAPI
	public static void destroyEntity(
		Agent entity, FlowchartBlock ownerBlock)
	{
		// represent every owner by its active representative to check
		// for children being attached
		ownerBlock = ownerBlock.getFlowchartBlockRepresentative(entity);



		
		// tryExt is used because not every entity is a resource unit; an entity that is a unit of
		// some pool is reported as an error instead of being discarded silently.
		ResourceUnitExtension xUnit = (ResourceUnitExtension)
				entity.tryExt(ExtensionKeys.RESOURCE_UNIT);
		if (xUnit != null && xUnit.resourcePool() != null)
		{
			ownerBlock.error("Resource units can't be discarded in such"
					+ " way. Please use ResourceTaskEnd block instead."
					+ "%nOccurred for unit: %s, from pool: %s.",
					entity, getFullName(xUnit.resourcePool()));
		}



		// Every entity is expected to have the flowchart extension here. If it still holds seized
		// units, the error reports their count and the pool of the first one; for example, 3 units
		// still held from pool P produce an error naming 3 and P's full name.
		FlowchartAgentExtension xEntity = (FlowchartAgentExtension)entity.ext(ExtensionKeys.FLOWCHART
		);
		if(xEntity.seizedUnits != null){
			int n = xEntity.seizedUnits.size();
			if(n > 0){
				ownerBlock.error(Messages.get(Messages.SEIZED_UNITS_NOT_RELEASED),
					n,
					getFullName( ((ResourceUnitExtension)xEntity.seizedUnits
						.get(0).ext(ExtensionKeys.RESOURCE_UNIT)).resourcePool())
				);
			}
		}

		// Children are destroyed depth-first through the same routine before their parent is
		// deleted. Each recursive call works out the representative block again for that child.
		if(xEntity.attachedAgents != null) {
			for(Agent child: xEntity.attachedAgents){
				destroyEntity(child, ownerBlock);
			}
		}
		// The entity's block reference is cleared before deleteSelf, so the deleted agent no
		// longer points into the flowchart.
		xEntity.setBlock((FlowchartBlock)null);
		entity.deleteSelf();
	}

	 
	  /**
	   * Converts sink block into string representation for debug purposes
	   */

	 public String toString()
	 {
	 	// Gives "<full name>: Sink" on one line, followed by the localized input label and the
	 	// port's own string form.
	 	String start = getFullName() + ": Sink\n";

	 	return start + Messages.get(Messages.INPUT_LABEL) + in;
	 }

	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> map) {
		// A null map is allowed; only the count is computed then. The result is this block's one
		// view area plus all those of the superclass.
		if (map != null) {
			map.put("_origin_VA", _origin_VA);
		}
		return 1 + super.getViewAreas(map);
	}

 
	/**
	 * Plain 10-point SansSerif font, used for the counter text shape SHAPE_ICON_IN.
	 */
	@MireMexInternalCodegenAPI
	final private static Font labelFont = new Font("SansSerif", 0, 10);

	/**
	* Defines how entities should be destroyed at this point of the flowchart.
	*/
	public enum DestroyType {DESTROY_ONLY_CREATED_IN_SOURCE, DESTROY_DISABLED, DESTROY_ANY_ENTITY, ;}
	
	/*
		Shape constants
	*/
	
    /**
     * Sink shapes.
     */
    private static final int SHAPE_ICON_IN                               = 1;
    private static final int SHAPE_ICON_INFO                             = 2;
    private static final int SHAPE_ICON_BACKGROUND                       = 3;
    private static final int SHAPE_LINE_3                                = 4;
    private static final int SHAPE_LINE_4                                = 5;
    private static final int SHAPE_ICON_MNEMONIC                         = 6;
    private static final int SHAPE_INDICATOR_ERROR                       = 7;
    private static final int SHAPE_ICON_INDICATORS                       = 8;

    @MireMexInternalCodegenAPI
    private static final int SHAPE_ROOT                                  = 9;


    /**
     * Special keys for the shape switches: getShapeGroupContent(-1) returns the top-level shapes,
     * and getShapeGroupContent(0) returns the empty root group.
     */
    private static final int zeroShape    = 0;
    private static final int noShape      = -1;

    /**
     * Shapes content of shape groups.
     */
    @MireMexInternalCodegenAPI
    private static int[] rootGroup                                                = new int[0];
    
    /**
     * Top-level shapes for the palette.
     */
    private static int[] topLevelShapes                      = new int[] {SHAPE_ICON_INFO, 
    SHAPE_ICON_BACKGROUND, 
    SHAPE_ICON_MNEMONIC, 
    SHAPE_ICON_INDICATORS};
    /**
     * Shapes content of shape group "iconInfo".
     */
    private static int[] countersShapes                                 = new int[] {SHAPE_ICON_IN};
    /**
     * Shapes content of shape group "iconMnemonic".
     */
    private static int[] mnemonicShapes                               = new int[] {SHAPE_LINE_3, 
    SHAPE_LINE_4};
    /**
     * Shapes content of shape group "iconIndicators".
     */
    private static int[] errorShapes                                 = new int[] {SHAPE_INDICATOR_ERROR};

    private static Color tint = new Color(-11362349, true);




	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		// This block declares no public presentation of its own.
		return false;
	}                                 


	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent object) {
		return super.isEmbeddedAgentPresentationVisible(object);
	}                                 
	
 

    @Override
    @MireMexInternalCodegenAPI
    public boolean 
    onShapeClick(
        final int shapeId, 
        final int shapeIndex,
        final double mouseX,
        final double mouseY)
    {
        // Clicking the info group hides the counters, and clicking the background toggles them.
        // Both cases return false; any other shape is handled by the superclass.
        switch (shapeId) {
            case SHAPE_ICON_INFO: {
                setCountersVisible(false); break; } 
            case SHAPE_ICON_BACKGROUND: {
                if (!isCountersVisible()) 
                    setCountersVisible(true); 
                else setCountersVisible(false); break; } 
            default: {
                return super.onShapeClick(shapeId,shapeIndex,mouseX,mouseY); } }
        return false; 
    }

    @Override
    @MireMexInternalCodegenAPI
    public int[] 
    getShapeGroupContent(
        final int shapeId)
    {
        // Maps each group id to its members: -1 gives the four top-level shapes, the info group
        // holds the counter text, the mnemonic group holds the two lines, and the indicator group
        // holds the error oval.
        switch (shapeId) {
            case noShape: {
                return topLevelShapes; } 
            case SHAPE_ICON_INFO: {
                return countersShapes; } 
            case SHAPE_ICON_MNEMONIC: {
                return mnemonicShapes; } 
            case SHAPE_ICON_INDICATORS: {
                return errorShapes; } 
            case zeroShape: {
                return rootGroup; } 
            default: {
                return super.getShapeGroupContent(shapeId); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String 
    getNameOfShape(
        final int shapeId)
    {
        // Design-time names for each shape id; unknown ids fall back to the superclass.
        switch (shapeId) {
            case SHAPE_ICON_IN: {
                return "iconInfoIn"; } 
            case SHAPE_ICON_INFO: {
                return "iconInfo"; } 
            case SHAPE_ICON_BACKGROUND: {
                return "iconBackground"; } 
            case SHAPE_LINE_3: {
                return "line3"; } 
            case SHAPE_LINE_4: {
                return "line4"; } 
            case SHAPE_ICON_MNEMONIC: {
                return "iconMnemonic"; } 
            case SHAPE_INDICATOR_ERROR: {
                return "indicatorInError"; } 
            case SHAPE_ICON_INDICATORS: {
                return "iconIndicators"; } 
            default: {
                return super.getNameOfShape(shapeId); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType 
    getShapeType(
        final int shapeId)
    {
        // The root (0), the top level (-1) and the info, mnemonic and indicator ids are groups;
        // the other shapes are text, ovals or lines.
        switch (shapeId) {
            case zeroShape: {
                return SHAPE_GROUP; } 
            case SHAPE_ICON_IN: {
                return SHAPE_TEXT; } 
            case SHAPE_ICON_INFO: {
                return SHAPE_GROUP; } 
            case SHAPE_ICON_BACKGROUND: {
                return SHAPE_OVAL; } 
            case SHAPE_LINE_3: {
                return SHAPE_LINE; } 
            case SHAPE_LINE_4: {
                return SHAPE_LINE; } 
            case SHAPE_ICON_MNEMONIC: {
                return SHAPE_GROUP; } 
            case SHAPE_INDICATOR_ERROR: {
                return SHAPE_OVAL; } 
            case SHAPE_ICON_INDICATORS: {
                return SHAPE_GROUP; } 
            case noShape: {
                return SHAPE_GROUP; } 
            default: {
                return super.getShapeType(shapeId); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean 
    isShapeVisible(
        final int shapeId)
    {
        // The counter group follows the counters-visible flag that onShapeClick toggles, and the
        // error oval appears only while the input port reports an error.
        switch (shapeId) {
            case SHAPE_ICON_INFO: {
                return isCountersVisible(); } 
            case SHAPE_INDICATOR_ERROR: {
                return in.isError(); } 
            default: {
                return super.isShapeVisible(shapeId); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object 
    getShapeText(
        final int shapeId, 
        final int shapeIndex)
    {
        switch (shapeId) {
            case SHAPE_ICON_IN: {
                // The counter shows the live number of entities that have passed through the outer
                // port.
                return in.count(); } 
            default: {
                return super.getShapeText(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double 
    getShapeX(
        final int shapeId, 
        final int shapeIndex)
    {
        // X coordinates for each shape; the two lines share x = -6 so that they start at the same
        // horizontal position.
        switch (shapeId) {
            case SHAPE_ICON_IN: {
                return -1.0; } 
            case SHAPE_ICON_INFO: {
                return 50.0; } 
            case SHAPE_ICON_BACKGROUND: {
                return 60.0; } 
            case SHAPE_LINE_3: {
                return -6.0; } 
            case SHAPE_LINE_4: {
                return -6.0; } 
            case SHAPE_ICON_MNEMONIC: {
                return 61.0; } 
            case SHAPE_INDICATOR_ERROR: {
                return 0.0; } 
            case SHAPE_ICON_INDICATORS: {
                return 50.0; } 
            default: {
                return super.getShapeX(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double 
    getShapeY(
        final int shapeId, 
        final int shapeIndex)
    {
        switch (shapeId) {
            case SHAPE_ICON_IN: {
                return 0.0; } 
            case SHAPE_ICON_INFO: {
                return 50.0; } 
            case SHAPE_ICON_BACKGROUND: {
                return 50.0; } 
            case SHAPE_LINE_3: {
                return -6.0; } 
            case SHAPE_LINE_4: {
                return 4.0; } 
            case SHAPE_ICON_MNEMONIC: {
                return 51.0; } 
            case SHAPE_INDICATOR_ERROR: {
                return 0.0; } 
            case SHAPE_ICON_INDICATORS: {
                return 50.0; } 
            default: {
                return super.getShapeY(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color 
    getShapeLineColor(
        final int shapeId, 
        final int shapeIndex)
    {
        switch (shapeId) {
            // The background and error ovals are drawn with a null line colour, while the mnemonic
            // lines are drawn in white.
            case SHAPE_ICON_BACKGROUND: {
                return null; } 
            case SHAPE_LINE_3: {
                return UtilitiesColor.white; } 
            case SHAPE_LINE_4: {
                return UtilitiesColor.white; } 
            case SHAPE_INDICATOR_ERROR: {
                return null; } 
            default: {
                return super.getShapeLineColor(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color 
    getShapeFillColor(
        final int shapeId, 
        final int shapeIndex)
    {
        switch (shapeId) {
            case SHAPE_ICON_IN: {
                return UtilitiesColor.blue; } 
            case SHAPE_ICON_BACKGROUND: {
                // The background fill depends on whether anything has arrived: with in.count() of
                // 0 it calls backgroundColor(false), and from the first entity onward
                // backgroundColor(true).
                return IconColors.backgroundColor(in.count() > 0L); } 
            case SHAPE_INDICATOR_ERROR: {
                return IconColors.errorColor; } 
            default: {
                return super.getShapeFillColor(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle 
    getShapeLineStyle(
        final int shapeId, 
        final int shapeIndex)
    {
        switch (shapeId) {
            case SHAPE_ICON_BACKGROUND: {
                return LINE_STYLE_SOLID; } 
            case SHAPE_LINE_3: {
                return LINE_STYLE_SOLID; } 
            case SHAPE_LINE_4: {
                return LINE_STYLE_SOLID; } 
            case SHAPE_INDICATOR_ERROR: {
                return LINE_STYLE_SOLID; } 
            default: {
                return super.getShapeLineStyle(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double 
    getShapeLineWidth(
        final int shapeId, 
        final int shapeIndex)
    {
        // The mnemonic lines are 2 units wide; the error oval has zero line width.
        switch (shapeId) {
            case SHAPE_LINE_3: {
                return 2.0; } 
            case SHAPE_LINE_4: {
                return 2.0; } 
            case SHAPE_INDICATOR_ERROR: {
                return 0.0; } 
            default: {
                return super.getShapeLineWidth(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double 
    getShapeLineDx(
        final int shapeId, 
        final int shapeIndex)
    {
        switch (shapeId) {
            case SHAPE_LINE_3: {
                return 10.0; } 
            case SHAPE_LINE_4: {
                return 10.0; } 
            default: {
                return super.getShapeLineDx(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double 
    getShapeLineDy(
        final int shapeId, 
        final int shapeIndex)
    {
        // Together with the start points this draws a cross: line3 runs from (-6,-6) to (4,4), and
        // line4 from (-6,4) to (4,-6).
        switch (shapeId) {
            case SHAPE_LINE_3: {
                return 10.0; } 
            case SHAPE_LINE_4: {
                return -10.0; } 
            default: {
                return super.getShapeLineDy(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double 
    getShapeWidth(
        final int shapeId, 
        final int shapeIndex)
    {
        // The background oval is 24 by 80 and the error indicator is 12 by 20.
        switch (shapeId) {
            case SHAPE_ICON_BACKGROUND: {
                return 24.0; } 
            case SHAPE_INDICATOR_ERROR: {
                return 12.0; } 
            default: {
                return super.getShapeWidth(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double 
    getShapeHeight(
        final int shapeId, 
        final int shapeIndex)
    {
        switch (shapeId) {
            case SHAPE_ICON_BACKGROUND: {
                return 80.0; } 
            case SHAPE_INDICATOR_ERROR: {
                return 20.0; } 
            default: {
                return super.getShapeHeight(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double 
    getShapeRadiusX(
        final int shapeId, 
        final int shapeIndex)
    {
        switch (shapeId) {
            case SHAPE_ICON_BACKGROUND: {
                return 12.0; } 
            case SHAPE_INDICATOR_ERROR: {
                return 6.0; } 
            default: {
                return super.getShapeRadiusX(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double 
    getShapeRadiusY(
        final int shapeId,
        final int shapeIndex )
    {
        // Vertical radius mirrors the horizontal one: 12 for the background and 6 for the error
        // indicator.
        switch (shapeId) {
            case SHAPE_ICON_BACKGROUND: {
                return getShapeRadiusX(shapeId,shapeIndex); } 
            case SHAPE_INDICATOR_ERROR: {
                return getShapeRadiusX(shapeId,shapeIndex); } 
            default: {
                return super.getShapeRadiusY(shapeId, shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Font 
    getShapeFont(
        final int shapeId, 
        final int shapeIndex)
    {
        switch (shapeId) {
            case SHAPE_ICON_IN: {
                return labelFont; } 
            default: {
                return super.getShapeFont(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment 
    getShapeTextAlignment(
        final int shapeId, 
        final int shapeIndex)
    {
        switch (shapeId) {
            case SHAPE_ICON_IN: {
                return ALIGNMENT_RIGHT; } 
            default: {
                return super.getShapeTextAlignment(shapeId,shapeIndex); } }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object 
    getPersistentShape(
        final int shapeId)
    {
        // The root group has no persistent shape object.
        switch (shapeId) {
            case zeroShape: {
                return null; } 
            default: {
                return super.getPersistentShape(shapeId); } }
    }



    @MireMexInternalCodegenAPI
    private void drawPortIn(
			final Panel panel, final Graphics2D xGraphics, 
			final boolean forLibraryIcon, final boolean collapseToSingleBlock)
	{
	        // In a collapsed library icon the port is not drawn at all.
	        if(collapseToSingleBlock && forLibraryIcon) return;
	        drawPort(panel, xGraphics, 50, 50, -20, 0, 
	        		null, (Port)in);
	}

    @MireMexInternalCodegenAPI
    private void drawOnEnterParameter(final Panel panel, 
    		final Graphics2D xGraphics, final boolean forLibraryIcon)
	{
	        if (!forLibraryIcon) {
	            // The onEnter parameter is drawn on the model canvas only and is left out of the
	            // library icon.
	            drawParameter(panel, xGraphics, 200, 50, 10, 0, "onEnter", null, 4096);
	        }
	}

    @MireMexInternalCodegenAPI
    private void drawCountFunction(final Panel panel, 
    		final Graphics2D xGraphics, final boolean forLibraryIcon)
	{
	        if (!forLibraryIcon) {
	            // The count function is drawn on the model canvas only, at (300,50).
	            drawFunction(panel, xGraphics, 300, 50, 10, 0, "count");
	        }
	}

	@Override
	@MireMexInternalCodegenAPI
    public void drawModelElements(
    		final Panel panel, 
    		final Graphics2D xGraphics,
            final boolean forLibraryIcon, 
            final boolean collapseToSingleBlock )
    {
    	// The superclass always draws in collapsed mode, whatever the caller passed; the caller's
    	// flag still applies to this block's own port.
    	super.drawModelElements(panel, xGraphics, forLibraryIcon, true);
	    drawPortIn(panel, xGraphics, forLibraryIcon, collapseToSingleBlock);
	    drawOnEnterParameter(panel, xGraphics, forLibraryIcon);
	    drawCountFunction(panel, xGraphics, forLibraryIcon);
	}


	@MireMexInternalCodegenAPI
	private boolean hitTestInput(final Panel panel, 
			final double panelX, final double panelY, 
			final boolean forLibraryIcon, 
			final boolean collapseToSingleBlock)
	{
	        if(collapseToSingleBlock && forLibraryIcon) return false;
	        // The hit area for the port is the element at (50,50), the same spot drawPortIn uses;
	        // a hit registers an inspect window for "in".
	        if(modelElementContains(panelX, panelY, 50, 50)) {
	        	panel.addInspect(50, 50, this, "in");
	        	return true;
	        }
	        return false;		
	}

	@Override
	@MireMexInternalCodegenAPI
    public boolean onClickModelAt(final Panel panel,
    		final double panelX, final double panelY, 
            final int extModifiers, final boolean forLibraryIcon, 
            final boolean collapseToSingleBlock )
    {
	      // The input port is tested first, so a click on it never reaches the superclass; other
	      // clicks go to the superclass in collapsed mode, as in drawModelElements.
	      if(hitTestInput(panel, panelX, panelY, 
			forLibraryIcon, collapseToSingleBlock)
	      ) return true;

	      return super.onClickModelAt (panel, panelX, panelY, 
	      	extModifiers, forLibraryIcon, true);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port) {
		// Identity comparison, so only this sink's own port is named "in".
		if(port == in) return "in";				
		return super.getNameOf(port);			
	}

 

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal();
		// The base structure has just been rebuilt, so a fresh input block replaces the old one
		// before doCreate maps the port.
		initInput();
	}	

	@MireMexInternalCodegenAPI
	private void initInput(){
	    	input = createInputBlock();
	}

	@MireMexInternalCodegenAPI
	private static void initSpeed(){}

	
    /**
     * This no-argument constructor does not call initInput itself; `input` is set by
     * instantiateBaseStructure_xjal.
     */
    public Sink(){
    }

	@MireMexInternalCodegenAPI
	private static void afterConstruct() {}

	@Override
	@MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
    	// The order matters: the input block must exist and be created before its port can be
    	// mapped, and mapping routes every arrival at `in` to input.in.
    	createInput(this.input);
        
        this.in.map(this.input.in);
        
	    setupInitialConditions_xjal(Sink.class);
    }

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(final AgentExtension ext) {
	    // Only an extension that carries both spatial metrics and a space type gets a speed, here
	    // 1/60 m/s, which is one metre per minute.
	    if (ext instanceof ExtAgentWithSpatialMetrics
	    	 && ext instanceof ExtWithSpaceType)
	    {
	    	final ExtAgentWithSpatialMetrics metrics
	    	 = (ExtAgentWithSpatialMetrics)ext;
	    	metrics.setSpeed(0.016666666666666666, MPS);
	    }
	}

	@Override
    @MireMexInternalCodegenAPI
    public void doStart(){
    	super.doStart();
    	// The embedded block is started after the sink itself, so it is live before any entity can
    	// reach it.
    	input.start();
    }

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {}

	@MireMexInternalCodegenAPI
	private static void afterSetup() {}


	 public List<Object> getEmbeddedObjects()
	 {
		List<Object> list = super.getEmbeddedObjects();
		// The superclass may return null; a new list is made then, so the input block is always
		// included.
		if( list == null ) list = new LinkedList<Object>();
		list.add( input );
		return list;
	 }	
	
	@Override
	public AgentList<? extends Sink> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends Sink> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}
	
	@Override
    @MireMexInternalCodegenAPI
    public void onDestroy(){
    	// Shuts down the outer port, then the embedded block, then the superclass, the reverse of
    	// the creation order.
    	in.onDestroy();
    	input.onDestroy();
    	super.onDestroy();
    }

}
