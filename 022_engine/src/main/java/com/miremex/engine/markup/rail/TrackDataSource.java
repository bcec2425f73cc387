/*
 * Declares what a track's data source reports: its cars, free space and trains, plus reservations
 * for agents and a block-toggle hook. IRailLibraryDataSourceFactory builds these from a
 * RailwayTrack.
 */
package com.miremex.engine.markup.rail;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.List;

public interface TrackDataSource extends Serializable {

    boolean isEmpty();

    int getNCars();

    Agent getFirstCar();

    Agent getLastCar();

    Agent getCar(int index);

    List<Agent> getCars();

    double getFreeSpace(boolean isFully);

    List<Agent> getTrains();

    void onToggleBlock();

    boolean isAvailableFor(Agent agent);

    void reserveFor(Agent... agents);

    List<Agent> getReservations();

    void cancelReservation();
}
