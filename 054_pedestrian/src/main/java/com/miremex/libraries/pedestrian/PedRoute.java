/*
 * Pairs a chain of path points with a final head target and a spacing value. getNode indexes the
 * chain from 0, answers the head at index chain size and gives null for any other index.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

final class PedRoute implements Serializable {

	private PedTarget<? extends PathFeature> head;
	private PedPath chain;
    private double spacing;

	PedRoute(PedRoute clone, PedPoint2D destination) {
		// The copy gets its own head and a new chain built from the source chain, the given
		// destination and the copied head's point.
		this.head = new PedTarget<>(clone.head);
		this.chain = new PedPath(clone.chain, destination, this.head.getPoint());
		this.spacing = clone.spacing;
	}

	PedRoute(PedPath chain, PedTarget<? extends PathFeature> head) {
		this.head = head;
		this.chain = chain;
		// Draws the spacing uniformly from 0 to 1.5 through the ground settings and applies it to
		// the chain's inner points; relax then empties the chain.
		setSpacing(head.getFeature().getGround().getSettings().uniform(0.0, 1.5));
		relax();
	}

	final PedTarget<? extends PathFeature> getHead() {
		return this.head;
	}

	final PedPath getChain() {
		return this.chain;
	}

	private int getLastIndex() {
        return this.chain.size();
    }

	final PedTarget<? extends PathFeature> getNode(int index) {
		if (index < 0 || index > getLastIndex()) {
            return null;
        } else if (index == this.chain.size()) {
            return this.head;
        } else {
            return this.chain.getPoint(index);
        }
    }

    private void setSpacing(double spacing) {
		if (spacing == this.spacing) {
			return;
		}

        this.spacing = spacing;

        int lastIndex = this.chain.size() - 1;

        // Skips the first and last points of the chain.
        for (int i = 1; i < lastIndex; i++) {
            ChannelPortal node;
            (node = this.chain.getPoint(i)).setSpacing(spacing);
        }
    }

	private void relax() {
		this.chain.clear();
	}
}
