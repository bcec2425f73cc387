/*
 * Runs every agent through one inner transfer block and, when the agent is the leader of a
 * pedestrian group, switches that whole group to the formation held in groupFormation. Agents
 * arrive through the outer in port, which doCreate maps onto the inner block's in port. The inner
 * block's onEnter calls processAgent, which runs the onEnter hook, then changeFormation, then the
 * onExit hook, in that order. The outer out port is mapped onto the inner block's out port, and
 * groupCount records how many formation changes were applied. The rest of the class gives the
 * block's icon, counters and panel layout through integer shape ids that each getShape method
 * switches on, and the engine calls doCreate, doStart and onDestroy around the inner block's life.
 */
package com.miremex.libraries.pedestrian;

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
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.pedestrian.PedConstants.GroupFormation;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type handled; agents arriving from the inner block are cast to T without a check.
 */
public class PedGroupChangeFormation<T extends Agent>
    extends PedBlock_xjal
    implements ResourceCompatibleBlock
{
	/**
	 * Formation applied to a group whenever its leader passes. It defaults to SWARM through
	 * setParametersToDefaultValues and is read at each leader's pass, so a new value affects only
	 * later passes.
	 */
	public GroupFormation groupFormation;

	/**
	 * Aliases of the three formation values, drawn and inspectable as plain variables in the panel
	 * at x 400.
	 */
	public static final GroupFormation GROUP_FORMATION_SWARM = GroupFormation.SWARM;
	public static final GroupFormation GROUP_FORMATION_CHAIN = GroupFormation.CHAIN;
	public static final GroupFormation GROUP_FORMATION_FRONT = GroupFormation.FRONT;
	/**
	 * Number of formation changes applied, one per leader pass and not one per pedestrian; cleared
	 * by resetCounters. Example: two groups of four walking through give eight pedestrians but a
	 * count of 2.
	 */
	private long groupCount;
	/**
	 * Inner block that receives every agent. It is created by initProcessBlock and must exist
	 * before doCreate maps the outer ports onto it.
	 */
	public PlainTransfer<T> processBlock;
	/**
	 * Outer ports seen by neighbouring blocks; doCreate ties in to processBlock.in and out to
	 * processBlock.out.
	 */
	public FlowchartMappedPort out;
	public FlowchartMappedPort in;

	/**
	 * Passes the current value to the change hook, while set_groupFormation passes the previous
	 * value.
	 */
	protected void onChange_groupFormation()
	{
		onChange_groupFormation_xjal(groupFormation);
	}

	/**
	 * Does nothing here; a subclass may override it to react when the formation parameter changes.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_groupFormation_xjal(GroupFormation groupFormation)
	{
	}

	/**
	 * Hook run for each arriving agent before any formation change, so it sees the group's old
	 * formation; empty by default.
	 */
	public void onEnter(T agent)
	{
	}

	/**
	 * Hook run after changeFormation for every agent, including non-leaders and agents with no
	 * group.
	 */
	public void onExit(T agent)
	{
	}

	/**
	 * Hook run only when a leader triggers a change, after the group manager has the new formation
	 * and groupCount has been raised.
	 */
	public void onChangeFormation(PedGroup group, GroupFormation formation)
	{
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		// The superclass resets its own parameters first, then the formation returns to SWARM
		// through the default-value method.
		groupFormation = _groupFormation_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object newValue, boolean doChangeOnChange)
	{
		switch (name)
		{
			case "groupFormation":
				// With doChangeOnChange the setter runs, so an equal value is ignored and a new
				// one fires both change hooks; otherwise the field is overwritten with no hooks at
				// all.
				if (doChangeOnChange)
				{
					set_groupFormation((GroupFormation)newValue);
				}
				else
				{
					// A value of any other type fails here with a ClassCastException.
					groupFormation = (GroupFormation)newValue;
				}
				return true;
			default:
				// Unknown names go to the superclass, which decides the return value.
				return super.setParameter(name, newValue, doChangeOnChange);
		}
	}

	@Override
	public <T> T getParameter(String name)
	{
		switch (name)
		{
			case "groupFormation":
				// The cast is unchecked, so a caller expecting another type gets a
				// ClassCastException only where it uses the result.
				return (T)groupFormation;
			default:
				return super.<T>getParameter(name);
		}
	}

	/**
	 * Shared by all instances and filled on the first getParameterNames call.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames = null;

	@Override
	public String[] getParameterNames()
	{
		// Built once: the superclass names followed by groupFormation. Example: if the superclass
		// reports [a, b], every later call returns the same array [a, b, groupFormation].
		if (parameterNames == null)
		{
			List<String> list = new ArrayList<String>(Arrays.asList((String[])super.getParameterNames()));
			list.add("groupFormation");
			parameterNames = list.toArray(new String[list.size()]);
		}
		return parameterNames;
	}

	@MireMexInternalCodegenAPI
	public GroupFormation _groupFormation_DefaultValue_xjal()
	{
		return GROUP_FORMATION_SWARM;
	}

	public void set_groupFormation(GroupFormation value)
	{
		// Identity comparison suffices for enum constants; setting the current value returns early
		// and fires no hooks.
		if (value == groupFormation)
		{
			return;
		}
		GroupFormation oldValue = groupFormation;
		groupFormation = value;
		// The previous value is saved before the field is overwritten because the hook receives
		// it; onChange then runs with the new value already in place.
		onChange_groupFormation_xjal(oldValue);
		onChange();
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built once from the superclass descriptors for this class and cached in a static field
		// shared by all instances.
		if (elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedGroupChangeFormation.class);
		}
		return elementDescriptors;
	}

	public String getNameOf(Agent a)
	{
		// Reports the inner block by its field name; every other agent is named by the superclass.
		if( a == this.processBlock ) return "processBlock";
		return super.getNameOf(a);
	}

	public AgentAnimationSettings getAnimationSettingsOf(Agent a)
	{
		return super.getAnimationSettingsOf(a);
	}

	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}

	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	protected PlainTransfer<T> instantiate_processBlock_xjal()
	{
		// Anonymous inner block owned by this block; database logging is switched off for it, and
		// its onEnter is the only path into processAgent.
		return new PlainTransfer<T>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -8601264936273659402L;

			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(LoggingType type)
			{
				return false;
			}

			@Override
			public final void onEnter(Agent agent)
			{
				// Unchecked cast: the agent is assumed to be of type T.
				processAgent((T)agent);
			}
		};
	}

	private void onTransfer(PlainTransfer<T> processBlock)
	{
	}

	@MireMexInternalCodegenAPI
	private void createTransfer(PlainTransfer<T> processBlock)
	{
		create(processBlock);
	}

	private static void initStaticData()
	{
	}

	@MireMexInternalCodegenAPI
	private static void create(PlainTransfer block)
	{
		// Creates the inner block; doCreate calls this before mapping the outer ports onto the
		// inner ports.
		block.create();
	}

	/**
	 * Runs synchronously inside the inner block's onEnter, so both hooks and the formation change
	 * finish before that call returns. For a leader, onEnter sees the old formation and onExit the
	 * new one.
	 */
	private void processAgent(T pedestrian)
	{
		onEnter(pedestrian);
		changeFormation(pedestrian);
		onExit(pedestrian);
	}

	private void changeFormation(T pedestrian)
	{
		// An agent with no group passes through unchanged and is not counted.
		PedGroup group = PedExtensionUtils.getGroup(pedestrian);
		if (group == null)
			return;
		// only the group leader triggers the formation change for the whole group
		if (group.getLeader() == pedestrian)
		{
			// A new strategy object is made from the current parameter on each leader pass, so a
			// leader passing twice creates two strategies and adds 2 to the count.
			PedGroupFormation formation = groupFormation.createStrategy();
			// The group manager from the block's settings receives the new formation for the whole
			// group.
			getSettings().getGroupManager().setFormation(group, formation);
			++groupCount;
			// The hook receives the formation value read back from the strategy, not the parameter
			// field.
			onChangeFormation(group, formation.getFormation());
		}
	}

	// functions

	public long countPeds()
	{
		// Taken from the inner block's out port rather than the outer out port.
		return processBlock.out.count();
	}

	public long countGroups()
	{
		// The number of leader passes since the last resetCounters call.
		return groupCount;
	}

	// Presentations

	@Override
	public String toString()
	{
		// Fills the block-type message with the full name, the inner block's in and out counts and
		// the formation's message.
		return Messages.BlockType.GROUP_CHANGE_FORMATION.format(getFullName(), processBlock.in.count(), processBlock.out.count(), groupFormation.getMessage());
	}

	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> port)
	{
		// A port that is the outer out port, or one the inner block maps to an in port, resolves
		// to the inner block's in port for its own out port; any other port gives null.
		return port == out || processBlock.getInPort(port) != null ? processBlock.getInPort(processBlock.out) : null;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent)
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	// shapes

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal()
	{
		// Five-point closed outline of the click sensor, 38 wide and 28 tall, with one corner cut
		// from (38,8) to (30,0); all z offsets are zero.
		return new double[] { 0, 0, 38, 38, 30 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal()
	{
		return new double[] { 0, 28, 28, 8, 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal()
	{
		return new double[] { 0, 0, 0, 0, 0 };
	}

	/**
	 * Triangle (0,0), (10,10), (10,0) for the info button; the button line starting at the same
	 * origin with dx 10 and dy 10 traces its long side.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal()
	{
		return new double[] { 0, 10, 10 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal()
	{
		return new double[] { 0, 10, 0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();

	/**
	 * Three points for the curve in the mnemonic; getShapeNPoints reports 3 to match.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _curve_pointsDX_xjal()
	{
		return new double[] { 0, 6, 5 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _curve_pointsDX = _curve_pointsDX_xjal();

	@MireMexInternalCodegenAPI
	protected static final double[] _curve_pointsDY_xjal()
	{
		return new double[] { 0, 3, 10 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _curve_pointsDY = _curve_pointsDY_xjal();

	/**
	 * Three-point strokes of the mnemonic, drawn 2 wide with white fill by the style methods
	 * below.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDX_xjal()
	{
		return new double[] { 0, 0.22978284481660471, 3.884135883574733 } ;
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDX = _polyline4_pointsDX_xjal();

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDY_xjal()
	{
		return new double[] { 0, 5.05627422063558, 1.765393281375891 } ;
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDY = _polyline4_pointsDY_xjal();

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline5_pointsDX_xjal()
	{
		return new double[] { 0, -4.950849890301314, -1.1073076624640326 } ;
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline5_pointsDX = _polyline5_pointsDX_xjal();

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline5_pointsDY_xjal()
	{
		return new double[] { 0, 1.052518177391454, 4.120314883676786 } ;
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline5_pointsDY = _polyline5_pointsDY_xjal();

	/**
	 * Section headings for the panel; each sits 30 units left of the column its draw method uses:
	 * Parameters at 70 for x 100, Variables at 370 for x 400, Functions at 670 for x 700.
	 */
	protected ShapeText ParametersLabel;
	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);

	protected ShapeText FunctionsLabel;
	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel_Font = new Font("SansSerif", Font.BOLD, 16);

	protected ShapeText VariablesLabel;
	@MireMexInternalCodegenAPI
	protected static final Font _VariablesLabel_Font = new Font("SansSerif", Font.BOLD, 16);

	protected ShapeRoundedRectangle roundRectangle1;

	protected ShapeRoundedRectangle roundRectangle;
	protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);

	protected ShapeText text;
	@MireMexInternalCodegenAPI
	protected static final Font _text_Font = new Font("SansSerif", Font.BOLD, 14);

	/**
	 * Hidden group of roundRectangle1, roundRectangle and text, built only in doCreate by
	 * initGroupShape, so it is null until then.
	 */
	protected ShapeGroup group2;

	/**
	 * Polyline that takes clicks on the block icon; onShapeClick switches its fill between red and
	 * gold to show whether the counters are visible.
	 */
	protected ShapePolyLine iconClickSensor;

	protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoGroups_Font = new Font("SansSerif", Font.PLAIN, 10);

	/**
	 * Ids of the persistent shape fields, returned by getPersistentShape.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 2;

	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel = 3;

	@MireMexInternalCodegenAPI
	protected static final int _VariablesLabel = 4;

	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle1 = 5;

	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle = 6;

	@MireMexInternalCodegenAPI
	protected static final int _text = 7;

	@MireMexInternalCodegenAPI
	protected static final int _group2 = 8;

	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 9;

	/**
	 * Ids of icon shapes described only through the getShape methods; every switch keys on these
	 * values, so two shapes sharing a value would get the same properties.
	 */
	protected static final int iconInfoOut = 10;

	protected static final int iconInfoIn = 11;

	protected static final int iconInfoGroups = 12;

	protected static final int iconInfo = 13;

	protected static final int iconBackground = 14;

	protected static final int iconInfoButton = 15;

	protected static final int iconInfoButtonLine = 16;

	protected static final int oval = 17;

	protected static final int oval1 = 18;

	protected static final int oval2 = 19;

	protected static final int oval3 = 20;

	protected static final int oval4 = 21;

	protected static final int oval7 = 22;

	protected static final int oval5 = 23;

	protected static final int oval6 = 24;

	protected static final int curve = 25;

	protected static final int polyline4 = 26;

	protected static final int oval8 = 27;

	protected static final int polyline5 = 28;

	protected static final int iconMnemonic = 29;

	protected static final int indicatorCouldNotExit = 30;

	protected static final int iconIndicators = 31;

	/**
	 * One above the highest id used here, 31.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 32;

	/**
	 * Root content, returned for shape 0: the superclass content followed by the three labels and
	 * group2.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[] { _ParametersLabel, _FunctionsLabel, _VariablesLabel, _group2 });

	/**
	 * Children of the iconInfo group: the out, in and groups counters.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _iconInfo_content = new int[] { iconInfoOut, iconInfoIn, iconInfoGroups };

	/**
	 * The twelve children of the mnemonic group, in this order.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _iconMnemonic_content = new int[] { oval, oval1, oval2, oval3, oval4, oval7, oval5, oval6, curve, polyline4, oval8, polyline5 };

	@MireMexInternalCodegenAPI
	protected static final int[] _iconIndicators_content = new int[] { indicatorCouldNotExit };

	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int shape, int index, double dx, double dy)
	{
		// Clicking the counters hides them and turns the sensor red; clicking the button toggles
		// them, gold when shown and red when hidden. Example: with counters hidden, a button click
		// shows them and sets gold, and a later click on the counters hides them and sets red.
		// Sensor clicks return true, the other two branches false.
		switch (shape)
		{
			case iconInfo:
				setCountersVisible(false);
				iconClickSensor.setFillColor(UtilitiesColor.red);
				return false;

			case iconInfoButton:
				setCountersVisible(!isCountersVisible());
				iconClickSensor.setFillColor(isCountersVisible() ? UtilitiesColor.gold : UtilitiesColor.red);
				return false;
			case _iconClickSensor:
				return true;

			default:
				return super.onShapeClick(shape, index, dx, dy);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int shape)
	{
		// Maps each group id to its child ids; 0 is the root presentation.
		switch (shape)
		{
			case iconInfo:
				return _iconInfo_content;
			case iconMnemonic:
				return _iconMnemonic_content;
			case iconIndicators:
				return _iconIndicators_content;
			case 0:
				return _presentation_content;
			default:
				return super.getShapeGroupContent(shape);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape(int shape)
	{
		switch (shape)
		{
			case iconInfoOut:
				return "iconInfoOut";
			case iconInfoIn:
				return "iconInfoIn";
			case iconInfoGroups:
				return "iconInfoGroups";
			case iconInfo:
				return "iconInfo";
			case iconBackground:
				return "iconBackground";
			case iconInfoButton:
				return "iconInfoButton";
			case iconInfoButtonLine:
				return "iconInfoButtonLine";
			case oval:
				return "oval";
			case oval1:
				return "oval1";
			case oval2:
				return "oval2";
			case oval3:
				return "oval3";
			case oval4:
				return "oval4";
			case oval7:
				return "oval7";
			case oval5:
				return "oval5";
			case oval6:
				return "oval6";
			case curve:
				return "curve";
			case polyline4:
				return "polyline4";
			case oval8:
				return "oval8";
			case polyline5:
				return "polyline5";
			case iconMnemonic:
				return "iconMnemonic";
			case indicatorCouldNotExit:
				return "indicatorCouldNotExit";
			case iconIndicators:
				return "iconIndicators";
			default:
				return super.getNameOfShape(shape);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int shape)
	{
		// Types must agree with the properties given by the other methods: ovals get radii,
		// polylines and the curve get point arrays, texts get fonts.
		switch (shape)
		{
			case iconInfoOut:
				return SHAPE_TEXT;
			case iconInfoIn:
				return SHAPE_TEXT;
			case iconInfoGroups:
				return SHAPE_TEXT;
			case iconInfo:
				return SHAPE_GROUP;
			case iconBackground:
				return SHAPE_RECTANGLE;
			case iconInfoButton:
				return SHAPE_POLYLINE;
			case iconInfoButtonLine:
				return SHAPE_LINE;
			case oval:
				return SHAPE_OVAL;
			case oval1:
				return SHAPE_OVAL;
			case oval2:
				return SHAPE_OVAL;
			case oval3:
				return SHAPE_OVAL;
			case oval4:
				return SHAPE_OVAL;
			case oval7:
				return SHAPE_OVAL;
			case oval5:
				return SHAPE_OVAL;
			case oval6:
				return SHAPE_OVAL;
			case curve:
				return SHAPE_CURVE;
			case polyline4:
				return SHAPE_POLYLINE;
			case oval8:
				return SHAPE_OVAL;
			case polyline5:
				return SHAPE_POLYLINE;
			case iconMnemonic:
				return SHAPE_GROUP;
			case indicatorCouldNotExit:
				return SHAPE_OVAL;
			case iconIndicators:
				return SHAPE_GROUP;
			default:
				return super.getShapeType(shape);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isShapeVisible(int shape)
	{
		// iconInfo follows the counters toggle; the error indicator shows only while the inner
		// block's out port reports an error.
		switch (shape)
		{
			case iconInfo:
				return isCountersVisible();
			case indicatorCouldNotExit:
				return processBlock.out.isError();
			default:
				return super.isShapeVisible(shape);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeX(int shape, int index)
	{
		// iconBackground spans x 150 to 190 with its width of 40, the points where drawPorts
		// places in (150) and out (190); the click sensor at 151 with width 38 ends at 189, inside
		// it.
		switch (shape)
		{
			case iconInfoOut:
				return 41;
			case iconInfoIn:
				return -1;
			case iconInfoGroups:
				return 41;
			case iconInfo:
				return 150;
			case iconBackground:
				return 150;
			case iconInfoButton:
				return 180;
			case iconInfoButtonLine:
				return 180;
			case oval:
				return -5;
			case oval1:
				return -7;
			case oval2:
				return -9;
			case oval3:
				return 1;
			case oval4:
				return -3;
			case oval7:
				return 20;
			case oval5:
				return 14;
			case oval6:
				return 8;
			case curve:
				return 8;
			case polyline4:
				return 11.619;
			case oval8:
				return 2;
			case polyline5:
				return 10;
			case iconMnemonic:
				return 165;
			case indicatorCouldNotExit:
				return 40;
			case iconIndicators:
				return 150;
			default:
				return super.getShapeX(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeY(int shape, int index)
	{
		// iconBackground spans y -215 to -185 with its height of 30, so the ports at y -200 sit at
		// its middle; the info button and its line share the top edge at -215.
		switch (shape)
		{
			case iconInfoOut:
				return 0;
			case iconInfoIn:
				return 0;
			case iconInfoGroups:
				return -13;
			case iconInfo:
				return -200;
			case iconBackground:
				return -215;
			case iconInfoButton:
				return -215;
			case iconInfoButtonLine:
				return -215;
			case oval:
				return 3;
			case oval1:
				return 13;
			case oval2:
				return 7;
			case oval3:
				return 4;
			case oval4:
				return 9;
			case oval7:
				return 23;
			case oval5:
				return 23;
			case oval6:
				return 23;
			case curve:
				return 7;
			case polyline4:
				return 14.474999999999994;
			case oval8:
				return 23;
			case polyline5:
				return 5;
			case iconMnemonic:
				return -213;
			case indicatorCouldNotExit:
				return 0;
			case iconIndicators:
				return -200;
			default:
				return super.getShapeY(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeLineColor(int shape, int index)
	{
		// Only the button line and the curve get a line colour, white; the other listed shapes get
		// null.
		switch (shape)
		{
			case iconBackground:
				return null;
			case iconInfoButton:
				return null;
			case iconInfoButtonLine:
				return UtilitiesColor.white;
			case oval:
				return null;
			case oval1:
				return null;
			case oval2:
				return null;
			case oval3:
				return null;
			case oval4:
				return null;
			case oval7:
				return null;
			case oval5:
				return null;
			case oval6:
				return null;
			case curve:
				return UtilitiesColor.white;
			case polyline4:
				return null;
			case oval8:
				return null;
			case polyline5:
				return null;
			case indicatorCouldNotExit:
				return null;
			default:
				return super.getShapeLineColor(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeFillColor(int shape, int index)
	{
		// PedColors picks the background from whether processBlock.in.count() is above zero, so
		// before any agent enters it gets the false variant.
		switch (shape)
		{
			case iconInfoOut:
				return UtilitiesColor.blue;
			case iconInfoIn:
				return UtilitiesColor.blue;
			case iconInfoGroups:
				return UtilitiesColor.blue;
			case iconBackground:
				return PedColors.backgroundColor(processBlock.in.count() > 0);
			case iconInfoButton:
				return PedColors.infoButtonColor;
			case oval:
				return UtilitiesColor.white;
			case oval1:
				return UtilitiesColor.white;
			case oval2:
				return UtilitiesColor.white;
			case oval3:
				return UtilitiesColor.white;
			case oval4:
				return UtilitiesColor.red;
			case oval7:
				return UtilitiesColor.red;
			case oval5:
				return UtilitiesColor.white;
			case oval6:
				return UtilitiesColor.white;
			case polyline4:
				return UtilitiesColor.white;
			case oval8:
				return UtilitiesColor.white;
			case polyline5:
				return UtilitiesColor.white;
			case indicatorCouldNotExit:
				return PedColors.errorIndicatorColor;
			default:
				return super.getShapeFillColor(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(int shape, int index)
	{
		switch (shape)
		{
			case iconBackground:
				return LINE_STYLE_SOLID;
			case iconInfoButton:
				return LINE_STYLE_SOLID;
			case iconInfoButtonLine:
				return LINE_STYLE_SOLID;
			case oval:
				return LINE_STYLE_SOLID;
			case oval1:
				return LINE_STYLE_SOLID;
			case oval2:
				return LINE_STYLE_SOLID;
			case oval3:
				return LINE_STYLE_SOLID;
			case oval4:
				return LINE_STYLE_SOLID;
			case oval7:
				return LINE_STYLE_SOLID;
			case oval5:
				return LINE_STYLE_SOLID;
			case oval6:
				return LINE_STYLE_SOLID;
			case curve:
				return LINE_STYLE_SOLID;
			case polyline4:
				return LINE_STYLE_SOLID;
			case oval8:
				return LINE_STYLE_SOLID;
			case polyline5:
				return LINE_STYLE_SOLID;
			case indicatorCouldNotExit:
				return LINE_STYLE_SOLID;
			default:
				return super.getShapeLineStyle(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineWidth(int shape, int index)
	{
		// The two strokes are 2 wide; the error indicator gets 0.
		switch (shape)
		{
			case polyline4:
				return 2;
			case polyline5:
				return 2;
			case indicatorCouldNotExit:
				return 0;
			default:
				return super.getShapeLineWidth(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDx(int shape, int index)
	{
		// The line runs from its origin by (10,10), along the info button triangle's long side.
		switch (shape)
		{
			case iconInfoButtonLine:
				return 10;
			default:
				return super.getShapeLineDx(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDy(int shape, int index)
	{
		switch (shape)
		{
			case iconInfoButtonLine:
				return 10;
			default:
				return super.getShapeLineDy(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeWidth(int shape, int index)
	{
		// Each mnemonic oval is 5 by 80 with radius 2.5; the error indicator is 12 by 20 with
		// radius 6.
		switch (shape)
		{
			case iconBackground:
				return 40;
			case oval:
				return 5;
			case oval1:
				return 5;
			case oval2:
				return 5;
			case oval3:
				return 5;
			case oval4:
				return 5;
			case oval7:
				return 5;
			case oval5:
				return 5;
			case oval6:
				return 5;
			case oval8:
				return 5;
			case indicatorCouldNotExit:
				return 12;
			default:
				return super.getShapeWidth(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeHeight(int shape, int index)
	{
		switch (shape)
		{
			case iconBackground:
				return 30;
			case oval:
				return 80;
			case oval1:
				return 80;
			case oval2:
				return 80;
			case oval3:
				return 80;
			case oval4:
				return 80;
			case oval7:
				return 80;
			case oval5:
				return 80;
			case oval6:
				return 80;
			case oval8:
				return 80;
			case indicatorCouldNotExit:
				return 20;
			default:
				return super.getShapeHeight(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusX(int shape, int index)
	{
		switch (shape)
		{
			case oval:
				return 2.5;
			case oval1:
				return 2.5;
			case oval2:
				return 2.5;
			case oval3:
				return 2.5;
			case oval4:
				return 2.5;
			case oval7:
				return 2.5;
			case oval5:
				return 2.5;
			case oval6:
				return 2.5;
			case oval8:
				return 2.5;
			case indicatorCouldNotExit:
				return 6;
			default:
				return super.getShapeRadiusX(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusY(int shape, int index)
	{
		// Each listed shape reuses its X radius, so both radii match: oval gets 2.5 for both,
		// indicatorCouldNotExit gets 6.
		switch (shape)
		{
			case oval:
				return getShapeRadiusX(shape, index);
			case oval1:
				return getShapeRadiusX(shape, index);
			case oval2:
				return getShapeRadiusX(shape, index);
			case oval3:
				return getShapeRadiusX(shape, index);
			case oval4:
				return getShapeRadiusX(shape, index);
			case oval7:
				return getShapeRadiusX(shape, index);
			case oval5:
				return getShapeRadiusX(shape, index);
			case oval6:
				return getShapeRadiusX(shape, index);
			case oval8:
				return getShapeRadiusX(shape, index);
			case indicatorCouldNotExit:
				return getShapeRadiusX(shape, index);
			default:
				return super.getShapeRadiusY(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public int getShapeNPoints(int shape, int index)
	{
		// Counts must match the point arrays from getShapePointsDx and getShapePointsDy, each of
		// which holds three entries.
		switch (shape)
		{
			case iconInfoButton:
				return 3;
			case curve:
				return 3;
			case polyline4:
				return 3;
			case polyline5:
				return 3;
			default:
				return super.getShapeNPoints(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isShapeClosed(int shape, int index)
	{
		// Only the info button is closed, so its three points form a triangle filled with the info
		// button colour.
		switch (shape)
		{
			case iconInfoButton:
				return true;
			default:
				return super.isShapeClosed(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDx(int shape, int index)
	{
		switch (shape)
		{
			case iconInfoButton:
				return _iconInfoButton_pointsDX;
			case curve:
				return _curve_pointsDX;
			case polyline4:
				return _polyline4_pointsDX;
			case polyline5:
				return _polyline5_pointsDX;
			default:
				return super.getShapePointsDx(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDy(int shape, int index)
	{
		switch (shape)
		{
			case iconInfoButton:
				return _iconInfoButton_pointsDY;
			case curve:
				return _curve_pointsDY;
			case polyline4:
				return _polyline4_pointsDY;
			case polyline5:
				return _polyline5_pointsDY;
			default:
				return super.getShapePointsDy(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Object getShapeText(int shape, int index)
	{
		// The counters show the outer in and out port counts and countGroups.
		switch (shape)
		{
			case iconInfoOut:
				return out.count();
			case iconInfoIn:
				return in.count();
			case iconInfoGroups:
				return countGroups();
			default:
				return super.getShapeText(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Font getShapeFont(int shape, int index)
	{
		switch (shape)
		{
			case iconInfoOut:
				return _iconInfoOut_Font;
			case iconInfoIn:
				return _iconInfoIn_Font;
			case iconInfoGroups:
				return _iconInfoGroups_Font;
			default:
				return super.getShapeFont(shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public TextAlignment getShapeTextAlignment(int shape, int index)
	{
		// The in count is right-aligned and the out and groups counts left-aligned, so longer
		// numbers grow away from each other.
		switch (shape)
		{
			case iconInfoOut:
				return ALIGNMENT_LEFT;
			case iconInfoIn:
				return ALIGNMENT_RIGHT;
			case iconInfoGroups:
				return ALIGNMENT_LEFT;
			default:
				return super.getShapeTextAlignment(shape, index);
		}
	}
	/**
	 * Called by every constructor before the ports are made; group2 is left for doCreate because
	 * it needs this block as owner and the shapes built here.
	 */
	@MireMexInternalCodegenAPI
	private void initShapes()
	{
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false,
			70, 60,	// Position
			0, 0,
			UtilitiesColor.gray,	// Color
	"Parameters",	// Message
	_ParametersLabel_Font,	// Font
	ALIGNMENT_LEFT);	// Alignment

		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false,
			670, 60,	// Position
			0, 0,
			UtilitiesColor.gray,	// Color
	"Functions",	// Message
	_FunctionsLabel_Font,	// Font
	ALIGNMENT_LEFT);	// Alignment

		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false,
			370, 60,	// Position
			0, 0,
			UtilitiesColor.gray,	// Color
	"Variables",	// Message
	_VariablesLabel_Font,	// Font
	ALIGNMENT_LEFT);	// Alignment

		roundRectangle1 = new ShapeRoundedRectangle(true,
			-350, -190,	// Position
			0, null,	// Line color
			UtilitiesColor.oliveDrab,	// Fill color
			250, 30,	// Size
			10, // Radius
			1, LINE_STYLE_SOLID);	// Line width and style
		// The rectangles and heading are created hidden, and group2 stays hidden as well.
		roundRectangle1.setVisible(false);
		roundRectangle = new ShapeRoundedRectangle(true,
			-350, -190,	// Position
			0, UtilitiesColor.black,	// Line color
			_roundRectangle_Fill_Color,	// Fill color
			250, 230,	// Size
			10, // Radius
			1, LINE_STYLE_SOLID);	// Line width and style
		roundRectangle.setVisible(false);
		text = new ShapeText(SHAPE_DRAW_2D, true,
			-340, -184,	// Position
			0, 0,
			UtilitiesColor.white,	// Color
	"Flowchart",	// Message
	_text_Font,	// Font
	ALIGNMENT_LEFT);	// Alignment
		text.setVisible(false);
		// group2 is created in doCreate

		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true,
			151, -214,	// Position
			0,
			null,	// Line color
			UtilitiesColor.red, // Fill color
			5,	// Number of points
			_iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10,
			1, LINE_STYLE_SOLID)	// Line width and style
		{
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -8601264724732887642L;

	// Routes a click on the sensor through onShapeClick with the sensor's id, which returns true.
	@MireMexInternalCodegenAPI
	public final boolean onClick(double dx, double dy)
	{
		return PedGroupChangeFormation.this.onShapeClick(_iconClickSensor, 0, dx, dy);
	}
		};
	}


	@MireMexInternalCodegenAPI
	private void initGroupShape()
	{
		// Built from shapes that initShapes made, so initShapes must run before doCreate calls
		// this; placed at (400,-90).
		group2 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400, -90, 0, 0, new Object[] { roundRectangle1, roundRectangle, text });
		group2.setVisible(false);
	}

	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int shape) {
		// Ids not listed here go to the superclass.
		switch (shape)
		{
			case _ParametersLabel: return ParametersLabel;
			case _FunctionsLabel: return FunctionsLabel;
			case _VariablesLabel: return VariablesLabel;
			case _roundRectangle1: return roundRectangle1;
			case _roundRectangle: return roundRectangle;
			case _text: return text;
			case _group2: return group2;
			case _iconClickSensor: return iconClickSensor;
		}
		return super.getPersistentShape(shape);
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal(Object o) {
		// Tries each field in turn and returns the first name checkNameOfShape_xjal reports; null
		// input, or any exception during the checks, gives null without asking the superclass.
		if (o == null)
		{
			return null;
		}
		try
		{
			String res = null;
			if ((res = checkNameOfShape_xjal(o, ParametersLabel, "ParametersLabel")) != null) return res;
			if ((res = checkNameOfShape_xjal(o, FunctionsLabel, "FunctionsLabel")) != null) return res;
			if ((res = checkNameOfShape_xjal(o, VariablesLabel, "VariablesLabel")) != null) return res;
			if ((res = checkNameOfShape_xjal(o, roundRectangle1, "roundRectangle1")) != null) return res;
			if ((res = checkNameOfShape_xjal(o, roundRectangle, "roundRectangle")) != null) return res;
			if ((res = checkNameOfShape_xjal(o, text, "text")) != null) return res;
			if ((res = checkNameOfShape_xjal(o, group2, "group2")) != null) return res;
			if ((res = checkNameOfShape_xjal(o, iconClickSensor, "iconClickSensor")) != null) return res;
		}
		catch (Exception e)
		{
			return null;
		}
		return super.getNameOfShape_xjal(o);
	}
	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D graphics, boolean shouldHideElements, boolean compact)
	{
		// In compact mode with hidden elements no ports are drawn; otherwise out goes at
		// (190,-200) and in at (150,-200), the same points inspectPorts tests.
		if (compact && shouldHideElements)
		{
				return;
		}
		drawPort(panel, graphics, 190, -200, 10, 0, null, out);
		drawPort(panel, graphics, 150, -200, -20, 0, null, in);
	}
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D graphics, boolean shouldHideElements)
	{
		// Rows at y 100, 130, 150 and 170 in the x 100 column; the three hooks are drawn with a
		// null value.
		if (!shouldHideElements)
		{
			drawParameter(panel, graphics, 100, 100, 10, 0, "groupFormation", (Object)groupFormation, 0);
		}

		if (!shouldHideElements)
		{
			drawParameter(panel, graphics, 100, 130, 10, 0, "onEnter", (Object)null, 4096);
		}

		if (!shouldHideElements)
		{
			drawParameter(panel, graphics, 100, 170, 10, 0, "onExit", (Object)null, 4096);
		}

		if (!shouldHideElements)
		{
			drawParameter(panel, graphics, 100, 150, 10, 0, "onChangeFormation", (Object)null, 4096);
		}
	}
	@MireMexInternalCodegenAPI
	private void drawPlainVariables(Panel panel, Graphics2D graphics, boolean shouldHideElements)
	{
		if (!shouldHideElements)
		{
			// The three formation aliases fill rows 100, 120 and 140 at x 400, the same points
			// inspectPlainVariables tests.
			drawPlainVariable(panel, graphics, 400, 100, 10, 0, "GROUP_FORMATION_SWARM", GROUP_FORMATION_SWARM, true);
		}

		if (!shouldHideElements)
		{
			drawPlainVariable(panel, graphics, 400, 120, 10, 0, "GROUP_FORMATION_CHAIN", GROUP_FORMATION_CHAIN, true);
		}

		if (!shouldHideElements)
		{
			drawPlainVariable(panel, graphics, 400, 140, 10, 0, "GROUP_FORMATION_FRONT", GROUP_FORMATION_FRONT, true);
		}
	}
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D graphics, boolean shouldHideElements)
	{
		if (!shouldHideElements)
		{
			// The two counter functions fill rows 100 and 120 at x 700.
			drawFunction(panel, graphics, 700, 100, 10, 0, "countPeds");
		}

		if (!shouldHideElements)
		{
			drawFunction(panel, graphics, 700, 120, 10, 0, "countGroups");
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D graphics, boolean shouldHideElements, boolean compact)
	{
		// The superclass always gets compact set to true, while the ports here use the caller's
		// flag and the other rows ignore it.
		super.drawModelElements(panel, graphics, shouldHideElements, true);
		drawPorts(panel, graphics, shouldHideElements, compact);
		drawParameters(panel, graphics, shouldHideElements);
		drawPlainVariables(panel, graphics, shouldHideElements);
		drawFunctions(panel, graphics, shouldHideElements);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectParameters(Panel panel, double dx, double dy, boolean shouldHideElements)
	{
		// Only the groupFormation row is clickable; the hook rows drawn beside it have no inspect
		// area here.
		if (!shouldHideElements && modelElementContains(dx, dy, 100, 100))
		{
			panel.addInspect(100, 100, this, "groupFormation");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPlainVariables(Panel panel, double dx, double dy, boolean shouldHideElements)
	{
		if (!shouldHideElements && modelElementContains(dx, dy, 400, 100))
		{
			panel.addInspect(400, 100, this, "GROUP_FORMATION_SWARM");
			return true;
		}

		if (!shouldHideElements && modelElementContains(dx, dy, 400, 120))
		{
			panel.addInspect(400, 120, this, "GROUP_FORMATION_CHAIN");
			return true;
		}

		if (!shouldHideElements && modelElementContains(dx, dy, 400, 140))
		{
			panel.addInspect(400, 140, this, "GROUP_FORMATION_FRONT");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPorts(Panel panel, double dx, double dy, boolean shouldHideElements, boolean compact)
	{
		if (compact && shouldHideElements)
		{
			return false;
		}

		// out is tested before in; the two points are 40 apart on the same row.
		if (modelElementContains(dx, dy, 190, -200))
		{
			panel.addInspect(190, -200, this, "out");
			return true;
		}

		if (modelElementContains(dx, dy, 150, -200))
		{
			panel.addInspect(150, -200, this, "in");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double dx, double dy, int layer, boolean shouldHideElements, boolean compact)
	{
		// Tries parameters, then plain variables, then ports, stopping at the first hit; the
		// superclass is asked only when none matched, and always with compact set to true.
		boolean done;
		done = inspectParameters(panel, dx, dy, shouldHideElements);
		if (done)
		{
				return true;
		}

		done = inspectPlainVariables(panel, dx, dy, shouldHideElements);
		if (done)
		{
				return true;
		}

		done = inspectPorts(panel, dx, dy, shouldHideElements, compact);
		if (done)
		{
				return true;
		}
		return super.onClickModelAt(panel, dx, dy, layer, shouldHideElements, true);
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> port) {
		// Names the outer ports by field name; other ports go to the superclass.
		if (port == out) {
			return "out";
		}
		if (port == in) {
			return "in";
		}
		return super.getNameOf(port);
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -8601264953523716622L;

	/**
	 * Shapes come first, then the two ports, then the inner block, which calls getEngine() and so
	 * must follow the superclass constructor.
	 */
	public PedGroupChangeFormation(Engine engine, Agent owner, AgentList<? extends PedGroupChangeFormation> agentList)
	{
		super(engine, owner, agentList);
		initShapes();
		out = new FlowchartMappedPort(this);
		in = new FlowchartMappedPort(this);
		initProcessBlock();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal()
	{
		// The two constructors without an engine do not create processBlock; this is the other
		// place it is made, after the superclass structure.
		super.instantiateBaseStructure_xjal();
		initProcessBlock();
	}

	@MireMexInternalCodegenAPI
	private void initProcessBlock()
	{
		processBlock = instantiate_processBlock_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void initStaticState()
	{
	}

	/**
	 * Leaves groupFormation and processBlock unset.
	 */
	public PedGroupChangeFormation()
	{
		initShapes();
		out = new FlowchartMappedPort(this);
		in = new FlowchartMappedPort(this);
	}

	/**
	 * Marks parameters as already set, then stores the formation directly, so no change hooks run.
	 */
	public PedGroupChangeFormation(GroupFormation groupFormation)
	{
		initShapes();
		out = new FlowchartMappedPort(this);
		in = new FlowchartMappedPort(this);
		markParametersAreSet();
		this.groupFormation = groupFormation;
	}

	@MireMexInternalCodegenAPI
	private static void releaseStaticState()
	{
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate()
	{
		// Counters are cleared and group2 built before the icon takes its shapes, and the inner
		// block is created before the outer ports are mapped onto its ports; a null processBlock
		// here fails with a NullPointerException.
		super.doCreate();
		resetCounters();
		initGroupShape();
		// The array mixes the sensor object with int ids, which autoboxing turns into Integer
		// entries.
		icon.initialize_xjal(true, true, new Object[] { iconClickSensor, iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine, iconMnemonic, iconIndicators });
		createTransfer(processBlock);
		in.map(processBlock.in);
		out.map(processBlock.out);
		setupInitialConditions_xjal(PedGroupChangeFormation.class);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupExt_xjal(AgentExtension agentExtension)
	{
		// Only an extension that has both spatial metrics and a space type gets a speed, 1.0 / 60
		// (about 0.0167) in MPS.
		if (agentExtension instanceof ExtAgentWithSpatialMetrics && agentExtension instanceof ExtWithSpaceType)
		{
			((ExtAgentWithSpatialMetrics)agentExtension).setSpeed(1.0 / 60, MPS);
		}
	}
	@MireMexInternalCodegenAPI
	@Override
	public void doStart()
	{
		// The inner block starts after the superclass start.
		super.doStart();
		processBlock.start();
	}
	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();
		// Clearing here as well as in doCreate keeps groupCount at zero whenever plain variables
		// are set up again.
		resetCounters();
	}

	@MireMexInternalCodegenAPI
	private void resetCounters()
	{
		groupCount = 0;
	}
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> objects = super.getEmbeddedObjects();
		// A null list from the superclass is replaced with a new one so processBlock is always
		// appended.
		if (objects == null) {
			objects = new LinkedList<Object>();
		}
		objects.add(processBlock);
		return objects;
	}

	@Override
	public AgentList<? extends PedGroupChangeFormation> getPopulation() {
		// Unchecked cast that narrows the superclass result to this block type.
		return (AgentList<? extends PedGroupChangeFormation>)super.getPopulation();
	}

	@Override
	public List<? extends PedGroupChangeFormation> agentsInRange(double maxDistance) {
		// Unchecked cast of the superclass list; elements are not checked here.
		return (List<? extends PedGroupChangeFormation>)super.agentsInRange(maxDistance);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy()
	{
		// Ports are destroyed first, then the inner block, and the superclass last.
		out.onDestroy();
		in.onDestroy();
		processBlock.onDestroy();
		super.onDestroy();
	}
}
