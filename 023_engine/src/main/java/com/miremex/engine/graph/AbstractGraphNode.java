package com.miremex.engine.graph;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract implementation of a node object that contains a set of infos.
 * <p>
 * This class acts like a map which keys are of type {@code String} and values are
 * of type {@link IGraphNodeInfo}.
 */
public abstract class AbstractGraphNode<T extends IGraphNodeInfo> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * One info per id; adding with an existing id replaces the old info.
	 */
	protected Map<String, T> infos;

	protected AbstractGraphNode()
	{
		infos = new HashMap<String, T>();
	}

	/**
	 * Check for info support for given id already contained in this object.
	 * @param id id of the info.
	 *@return true if the info is registered else false.
	 */
	public boolean isSupportedInfo( final String id ) 
	{
		return infos.containsKey(id);
	}

	/**
	 * Get info of the object.
	 * @param id id of the info.
	 * @return Info with specified id or null if there is no such.
	 */
	public <V extends T> V getInfo( final String id ) 
	{
		// Unchecked cast; a type mismatch surfaces as ClassCastException where the caller assigns
		// the result.
		return (V)infos.get(id);
	}

	/**
	 * Set the info of the object.
	 * @param id id of the info.
	 * @param info Info to set.
	 * @return Previous info with specified id or null.
	 */
	public <V extends T> V addInfo( final String id, final T info ) 
	{
		return (V)infos.put(id, info);
	}

	/**
	 * Remove the info specified by id. 
	 * @param id id of the info.
	 * @return Removed info or null if no such.
	 */
	public <V extends T> V removeInfo( final String id )
	{
		return (V)infos.remove(id);
	}
	
	/**
	 * Dispose data without delete instance.
	 * Calls {@link IGraphNodeInfo#dispose()} for each info.
	 */
	public void dispose() 
	{
		// Every info is disposed before the map is cleared, leaving the node empty but usable.
		for ( IGraphNodeInfo info : infos.values() )
			info.dispose();
		infos.clear();
	}
}
