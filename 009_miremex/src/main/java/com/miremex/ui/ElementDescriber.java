/*
 * Base for element writers: appendTo skips ignored elements and those rejected by the filter,
 * writes javadoc from the text function, then each part in order, and finally the subclass's own
 * write. The filter, text and parts are the only state; setters return this so calls chain. The
 * raw CodeWriter write method routes into appendTo.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Describes {@link OMAbstractModelElement} for code generation.
 *
 * @param <T>  element type
 */
public abstract class ElementDescriber<T extends OMAbstractModelElement> implements CodeWriter {
  private Predicate<? super T> filter = e -> true; //filter to check whether this describer is applicable to the element
  private Function<? super T, String> text = e -> null; //function to get element text
  private List<CodeWriter<? super T>> parts = Collections.emptyList(); //components, to be written before according describer

  public ElementDescriber<T> setFilter(Predicate<? super T> filter) {
    this.filter = filter;
    return this;
  }

  /**
   * The configured describer, as the writer of its elements.
   */
  public ElementDescriber<T> build() {
    return this;
  }

  /**
   * Like setParts, this replaces any earlier parts rather than adding to them.
   */
  @SafeVarargs
  public final ElementDescriber<T> addSubTemplates(CodeWriter<? super T>... subTemplates) {
    return setParts(subTemplates);
  }

  public ElementDescriber<T> useDescription() {
    return setText(OMAbstractModelElement::getDescription);
  }

  public ElementDescriber<T> setText(Function<? super T, String> text) {
    this.text = text;
    return this;
  }

  @SafeVarargs
  public final ElementDescriber<T> setParts(CodeWriter<? super T>... parts) {
    // Stores a fixed-size list view of the given array.
    this.parts = Arrays.asList(parts);
    return this;
  }

  public final void appendTo(T elem, StringBuilder out, CodeWriter<OMAbstractModelElement> unknownElementHandler) {
    if (ModelUtilities.isIgnored(elem)) {
      return;
    }
    if (!this.filter.test(elem)) {
      return;
    }

    String docText = text.apply(elem);
    // Null or blank text writes no javadoc, so useDescription on an element without a description
    // adds nothing.
    if ((docText != null) && !docText.isBlank()) {
      ModelCodegenUtils.appendJavadoc(out, docText, 0, CodegenHelpers.NEWLINE, false, true);
    }
    // Parts always come after the javadoc and before the element itself, which is how annotations
    // land between the two.
    parts.forEach(part -> part.write(elem, out, unknownElementHandler));
    write(elem, out, unknownElementHandler);
  }

  protected abstract void write(T elem, StringBuilder out, CodeWriter<OMAbstractModelElement> unknownElementHandler);

  @Override
  public void write(Object elem, StringBuilder out, CodeWriter writer) {
    // T erases to OMAbstractModelElement, so passing any other object fails here with
    // ClassCastException.
    appendTo((T) elem, out, writer);
  }
}
