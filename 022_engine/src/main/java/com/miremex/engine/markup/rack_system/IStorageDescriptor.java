/*
 * Declares the operations a rack storage exposes: side- and direction-specific access checks per
 * unit, shelf count, in-slot speed and shelf height settings, statistics, reservations, storing
 * and retrieving agents, cell lookup and free-space queries. Most addressing methods take a unit
 * and then optionally a bay, a shelf and a cell index, with overloads at each level of detail.
 */
package com.miremex.engine.markup.rack_system;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.markup.StorageSlot;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.List;

/**
 * Instances come from IRackSystemDescriptorFactory.create, which casts each one to Agent, so
 * implementations must also extend Agent.
 */
public interface IStorageDescriptor extends IRackSystemDescriptor {

    /**
     * The four access checks cover left or right side combined with adding or removing, each asked
     * per unit.
     */
    boolean isUnitAccessibleFromLeftAdd(int unit);

    boolean isUnitAccessibleFromRightAdd(int unit);

    boolean isUnitAccessibleFromLeftRemove(int unit);

    boolean isUnitAccessibleFromRightRemove(int unit);

    boolean unitHasAvailableCells(int unit, Agent agent);

    void onAgentStorage(Agent agent, StorageCell cell);

    void onAgentRetrieval(Agent agent, StorageCell cell);

    int getNumberOfShelves();

    void setNumberOfShelves(int numberOfShelves);

    /**
     * Speed and height accessors take a units argument, so the same stored value can be read or
     * written in whichever units the caller names.
     */
    double getInslotSpeed(SpeedUnits units);

    void setInslotSpeed(double value, SpeedUnits units);

    /**
     * A flag kept apart from the speed value, set through setSpecifiedInslotSpeed.
     */
    boolean isSpecifiedInslotSpeed();

    void setSpecifiedInslotSpeed(boolean isSpecified);

    double getShelfHeight(LengthUnits units);

    void setShelfHeight(double height, LengthUnits units);

    int capacity();

    int nStored();

    int nRetrieved();

    double utilization();

    void resetStats();

    boolean hasSpace(int unit, int bay, int slot);

    int nReserved();

    /**
     * Reservation can target a shelf here or a whole bay through the three-argument overload.
     * Release goes through unreserve, which takes only the agent.
     */
    void reserve(int unit, int bay, int shelf, Agent agent);

    void unreserve(Agent agent);

    /**
     * The reservedCells overloads narrow the query from unit to bay to shelf.
     */
    List<StorageCell> reservedCells(int unit, int bay, int shelf);

    List<StorageCell> reservedCells(int unit, int bay);

    List<StorageCell> reservedCells(int unit);

    /**
     * Fewer location arguments leave more of the placement to the implementation; the
     * four-argument form fixes unit, bay and shelf.
     */
    void store(Agent agent);

    void store(Agent agent, int unit);

    void store(Agent agent, int unit, int bay);

    void store(Agent agent, int unit, int bay, int shelf);

    void deactivateCells(int unit, int bay, int shelf);

    void deactivateCells(int unit, int bay);

    void deactivateCells(int unit);

    /**
     * Each retrieve overload returns the removed agent, with the search narrowed by the given
     * indexes.
     */
    Agent retrieve(int unit);

    Agent retrieve(int unit, int bay);

    Agent retrieve(int unit, int bay, int shelf);

    List<Agent> getAgentsInCell(int unit, int bay, int shelf, int cell);

    List<Agent> getAgents();

    boolean contains(Agent agent);

    List<StorageCell> getCells();

    boolean hasSpace();

    /**
     * nFreeCells is overloaded to count over the whole storage, a unit, a bay, or a single shelf
     * position.
     */
    int nFreeCells();

    boolean isFree(int unit, int bay, int shelf, int cell);

    List<StorageCell> freeCellsInSlot(int unit, int bay, int shelf);

    List<StorageCell> freeCellsInBay(int unit, int bay);

    List<StorageCell> freeCellsInUnit(int unit);

    StorageCell getRandomFreeCell();

    int size();

    void enableDebugAnimator(ShapeDrawMode mode);

    int nFreeCells(int unit, int bay);

    int nFreeCells(int unit);

    int nFreeCells(int unit, int bay, int j);

    StorageCell getCell(int unit, int bay, int j, int i);

    void reserve(int unit, int bay, Agent agent);

    /**
     * Looks up a cell by the agent it holds rather than by indexes; retrieveAgent also works from
     * the agent.
     */
    StorageCell getCell(Agent agent);

    Agent retrieveAgent(Agent agent);

    void enableGeometryAnimator();

    StorageSlot getSlotPointer(int u, int s, int f);
}
