/*
 * Holds the agents and obstacles located in one cell of a CellGrid, with lazily created lists and
 * a neighbor array fetched once from the grid. Adding an obstacle also records it in every
 * neighbor's neighborObjects list, so a cell can see obstacles held by adjacent cells, and
 * removing it takes it out of those lists. Agent additions and removals are announced to
 * registered PedCallbacks listeners as onArrive and onLeave, which is how CellDensity keeps its
 * density. dispose clears listeners and agents and drops the grid and bounds.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid cell with agents and objects
 */
@SuppressWarnings("serial")
final class GridCell implements Serializable {
	private static final long serialVersionUID = 1L;
    @MireMexCustomSerialization private transient CellGrid grid;
    /**
     * The transient collections start null and are created on first access by their getters, so
     * other code should read them through getAgents, getObjects and getNeighborObjects rather than
     * the fields.
     */
    @MireMexCustomSerialization private transient List<Agent> agents;
    @MireMexCustomSerialization private transient List<PedObstacle> objects;
    @MireMexCustomSerialization private transient List<PedObstacle> neighborObjects;
    @MireMexCustomSerialization private transient GridCell[] neighbors;
    /**
     * Unlike the agent and obstacle collections, the listener list is not transient and is created
     * in the constructor.
     */
    private List<PedCallbacks> listeners;
    private CellBounds params;
    private int row, column;

    protected GridCell(CellGrid grid, int row, int column, CellBounds params) {
        this.grid = grid;
        this.row = row;
        this.column = column;
        this.params = params;
        this.listeners = new ArrayList<PedCallbacks>(0);
    }

    protected final CellGrid getGrid() {
        return grid;
    }

    protected final int getRow() {
        return row;
    }

    protected final int getColumn() {
        return column;
    }

    protected final CellBounds getParams() {
        return params;
    }

    protected final List<Agent> getAgents() {
        if (agents == null) {
            agents = new ArrayList<Agent>();
        }
        return agents;
    }

    protected final List<PedObstacle> getObjects() {
        if (objects == null) {
            objects = new ArrayList<PedObstacle>();
        }
        return objects;
    }

    protected final List<PedObstacle> getNeighborObjects() {
        if (neighborObjects == null) {
            neighborObjects = new ArrayList<PedObstacle>();
        }
        return neighborObjects;
    }

    protected final GridCell[] getNeighbors() {
        if (neighbors == null) {
            // Fetched once from the grid and reused for every later obstacle add or remove.
            neighbors = grid.getNeighbours(getRow(), getColumn());
        }
        return neighbors;
    }

    protected final void addAgent(Agent agent) {
        getAgents().add(agent);
        notifyAgentAdded(agent);
    }

    protected final void removeAgent(Agent agent) {
        getAgents().remove(agent);
        // Listeners hear onLeave on every call whether or not the list held the agent, so callers
        // should remove only agents they added.
        notifyAgentRemoved(agent);
    }

    protected final void addObject(PedObstacle object) {
        getObjects().add(object);
        for (GridCell cell : getNeighbors()) {
            // The contains check keeps an obstacle listed once per neighbor even when several
            // adjacent cells hold it.
            if (!cell.getNeighborObjects().contains(object)) {
                cell.getNeighborObjects().add(object);
            }
        }
        notifyObjectAdded(object);
    }

    protected final void removeObject(PedObstacle object) {
        getObjects().remove(object);
        for (GridCell cell : getNeighbors()) {
            cell.getNeighborObjects().remove(object);
        }
        notifyObjectRemoved(object);
    }

    private void notifyAgentAdded(Agent agent) {
        for (int i = 0; i < listeners.size(); i++) {
            PedCallbacks listener = listeners.get(i);
            // Each listener gets one onArrive per added agent; the agent itself is not passed on.
            listener.onArrive();
        }
    }

    private void notifyAgentRemoved(Agent agent) {
        for (int i = 0; i < listeners.size(); i++) {
            PedCallbacks listener = listeners.get(i);
            listener.onLeave();
        }
    }

    private void notifyObjectAdded(PedObstacle object) {
        for (int i = 0; i < listeners.size(); i++) {
        	listeners.get(i);
        }
    }

    private void notifyObjectRemoved(PedObstacle object) {
        for (int i = 0; i < listeners.size(); i++) {
        	listeners.get(i);
        }
    }

    protected final void addListener(PedCallbacks listener) {
        listeners.add(listener);
    }

    protected final void removeListener(PedCallbacks listener) {
        listeners.remove(listener);
    }

    protected final void dispose() {
        listeners.clear();
        // Only agents are cleared here; the obstacle lists keep their contents.
        if (agents != null) agents.clear();
        grid = null;
        params = null;
    }

}// class
