/*
 * Builds the code writer that emits a Java stub class for an agent type, where most generated
 * bodies just throw UnsupportedOperationException. createGenerator wraps a container class
 * template in a file header through CodegenHelpers.compose. The template takes its type
 * parameters, superclass and interfaces from the static getters below, and its members from
 * getDescribedChildren. Sub-templates then append, in order: three constructors, the presentation
 * and icon fields, statechart declarations, population accessors, an optional view-area field,
 * optional flowchart helper code, and the user's additional code between two section templates.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AgentClassDescriptor implements StubProvider<OMActiveObjectClass> {
  /**
   * Supplies the flowchart helper code, which is appended only when getFlowChartsUsageConstant
   * returns non-null; getCodeFor is called with a null second argument.
   */
  private final AgentMethodSnippets helper = new AgentMethodSnippets();

  @Override
  public CodeWriter<OMActiveObjectClass> createGenerator() {
    // For a generic class, the parameters' code is joined with ", ", so parameters T and K give
    // "T, K"; a non-generic class yields null rather than an empty string.
    return CodegenHelpers.compose(
        CodegenHelpers.containerDescriptor(OMActiveObjectClass.class)
            .setTypeParamsGetter(omaoc -> omaoc.isGeneric() ?
                omaoc.getGenericParameters().stream()
                    .map(p -> p.getValue().getCode())
                    .collect(Collectors.joining(", "))
                : null
            )
            .setSuperclassGetter(AgentClassDescriptor::getExtendsName)
            .setInterfacesGetter(AgentClassDescriptor::getImplementsList)
            .setInnerElementsGetter(CodegenHelpers::getDescribedChildren)
            .setSubTemplates(
                new MethodStubBuilder<OMActiveObjectClass>(CodeGenUtils.nullStringGetter, CodeGenUtils.publicAccessGetter,
                    element -> Stream.of(CodeGenUtils.engineElement, ownerElement,
                        CodegenHelpers.createTypedElement("AgentList<? extends " + element.getName() + ">", "ownerPopulation"))
                )
                    .setText(elem -> CodegenNames.constructorDoc),
                new MethodStubBuilder<OMActiveObjectClass>(CodeGenUtils.nullStringGetter, CodeGenUtils.publicAccessGetter, CodeGenUtils.noChildrenGetter)
                    .setText(elem -> CodegenNames.userConstructorDoc),
                new MethodStubBuilder<OMActiveObjectClass>(CodeGenUtils.nullStringGetter, CodeGenUtils.publicAccessGetter, ModelCodegenUtils::streamNonMethodParameters)
                    .setText(omaoc -> CodegenNames.userConstructorDoc)
                    .setFilter(omaoc -> ModelCodegenUtils.streamNonMethodParameters(omaoc).anyMatch(CodeGenUtils.alwaysTrueAny)),
                CodegenHelpers.PRESENTATION_GROUP,
                CodegenHelpers.ICON_GROUP,
                new FilteredStubWriter<OMActiveObjectClass>(AgentClassDescriptor::appendStatecharts),
                new FilteredStubWriter<OMActiveObjectClass>(AgentClassDescriptor::appendPopulationAccessors),
                new FilteredStubWriter<OMActiveObjectClass>((omaoc, string) -> string.append("public ViewArea _origin_VA;").append(CodegenHelpers.NEWLINE))
                    .setFilter(ModelCodegenUtils::isDefaultViewAreaOwner),
                new FilteredStubWriter<OMActiveObjectClass>((omaoc, string) -> string.append(helper.getCodeFor(omaoc, null)).append(CodegenHelpers.NEWLINE))
                    .setFilter(omaoc -> getFlowChartsUsageConstant(omaoc) != null),
                CodeSection.ADDITIONAL_CLASS_CODE.getTemplate(),
                CodegenHelpers.ADDITIONAL_CODE_WRITER,
                CodeSection.ADDITIONAL_CLASS_CODE.getTemplate()
            )
    );
  }

  /**
   * Resolution order is explicit reference, then free text, then the engine base class: with no
   * reference and extends text "Vehicle", the result is "Vehicle"; with neither, it is "Agent".
   * getExtendsText must not be null, since isEmpty is called on it.
   */
  private static String getExtendsName(OMActiveObjectClass omaac) {
    if (omaac.getExtendsReference() != null) {
      return omaac.getExtendsReference().getFullName();
    }
    if (!omaac.getExtendsText().isEmpty()) {
      return omaac.getExtendsText();
    }
    return "Agent";
  }

  /**
   * Null and blank entries are dropped before joining, so only implements text "Serializable"
   * gives "Serializable", both present give "<constant>, Serializable", and neither gives an empty
   * string.
   */
  private static String getImplementsList(OMActiveObjectClass omaac) {
    return Stream.of(getFlowChartsUsageConstant(omaac), omaac.getImplementsText())
        .filter(Objects::nonNull)
        .filter(s -> !s.isBlank())
        .collect(Collectors.joining(", "));
  }

  /**
   * Callers treat a null result as no flowchart usage, which both skips the helper snippet and
   * leaves the constant out of the interface list.
   */
  private static String getFlowChartsUsageConstant(OMActiveObjectClass omaac) {
    return EngineConstantEnums.getEngineConstant(omaac.getFlowChartsUsage());
  }

  /**
   * One accessor per key of the transitive-embedders map, in key-set order; an embedded class
   * Truck produces "public Truck get_Truck() { throw ... }".
   */
  private static void appendPopulationAccessors(OMActiveObjectClass omaoc, StringBuilder out) {
    for (OMActiveObjectClass child : ModelCodegenUtils.getTransitiveEmbedders(omaoc).keySet()) {
      out.append("public ")
          .append(child.getName()).append(" get_").append(child.getName())
          .append("() { throw new UnsupportedOperationException(); }")
          .append(CodegenHelpers.NEWLINE);
    }
  }

  /**
   * Shared "Agent owner" parameter of the first constructor, built once for all classes.
   */
  private static final ITypedElement ownerElement = CodegenHelpers.createTypedElement("Agent", "owner");

  /**
   * For each statechart, writes a Statechart<E> field named after it, a nested enum E implementing
   * IStatechartState over the agent and E, the enum's stub methods, and then one class-level
   * constant per state.
   */
  private static void appendStatecharts(OMActiveObjectClass omaoc, StringBuilder out) {
    for (OMStatechart statechart : omaoc.getStatecharts()) {
      String enumName = CommonCodegenUtils.getStatechartEnumClassName(statechart);

      out.append("public Statechart<").append(enumName).append("> ").append(statechart.getName()).append(";")
          .append(CodegenHelpers.NEWLINE);

      out.append("public enum ").append(enumName).append(" implements IStatechartState<").append(omaoc.getName())
          .append(", ").append(enumName).append("> {").append(CodegenHelpers.NEWLINE);
      for (OMBaseState state : statechart.getAllTypeStates()) {
        out.append(state.getName()).append(',');
      }
      // Removes the comma after the last state name, so states Idle and Busy end up as
      // "Idle,Busy;".
      out.setLength(out.length() - 1);
      out.append(";").append(CodegenHelpers.NEWLINE);
      out.append("public Collection<").append(enumName).append("> getSimpleStatesDeep() { throw new UnsupportedOperationException(); }")
          .append(CodegenHelpers.NEWLINE);
      out.append("public Set<").append(enumName).append("> getStatesInside() { throw new UnsupportedOperationException(); }").append(CodegenHelpers.NEWLINE);
      out.append("public Set<").append(enumName).append("> getFullState() { throw new UnsupportedOperationException(); }").append(CodegenHelpers.NEWLINE);
      out.append("public Statechart<").append(enumName).append("> getStatechart(")
          .append(omaoc.getName()).append(" agent) { throw new UnsupportedOperationException(); }").append(CodegenHelpers.NEWLINE);
      out.append("}").append(CodegenHelpers.NEWLINE);

      // Each state is also declared as a static final field of the enum type set to null and
      // preceded by the static-element annotation, so state names appear both inside the enum and
      // directly on the class.
      for (OMBaseState state : statechart.getAllTypeStates()) {
        out.append(CodegenHelpers.STATIC_ELEMENT_ANNOTATION.getText());
        out.append("public static final ").append(enumName).append(' ').append(state.getName())
            .append(" = null;").append(CodegenHelpers.NEWLINE);
      }
    }
  }
}
