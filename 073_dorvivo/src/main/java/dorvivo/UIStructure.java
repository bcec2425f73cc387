/*
 * Holds the settings for a UI's frame: the model name and logo, a progress ribbon with up to five
 * titled steps, the page shown first and a log level. It has no behaviour beyond parameter access.
 * setParametersToDefaultValues fills each field from its default method after the parent's
 * defaults, setParameter and getParameter read and write fields by exact name, and
 * getParameterNames lists them after NoLib_UIElement's names. Any name not held here is handed to
 * the parent.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.ShapeImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The frame of a UI: model name and logo, the progress ribbon's steps and the page shown first.
 */
public class UIStructure extends NoLib_UIElement
{
	/**
	 * Defaults to "My model"; a null value set through setParameter is stored as it is.
	 */
	public String p_ModelName;

	@MireMexInternalCodegenAPI
	public String _p_ModelName_DefaultValue_xjal()
	{
		UIStructure self = this;
		return "My model";
	}

	public ShapeImage p_ModelLogo;

	@MireMexInternalCodegenAPI
	public ShapeImage _p_ModelLogo_DefaultValue_xjal()
	{
		UIStructure self = this;
		return null;
	}

	/**
	 * The ribbon is off by default, and its step count and titles are kept while it is off.
	 */
	public boolean p_ShowProgressRibbon;

	@MireMexInternalCodegenAPI
	public boolean _p_ShowProgressRibbon_DefaultValue_xjal()
	{
		UIStructure self = this;
		return false;
	}

	/**
	 * The step count defaults to 3, while five title and subtitle pairs exist. The value is stored
	 * as given, and nothing here ties it to those pairs or limits it to the range 1 to 5.
	 */
	public int p_NumSteps;

	@MireMexInternalCodegenAPI
	public int _p_NumSteps_DefaultValue_xjal()
	{
		UIStructure self = this;
		return 3;
	}

	/**
	 * Each step's title and subtitle default to the empty string, not null.
	 */
	public String p_Title_Step1;

	@MireMexInternalCodegenAPI
	public String _p_Title_Step1_DefaultValue_xjal()
	{
		UIStructure self = this;
		return "";
	}

	public String p_Subtitle_Step1;

	@MireMexInternalCodegenAPI
	public String _p_Subtitle_Step1_DefaultValue_xjal()
	{
		UIStructure self = this;
		return "";
	}

	public String p_Title_Step2;

	@MireMexInternalCodegenAPI
	public String _p_Title_Step2_DefaultValue_xjal()
	{
		UIStructure self = this;
		return "";
	}

	public String p_Subtitle_Step2;

	@MireMexInternalCodegenAPI
	public String _p_Subtitle_Step2_DefaultValue_xjal()
	{
		UIStructure self = this;
		return "";
	}

	public String p_Title_Step3;

	@MireMexInternalCodegenAPI
	public String _p_Title_Step3_DefaultValue_xjal()
	{
		UIStructure self = this;
		return "";
	}

	public String p_Subtitle_Step3;

	@MireMexInternalCodegenAPI
	public String _p_Subtitle_Step3_DefaultValue_xjal()
	{
		UIStructure self = this;
		return "";
	}

	/**
	 * Steps 4 and 5 hold titles like the first three, even though the default count is 3.
	 */
	public String p_Title_Step4;

	@MireMexInternalCodegenAPI
	public String _p_Title_Step4_DefaultValue_xjal()
	{
		UIStructure self = this;
		return "";
	}

	public String p_Subtitle_Step4;

	@MireMexInternalCodegenAPI
	public String _p_Subtitle_Step4_DefaultValue_xjal()
	{
		UIStructure self = this;
		return "";
	}

	public String p_Title_Step5;

	@MireMexInternalCodegenAPI
	public String _p_Title_Step5_DefaultValue_xjal()
	{
		UIStructure self = this;
		return "";
	}

	public String p_Subtitle_Step5;

	@MireMexInternalCodegenAPI
	public String _p_Subtitle_Step5_DefaultValue_xjal()
	{
		UIStructure self = this;
		return "";
	}

	/**
	 * p_IgnoreInitialPage defaults to false and p_InitialPage to null. The two are stored
	 * independently, so the starting state is a null page with the flag false.
	 */
	public boolean p_IgnoreInitialPage;

	@MireMexInternalCodegenAPI
	public boolean _p_IgnoreInitialPage_DefaultValue_xjal()
	{
		UIStructure self = this;
		return false;
	}

	public Page p_InitialPage;

	@MireMexInternalCodegenAPI
	public Page _p_InitialPage_DefaultValue_xjal()
	{
		UIStructure self = this;
		return null;
	}

	/**
	 * The log level is an int that defaults to 0; its range is not checked here.
	 */
	public int p_LogLevel;

	@MireMexInternalCodegenAPI
	public int _p_LogLevel_DefaultValue_xjal()
	{
		UIStructure self = this;
		return 0;
	}

	@Override
	public void setParametersToDefaultValues()
	{
		// The parent's defaults run first, then these 17 in declaration order. Each default comes
		// from its own method, so changing one default means changing only that method.
		super.setParametersToDefaultValues();
		p_ModelName = _p_ModelName_DefaultValue_xjal();
		p_ModelLogo = _p_ModelLogo_DefaultValue_xjal();
		p_ShowProgressRibbon = _p_ShowProgressRibbon_DefaultValue_xjal();
		p_NumSteps = _p_NumSteps_DefaultValue_xjal();
		p_Title_Step1 = _p_Title_Step1_DefaultValue_xjal();
		p_Subtitle_Step1 = _p_Subtitle_Step1_DefaultValue_xjal();
		p_Title_Step2 = _p_Title_Step2_DefaultValue_xjal();
		p_Subtitle_Step2 = _p_Subtitle_Step2_DefaultValue_xjal();
		p_Title_Step3 = _p_Title_Step3_DefaultValue_xjal();
		p_Subtitle_Step3 = _p_Subtitle_Step3_DefaultValue_xjal();
		p_Title_Step4 = _p_Title_Step4_DefaultValue_xjal();
		p_Subtitle_Step4 = _p_Subtitle_Step4_DefaultValue_xjal();
		p_Title_Step5 = _p_Title_Step5_DefaultValue_xjal();
		p_Subtitle_Step5 = _p_Subtitle_Step5_DefaultValue_xjal();
		p_IgnoreInitialPage = _p_IgnoreInitialPage_DefaultValue_xjal();
		p_InitialPage = _p_InitialPage_DefaultValue_xjal();
		p_LogLevel = _p_LogLevel_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		// Matching is exact and case-sensitive. p_NumSteps and p_LogLevel take any Number through
		// intValue, so a Double 4.7 becomes 4. p_ShowProgressRibbon and p_IgnoreInitialPage throw
		// on a null value when it is unboxed, and the other casts throw ClassCastException for a
		// wrong type.
		switch( _name_xjal )
		{
			case "p_ModelName": p_ModelName = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ModelLogo": p_ModelLogo = (ShapeImage) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ShowProgressRibbon": p_ShowProgressRibbon = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_NumSteps": p_NumSteps = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Title_Step1": p_Title_Step1 = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Subtitle_Step1": p_Subtitle_Step1 = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Title_Step2": p_Title_Step2 = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Subtitle_Step2": p_Subtitle_Step2 = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Title_Step3": p_Title_Step3 = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Subtitle_Step3": p_Subtitle_Step3 = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Title_Step4": p_Title_Step4 = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Subtitle_Step4": p_Subtitle_Step4 = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Title_Step5": p_Title_Step5 = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Subtitle_Step5": p_Subtitle_Step5 = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_IgnoreInitialPage": p_IgnoreInitialPage = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_InitialPage": p_InitialPage = (Page) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_LogLevel": p_LogLevel = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			// A name not matched above goes to the parent, and its return value reports whether
			// the name was known anywhere.
			default: return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String _name_xjal )
	{
		// int and boolean fields come back boxed as Integer and Boolean. The cast to T is
		// unchecked, so a wrong target type shows up only where the caller uses the value.
		switch( _name_xjal )
		{
			case "p_ModelName": return (T) (Object) p_ModelName;
			case "p_ModelLogo": return (T) (Object) p_ModelLogo;
			case "p_ShowProgressRibbon": return (T) (Object) p_ShowProgressRibbon;
			case "p_NumSteps": return (T) (Object) p_NumSteps;
			case "p_Title_Step1": return (T) (Object) p_Title_Step1;
			case "p_Subtitle_Step1": return (T) (Object) p_Subtitle_Step1;
			case "p_Title_Step2": return (T) (Object) p_Title_Step2;
			case "p_Subtitle_Step2": return (T) (Object) p_Subtitle_Step2;
			case "p_Title_Step3": return (T) (Object) p_Title_Step3;
			case "p_Subtitle_Step3": return (T) (Object) p_Subtitle_Step3;
			case "p_Title_Step4": return (T) (Object) p_Title_Step4;
			case "p_Subtitle_Step4": return (T) (Object) p_Subtitle_Step4;
			case "p_Title_Step5": return (T) (Object) p_Title_Step5;
			case "p_Subtitle_Step5": return (T) (Object) p_Subtitle_Step5;
			case "p_IgnoreInitialPage": return (T) (Object) p_IgnoreInitialPage;
			case "p_InitialPage": return (T) (Object) p_InitialPage;
			case "p_LogLevel": return (T) (Object) p_LogLevel;
			default: return super.getParameter( _name_xjal );
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Filled on the first call and cached in a static array shared by every UIStructure.
		// Callers get the same array each time, so changing its entries changes it for all later
		// callers.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_ModelName" );
			list.add( "p_ModelLogo" );
			list.add( "p_ShowProgressRibbon" );
			list.add( "p_NumSteps" );
			list.add( "p_Title_Step1" );
			list.add( "p_Subtitle_Step1" );
			list.add( "p_Title_Step2" );
			list.add( "p_Subtitle_Step2" );
			list.add( "p_Title_Step3" );
			list.add( "p_Subtitle_Step3" );
			list.add( "p_Title_Step4" );
			list.add( "p_Subtitle_Step4" );
			list.add( "p_Title_Step5" );
			list.add( "p_Subtitle_Step5" );
			list.add( "p_IgnoreInitialPage" );
			list.add( "p_InitialPage" );
			list.add( "p_LogLevel" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	public UIStructure( Engine engine, Agent owner, AgentList<? extends UIStructure> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public UIStructure()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends UIStructure> getPopulation()
	{
		// The unchecked cast returns the narrower population type that the constructor declares.
		return (AgentList<? extends UIStructure>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
