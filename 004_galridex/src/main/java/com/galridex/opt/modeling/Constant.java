package com.galridex.opt.modeling;

/**
 * Static constants applicable during optimization modeling.
 */
public class Constant {
    /**
     * Big-M constant.
     */
    public final static double BIG_M = 1e6;
}
