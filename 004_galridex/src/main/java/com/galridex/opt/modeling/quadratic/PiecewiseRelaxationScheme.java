/*
 * Names five relaxation schemes; the constants carry no behavior.
 */
package com.galridex.opt.modeling.quadratic;

public enum PiecewiseRelaxationScheme {
    MC_CORMICK_ENVELOPES,BIG_M,
    BIG_M_NF2G, CONVEX_COMBINATION, INCREMENTAL_COST
}
