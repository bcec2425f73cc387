/*
 * Declares one operation that takes a ModelSolver and a component code and returns a Variable.
 */
package com.galridex.opt.modeling.quadratic;

import com.galridex.opt.modeling.core.ModelSolver;
import com.galridex.opt.modeling.core.Variable;

public interface LinearRelaxation {

    public Variable applyLinearRelaxation(ModelSolver modelSolver, String componentCode);
}
