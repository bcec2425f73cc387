package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelMarkup;

import java.util.Objects;

/**
 * Location defined by XYZ point.
 * 
 */
@MireMexInternalAPI
public class XYZRouteLocation implements IRouteLocation {
	/**
	 * Holds a fixed position; level, network and element are optional context and may be null.
	 */
	private static final long serialVersionUID = 3745100766592821251L;
	
	@MireMexCustomSerialization
	private final transient Agent space;
	@MireMexCustomSerialization
	private final transient Level level;
	@MireMexCustomSerialization
	private final transient INetwork<?,?> network;
	@MireMexCustomSerialization
	private final transient INetworkMarkupElement element;
	private final Position position;
	
	/**
	 * Creates location at given {@code position} in {@code space}.
	 * @param space - location's space
	 * @param position - location position
	 */
	public XYZRouteLocation(Agent space, Position position) {
		this(space, null, null, null, position);
	}
	/**
	 * Creates location at {@code position} on/at {@code level}.
	 * @param level - location level
	 * @param position - location position
	 */
	public XYZRouteLocation(Level level, Position position) {
		// The level must be non-null, since the space is taken from it; network and element stay
		// null.
		this(level.getSpace(), level, null, null, position);
	}
	/**
	 * Creates location at {@code position} in {@code network}
	 * @param network - location network
	 * @param position - loacation position 
	 */
	public XYZRouteLocation(INetwork<?,?> network, Position position) {
		// The level is derived only when the network is LevelMarkup; the element stays null.
		this(network.getSpace(), (network instanceof LevelMarkup) ? ((LevelMarkup) network).getLevel() : null, network, null, position);
	}
	/**
	 * Creates location at {@code position} on {@code element}. 
	 * @param element rail/resource pool element
	 * @param position location position
	 */
	public XYZRouteLocation(INetworkMarkupElement element, Position position) {
		// All context comes from the element, and the level is null unless the element is
		// LevelMarkup.
		this(element.getSpace(), (element instanceof LevelMarkup) ? ((LevelMarkup) element).getLevel() : null, element.getNetwork(), element, position);
	}
	
	@MireMexInternalAPI
	XYZRouteLocation(Agent space, Level level, INetwork<?,?> network, INetworkMarkupElement element, Position position) {
		Objects.requireNonNull(space);
		Objects.requireNonNull(position);
		this.space = space;
		this.level = level;
		this.network = network;
		this.element = element;
		this.position = position;
	}

	@Override
	public Agent getSpace() {
		return space;
	}

	@Override
	public Position getPosition() {
		// Returns the stored object itself, so changes to it also move this location.
		return position;
	}

	@Override
	public Level getLevel() {
		return level;
	}

	@Override
	public INetwork<?, ?> getNetwork() {
		return network;
	}

	@Override
	public INetworkMarkupElement getNetworkElement() {
		return element;
	}
}
