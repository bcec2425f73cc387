/*
 * Encodes the two travel directions along a path so walking code can stay direction-neutral.
 * DIRECTION1 follows a path from source to target, taking node connection 1 and using offsets as
 * given. DIRECTION0 travels toward the source, taking connection 0, mirroring offsets against the
 * path length and turning positions around. reverse swaps the two constants.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;

@MireMexInternalAPI
public enum SimpleDirection {

    DIRECTION0 {
        @Override
        public IPath getNextPath(INode node) {
            return node.getConnection(0);
        }

        @Override
        public INode getNextNode(INode node) {
            return node.getConnection(0).getSource();
        }

        @Override
        public INode getNextNode(IPath path) {
            return path.getSource();
        }

        @Override
        public double getOffsetOnPath(double offset, double pathLength) {
            // Moving against the path subtracts its length: offset 150 on a path of length 100
            // gives 50.
            return offset - pathLength;
        }

        @Override
        public double getRemainingLength(IPath path, double offset) {
            // Going toward the source, the distance left equals the offset itself: 30 on a path of
            // 100 leaves 30.
            return offset;
        }

        @Override
        public double getOffsetOnPath(IPath path, double offsetOnSource) {
            // Mirrors a source-based offset: 30 on a path of length 100 becomes 70.
            return path.length() - offsetOnSource;
        }

        @Override
        public Position getPositionAtOffset(IPath path, double offsetFromSource, Position buffer) {
            Position position = path.getPositionAtOffset(offsetFromSource, buffer);
            reverseRotation(position);
            return position;
        }

        @Override
        public Position getEndPosition(IPath path, Position buffer) {
            // Travelling backwards ends at the path's start, so the start position is returned,
            // turned around.
            Position position = path.getStartPosition(buffer);
            reverseRotation(position);
            return position;
        }

        // Adds π and wraps only values above 2π: 1.5π becomes 0.5π, while π becomes exactly 2π and
        // is kept; vertical rotation flips sign, so a climb reads as a descent.
        private void reverseRotation(Position position) {
            position.rotation += Math.PI;
            if (position.rotation > 2.0 * Math.PI) {
                position.rotation -= 2.0 * Math.PI;
            }
            position.verticalRotation = -position.verticalRotation;
        }

        @Override
        public SimpleDirection reverse() {
            return DIRECTION1;
        }

    },

    DIRECTION1 {
        @Override
        public IPath getNextPath(INode node) {
            return node.getConnection(1);
        }

        @Override
        public INode getNextNode(INode node) {
            return node.getConnection(1).getTarget();
        }

        @Override
        public INode getNextNode(IPath path) {
            return path.getTarget();
        }

        @Override
        public double getOffsetOnPath(double offset, double pathLength) {
            // Along the path the length is added: offset 50 on a path of 100 gives 150.
            return offset + pathLength;
        }

        @Override
        public double getRemainingLength(IPath path, double offset) {
            // Remaining length runs to the target: offset 30 on a path of 100 leaves 70.
            return path.length() - offset;
        }

        @Override
        public double getOffsetOnPath(IPath path, double offsetOnSource) {
            return offsetOnSource;
        }

        @Override
        public Position getPositionAtOffset(IPath path, double offsetFromSource, Position buffer) {
            return path.getPositionAtOffset(offsetFromSource, buffer);
        }

        @Override
        public Position getEndPosition(IPath path, Position buffer) {
            return path.getEndPosition(buffer);
        }

        @Override
        public SimpleDirection reverse() {
            return DIRECTION0;
        }

    };

    public abstract INode getNextNode(INode node);

    public abstract IPath getNextPath(INode node);

    public abstract INode getNextNode(IPath path);

    public abstract double getOffsetOnPath(double offset, double pathLength);

    public abstract double getRemainingLength(IPath path, double offset);

    public abstract SimpleDirection reverse();

    public abstract Position getEndPosition(IPath path, Position buffer);

    public abstract double getOffsetOnPath(IPath path, double offsetOnSource);

    public abstract Position getPositionAtOffset(IPath path,
                                                 double offsetFromSource,
                                                 Position buffer);

    /**
     * Reads the type from the distance cache of a Node or the transfer cache of a GISNode, and
     * returns null for any other node class.
     */
    private NodeType getNodeType(INode node) {
        if (node instanceof Node) {
            return ((Node) node).getDistanceCache().type;
        } else if(node instanceof GISNode) {
            return ((GISNode) node).getTransferCache().type;
        }
        return null;
    }

}
