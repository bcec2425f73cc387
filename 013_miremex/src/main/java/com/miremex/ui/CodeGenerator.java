package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.List;

/**
 * Interface for code generation.
 * 
 * @param <E> type of generated element
 * @param <G> type of the code argument
 */
public interface CodeGenerator<E extends OMAbstractModelElement, G> {

  /**
   * Performs code generation of the element and places code to expression places 
   * if given
   * 
   * @param element generated element
   * @param expressionPlaces places
   * @return generated code
   */
  public String generate(G code, E element, List<ICodePlace> expressionPlaces, final IModelGenerationContext context);
}
