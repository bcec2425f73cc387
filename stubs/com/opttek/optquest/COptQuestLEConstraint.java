/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization and generated
 * optimization experiments call, and searches for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

/**
 * A linear constraint whose sum must not exceed the right-hand side.
 */
public class COptQuestLEConstraint extends COptQuestConstraint {
}
