/*
 * Read access to a track's cars: emptiness, count, first, last, indexed and all cars, and free
 * space by direction.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;

import java.util.List;

public interface TrackDataSource {

    boolean isEmpty();

    int getNCars();

    Agent getFirstCar();

    Agent getLastCar();

    Agent getCar(int pos);

    List<Agent> getCars();

    double getFreeSpace(boolean inverseDirection);

}
