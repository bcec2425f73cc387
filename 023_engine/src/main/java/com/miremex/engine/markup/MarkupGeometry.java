/*
 * Reshapes paths held as ordered MarkupSegment lists, where a distance along a path is the running
 * sum of the segments' length() values in list order: it flattens them into drawable polylines,
 * cuts sub-paths, finds points by distance, reverses them and offsets them sideways. Lines are
 * changed by moving their end points along the line, across it by a perpendicular, or to a miter
 * corner shared with a neighbouring line. An arc carries two circular parts; each is copied into
 * an ArcState, edited there (trimmed, reversed or given a new radius) and turned back into a
 * MarkupSegmentArc by buildArc, which can snap its ends onto neighbouring segments. Most results
 * are newly built, but subPath keeps the caller's own objects between its trimmed first and last
 * entries.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.ShapePolyLine;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

@MireMexInternalAPI
class MarkupGeometry {
   /**
    * Flattens the segments into one polyline: each segment contributes the point where the
    * previous segment ended (or its own start for the first), arcs add sampled interior points,
    * and only the last segment adds its end point. An empty list yields a polyline with zero
    * points; lineColor and lineWidth are always applied, fillColor only when non-null.
    */
   @Deprecated
   public static ShapePolyLine toPolyLine(List<MarkupSegment> segmentes, double lineWidth, Paint lineColor, Paint fillColor) {
      ShapePolyLine line = new ShapePolyLine();
      // Spacing, in path length units, between sampled points on arcs.
      double resolution = 5.0D;
      List<Point> points = new ArrayList();

      for(int i = 0; i < segmentes.size(); ++i) {
         MarkupSegment next = i != segmentes.size() - 1 ? segmentes.get(i + 1) : null;
         MarkupSegment prev = i == 0 ? null : segmentes.get(i - 1);
         MarkupSegment current = segmentes.get(i);
         // Taking the previous segment's end gives each joint a single vertex from the earlier
         // segment, even where the current segment's own start differs from it.
         points.add(prev != null ? prev.getEnd(new Point()) : new Point(current.getStartX(), current.getStartY()));
         if (current instanceof MarkupSegmentArc) {
            MarkupSegmentArc arc = (MarkupSegmentArc)current;

            // Samples strictly inside the arc: an arc of length 12 adds points at offsets 5 and
            // 10, while one of length 5 or less adds none, so a straight chord stands in for it.
            for(double diff = resolution; diff < arc.length(); diff += resolution) {
               Position pos = arc.getPositionAtOffset(diff, (Position)null);
               points.add(new Point(pos.x, pos.y));
            }
         }

         // Every later start vertex already marks the previous end, so only the final segment's
         // end is added, closing the polyline at the end of the path.
         if (i == segmentes.size() - 1) {
            points.add(new Point(current.getEndX(), current.getEndY()));
         }
      }

      line.setNPoints(points.size());

      int i;
      for(i = 0; i < points.size(); ++i) {
         Point p = points.get(i);
         line.setPoint(i, p.getX(), p.getY());
      }

      line.setLineWidth(lineWidth);
      if (fillColor != null) {
         line.setFillColor(fillColor);
      }

      line.setLineColor(lineColor);
      return line;
   }

   /**
    * Single-segment form of toPolyLine, passing a one-element list built by an anonymous ArrayList
    * subclass.
    */
   @Deprecated
   public static ShapePolyLine segmentToPolyLine(final MarkupSegment segment, double lineWidth, Paint lineColor, Paint fillColor) {
      return toPolyLine(new ArrayList<MarkupSegment>() {
         {
            this.add(segment);
         }
      }, lineWidth, lineColor, fillColor);
   }

   /**
    * Builds a line of length offsetAmount leaving a segment at its start or end. For an arc, a
    * point offsetAmount along +x from the chosen end is turned about that end; since rotate turns
    * clockwise for positive angles, the angle -(a) - π/2 gives direction a + π/2
    * counter-clockwise, where a is the arc's start or end angle. For a line the result starts at
    * the chosen end and runs offsetAmount forward along the line's direction, with pointAtOffset
    * extrapolating past the end. Other segment types give null.
    */
   public static MarkupSegmentLine makeOffsetSegment(MarkupSegment segment, boolean atStart, double offsetAmount) {
      if (segment instanceof MarkupSegmentArc) {
         MarkupSegmentArc arc = (MarkupSegmentArc)segment;
         Point center = atStart ? arc.getStart(new Point()) : arc.getEnd(new Point());
         Point offset = new Point(center.getX() + offsetAmount, center.getY());
         double angle = -(atStart ? arc.getStartAngle() : arc.getEndAngle()) - 1.5707963267948966D;
         Point dest = rotateAround(offset, angle, center);
         return lineBetween(center, dest);
      } else if (segment instanceof MarkupSegmentLine) {
         MarkupSegmentLine line = new MarkupSegmentLine();
         line.setStart(pointAtOffset((MarkupSegmentLine)segment, atStart ? 0.0D : segment.length()));
         line.setEnd(pointAtOffset((MarkupSegmentLine)segment, atStart ? offsetAmount : segment.length() + offsetAmount));
         line.initialize();
         return line;
      } else {
         return null;
      }
   }

   public static double totalLength(List<MarkupSegment> segments) {
      double total = 0.0D;

      for(MarkupSegment s : segments) {
         total += s.length();
      }

      return total;
   }

   /**
    * Absolute tolerance of 1e-6 used as the equality test for lengths, distances and cross
    * products throughout.
    */
   public static boolean isZero(double val) {
      return Math.abs(val) < 1.0E-6D;
   }

   public static MarkupSegmentLine line(Point start, Point end) {
      return lineBetween(start, end);
   }

   public static void addSegment(List<MarkupSegment> segments, MarkupSegment segment) {
      segments.add(segment);
   }

   /**
    * Adds the cubic curve from start to end (its control points follow each) as 8 straight pieces;
    * pieces of no length are left out.
    */
   public static void addCurve(List<MarkupSegment> segments, Point start, Point startControl, Point end, Point endControl) {
      // A new Point is built from start so the first piece does not share the caller's object.
      Point prev = new Point(start.x, start.y, start.z);
      for (int i = 1; i <= 8; i++) {
         // t runs from 1/8 to 1, so the first piece starts at start itself and the last ends
         // exactly at end, where the weights are 0, 0, 0, 1.
         double t = i / 8.0, u = 1 - t;
         // Cubic Bernstein weights; at t = 0.5 they are a = d = 0.125 and b = c = 0.375, summing
         // to 1. b pairs with startControl and c with endControl, so endControl is the handle next
         // to end.
         double a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
         Point next = new Point(a * start.x + b * startControl.x + c * endControl.x + d * end.x,
               a * start.y + b * startControl.y + c * endControl.y + d * end.y,
               a * start.z + b * startControl.z + c * endControl.z + d * end.z);
         // prev only advances when a piece is added, so a sample landing on the previous point is
         // merged and the next piece starts from the last kept point; when all four points
         // coincide no pieces are added.
         if (next.distance(prev) > 1e-9) {
            segments.add(lineBetween(prev, next));
            prev = next;
         }
      }
   }

   /**
    * Sets both ends through setters and calls initialize only after both are in place; makeLine
    * instead uses the coordinate constructor with no initialize call.
    */
   public static MarkupSegmentLine lineBetween(Point start, Point end) {
      MarkupSegmentLine line = new MarkupSegmentLine();
      line.setStart(start);
      line.setEnd(end);
      line.initialize();
      return line;
   }

   /**
    * Builds an arc from line1's start to line2's start. Each end angle is a line's direction plus
    * a quarter turn: line1 as given, line2 reversed so its direction points from its end back to
    * its start. If the arc constructor throws, a straight line between the same two starts is
    * returned, built from x and y only.
    */
   public static MarkupSegment arcBetween(MarkupSegmentLine line1, MarkupSegmentLine line2) {
      MarkupSegmentLine line2reversed = (MarkupSegmentLine)reverseSegment((MarkupSegment)null, line2);
      double angle1 = Math.atan2(line1.getEndY() - line1.getStartY(), line1.getEndX() - line1.getStartX()) + 1.5707963267948966D;
      double angle2 = Math.atan2(line2reversed.getEndY() - line2reversed.getStartY(), line2reversed.getEndX() - line2reversed.getStartX()) + 1.5707963267948966D;

      try {
         return new MarkupSegmentArc(line1.getStartX(), line1.getStartY(), line1.getStartZ(), line2.getStartX(), line2.getStartY(), line2.getStartZ(), angle1, angle2, 1.0D);
      } catch (Exception e) {
         return lineBetween(new Point(line1.getStartX(), line1.getStartY()), new Point(line2.getStartX(), line2.getStartY()));
      }
   }

   /**
    * Segments are tried in order; the value from getNearestPointOnRay2D is treated as a squared
    * distance, and the first segment where it is non-negative and its root is no longer than the
    * segment wins, with the lengths of earlier segments added. With lengths 10 and 10 where only
    * the second returns 9, the result is 10 + 3 = 13. When no segment matches the result is 0, the
    * same as a hit at the very start.
    */
   public static double offsetOfNearestPoint(List<MarkupSegment> segments, MarkupSegment point) {
      double totalOffset = 0.0D;

      for(MarkupSegment segment : segments) {
         double distance = point.getNearestPointOnRay2D(segment.getStartX(), segment.getStartY(), segment.getEndX(), segment.getEndY(), new Point());
         if (!(distance < 0.0D) && !(Math.sqrt(distance) > segment.length())) {
            return totalOffset + Math.sqrt(distance);
         }

         totalOffset += segment.length();
      }

      return 0.0D;
   }

   /**
    * Inside [0, length] the segment fills in the point; outside, the point is extrapolated in a
    * straight line from the nearer end along that end's rotation, read as radians. A length-10
    * segment asked for offset 13 moves 3 past its end; offset -2 moves 2 back from its start,
    * because the negative remainder reverses the cos/sin step.
    */
   public static Point pointAtOffset(MarkupSegment segment, double offset) {
      Point result = new Point();
      if (offset >= 0.0D && offset <= segment.length()) {
         segment.fillPointAtOffset(offset, result);
      } else {
         double remainingOffset;
         Position pos;
         if (offset < 0.0D) {
            remainingOffset = offset;
            pos = new Position();
            segment.getStart(pos);
         } else {
            pos = new Position();
            remainingOffset = offset - segment.length();
            segment.getEnd(pos);
         }

         result.setLocation(pos);
         result.x += Math.cos(pos.rotation) * remainingOffset;
         result.y += Math.sin(pos.rotation) * remainingOffset;
      }

      return result;
   }

   /**
    * Turns the end around the start, so the line keeps its start and length; the new end is built
    * from x and y only.
    */
   public static MarkupSegmentLine rotateLine(MarkupSegmentLine line, double angle) {
      Point rot = line.getStart(new Point());
      return lineBetween(rot, rotateAround(line.getEnd(new Point()), angle, rot));
   }

   /**
    * add2 and subtract work on x and y only and return a new Point.
    */
   public static Point add2(Point a, Point b) {
      return new Point(a.getX() + b.getX(), a.getY() + b.getY());
   }

   public static Point subtract(Point a, Point b) {
      return new Point(a.getX() - b.getX(), a.getY() - b.getY());
   }

   /**
    * Rotates about the origin, clockwise for a positive angle in y-up axes: (1, 0) turned by π/2
    * becomes (0, -1).
    */
   public static Point rotate(Point p, double angle) {
      return new Point(p.getX() * Math.cos(angle) + p.getY() * Math.sin(angle), -p.getX() * Math.sin(angle) + p.getY() * Math.cos(angle));
   }

   /**
    * Moves rot to the origin, rotates, and moves back, so rot itself stays fixed.
    */
   public static Point rotateAround(Point p, double angle, Point rot) {
      return add2(rotate(subtract(p, rot), angle), rot);
   }

   /**
    * The first loop finds startNd, the first segment ending past offset, and endNd, the last
    * segment needed to reach offsetEnd; both distances are then made local to those segments and
    * both ends are trimmed. Lengths 4, 6, 5 with offset 3 and offsetEnd 12 give startNd 0 and
    * endNd 2, local offset 3 and local end 5 - 3 = 2, so the result is 1 + 6 + 2 = 9 long. offset
    * must be below offsetEnd, otherwise a RuntimeException is thrown.
    */
   public static List<MarkupSegment> subPath(List<MarkupSegment> segments, double offset, double offsetEnd) {
      if (offset >= offsetEnd) {
         throw new RuntimeException(new StringBuilder("Offset [").append(offset).append("] should be less than offsetEnd [").append(offsetEnd).append("]").toString());
      } else {
         List<MarkupSegment> result = new ArrayList();
         int startNd = 0;
         boolean foundst = false;
         int endNd = segments.size() - 1;
         double totaloffset = 0.0D;

         for(int i = 0; i < segments.size(); ++i) {
            MarkupSegment s = segments.get(i);
            if (!foundst && totaloffset + s.length() > offset) {
               startNd = i;
               foundst = true;
            }

            // A segment ending within 1e-6 of offsetEnd closes the range, so the next segment is
            // never pulled in only to be trimmed to zero length.
            if (isZero(totaloffset + s.length() - offsetEnd)) {
               endNd = i;
               break;
            }

            // Stops once the earlier segments already reach offsetEnd; endNd keeps the last
            // segment that started before it.
            if (!(totaloffset < offsetEnd)) {
               break;
            }

            endNd = i;
            totaloffset += s.length();
         }

         double offsettmp = 0.0D;

         for(int i = startNd; i <= endNd; ++i) {
            offsettmp += segments.get(i).length();
         }

         double offsetbefore = 0.0D;

         for(int i = 0; i <= startNd - 1; ++i) {
            offsetbefore += segments.get(i).length();
         }

         // offsetafter is how far the last kept segment reaches past offsetEnd, which turns
         // offsetEnd into a distance from that segment's own start.
         double offsetafter = offsettmp + offsetbefore - offsetEnd;
         // offset becomes a distance from the start of the first kept segment.
         offset -= offsetbefore;
         // With an empty list endNd stays -1, so this get throws IndexOutOfBoundsException.
         offsetEnd = segments.get(endNd).length() - offsetafter;

         // Middle entries are the caller's segment objects; only the first and last are replaced
         // below.
         for(int i = startNd; i <= endNd; ++i) {
            result.add(segments.get(i));
         }

         int last = result.size();
         if (last > 0) {
            // The end is trimmed before the start. Trimming an end keeps the start point and
            // direction, so when one segment is both first and last, the later start trim still
            // measures offset from the original start. Arcs also snap to kept neighbours: the last
            // starts at the previous entry's end, the first ends at the second entry's start.
            result.set(last - 1, offsetSegmentEnd(last >= 2 ? result.get(last - 2) : null, (MarkupSegment)null, result.get(last - 1), offsetEnd, true));
            result.set(0, offsetSegmentEnd((MarkupSegment)null, last >= 2 ? result.get(1) : null, result.get(0), offset, false));
         }

         return result;
      }
   }

   /**
    * Walks the path subtracting each segment's length until the remaining distance falls within a
    * segment; a match within 1e-6 of a segment's end returns that end exactly. Lengths 4 and 6
    * with length 7 give the point 3 along the second segment. Past the total length the result is
    * null; only x and y of the position are kept.
    */
   public static Point pointAtLength(List<MarkupSegment> segments, double length) {
      for(MarkupSegment s : segments) {
         if (isZero(s.length() - length)) {
            return s.getEnd(new Point());
         }

         if (!(s.length() < length)) {
            double delta = Math.min(s.length(), length);
            Position p = s.getPositionAtOffset(delta, new Position());
            return new Point(p.getX(), p.getY());
         }

         length -= s.length();
      }

      return null;
   }

   /**
    * Same walk as pointAtLength, returning the segment holding the distance; a distance exactly at
    * a joint picks the earlier segment, and one past the end gives null.
    */
   public static MarkupSegment segmentAtLength(List<MarkupSegment> segments, double length) {
      for(MarkupSegment s : segments) {
         if (isZero(s.length() - length)) {
            return s;
         }

         if (!(s.length() < length)) {
            return s;
         }

         length -= s.length();
      }

      return null;
   }

   /**
    * Lines get miter corners worked out against their neighbouring lines in the input list; arcs
    * get new radii and start at the end of the last offset segment already produced. Lines whose
    * moved ends meet within 1e-6 are left out, as are segment types other than lines and arcs, so
    * the result can be shorter than the input.
    */
   public static List<MarkupSegment> offsetPath(List<MarkupSegment> segments, double offset) {
      List<MarkupSegment> joined = new ArrayList();
      int last = segments.size();

      for(int i = 0; i < last; ++i) {
         MarkupSegment next = null;
         MarkupSegment prev = null;
         MarkupSegment current = segments.get(i);
         if (i != 0) {
            prev = segments.get(i - 1);
         }

         if (i != last - 1) {
            next = segments.get(i + 1);
         }

         if (current instanceof MarkupSegmentLine) {
            MarkupSegment joinedSegment = offsetLineJoin(prev, (MarkupSegmentLine)current, next, offset);
            if (joinedSegment != null) {
               joined.add(joinedSegment);
            }
         } else if (current instanceof MarkupSegmentArc) {
            MarkupSegment lastJoined = joined.isEmpty() ? null : joined.get(joined.size() - 1);
            MarkupSegment joinedSegment = offsetArc(lastJoined, (MarkupSegmentArc)current, offset);
            if (joinedSegment != null) {
               joined.add(joinedSegment);
            }
         }
      }

      return joined;
   }

   /**
    * Each reversed line or arc starts at the end of the entry produced just before it, so joints
    * meet exactly even where the input had small gaps; other segment types become null entries. An
    * empty list gives an empty list.
    */
   public static List<MarkupSegment> reversePath(List<MarkupSegment> segments) {
      List<MarkupSegment> newSegments = new ArrayList(segments.size());
      MarkupSegment prevReversedSegment = null;

      for(int i = segments.size() - 1; i >= 0; --i) {
         MarkupSegment s = segments.get(i);
         MarkupSegment ns = reverseSegment(prevReversedSegment, s);
         newSegments.add(ns);
         prevReversedSegment = ns;
      }

      return newSegments;
   }

   /**
    * A line runs from prevReversedSegment's end, or its own end when that is null, back to its own
    * start. An arc's two parts are each reversed and then swapped, so the old end part comes
    * first, and its start likewise snaps to prevReversedSegment's end. Other types give null.
    */
   public static MarkupSegment reverseSegment(MarkupSegment prevReversedSegment, MarkupSegment s) {
      if (s instanceof MarkupSegmentLine) {
         MarkupSegmentLine line = (MarkupSegmentLine)s;
         Point start = line.getStart(new Point());
         return makeLine(prevReversedSegment == null ? line.getEnd(new Point()) : prevReversedSegment.getEnd(new Point()), start);
      } else if (s instanceof MarkupSegmentArc) {
         MarkupSegmentArc arc = (MarkupSegmentArc)s;
         MarkupGeometry.ArcState startArcState = new MarkupGeometry.ArcState();
         MarkupGeometry.ArcState endArcState = new MarkupGeometry.ArcState();
         copyArcState(arc, startArcState, endArcState);
         reverseArcState(startArcState);
         reverseArcState(endArcState);
         return buildArc(prevReversedSegment, (MarkupSegment)null, endArcState, startArcState);
      } else {
         return null;
      }
   }

   /**
    * Offsets one segment as offsetPath does, except that an arc starts at the prev passed here
    * rather than at the last offset result.
    */
   public static MarkupSegment joinSegments(MarkupSegment prev, MarkupSegment current, MarkupSegment next, double offset) {
      return current instanceof MarkupSegmentLine ? offsetLineJoin(prev, (MarkupSegmentLine)current, next, offset) : (current instanceof MarkupSegmentArc ? offsetArc(prev, (MarkupSegmentArc)current, offset) : null);
   }

   /**
    * Anything that is not a line is cast to MarkupSegmentArc.
    */
   private static MarkupSegment offsetSegmentEnd(MarkupSegment prev, MarkupSegment next, MarkupSegment segment, double offset, boolean end) {
      return segment instanceof MarkupSegmentLine ? offsetLineEnd((MarkupSegmentLine)segment, offset, end) : offsetArcEnd(prev, next, (MarkupSegmentArc)segment, offset, end);
   }

   /**
    * Keeps the first offset of arc length when end is true, or drops it when end is false,
    * counting through the start part and then the end part. When end is true and the cut lies in
    * the start part, the end part is replaced by a zero-radius state placed where the shortened
    * start part finishes; when end is false and the cut lies in the end part, the start part is
    * replaced the same way at the end part's new start. With parts of length 3 and 5, end true and
    * offset 4, the end part is trimmed to 1.
    */
   private static MarkupSegmentArc offsetArcEnd(MarkupSegment prev, MarkupSegment next, MarkupSegmentArc arc, double offset, boolean end) {
      MarkupGeometry.ArcState startArcState = new MarkupGeometry.ArcState();
      MarkupGeometry.ArcState endArcState = new MarkupGeometry.ArcState();
      copyArcState(arc, startArcState, endArcState);
      if (end) {
         if (offset > startArcState.length2()) {
            trimArcEnd(endArcState, offset - startArcState.length2(), end);
            return buildArc(prev, next, startArcState, endArcState);
         } else {
            trimArcEnd(startArcState, offset, end);
            MarkupGeometry.ArcState endPart = new MarkupGeometry.ArcState();
            // The point at startAngle + angle * sign is where the trimmed start part now finishes.
            double angle = startArcState.startAngle + startArcState.angle * startArcState.sign;
            endPart.centerX = startArcState.centerX + startArcState.radius * Math.cos(angle);
            endPart.centerY = startArcState.centerY + startArcState.radius * Math.sin(angle);
            // Both z values equal the start part's end z, so the placeholder part adds no rise.
            endPart.endZ = endPart.startZ = startArcState.endZ;
            return buildArc(prev, next, startArcState, endPart);
         }
      } else if (offset > startArcState.length2()) {
         trimArcEnd(endArcState, offset - startArcState.length2(), end);
         MarkupGeometry.ArcState startPart = new MarkupGeometry.ArcState();
         double angle = endArcState.startAngle;
         startPart.centerX = endArcState.centerX + endArcState.radius * Math.cos(angle);
         startPart.centerY = endArcState.centerY + endArcState.radius * Math.sin(angle);
         startPart.endZ = startPart.startZ = endArcState.startZ;
         return buildArc(prev, next, startPart, endArcState);
      } else {
         trimArcEnd(startArcState, offset, end);
         return buildArc(prev, next, startArcState, endArcState);
      }
   }

   /**
    * With end true, trimDist is the length kept from the start; with end false, the length removed
    * from the start. It is taken as an absolute value and capped at the part's length: for length
    * 10 and trimDist 4, end true keeps the first 40% of the sweep and z range, end false drops
    * that 40% and keeps the rest. A part of zero length is left as it is.
    */
   private static void trimArcEnd(MarkupGeometry.ArcState arc, double trimDist, boolean end) {
      double totalLength = arc.length2();
      if (!isZero(totalLength)) {
         double cutOffset = Math.min(totalLength, Math.abs(trimDist));
         double coef = cutOffset / totalLength;
         if (end) {
            arc.angle *= coef;
            arc.endZ = arc.startZ + (arc.endZ - arc.startZ) * coef;
         } else {
            // startAngle moves along the signed sweep before angle is shrunk, because it needs the
            // old angle.
            arc.startAngle += arc.sign * arc.angle * coef;
            arc.angle *= 1.0D - coef;
            arc.startZ = arc.endZ - (arc.endZ - arc.startZ) * (1.0D - coef);
         }

      }
   }

   /**
    * Cuts a line at distance trimDist from its start: end true keeps start to that point, end
    * false keeps that point to the end. The point comes from scaling the start-to-end vector, z
    * included, by trimDist / length, so a trimDist beyond the length extends the line. A
    * zero-length line comes back as a new line with the same ends.
    */
   private static MarkupSegmentLine offsetLineEnd(MarkupSegmentLine line, double trimDist, boolean end) {
      double totalLength = line.length();
      Point start = line.getStart(new Point());
      Point offseted = line.getEnd(new Point());
      if (totalLength == 0.0D) {
         return makeLine(start, offseted);
      } else {
         offseted.sub(start);
         double coef = trimDist / totalLength;
         scalePoint(offseted, coef);
         offseted.add(start);
         if (end) {
            return makeLine(start, offseted);
         } else {
            return makeLine(offseted, line.getEnd(new Point()));
         }
      }
   }

   private static MarkupSegmentLine makeLine(Point from, Point to) {
      return new MarkupSegmentLine(from.x, from.y, from.z, to.x, to.y, to.z);
   }

   /**
    * The start point comes from prev's end when prev is given, else from the start state's circle
    * at its startAngle; the end point comes from next's start when next is given, else from the
    * end state's circle at startAngle + angle * sign. Each state's sweep is passed signed, as
    * angle * sign.
    */
   private static MarkupSegmentArc buildArc(MarkupSegment prev, MarkupSegment next, MarkupGeometry.ArcState startArcState, MarkupGeometry.ArcState endArcState) {
      double startZ;
      double startX;
      double startY;
      if (prev == null) {
         startX = startArcState.centerX + startArcState.radius * Math.cos(startArcState.startAngle);
         startY = startArcState.centerY + startArcState.radius * Math.sin(startArcState.startAngle);
         startZ = startArcState.startZ;
      } else {
         Point p = prev.getEnd(new Point());
         startX = p.x;
         startY = p.y;
         startZ = p.z;
      }

      double finalZ;
      double finalX;
      double finalY;
      if (next != null) {
         Point p = next.getStart(new Point());
         finalX = p.x;
         finalY = p.y;
         finalZ = p.z;
      } else {
         double angle = endArcState.startAngle + endArcState.angle * endArcState.sign;
         finalX = endArcState.centerX + endArcState.radius * Math.cos(angle);
         finalY = endArcState.centerY + endArcState.radius * Math.sin(angle);
         finalZ = endArcState.endZ;
      }

      return new MarkupSegmentArc(startX, startY, startZ, finalX, finalY, finalZ, 0.0D, 0.0D, 0.0D, startArcState.centerX, startArcState.centerY, startArcState.radius, startArcState.startAngle, startArcState.angle * startArcState.sign, endArcState.centerX, endArcState.centerY, endArcState.radius, endArcState.startAngle, endArcState.angle * endArcState.sign);
   }

   /**
    * The parts meet at the arc's join z, which becomes the start part's endZ and the end part's
    * startZ.
    */
   private static void copyArcState(MarkupSegmentArc arc, MarkupGeometry.ArcState startArcState, MarkupGeometry.ArcState endArcState) {
      startArcState.centerX = arc.getStartArcCenterX();
      startArcState.centerY = arc.getStartArcCenterY();
      startArcState.startZ = arc.getStartZ();
      startArcState.endZ = arc.getJoinZ();
      startArcState.radius = arc.getStartArcRadius();
      startArcState.startAngle = arc.getStartArcStartAngle();
      startArcState.angle = arc.getStartArcAngle();
      startArcState.sign = arc.getStartArcSign();
      endArcState.centerX = arc.getEndArcCenterX();
      endArcState.centerY = arc.getEndArcCenterY();
      endArcState.startZ = arc.getJoinZ();
      endArcState.endZ = arc.getEndZ();
      endArcState.radius = arc.getEndArcRadius();
      endArcState.startAngle = arc.getEndArcStartAngle();
      endArcState.angle = arc.getEndArcAngle();
      endArcState.sign = arc.getEndArcSign();
   }

   /**
    * The new start angle is the old finishing angle, the sign flips and the z ends swap, while
    * radius and unsigned angle stay. With startAngle 1.0, angle 2.0 and sign -1, the new
    * startAngle is -1.0 and sign +1. Java's % keeps the dividend's sign, so the result lies
    * between -TAU and TAU.
    */
   private static void reverseArcState(MarkupGeometry.ArcState state) {
      state.startAngle = (state.startAngle + state.angle * state.sign) % Math.TAU;
      state.sign *= -1.0D;
      double z = state.startZ;
      state.startZ = state.endZ;
      state.endZ = z;
   }

   /**
    * Each end moves to the miter point shared with a neighbouring line when there is one,
    * otherwise straight across by the perpendicular; only x and y of the ends change. Returns null
    * when the moved ends come within 1e-6 of each other.
    */
   private static MarkupSegment offsetLineJoin(MarkupSegment prev, MarkupSegmentLine line, MarkupSegment next, double offset) {
      Point start = line.getStart(new Point());
      Point end = line.getEnd(new Point());
      Point offseted1 = new Point(start);
      Point offseted2 = new Point(end);
      if (prev instanceof MarkupSegmentLine) {
         // For the start corner the miter uses prev's start, this line's start as the corner, and
         // this line's end.
         Point pp = ((MarkupSegmentLine)prev).getStart(new Point());
         offsetMiterPoint(offseted1, pp, end, offset);
      } else {
         addOffset(offseted1, start, end, offset);
      }

      if (next instanceof MarkupSegmentLine) {
         Point np = ((MarkupSegmentLine)next).getEnd(new Point());
         offsetMiterPoint(offseted2, start, np, offset);
      } else {
         addOffset(offseted2, start, end, offset);
      }

      if (isZero(offseted1.distance(offseted2))) {
         return null;
      } else {
         return new MarkupSegmentLine(offseted1.x, offseted1.y, offseted1.z, offseted2.x, offseted2.y, offseted2.z);
      }
   }

   /**
    * Both parts keep their centres and only change radius; with prev given, the rebuilt arc starts
    * at prev's end.
    */
   private static MarkupSegment offsetArc(MarkupSegment prev, MarkupSegmentArc arc, double offset) {
      MarkupGeometry.ArcState startArcState = new MarkupGeometry.ArcState();
      MarkupGeometry.ArcState endArcState = new MarkupGeometry.ArcState();
      copyArcState(arc, startArcState, endArcState);
      offsetArcRadius(startArcState, offset);
      offsetArcRadius(endArcState, offset);
      return buildArc(prev, (MarkupSegment)null, startArcState, endArcState);
   }

   /**
    * The radius moves by offset against the part's sign and is floored at zero: radius 5, sign 1
    * and offset 2 give 3, offset 7 gives 0. A part already of zero radius, such as a placeholder,
    * keeps it.
    */
   private static void offsetArcRadius(MarkupGeometry.ArcState arc, double offset) {
      if (!isZero(arc.radius)) {
         arc.radius = Math.max(0.0D, arc.radius - arc.sign * offset);
      }

   }

   /**
    * Moves p across the left-to-right direction by offset; perpendicularOffset decides the side.
    */
   private static void addOffset(Point p, Point left, Point right, double offset) {
      p.add(perpendicularOffset(left, right, offset));
   }

   /**
    * Moves the shared corner p so the offset lines of left-to-p and p-to-right meet there: along
    * the bisector of the unit directions from p to its neighbours, by offset / sin(half the corner
    * angle), signed by which way the path turns. For a left turn from (-1, 0) through (0, 0) to
    * (0, 1) with offset 1, the corner goes to (-1, 1), about 1.414 along the bisector. When side
    * gives zero because the points lie on one line, p moves by the plain perpendicular of
    * left-to-right instead.
    */
   private static void offsetMiterPoint(Point p, Point left, Point right, double offset) {
      double miter = side(left, p, right);
      Point addVector;
      if (miter == 0.0D) {
         addVector = perpendicularOffset(left, right, 1.0D);
      } else {
         Point leftDirection = directionTo(p, left);
         Point rightDirection = directionTo(p, right);
         addVector = new Point(leftDirection);
         addVector.add(rightDirection);
         normalize(addVector);
         // Corner angle in degrees; 90 for a right angle, so its half gives sin 45° ≈ 0.707.
         double angle = angleBetweenDegrees(leftDirection, rightDirection);
         double dist = miter * -1.0D * offset;
         double bisectLength = dist / Math.sin(Math.toRadians(angle / 2.0D));
         offset = bisectLength;
      }

      p.x += offset * addVector.x;
      p.y += offset * addVector.y;
   }

   /**
    * Scales all three coordinates, unlike normalize, which touches x and y only.
    */
   private static void scalePoint(Point p, double coef) {
      p.x *= coef;
      p.y *= coef;
      p.z *= coef;
   }

   /**
    * A vector shorter than 1e-6 becomes zero in x and y instead of being divided by a near-zero
    * length.
    */
   private static void normalize(Point p) {
      double length = vectorLength(p);
      if (isZero(length)) {
         p.x = p.y = 0.0D;
      } else {
         p.x *= 1.0D / length;
         p.y *= 1.0D / length;
      }

   }

   private static Point directionTo(Point from, Point to) {
      Point p = new Point(to);
      p.sub(from);
      normalize(p);
      return p;
   }

   /**
    * Returns -1, 0 or 1 for the side of p relative to p1 and p2. Zero comes back when p lies on
    * the ray from p2 through p1, and also when the three points are exactly collinear in any other
    * way, since the signum of an exact 0 is 0.
    */
   private static double side(Point p1, Point p2, Point p) {
      if (isOnSegment(p, p1, p2)) {
         return 0.0D;
      } else {
         double res = MarkupGeometry.cross(p, p2, p1);
         return Math.signum(res);
      }
   }

   /**
    * Left-hand unit normal of from-to-to, scaled: from (0, 0) to (1, 0) with offset 2 gives (0, 2,
    * 0). Coincident points give a zero vector.
    */
   private static Point perpendicularOffset(Point from, Point to, double offset) {
      double dx = -(to.y - from.y);
      double dy = to.x - from.x;
      double len = Math.sqrt(dx * dx + dy * dy);
      double nx = 0.0D;
      double ny = 0.0D;
      if (len != 0.0D) {
         nx = dx / len;
         ny = dy / len;
      }

      return new Point(offset * nx, offset * ny, 0.0D);
   }

   /**
    * True when p is collinear with left and right within 1e-6 and lies on the ray that starts at
    * right and passes through left, right itself included.
    */
   private static boolean isOnSegment(Point p, Point left, Point right) {
      if (isZero(MarkupGeometry.cross(p, left, right))) {
         double fromPoint = MarkupGeometry.dotFromPoint(p, left, right);
         return fromPoint > 0.0D || isZero(fromPoint);
      } else {
         return false;
      }
   }

   private static double vectorLength(Point p) {
      return Utilities.getLength(p.x, p.y);
   }

   /**
    * Clamping keeps rounding from pushing the cosine outside [-1, 1], where acos would return NaN.
    */
   private static double angleBetweenDegrees(Point p1, Point p2) {
      double cos = dot(p1, p2) / (vectorLength(p1) * vectorLength(p2));
      if (cos > 1.0D) {
         cos = 1.0D;
      } else if (cos < -1.0D) {
         cos = -1.0D;
      }

      double angle = Math.acos(cos);
      return Math.toDegrees(angle);
   }

   private static double dot(Point p1, Point p2) {
      return p1.x * p2.x + p1.y * p2.y;
   }

   /**
    * z component of the 2D cross product of (o - b) and (a - b); its sign tells on which side of
    * the line through b and a the point o lies.
    */
   private static double cross(Point o, Point a, Point b) {
      return (o.x - b.x) * (a.y - b.y) - (a.x - b.x) * (o.y - b.y);
   }

   /**
    * Dot product of (o - b) and (a - b); after a collinearity test it is not negative exactly when
    * o lies on the ray from b through a.
    */
   private static double dotFromPoint(Point o, Point a, Point b) {
      return (o.x - b.x) * (a.x - b.x) + (o.y - b.y) * (a.y - b.y);
   }

   // One circular part of a MarkupSegmentArc: center, radius, start angle, sweep and z range.
   private static class ArcState {
      double centerX;
      double centerY;
      double startZ;
      double endZ;
      double radius;
      double startAngle;
      /**
       * angle is the sweep's size and sign its direction; end points use the signed sweep angle *
       * sign.
       */
      double angle;
      double sign;

      /**
       * Combines the circular length |radius * angle| with the rise in z through
       * Utilities.getLength.
       */
      double length2() {
         double dz = this.endZ - this.startZ;
         return Utilities.getLength(Math.abs(this.radius * this.angle), dz);
      }

      ArcState() {
      }
   }
}
