/*
 * Joins a main track with one or two alternative tracks at a shared endpoint and chooses where a
 * train coming off the main track goes. setSwitch records the tracks. checkOwner then finds the
 * junction point, takes its height from the main track, and registers this switch as the start or
 * end switch of each track. It then selects the first alternative and freezes the list. nextTrack
 * follows the selected alternative from the main track, and toggle or a click within the radius
 * moves the selection on. The selection label is placed along the selected track 1.5 radii from
 * the junction.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RailwaySwitch extends AbstractRailwayMarkup {
  private static final long serialVersionUID = 3490247508785288178L;

  private static final double epsilon = 1e-3;
  /**
   * Squared distance used to match track endpoints; it equals a distance of 1e-3.
   */
  private static final double squaredTolerance = 1e-6;

  // serialization
  private double pointX, pointY, pointZ;
  /**
   * Label position relative to the junction, recomputed by resetFlags.
   */
  private double labelOffsetX, labelOffsetY;

  private double radius = 1;
  private Color selectionColor = UtilitiesColor.markupDefaultSwitchSelection;
  private Paint color = UtilitiesColor.markupDefaultSwitch;

  // runtime
  @MireMexCustomSerialization
  private transient RailwayTrack mainTrack;
  @MireMexCustomSerialization
  private transient List<RailwayTrack> alternativeTracks;

  @MireMexCustomSerialization
  private transient RailwayTrack selectedTrack;
  @MireMexCustomSerialization
  private transient SwitchDataSource dataSource;

  public RailwaySwitch() {
  }

  public RailwaySwitch(Agent owner, ShapeDrawMode drawMode, boolean locked) {
    super(owner, drawMode, locked);
  }

  /**
   * Records the tracks and initializes straight away, which runs the endpoint matching.
   */
  public RailwaySwitch(Agent owner, ShapeDrawMode drawMode, boolean locked, double radius,
                       Color selectionColor, Paint color,
                       RailwayTrack track, RailwayTrack... alternativeTracks) {
    super(owner, drawMode, locked);
    this.radius = radius;
    this.color = color;
    this.selectionColor = selectionColor;
    setSwitch(track, alternativeTracks);
    initialize();
  }

  @Override
  void prepareError() {
    // When an error occurs, the switch is shown in red.
    setColor(UtilitiesColor.red);
  }

  public void setSwitch(RailwayTrack track, RailwayTrack... alternativeTracks) {
    // The tracks can be changed only before the switch is frozen.
    checkNotFrozen();
    if (track == null) 
      error("Argument 'track' is null");
    if (alternativeTracks == null) 
      error("Argument 'alternativeTracks' is null");
    
    mainTrack = track;
    
    // The tracks are copied into a new list, and null alternatives are dropped.
    this.alternativeTracks = new ArrayList<>(alternativeTracks.length);
    for (RailwayTrack t : alternativeTracks) {
      if (t != null)  
        this.alternativeTracks.add(t);
    }
  }
 
  @Override
  void checkOwner() {
    super.checkOwner();
    if (mainTrack == null) error("Main track is not defined. Please check that this switch has three connected tracks");
    // Exactly one or two alternatives are accepted, so the switch has two or three tracks.
    if (alternativeTracks.size() == 0 || alternativeTracks.size() > 2) 
      error("There should be 1-2 alternative tracks. Please check that this switch has three connected tracks");

    Point mainPoint = null;
    // Index 0 is the main track and index j+1 is alternative j. A true value means that track's
    // start lies at the junction.
    boolean[] validTracks = new boolean[alternativeTracks.size() + 1];
    Point[] trackPoints = { mainTrack.getStartPoint(), mainTrack.getEndPoint() };
 
    // Tries the main track's start first, then its end. The first end that every alternative
    // touches wins.
    for (int i = 0; i < trackPoints.length; i++) {
      // The main track starts at the junction only when its start point is being tried.
      validTracks[0] = i == 0;
      mainPoint = trackPoints[i];
      for (int j = 0; j < alternativeTracks.size(); j++) {
        // An alternative must touch with its start or its end, otherwise this main end is
        // rejected. Example: main end (100,0) and alternative start (100,0.0005) give a squared
        // distance of 2.5e-7, which is within 1e-6, so the alternative starts here.
        validTracks[j + 1] = mainPoint.distanceSq(alternativeTracks.get(j).getStartPoint()) <= squaredTolerance;
        if (!validTracks[j + 1]
            && mainPoint.distanceSq(alternativeTracks.get(j).getEndPoint()) > squaredTolerance) {
          mainPoint = null;
          break;
        }
      }
      if (mainPoint != null)
        break;
    }
    if (mainPoint == null)
      error("Error during switch initialization: couldn't find matching point on alternative track");

    pointX = mainPoint.x;
    pointY = mainPoint.y;

    // The height is read from the main track at offset 0 or at its full length, whichever end
    // matched.
    double offset = validTracks[0] ? 0 : mainTrack.length();
    pointZ = mainTrack.getPositionAtOffset(offset, new Position()).z;

    // Each track records this switch as its start or end switch, so trackStarts can be answered
    // later.
    for (int i = 0; i < validTracks.length; i++) {
      if (validTracks[i]) {
        if (i == 0)
          mainTrack.setStartSwitch(this);
        else
          alternativeTracks.get(i - 1).setStartSwitch(this);
      } else {
        if (i == 0)
          mainTrack.setEndSwitch(this);
        else
          alternativeTracks.get(i - 1).setEndSwitch(this);
      }
    }
   
    // The first alternative is selected by default.
    selectedTrack = alternativeTracks.get(0);
    this.alternativeTracks = Collections.unmodifiableList(alternativeTracks);
    resetFlags();
  }

  private void resetFlags() {
    // The label is 1.5 radii along the selected track from the junction. If the track ends here,
    // the distance is measured back from its end: radius 2 and length 50 give offset 47.
    double positionOffset = radius * 1.5;
    if (selectedTrack.getStartSwitch() != this) {
      positionOffset = selectedTrack.length() - positionOffset;
    }
    Position cp = selectedTrack.getPositionAtOffset(positionOffset, new Position());
    labelOffsetX = cp.x - pointX;
    labelOffsetY = cp.y - pointY;
  }
 
  public void setDataSource(SwitchDataSource dataSource) {
    // A null data source is rejected. Setting the same one again does nothing. Setting a different
    // one when one is already set is an error.
    if(dataSource == null) {
      formatError(UiMessages.argumentIsNull,"dataSource");
    }
    if(dataSource == this.dataSource) return;
    if(this.dataSource != null) {
      formatError(UiMessages.dataSourceAlreadySet,dataSource);
    }
    this.dataSource = dataSource;
  }

  public double getX() {
    return pointX;
  }
 
  public double getY() {
    return pointY;
  }

  public double getZ() {
    return pointZ;
  }

  public double getRadius() {
    return radius;
  }

  public void setRadius(double radius) {
    this.radius = radius;
    // The label is recomputed only once a track has been selected.
    if (selectedTrack != null) resetFlags();
  }

  public Color getSelectionColor() {
    return selectionColor;
  }

  public void setSelectionColor(Color selectionColor) {
    this.selectionColor = selectionColor;
  }
  
  public Paint getColor() {
    return color;
  }
  
  public void setColor(Paint color) {
    this.color = color;
  }
  
  public RailwayTrack getMainTrack() {
    return mainTrack;
  }
  
  public List<RailwayTrack> getAlternativeTracks() {
    return alternativeTracks;
  }
 
  /**
   * Index 0 is the main track, and 1 or 2 are the alternatives.
   */
  public RailwayTrack getTrack(int num) {
    checkFrozen();
    if (num == 0) return mainTrack;
    return alternativeTracks.get(num - 1);
  }

  public RailwayTrack getSelectedTrack() {
    checkFrozen();
    return selectedTrack;
  }
  
  public void setSelectedTrack(RailwayTrack track) {
    checkFrozen();
 
    // Only alternatives can be selected; passing the main track is an error.
    if (!alternativeTracks.contains(track))
      formatError("The track %s is not connected to the switch '%s'", track.getName(),getName()); 

    selectedTrack = track;
    resetFlags();
    // The data source is told after the label has moved.
    if (dataSource != null) dataSource.onToggle();
  }

  public void toggle() {
    checkFrozen();
    // Cycles through the alternatives in list order: with A and B, A goes to B and B goes back to
    // A. With one alternative, the same track is selected again.
    int i = alternativeTracks.indexOf(selectedTrack);
    i++;
    if (i == alternativeTracks.size()) i = 0;
    setSelectedTrack(alternativeTracks.get(i));
  }
 
  public RailwayTrack nextTrack(RailwayTrack track) {
    checkFrozen();
    // From the main track the train follows the selection. From any alternative it always goes to
    // the main track, whatever is selected.
    if (track == mainTrack) return selectedTrack;
    if (alternativeTracks.contains(track)) return mainTrack;
    formatError("The track %s is not connected to the switch '%s'", track.getName(),getName()); 
    return null;
  }
 
  public boolean isTrailingPoint(RailwayTrack track) {
    checkFrozen();
    // A train coming from an alternative is trailing; a train coming from the main track is not.
    if (track == mainTrack) return false;
    if (alternativeTracks.contains(track)) return true;
    formatError("The track %s is not connected to the switch '%s'", track.getName(),getName());
    return false;
  }
 
  public boolean trackStarts(RailwayTrack track) {
    checkFrozen();
    if (track != mainTrack && !alternativeTracks.contains(track)) {
      formatError("The track %s is not connected to the switch '%s'", track.getName(),getName());
    }
    // True when this switch is registered as the track's start switch.
    return track.getStartSwitch() == this;
  }
 
  @Override
  public boolean contains(double x, double y) {
    // The match is exact, with no tolerance.
    return (x == pointX && y == pointY);
  }
  
  @Override
  public void draw(Panel panel, Graphics2D g, AffineTransform transform, boolean dynamic) {
    if(!checkEnabled(dynamic)) return;

    LineArrowGeometry.setPaint(g,color);
    LineArrowGeometry.drawPointMarker(panel, g, transform, pointX, pointY, 0, 1.0, 1.0, color, null, radius * 1, radius * 1, 2, LineStyle.LINE_STYLE_SOLID);
    g.setStroke(LineArrowGeometry.createSwitchStroke());
    LineArrowGeometry.drawSelectionLabel(panel,g,transform,pointX,pointY,0, 1.0, 1.0,selectionColor,labelOffsetX,labelOffsetY,1,LineStyle.LINE_STYLE_SOLID);
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public boolean onClick(double x, double y) {
    // Toggles whatever the coordinates are; the hit test happens in onClickAt.
    this.toggle();
    return true;
  }
 
  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickAt(double x, double y,boolean dynamic) {
    if(!checkEnabled(dynamic)) {
      clickHandled = false;
      return false;
    }
    // Makes the click relative to the junction. With radius 1, an offset of (0.6, 0.7) gives 0.85,
    // which is within 1, so it counts as a hit.
    x -= pointX;
    y -= pointY;
    // clickHandled records whether the click fell inside the marker.
    if(clickHandled = Utilities.getLengthSq(x, y) <= radius * radius) {
      return onClick(x,y);
    }
    return false;
  }
}
