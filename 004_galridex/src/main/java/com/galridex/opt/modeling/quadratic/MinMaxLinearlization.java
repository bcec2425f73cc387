/*
 * Both methods model c = min(A, B) with mixed-integer constraints, where A is the threshold and B
 * is a weighted sum of variables (plus a constant in the second method), and they return c. Each
 * call adds one continuous variable, one binary and four constraints to the solver, named from the
 * name argument. Two upper bounds keep c at or below A and B, and two big-M lower bounds let the
 * binary choose which one c must reach.
 */
package com.galridex.opt.modeling.quadratic;

import com.miremex.engine.Pair;
import com.galridex.opt.modeling.core.Constraint;
import com.galridex.opt.modeling.core.ModelSolver;
import com.galridex.opt.modeling.core.Variable;

import java.util.List;

public class MinMaxLinearlization {

    //min(threshold,(sum of var;weight[i] var[i]))
    public static Variable convertMinimizationIntoLinearFunction(double threshold, List<Pair<Variable, Double>> varList, String name, ModelSolver modelSolver)
    {
        // c has a lower bound of 0, so the model is feasible only when min(A, B) is not negative;
        // with an empty list B is 0, so c is 0.
        Variable auxiliaryC = modelSolver.addNumVariable(0, Double.POSITIVE_INFINITY, "AUXILIARY"+name);

        Constraint cLessEqualThanA = modelSolver.addConstraint(Double.NEGATIVE_INFINITY, threshold, "CONS1_"+name);
        cLessEqualThanA.setCoefficient(auxiliaryC, 1.0);

        // Rearranged, c minus the weighted sum is at most 0, so c <= B.
        Constraint cLessEqualThanB = modelSolver.addConstraint(Double.NEGATIVE_INFINITY, 0, "CONS2_"+name);
        cLessEqualThanB.setCoefficient(auxiliaryC, 1.0);

        for(Pair<Variable, Double> var: varList)
        {
            cLessEqualThanB.setCoefficient(var.getFirst(), -var.getSecond());
        }

        // With binary 0, the next constraint forces c >= A, so c = A; with binary 1, the last
        // forces c >= B, so c = B. Example: A = 5, B = 8 makes binary 1 infeasible (c >= 8 but c
        // <= 5), which leaves c = 5.
        Variable binaryVariable = modelSolver.addBoolVariable("BINARY_"+name);

        Constraint cMoreEqualThanAminusBigM = modelSolver.addConstraint(threshold, Double.POSITIVE_INFINITY, "CONS_3_"+name);
        cMoreEqualThanAminusBigM.setCoefficient(auxiliaryC, 1.0);
        cMoreEqualThanAminusBigM.setCoefficient(binaryVariable, 1000000);

        // Reads c >= B - 1000000 * (1 - binary); 1000000 must exceed |A - B|, or the inactive
        // bound can still cut off the true minimum.
        Constraint cMoreEqualThanBminusReverseBigM = modelSolver.addConstraint(-1000000, Double.POSITIVE_INFINITY, "CONS_4_"+name);
        cMoreEqualThanBminusReverseBigM.setCoefficient(auxiliaryC, 1.0);

        for(Pair<Variable, Double> var: varList)
        {
            cMoreEqualThanBminusReverseBigM.setCoefficient(var.getFirst(), -var.getSecond());
        }
        cMoreEqualThanBminusReverseBigM.setCoefficient(binaryVariable, -1000000);

        return auxiliaryC;
    }

    //min(threshold,constantB + (sum of var;weight[i] var[i]))
    public static Variable convertMinimizationIntoLinearFunction(double threshold, List<Pair<Variable, Double>> varList, double constantB, String name, ModelSolver modelSolver)
    {
        Variable auxiliaryC = modelSolver.addNumVariable(0, Double.POSITIVE_INFINITY, "AUXILIARY"+name);

        Constraint cLessEqualThanA = modelSolver.addConstraint(Double.NEGATIVE_INFINITY, threshold, "CONS1_"+name);
        cLessEqualThanA.setCoefficient(auxiliaryC, 1.0);

        Constraint cLessEqualThanB = modelSolver.addConstraint(Double.NEGATIVE_INFINITY, constantB, "CONS2_"+name);
        cLessEqualThanB.setCoefficient(auxiliaryC, 1.0);

        for(Pair<Variable, Double> var: varList)
        {
            cLessEqualThanB.setCoefficient(var.getFirst(), -var.getSecond());
        }

        Variable binaryVariable = modelSolver.addBoolVariable("BINARY_"+name);

        Constraint cMoreEqualThanAminusBigM = modelSolver.addConstraint(threshold, Double.POSITIVE_INFINITY, "CONS_3_"+name);
        cMoreEqualThanAminusBigM.setCoefficient(auxiliaryC, 1.0);
        cMoreEqualThanAminusBigM.setCoefficient(binaryVariable, 1000000);

        // The constant shifts both bounds that involve B, giving c >= constantB + sum - 1000000 *
        // (1 - binary) here.
        Constraint cMoreEqualThanBminusReverseBigM = modelSolver.addConstraint(-1000000 + constantB, Double.POSITIVE_INFINITY, "CONS_4_"+name);
        cMoreEqualThanBminusReverseBigM.setCoefficient(auxiliaryC, 1.0);

        for(Pair<Variable, Double> var: varList)
        {
            cMoreEqualThanBminusReverseBigM.setCoefficient(var.getFirst(), -var.getSecond());
        }
        cMoreEqualThanBminusReverseBigM.setCoefficient(binaryVariable, -1000000);

        return auxiliaryC;
    }
}
