// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap;

public final class MoreMath {
    private MoreMath() {
    }

    public static double asinh(double x) {
        return Math.log(x + Math.sqrt(x * x + 1));
    }
}
