/*
 * Draws a layout manager's obstacles as semi-transparent orange segments, with a filled circle at
 * each segment end, on the presentation of the agent that owns the pedestrian ground, and removes
 * them on request. The layoutManager parameter must be set before obstacles are shown, because
 * every drawing helper reaches the ground through it. showObstacles either builds one ShapeGroup
 * and attaches it to the owner's top-level presentation group, or detaches it; the
 * obstacleAnimation field records whether a group is attached. The remaining members tie the agent
 * into the engine: parameter access by name, hidden editor labels, click inspection and lookups of
 * the owning manager, ground and settings.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Presentable;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The animator of the {@link PedGroundLayoutManager_xjal}'s data. 
 */
public class PedGroundLayoutAnimator_xjal extends com.miremex.engine.Agent {

	/** 
	 * The {@link PedGroundLayoutManager_xjal} object, whose obstacles this agent can show.
	 */
	public PedGroundLayoutManager_xjal layoutManager;
	
public PedGroundLayoutManager_xjal _layoutManager_DefaultValue_xjal() { return null;}
	/**
	 * Returns early when the same reference is passed, so the change hooks fire only on a real
	 * change; the hook receives the previous value.
	 */
	public void set_layoutManager(PedGroundLayoutManager_xjal param) {if(param == this.layoutManager) return;PedGroundLayoutManager_xjal old = this.layoutManager;this.layoutManager = param;onChange_layoutManager_xjal(old);onChange(); }
	/**
	 * Passes the current value in the place of the previous one, so the hook sees old and new as
	 * equal.
	 */
	protected void onChange_layoutManager(){ onChange_layoutManager_xjal(this.layoutManager); }
	@MireMexInternalCodegenAPI protected void onChange_layoutManager_xjal(PedGroundLayoutManager_xjal old){}


	@MireMexInternalCodegenAPI @Override public void setParametersToDefaultValues(){
		super.setParametersToDefaultValues();
		// Resets the parameter to null through the default-value method.
		layoutManager = _layoutManager_DefaultValue_xjal();
	}
	/**
	 * With doOnChangeEvent the value goes through set_layoutManager and its hooks; otherwise it is
	 * assigned directly. Returns true only for names handled here, and passes any other name to
	 * the superclass.
	 */
	@MireMexInternalCodegenAPI @Override public boolean setParameter(String name, Object value, boolean doOnChangeEvent){
		switch(name){
			case "layoutManager":
				if(doOnChangeEvent) set_layoutManager((PedGroundLayoutManager_xjal)value);
				else layoutManager = (PedGroundLayoutManager_xjal)value;
				return true;
			default:
				return super.setParameter(name, value, doOnChangeEvent);
		}
	}
	/**
	 * The cast is unchecked, so a caller that expects the wrong type gets a ClassCastException at
	 * its own assignment.
	 */
	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked") @Override public <T> T getParameter(String name){
		switch(name){
			case "layoutManager": return (T)layoutManager;
			default: return super.getParameter(name);
		}
	}
	/**
	 * Static, so one array serves all instances; it is built on the first call and reused after
	 * that.
	 */
	@MireMexInternalCodegenAPI private static String[] parameterNames;
	@MireMexInternalCodegenAPI @Override public String[] getParameterNames(){
		if(parameterNames==null){
			// The list holds the superclass names with "layoutManager" appended last.
			final ArrayList<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("layoutManager");
			parameterNames = list.toArray(new String[list.size()]);
		}
		return parameterNames;
	}
	/**
	 * Static cache of descriptors, built on the first call from the superclass map and this class.
	 */
	@MireMexInternalCodegenAPI private static Map<String,IElementDescriptor> elementDescriptors;
    @MireMexInternalCodegenAPI @Override public Map<String, IElementDescriptor> getElementDesciptors() {
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(
                super.getElementDesciptors(),
                PedGroundLayoutAnimator_xjal.class
            );
        }
		return elementDescriptors;
	}
	@MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	
	/**
	 * Animation of obstacles.
	 */
	public ShapeGroup obstacleAnimation;
	
	/** Color used to draw obstacles. Semi-transparent pure orange. */
	private static final Color obstacleColor = new Color(255,165,0,150);
	
	@MireMexInternalCodegenAPI private static final long serialVersionUID = -6302082664166373940L;
	
	/**
	 * Reads the settings through layoutManager.ground, so it throws NullPointerException while
	 * layoutManager is null.
	 */
	private PedSettings getGroundSettings() {
		return layoutManager.ground.getSettings();
	}
	
	/**
	 * Converts a length in ground units to animation units by the ground's scale; every coordinate
	 * and size of the obstacle shapes passes through it.
	 */
	private double toPixels(double value) {
		return layoutManager.ground.toAnimationLength(value);
	}
	
	/**
	 * Handle 0 is asked of the ground's owner, not of this agent, whose own getPersistentShape(0)
	 * returns null. The cast requires that shape to be a top-level presentation group.
	 */
	private ShapeTopLevelPresentationGroup getPresentationGroup() {
		return (ShapeTopLevelPresentationGroup)getPresentable().getPersistentShape(0);
	}
	
	private Presentable getPresentable() {
		// The owner of layoutManager.ground.ground must implement Presentable, or the cast fails.
		return (Presentable)layoutManager.ground.ground.getOwner();
	}
	
	// =================================================================================================================
	// OBSTACLES ANIMATION
	// =================================================================================================================
	
	
	/**
	 * Shows or hides obstacles.
	 * @param value True to show them, false to hide.
	 */
	protected void showObstacles(boolean value) {
		if (value) {
			showObstacleShapes();
		} else {
			hideObstacleShapes();
		}
	}
	
	/**
	 * Creates obstacle shapes and adds them to the presentation.
	 */
	private void showObstacleShapes() {
		
		// Guards against a second group being added on repeated calls; to show obstacles added
		// later, hide first and then show again.
		if (obstacleAnimation != null) {
			// Already exists
			return;
		}
		
		obstacleAnimation = new ShapeGroup(getPresentable());
		// The obstacles are read once here, so the group reflects the collection at this moment
		// only.
		java.util.Collection<PedObstacle> obstacles = layoutManager.getObstacles();
		// Each obstacle adds three shapes in this order: the segment, an oval at point 0 and an
		// oval at point 1. Two obstacles give six shapes, and two obstacles that share an endpoint
		// draw two overlapping ovals there.
		for (PedObstacle obstacle : obstacles) {
			var obstacleLine = obstacle.getShape();
			obstacleAnimation.add(createSegmentLine(obstacleLine));
			obstacleAnimation.add(createVertexOval(obstacleLine.getPoint(0)));
			obstacleAnimation.add(createVertexOval(obstacleLine.getPoint(1)));
		}
		// The group is attached only after it is filled.
		getPresentationGroup().add(obstacleAnimation);
	}
	
	/**
	 * Removes {@link #obstacleAnimation} from the presentation.
	 */
	private void hideObstacleShapes() {
		// Hiding with nothing shown is a no-op.
		if (obstacleAnimation == null) {
			// Nothing to hide
			return;
		}
		
		getPresentationGroup().remove(obstacleAnimation);
		// Clearing the field lets the next show rebuild the group from the current obstacles.
		obstacleAnimation = null;
	}
	
    /**
     * Creates a line animation to represent an obstacle segment
     * @param line Obstacle segment in ground coordinates.
     * @return Obstacle segment in pixels.
     */
    private Shape createSegmentLine(PedLine line) {
    	// Only points 0 and 1 of the line are read.
    	var a = line.getPoint(0);
    	var b = line.getPoint(1);
    	
        var p = new ShapeLine();
        p.setColor(obstacleColor);
        p.setLineStyle(LINE_STYLE_SOLID);
        // The width is 0.5 ground units, converted to animation units.
        p.setLineWidth(toPixels(0.5));
        p.setX(toPixels(a.getX()));
        p.setY(toPixels(a.getY()));
        // The line is given as a start point plus an offset: for a=(2,3) and b=(5,7), dx=3 and
        // dy=4 in ground units before conversion.
        p.setDx(toPixels(b.getX() - a.getX()));
        p.setDy(toPixels(b.getY() - a.getY()));
        return p;
    }

    /**
     * Creates a circle shape representing the line segment vertex
     * @param vertex Vertex in ground coordinates.
     * @return Vertex shape in pixels.
     */
    private Shape createVertexOval(PedPoint2D vertex) {
		var v = new ShapeOval();
		v.setFillColor(obstacleColor);
		// Without an outline, the circle is only the fill colour.
		v.setLineColor(null);
		v.setX(toPixels(vertex.getX()));
		v.setY(toPixels(vertex.getY()));
		// A radius of 0.3 gives a diameter of 0.6 ground units, wider than the 0.5 line, so each
		// end shows as a dot.
		v.setRadius(toPixels(0.3));
		return v;
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI public boolean isPublicPresentationDefined(){ return false; }
	@com.miremex.engine.MireMexInternalCodegenAPI @Override public boolean isEmbeddedAgentPresentationVisible(Agent a) { return super.isEmbeddedAgentPresentationVisible(a); }
	
   	/**
   	 * Group handle 0 holds the three label handles; any other handle goes to the superclass.
   	 */
   	@com.miremex.engine.MireMexInternalCodegenAPI @Override public int[] getShapeGroupContent(int groupHandle){
        switch(groupHandle){
            case presentation: return _presentation_content;
        }
        return super.getShapeGroupContent(groupHandle);
    }
    @com.miremex.engine.MireMexInternalCodegenAPI @Override public ShapeType getShapeType(int handle){
        switch(handle){
            case presentation: return ShapeType.SHAPE_GROUP;
            case icon: return ShapeType.SHAPE_GROUP;
            default: return super.getShapeType(handle);  
        }
    }

	/**
	 * Shape handles: 0 for the presentation group and -1 for the icon, both of type SHAPE_GROUP.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final int presentation = 0;
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final int icon = -1;
	@com.miremex.engine.MireMexInternalCodegenAPI protected ShapeText ParametersLabel;
	@com.miremex.engine.MireMexInternalCodegenAPI protected ShapeText FunctionsLabel;
	@com.miremex.engine.MireMexInternalCodegenAPI protected ShapeText VariablesLabel;
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final int _ParametersLabel = 1;
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final int _FunctionsLabel = 2;
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final int _VariablesLabel = 3;
	/**
	 * The next free handle follows the three label handles 1 to 3.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 4;
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final int _presentation_content[] = new int[]{
			1, 2, 3
    };
	/**
	 * All three labels are created hidden, in gray bold 16-point SansSerif, at fixed 2D positions.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI private void initLabels(){
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		ParametersLabel.setVisible(false);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel.setVisible(false);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
		VariablesLabel.setVisible(false);
	}
	@com.miremex.engine.MireMexInternalCodegenAPI private static void doNothingStatic(){}

	/**
	 * Label handles map to their fields; the presentation handle yields null here, and any other
	 * handle goes to the superclass.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI @Override public Object getPersistentShape(int handle){
		switch(handle){
			case presentation: return null;
			case _ParametersLabel: return ParametersLabel;
			case _FunctionsLabel: return FunctionsLabel;
			case _VariablesLabel: return VariablesLabel;
			default: break;
		}
		return super.getPersistentShape(handle);
	}
	/**
	 * Compares the shape with each label in turn and returns the first matching name; an exception
	 * during the checks gives null, and no match falls to the superclass.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI @Override public String getNameOfShape_xjal(Object shape) {
		if(shape == null) return null;
		try{
			String __ParametersLabel = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel");
			if(__ParametersLabel != null)return __ParametersLabel;
			String __FunctionsLabel = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel");
			if(__FunctionsLabel != null)return __FunctionsLabel;
			String __VariablesLabel = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel");
			if(__VariablesLabel != null)return __VariablesLabel;
		}catch(Exception e){
			return (String)null;
		}
		return super.getNameOfShape_xjal(shape);
	}
	@com.miremex.engine.MireMexInternalCodegenAPI private void drawLayoutManagerParameter(Panel presentationPanel,Graphics2D __gr, boolean flag) {
		// A true flag suppresses drawing; the position (100,100) matches the inspect area used on
		// click.
		if(!flag)drawParameter(presentationPanel,__gr,100, 100,  10, 0, "layoutManager", layoutManager, 0);
	}
	@com.miremex.engine.MireMexInternalCodegenAPI private void drawObstacleVariable(Panel presentationPanel,Graphics2D __gr, boolean flag) {
		if(!flag)drawPlainVariable(presentationPanel, __gr, 400, 130, 10, 0, "obstacleAnimation", obstacleAnimation, false);
	}
	@com.miremex.engine.MireMexInternalCodegenAPI @Override public void drawModelElements(Panel presentationPanel,Graphics2D __gr, boolean inspectModelElementFlag, boolean isEdit) {
		// The superclass is always called with isEdit set to true, whatever value was passed.
		super.drawModelElements(presentationPanel,__gr, inspectModelElementFlag, true);
		drawLayoutManagerParameter(presentationPanel,__gr, inspectModelElementFlag);
		drawObstacleVariable(presentationPanel,__gr, inspectModelElementFlag);
	}
	@com.miremex.engine.MireMexInternalCodegenAPI private boolean inspectLayoutManagerAt(Panel presentationPanel,double d0, double d1, boolean flag) {
		// The coordinates must equal the drawing position, so a click on the drawn parameter opens
		// its inspector.
		if(!flag && modelElementContains(d0, d1, 100.0, 100.0)){
			presentationPanel.addInspect(100.0, 100.0,this,"layoutManager");
			return true;
		}
		return false;
	}
	@com.miremex.engine.MireMexInternalCodegenAPI private boolean inspectObstacleAnimationAt(Panel presentationPanel,double d0, double d1, boolean flag) {
		// The area at (400,130) matches where drawObstacleVariable draws the field.
		if(!flag && modelElementContains(d0, d1, 400.0, 130.0)){
			presentationPanel.addInspect(400.0, 130.0,this,"obstacleAnimation");
			return true;
		}
		return false;
	}
	/**
	 * The layoutManager area is tested before the obstacleAnimation area; the first hit returns
	 * true, and only clicks on neither reach the superclass.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI @Override public boolean onClickModelAt(Panel presentationPanel,double d0, double d1, int infoID, boolean flag, boolean isEdit) {
		if(inspectLayoutManagerAt(presentationPanel,d0, d1, flag))return true;
		if(inspectObstacleAnimationAt(presentationPanel,d0, d1, flag))return true;
	return super.onClickModelAt(presentationPanel, d0, d1, infoID, flag, true);
	}
	public PedGroundLayoutAnimator_xjal(Engine engine, Agent owner, AgentList<? extends PedGroundLayoutAnimator_xjal> agentList) {
		super(engine, owner, agentList);
		// Every constructor creates the labels, so the persistent-shape lookups never see them
		// unset.
		initLabels();
	}
@com.miremex.engine.MireMexInternalCodegenAPI @Override public void onOwnerChanged_xjal(){
			super.onOwnerChanged_xjal();
		}
@com.miremex.engine.MireMexInternalCodegenAPI @Override public void instantiateBaseStructure_xjal(){
			super.instantiateBaseStructure_xjal();
		}
	@com.miremex.engine.MireMexInternalCodegenAPI private void onCreateHook() {}
	@com.miremex.engine.MireMexInternalCodegenAPI private static void onStaticInitHook(){}
	@com.miremex.engine.MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType loggingType){return false;}

	public PedGroundLayoutAnimator_xjal() {
		initLabels();
	}

	public PedGroundLayoutAnimator_xjal(
		PedGroundLayoutManager_xjal layoutManager) {
		initLabels();
		// The parameter is marked as set and then assigned directly, so no change hook runs here.
		markParametersAreSet();
		this.layoutManager = layoutManager;
	}
	@com.miremex.engine.MireMexInternalCodegenAPI @Override public void doCreate(){
		super.doCreate();
		setupInitialConditions_xjal(PedGroundLayoutAnimator_xjal.class);
	}
	@com.miremex.engine.MireMexInternalCodegenAPI public void setupExt_xjal(AgentExtension extension) {
		// The speed is applied only when the extension implements both interfaces.
		if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics)extension).setSpeed(0.016666666666666666, MPS);
		}
	}
	@com.miremex.engine.MireMexInternalCodegenAPI @Override public void doStart(){
		super.doStart();
	}
	@com.miremex.engine.MireMexInternalCodegenAPI public void setupPlainVariables_xjal(){}
	@com.miremex.engine.MireMexInternalCodegenAPI private static void onStartHook() {}
	
	/**
	 * Returns the owner only when it is a layout manager, else null; this need not be the same
	 * object as the layoutManager field.
	 */
	public PedGroundLayoutManager_xjal get_PedGroundLayoutManager_xjal(){
		Agent owner = getOwner();
		if (owner instanceof PedGroundLayoutManager_xjal) {
			return (PedGroundLayoutManager_xjal)owner;
		}
		else
			return null;
	}

	/**
	 * Gives null when the owner is not a layout manager or when that manager has no ground.
	 */
	public PedGround_xjal get_PedGround_xjal(){
		PedGroundLayoutManager_xjal manager = get_PedGroundLayoutManager_xjal();
		if (manager != null) {
			PedGround_xjal ground = manager.get_PedGround_xjal();
			if (ground != null) {
				return ground;
			}
			else
				return null;
		}
		else
			return null;
	}

	/**
	 * Gives null when the owner is not a layout manager or when that manager has no settings.
	 */
	public PedSettings get_PedSettings(){
		PedGroundLayoutManager_xjal manager = get_PedGroundLayoutManager_xjal();
		if (manager != null) {
			PedSettings settings = manager.get_PedSettings();
			if (settings != null) {
				return settings;
			}
			else
				return null;
		}
		else
			return null;
	}
/**
 * Narrows the element type with an unchecked cast of the superclass result.
 */
@com.miremex.engine.MireMexInternalCodegenAPI @SuppressWarnings("unchecked") @Override public AgentList<? extends PedGroundLayoutAnimator_xjal> getPopulation(){
        return (AgentList<? extends PedGroundLayoutAnimator_xjal>)super.getPopulation();
    }
@com.miremex.engine.MireMexInternalCodegenAPI @SuppressWarnings("unchecked") @Override public java.util.List<? extends PedGroundLayoutAnimator_xjal> agentsInRange(double radius){
        return (java.util.List<? extends PedGroundLayoutAnimator_xjal>)super.agentsInRange(radius);
    }

}
