package com.galridex.opt.modeling.quadratic;

import com.galridex.opt.modeling.Constant;
import com.galridex.opt.modeling.core.Constraint;
import com.galridex.opt.modeling.core.ModelSolver;
import com.galridex.opt.modeling.core.Variable;

/**
 * Chooses how a product z = x.y of two decision variables is replaced by linear constraints:
 * McCormick envelopes over the bounds of x and y (exact when either factor is binary), or big-M
 * constraints around a binary factor.
 */
public class LinearRelaxationDetails {

    public static class Builder {
        private final PiecewiseRelaxationScheme scheme;
        private Variable x;
        private Variable y;
        private double xLower, xUpper, yLower, yUpper;

        public Builder(PiecewiseRelaxationScheme scheme) {
            this.scheme = scheme;
        }

        public Builder setVariableX(Variable x) {
            this.x = x;
            return this;
        }

        public Builder setBoundX(double lower, double upper) {
            this.xLower = lower;
            this.xUpper = upper;
            return this;
        }

        public Builder setVariableY(Variable y) {
            this.y = y;
            return this;
        }

        public Builder setBoundY(double lower, double upper) {
            this.yLower = lower;
            this.yUpper = upper;
            return this;
        }
    }

    public static LinearRelaxation get(Builder builder) {
        switch (builder.scheme) {
            case MC_CORMICK_ENVELOPES:
                return (modelSolver, componentCode) -> mcCormickEnvelopes(builder, modelSolver, componentCode);
            case BIG_M:
                return (modelSolver, componentCode) -> bigM(builder, modelSolver, componentCode);
            default:
                throw new Error("Linear relaxation scheme '" + builder.scheme + "' needs a partition of the variable domains, which isn't available");
        }
    }

    // z = x.y within [xL, xU] x [yL, yU]:
    // z >= xL.y + yL.x - xL.yL, z >= xU.y + yU.x - xU.yU, z <= xU.y + yL.x - xU.yL, z <= xL.y + yU.x - xL.yU
    private static Variable mcCormickEnvelopes(Builder b, ModelSolver modelSolver, String componentCode) {
        double inf = Double.POSITIVE_INFINITY;
        double[] corners = {b.xLower * b.yLower, b.xLower * b.yUpper, b.xUpper * b.yLower, b.xUpper * b.yUpper};
        double zLower = Math.min(Math.min(corners[0], corners[1]), Math.min(corners[2], corners[3]));
        double zUpper = Math.max(Math.max(corners[0], corners[1]), Math.max(corners[2], corners[3]));
        Variable z = modelSolver.addNumVariable(zLower, zUpper, componentCode);

        Constraint lower1 = modelSolver.addConstraint(-b.xLower * b.yLower, inf, componentCode + "_MC_LOWER_1");
        setTerms(lower1, z, b.x, -b.yLower, b.y, -b.xLower);
        Constraint lower2 = modelSolver.addConstraint(-b.xUpper * b.yUpper, inf, componentCode + "_MC_LOWER_2");
        setTerms(lower2, z, b.x, -b.yUpper, b.y, -b.xUpper);
        Constraint upper1 = modelSolver.addConstraint(-inf, -b.xUpper * b.yLower, componentCode + "_MC_UPPER_1");
        setTerms(upper1, z, b.x, -b.yLower, b.y, -b.xUpper);
        Constraint upper2 = modelSolver.addConstraint(-inf, -b.xLower * b.yUpper, componentCode + "_MC_UPPER_2");
        setTerms(upper2, z, b.x, -b.yUpper, b.y, -b.xLower);
        return z;
    }

    // z = bin.v with bin binary: -M.bin <= z <= M.bin and v - M(1 - bin) <= z <= v + M(1 - bin)
    private static Variable bigM(Builder b, ModelSolver modelSolver, String componentCode) {
        Variable bin = b.x.type == Variable.Type.BINARY ? b.x : b.y;
        Variable v = bin == b.x ? b.y : b.x;
        if (bin.type != Variable.Type.BINARY) {
            throw new Error("Big-M linearisation of '" + componentCode + "' needs a binary factor; use " + PiecewiseRelaxationScheme.MC_CORMICK_ENVELOPES);
        }
        double inf = Double.POSITIVE_INFINITY;
        double bigM = Constant.BIG_M;
        Variable z = modelSolver.addNumVariable(-inf, inf, componentCode);

        Constraint zBelowM = modelSolver.addConstraint(-inf, 0, componentCode + "_Z<=bM");
        setTerms(zBelowM, z, bin, -bigM, null, 0);
        Constraint zAboveMinusM = modelSolver.addConstraint(0, inf, componentCode + "_Z>=-bM");
        setTerms(zAboveMinusM, z, bin, bigM, null, 0);
        Constraint zBelowV = modelSolver.addConstraint(-inf, bigM, componentCode + "_Z<=v+(1-b)M");
        setTerms(zBelowV, z, v, -1, bin, bigM);
        Constraint zAboveV = modelSolver.addConstraint(-bigM, inf, componentCode + "_Z>=v-(1-b)M");
        setTerms(zAboveV, z, v, -1, bin, -bigM);
        return z;
    }

    // 1.z + a.x + c.y, adding the coefficients when x and y are one variable (a square)
    private static void setTerms(Constraint constraint, Variable z, Variable x, double a, Variable y, double c) {
        constraint.setCoefficient(z, 1);
        if (y == null) {
            constraint.setCoefficient(x, a);
        } else if (x == y) {
            constraint.setCoefficient(x, a + c);
        } else {
            constraint.setCoefficient(x, a);
            constraint.setCoefficient(y, c);
        }
    }
}
