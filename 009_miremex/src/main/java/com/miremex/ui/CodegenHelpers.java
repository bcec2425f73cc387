/*
 * Holds the shared building blocks for stub generation: the line separator, factories for class
 * and field templates, fixed member snippets, and writers for additional code, custom modifiers
 * and unit annotations. getDescribedChildren decides which child elements of a container become
 * members of its generated class, walking animation layers recursively through
 * getAnimationChildren and hasAnimationLayer. NEWLINE is fixed in the static initializer and is
 * used by most of the constants here, so it is computed before the constants that follow it.
 */
package com.miremex.ui;

import com.miremex.codefield.ITypedElementImpl;
import com.miremex.codegen.EngineClassNames;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.IAMECodeValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.IGeneratedClass;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.ITypedUnitableElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.variables.OMCausalLoop;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;

import java.util.stream.Stream;

/**
 * Common functions for code generation.
 */
public class CodegenHelpers {
  /** Line separator used in generated code */
  public static final String NEWLINE;

  static {
    String nl = "\n";
    // Outside MireMex8 mode, NEWLINE is always a single "\n".
    if (OMBasicWorkPreferences.isMireMex8()) {
      nl = normalizeNewlines(nl);
    }
    NEWLINE = nl;
  }

  /**
   * Alias of NEWLINE, used by the additional-code and custom-modifier writers.
   */
  public static final String LINE_BREAK = NEWLINE;

  public static final String SPACE = " ";

  public static String normalizeNewlines(String code) {
    // convert line separators when the platform line separator is not a single character
    if (StringUtilities.NL.length() != 1) {
      return StringUtilities.fixLineSeparators(code);
    }
    return code;
  }

  /**
   * The Class argument only fixes T for the caller; the result equals the no-argument overload.
   */
  public static <T extends OMAbstractModelElement & IContainer> ClassTemplate<T> containerDescriptor(Class<T> clazz) {
    return containerDescriptor();
  }

  public static <T extends OMAbstractModelElement & IContainer> ClassTemplate<T> containerDescriptor() {
    // Names the class with CodeGenUtils.classNameOf, takes every child as a member and uses the
    // description as javadoc; callers such as the agent and experiment descriptors replace the
    // member getter.
    return new ClassTemplate<T>()
        .setNameGetter(composite -> CodeGenUtils.classNameOf(composite))
        .setInnerElementsGetter(e -> e.getChildren().stream())
        .useDescription()
        ;
  }

  /**
   * The file header gets the same name getter as the class, so header and class body agree on the
   * class name; the header is written first.
   */
  public static <T extends OMAbstractModelElement> CodeWriter<T> compose(ClassTemplate<T> classTemplate) {
    return new CompositeTemplate<>(
        new FileHeaderTemplate<>(classTemplate.getNameGetter(), CodeGenUtils::packageNameOf),
        classTemplate
    );
  }

  public static <T extends OMAbstractModelElement & IEngineClassPresenter> FieldTemplate<T> engineClassDescriptor(Class<T> clazz) {
    return engineClassDescriptor();
  }

  /**
   * Produces a public field whose type is the engine class simple name of the element, documented
   * by its description.
   */
  public static <T extends OMAbstractModelElement & IEngineClassPresenter> FieldTemplate<T> engineClassDescriptor() {
    return new FieldTemplate<T>(
        elem -> EngineClassNames.getEngineClassSimpleName((IEngineClassPresenter) elem),
        CodeGenUtils.publicAccessGetter
    )
        .useDescription()
        ;
  }

  public static final FixedText PRESENTATION_GROUP = new FixedText("protected ShapeTopLevelPresentationGroup presentation;" + NEWLINE);
  public static final FixedText ICON_GROUP = new FixedText("protected ShapeModelElementsGroup icon;" + NEWLINE);

  /**
   * A null additional code is written as "", and a space and line break always follow, so this
   * writer emits at least " " plus NEWLINE.
   */
  public static final CodeWriter<IGeneratedClass> ADDITIONAL_CODE_WRITER = new FilteredStubWriter<>(
      (agent, out) -> out.append(agent.getAdditionalCode() != null ? agent.getAdditionalCode() : "")
          .append(" ").append(LINE_BREAK)
  );

  /**
   * Skipped when the modifier code is null or blank, so no empty line is written.
   */
  public static final CodeWriter<ICustomModifierCode> CUSTOM_MODIFIER_WRITER = new FilteredStubWriter<ICustomModifierCode>(
      (proto, out) -> out.append(proto.getCustomModifierCode()).append(LINE_BREAK)
  ).setFilter(
      proto -> (proto.getCustomModifierCode() != null) && !proto.getCustomModifierCode().isBlank()
  );

  public static final FixedText STATIC_ELEMENT_ANNOTATION = new FixedText(
      "@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)" + NEWLINE
  );

  /**
   * Writes a MireMexCustomProposalType annotation carrying the engine unit constant of the
   * element's unit; elements whose unit type is NONE get nothing.
   */
  public static final <T extends ITypedUnitableElement> FilteredStubWriter<T> unitDescriptor() {
    return new FilteredStubWriter<T>(
        (elem, code) -> code.append("@MireMexCustomProposalType(MireMexCustomProposalType.Label.")
            .append(ModelCodegenUtils.getEngineUnitConstant(elem.getUnitOfValue()))
            .append(")")
            .append(NEWLINE)
    )
        .setFilter(
            elem -> elem.getUnitType() != UnitType.NONE
        );
  }

  /** @return elements, which should be described in generated code */
  public static Stream<? extends OMAbstractModelElement> getDescribedChildren(OMAbstractContainerElement composite) {

    // Parameter values are excluded for every kind of container, not only agents.
    Stream<? extends OMAbstractModelElement> s = composite.getChildren().stream()
        .filter(c -> !(c instanceof OMParamValue));

    //skip elements of the types below, add statechart transitions and the scale
    if (composite instanceof OMActiveObjectClass omaoc) {
      s = s.filter(e -> !(
          (e instanceof OMCausalLoop)
              || (e instanceof OMLink)
              || (e instanceof OMConnector)
              || (e instanceof OMGenericParameter)
              || (e instanceof OMRecurringEventProperties)
              || (e instanceof IAMECodeValue)
              || (e instanceof OMAbstractStateChartElement)
              || (e instanceof OMScale)
      ));

      // Transitions are collected from every statechart of the agent, except those that leave a
      // branch.
      s = Stream.concat(s,
          omaoc.getStatecharts().stream()
              .flatMap(sc -> sc.getTransitions().stream())
              .filter(t -> !ModelUtilities.isTransitionExitsFromBranch(t))
      );
      // The scale is added from getScale, since OMScale entries in the child list were removed
      // above.
      s = Stream.concat(s,
          Stream.of(omaoc.getScale())
      );
    }
    // Only non-ignored orderable containers on the animation layer contribute, and what they
    // contribute is their nested contents rather than themselves.
    s = Stream.concat(s,
        composite.getAnimationLayerElements().stream()
            .filter(CodegenHelpers::hasAnimationLayer)
            .flatMap(CodegenHelpers::getAnimationChildren)
    );
    return s;
  }

  /**
   * Depth-first: each inner element is followed by its own contents when it is itself a
   * non-ignored container, so layer L holding group G holding shape S yields G, then S. GIS maps
   * also contribute their multi-regions. The cast needs elem to be an IOrderableContainer, which
   * hasAnimationLayer checks before every call.
   */
  private static Stream<OMAbstractModelElement> getAnimationChildren(OMAbstractModelElement elem) {
    Stream<OMAbstractModelElement> s = ((IOrderableContainer) elem).getAnimationLayerElements().stream().map(OMAbstractModelElement.class::cast);
    if (elem instanceof OMGISMap) {
      s = Stream.concat(s, ((OMGISMap) elem).getGISMultiRegions().stream());
    }

    return s.flatMap(anim ->
        hasAnimationLayer(anim)
            ? Stream.concat(Stream.of(anim), getAnimationChildren(anim))
            : Stream.of(anim)
    );
  }

  /**
   * True only for orderable containers that are not ignored, so the contents of an ignored
   * container are never visited.
   */
  private static boolean hasAnimationLayer(OMAbstractModelElement elem) {
    if ((!elem.isIgnored()) //ignore animation layer of ignored
        && (elem instanceof IOrderableContainer)) {
      return true;
    }
    return false;
  }

  /**
   * Creates a parameter named "_units" whose type is the engine constant for the element's unit
   * type.
   */
  public static ITypedElement getUnitsElement(ITypedUnitableElement unittable) {
    return createTypedElement(
        EngineConstantEnums.getEngineConstant(unittable.getUnitType()),
        "_units");
  }

  /**
   * Creates a parameter named "_value" with the element's generated type.
   */
  public static ITypedElement getValueElement(ITypedElement elem) {

    return createTypedElement(
        ModelUtilities.getGeneratedType(elem),
        "_value"
    );
  }

  public static ITypedElement createTypedElement(String type, String name) {
    return new ITypedElementImpl(type, name);
  }

  public static String injectionComment(String injection) {
    return "/*INJ:" + injection + "*/" + NEWLINE;
  }

}
