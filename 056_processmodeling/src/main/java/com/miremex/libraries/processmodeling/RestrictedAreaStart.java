/*
 * Counts the entities that enter an embedded Hold and blocks that Hold whenever the count is at or
 * above capacity. The block's in and out ports are mapped onto the Hold's ports in doCreate, so
 * entities flow straight through the Hold. The Hold's overridden onEnter calls enter, which runs
 * the user onEnter hook, increments entityCount and re-evaluates blocking. The package-visible
 * exit lowers the count and can unblock the Hold again. The hold must be built by a constructor or
 * by instantiateBaseStructure_xjal before doCreate configures and creates it. The remaining
 * overrides describe the block's icon shapes, colours, texts and click handling to the
 * presentation layer by shape id.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Start block of a Restricted Area.
 * </p>
 * 
 * <p>
 * Object of this class sits in front of an internal Hold.
 * It counts the number of entities sent to the Hold and blocks it once this number reaches
 * the capacity.
 * </p>
 *
 * <h3>
 * Other methods and variables that you can use with RestrictedAreaStart
 * </h3>
 *
 * <table border="1">
 *   <tr>
 *     <th>
 *       <b>Return type</b></th>
 *     <th>
 *       <b>Name</b></th>
 *     <th>
 *       <b>Description</b></th>
 *   </tr>
 *   <tr>
 *     <td>
 *       <code class="medium">boolean</code></td>
 *     <td>
 *       <code class="medium"><b>isBlocked()</b></code></td>
 *     <td>
 *       Returns true if this block is currently blocked, i.e. the counter value has reached the capacity.</td>
 *   </tr>
 *   <tr>
 *     <td>
 *       <code class="medium">int</code></td>
 *     <td>
 *       <code class="medium"><b>entitiesInside()</b></code></td>
 *     <td>
 *       Returns the number of entities we believe are inside the restricted area.</td>
 *   </tr>
 * </table>
 */
public class RestrictedAreaStart<T extends Agent> extends DEBlockResCompatible {
    /**
     * Capacity of the Restricted Area. 
     * Maximum number of entities that may be inside the restricted area.
     */
    public int capacity;
    /** 
     * Cached engine names of the parameters of this agent type.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;
    /**
     * Number of entities counted as inside: raised in enter, lowered in exit, and set to 0 by
     * resetCount. It is compared with capacity using >=, so with capacity 10 the hold becomes
     * blocked when the 10th entity enters.
     */
    private int entityCount;
    /**
     * Map which stores pairs (name of element in this agent, element descriptor).
     */	
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;
    @MireMexInternalCodegenAPI
    private static short zeroShort = 0;

    /**
     * Embedded Hold that entities actually pass through. initHoldStructure replaces it with a new
     * anonymous subclass each time it runs, and after doCreate it owns the ports that in and out
     * are mapped to.
     */
    @MireMexInternalAPI
    public Hold<T> hold;
    
    @MireMexInternalCodegenAPI
    private static Font inLabelFont;
    /**
     * The chained assignment makes inLabelFont and sizeLabelFont the same Font instance, a
     * 10-point plain SansSerif used for both counter texts.
     */
    @MireMexInternalCodegenAPI
    private static Font sizeLabelFont = inLabelFont = new Font("SansSerif", Font.PLAIN, 10);
    

    private static final Color accentColor = new Color(-13276230, true);
    private static final Color highlightColor = new Color(-13276230, true);
    private static final Color borderColor = new Color(-13276230, true);
    private static final Color backgroundColor = new Color(-13276230, true);
    /**
     * Shape ids used by every presentation override below. They must stay distinct from noShape
     * (-1), initialCount (0) and shapeExtra, because the same switch statements branch on all of
     * these values.
     */
    private static final int shapeInfoIn = 1, shapeInfoSize = 2, shapeInfo = 3, shapeLine3 = 4, shapeLine2 = 5, shapeLine4 = 6, shapeLine1 = 7, shapeMnemonic = 8, shapeDecoratorIn = 9, shapeIndicators = 10;
    @MireMexInternalCodegenAPI
    private static final int shapeExtra = 11;
    /**
     * Member list returned for shape id 0, so that group has no children.
     */
    @MireMexInternalCodegenAPI
    private static int[] emptyShapeGroup = new int[0];
    /**
     * Also serves as shape id 0 in getShapeGroupContent and getShapeType, where it maps to an
     * empty group.
     */
    private static final int initialCount = 0;
    /**
     * Children of the root group (shape id -1): the info, mnemonic and indicator groups, each of
     * which has its own member array below.
     */
    @MireMexInternalCodegenAPI
    private static int[] rootShapeGroup = new int[] { shapeInfo, shapeMnemonic, shapeIndicators };
    private static final int noShape = -1;
    @MireMexInternalCodegenAPI
    private static int[] infoShapeGroup = new int[] { shapeInfoIn, shapeInfoSize };
    @MireMexInternalCodegenAPI
    private static int[] mnemonicShapeGroup = new int[] { shapeLine3, shapeLine2, shapeLine4, shapeLine1 };
    @MireMexInternalCodegenAPI
    private static int[] indicatorsShapeGroup = new int[] { shapeDecoratorIn };

    /**
     * Point offsets for the three polylines, filled once by the static initializer. The line4
     * arrays feed shapeLine3, the line5 arrays feed shapeLine2 and the line6 arrays feed
     * shapeLine4.
     */
    @MireMexInternalCodegenAPI
    private static double[] line4PointsDx;
    @MireMexInternalCodegenAPI
    private static double[] line4PointsDy;
    @MireMexInternalCodegenAPI
    private static double[] line5PointsDx;
    @MireMexInternalCodegenAPI
    private static double[] line5PointsDy;
    @MireMexInternalCodegenAPI
    private static double[] line6PointsDx;
    @MireMexInternalCodegenAPI
    private static double[] line6PointsDy;
    

    
    /** 
     * Block input.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    /** 
     * Block output.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -8608055534057796831L;


    
    /**
     * Default capacity of 10, applied by setParametersToDefaultValues.
     */
    @MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() {
		return 10;           
	}
        /**
         * Runtime setter. It returns early when the value is unchanged, so onChange fires only on
         * real changes. Otherwise it stores the value and re-applies blocking. For example,
         * raising capacity from 10 to 12 while entityCount is 10 unblocks the hold.
         */
        public void set_capacity(int capacity) {
            if(capacity == this.capacity) return;
            this.capacity = capacity;
            applyCapacity();
	        onChange();
        }

        /**
         * Re-applies the current capacity to the hold without changing its value.
         */
        private void refreshCapacity() {
            applyCapacity();
        }

        /**
         * Reports a negative capacity through error, then syncs the live blocked state with
         * updateBlocked. It also sets the Hold's initiallyBlocked flag from the same
         * count-versus-capacity comparison. Requires hold to be non-null.
         */
        @MireMexInternalCodegenAPI
        private void applyCapacity(){
            if(capacity<0)
            {
                error(Messages.getText(Messages.negativeCapacity));
            }

            updateBlocked();

            boolean blocked = entityCount >= capacity;
            hold.set_initiallyBlocked(blocked);
        }
    /**
     * Function is called when an entity enters the Restricted Area Start block.
     */
	public void onEnter(T agent) {
	}


	/**
	 * Resets inherited parameters first, then sets capacity to the default of 10.
	 */
	@Override
    public void setParametersToDefaultValues()
    {
        super.setParametersToDefaultValues();
		capacity =  _capacity_DefaultValue_xjal();
        
	}
	
    /**
     * With applyAtRuntime the value goes through set_capacity, so blocking is re-evaluated at
     * once; otherwise only the field is written. The value must be a Number, and intValue
     * truncates fractions, so 7.9 becomes 7. Any other name is passed to the superclass.
     */
    @Override
    public boolean setParameter(String parameterName, Object value, boolean applyAtRuntime)
    {
        switch (parameterName)
    	{
    	case "capacity":
            if (applyAtRuntime)
            {
                set_capacity(((Number) value).intValue());
            } 
            else 
            {
                capacity = ((Number) value).intValue();
            }
    		return true;
        }
        return super.setParameter(parameterName, value, applyAtRuntime);
	}
	
    /**
     * Returns capacity boxed as an Integer and cast unchecked to the caller's type; a caller
     * expecting any other type gets a ClassCastException where the result is used. The method's
     * own T shadows the class parameter T.
     */
    @SuppressWarnings("unchecked") 
    @Override
    public <T> T getParameter(String parameterName) 
    {
        switch (parameterName)
        {
        case "capacity": return (T) ((Object) capacity);
        }

        return super.getParameter(parameterName);
    }

    /**
     * Builds the list lazily: the superclass names plus capacity, cached in a static array shared
     * by all instances. Reading into a local first means the method returns the array it checked
     * or built. Concurrent first calls may each build one, with equal contents.
     */
    @Override
    public String[] getParameterNames() {
        String[] result = parameterNames;
        if (result == null) {
            List<String> array = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
            array.add("capacity");
            parameterNames = result = array.toArray(new String[array.size()]);
        }
        return result;
    }


    
    /**
     * Interface to the element inspector.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Built on first call from the superclass descriptors and this class, then cached
        // statically for every instance.
        if (elementDescriptors == null)
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), RestrictedAreaStart.class);
        return elementDescriptors;
    }
    @Override
    public String getNameOf(Agent agent) {
        // Matches by identity, so only the current embedded hold is reported under the name hold.
        if(agent == this.hold) return "hold";
        return super.getNameOf(agent);
    }
    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }
    @Override
    public String getNameOf(AgentList<?> agentList) {
        return super.getNameOf(agentList);
    }
    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
        return super.getAnimationSettingsOf(agentList);
    }
  

    /**
     * Creates the internal Hold with this block as owner and no population. Entries are routed
     * into enter so they are counted. It only constructs the object; doCreate configures and
     * creates it later.
     */
    private Hold<T> buildHold(){
        // counts every entity that enters the internal hold
        return new Hold<T>(getEngine(), this, null) {
            @Override
            public void onEnter(T agent) {
                enter(agent);
            }
        };
    }
    /**
     * Kept as a separate step so doCreate can configure the hold before createHoldInstance creates
     * it.
     */
    private void setupHold(Hold<T> hold){
        configureHold(hold);
    }

    @MireMexInternalCodegenAPI
    private void createHoldInstance(Hold<T> hold){
        createHoldAgent(hold);
    }

    /**
     * Takes mode and nEntitiesForSelfBlock from the Hold's own defaults, and starts the Hold
     * blocked when entityCount already meets capacity. Because doCreate resets the count to 0
     * first, it starts blocked only when capacity is 0 or negative.
     */
    private void configureHold(Hold<T> hold){
        hold.mode = hold._mode_DefaultValue_xjal();
        hold.nEntitiesForSelfBlock = hold._nEntitiesForSelfBlock_DefaultValue_xjal();
        hold.initiallyBlocked = entityCount >= capacity;

    }
    /**
     * Takes a raw Hold, so it works for any entity type.
     */
    @MireMexInternalCodegenAPI
    private static void createHoldAgent(Hold hold){

        hold.create();
    }

   /**
    * Order matters: the user onEnter hook sees the count before this entity is added, then the
    * count rises and blocking is re-evaluated. With capacity 3, the third entering entity raises
    * entityCount to 3 and blocks the hold.
    */
   private void enter(T agent){
        onEnter(agent);
        entityCount++;
        updateBlocked();
    }

    /**
     * Sets the hold's blocked state from entityCount >= capacity. The checks that follow compare
     * isBlocked with the same condition and set it again if the two disagree. With capacity 5, a
     * count of 4 leaves the hold unblocked and a count of 5 blocks it.
     */
    private void updateBlocked(){
        hold.setBlocked(entityCount >= capacity);
        if(hold.isBlocked() && entityCount < capacity)
        {
            hold.setBlocked(false);
        }
        else if(!hold.isBlocked() && entityCount >= capacity)
        {
            hold.setBlocked(true);
        }
    }
        
    /**
     * Function returns whether the internal hold of this block is currently blocked.
     */
    public boolean isBlocked(){
        // Asks the hold itself, so the answer reflects the Hold's actual state rather than a fresh
        // comparison of the count.
        return hold.isBlocked();
    }


    /**
     * Returns the block name with its capacity, ports, blocked state and number of entities inside.
     */
	@Override
    public String toString() {
        // Each part comes from a localized label in Messages. The final entities-inside line has
        // no trailing newline.
        String gs = getFullName() + ": RestrictedAreaStart\n";
        gs += Messages.getText(Messages.capacityLabel) + format(capacity) + "\n";
        gs += Messages.getText(Messages.inLabel) + in + "\n";
        gs += Messages.getText(Messages.outLabel) + out + "\n";
        gs += Messages.getText(Messages.blockedLabel) + (isBlocked() ? Messages.getText(Messages.trueText) : Messages.getText(Messages.falseText)) + "\n";
        gs += Messages.getText(Messages.entitiesInsideLabel) + format(entityCount);
        return gs;
    }

    /**
     * Counts entries through the hold minus calls to exit since the last reset, not the entities
     * currently waiting in the Hold.
     */
    public int entitiesInside(){
        return entityCount;
    }

    /**
     * Package-private and final; called when an entity leaves the area. It decrements first and
     * reports an error if the count drops below zero, then re-evaluates blocking. With capacity 3
     * and a count of 3, one exit gives 2 and unblocks the hold.
     */
    final void exit(){
        entityCount--;

        if(entityCount < 0)
        {
            error(Messages.getText(Messages.negativeEntitiesInside));
        }
        updateBlocked();
    }
    

	
    /**
     * Resolves this block's ports through the hold: a request for out is rewritten to hold.out,
     * and any other port, including in, goes to hold.getInPort unchanged.
     */
    @Override
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> port) {
        if(port == out){
            port = hold.out;
        }
        return hold.getInPort(port);
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined(){
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
        {
        	return super.isEmbeddedAgentPresentationVisible( embeddedAgent );
        }
    }

    /**
     * Three points relative to the position of shapeLine3 at (4, -15), giving the absolute points
     * (4,-15), (-1,-15) and (-1,-4).
     */
    @MireMexInternalCodegenAPI
    private static double[] makeLine4DxPoints() {
        return new double[] { 0.0D, -5.0D, -5.0D };
    }

    @MireMexInternalCodegenAPI
    private static double[] makeLine4DyPoints() {
        return new double[] { 0.0D, 0.0D, 11.0D };
    }

    @MireMexInternalCodegenAPI
    private static double[] makeLine5DxPoints() {
        return new double[] { 0.0D, 4.0D, 1.959434878635765E-15D };
    }

    @MireMexInternalCodegenAPI
    private static double[] makeLine5DyPoints() {
        return new double[] { 0.0D, 4.0D, 8.0D };
    }

    /**
     * Mirror of the line4 offsets with Dy negated, used for shapeLine4 at (4, 13), giving the
     * points (4,13), (-1,13) and (-1,2).
     */
    @MireMexInternalCodegenAPI
    private static double[] makeLine6DxPoints() {
        return new double[] { 0.0D, -5.0D, -5.0D };
    }

    @MireMexInternalCodegenAPI
    private static double[] makeLine6DyPoints() {
        return new double[] { 0.0D, 0.0D, -11.0D };
    }

    static {
        // Runs once at class load, filling the static point arrays that all instances share.
        line4PointsDx = makeLine4DxPoints();
        line4PointsDy = makeLine4DyPoints();
        line5PointsDx = makeLine5DxPoints();
        line5PointsDy = makeLine5DyPoints();
        line6PointsDx = makeLine6DxPoints();
        line6PointsDy = makeLine6DyPoints();
    }

    /**
     * Clicking the info group hides the counters, while clicking shapeLine2 or shapeLine1 toggles
     * their visibility. The two polylines return true without changing anything. Any other id is
     * passed to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int entityIndex, double mouseX, double mouseY) {
        switch (shapeId) {
        case shapeInfo:
            setCountersVisible(false);
            return false;
        case shapeLine3:
            return true;
        case shapeLine2:
            if (!isCountersVisible()) {
                setCountersVisible(true);
            } else {
                setCountersVisible(false);
            }
            return false;
        case shapeLine4:
            return true;
        case shapeLine1:
            if (!isCountersVisible()) {
                setCountersVisible(true);
            } else {
                setCountersVisible(false);
            }
            return false;
        }

        return super.onShapeClick(shapeId, entityIndex, mouseX, mouseY);
    }


    /**
     * Maps group ids to their member arrays: -1 is the root and 0 is an empty group. The arrays
     * returned are the shared static ones.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeId) {
        {
        	
            switch (shapeId) {
            case noShape:
                return rootShapeGroup;
            case initialCount:
                return emptyShapeGroup;
            case shapeInfo:
                return infoShapeGroup;
            case shapeMnemonic:
                return mnemonicShapeGroup;
            case shapeIndicators:
                return indicatorsShapeGroup;
            default:
                return super.getShapeGroupContent(shapeId);
            }
        }

    }

    /**
     * Names the presentation layer uses for each shape id; unlisted ids take the superclass's
     * names.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int shapeId) {
        {
            switch (shapeId) {
            case shapeInfoIn:
                return "iconInfoIn";
            case shapeInfoSize:
                return "iconInfoSize";
            case shapeInfo:
                return "iconInfo";
            case shapeLine3:
                return "iconLine3";
            case shapeLine2:
                return "iconLine2";
            case shapeLine4:
                return "iconLine4";
            case shapeLine1:
                return "iconLine1";
            case shapeMnemonic:
                return "iconMnemonic";
            case shapeDecoratorIn:
                return "decoratorIn";
            case shapeIndicators:
                return "iconIndicators";
            default:
                return super.getNameOfShape(shapeId);
            }
        }

    }

    /**
     * shapeLine1 is a straight line sized by getShapeLineDx and getShapeLineDy. The other three
     * line shapes are polylines that take their points from the static arrays.
     */
    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shapeId) {
        {
            switch (shapeId) {
            case noShape:
                return SHAPE_GROUP;
            case initialCount:
                return SHAPE_GROUP;
            case shapeInfoIn:
                return SHAPE_TEXT;
            case shapeInfoSize:
                return SHAPE_TEXT;
            case shapeInfo:
                return SHAPE_GROUP;
            case shapeLine3:
                return SHAPE_POLYLINE;
            case shapeLine2:
                return SHAPE_POLYLINE;
            case shapeLine4:
                return SHAPE_POLYLINE;
            case shapeLine1:
                return SHAPE_LINE;
            case shapeMnemonic:
                return SHAPE_GROUP;
            case shapeDecoratorIn:
                return SHAPE_OVAL;
            case shapeIndicators:
                return SHAPE_GROUP;
            default:
                return super.getShapeType(shapeId);
            }
        }

    }

    /**
     * The info group follows the counters toggle. The decorator oval asks the hold about the
     * Hold's shape with this block's shapeIndicators id, 10.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int shapeId) {
        {
        	
            switch (shapeId) {
            case shapeInfo:
                return isCountersVisible();
            case shapeDecoratorIn:
                return hold.isShapeVisible(shapeIndicators);
            }
            return super.isShapeVisible(shapeId);
        }


    }

    /**
     * Child shapes such as shapeInfoIn use small offsets, while shapeInfo and shapeIndicators sit
     * at (60, 50), the same point where drawPorts draws in.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int shapeId, int entityIndex) {
        {
            switch (shapeId) {
            case shapeInfoIn:
                return 7.0D;
            case shapeInfoSize:
                return 18.0D;
            case shapeInfo:
                return 60.0D;
            case shapeLine3:
                return 4.0D;
            case shapeLine2:
                return -6.0D;
            case shapeLine4:
                return 4.0D;
            case shapeLine1:
                return -11.0D;
            case shapeMnemonic:
                return 75.0D;
            case shapeDecoratorIn:
                return 0.0D;
            case shapeIndicators:
                return 60.0D;
            default:
                return super.getShapeX(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int shapeId, int entityIndex) {
        {
            // Paired with getShapeX; for example, shapeInfoSize sits at (18, -14), above and right
            // of shapeInfoIn at (7, 0).
            switch (shapeId) {
            case shapeInfoIn:
                return 0.0D;
            case shapeInfoSize:
                return -14.0D;
            case shapeLine3:
                return -15.0D;
            case shapeLine2:
                return -5.0D;
            case shapeLine4:
                return 13.0D;
            case shapeLine1:
                return -1.0D;
            case shapeMnemonic:
                return 51.0D;
            case shapeDecoratorIn:
                return 0.0D;
            case shapeInfo:
                return 50.0D;
            case shapeIndicators:
                return 50.0D;
            default:
                return super.getShapeY(shapeId, entityIndex);
            }
        }


    }

    /**
     * The two thick polylines turn to blockedColor while the hold is blocked and back to
     * unblockedColor otherwise, so the icon shows blocking live. The decorator returns null.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int shapeId, int entityIndex) {
        {
            switch (shapeId) {
            case shapeLine3:
                if (isBlocked()) {
                    return IndicatorColors.blockedColor;
                }
                return IndicatorColors.unblockedColor;
            case shapeLine2:
                return IndicatorColors.lineColor;
            case shapeLine4:
                if (isBlocked()) {
                    return IndicatorColors.blockedColor;
                }
                return IndicatorColors.unblockedColor;
            case shapeLine1:
                return IndicatorColors.lineColor;
            case shapeDecoratorIn:
                return null;
            default:
                return super.getShapeLineColor(shapeId, entityIndex);
            }
        }


    }

    /**
     * Both counter texts are filled blue; the decorator oval uses the shared decorator fill
     * colour.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int shapeId, int entityIndex) {
        {
            switch (shapeId) {
            case shapeInfoIn:
                return UtilitiesColor.blue;
            case shapeInfoSize:
                return UtilitiesColor.blue;
            case shapeDecoratorIn:
                return IndicatorColors.decoratorFillColor;
            default:
                return super.getShapeFillColor(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeId, int entityIndex) {
        {
            switch (shapeId) {
            case shapeLine3:
                return LINE_STYLE_SOLID;
            case shapeLine2:
                return LINE_STYLE_SOLID;
            case shapeLine4:
                return LINE_STYLE_SOLID;
            case shapeLine1:
                return LINE_STYLE_SOLID;
            case shapeDecoratorIn:
                return LINE_STYLE_SOLID;
            default:
                return super.getShapeLineStyle(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int shapeId, int entityIndex) {
        {
            switch (shapeId) {
            case shapeLine3:
                return 3.0D;
            case shapeLine2:
                return 2.0D;
            case shapeLine4:
                return 3.0D;
            case shapeLine1:
                return 2.0D;
            case shapeDecoratorIn:
                return 0.0D;
            default:
                return super.getShapeLineWidth(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int shapeId, int entityIndex) {
        {
            // shapeLine1 runs from its position (-11, -1) five units right, ending at (-6, -1).
            switch (shapeId) {
            case shapeLine1:
                return 5.0D;
            default:
                return super.getShapeLineDx(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int shapeId, int entityIndex) {
        {
            switch (shapeId) {
            case shapeLine1:
                return 0.0D;
            default:
                return super.getShapeLineDy(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int shapeId, int entityIndex) {
        {
            // The decorator oval is 8 wide and 80 high.
            switch (shapeId) {
            case shapeDecoratorIn:
                return 8.0D;
            default:
                return super.getShapeWidth(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int shapeId, int entityIndex) {
        {
            switch (shapeId) {
            case shapeDecoratorIn:
                return 80.0D;
            default:
                return super.getShapeHeight(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int shapeId, int entityIndex) {
        {
            switch (shapeId) {
            case shapeDecoratorIn:
                return 4.0D;
            default:
                return super.getShapeRadiusX(shapeId, entityIndex);
            }
        }


    }

    /**
     * Reuses getShapeRadiusX so both corner radii stay at 4 together.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int shapeId, int entityIndex) {
        {
            switch (shapeId) {
            case shapeDecoratorIn:
                return getShapeRadiusX(shapeId, entityIndex);
            default:
                return super.getShapeRadiusY(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int shapeId, int entityIndex) {
        {
            // Each count must match the length of the point arrays returned for that id, which is
            // 3 for all three polylines.
            switch (shapeId) {
            case shapeLine3:
                return 3;
            case shapeLine2:
                return 3;
            case shapeLine4:
                return 3;
            default:
                return super.getShapeNPoints(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int shapeId, int entityIndex) {
        {
            // Returns the shared static arrays without copying, so a change by any caller would
            // affect every instance.
            switch (shapeId) {
            case shapeLine3:
                return line4PointsDx;
            case shapeLine2:
                return line5PointsDx;
            case shapeLine4:
                return line6PointsDx;
            default:
                return super.getShapePointsDx(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int shapeId, int entityIndex) {
        {
            switch (shapeId) {
            case shapeLine3:
                return line4PointsDy;
            case shapeLine2:
                return line5PointsDy;
            case shapeLine4:
                return line6PointsDy;
            default:
                return super.getShapePointsDy(shapeId, entityIndex);
            }
        }


    }


    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(int shapeId, int entityIndex) {
        {
            // The size text shows entityCount, while the in text shows the count reported by the
            // Hold's in port. Both are returned boxed.
            switch (shapeId) {
            case shapeInfoIn:
                return hold.in.count();
            case shapeInfoSize:
                return entityCount;
            default:
                return super.getShapeText(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public Font getShapeFont(int shapeId, int entityIndex) {
        {
            // Both entries return the same Font instance.
            switch (shapeId) {
            case shapeInfoIn:
                return inLabelFont;
            case shapeInfoSize:
                return sizeLabelFont;
            default:
                return super.getShapeFont(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int shapeId, int entityIndex) {
        {
            // The in count is right-aligned and the size count left-aligned.
            switch (shapeId) {
            case shapeInfoIn:
                return ALIGNMENT_RIGHT;
            case shapeInfoSize:
                return ALIGNMENT_LEFT;
            default:
                return super.getShapeTextAlignment(shapeId, entityIndex);
            }
        }


    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shapeId) {
        // Shape 0 has no persistent object; other ids go to the superclass.
        switch (shapeId) {
        case 0:
            return null;
        default:
            return super.getPersistentShape(shapeId);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawPorts(Panel panel, Graphics2D g, boolean inspectMode,
                           boolean presentationMode) {
        // Ports are skipped only when presentation and inspect mode are both on. Otherwise in is
        // drawn at (60, 50) and out at (80, 50), the points inspectPortsAt hit-tests.
        if (presentationMode && inspectMode) {
            return;
        }
        {
            drawPort(panel, g, 60, 50, 10, 0, null, in);
            drawPort(panel, g, 80, 50, 10, 0, null, out);
        }

    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D g, boolean inspectMode) {
        {
        	// capacity is drawn at (350, 50) and onEnter at (350, 100), both only outside inspect
        	// mode. inspectCapacityAt tests the same (350, 50) point.
        	if (!inspectMode) {
				drawParameter( panel, g, 350, 50, 10, 0, "capacity",capacity, 0);
			}
			if (!inspectMode) {
				drawParameter( panel, g, 350, 100, 10, 0, "onEnter",null, 4096);
			}
		}

    }
    
    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, Graphics2D g, boolean inspectMode) {
    	// The two public query functions are drawn one above the other at x 500, only outside
    	// inspect mode.
    	if (!inspectMode) {
   			drawFunction( panel, g, 500, 50, 10, 0, "isBlocked" );
   		}
   		if (!inspectMode) {
   			drawFunction( panel, g, 500, 100, 10, 0, "entitiesInside" );
   		}
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g,
                                  boolean inspectMode, boolean presentationMode) {
        {
        	// The superclass is called with presentationMode forced to true, while the real flag
        	// is passed only to drawPorts. Ports, parameters and functions are drawn in that
        	// order.
        	super.drawModelElements(panel, g, inspectMode, true);
			drawPorts(panel, g, inspectMode, presentationMode );
			drawParameters( panel, g, inspectMode);
			drawFunctions( panel, g, inspectMode);
		}
    }

    @MireMexInternalCodegenAPI
	private boolean inspectCapacityAt(Panel panel, double mouseX, double mouseY, boolean presentationMode) {
		// Only outside presentation mode: a click near (350, 50) opens an inspect popup for
		// capacity.
		if (!presentationMode) {
			if (modelElementContains( mouseX, mouseY, 350.0, 50.0)) {
				panel.addInspect(350.0, 50.0, this, "capacity");
				return true;
			}
		}
		return false;
	}
	
    @MireMexInternalCodegenAPI
	private boolean inspectPortsAt(Panel panel, double mouseX, double mouseY, boolean presentationMode,
								   boolean inDesigner) {
		// In the designer's presentation mode ports are not inspectable; otherwise in is tested
		// before out.
		if (inDesigner && presentationMode) {
			return false;
		}
		if (modelElementContains( mouseX, mouseY, 60.0, 50.0)) {
			panel.addInspect(60.0, 50.0, this, "in");
			return true;
		}
		if (modelElementContains( mouseX, mouseY, 80.0, 50.0)) {
			panel.addInspect(80.0, 50.0, this, "out");
			return true;
		}
		return false;
	}
	
    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double mouseX, double mouseY,
                                  int clickCount, boolean presentationMode, boolean inDesigner) {
        {
        	// The first match wins: capacity, then the ports, then the superclass, which is always
        	// called with inDesigner set to true.
        	if (inspectCapacityAt( panel, mouseX, mouseY, presentationMode)) {
				return true;
			}
			if (inspectPortsAt( panel, mouseX, mouseY, presentationMode, inDesigner)) {
				return true;
			}
			return super.onClickModelAt( panel, mouseX, mouseY, clickCount, presentationMode, true);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Matches by identity against this block's two port fields; any other port is named by the
        // superclass.
        if (port == in) {
            return "in";
        }
        if (port == out) {
            return "out";
        }
        return super.getNameOf(port);
    }

    public RestrictedAreaStart(Engine engine,Agent owner, AgentList<? extends RestrictedAreaStart> population) {
        // The hold is built at once so it is non-null before any setup call that reads it.
        super(engine,owner, population);
        this.initHoldStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Rebuilds the hold, replacing any earlier instance, so structure re-instantiation starts
        // with a fresh, unconfigured Hold.
        this.initHoldStructure();
    }
    
    @MireMexInternalCodegenAPI
    private void initHoldStructure(){ 
        hold = buildHold(); 
    }
    @MireMexInternalCodegenAPI
    private static void emptyStaticHook() {
    }

    /**
     * Leaves hold null and capacity 0 until instantiateBaseStructure_xjal builds the hold and
     * parameters are set.
     */
    public RestrictedAreaStart() {
    }
    
    /**
     * Create block with given parameter values
     */
    public RestrictedAreaStart(int capacity){
        // Flags the parameters as already set, then stores capacity; this constructor does not
        // build the hold either.
        markParametersAreSet();
        this.capacity = capacity;
    }
    @MireMexInternalCodegenAPI
    private static void emptyStaticHookTwo() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Order matters: the count is reset before configureHold reads it, and the Hold is
        // configured before create runs. The ports are mapped onto the created Hold's ports before
        // initial conditions are applied.
        super.doCreate();
        resetCount();
        setupHold(hold);
        createHoldInstance(hold);

        in.map(hold.in);
        out.map(hold.out);

        setupInitialConditions_xjal(RestrictedAreaStart.class);
    }
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension agentExt) {
        // Sets speed only when the extension implements both interfaces, to 1.0 / 60.0 (about
        // 0.0167) in MPS units.
        if(agentExt instanceof ExtAgentWithSpatialMetrics && agentExt instanceof ExtWithSpaceType)
        {
            ((ExtAgentWithSpatialMetrics)agentExt).setSpeed(1.0 / 60.0, MPS);
        }
    }
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // Starts the superclass first, then the embedded hold.
        super.doStart();
        hold.start();
    }
    @Override
    @MireMexInternalCodegenAPI
    public void onStartup(){
        super.onStartup();
        // Checks capacity again at startup, since a value written without applyAtRuntime skips the
        // check in applyCapacity.
        if(capacity<0)
        {
            error(Messages.getText(Messages.negativeCapacity));
        }
    }

   @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // Resets the count, the only plain state this class keeps.
        resetCount();
    }
    @MireMexInternalCodegenAPI
    private void resetCount(){
        entityCount = 0;
    }

    /**
     * Returns the list of library-specific embedded objects.
     */
    @Override
    public List<Object> getEmbeddedObjects() {
        // Appends hold to the list from the superclass, changing that list when it is non-null; a
        // new list is created only when the superclass returns null.
        List<Object> embeddedObjects = super.getEmbeddedObjects();
        if (embeddedObjects == null) {
            embeddedObjects = new LinkedList<Object>();
        }
        embeddedObjects.add(hold);

        return embeddedObjects;
    }

	/**
	 * Narrows the return type only; the result comes from the superclass.
	 */
	@Override
	public AgentList<? extends RestrictedAreaStart> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends RestrictedAreaStart> agentsInRange(double r) {
		return super.agentsInRange(r);
	}

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Releases both ports, then the hold, and finally the superclass state.
        in.onDestroy();
        out.onDestroy();
        hold.onDestroy();
		super.onDestroy();
	}
}
