package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.rail.IRailLibraryDataSourceFactory;
import com.miremex.engine.markup.rail.SwitchDataSource;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serial;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The {@code RailwaySwitch} is used for holding the information about possible railway paths that
 * agents can take based on the switch configuration. The API allows the developer to switch tracks
 * by specifying two tracks that agents can move from and to (e.g. trackstart and trackfinish).
 */
public class RailwaySwitch extends AbstractRailwayMarkup {
  @Serial
  private static final long serialVersionUID = 3490247508785288178L;

  /**
   * Squared distance, so a track end touches the switch point when it lies within 0.001 units of
   * it (0.001² = 1e-6).
   */
  private static final double LENGTH_EPSILON = 1e-3;

  private static final double POINT_TOLERANCE_SQ = 1e-6;
  /**
   * A cosine above this value marks an acute angle between two outward track directions. A right
   * angle, whose cosine is about 0, does not count as acute.
   */
  private static final double ANGLE_EPSILON = 1e-5;

  private double originX;
  private double originY;
  private double originZ;

  private double radius = 1;
  /**
   * Counts only real state changes; reselecting the current state leaves it unchanged.
   */
  private int toggleCount;
  private Color selectionColor = UtilitiesColor.markupDefaultSwitchPath;

  private Paint color = UtilitiesColor.markupDefaultSwitch;

  /**
   * Data source for communication with rail library.
   */
  @MireMexCustomSerialization
  private transient SwitchDataSource dataSource;

  /**
   * Filled once by doInitialize. Index 0 is the initial state, and toggle() cycles through the
   * list in this order.
   */
  private List<SwitchState> states = new ArrayList<>();
  @MireMexCustomSerialization
  private transient SwitchState currentState;
  @MireMexCustomSerialization
  private transient List<RailwayTrack> tracks = new ArrayList<>();
  @MireMexCustomSerialization
  private transient IRailwaySwitchType switchType = IRailwaySwitchType.createAllToAll();

  public RailwaySwitch() {
    dataSource = (SwitchDataSource) IRailLibraryDataSourceFactory.create(this, true);
  }

  @Deprecated
  public RailwaySwitch(Agent me, ShapeDrawMode modeUse, boolean displayPropertiesInPresentation) {
    super(me, modeUse, displayPropertiesInPresentation);
    dataSource = (SwitchDataSource) IRailLibraryDataSourceFactory.create(this, true);
  }

  /**
   * General constructor.
   */
  @MireMexInternalCodegenAPI
  public RailwaySwitch(Agent me, ShapeDrawMode modeUse, boolean displayPropertiesInPresentation,
                       double radius,
                       Color selectionColor, Paint color, IRailwaySwitchType type, RailwayTrack... tracks) {
    super(me, modeUse, displayPropertiesInPresentation);
    this.radius = radius;
    this.color = color;
    this.selectionColor = selectionColor;
    setTracks(tracks);
    setType(type);
    dataSource = (SwitchDataSource) IRailLibraryDataSourceFactory.create(this, true);
  }

  /**
   * Main railway switch constructor.
   *
   * @param me                              The palette's "parent" agent.
   * @param modeUse                         How to draw the palette in the presentation.
   * @param displayPropertiesInPresentation Whether to display the palette's parent (if any)
   *                                        properties.
   * @param radius                          the radius of the switch
   * @param selectionColor                  The color to draw the palette when its parent is
   *                                        selected.
   * @param color                           The color to draw the palette.
   * @param main                            main track connected to the switch
   * @param alternatives                    optional alternative tracks connected to the switch
   * @deprecated left only for backward compatibility
   */
  @MireMexInternalAPI
  @Deprecated
  public RailwaySwitch(Agent me, ShapeDrawMode modeUse, boolean displayPropertiesInPresentation,
                       double radius,
                       Color selectionColor, Paint color, RailwayTrack main, RailwayTrack... alternatives) {
    this(me, modeUse, displayPropertiesInPresentation, radius, selectionColor, color, IRailwaySwitchType.createAllToAll(), prependTrack(main, alternatives));
  }

  /**
   * Puts the main track first, e.g. main A with alternatives [B, C] gives [A, B, C]. Three-track
   * switches are reordered again during initialization.
   */
  private static RailwayTrack[] prependTrack(RailwayTrack main, RailwayTrack[] alternatives) {
    RailwayTrack[] tracks = new RailwayTrack[alternatives.length + 1];
    Arrays.setAll(tracks, i -> i == 0 ? main : alternatives[i - 1]);
    return tracks;
  }

  @MireMexInternalAPI
  public SwitchDataSource getDataSource() {
    return dataSource;
  }

  @Override
  void setRedColor() {
    setColor(UtilitiesColor.red);
  }

  /**
   * Sets the tracks connected to the switch
   *
   * @param tracks the tracks connected to the switch
   */
  public void setTracks(RailwayTrack... tracks) {
    // Appends to any tracks already set instead of replacing them. Like the type setters, this is
    // allowed only before initialization.
    checkNotInitialized();
    Collections.addAll(this.tracks, tracks);
  }

  /**
   * Sets switch type.
   *
   * @see #setAllToAllType()
   * @see #setSingleSlipType(RailwayTrack)
   * @see #setDoubleSlipType()
   */
  @MireMexInternalAPI
  public void setType(IRailwaySwitchType switchType) {
    checkNotInitialized();
    this.switchType = switchType;
  }

  /**
   * Sets switch type to single slip.
   * In this case switch will have a single switching track.
   * Vehicle can either leave switch on its regular tracks (that are opposite to switching one),
   * or enter by switching track when its switched, and leave by when un-switched, and vice versa.
   */
  public void setSingleSlipType(RailwayTrack switchingTrack) {
    checkNotInitialized();
    switchType = IRailwaySwitchType.createSingleSlip(switchingTrack);
  }

  /**
   * Sets switch type to double slip.
   * Vehicle can enter switch on any track and exit on any track of opposite side (except for U turn case).
   */
  public void setDoubleSlipType() {
    checkNotInitialized();
    switchType = IRailwaySwitchType.createDoubleSlip();
  }

  /**
   * Sets switch type to all to all.
   * Vehicle can enter and exit switch on any track, except for U turns.
   */
  public void setAllToAllType() {
    checkNotInitialized();
    switchType = IRailwaySwitchType.createAllToAll();
  }

  /**
   * Sets the tracks connected to the switch (either 1 or 2 alternative tracks are allowed)
   *
   * @param track             The main track connected to the switch
   * @param alternativeTracks Alternative tracks connected to the switch
   * @deprecated Individual methods for setting the preferred track and register switch tracks are
   * left only for backward compatibility
   */
  @Deprecated
  public void setSwitch(RailwayTrack track, RailwayTrack... alternativeTracks) {
    checkNotInitialized();
    if (track == null) {
      error("Argument 'track' is null");
    }
    if (alternativeTracks == null) {
      error("Argument 'alternativeTracks' is null");
    }
    if (alternativeTracks.length == 0 || alternativeTracks.length > 2) {
      error("Method setSwitch is only applicable to a switch with 1 or 2 alternative tracks. Please check that this switch has three connected tracks");
    }

    // Replaces any previously set tracks. Null alternatives are dropped, so the main track stays
    // at index 0.
    tracks = new ArrayList<>(1 + alternativeTracks.length);
    tracks.add(track);
    for (RailwayTrack t : alternativeTracks) {
      if (t != null) {
        tracks.add(t);
      }
    }
  }

  /**
   * Moves the main track to the first position and shifts two others, so that first two tracks
   * correspond to straight route and the last (3rd) track corresponds to turn route.
   *
   * @param connected list of connected tracks in arbitrary order
   * @return list of ordered tracks as described above
   */
  private List<RailwayTrack> orderTracks(List<RailwayTrack> connected) {
    // Finds the main track of a three-track switch. The two diverging tracks leave the switch in
    // similar directions (acute angle, positive cosine), while the main track is obtuse to both.
    // The result order is the main track, then the other two.
    if (connected.size() != 3) {
      error("Internal error. Cannot perform ordering on more than 3 tracks");
    }
    // cosines of angles between tracks
    double c01 = Math.cos(Math.abs(ErrorLogger.normalizeAngle(getTrackAngle(connected.get(0)) - getTrackAngle(connected.get(1)))));
    double c12 = Math.cos(Math.abs(ErrorLogger.normalizeAngle(getTrackAngle(connected.get(1)) - getTrackAngle(connected.get(2)))));
    double c20 = Math.cos(Math.abs(ErrorLogger.normalizeAngle(getTrackAngle(connected.get(2)) - getTrackAngle(connected.get(0)))));
    // angle is acute if cos > 0
    if ((c01 > ANGLE_EPSILON && c12 > ANGLE_EPSILON) || (c12 > ANGLE_EPSILON && c20 > ANGLE_EPSILON) || (c20 > ANGLE_EPSILON && c01 > ANGLE_EPSILON)) {
      error("Cannot initialize switch with the current set of connected tracks");
    }

    // Tracks 0 and 1 diverge, so track 2 is main: [A, B, C] becomes [C, A, B].
    if (c01 > ANGLE_EPSILON) {
      return Arrays.asList(connected.get(2), connected.get(0), connected.get(1));
    } else if (c20 > ANGLE_EPSILON) {
      // Tracks 2 and 0 diverge, so track 1 is main: [A, B, C] becomes [B, A, C].
      return Arrays.asList(connected.get(1), connected.get(0), connected.get(2));
    } else if (c01 < ANGLE_EPSILON && c12 < ANGLE_EPSILON && c20 < ANGLE_EPSILON) {
      // no acute angle between any of the tracks
      me.warning("The switch %s supports movement from track %s to either track %s or track %s and vice versa. The movement between track %s and track %s is not supported.", getName(),
                 connected.get(0).getName(), connected.get(1).getName(), connected.get(2).getName(), connected.get(1).getName(), connected.get(2).getName());
    }
    // Reached when tracks 1 and 2 diverge, which means track 0 is already main, or when no pair is
    // acute. The input order is kept in both cases.
    return Arrays.asList(connected.get(0), connected.get(1), connected.get(2));
  }

  /**
   * Gives the direction in which the track leaves the switch, taken from the segment that touches
   * it. It reads the start/end switch links set by initializeGeometry, so it must not run before
   * them.
   */
  private double getTrackAngle(RailwayTrack t) {
    boolean start = t.getStartSwitch() == this;
    MarkupSegment segment = start ? t.getSegment(0) : t.getSegment(t.getSegmentCount() - 1);
    if (segment instanceof MarkupSegmentLine) {
      double ox = start ? segment.getStartX() : segment.getEndX();
      // For a track ending here the vector is reversed, so it still points away from the switch.
      double ex = start ? segment.getEndX() : segment.getStartX();
      double oy = start ? segment.getStartY() : segment.getEndY();
      double ey = start ? segment.getEndY() : segment.getStartY();
      // The arguments are (dx, dy), so angle 0 points along +y and π/2 along +x. This file only
      // uses differences between these angles.
      return Math.atan2(ex - ox, ey - oy); // counter-clockwise
    } else if (segment instanceof MarkupSegmentArc) {
      double angle = start ? ((MarkupSegmentArc) segment).getStartAngle() : ((MarkupSegmentArc) segment).getEndAngle();
      return ErrorLogger.normalizeAngle(Math.PI - angle);
    } else {
      error("Internal error: cannot determine track angle");
    }
    // Returned only if error returns control.
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Selects the tracks whose outward direction differs from forTrack's by more than 90°; these are
   * the candidate through routes. forTrack itself differs by 0 and is never included.
   */
  private List<RailwayTrack> findObtuseAngleTracks(RailwayTrack forTrack) {
    double angle = getTrackAngle(forTrack);
    return tracks.stream().filter(t -> Math.abs(ErrorLogger.normalizeAngle(angle - getTrackAngle(t))) > (Math.PI / 2))
            .collect(Collectors.toList());
  }

  /**
   * Creates one state per unordered obtuse pair. Each state stores both directions, so the
   * stateExists check skips the reverse pair. For example, four tracks with two obtuse partners
   * each give 8 ordered pairs and 4 states.
   */
  private void buildAllToAllStates() {
    List<RailwayTrack> selected = new ArrayList<>();
    for (RailwayTrack track : tracks) {
      for (RailwayTrack edge : findObtuseAngleTracks(track)) {
        if (!stateExists(edge, track)) {
          states.add(new SwitchState(new Pair<>(track, edge)));
        }
      }
    }
  }

  /**
   * Produces exactly two states. The first is switching↔regular. The toggled one joins each of
   * those two tracks to its other obtuse partner.
   */
  private void buildSingleSlipStates() {
    if (tracks.size() != 4) {
      error("Cannot initialize switch as a Single Slip Switch. The number of connected tracks should be equal to 4");
    }
    RailwayTrack switchingTrack = ((IRailwaySwitchType.SingleSlipType) switchType).switchingTrack;
    if (switchingTrack == null) {
      error("Switching track of the Single Slip switch is not specified");
    }
    if (!tracks.contains(switchingTrack)) {
      error("Switching track of the Single Slip switch is not connected to the switch");
    }
    // filter tracks where there's at most 2 possible movements (both ways)
    Map<RailwayTrack, List<RailwayTrack>> feasible = new LinkedHashMap<>();
    for (RailwayTrack track : tracks) {
      feasible.put(track, findObtuseAngleTracks(track));
      if (feasible.get(track).size() > 2) {
        error("Cannot initialize switch as 'Single Slip' with current configuration of connected tracks. One (or more) track(s) has(ve) more than 2 possible connections.");
      }
    }
    if (feasible.get(switchingTrack).size() != 2) {
      error("Cannot initialize switch as 'Single Slip' with current configuration of connected track");
    }
    // check regular tracks
    RailwayTrack regular = feasible.get(switchingTrack).stream()
            .filter(t -> t != findSecondNearestTrack(switchingTrack)).findFirst().get();
    // The regular track is the switching track's obtuse partner that is not second in angular
    // order from it. Like the switching track, it must have exactly two partners.
    if (feasible.get(regular).size() != 2) {
      error("Cannot initialize switch as 'Single Slip' with current configuration of connected track");
    }

    // Build first non-switched state
    states.add(new SwitchState(new Pair<>(switchingTrack, regular)));

    // Build toggled state
    List<Pair<RailwayTrack, RailwayTrack>> toggled = new ArrayList<>();
    // For example, switching S with partners R and P, and R with partners S and Q, give the states
    // [S↔R] and [S↔P, R↔Q].
    for (RailwayTrack t : feasible.get(switchingTrack)) {
      if (t == regular) continue; // skip non-switched pair
      toggled.add(new Pair<>(switchingTrack, t));
    }
    for (RailwayTrack t : feasible.get(regular)) {
      if (t == switchingTrack) continue; // skip non-switched pair
      toggled.add(new Pair<>(regular, t));
    }
    states.add(new SwitchState(toggled));
  }

  /**
   * Sorts the other tracks by normalized angle from the given track and returns the second one.
   * This needs at least two other tracks, which the four-track check guarantees.
   */
  private RailwayTrack findSecondNearestTrack(RailwayTrack theMostCentral) {
    return tracks.stream().filter(t -> t != theMostCentral)
            .sorted(Comparator.comparing(t -> ErrorLogger.normalizeAnglePositive(getTrackAngle(t) - getTrackAngle(theMostCentral))))
            .skip(1)
            .findFirst().get();
  }

  /**
   * Each of the four tracks must have exactly two obtuse partners. The all-to-all build then
   * yields four states of one bidirectional pair each.
   */
  private void buildDoubleSlipStates() {
    if (tracks.size() != 4) {
      errorFormatted("Cannot initialize switch %s as a Double Slip Switch. The number of connected tracks should be equal to 4", getName());
    }
    // every track should have exactly 2 obtuse angle tracks
    for (RailwayTrack track : tracks) {
      if (findObtuseAngleTracks(track).size() != 2) {
        errorFormatted("Cannot initialize switch %s as 'Double Slip' with current configuration of connected tracks", getName());
      }
    }

    // now we can build states using regular bidirectional approach
    buildAllToAllStates();
  }

  /**
   * Builds two states sharing the main track at index 0: main↔tracks[1] first, which becomes the
   * initial state, then main↔tracks[2]. Slip types need four tracks, so any other type is
   * rejected.
   */
  private void buildThreeTrackStates() {
    if (tracks.size() != 3) {
      error("Internal error. Cannot initialize 1-2 switch with more than 3 connected tracks");
    }

    if (switchType.getType() != RailwaySwitchType.RAILWAY_SWITCH_ALL_TO_ALL) {
      errorFormatted("Cannot initialize switch %s as a Single/Double Slip Switch. The number of connected tracks should be equal to 4", getName());
    }

    // Order tracks for compatibility with setSwitch method
    tracks = orderTracks(tracks);

    // Build two default states
    states.add(new SwitchState(new Pair<>(tracks.get(0), tracks.get(1))));
    states.add(new SwitchState(new Pair<>(tracks.get(0), tracks.get(2))));
  }

  /**
   * initializeGeometry must run first. It registers the start/end switch links that getTrackAngle
   * reads while the states are built.
   */
  @Override
  void doInitialize() {
    super.doInitialize();
    initializeGeometry();

    // Three tracks always take the main/alternative layout, whatever the switch type, so
    // getMainTrack and the other deprecated methods find the main track at index 0.
    if (tracks.size() == 3) {
      buildThreeTrackStates();
      currentState = states.get(0);
      return;
    }

    switch (switchType.getType()) {
      case RAILWAY_SWITCH_ALL_TO_ALL:
        buildAllToAllStates();
        break;
      case RAILWAY_SWITCH_SINGLE_SLIP:
        buildSingleSlipStates();
        break;
      case RAILWAY_SWITCH_DOUBLE_SLIP:
        buildDoubleSlipStates();
        break;
    }
    // states.get(0) below needs at least one state.
    if (states.isEmpty()) {
      error("Could not initialize any states for the switch. Possibly there are no obtuse angles between connected tracks.");
    }
    currentState = states.get(0);
  }

  /**
   * Looks for a point where all connected tracks meet, sets this switch as start or finish switch
   * of corresponding tracks.
   */
  private void initializeGeometry() {
    // Tries the start and then the end of track 0 as the switch point, and every other track must
    // touch it with one of its ends. directions[i] is true when track i starts at the switch.
    if (tracks.contains(null)) {
      error("Error during switch initialization: switch tracks cannot be null");
    }
    // Assume that switch is located at the beginning or the end of the first track and look how all tracks
    // connect to that point.

    Point[] startPoints = new Point[]{tracks.get(0).startPoint(), tracks.get(0).endPoint()};
    Point origin = null;
    boolean[] directions = new boolean[tracks.size()];
    // for all start points, try matching them with other tracks
    for (int i = 0; i < startPoints.length; ++i) {
      directions[0] = (i == 0);
      origin = startPoints[i];
      // find whether all other tracks touch origin at one of their ends.
      for (int j = 1; j < tracks.size(); ++j) {
        // A track whose ends both touch the origin is treated as starting here.
        directions[j] = origin.distanceSq(tracks.get(j).startPoint()) <= POINT_TOLERANCE_SQ;
        if (!directions[j] && origin.distanceSq(tracks.get(j).endPoint()) > POINT_TOLERANCE_SQ) {
          origin = null;
          break;
        }
      }
      // all other tracks touched origin, so our assumption was correct.
      if (origin != null) {
        break;
      }
    }
    if (origin == null) {
      error("Error during switch initialization: couldn't find matching point on connected track");
    }
    originX = origin.x;
    originY = origin.y;
    // z is taken from the first track at the end touching the switch
    double offset = directions[0] ? 0 : tracks.get(0).length();
    Position buffer = new Position();
    originZ = tracks.get(0).getPositionAtOffset(offset, buffer).z;

    // register this switch as start or end switch of all tracks
    for (int i = 0; i < directions.length; i++) {
      if (directions[i]) {
        tracks.get(i).setStartSwitch(this);
      } else {
        tracks.get(i).setEndSwitch(this);
      }
    }
  }

  /**
   * Returns the switch x coordinate.
   *
   * @return the switch x coordinate.
   */
  public double getX() {
    return originX;
  }

  /**
   * Returns the switch y coordinate.
   *
   * @return the switch y coordinate.
   */
  public double getY() {
    return originY;
  }

  /**
   * Returns the switch z coordinate.
   *
   * @return the switch z coordinate.
   */
  public double getZ() {
    return originZ;
  }

  /**
   * Returns the radius of the rail switch.
   *
   * @return radius of the rail switch
   */
  public double getRadius() {
    return radius;
  }

  /**
   * Sets the radius of the rail switch.
   *
   * @param radius new radius
   */
  public void setRadius(double radius) {
    if (radius == this.radius) {
      return;
    }
    // Both flags are marked because appendAttributes places the path points radius away from the
    // switch.
    this.radius = radius;
    markChanged(PresentationProperties.APPEARANCE);
    markChanged(PresentationProperties.PATHS);
  }

  /**
   * Returns the color to draw switch paths in the presentation, shown when the switch is selected.
   *
   * @return The color to draw markup paths in the presentation.
   * @see #setSelectionColor(Color)
   */
  public Color getSelectionColor() {
    return selectionColor;
  }

  /**
   * Sets the color to draw switch paths in the presentation, shown when the switch is selected.
   *
   * @param selectionColor The color to draw paths in the presentation.
   * @see #getSelectionColor()
   */
  public void setSelectionColor(Color selectionColor) {
    if (Objects.equals(selectionColor, this.selectionColor)) {
      return;
    }
    this.selectionColor = selectionColor;
    markChanged(PresentationProperties.APPEARANCE);
  }

  /**
   * Returns the color of this switch.
   *
   * @return color of this switch
   */
  public Paint getColor() {
    return color;
  }

  /**
   * Sets the color of this switch.
   *
   * @param color new color of the switch
   */
  public void setColor(Paint color) {
    if (Objects.equals(color, this.color)) {
      return;
    }
    this.color = color;
    markChanged(PresentationProperties.APPEARANCE);
  }

  /**
   * Returns the number of times the switch has been toggled from the start of the model run.
   *
   * @return number of times the switch was set to another direction after the model start.
   */
  public int getToggleCount() {
    return toggleCount;
  }

  /**
   * Returns the main track, which is supposed to be the one that lies on the straight line through
   * the diverging tracks.
   *
   * @return The main track connected to the railway switch.
   * @deprecated This method is only applicable to old switches. For backward compatibility only.
   */
  @Deprecated
  public RailwayTrack getMainTrack() {
    return tracks.get(0);
  }

  /**
   * Returns the alternative tracks connected to the switch.
   * <p>
   * List of alternative tracks is non-modifiable, and attempts to modify it will result in error.
   *
   * @return The alternative tracks connected to the switch.
   * @deprecated This method is only applicable to old switches. For backward compatibility only.
   */
  @Deprecated
  public List<RailwayTrack> getAlternativeTracks() {
    // Copies first, so the removal and the returned read-only list never touch the switch's own
    // tracks.
    List<RailwayTrack> alternative = new ArrayList<>(tracks);
    alternative.remove(0);
    return Collections.unmodifiableList(alternative);
  }

  /**
   * Returns the list of tracks connected to the switch.
   *
   * @return the list of tracks connected to the switch.
   */
  public List<RailwayTrack> getTracks() {
    return Collections.unmodifiableList(tracks);
  }

  /**
   * Returns the i-th track connected to the switch.
   *
   * @param i index of the track
   * @return the i-th track connected to the switch.
   */
  public RailwayTrack getTrack(int i) {
    requireInitialized();
    return tracks.get(i);
  }

  /**
   * Returns the track, which is currently set for switch.
   *
   * @return The currently set track, This method is only applicable to old switches. For backward compatibility only.
   * @deprecated replaced by {@link #nextTrack(RailwayTrack)} and
   * {@link #connectTracks(RailwayTrack, RailwayTrack)} methods.
   */
  @Deprecated
  public RailwayTrack getSelectedTrack() {
    // In a three-track switch both states contain the main track, so this returns the alternative
    // of the current state without toggling.
    if (tracks.size() > 3) {
      error("Method getSelectedTrack is only applicable to 1-2 or 1-1 switches");
    }
    requireInitialized();
    return nextTrack(getMainTrack());
  }

  /**
   * Sets the currently selected track for agents to transfer to.
   *
   * @param track The track to set for agents.
   * @deprecated This method is only applicable to old switches. For backward compatibility only.
   */
  @Deprecated
  public void setSelectedTrack(RailwayTrack track) {
    requireInitialized();
    if (tracks.size() > 3) {
      error("Method 'isTrailingPoint(RailwayTrack from)' is only applicable to 1-2 or 1-1 switches");
    }
    if (!tracks.contains(track) || track == getMainTrack()) {
      errorFormatted("The track %s is not connected to the switch '%s' or it is its main track", track.getName(), getName());
    }
    connectTracks(getMainTrack(), track);
  }

  /**
   * Returns an arbitrary ordered list of tracks vehicle can go from on a given track
   *
   * @return arbitrary ordered list of available tracks from a given track (i.e. trackStart)
   */
  public List<RailwayTrack> getAvailableTracks(RailwayTrack from) {
    requireInitialized();
    List<RailwayTrack> tracks = new ArrayList<>();
    // Each state contributes at most its first transition from `from`. The order follows the
    // states list, not geometry.
    for (SwitchState state : states) {
      for (Pair<RailwayTrack, RailwayTrack> pair : state.pairs) {
        if (pair.getFirst() == from) {
          tracks.add(pair.getSecond());
          break;
        }
      }
    }
    return tracks;
  }

  /**
   * Returns whether there is a switch path between the given tracks.
   * <p>
   * Note that A -> B and B -> A are considered to be two different paths
   *
   * @param from The track to check outgoing paths from.
   * @param to   The track to check path to.
   * @return {@code true} if {@code from} is connected to {@code to}, {@code false} otherwise.
   */
  public boolean stateExists(RailwayTrack from, RailwayTrack to) {
    if (findState(from, to) != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Tries to find a state that has info regarding tracks from -> to
   *
   * @param from outgoing track
   * @param to   incoming track
   * @return state that has info regarding tracks from -> to or null otherwise
   */
  SwitchState findState(RailwayTrack from, RailwayTrack to) {
    // Returns the first matching state in list order. Every state stores both directions, so a
    // match for (from, to) implies one for (to, from) in the same state.
    for (SwitchState state : states) {
      for (Pair<RailwayTrack, RailwayTrack> pair : state.pairs) {
        if (pair.getFirst() == from && pair.getSecond() == to) {
          return state;
        }
      }
    }
    return null;
  }

  /**
   * Reselecting the current state does nothing: no toggle count, no data source notification and
   * no repaint.
   */
  void selectState(SwitchState newState) {
    requireInitialized();
    if (currentState == newState) {
      return;
    }
    if (!states.contains(newState)) {
      errorFormatted("Internal error during switch %s state selection", getName());
    }
    currentState = newState;
    toggleCount++;
    // Without a data source the toggle cannot be reported, so the rail library error is raised.
    if (dataSource == null) {
      IRailLibraryDataSourceFactory.throwRailLibNotLoadedError();
    }
    dataSource.onToggle();
    markChanged(PresentationProperties.PATHS);
  }

  /**
   * Tries to make a switch transit between two specific tracks
   *
   * @param from outgoing track
   * @param to   incoming track
   */
  public void connectTracks(RailwayTrack from, RailwayTrack to) {
    requireInitialized();
    SwitchState newState = findState(from, to);
    if (newState == null) {
      errorFormatted("There is no state for %s that connects %s and %s", getName(), from.getName(), to.getName());
    }
    selectState(newState);
  }

  /**
   * Toggles switch to the next state in the states list.
   * If current state is last in the list, transits to the first one.
   */
  public void toggle() {
    requireInitialized();
    // Wraps around: with 3 states, index 2 goes to 0, and a two-state switch alternates.
    int nextStateIndex = (states.indexOf(currentState) + 1) % states.size();
    selectState(states.get(nextStateIndex));
  }

  /**
   * Returns the track a vehicle coming from the given track goes to, using the current state if it
   * allows movement from that track, otherwise the first state that does. If the given track is not
   * connected to the switch, an error is thrown to the engine.
   *
   * @param from Track that is connected to the switch
   * @return the next track
   */
  public RailwayTrack nextTrack(RailwayTrack from) {
    // Does not change the state. A vehicle coming from a track missing in the current state gets
    // its track from the first state that has one.
    requireInitialized();
    SwitchState newState = findNextFeasibleState(from);
    for (Pair<RailwayTrack, RailwayTrack> pair : newState.pairs) {
      if (pair.getFirst() == from) {
        return pair.getSecond();
      }
    }
    errorFormatted("The track %s is not connected to the switch '%s'", from.getName(), getName());
    return null;
  }

  /**
   * Returns a track vehicle will go to if arrives from a given one with current switch state
   *
   * @param on the "from" track
   * @return next track or null if current state is not feasible for a given track
   */
  public RailwayTrack currentStateNextTrack(RailwayTrack on) {
    requireInitialized();
    for (Pair<RailwayTrack, RailwayTrack> particularConnection : currentState.pairs) {
      if (particularConnection.getFirst() == on) {
        return particularConnection.getSecond();
      }
    }
    return null;
  }

  /**
   * Prefers the current state so that no toggle is needed. Otherwise it takes the first state in
   * list order with a transition from `from`. A track that is not connected finds none and raises
   * an error.
   */
  private SwitchState findNextFeasibleState(RailwayTrack from) {
    // first, try to stay in the current state
    for (Pair<RailwayTrack, RailwayTrack> pair : currentState.pairs) {
      if (pair.getFirst() == from) {
        return currentState;
      }
    }
    // otherwise take the first state with a transition from the given track
    for (SwitchState state : states) {
      for (Pair<RailwayTrack, RailwayTrack> pair : state.pairs) {
        if (pair.getFirst() == from) {
          return state;
        }
      }
    }
    error("Internal error: could not find feasible state");
    return null;
  }

  /**
   * Sets the next feasible state for a vehicle going from a given track
   *
   * @param from track a vehicle is on
   */
  @MireMexInternalAPI
  public void setNextFeasibleState(RailwayTrack from) {
    requireInitialized();
    // Switches only when the current state has no transition from `from`.
    selectState(findNextFeasibleState(from));
  }

  /**
   * Whether vehicle coming from a given track can switch to other tracks.
   *
   * @param from The track vehicle is on.
   * @return {@code true} if it is possible to switch tracks, {@code false} otherwise.
   */
  public boolean isTrailingPoint(RailwayTrack from) {
    requireInitialized();
    if (!tracks.contains(from)) {
      errorFormatted("The track %s is not connected to the switch '%s'", from.getName(), getName());
    }

    if (tracks.size() > 3) {
      error("Method 'isTrailingPoint(RailwayTrack from)' is only applicable to 1-2 or 1-1 switches");
    }

    // Main track is not trailing point, everything else is
    if (from == getMainTrack()) return false;
    return true;
  }

  /**
   * Whether the specified track starts at this switch.
   *
   * @param track The track to check.
   * @return {@code true} if the track starts at this switch, {@code false} if it ends at this switch
   */
  public boolean trackStarts(RailwayTrack track) {
    requireInitialized();
    if (!tracks.contains(track)) {
      errorFormatted("The track %s is not connected to the switch '%s'", track.getName(), getName());
    }
    if (track.getStartSwitch() == this) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean contains(double x, double y) {
    double dx = x - originX;
    double dy = y - originY;
    if (dx * dx + dy * dy <= radius * radius) {
      return true;
    }
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClick(double x, double y) {
    // Every click advances to the next state and reports the click as handled.
    toggle();
    return true;
  }

  @Override
  protected String getTagName() {
    return "MarkupRailwaySwitch";
  }

  @Override
  protected void appendAttributes(List<String> attrNames, List<String> attrValues) {
    super.appendAttributes(attrNames, attrValues);
    if (isChanged(PresentationProperties.APPEARANCE)) {
      PresentationProperties.appendNumber(attrNames, attrValues, "x", originX);
      PresentationProperties.appendNumber(attrNames, attrValues, "y", originY);
      PresentationProperties.appendNumber(attrNames, attrValues, "r", radius);
      PresentationProperties.appendPaint(attrNames, attrValues, "stroke", color);
      PresentationProperties.appendPaint(attrNames, attrValues, "stroke-line", selectionColor);
    }
    if (isChanged(PresentationProperties.PATHS)) {
      // here we handle only pairs but not the states, thus extra branches (that might be actually taken) are not visible
      StringBuilder x = new StringBuilder();
      StringBuilder y = new StringBuilder();
      Position buffer = new Position();
      // Points already in the set are not emitted again. Without this, the reversed copy of each
      // pair would repeat the same two points in the '|'-separated x/y lists.
      Set<Position> positions = new HashSet<>();
      for (Pair<RailwayTrack, RailwayTrack> pair : currentState.pairs) {
        Position p1 = getTrackEndPosition(pair.getFirst(), radius);
        if (!positions.add(p1)) {
          continue;
        }
        x.append(SharedUtils.svgNumberFormat(p1.x)).append('|');
        y.append(SharedUtils.svgNumberFormat(p1.y)).append('|');
        Position p2 = getTrackEndPosition(pair.getSecond(), radius);
        if (!positions.add(p2)) {
          continue;
        }
        x.append(SharedUtils.svgNumberFormat(p2.x)).append('|');
        y.append(SharedUtils.svgNumberFormat(p2.y)).append('|');
      }
      PresentationProperties.appendString(attrNames, attrValues, "x2", x.toString());
      PresentationProperties.appendString(attrNames, attrValues, "y2", y.toString());
    }
    if (isChanged(PresentationProperties.LEVEL_Z)) {
      // The drawn height is the outside level plus the switch's own z.
      PresentationProperties.appendNumber(attrNames, attrValues, "3d-z", getOutsideLevelZ() + getZ());
    }
  }

  private Position getTrackEndPosition(RailwayTrack track, double radius) {
    final double length = track.length();
    // Capped at 45% of the length so the path point stays on this switch's half of the track. For
    // example, length 10 and radius 6 give offset 4.5, or 5.5 when the track ends here; length 20
    // and radius 6 give 6.
    final double offsetFromEnd = Math.min(length * 0.45, radius);
    boolean atStart = track.getStartSwitch() == this;
    double offset = atStart ? offsetFromEnd : length - offsetFromEnd;
    return track.getPositionAtOffset(offset, null);
  }

  /**
   * Chosen before initialization; doInitialize builds the states from getType().
   */
  @MireMexInternalAPI
  public interface IRailwaySwitchType {
    RailwaySwitchType getType();

    static IRailwaySwitchType createAllToAll() {
      return new BaseType(RailwaySwitchType.RAILWAY_SWITCH_ALL_TO_ALL);
    }

    static IRailwaySwitchType createSingleSlip(RailwayTrack switchingTrack) {
      return new SingleSlipType(switchingTrack);
    }

    static IRailwaySwitchType createDoubleSlip() {
      return new BaseType(RailwaySwitchType.RAILWAY_SWITCH_DOUBLE_SLIP);
    }

    class BaseType implements IRailwaySwitchType, Serializable {
      @Serial
      private static final long serialVersionUID = 1L;

      private final RailwaySwitchType type;

      BaseType(RailwaySwitchType type) {
        this.type = type;
      }

      @Override
      public RailwaySwitchType getType() {
        return type;
      }
    }

    /**
     * Also carries the switching track, which buildSingleSlipStates reads by casting the type.
     */
    class SingleSlipType extends BaseType {
      private RailwayTrack switchingTrack;

      @Serial
      private static final long serialVersionUID = 1L;

      SingleSlipType(RailwayTrack switchingTrack) {
        super(RailwaySwitchType.RAILWAY_SWITCH_SINGLE_SLIP);
        this.switchingTrack = switchingTrack;
      }
    }
  }

  /**
   * A set of transitions that are active together; selecting a state makes all its pairs usable at
   * once.
   */
  private static class SwitchState implements Serializable {
    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * All states hold bidirectional transitions (i.e. A -> B and B -> A)
     */
    @MireMexCustomSerialization
    transient List<Pair<RailwayTrack, RailwayTrack>> pairs = new ArrayList<>();

    /**
     * Creates a state connecting a single pair of tracks in both directions.
     *
     * @param single Single pair of switch tracks
     */
    SwitchState(Pair<RailwayTrack, RailwayTrack> single) {
      // For example, (A, B) is stored as [(A, B), (B, A)].
      addBidirectionalPair(pairs, single);
      // Read-only, so a state's transitions cannot change after construction.
      pairs = Collections.unmodifiableList(pairs);
    }

    SwitchState(List<Pair<RailwayTrack, RailwayTrack>> items) {
      items.forEach(item -> addBidirectionalPair(pairs, item));
      pairs = Collections.unmodifiableList(pairs);
    }

    private static void addBidirectionalPair(List<Pair<RailwayTrack, RailwayTrack>> pairs, Pair<RailwayTrack, RailwayTrack> pair) {
      pairs.add(pair);
      pairs.add(new Pair<>(pair.getSecond(), pair.getFirst()));
    }
  }
}
