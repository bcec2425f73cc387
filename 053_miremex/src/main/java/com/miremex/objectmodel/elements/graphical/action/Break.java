package com.miremex.objectmodel.elements.graphical.action;

/**
 * A break block of an action chart: leaves the loop it is in, or (as continue) goes on with its next round.
 */
public class Break extends AbstractActionElement implements OMBreak {

    private boolean continueFlag;

    @Override public boolean isContinue() { return continueFlag; }
    public void setContinue(boolean continueFlag) { this.continueFlag = continueFlag; }
}
