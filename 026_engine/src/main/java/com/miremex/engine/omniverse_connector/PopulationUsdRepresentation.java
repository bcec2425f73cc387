/*
 * Represents a population of agents, or a single agent, in USD. One position watcher is registered
 * as an attribute provider and is exposed for basis and transform changes. Prims for a collection
 * are keyed by agent id.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.presentation.Shape;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * creates USD representation for all agents in population
 *
 * @param <C> Agent in a population type
 */
public class PopulationUsdRepresentation<C extends Agent> extends CollectionUsdRepresentation<C> {

    private final AgentPositionWatcher<C> positionWatcher;

    public PopulationUsdRepresentation(UsdContext context, C a, String primPath, String spacePath) {
        super(context, a, primPath, spacePath);
        positionWatcher = new AgentPositionWatcher<>(context);
        super.addAttrProvider(positionWatcher);
    }

    /**
     * Each agent's path key is its id as a decimal string, so agent 42 gets the key "42".
     */
    public PopulationUsdRepresentation(UsdContext context, Iterable<C> owner, List<String> selectedVariables, String spacePath) {
        super(context, owner, selectedVariables, spacePath, c -> Integer.toString(c.getId()));
        positionWatcher = new AgentPositionWatcher<>(context);
        super.addAttrProvider(positionWatcher);
    }

    /**
     * Convenience form for one selected variable, wrapped in a singleton list.
     */
    public PopulationUsdRepresentation(UsdContext context, Iterable<C> owner, String selectedVariable, String spacePath) {
        this (context, owner, Collections.singletonList(selectedVariable), spacePath);
    }

    @MireMexInternalAPI
    public void setBasis(AbstractPositionWatcher.BasisType basis) {
        // Forwarded to the shared watcher, so the basis applies to every agent's position.
        positionWatcher.setBasis(basis);
    }

    /**
     * Add listener which will change visibility state of the agents.
     *
     * @param visibilityProvider function provides the group to observe
     */
    public void addVisibilityListener(Function<C, Shape> visibilityProvider) {
        // Writes the "visibility" attribute for each agent from the shape the function returns. It
        // uses ShapeUsdRepresentation.isVisible, so a hidden ancestor group also hides the agent.
        addAttrUpdater("visibility", a -> AbstractUsdRepresentation.visibilityState(ShapeUsdRepresentation.isVisible(visibilityProvider.apply(a))));
    }

    /**
     * A null transformator is rejected here; otherwise it is added to the watcher that computes
     * every agent's position.
     */
    public void addPositionTransformator(Consumer<PositionAndScale> pst) {
        Objects.requireNonNull(pst);
        positionWatcher.addTransformator(pst);
    }



}
