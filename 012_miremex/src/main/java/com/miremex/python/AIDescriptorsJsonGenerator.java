/*
 * Builds a JSON catalogue of library blocks, graphical markup elements and unit types for a Python
 * scripting assistant, and also formats a text prompt for generating space markup from a drawing.
 * getDescriptorsJsonText calls getFullDescriptor, which fills the shared BlockLibrary once through
 * a fixed pipeline: blocks with their parameters, actions and ports; input-queue flags; element
 * briefs; units; engine class names rewritten to element names; usage relations; relaxed required
 * flags; customization; a name-clash check; and per-locale localizations. Each step reads what
 * earlier steps wrote into that descriptor, so the order of steps matters. Hide conditions that
 * cannot be translated are recorded as issue strings for the caller. Localization switches the JVM
 * default locale for each supported locale and restores it afterwards.
 */
package com.miremex.python;

import com.miremex.actions.model.ExternalizeLabelsUtility;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.engine.UtilitiesStream;
import com.miremex.engine.markup.AbstractFluidMarkup;
import com.miremex.engine.markup.AbstractRailwayMarkup;
import com.miremex.engine.markup.AbstractRoadMarkup;
import com.miremex.engine.markup.AbstractWall;
import com.miremex.engine.markup.ConveyorMarkupElement;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.Pathway;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.markup.Robot;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.TargetLine;
import com.miremex.internal.util.LocaleSupport;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMRectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMPositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.OMBusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.OMParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMHideCondition;
import com.miremex.objectmodel.elements.graphical.variables.OMLogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.OMPredefParamValue;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.python.dto.descriptor.Action;
import com.miremex.python.dto.descriptor.Block;
import com.miremex.python.dto.descriptor.BlockBrief;
import com.miremex.python.dto.descriptor.BlockLibrary;
import com.miremex.python.dto.descriptor.ElementBrief;
import com.miremex.python.dto.descriptor.Param;
import com.miremex.python.dto.descriptor.Units;
import com.miremex.ui.ModelElementClasses;
import com.miremex.ui.ObjectModelMessages;
import com.miremex.ui.PropertiesMessages;
import com.miremex.util.MireMexReflections;
import com.miremex.util.CollectionUtils;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.Logger;
import com.miremex.util.NLS;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import lombok.SneakyThrows;
import org.javatuples.Pair;

/**
 * An instance builds its descriptor only once, because getFullDescriptor checks the initialized
 * flag and the palette block list is cached. A new instance is needed to pick up libraries loaded
 * later.
 */
public class AIDescriptorsJsonGenerator {
    /**
     * Joins alternative element names when one engine type maps to several candidates. For
     * example, a type "Foo[]" with candidates B and A becomes "A[] or B[]".
     */
    public static final String OR_SEPARATOR = " or ";

    /**
     * Guards the one-time build in getFullDescriptor. It is set before the build steps run, so a
     * later call returns the descriptor as it stands even if a step threw.
     */
    private boolean initialized = false;
    /**
     * Shared accumulator that every add and calculate step writes into, and that
     * getDescriptorsJsonText serializes.
     */
    private final BlockLibrary fullDescriptor = new BlockLibrary();

    /**
     * Lazily filled cache of palette blocks, shared by the block-adding step and the localization
     * step.
     */
    private List<OMActiveObjectClass> allLibraryBlocks;
    /**
     * Collects messages such as "Block.param: unsupported hide condition operation" from
     * evaluateShowConditions; exposed through getIssues.
     */
    private final List<String> issues = new ArrayList<>();

    private static final String IND = "  ";
    private static final String IND2 = IND + IND;
    /**
     * Pretty-printing mapper used once, to serialize the whole BlockLibrary.
     */
    private ObjectMapper objectMapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    /**
     * The predicate accepts every library. The result of Stream.toList is unmodifiable, so callers
     * only iterate it.
     */
    private List<OMActiveObjectClass> getAllLibraryBlocks() {
        if (allLibraryBlocks == null) {
            allLibraryBlocks = InternalPythonAPIUtils.streamLibraryPaletteBlocks(l -> true).toList();
        }
        return allLibraryBlocks;
    }

    /**
     * Message maps for the locale most recently set by setMessagesLocale. The two original maps
     * hold the messages captured before any locale switch, and findLocalization uses them to turn
     * a displayed text back into its key.
     */
    private Map<String, String> lastProperties = null;
    private Map<String, String> lastTypes = null;
    private Map<String, String> originalProperties = null;
    private Map<String, String> originalTypes = null;

    /**
     * Opens the library jar and uses a throwaway class loader that serves resources from inside
     * that jar, so ResourceBundle can find the library's localized properties. Returns null on any
     * failure, such as a missing jar or no bundle for the name. The caller then falls back to
     * editor labels. ResourceBundle caches by class loader, so each call builds a new loader and
     * reloads the bundle.
     */
    private ResourceBundle loadLibraryBundle(OMLibrary library, Locale l) {
        try (JarFile jar = new JarFile(library.getLibraryFileName());)
        {
            ClassLoader tempCl = new ClassLoader() {
                @Override
                public URL getResource(String name) {
                    // Builds a "jar:" URL of the form jar:file:/path.jar!/entry for the requested
                    // resource.
                    URI uri = new File(jar.getName()).toURI();
                    try {
                        return new URL("jar:" + uri + "!/" + name);
                    } catch (MalformedURLException e) {
                        Logger.log(e);
                        return super.getResource(name);
                    }
                }

                // Reads the entry straight from the open jar. A null result tells ResourceBundle
                // that this candidate name is absent, so it moves on to the next candidate locale.
                public InputStream getResourceAsStream(String name) {
                    ZipEntry entry = jar.getEntry(name);
                    try {
                        return entry == null ? null : jar.getInputStream(entry);
                    } catch (IOException e) {
                        Logger.log(e);
                        return null;
                    } catch (Throwable e) {
                        Logger.log(e);
                        return null;
                    }
                }
            };
            
            // The bundle base name comes from the library, and the normal locale fallback chain
            // applies, for example from fr_CA to fr to the base bundle.
            ResourceBundle b = ResourceBundle.getBundle(ExternalizeLabelsUtility.createBundleName(library), l, tempCl);
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs the action for each supported locale except the default. The skip uses reference
     * equality, so only the exact DEFAULT_LOCALE instance is skipped.
     */
    private void doForLocales(Consumer<Locale> action) {
        for (Locale l : LocaleSupport.getSupportedLocales()) {
            if (l == LocaleSupport.DEFAULT_LOCALE) {
                continue;
            }
            action.accept(l);
        }
    }

    /**
     * Adds one block's descriptor and brief. ACTION-kind parameters become actions, all other
     * parameters become typed params, and ports become in and out lists. The first block seen with
     * a given name wins and later ones are ignored. Input ports also record which inner block
     * handles them; calculateHasInputQueue relies on that.
     */
    public void addBlock(OMActiveObjectClass block) {
        // Package of the block itself, later stripped from parameter types that are local to it.
        String packageName = block.getPackageReferencableParent().getJavaPackageName();
        String blockName = block.getName();

        if (fullDescriptor.hasBlock(blockName)) {
            return;
        }

        Block blockDescriptor = fullDescriptor.getOrCreateBlock(blockName);
        BlockBrief blockBrief = fullDescriptor.getOrCreateBlockBrief(blockName);

        blockBrief.setLibraryName(block.getModule().getName());
        blockBrief.setLibraryPackage(block.getModule().getJavaPackageName());

        for (OMParameter p : block.getParameters()) {
            // Parameters excluded from the build do not appear in the descriptor or in the
            // localizations.
            if (p.isExcludeFromBuild()) {
                continue;
            }

            // Keys are the capitalized parameter name, for example "capacity" gives "Capacity".
            // evaluateShowConditions and the localization code use the same transform, so their
            // keys match these.
            String nameUpper = StringUtilities.toUpperCaseFirstLetter(p.getName());
            // Argument names are collected only for method-kind parameters. For other parameters
            // this stays null and the action's args are left unset.
            List<String> methodArgumentNames =
                    ModelUtilities.isMethod(p) ? p.getArguments().stream().map(OMMethodArgument::getName).collect(CollectionUtils.toArrayList()) : null;

            OMParameterEditor paramEditor = p.getParamEditor();
            // Converts the editor's hide-condition tree into a show expression. "Block.param" is
            // only the context used for issue messages.
            String when = evaluateShowConditions(paramEditor.getHideConditionsTree(), blockName + "." + p.getName());

            ModificatorEnum modification = p.getModificator();

            if (modification == ModificatorEnum.ACTION) {
                Action action = blockDescriptor.getOrCreateAction(nameUpper);

                if (!when.isEmpty()) {
                    action.setWhen(when);
                }
                if (methodArgumentNames != null) {
                    action.setArgs(methodArgumentNames);
                }
            } else {
                Param param = blockDescriptor.getOrCreateParam(nameUpper);

                // Unboxed form of the generated Java type. FieldTypeDescriptor classifies it, and
                // it is the basis of the type text.
                String type = ModelUtilities.getUnboxedType(ModelUtilities.getGeneratedType(p));

                if (!when.isEmpty()) {
                    param.setWhen(when);
                }
                if (paramEditor.isRequiredParameter()) {
                    param.setRequired(true);
                }

                FieldTypeDescriptor mayContainPredefValues = FieldTypeDescriptor.create(type);
                // Option lists are emitted only when three things hold: the type is classified
                // CODEVALUE_WITH_VALUE, the editor kind supports predefined values, and at least
                // one value is defined.
                boolean arePredefValuesPresent = mayContainPredefValues.type() == SupportedTypes.CODEVALUE_WITH_VALUE &&
                        ModelUtilities.isParameterEditorWithPredefinedValues(paramEditor.getEditorControlType()) &&
                        !paramEditor.getPredefParamValues().isEmpty();

                boolean isUnit = p.getUnitType() != UnitType.NONE;

                ICodeValue defaultValue = p.getDefaultValue();
                // Uses the explicit default code when the default is not empty; otherwise uses the
                // Java default for the type.
                String defaultValueCode = !ModelUtilities.isEmpty(defaultValue) ? defaultValue.getCode() : ModelUtilities.getJavaDefaultValue(type);
                
                final String typeText;
                // Unit parameters take precedence over option lists. The type text becomes the
                // unit enum's simple name, matching the keys written by addUnits, and the default
                // is prefixed with the unit. For example, unit U and default 5 give "/U/5".
                if (isUnit) {
                    typeText = AIDescriptorsJsonGenerator.getClassName(p.getUnitType().getEnumClass());
                    defaultValueCode = "/" + p.getUnitOfValue().name() + "/" + defaultValueCode;
                } else if (arePredefValuesPresent) {
                    // For option-list parameters the common library package prefix is dropped from
                    // the type, and each option is recorded by its value code.
                    typeText = StringUtilities.tryRemovePrefix(type, "com.miremex.libraries.", false);
                    param.setTypeOptions(paramEditor.getPredefParamValues().stream().map(ofv -> ofv.getValue().getCode()).collect(CollectionUtils.toArrayList()));
                } else {
                    // Otherwise only the block's own package prefix is dropped, so "pkg.Order"
                    // inside package pkg becomes "Order".
                    typeText = StringUtilities.tryRemovePrefix(type, packageName + ".", false);
                }
                param.setType(typeText);

                // An empty default, or one the customization lists as not generated, is left
                // unset. Missing defaults then matter later in
                // unrequireNotImplementedReferenceParameters.
                if (!defaultValueCode.isEmpty() && !AIDescriptorsCustomization.NOT_GENERATED_DEFAULT_VALUES.contains(defaultValueCode)) {
                    param.setDefaultValue(defaultValueCode);
                }
            }
        }

        // Port directions are computed once for the whole block. Ports are filtered (ignored and
        // excluded names) and sorted by name so the in and out lists come out in a stable order.
        Map<OMPort, InternalPythonAPIUtils.PortType> port2direction = InternalPythonAPIUtils.calcPortTypes(block, Function.identity());
        block.getPorts().stream().filter(ModelUtilities::notIgnored)
                .filter(p -> !InternalPythonAPIUtils.EXCLUDED_PORTS.contains(p.getName()))
                .sorted(ModelUtilities.BY_NAME)
                .forEach(p -> {
                    String portName = p.getName();
                    InternalPythonAPIUtils.PortType portType = port2direction.get(p);

                    // Ports whose direction is neither IN nor OUT are not recorded.
                    switch (portType) {
                        case IN -> {
                            // Only main-flow input ports register a handler type. The handler type
                            // can be null when no connector reaches an embedded object;
                            // calculateHasInputQueue then never marks the block, because the set
                            // it checks does not contain null.
                            if (!InternalPythonAPIUtils.NON_MAIN_FLOW_PORTS.contains(portName)) {
                                String blockType = findPortHandlerInnerBlock(block, p);
                                blockBrief.inputHandlingBlockTypes.add(blockType);
                            }
                            blockBrief.addInPort(portName);
                        }
                        case OUT -> blockBrief.addOutPort(portName);
                    }
                });
    }

    /**
     * Takes the first connector with the port at either end and looks at its other end. If that
     * end is a reference into an embedded object, it returns the embedded object's class name;
     * otherwise it returns null.
     */
    private String findPortHandlerInnerBlock(OMActiveObjectClass block, OMPort p) {
        IConnectable cms = block.getConnectors().stream().map(x -> x.getSource() == p ? x.getTarget() :
                x.getTarget() == p ? x.getSource() : null
        ).filter(Objects::nonNull).findFirst().orElse(null);

        String blockType = cms instanceof OMEmbeddedConnectableReference r ?
                ((OMEmbeddedObject)r.getEmbeddedObjectReference().getElement()).getAocReference().getElementName() :
                null;
        return blockType;
    }

    /**
     * Turns a hide-condition tree into a show expression by negating it. The tree operator is
     * swapped (hide-when-A-AND-B becomes show-when-not-A-or-not-B) and each term is negated. Terms
     * on the same parameter are merged, and sub-trees are rendered recursively and joined with the
     * same word. An empty tree yields "", which addBlock treats as always shown.
     */
    private String evaluateShowConditions(OMLogicalTreeNode<OMHideCondition> where, String context) {
        String sep = switch (where.getOperator()) {
            case AND -> "or";
            case OR -> "and";
        };

        // With "or", the merged values of one parameter are a union; with "and", they are an
        // intersection.
        boolean eq = sep.equals("or");

        List<ShowConditionTerm> terms = new LinkedList<>();

        for (OMHideCondition hideCond : where.getElements()) {
            OMParameter param = hideCond.getParameter();
            String name = StringUtilities.toUpperCaseFirstLetter(param.getName());
            String val = hideCond.getValue().getCode();

            // The condition value is normalized the same way as the predefined option codes below,
            // so the two can be compared.
            String valControl = InternalPythonAPIUtils.getEnumValueName(val);

            ShowConditionTerm term = null;
            switch (hideCond.getOperation()) {
                case EQUALS -> {
                    String type = ModelUtilities.getGeneratedType(param);
                    // A boolean hide-when-true becomes show-when-false and the reverse. Any other
                    // literal leaves the term null, and an issue is recorded.
                    if (type.equals("boolean")) {
                        switch (valControl) {
                            case "true":
                                term = new ShowConditionTerm(name, "false");
                                break;
                            case "false":
                                term = new ShowConditionTerm(name, "true");
                                break;
                        }
                    } else {
                        // A hide-when-equal on an option parameter becomes show-when-in the
                        // remaining options. For example, options A, B, C and hide when A give "in
                        // [B, C]". A value that is not among the options makes remove return
                        // false, and the condition is reported.
                        List<String> predefNames = param.getParamEditor().getPredefParamValues().stream().map(v -> InternalPythonAPIUtils.getEnumValueName(v.getValue().getCode())).collect(Collectors.toCollection(ArrayList::new));
                        if (predefNames.remove(valControl)) {
                            term = new ShowConditionTerm(name, predefNames);
                        }
                    }
                }
                // Hidden when not equal to v means shown only when equal to v.
                case NOT_EQUALS -> term = new ShowConditionTerm(name, valControl);
            }

            // A condition without a term is dropped from the expression and only reported, so the
            // resulting expression is looser than the editor's rule.
            if (term != null) {
                terms.add(term);
            } else {
                issues.add(context + ": unsupported hide condition operation");
            }
        }

        List<String> strings = new ArrayList<>();
        // Grouping keeps the order in which parameters first appear, so the output is
        // deterministic.
        Map<String, List<ShowConditionTerm>> paramName2Terms = terms.stream().collect(Collectors.groupingBy(t -> t.paramName, LinkedHashMap::new, Collectors.toList()));
        for (Map.Entry<String, List<ShowConditionTerm>> entry : paramName2Terms.entrySet()) {
            String paramName = entry.getKey();
            List<ShowConditionTerm> paramNameTerms = entry.getValue();

            ShowConditionTerm term;
            if (paramNameTerms.size() == 1) {
                term = paramNameTerms.get(0);
            } else {
                // Example for an AND hide tree with Mode==A and Mode==B, and options A, B, C: the
                // terms are [B, C] and [A, C], their union is [B, C, A], and the result is "Mode
                // in [B, C, A]". An intersection can also come out empty, which prints "Mode in
                // []".
                List<String> values = paramNameTerms.stream().map(t -> t.values).
                        reduce(eq ? this::valUnion : this::valIntersect)
                        .orElse(Collections.emptyList());
                term = new ShowConditionTerm(paramName, values);
            }

            strings.add(term.toString());
        }

        for (OMLogicalTreeNode<OMHideCondition> subwhere : where.getSubNodes()) {
            strings.add(evaluateShowConditions(subwhere, context));
        }

        String s = String.join(" " + sep + " ", strings);
        // Parentheses are added only when there is more than one part, so a nested sub-tree keeps
        // its precedence inside its parent's join.
        return strings.size() > 1 ? "(" + s + ")" : s;
    }

    /**
     * Order-preserving union: v1's order comes first, and items only in v2 follow in their own
     * order.
     */
    private List<String> valUnion(List<String> v1, List<String> v2) {
        LinkedHashSet<String> orderedSet = new LinkedHashSet<>(v1);
        orderedSet.addAll(v2);
        return new ArrayList<>(orderedSet);
    }

    /**
     * Order-preserving intersection that keeps v1's order. For example, [B, C] with [A, C] gives
     * [C].
     */
    private List<String> valIntersect(List<String> v1, List<String> v2) {
        LinkedHashSet<String> orderedSet = new LinkedHashSet<>(v1);
        orderedSet.retainAll(new HashSet<>(v2));
        return new ArrayList<>(orderedSet);
    }

    /**
     * One parameter with its allowed values. It prints as "Mode==B" for one value and "Mode in [B,
     * C]" otherwise.
     */
    private static class ShowConditionTerm {
        final String paramName;
        final List<String> values;

        ShowConditionTerm(String paramName, String value) {
            this(paramName, List.of(value));
        }

        ShowConditionTerm(String paramName, List<String> values) {
            this.paramName = paramName;
            this.values = values;
        }

        @Override
        public String toString() {
            return paramName + (values.size() == 1 ? "==" + values.get(0) :
                    " in [" + String.join(", ", values) + "]");
        }
    }

    /**
     * Fills five placeholders: the markup area, the file name twice over, and three hints that
     * depend on whether the file is raster. Raster is decided only by a lowercase ".jpg" or ".png"
     * suffix; any other name gets the CAD wording, including the scale and the limit on element
     * count.
     */
    public String getMarkupPrompt(String image) {
        boolean raster = image.endsWith(".jpg") || image.endsWith(".png");
        String fmt = """
                You are Professional MireMex Modeler. Your goal is to help user build a simulation model by creating **%s** space markup based on the file provided by user (see attached `%s`).
                You will do that in python using MireMex design-time Scripting API.
                %s
                %s
                In MireMex there are different space markups elements, but all of them may be classified as either nodes (point, rectangular, polygonal) or paths, and may be aggregated into networks.
                It important to know what types of space markup element you could use for different areas of modeling, so here is the classification of space markup elements:

                Modeling area,Path-like,Node-like
                ----------------------------------
                General network,Path,PointNode
                Conveyor,Conveyor,Turntable
                Pedestrian,Wall,N/A
                Rail,RailTrack,N/A
                Road,Road,RoadJunction

                Note that path-like space markups should always belong to some network, whileas nodes may be hanging on the canvas apart of any network.
                If possible, try to connect path-like space markups (which touch each other's ends) with corresponding node-like element (if there are no such in the input file, create).
                Also, all the path-like space markup elements have two "control points" for 
                each of the path point excluding the first and the last one: (p0, c0b, c1a, p1, c1b, c2a), i.e. the total pointlist has 3x of points.
                For simplicity, here I'm using this notation: p=point, c=control, a=after, b=before.
                **This is important** that the point list array (in terms of Scripting API) should have the size of exactly 9*<number of path points>.
                Why 9? Because `9=3*3` where the first `3` is (x,y,z) and the second `3` is `(point,control-before,control-after)`.
                The "control points" define the curveness of segment.
                Path-like markups may be closed (only Wall markups allow this as an option) or non-closed.
                If the segment is arc-based, then control points specify the tangent directions towards corresponding segments "before" and "after" the point,
                the lengths of tangents specify the relations between them to make segment arc more curved towards start or end point of a segment.
                For non-closed path-like markups two control points are ignored and may have any value: the "before" of the start and the "after" of the end point.
                For closed path-like markups, these two also matter defining the curveness of the segment.
                If the path segments are linear, then "control points" should lie on one line within the corresponding segment.
                %s

                What you should do is to write python script utilizing MireMex design-time Scripting API (given in all the `*.py` files attached to this message) to create space markup elements
                assuming the current context (`agent`) has already been set to the one where user canvas is opened.
                """;

        // The modeling area is always Conveyor here. For raster input the last two hints are empty
        // strings, which leaves blank lines in the text.
        return String.format(fmt,
                "Conveyor",
                image,
                raster ? "The provided file is a raster image, so you need to do the recognition it in order to find specific space markups elements." :
                        "The provided file is CAD (.dxf, .dwg, whatever), so you need to select the best layer fitting the needs (you may rely on layer names only if you feel layers are more or less well-named).",
                raster ? "" :
                        "Assume that the scale of MireMex space markup is 100 pixels per real meter.",
                raster ? "" :
                        "When you do a conversion, count the number of space markups created: if there are more than 100 of them, stop (for MireMex not to hang in case of huge layouts).");
    }

    /**
     * Prints the prompt for a sample raster file name, which allows a manual check of the text.
     */
    public static void main(String[] args) {
        String image = "istockphoto-612x612.jpg";

        String s = new AIDescriptorsJsonGenerator().getMarkupPrompt(image);
        System.out.println(s);
    }

    @SneakyThrows
    public String getDescriptorsJsonText(boolean forOpenLibraries) {
        BlockLibrary fullDescriptor = this.getFullDescriptor();
        if (forOpenLibraries) {
            // Names of blocks in palette libraries whose package is not in the modern set. An
            // empty result means no usable library is loaded, so generation stops with an
            // exception.
            Set<String> libraryBlockNames = InternalPythonAPIUtils.streamLibraryPaletteBlocks(l -> !ModelUtilities.MODERN_LIBRARY_PACKAGES.contains(l.getJavaPackageName()))
                    .map(OMAbstractModelElement::getName)
                    .collect(Collectors.toSet());
            if (libraryBlockNames.isEmpty()) {
                throw new Exception("No compatible open libraries found. Load libraries to the product before calling descriptors generation.");
            }
            Set<String> modernLibraryBlockNames = InternalPythonAPIUtils.streamLibraryPaletteBlocks(l -> ModelUtilities.MODERN_LIBRARY_PACKAGES.contains(l.getJavaPackageName()))
                    .map(OMAbstractModelElement::getName)
                    .collect(Collectors.toSet());
            // A name that also occurs in a modern library is removed, so a block sharing a name
            // with a modern one is excluded.
            libraryBlockNames.removeAll(modernLibraryBlockNames);

            // Blocks and block briefs are narrowed to the kept names. Element briefs and units are
            // cleared to null, so only block content remains.
            fullDescriptor.getBlocks().keySet().retainAll(libraryBlockNames);
            fullDescriptor.getBlockBriefs().keySet().retainAll(libraryBlockNames);
            fullDescriptor.setElementBriefs(null);
            fullDescriptor.setUnits(null);

            // Each language's localization entries are narrowed to the kept blocks, and languages
            // left with no entries are removed.
            fullDescriptor.getLocalizations().values().forEach(l -> l.elements.keySet().retainAll(libraryBlockNames));
            fullDescriptor.getLocalizations().values().removeIf(l -> l.elements.isEmpty());
        }

        try {
            return objectMapper.writeValueAsString(fullDescriptor);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Adds one Units entry per unit type except NONE. Each is keyed by the enum's simple name, has
     * the value type double, and lists the enum constant names as options. addBlock uses the same
     * simple name as the type text of unit parameters.
     */
    private void addUnits() {
        for (UnitType unit : UnitType.values()) {
            if (unit == UnitType.NONE) {
                continue;
            }

            Class<? extends IUnitEnum> unitEnumClass = unit.getEnumClass();
            String name = getClassName(unitEnumClass);
            Units units = fullDescriptor.getOrCreateUnits(name);

            units.setType("double");
            units.setTypeOptions(Stream.of(unitEnumClass.getEnumConstants()).map(IUnitEnum::name).collect(CollectionUtils.toArrayList()));
        }
    }

    /**
     * Derives which blocks a block may use and which blocks or elements may be used by others, by
     * matching whole block and element names inside parameter type strings. It runs after
     * convertEngineTypesToOM, so engine types have already been rewritten to element names. For
     * example, if block Src has a param of type "Sink", then Src gets mayUse [Sink] and Sink gets
     * mayBeUsedBy [Src].
     */
    private void calculateUsageRelations() {
        Pattern examRegEx = createNamesPattern(fullDescriptor.getBlocks().keySet());

        Pattern allElements = createNamesPattern(fullDescriptor.getElementBriefs().keySet());

        Map<String, Set<String>> usedBlocks = new HashMap<>();
        Map<String, Set<String>> blocksUsedInBlocks = new HashMap<>();
        Map<String, Set<String>> blockInElements = new HashMap<>();

        for (Map.Entry<String, Block> entry : fullDescriptor.getBlocks().entrySet()) {
            String bn = entry.getKey();
            Block block = entry.getValue();
            if (block.getParams() == null) {
                continue;
            }

            for (Param p : block.getParams().values()) {
                // Params with option lists are skipped, because their type text names a value type
                // rather than a referenced block.
                if (p.getTypeOptions() != null) {
                    continue;
                }
                Matcher matcher = examRegEx.matcher(p.getType());

                // Every occurrence is counted, so a type such as "A or B" records both A and B.
                while (matcher.find()) {
                    String found = matcher.group();

                    usedBlocks.computeIfAbsent(bn, k -> new HashSet<>()).add(found);
                    blocksUsedInBlocks.computeIfAbsent(found, k -> new HashSet<>()).add(bn);
                }

                Matcher m2 = allElements.matcher(p.getType());
                while (m2.find()) {
                    blockInElements.computeIfAbsent(m2.group(), k -> new HashSet<>()).add(bn);
                }
            }
        }

        // Results are written as sorted lists. Briefs with no relations keep their fields unset.
        for (Map.Entry<String, BlockBrief> entry : fullDescriptor.getBlockBriefs().entrySet()) {
            String bn = entry.getKey();
            BlockBrief block = entry.getValue();

            Set<String> used = usedBlocks.get(bn);
            if (used != null) {
                block.setMayUse(toSortedList(used));
            }

            Set<String> usedAsNested = blocksUsedInBlocks.get(bn);
            if (usedAsNested != null) {
                block.setMayBeUsedBy(toSortedList(usedAsNested));
            }
        }

        for (Map.Entry<String, ElementBrief> entry : fullDescriptor.getElementBriefs().entrySet()) {
            String eln = entry.getKey();
            ElementBrief element = entry.getValue();

            Set<String> usedAsNested = blockInElements.get(eln);
            if (usedAsNested != null) {
                element.setMayBeUsedBy(toSortedList(usedAsNested));
            }
        }
    }

    private List<String> toSortedList(Set<String> used) {
        return used.stream().sorted().collect(Collectors.toCollection(ArrayList::new));
    }

    private static Pattern createNamesPattern(Collection<? extends CharSequence> ds) {
        return createNamesPattern(ds.stream());
    }

    /**
     * Builds one alternation of the given names with word boundaries. For example, {"A", "B"}
     * gives \b(?:A|B)\b, which matches "A" in "List A" but not in "AB".
     */
    private static Pattern createNamesPattern(Stream<? extends CharSequence> s1) {
        return Pattern.compile("\\b(?:" +
                s1.collect(Collectors.joining("|")) //TODO quote?
                + ")\\b");
    }

    /**
     * Synchronized, so concurrent first calls run the build only once. Each step depends on
     * earlier ones. The queue step needs port handler data from addBlock. Elements need the
     * library packages from the block briefs. The type conversion needs the element supported
     * types. Usage relations and the required check need the converted types and all names. The
     * clash check runs after customization, and localization runs last on the final names.
     */
    private synchronized BlockLibrary getFullDescriptor() {
        if (!initialized) {
            initialized = true;

            getAllLibraryBlocks().forEach(this::addBlock);
            calculateHasInputQueue();
            addElements();
            addUnits();
            convertEngineTypesToOM();
            calculateUsageRelations();
            unrequireNotImplementedReferenceParameters();
            AIDescriptorsCustomization.customize(fullDescriptor);
            verifyElementAndBlocksDontIntersect();
            addLocalization();
        }

        return fullDescriptor;
    }

    /**
     * Captures the message maps under the current default locale first. Then, for each non-default
     * locale, it adds block localizations from library bundles, switches the message maps to that
     * locale, and adds element localizations. The finally block restores the JVM default locale
     * even if a step throws.
     */
    private void addLocalization() {
        Locale originalLocale = Locale.getDefault();
        originalProperties = fillPropertiesMap("com.miremex.internal.core.resources.properties.properties_messages", PropertiesMessages.class);
        originalTypes = fillPropertiesMap("com.miremex.internal.core.resources.object_model_messages", ObjectModelMessages.class);
        try {
            doForLocales(l -> {
                getAllLibraryBlocks().forEach(b -> addBlockLocalization(b, l));
                setMessagesLocale(l);
                //element messages
                ModelElementClasses.getAll().stream()
                        .filter(OMAbstractGraphicalElement.class::isAssignableFrom)
                        .sorted(Comparator.comparing(Class::getSimpleName))
                        .forEach(c -> addElementLocalization(c, l));
            });
        } finally {
            setMessagesLocale(originalLocale);
        }
    }

    /**
     * Changes the JVM-wide default locale, which other threads also see, then reloads both message
     * maps under it.
     */
    private void setMessagesLocale(Locale l) {
        Locale.setDefault(l);
        lastProperties = fillPropertiesMap("com.miremex.internal.core.resources.properties.properties_messages", PropertiesMessages.class);
        lastTypes = fillPropertiesMap("com.miremex.internal.core.resources.object_model_messages", ObjectModelMessages.class);
    }

    /**
     * Lets NLS initialize the message class, then reads the static field named by each key. A
     * field that cannot be read maps to "". The values therefore reflect the locale that was the
     * default at the time of the call.
     */
    private static Map<String, String> fillPropertiesMap(String name, Class<?> bundleClass) {
        Map<String, String> map = NLS.initializeMessages(name, bundleClass);
        return map.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> {
            try {
                return bundleClass.getField(e.getKey()).get(null).toString();
            } catch (Exception e1) {
                return "";
            }
        }));
    }

    /**
     * Finds the key whose original text equals orgText, then returns that key's text in the target
     * locale. It falls back to orgText when there is no key, or when the translation is missing or
     * empty. For example, origin {K: "Speed"} and locale {K: "Vitesse"} map "Speed" to "Vitesse".
     * If two keys share a text, the first one in map iteration order is used.
     */
    private static String findLocalization(Map<String, String> locale,
                                           Map<String, String> origin, String orgText) {
        String key = origin.entrySet().stream().filter(e -> orgText.equals(e.getValue()))
                .findFirst().map(Map.Entry::getKey).orElse(null);
        if (key == null) return orgText;

        String text = locale.get(key);
        return text == null || "".equals(text) ? orgText : text;
    }

    /**
     * A throwaway instance supplies the type name and the annotated property labels, which are
     * translated through the message maps. Library-controlled elements also get their embedded
     * block's parameters under the element's name.
     */
    private void addElementLocalization(Class<? extends OMAbstractModelElement> c, Locale l) {
        String name = InternalPythonAPIUtils.getOMItfcSimpleName(c);
        OMAbstractModelElement model = OM8.newAME(c);

        String typeLocalized = findLocalization(lastTypes, originalTypes, model.getObjectTypeName());

        fullDescriptor.addLocalization(l.getLanguage(), name, typeLocalized);

        List<PropertyEntry> propertyEntries = AnnotationAnalyser.getPropertyEntries((AbstractModelElement) model);
        for (PropertyEntry e : propertyEntries) {
            // Entries without a property name or a label text have nothing to key or translate, so
            // they are skipped.
            if (e.getPropertyName() != null &&
                    e.getLabelInfo() != null && e.getLabelInfo().getText() != null) {
                String textLocalized = findLocalization(lastProperties, originalProperties, e.getLabelInfo().getText());

                fullDescriptor.addLocalization(l.getLanguage(), name,
                        e.getPropertyName(), textLocalized);
            }
        }

        if (model instanceof ILibraryControlledElement libEl) {
            OMLibraryElementController excController = libEl.getLibraryController();
            if (excController instanceof EmbeddedObject emb) {
                OMActiveObjectClass aoc = InternalPythonAPIUtils.resolveAOC(emb);
                addLocalization(aoc, name, l);
            }
        }
    }

    /**
     * Blocks already localized for the primary locale's language are skipped. Otherwise the spaced
     * block name becomes the display text and the parameters follow.
     */
    private void addBlockLocalization(OMActiveObjectClass b, Locale l) {
        String name = b.getName();
        if (fullDescriptor.hasLocalization(LocaleSupport.PRIMARY_LOCALE.getLanguage(), name)) return;

        fullDescriptor.addLocalization(l.getLanguage(), name, StringUtilities.addSpaces(name));
        addLocalization(b, name, l);
    }

    /**
     * Adds one label per included parameter for the locale, and one more entry per predefined
     * value, under displayedName. Without a library bundle it uses the editor label and the value
     * names. With a bundle, only texts that the bundle actually localizes are added.
     */
    private void addLocalization(OMActiveObjectClass b, String displayedName, Locale l) {
        for (OMParameter p : b.getParameters()) {
            if (p.isExcludeFromBuild()) {
                continue;
            }

            String name = StringUtilities.toUpperCaseFirstLetter(p.getName());

            // The bundle is reloaded for every parameter, because loadLibraryBundle builds a new
            // class loader each time.
            ResourceBundle bundle = loadLibraryBundle(b.getLibrary(), l);
            if (bundle == null) {
                fullDescriptor.addLocalization(l.getLanguage(), displayedName, name, p.getParamEditor().getLabel());
            } else {
                ExternalizeLabelsUtility.tryLocalizeProperty(bundle, p, null, text ->
                        fullDescriptor.addLocalization(l.getLanguage(), displayedName, name, text), () -> {
                });
            }

            for (OMPredefParamValue predefParamValue : p.getParamEditor().getPredefParamValues()) {
                if (bundle == null) {
                    fullDescriptor.addLocalization(l.getLanguage(), displayedName,
                            name, predefParamValue.getValue().getCode(), predefParamValue.getName());
                } else {
                    // With a bundle, a localized value text is added through the overload keyed
                    // only by parameter name, the same one the parameter label uses, and not under
                    // the value code.
                    ExternalizeLabelsUtility.tryLocalizeProperty(bundle, predefParamValue, null, text ->
                            fullDescriptor.addLocalization(l.getLanguage(), displayedName,
                                    name, text), () -> {
                    });
                }
            }
        }
    }

    /**
     * Rewrites parameter types that name an engine class into the names of the elements supporting
     * that class. The candidates come from the element briefs' supported types, with fixed custom
     * mappings taking precedence. Generics are stripped first. For example, "Foo<X>[]" with
     * candidates B and A becomes "A[] or B[]". Two engine names in one type stop generation with
     * an exception.
     */
    private void convertEngineTypesToOM() {
        Map<String, List<String>> candidatesPerType = new HashMap<>();

        for (Map.Entry<String, ElementBrief> e : fullDescriptor.getElementBriefs().entrySet()) {
            String elName = e.getKey();
            ElementBrief element = e.getValue();
            if (element.getSupportedTypes() == null) {
                continue;
            }

            for (String type : element.getSupportedTypes()) {
                candidatesPerType.computeIfAbsent(type, k -> new ArrayList<>())
                        .add(elName);
            }
        }

        // Custom mappings replace any element-derived candidates for the same key.
        for (Map.Entry<String, String> e : customEngineToOMMappings.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            candidatesPerType.put(key, List.of(value));
        }

        Pattern allEngineTypes = createNamesPattern(candidatesPerType.keySet());

        for (Block b : fullDescriptor.getBlocks().values()) {
            if (b.getParams() == null) {
                continue;
            }

            for (Param p : b.getParams().values()) {
                // Option-list types are left as they are.
                if (p.getTypeOptions() != null) {
                    continue;
                }

                String type = removeGenerics(p.getType());
                Matcher matcher = allEngineTypes.matcher(type);

                if (matcher.find()) {
                    String engineClass = matcher.group();
                    // The text before and after the match is kept around each candidate, so array
                    // suffixes and other wrapping stay in place.
                    String ps = type.substring(0, matcher.start());
                    String ss = type.substring(matcher.end());
                    if (matcher.find()) {
                        throw new RuntimeException("Two or more engine classes used in parameter type: " + type);
                    }

                    // Always present, because the pattern is built from the keys of this map.
                    List<String> candidates = Objects.requireNonNull(candidatesPerType.get(engineClass));
                    String omType = candidates.stream().sorted().map(c -> ps + c + ss).collect(Collectors.joining(OR_SEPARATOR));

                    p.setType(omType);
                }
            }
        }
    }

    /**
     * Strips the innermost generic argument list repeatedly until nothing changes. For example,
     * "Map<String, List<Integer>>" becomes "Map<String, List>" and then "Map".
     */
    private static String removeGenerics(String type) {
        while (true) {
            String s = GENERIC_PATTERN.matcher(type).replaceAll("");
            if (s.equals(type)) {
                return type;
            }
            type = s;
        }
    }

    /**
     * Blocks and elements are both keyed by bare name, including in localization entries, so a
     * shared name would be ambiguous and generation is stopped.
     */
    private void verifyElementAndBlocksDontIntersect() {
        HashSet<String> copy = new HashSet<>(fullDescriptor.getBlockBriefs().keySet());
        copy.retainAll(fullDescriptor.getElementBriefs().keySet());
        if (!copy.isEmpty()) {
            throw new RuntimeException("Some Element names and Block names intersect: " + copy);
        }
    }

    /**
     * Marks a param as not required when it is required, has no default and no options, and its
     * type names no known block, element, unit constant or basic type. Each change and the final
     * count go to standard error. For example, a required param of type "Gadget" with no default
     * is relaxed.
     */
    private void unrequireNotImplementedReferenceParameters() {
        Pattern knownTypes = createNamesPattern(UtilitiesStream.streamOfElements(
                fullDescriptor.getBlocks().keySet().stream(),
                fullDescriptor.getElementBriefs().keySet().stream(),
                Stream.of(UnitType.values()).map(EngineConstantEnums::getEngineConstant).filter(Objects::nonNull),
                Stream.of("boolean", "char", "byte", "short", "int", "long", "float", "double", "String", "Color", "Date")
        ));

        int notImplementedParams = 0;
        for (Map.Entry<String, Block> e : fullDescriptor.getBlocks().entrySet()) {
            String aocName = e.getKey();
            Block block = e.getValue();
            if (block.getParams() == null) {
                continue;
            }

            for (Map.Entry<String, Param> pe : block.getParams().entrySet()) {
                String pName = pe.getKey();
                Param param = pe.getValue();
                String type = param.getType();

                if (param.isRequired() &&
                        param.getDefaultValue() == null &&
                        param.getTypeOptions() == null &&
                        !knownTypes.matcher(type).find()) {
                    System.err.println(String.format("Marking %s.%s as non-required. Its type is: %s", aocName, pName, type));
                    param.setRequired(false);
                    notImplementedParams++;
                }
            }
        }

        System.err.println("Marked parameters as non-required: " + notImplementedParams);
    }

    /**
     * The simple name is the key that ties addUnits entries to the type text of unit parameters.
     */
    private static String getClassName(Class<?> c) {
        return c.getSimpleName();
    }

    /**
     * Looks up the library package by exact engine package first. If that fails, it uses the first
     * entry in engineClassToLibraryPackage that the class extends or implements, so list order
     * decides between overlapping base types. Returns null when neither matches.
     */
    private String getLibraryPackageByEngineMarkupClass(Class<?> c) {
        String s = engineMarkupPackageToLibraryPackage.get(c.getPackageName());
        if (s == null) {
            s = engineClassToLibraryPackage.stream()
                    .filter(x -> x.getValue0().isAssignableFrom(c))
                    .findFirst().map(Pair::getValue1).orElse(null);
        }
        return s;
    }

    /**
     * Creates one brief per graphical element class, sorted by simple name. Each brief gets an
     * optional required parent, a flag for extra points, the supported engine types and the owning
     * library. A repeated element name, or an element tied to more than one library, stops
     * generation.
     */
    private void addElements() {
        // Only packages of blocks already added are known, so an element is linked only to
        // libraries that contributed blocks. On duplicate packages, the first library name is
        // kept.
        Pattern allPackages = createNamesPattern(fullDescriptor.getBlockBriefs().values().stream().map(BlockBrief::getLibraryPackage).distinct());
        Map<String, String> packageToLibrary = fullDescriptor.getBlockBriefs().values().stream().collect(Collectors.toMap(BlockBrief::getLibraryPackage, BlockBrief::getLibraryName, (a, b) -> a));

        ModelElementClasses.getAll().stream()
                .filter(OMAbstractGraphicalElement.class::isAssignableFrom)
                .sorted(Comparator.comparing(Class::getSimpleName))
                .forEach(c -> {
                    String name = InternalPythonAPIUtils.getOMItfcSimpleName(c);
                    if (fullDescriptor.hasElement(name)) {
                        throw new RuntimeException("Duplicating element: " + name);
                    }

                    ElementBrief elementBrief = fullDescriptor.getOrCreateElementBrief(name);

                    Class<?> parentClass = childMarkupToParent.get(c);
                    if (parentClass != null) {
                        elementBrief.setRequiredParent(InternalPythonAPIUtils.getOMItfcSimpleName(parentClass));
                    }

                    // Polyline elements on animation layers carry extra points, except the two
                    // listed classes.
                    boolean hasExtraPoints = IPolylineModel.class.isAssignableFrom(c) &&
                                OMAbstractAnimationLayerElement.class.isAssignableFrom(c) &&
                                c != OMCustomStation.class && c != OMRectangleNode.class;
                    elementBrief.setHasExtraPoints(hasExtraPoints);

                    Set<String> librariesFound = new HashSet<>();
                    if (IEngineClassPresenter.class.isAssignableFrom(c)) {
                        Set<Class<?>> engineClasses = MireMexReflections.getInstance().getEngineClassesWithParents(c);
                        if (!engineClasses.isEmpty()) {
                            // Supported types are the distinct, sorted simple names of the engine
                            // classes, including parents. convertEngineTypesToOM later matches
                            // parameter types against these names.
                            elementBrief.setSupportedTypes(engineClasses.stream().map(Class::getSimpleName).distinct().sorted().collect(CollectionUtils.toArrayList()));

                            engineClasses.stream().map(this::getLibraryPackageByEngineMarkupClass).filter(Objects::nonNull).forEach(librariesFound::add);
                        }
                    }

                    OMAbstractModelElement element = OM8.newAME(c);
                    // If no library was found through the engine classes, the element's library
                    // class name is searched for a known package.
                    if (librariesFound.isEmpty() && element instanceof ILibraryControlledElement libraryControlledElement) {
                        Matcher m = allPackages.matcher(libraryControlledElement.getFullLibraryClassName());
                        if (m.find()) {
                            librariesFound.add(m.group());
                        }
                    }

                    if (!librariesFound.isEmpty()) {
                        if (librariesFound.size() > 1) {
                            throw new RuntimeException("Found element belonging to more than one library: " + name);
                        }
                        String lPackage = librariesFound.iterator().next();
                        // requireNonNull with the package as message reports a package that has no
                        // library name in packageToLibrary.
                        elementBrief.setLibraryName(Objects.requireNonNull(packageToLibrary.get(lPackage), lPackage));
                    }
                });
    }

    /**
     * Loads the named class, then returns the canonical names of that class and of its
     * superclasses and interfaces that are in engine packages, in depth-first visiting order.
     */
    private Stream<String> expandEngineClassNameToSupers(String engineClassNameToProcess) {
        Class<?> startClass = ExceptionUtil.uncheck(Class::forName, engineClassNameToProcess);

        Set<Class<?>> engineClassesToProcess = new LinkedHashSet<>();
        expandEngineClassName(startClass, engineClassesToProcess);
        return engineClassesToProcess.stream().map(Class::getCanonicalName);
    }

    private void expandEngineClassName(Class<?> startClass, Set<Class<?>> engineClassesToProcess) {
        // The walk stops at the first class outside the engine packages, so ancestors above such a
        // class are not visited.
        if (!startClass.getPackageName().startsWith("com.miremex.engine")) {
            return;
        }

        // The LinkedHashSet ignores types reached twice through different paths and keeps the
        // first visiting order.
        engineClassesToProcess.add(startClass);

        Class<?> superclass = startClass.getSuperclass();
        if (superclass != null) {
            expandEngineClassName(superclass, engineClassesToProcess);
        }
        for (Class<?> anInterface : startClass.getInterfaces()) {
            expandEngineClassName(anInterface, engineClassesToProcess);
        }
    }

    /**
     * Fixed-point pass over the block briefs. Buffer blocks are marked first. A block with input
     * ports is then marked once every main-flow handler type of its inputs is marked, and passes
     * repeat until a pass marks nothing new. For example, if buffer A handles B's input and B
     * handles C's input, C is marked in the same pass when it follows B in the list, and otherwise
     * in the next pass.
     */
    private void calculateHasInputQueue() {
        LinkedList<Map.Entry<String, BlockBrief>> remaining = new LinkedList<>(fullDescriptor.getBlockBriefs().entrySet());
        HashSet<String> queued = new HashSet<>();

        for (Map.Entry<String, BlockBrief> entry : remaining) {
            String blockName = entry.getKey();
            BlockBrief block = entry.getValue();

            if (AIDescriptorsCustomization.BUFFER_BLOCKS.contains(blockName)) {
                block.setHasInputQueue(true);
                queued.add(blockName);
            }
        }

        int lastHasInputQueueCount = 0;

        // The loop ends when a pass adds nothing, because the size of queued then matches the size
        // at the start of the pass.
        while (queued.size() != lastHasInputQueueCount) {
            lastHasInputQueueCount = queued.size();
            Iterator<Map.Entry<String, BlockBrief>> itr = remaining.iterator();
            while (itr.hasNext()) {
                Map.Entry<String, BlockBrief> entry = itr.next();
                String blockName = entry.getKey();
                BlockBrief block = entry.getValue();

                // A block whose input ports are all non-main-flow has an empty handler list, and
                // allMatch on an empty list is true, so such a block is marked in the first pass.
                if (block.getInPorts() != null && !block.getInPorts().isEmpty() &&
                        block.inputHandlingBlockTypes.stream().allMatch(queued::contains)) {
                    block.setHasInputQueue(true);
                    queued.add(blockName);
                    itr.remove();
                }
            }
        }
    }


    /**
     * Exact engine package to library package. This is checked first in
     * getLibraryPackageByEngineMarkupClass.
     */
    private Map<String, String> engineMarkupPackageToLibraryPackage = Map.of(
            "com.miremex.engine.markup.material_handling", "com.miremex.libraries.material_handling",
            "com.miremex.engine.markup.pedestrian", "com.miremex.libraries.pedestrian",
            "com.miremex.engine.markup.rack_system", "com.miremex.libraries.material_handling",
            "com.miremex.engine.markup.rail", "com.miremex.libraries.rail",
            "com.miremex.engine.markup.road.descriptors", "com.miremex.libraries.road"
    );
    /**
     * Fallback by assignability, checked in the order listed.
     */
    private List<Pair<Class<?>,String>> engineClassToLibraryPackage = List.of(
            Pair.with(AbstractFluidMarkup.class, "com.miremex.libraries.fluid"),
            Pair.with(AbstractRailwayMarkup.class, "com.miremex.libraries.rail"),
            Pair.with(AbstractRoadMarkup.class, "com.miremex.libraries.road"),

            Pair.with(AbstractWall.class, "com.miremex.libraries.pedestrian"),
            Pair.with(TargetLine.class, "com.miremex.libraries.pedestrian"),
            Pair.with(EscalatorGroup.class, "com.miremex.libraries.pedestrian"),
            Pair.with(Pathway.class, "com.miremex.libraries.pedestrian"),
            Pair.with(Elevator.class, "com.miremex.libraries.pedestrian"),
            Pair.with(PedFlowStatistics.class, "com.miremex.libraries.pedestrian"),
            Pair.with(ServiceBase.class, "com.miremex.libraries.pedestrian"),

            Pair.with(Storage.class, "com.miremex.libraries.material_handling"),
            Pair.with(Lift.class, "com.miremex.libraries.material_handling"),
            Pair.with(Crane.class, "com.miremex.libraries.material_handling"),
            Pair.with(Robot.class, "com.miremex.libraries.material_handling"),
            Pair.with(ConveyorMarkupElement.class, "com.miremex.libraries.material_handling")
    );

    /**
     * Fixed engine-type to element-name mappings used by convertEngineTypesToOM. They override the
     * candidates derived from element briefs.
     */
    private Map<String, String> customEngineToOMMappings = Map.of(
            "DowntimeDescriptor", "Downtime",
            "AgentList", "Population",
            "Agent", "Agent Constructor",
            "Object", "Object",
            "TableInput", "DatabaseTable"
    );
    /**
     * Child markup class mapped to the parent element class it must sit in. addElements records
     * this as the brief's required parent.
     */
    private Map<Class<? extends OMAbstractModelElement>, Class<? extends OMAbstractModelElement>> childMarkupToParent = Stream.of(new Class[][]{{OMPositionOnConveyor.class, OMConveyor.class}, {OMConveyorSimpleStation.class, OMConveyor.class}, {OMConveyorSpur.class, OMConveyor.class}, {OMRoadStopline.class, OMRoad.class}, {OMBusStop.class, OMRoad.class}, {OMParkingLot.class, OMRoad.class}, {OMAttractor.class, OMRectangleNode.class}, {OMRailStopline.class, OMRailTrack.class}, {OMQueueLine.class, OMServiceWithLine.class}, {OMQueueSerpentine.class, OMServiceWithLine.class}, {OMServiceLine.class, OMServiceWithLine.class}, {OMServicePoint.class, OMServiceWithLine.class}, {OMOverheadCraneBridge.class, OMOverheadCrane.class}}).collect(Collectors.toMap(k -> k[0], k -> k[1]));

    /**
     * Matches a generic argument list with no nested angle brackets, so removeGenerics strips from
     * the inside out.
     */
    private static final Pattern GENERIC_PATTERN = Pattern.compile("<[^<>]+>");
    private final Set<String> EXCLUDED_FIELDS = Set.of("excludeFromBuild", "name", "description", "showAtRuntime", "showLabel",
            "x", "y", "customModifierCode");

    /**
     * Returns the live list, so callers see issues added by any later build.
     */
    public List<String> getIssues() {
        return issues;
    }
}
