/*
 * Holds a UI page's parameters: its settings, section and type, its tab and navigation drawer
 * positions, the bottom bar offset, the title, and flags for the menu button, the progress ribbon
 * and banner text wrapping. setParametersToDefaultValues fills all twelve from their default
 * methods. setParameter and getParameter then read and write them by name, and any name not
 * declared here goes to NoLib_UIElement. The page also keeps the text of its own snackbar, which
 * showDefaultSnackbar sets.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.ShapeGroup;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page of the UI, in a section, with its title, menu button and progress ribbon step.
 */
public class Page extends NoLib_UIElement
{
	/**
	 * Null by default; the base class's getSettings replaces null with Settings.DEFAULT.
	 */
	public Settings p_Settings;

	@MireMexInternalCodegenAPI
	public Settings _p_Settings_DefaultValue_xjal()
	{
		Page self = this;
		return null;
	}

	public int p_Type;

	@MireMexInternalCodegenAPI
	public int _p_Type_DefaultValue_xjal()
	{
		Page self = this;
		return 0;
	}

	/**
	 * Section the page belongs to, null until it is set.
	 */
	public Section p_MySection;

	@MireMexInternalCodegenAPI
	public Section _p_MySection_DefaultValue_xjal()
	{
		Page self = this;
		return null;
	}

	/**
	 * Defaults to 1, as do the navigation drawer position and the progress ribbon step.
	 */
	public int p_PositionTab;

	@MireMexInternalCodegenAPI
	public int _p_PositionTab_DefaultValue_xjal()
	{
		Page self = this;
		return 1;
	}

	public double p_OffsetBottomBar;

	@MireMexInternalCodegenAPI
	public double _p_OffsetBottomBar_DefaultValue_xjal()
	{
		Page self = this;
		return 0.0;
	}

	/**
	 * Shape group of the navigation drawer, null by default.
	 */
	public ShapeGroup p_NavDrawerGroup;

	@MireMexInternalCodegenAPI
	public ShapeGroup _p_NavDrawerGroup_DefaultValue_xjal()
	{
		Page self = this;
		return null;
	}

	public int p_PositionNavDrawer;

	@MireMexInternalCodegenAPI
	public int _p_PositionNavDrawer_DefaultValue_xjal()
	{
		Page self = this;
		return 1;
	}

	public String p_Title;

	@MireMexInternalCodegenAPI
	public String _p_Title_DefaultValue_xjal()
	{
		Page self = this;
		return "Page";
	}

	public boolean p_ShowMenuButton;

	@MireMexInternalCodegenAPI
	public boolean _p_ShowMenuButton_DefaultValue_xjal()
	{
		Page self = this;
		return true;
	}

	/**
	 * Off by default, while the menu button and banner text wrapping default to on.
	 */
	public boolean p_ShowProgressRibbon;

	@MireMexInternalCodegenAPI
	public boolean _p_ShowProgressRibbon_DefaultValue_xjal()
	{
		Page self = this;
		return false;
	}

	public int p_StepProgressRibbon;

	@MireMexInternalCodegenAPI
	public int _p_StepProgressRibbon_DefaultValue_xjal()
	{
		Page self = this;
		return 1;
	}

	public boolean p_Banner_AutoWrapText;

	@MireMexInternalCodegenAPI
	public boolean _p_Banner_AutoWrapText_DefaultValue_xjal()
	{
		Page self = this;
		return true;
	}

	@Override
	public void setParametersToDefaultValues()
	{
		// The base class's parameters are reset first, then each of this page's parameters in
		// declaration order.
		super.setParametersToDefaultValues();
		p_Settings = _p_Settings_DefaultValue_xjal();
		p_Type = _p_Type_DefaultValue_xjal();
		p_MySection = _p_MySection_DefaultValue_xjal();
		p_PositionTab = _p_PositionTab_DefaultValue_xjal();
		p_OffsetBottomBar = _p_OffsetBottomBar_DefaultValue_xjal();
		p_NavDrawerGroup = _p_NavDrawerGroup_DefaultValue_xjal();
		p_PositionNavDrawer = _p_PositionNavDrawer_DefaultValue_xjal();
		p_Title = _p_Title_DefaultValue_xjal();
		p_ShowMenuButton = _p_ShowMenuButton_DefaultValue_xjal();
		p_ShowProgressRibbon = _p_ShowProgressRibbon_DefaultValue_xjal();
		p_StepProgressRibbon = _p_StepProgressRibbon_DefaultValue_xjal();
		p_Banner_AutoWrapText = _p_Banner_AutoWrapText_DefaultValue_xjal();
	}

	/**
	 * Stores the named value and returns true, calling onChange only when asked to; a value of the
	 * wrong type throws ClassCastException.
	 */
	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Settings": p_Settings = (Settings) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			// Any Number is accepted and truncated here and in the other int cases, so a Double
			// 3.8 stores 3.
			case "p_Type": p_Type = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_MySection": p_MySection = (Section) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_PositionTab": p_PositionTab = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_OffsetBottomBar": p_OffsetBottomBar = ((Number) _value_xjal).doubleValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_NavDrawerGroup": p_NavDrawerGroup = (ShapeGroup) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_PositionNavDrawer": p_PositionNavDrawer = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Title": p_Title = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			// Boolean values are unboxed here and in the other flag cases, so passing null throws
			// NullPointerException.
			case "p_ShowMenuButton": p_ShowMenuButton = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ShowProgressRibbon": p_ShowProgressRibbon = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_StepProgressRibbon": p_StepProgressRibbon = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Banner_AutoWrapText": p_Banner_AutoWrapText = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			default: return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
		}
	}

	/**
	 * Primitives are boxed before the unchecked cast to T, so asking for the wrong type fails
	 * where the result is used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String _name_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Settings": return (T) (Object) p_Settings;
			case "p_Type": return (T) (Object) p_Type;
			case "p_MySection": return (T) (Object) p_MySection;
			case "p_PositionTab": return (T) (Object) p_PositionTab;
			case "p_OffsetBottomBar": return (T) (Object) p_OffsetBottomBar;
			case "p_NavDrawerGroup": return (T) (Object) p_NavDrawerGroup;
			case "p_PositionNavDrawer": return (T) (Object) p_PositionNavDrawer;
			case "p_Title": return (T) (Object) p_Title;
			case "p_ShowMenuButton": return (T) (Object) p_ShowMenuButton;
			case "p_ShowProgressRibbon": return (T) (Object) p_ShowProgressRibbon;
			case "p_StepProgressRibbon": return (T) (Object) p_StepProgressRibbon;
			case "p_Banner_AutoWrapText": return (T) (Object) p_Banner_AutoWrapText;
			default: return super.getParameter( _name_xjal );
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Built once, with the base class's names first and then this page's twelve in declaration
		// order; each later call returns this same array.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_Settings" );
			list.add( "p_Type" );
			list.add( "p_MySection" );
			list.add( "p_PositionTab" );
			list.add( "p_OffsetBottomBar" );
			list.add( "p_NavDrawerGroup" );
			list.add( "p_PositionNavDrawer" );
			list.add( "p_Title" );
			list.add( "p_ShowMenuButton" );
			list.add( "p_ShowProgressRibbon" );
			list.add( "p_StepProgressRibbon" );
			list.add( "p_Banner_AutoWrapText" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	/** The text of the page's own snackbar, while it is shown. */
	public String v_SnackbarText;

	/** Shows the page's own snackbar with the text, without a button. */
	public void showDefaultSnackbar( String text )
	{
		// Each call replaces the previous text; the field stays null until the first call.
		v_SnackbarText = text;
	}

	public Page( Engine engine, Agent owner, AgentList<? extends Page> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Page()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Page> getPopulation()
	{
		return (AgentList<? extends Page>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
