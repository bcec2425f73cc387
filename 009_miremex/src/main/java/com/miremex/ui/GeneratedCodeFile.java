/*
 * Immutable holder pairing a model element with the Java path and generated code of its stub file,
 * as exposed through CompletionStubFile. The older four-argument constructor and getCodePlaces are
 * kept deprecated; the three-argument constructor fills code places with an empty list.
 */
package com.miremex.ui;

import com.miremex.codegen.markup.ICodePlace;
import com.miremex.completionstub.CompletionStubFile;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Completion stub file holding generated code for a model element.
 */
public class GeneratedCodeFile implements CompletionStubFile {
  private final OMAbstractModelElement codeContainerElement;
  private final String javaFilePath;
  private final String code;
  private final List<ICodePlace> codePlaces;

  public GeneratedCodeFile(OMAbstractModelElement codeContainerElement, String javaFilePath, String code) {
    // Code places default to an immutable empty list.
    this(codeContainerElement, javaFilePath, code, Collections.emptyList());
  }

  @Deprecated
  public GeneratedCodeFile(OMAbstractModelElement codeContainerElement, String javaFilePath, String code, List<ICodePlace> codePlaces) {
    // Only the container element is checked; path, code and code places may be null. The
    // code-places list is stored as passed, not copied.
    this.codeContainerElement = Objects.requireNonNull(codeContainerElement);
    this.javaFilePath = javaFilePath;
    this.code = code;
    this.codePlaces = codePlaces;
  }

  @Override
  public OMAbstractModelElement getCodeContainerElement() {
    return codeContainerElement;
  }

  @Override
  public String getJavaFilePath() {
    return javaFilePath;
  }

  @Override
  public String getCode() {
    return code;
  }

  @Override
  @Deprecated
  public List<ICodePlace> getCodePlaces() {
    return codePlaces;
  }
}
