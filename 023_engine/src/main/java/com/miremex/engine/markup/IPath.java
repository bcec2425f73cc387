package com.miremex.engine.markup;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;

/**
 * Interface of a path.
 */
public interface IPath<N extends INode>
    extends AnimationMovingLocationProvider, INetworkMarkupElement {

    /**
     * Returns the source node of this element
     */
    N getSource();

    /**
     * Sets the source node of this element
     */
    void setSource(N node);

    /**
     * Returns the target node of this element
     */
    N getTarget();

    /**
     * Returns the node at the given end of the path: the source at its beginning, the target at its
     * end.
     */
    default N getPathEnd(PathEndType end) {
        return end == PathEndType.BEGIN ? getSource() : getTarget();
    }

    /**
     * Sets the target node of this element
     */
    void setTarget(N node);


    /**
     * Returns the beginning of the first segment in the path.
     */
	Point getStartPoint();

    /**
     * Gets the beginning of the first segment in the path
     * @param point Point object to use (if null, a new will be created)
     * @return start point
     */
    Point getStartPoint(Point point);

    /**
     * Returns the end of the last segment in the path.
     */
	Point getEndPoint();

    /**
     * Gets the end point of the last segment in the path
     * @param point Point object to use (if null, a new will be created)
     * @return end point
     */
    Point getEndPoint(Point point);
    
    /**
     * Returns true, if this path is bidirectional, false if unidirectional
     */
    boolean isBidirectional();

    /**
     * Makes the path bidirectional if isBidirectional == true,
     * or unidirectional otherwise
     */
    void setBidirectional(boolean isBidirectional);

    /**
     * Returns the number of segments in the path
     * @return number of segments
     */
    int getSegmentCount();

    /**
     * Returns the segment at the specified index
     * @param index position of the segment in the path
     * @return segment
     */
    IMarkupSegment getSegment(int index);

    /**
     * Returns the node of this path at the other end from the provided node.
     */
    N getOtherNode(N node);

    /**
     * Returns name of path.
     */
    public String getName();

    /**
     * Returns the position at the offset from the beginning of the path
     * @param offset offset
     * @param outPosition Position object to use (if null, a new will be created)
     * @return position
     */
    double length(LengthUnits units);

    Position getPositionAtOffset(double offset, Position outPosition);

    /**
     * Returns the position at the offset from the beginning of the path
     * @param offset offset
     * @param units units of offset
     * @param outPosition Position object to use (if null, a new will be created)
     * @return position
     */
    Position getPositionAtOffset(double offset, LengthUnits units, Position outPosition);

    /**
     * Gets the start position of the first segment in the path
     * @param outPosition Position object to use (if null, a new will be created)
     * @return start position
     */
    Position getStartPosition(Position outPosition);

    /**
     * Gets the end position of the last segment in the path
     * @param outPosition Position object to use (if null, a new will be created)
     * @return end position
     */
    Position getEndPosition(Position outPosition);

    /**
     * Returns line color.
     */
    Color getLineColor();

    /**
     * Sets line color to c
     */
    void setLineColor(Paint c);

    /**
     * Returns line texture
     */
    Texture getLineTexture();

    /**
     * Returns line width
     */
    double getLineWidth();

    /**
     * Sets line width
     */
    void setLineWidth(double width);

}
