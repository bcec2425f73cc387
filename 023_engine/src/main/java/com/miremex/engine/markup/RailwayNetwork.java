/*
 * Gathers the railway tracks, switches and positions on track of one space into a single
 * aggregate. Elements can be added only before initialization. Each one gets a back-reference to
 * this network through setRailYard. When checkOwner runs, the three lists are replaced by
 * unmodifiable views, so the set of elements is frozen. The list getters and the unit conversions
 * need an initialized network. Pixel and meter conversions go through the owning agent.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

@SuppressWarnings("deprecation")
public class RailwayNetwork extends AbstractDrawableMarkupAggregator {
  private static final long serialVersionUID = -897041126840714279L;
  
  // serialization
  private List<RailwayTrack> tracks = new java.util.ArrayList<>();
  private List<RailwaySwitch> switches = new java.util.ArrayList<>();
  private List<PositionOnTrack> pointOnTracks = new java.util.ArrayList<>();
  
  /**
   * The network's height level, set by the constructors and returned by getZ.
   */
  private double zLevel = 0.0;
  private double scale;
  
  public RailwayNetwork(Agent space, String name, ShapeDrawMode drawMode, double z) {
    super(space,name,drawMode);
    zLevel = z;
  }
  
  public RailwayNetwork(Agent space, String name, com.miremex.engine.presentation.ShapeDrawMode drawMode, double z, boolean locked, boolean visible) {
    this(space,name,drawMode,z);
    this.locked = locked;
    this.visible = visible;
  }

  /**
   * Adds the elements and initializes at once, so the network is ready for use. The other
   * constructors need add calls followed by initialization.
   */
  public RailwayNetwork(Agent space, String name, com.miremex.engine.presentation.ShapeDrawMode drawMode, double z, boolean locked, boolean visible, AbstractRailwayMarkup... elements) {
    this(space,name,drawMode,z);
    this.locked = locked;
    this.visible = visible;
    addAll(elements);
    initialize();
  }
  
  public void addAll(AbstractRailwayMarkup... elements) {
    // Elements are sorted by runtime type. Any other type, or null, throws
    // IllegalArgumentException, and elements before it in the array stay added.
    for(AbstractRailwayMarkup element : elements) {
      if(element instanceof RailwayTrack) {
        add((RailwayTrack)element);
      } else if(element instanceof RailwaySwitch) {
        add((RailwaySwitch) element);
      } else  if(element instanceof PositionOnTrack) {
        add((PositionOnTrack)element);
      } else {
        throw new IllegalArgumentException("Unsupported element: "+element);
      }
    }
  }
  
  public Agent getSpace() {
    return owner;
  }
  
  public double getZ() {
    return zLevel;
  }

  public double getScale() {
    return scale;
  }
  
  public List<RailwayTrack> getTracks() {
    // Reading the lists before initialization is an error, because they are not yet frozen.
    requireInitialized();
    return tracks;
  }

  public List<RailwaySwitch> getSwitches() {
    requireInitialized();
    return switches;
  }

  public List<PositionOnTrack> getPointOnTracks() {
    requireInitialized();
    return pointOnTracks;
  }

  @Override
  void checkOwner() {
    super.checkOwner();
    // After this step, an add call would also fail on the unmodifiable list, not only on
    // requireNotInitialized.
    tracks = Collections.unmodifiableList(tracks);
    switches = Collections.unmodifiableList(switches);
    pointOnTracks = Collections.unmodifiableList(pointOnTracks);
  }

  @Override
  Stream<? extends AbstractMarkup> getMarkups() {
    // Streams the tracks first, then the switches, then the positions on track.
    return UtilitiesCollection.streamOfElements(tracks, switches, pointOnTracks);
  }

  public void add(RailwayTrack track) {
    // Each add method rejects calls after initialization, before changing the element or the list.
    requireNotInitialized();
    track.setRailYard(this);
    tracks.add(track);
  }

  public void add(RailwaySwitch element) {
    requireNotInitialized();
    element.setRailYard(this);
    switches.add(element);
  }

  public void add(PositionOnTrack element) {
    requireNotInitialized();
    element.setRailYard(this);
    pointOnTracks.add(element);
  }

  /**
   * Converts a pixel length to meters using the owning agent's scale.
   */
  public double pixelsToMeters(final double size) {
    requireInitialized();
    return getSpace().toLengthUnits(size, LengthUnits.METER);
  }

  public double metersToPixels(final double size) {
    requireInitialized();
    return getSpace().toPixels(size, LengthUnits.METER);
  }
}
