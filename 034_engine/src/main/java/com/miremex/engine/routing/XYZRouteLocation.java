/*
 * Mutable holder for a route location: a space, an optional level, network and network element,
 * and a position. Every constructor and every assign variant funnels into assign, which checks the
 * required fields and overwrites all five, so one instance can be refilled across repeated lookups
 * instead of allocating a new one. The convenience forms derive the space, and where available the
 * level and network, from the most specific object given.
 */
package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.AbstractNetwork;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;

import java.util.Objects;

/**
 * Route location expressed through x, y and z position.
 */
@MireMexInternalAPI
public class XYZRouteLocation implements IRouteLocation {
    /**
     * All context fields are transient, so serialization keeps only the position.
     */
    private transient Agent space;
    private transient Level level;
    private transient INetwork<?, ?> network;
    private transient INetworkMarkupElement networkElement;
    private Position position;

    /**
     * Level, network and element are left null; only space and position are required.
     */
    public XYZRouteLocation(Agent space, Position position) {
        this(space, null, null, null, position);
    }

    public XYZRouteLocation(Level level, Position position) {
        // The space comes from the level, so level must not be null.
        this(level.getSpace(), level, null, null, position);
    }

    public XYZRouteLocation(INetwork<?, ?> network, Position position) {
        // The level is filled only when the network itself has one; the element stays null.
        this(network.getSpace(), network instanceof HasLevel ? ((HasLevel) network).getLevel() : null, network, null, position);
    }

    public XYZRouteLocation(INetworkMarkupElement markupElement, Position position) {
        // The most complete form: space, level and network are all read from the element.
        this(markupElement.getSpace(),
                markupElement instanceof HasLevel ? ((HasLevel) markupElement).getLevel() : null,
                markupElement.getNetwork(),
                markupElement,
                position);
    }

    @MireMexInternalAPI
    public XYZRouteLocation(Agent space, Level level,
            INetwork<?, ?> network, INetworkMarkupElement networkElement, Position position) {
        // Delegates to assign so construction and reuse enforce the same null checks.
        XYZRouteLocation.assign(this, space, level, network, networkElement, position);
    }

    @Override
    public Agent getSpace() {
        return space;
    }

    @Override
    public Position getPosition() {
        // Returns the stored Position itself; changing it changes this location.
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
        return networkElement;
    }

    @Override
    public String toString() {
        // Prints names where the type offers one and falls back to the object's own string
        // otherwise.
        return getClass().getSimpleName() + "{" +
                "space=" + space.getName() +
                ", level=" + (level == null ? null : level.getName()) +
                ", network=" + (network instanceof AbstractNetwork ? ((AbstractNetwork)network).getName() : network) +
                ", networkElement=" + (networkElement instanceof AbstractMarkup ? ((AbstractMarkup) networkElement).getName() : networkElement) +
                ", position=" + position +
                '}';
    }

    /**
     * Each assign helper overwrites all five fields of the given location, so context left over
     * from an earlier use is set to null when the helper does not supply it.
     */
    @MireMexInternalAPI
    static XYZRouteLocation assignSpace(XYZRouteLocation location, Agent space, Position position) {
        return assign(location, space, null, null, null, position);
    }

    @MireMexInternalAPI
    static XYZRouteLocation assignLevel(XYZRouteLocation location, Level level, Position position) {
        return assign(location, level.getSpace(), level, null, null, position);
    }

    @MireMexInternalAPI
    static XYZRouteLocation assignNetwork(XYZRouteLocation location, INetwork<?, ?> network, Position position) {
        return assign(location, network.getSpace(), network instanceof HasLevel ? ((HasLevel) network).getLevel() : null,
                network, null, position);
    }

    @MireMexInternalAPI
    static XYZRouteLocation assignElement(XYZRouteLocation location, INetworkMarkupElement networkElement, Position position) {
        return assign(location, networkElement.getSpace(),
                networkElement instanceof HasLevel ? ((HasLevel) networkElement).getLevel() : null,
                networkElement.getNetwork(), networkElement, position);
    }

    @MireMexInternalAPI
    static XYZRouteLocation assign(XYZRouteLocation location, Agent space, Level level,
            INetwork<?, ?> network, INetworkMarkupElement networkElement, Position position) {
        // location, space and position must be non-null or NullPointerException is thrown; level,
        // network and element may be null.
        Objects.requireNonNull(location);
        Objects.requireNonNull(space);
        Objects.requireNonNull(position);

        location.space = space;
        location.level = level;
        location.network = network;
        location.networkElement = networkElement;
        // The position is stored by reference, not copied, so later changes to that Position
        // object show through this location.
        location.position = position;
        return location;
    }

    @Override
    public int hashCode() {
        // All five fields take part, matching equals; since assign rewrites them, the hash of a
        // reused location changes, so it should not sit as a key in a hash-based collection while
        // being reassigned.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((level == null) ? 0 : level.hashCode());
        result = prime * result + ((network == null) ? 0 : network.hashCode());
        result = prime * result + ((networkElement == null) ? 0 : networkElement.hashCode());
        result = prime * result + ((position == null) ? 0 : position.hashCode());
        result = prime * result + ((space == null) ? 0 : space.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        XYZRouteLocation other = (XYZRouteLocation) obj;
        if (level == null) {
            if (other.level != null) {
                return false;
            }
        } else if (!level.equals(other.level)) {
            return false;
        }
        if (network == null) {
            if (other.network != null) {
                return false;
            }
        } else if (!network.equals(other.network)) {
            return false;
        }
        if (networkElement == null) {
            if (other.networkElement != null) {
                return false;
            }
        } else if (!networkElement.equals(other.networkElement)) {
            return false;
        }
        if (position == null) {
            if (other.position != null) {
                return false;
            }
        } else if (!position.equals(other.position)) {
            return false;
        }
        if (space == null) {
            if (other.space != null) {
                return false;
            }
        } else if (!space.equals(other.space)) {
            return false;
        }
        return true;
    }

    private static final long serialVersionUID = 3745100766592821251L;
}
