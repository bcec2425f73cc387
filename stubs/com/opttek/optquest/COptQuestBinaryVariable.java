/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

/**
 * A discrete variable taking 0 or 1.
 */
public class COptQuestBinaryVariable extends COptQuestDiscreteVariable {
}
