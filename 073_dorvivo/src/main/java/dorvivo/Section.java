/*
 * Holds a section's name and its position in the navigation. setParametersToDefaultValues fills
 * both from their default methods. setParameter and getParameter then read and write them by name,
 * and any other name goes to NoLib_UIElement.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A section of the UI: a named group of pages at a position of the navigation.
 */
public class Section extends NoLib_UIElement
{
	public String p_Name;

	@MireMexInternalCodegenAPI
	public String _p_Name_DefaultValue_xjal()
	{
		Section self = this;
		return "Section";
	}

	public int p_Position;

	@MireMexInternalCodegenAPI
	public int _p_Position_DefaultValue_xjal()
	{
		Section self = this;
		// Position defaults to 1, and the name defaults to the word Section.
		return 1;
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		p_Name = _p_Name_DefaultValue_xjal();
		p_Position = _p_Position_DefaultValue_xjal();
	}

	/**
	 * Stores the named value and returns true, calling onChange only when asked to. A position
	 * given as any Number is truncated, so 2.6 stores 2. A name that is not a String throws
	 * ClassCastException.
	 */
	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Name": p_Name = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Position": p_Position = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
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
			case "p_Name": return (T) (Object) p_Name;
			case "p_Position": return (T) (Object) p_Position;
			default: return super.getParameter( _name_xjal );
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Built once, with the base class's names followed by p_Name and p_Position; every later
		// call returns the same array.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_Name" );
			list.add( "p_Position" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	public Section( Engine engine, Agent owner, AgentList<? extends Section> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Section()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Section> getPopulation()
	{
		return (AgentList<? extends Section>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
