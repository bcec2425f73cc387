/*
 * How runs get their random numbers: from a random seed, from a fixed seed, or from a custom
 * generator.
 */
package com.miremex.objectmodel.elements.experiment;

public enum RandomNumberGenerationType {
    randomSeed, fixedSeed, customGenerator;
}
