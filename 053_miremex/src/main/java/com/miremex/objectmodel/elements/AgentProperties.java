package com.miremex.objectmodel.elements;

/**
 * How the agents of an agent type are shown.
 */
public class AgentProperties {

    private boolean rotateAnimationVertically;

    /**
     * @param rotate true to turn the agents' shapes up and down along their way (rail cars do)
     */
    public void setRotateAnimationVertically(boolean rotate) {
        this.rotateAnimationVertically = rotate;
    }
}
