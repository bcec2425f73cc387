package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A block of an action chart. The blocks form a chain from the action chart itself: each knows the block before it.
 */
public interface OMAbstractActionElement extends OMAbstractGraphicalElement {

    /**
     * @return the block before this one in its chart (the loop for the first block of a loop's body, the action chart
     *         for the first block of the chart), or null at the chart's start
     */
    OMAbstractActionElement getPrevious();

    /**
     * @return the block after this one in its chain (for an action chart, the first block of its body), or null
     */
    OMAbstractActionElement getNext();
}
