package com.miremex.engine;

import com.opttek.optquest.COptQuestException;
import com.opttek.optquest.COptQuestOptimization;
import com.opttek.optquest.COptQuestSolution;

/**
 * Receives the calls of an optimization made by {@link ExperimentOptimization#createOptimization(Engine, OptimizationCallback)}:
 * each solution to evaluate, and the status after each evaluation, together with the engine the
 * optimization was created with.
 */
public interface OptimizationCallback {

	void evaluate(COptQuestOptimization optimization, COptQuestSolution solution, Engine engine) throws COptQuestException;

	void monitorStatus(COptQuestOptimization optimization, COptQuestSolution solution, Engine engine) throws COptQuestException;
}
