/*
 * Edits a BlockLibrary in place so it lists only what the AI side supports. It removes excluded
 * blocks and elements along with any references to them, drops excluded ports and parameters, and
 * strips excluded type names out of parameter types. It also removes parameters whose 'when'
 * condition becomes false, then changes some conditions, required flags, defaults and types. The
 * static customize call runs these steps in a fixed order on a fresh instance and logs what
 * changed. Each step checks that its table entries still match the descriptor and throws
 * RuntimeException if one does not, so a failure leaves the descriptor partly edited.
 */
package com.miremex.python;

import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.python.dto.descriptor.Block;
import com.miremex.python.dto.descriptor.BlockBrief;
import com.miremex.python.dto.descriptor.BlockLibrary;
import com.miremex.python.dto.descriptor.ElementBrief;
import com.miremex.python.dto.descriptor.Param;
import com.miremex.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Filters out blocks and parameters that are currently unsupported by AI system
 */
public class AIDescriptorsCustomization {

    /**
     * Whether all libraries are generated
     */
    static final boolean GENERATE_ALL_LIBRARIES = true;

    /**
     * Names of buffer blocks
     */
    static final Set<String> BUFFER_BLOCKS = Set.of("Queue", "Wait");

    /**
     * Set of default parameter values that are not worth generating
     */
    static final Set<String> NOT_GENERATED_DEFAULT_VALUES = Set.of("null");

    /**
     * Each name must exist in at least one of the blocks, block briefs or element briefs maps, or
     * excludeBlocksAndElements throws. Set.of there also rejects duplicate entries. The same names
     * feed createExcludedTypePattern, which strips them out of parameter types.
     */
    private final String[] EXCLUDED_BLOCKS_AND_ELEMENTS = {
            //pathfinding
            "SeizeTransporter", "ReleaseTransporter",
            "SeizeRobot", "ReleaseRobot",
            "SeizeCrane", "ReleaseCrane",
            "FluidDropoff",
            // activity flowchart
            "Enter", "Exit", "TimeMeasureStart", "TimeMeasureEnd", "Hold", "Combine", "PedEnter", "PedExit", "PedChangeLevel", "PedElevator", "PedSettings", "CarEnter", "CarExit",
            // nodes, networks
            "RoadNetworkDescriptor", "ServiceLine", "ServicePoint", "QueueLine", "QueueSerpentine", "Escalator", "OverheadCraneBridge",
            "PointNode", "PolygonNode", "TransferTable", "TurnStation", "Turntable", "ConveyorPointNode", "ConveyorSpur", "RailroadSwitch", "RoadJunction", "Pathway", "LaneConnector",
            "TrafficLight", "GISMap", "GISPoint", "GISRegion", "GISRoute", "RouteProvider", "NetworkPort", "ConveyorNetwork", "GISNetwork", "Network", "RoadNetwork", "Railyard", "Level", "LevelGate", "Lift", "Elevator", "Slope",
            // physical
            "RectangleWall", "OvalWall",
            // utility 
            "Schedule", "Function", "TableFunction", "CustomDistribution",
            "Event", "DynamicEvent",
            // link blocks 
            "UnidirectionalLinkToAgents", "BidirectionalLinkToAgents", "ContainerLink",
            // container ports 
            "Connector", "Port",
            // data 
            "Database", "ExcelFile", "TextFile",
            // presentation
            "EmbeddedObject", "EmbeddedObjectPresentation",
            "Output", "Statistics", "Scale", "ViewArea", "EntityEmbeddedObject", "Frame", "Label",
            "LibraryElementController", "OmniverseConnector",
            // aux 
            "AuxVariable", "CausalLoop", "Flow", "Link", "Shadow", "StockVariable",
            // activity charts
            "ActionChart", "Break", "Code", "Decision", "DoWhileLoop", "ForLoop", "LocalVariable", "Return", "WhileLoop",
            // annotation 
            "Group", "Arc", "CADDrawing", "Canvas", "Curve", "Image", "Line", "Oval", "Polyline", "Rectangle", "RoundRectangle", "Text",
            // 3D
            "Window3D", "Object3D", "Camera3D", "Light3D",
            // controls
            "Button", "CheckBox", "ComboBox", "EditBox", "FileChooser", "ListBox", "ProgressBar", "RadioButtons", "Slider",
            // analysis
            "InspectionWindow", "DataSet", "Histogram2DData", "HistogramData", "BarChart", "Histogram", "Histogram2D", "PieChart", "Plot", "StackChart", "TimeColorChart", "TimePlot", "TimeStackChart",
            // state charts
            "Branch", "EntryPoint", "FinalState", "HistoryState", "InitialStatePointer", "State", "Transition",
    };

    /**
     * Parameters excluded from every block
     */
    private final String[] EXCLUDED_PARAMETERS_GLOBAL = {"RestoreEntityLocationOnExit", "ForceStatisticsCollection", "AddToCustomPopulation", "Population"};

    /**
     * Local list of parameters that should be excluded (maps from block to parameter name)
     */
    private final String[][] EXCLUDED_PARAMETERS = {
            {"Convey", "SourceType"},
            {"Convey", "SourcePositionOnConveyor"},
            {"Convey", "SourceConveyor"},
            {"Convey", "SourceOffsetFromBeginning"},
            {"Convey", "SourceOffset"},
            {"Convey", "RouteIs"},
            {"Convey", "ConveyorsToAvoid"},
            {"Convey", "ConveyorsToInclude"},
            {"Convey", "ConveyorSequence"},
            {"Convey", "RemoveFromConveyor"},
            {"Convey", "RemoveFromSpace"},
            {"ConveyorExit", "RemoveFromSpace"},
            // Exclude parameters 'RateSchedule' and 'ModifyRate'
            {"Source", "RateSchedule"},
            {"Source", "ModifyRate"},
            // Exclude the expression that puts them into effect
            {"Source", "RateExpression"},
            // Exclude parameter 'ArrivalSchedule'
            {"Source", "ArrivalSchedule"},
            // Hide DB parameters
            {"Source", "SetAgentParametersFromDB"},
            {"Source", "DatabaseTable"},
            // Hide parameter 'ArrivalDate'
            {"Source", "ArrivalDate"},
            {"Source", "LocationLatitude"},
            {"Source", "LocationLongitude"},
            {"Source", "LocationGeoPlaceName"},
            {"Source", "LocationXYZInNetwork"},
            {"Source", "LocationNetwork"},
            {"Source", "LocationLevel"},
            // Exclude parameters of PedEscalator
            {"PedEscalator", "EscalatorChoicePolicy"},
            {"PedEscalator", "ChoiceEscalator"},
    };
    /**
     * Exclude predefined parameter values ({block, parameter, value})
     */
    private final String[][] EXCLUDED_PREDEFINED_PARAMETER_VALUES = {
            {"Source", "ArrivalType", "DATABASE_ARRIVAL_TABLE"},
            {"Source", "ArrivalType", "RATE_SCHEDULE"},
            {"Source", "ArrivalType", "ARRIVAL_SCHEDULE"},
            {"Source", "LocationType", "LOCATION_LATLON"},
            {"Source", "LocationType", "LOCATION_GEO_PLACE"},
    };
    /**
     * Parameters made required and given a default value ({block, parameter, default})
     */
    private final String[][] REQUIRED_TO_SET_DEFAULT = {
            {"Batch", "LocationType", "self.LOCATION_NODE"},
    };
    /**
     * Additional parameters required to be set e.g. 'Storages' in 'StorageSystem'
     */
    private final String[][] REQUIRED_PARAMETERS = {
            {"Retrieve", "Fleet"},
            {"Store", "UseAlreadySeized"}, {"Store", "Storage"},
            {"MoveByTransporter", "SeizeTransporter"}, {"MoveByCrane", "SeizeCrane"},
            {"ProcessByRobot", "SeizeRobot"}, {"ProcessByRobot", "Robot"}, {"ProcessByRobot", "ReleaseRobot"},
            {"StorageSystem", "Storages"}
    };
    /**
     * Parameters whose 'when' condition is replaced (a null condition clears it)
     */
    private final String[][] ALTERED_WHEN_CONDITIONS = {
            //{blockName, parameterName, condition }
            {"MoveByTransporter", "Fleet", null},
            {"MoveByCrane", "Crane", null},
            {"ProcessByRobot", "Robot", null},
            {"Store", "Storage", null},
    };
    /**
     * Parameter types currently not present in the descriptor
     */
    private final String[][] ADDITIONAL_PARAMETER_TYPES = {
            {"Delay", "EntityLocation", "ConveyorSimpleStation"}
    };

    /**
     * Human-readable entries collected during the run and printed together by the single log call
     * at the end of filterOutExclusions.
     */
    private final List<String> removedBlocksAndElements = new ArrayList<>();
    private final List<String> removedParameters = new ArrayList<>();
    private final List<String> updatedParameterTypes = new ArrayList<>();
    /**
     * The library being edited; every step reads and mutates this same object.
     */
    private final BlockLibrary descriptor;

    static void customize(BlockLibrary descriptor) {
        // A new instance per call starts the three log lists empty, so one log reports just this
        // descriptor.
        new AIDescriptorsCustomization(descriptor).filterOutExclusions();
    }

    private AIDescriptorsCustomization(BlockLibrary descriptor) {
        this.descriptor = descriptor;
    }

    private void filterOutExclusions() {
        // The order matters: parameter type filtering uses the same excluded names that this step
        // removes from the maps. The later alter steps look up parameters that must survive the
        // earlier removals.
        excludeBlocksAndElements();
        excludePorts();
        excludeParameters();
        excludePredefinedParameterValues();
        alterWhenConditions();
        alterRequiredToSetDefault();
        alterRequired();
        alterParameterTypes();

        // Each list is rendered as one "%n  - name" line per entry and passed in an Object[], so
        // an empty list yields an empty section after its heading.
        Logger.info("%s.filterOutExclusions():%n- Removed blocks and elements:%s%n- Removed parameters:%s%n- Updated parameter types:%s%n",
                new Object[]{getClass().getSimpleName(),
                removedBlocksAndElements.stream().map(s -> "%n  - %s".formatted(s)).collect(Collectors.joining()),
                removedParameters.stream().map(s -> "%n  - %s".formatted(s)).collect(Collectors.joining()),
                updatedParameterTypes.stream().map(s -> "%n  - %s".formatted(s)).collect(Collectors.joining())}
        );
    }

    private void excludeBlocksAndElements() {
        // Set form of the table, used for the contains checks in the reference cleanup below.
        Set<String> excluded = Set.of(EXCLUDED_BLOCKS_AND_ELEMENTS);

        for (String name : EXCLUDED_BLOCKS_AND_ELEMENTS) {
            // non-short-circuit: remove from all three maps
            if (!(descriptor.getBlocks().remove(name) != null | descriptor.getBlockBriefs().remove(name) != null | descriptor.getElementBriefs().remove(name) != null)) {
                throw new RuntimeException("Block/element %s not found".formatted(name));
            }
            removedBlocksAndElements.add(name);
        }

        // Clears references to removed names from the briefs that remain, so no 'may use' or 'may
        // be used by' list points at a removed entry; element briefs only carry mayBeUsedBy here.
        for (var brief : descriptor.getBlockBriefs().values()) {
            removeIf(brief.getMayBeUsedBy(), excluded::contains);
            removeIf(brief.getMayUse(), excluded::contains);
        }
        for (var brief : descriptor.getElementBriefs().values()) {
            removeIf(brief.getMayBeUsedBy(), excluded::contains);
        }
    }

    private void excludePorts() {
        for (var brief : descriptor.getBlockBriefs().values()) {
            // The removeIf helper skips null port lists, so briefs without ports need no special
            // case.
            removeIf(brief.getInPorts(), InternalPythonAPIUtils.EXCLUDED_PORTS::contains);
            removeIf(brief.getOutPorts(), InternalPythonAPIUtils.EXCLUDED_PORTS::contains);
        }
    }

    /**
     * Pattern matching excluded object types
     */
    static Pattern createExcludedTypePattern(String[] blocksAndElements) {
        // For names {"Event","Label"} the pattern is
        // \b(?:[a-zA-Z][\w\.]*\.)?(?:Event|Label)\b(?!\.)(?:\[\])*+, which matches "Event",
        // "a.b.Event" and "Label[][]". It does not match "EventX", because of the word boundary,
        // or "Event.Sub", because of the lookahead. "DynamicEvent" matches only as its own listed
        // name, never through "Event".
        return Pattern.compile(
                Stream.of(blocksAndElements).collect(Collectors.joining(
                        "|",
                        // 1) optional qualified name prefix
                        // 2) one of the given names, not followed by '.'
                        // 3) optional array suffixes
                        "\\b(?:[a-zA-Z][\\w\\.]*\\.)?(?:",
                        ")\\b(?!\\.)(?:\\[\\])*+"
                ))
        );
    }

    /**
     * Removes parameters excluded by name, either globally or per block, and parameters whose
     * whole type consists of excluded names. It then cascades to parameters that have become
     * hidden. All entries in the per-block table are validated before anything is removed.
     */
    private void excludeParameters() {
        var blocks = descriptor.getBlocks();

        // validate blocks
        for (var excluded : EXCLUDED_PARAMETERS) {
            var block = blocks.get(excluded[0]);
            // A per-block entry that names a missing parameter throws here, before the descriptor
            // is touched.
            if (block.getParams() == null || !block.getParams().containsKey(excluded[1])) {
                throw new RuntimeException("Block %s has no parameter %s".formatted((Object[]) excluded));
            }
        }

        // compile regex
        var pattern = createExcludedTypePattern(EXCLUDED_BLOCKS_AND_ELEMENTS);

        // separate exclusions by block
        var exclusionsByBlockName = Stream.of(EXCLUDED_PARAMETERS).collect(Collectors.groupingBy(arr -> arr[0], Collectors.mapping(arr -> arr[1], Collectors.toSet())));
        var excludedGlobally = Set.of(EXCLUDED_PARAMETERS_GLOBAL);
        // Starts with every global name and loses each one as soon as any parameter in any block
        // carries that name. Whatever is left at the end was never seen anywhere.
        var unusedExcludedGlobally = new LinkedHashSet<>(excludedGlobally);

        // iterate
        var pairsToFree = new ArrayList<String[]>();
        // pairsToFree holds {name, value} pairs built from removed parameters that have defaults.
        // It is cleared for each block, so the pairs only affect that block's own parameters.
        for (var blockEntry : blocks.entrySet()) {
            var blockName = blockEntry.getKey();
            var excludedOfBlock = exclusionsByBlockName.getOrDefault(blockName, Collections.emptySet());

            // iterate parameters
            pairsToFree.clear();
            var params = blockEntry.getValue().getParams();
            // The list is cleared before this skip, so a block without params never sees pairs
            // left over from the previous block.
            if (params == null) continue;

            // An explicit iterator is used because parameters are removed with it.remove() while
            // the map is being walked.
            for (var it = params.entrySet().iterator(); it.hasNext(); ) {
                var paramEntry = it.next();
                var paramName = paramEntry.getKey();
                var param = paramEntry.getValue();

                // check both (locally and globally) not allowed
                String remove = null;
                boolean isGloballyExcluded = excludedGlobally.contains(paramName);
                boolean isLocallyExcluded = excludedOfBlock.contains(paramName);
                // Removed for every parameter name seen, whether or not it is excluded here, so a
                // global name counts as used once it appears in any block.
                unusedExcludedGlobally.remove(paramName);
                // Listing a parameter both globally and locally is treated as a table error and
                // stops the run.
                if (isGloballyExcluded && isLocallyExcluded) {
                    throw new RuntimeException("Parameter %s is excluded BOTH globally and locally for block %s".formatted(paramName, blockName));
                }

                // try exclude by name
                if (isGloballyExcluded | isLocallyExcluded) {
                    // Name exclusion wins, so the type of a parameter removed by name is never
                    // filtered or logged as updated.
                    remove = "name";
                } else {
                    // try exclude by type
                    var prevType = param.getType();
                    // Returns null if nothing matched, "" if every alternative was excluded, and
                    // otherwise the reduced type, which has already been written back to the
                    // param.
                    var filteredType = updateParamType(param, pattern);
                    if (filteredType != null) {
                        // Example: the type "Event or Schedule" reduces to "", so the parameter is
                        // removed with reason "type". The type "Agent or Event" becomes "Agent"
                        // and is logged as updated.
                        if (filteredType.isEmpty()) {
                            remove = "type";
                        } else {
                            updatedParameterTypes.add("%s.%s: %s (was %s)".formatted(blockName, paramName, filteredType, prevType));
                        }
                    }
                }

                // remove
                if (remove != null) {
                    // After removal, the parameter's default, if it has one, becomes a {name,
                    // value} pair. These pairs let excludeHiddenParameters judge 'when' conditions
                    // that refer to the removed parameter.
                    it.remove();
                    removedParameters.add("%s.%s (%s)".formatted(blockName, paramName, remove));

                    // freeze if possible
                    tryFreezeParameter(paramName, param, pairsToFree);
                }
            }

            // after pairs-to-be-freed are filled, check parameters that depend on 'when', exclude them, and add to pairs
            if (!pairsToFree.isEmpty()) {
                // Names removed in this cascade are logged with the block prefix but no reason in
                // parentheses, unlike the direct removals above.
                var removedHiddenParameters = excludeHiddenParameters(params, pairsToFree);
                removedHiddenParameters.forEach(s -> removedParameters.add(blockName + "." + s));
            }
        }

        // validate excluded globally
        if (!unusedExcludedGlobally.isEmpty()) {
            // Thrown once after all blocks are scanned, listing every global exclusion that
            // matched no parameter.
            throw new RuntimeException("Parameters %s weren't found anywhere".formatted(unusedExcludedGlobally));
        }
    }

    /**
     * Exclude parameters the condition of which has become absolutely false
     */
    private static List<String> excludeHiddenParameters(Map<String, Param> params, List<String[]> pairsToFreeCumulative) {
        // Repeats full passes until nothing changes. Each pass removes parameters whose non-empty
        // 'when' WhenExpressionChecker judges absolutely false under the current pairs. If a
        // removed parameter has a default, its pair is added to the caller's list and another pass
        // runs, since that new pair may falsify further conditions. A pass repeats only after such
        // an addition, and each one removes a map entry, so the loop ends.
        List<String> removedParameterNames = new ArrayList<>();
        boolean done = false;
        while (!done) {
            done = true;
            for (var it = params.entrySet().iterator(); it.hasNext(); ) {
                var paramEntry = it.next();
                var paramName = paramEntry.getKey();
                var param = paramEntry.getValue();
                if (!StringUtilities.isEmpty(param.getWhen()) && WhenExpressionChecker.checkIfAbsolutelyFalse(param.getWhen(), pairsToFreeCumulative)) {
                    // remove
                    removedParameterNames.add(paramName);
                    it.remove();

                    // name-value pair filled
                    if (tryFreezeParameter(paramName, param, pairsToFreeCumulative)) {
                        done = false;
                    }
                }
            }
        }
        return removedParameterNames;
    }

    /**
     * Stripping excluded names leaves dangling " or " separators, which are then tidied. Example:
     * "Agent or Event or Resource" becomes "Agent or  or Resource" and then "Agent or Resource".
     * "Event or Agent or Label" becomes " or Agent or " and then "Agent". The param gets the
     * trimmed text; the untrimmed string is returned for the emptiness check and the log.
     */
    private static String updateParamType(Param param, Pattern pattern) {
        // RETURN CASES:
        // 1) null -> no change
        // 2) "" -> param removed ('type' is empty)
        // 3) other string -> param type changed
        var paramType = param.getType();
        var filtered = pattern.matcher(paramType).replaceAll("");
        // An unchanged string means no excluded name occurred, and null tells the caller to leave
        // the parameter alone.
        if (filtered.equals(paramType)) {
            // type NOT updated
            return null;
        }
        // handle "or" combiners
        filtered = StringUtilities.replaceAllRecursively(filtered, " or  or ", " or ");
        filtered = StringUtilities.tryRemovePrefix(filtered, " or ", false);
        filtered = StringUtilities.tryRemoveSuffix(filtered, " or ", false);
        param.setType(filtered.trim());
        return filtered;
    }

    /**
     * Records the default as a pair with every "self." removed, for example {"LocationType",
     * "self.LOCATION_NODE"} becomes {"LocationType", "LOCATION_NODE"}. Returns true only when a
     * pair was added, which is what makes excludeHiddenParameters run another pass.
     */
    private static boolean tryFreezeParameter(String name, Param param, List<String[]> pairsToFree) {
        if (!StringUtilities.isEmpty(param.getDefaultValue())) {
            pairsToFree.add(new String[]{name, param.getDefaultValue().replace("self.", "")});
            return true;
        } else {
            return false;
        }
    }

    /**
     * Options are stored with a "self." prefix, so the entry
     * {"Source","ArrivalType","RATE_SCHEDULE"} removes "self.RATE_SCHEDULE". If that option is
     * absent, the entry throws.
     */
    private void excludePredefinedParameterValues() {
        var blocks = descriptor.getBlocks();
        for (var arr : EXCLUDED_PREDEFINED_PARAMETER_VALUES) {
            var typeOptions = InternalPythonAPIUtils.getNonNull(
                    InternalPythonAPIUtils.getAndMapNonNull(blocks, Block::getParams, arr[0]),
                    arr[1]
            ).getTypeOptions();
            if (!typeOptions.remove("self." + arr[2])) {
                throw new RuntimeException("Block %s : parameter %s has no predefined param value %s".formatted((Object[]) arr));
            }
        }
    }

    /**
     * A null condition in the table clears 'when'. Objects.equals handles nulls, so an entry that
     * would change nothing, including clearing an already null condition, throws.
     */
    private void alterWhenConditions() {
        var blocks = descriptor.getBlocks();
        for (var arr : ALTERED_WHEN_CONDITIONS) {
            var param = InternalPythonAPIUtils.getNonNull(
                    InternalPythonAPIUtils.getAndMapNonNull(blocks, Block::getParams, arr[0]),
                    arr[1]
            );
            var newCondition = arr[2];
            if (Objects.equals(param.getWhen(), newCondition)) {
                throw new RuntimeException("Block %s : parameter %s already has 'when: %s'".formatted((Object[]) arr));
            }
            param.setWhen(newCondition);
        }
    }

    /**
     * The parameter is marked required before the default is compared. If the default already
     * matches, the exception leaves the required flag set.
     */
    private void alterRequiredToSetDefault() {
        var blocks = descriptor.getBlocks();
        for (var arr : REQUIRED_TO_SET_DEFAULT) {
            var param = InternalPythonAPIUtils.getNonNull(
                    InternalPythonAPIUtils.getAndMapNonNull(blocks, Block::getParams, arr[0]),
                    arr[1]
            );
            var defaultValue = arr[2];
            if (param.isRequired()) {
                throw new RuntimeException("Block %s : parameter %s is already 'required'".formatted((Object[]) arr));
            }
            param.setRequired(true);
            if (Objects.equals(param.getDefaultValue(), defaultValue)) {
                throw new RuntimeException("Block %s : parameter %s already has 'default: %s'".formatted((Object[]) arr));
            }
            param.setDefaultValue(defaultValue);
        }
    }

    /**
     * Throws for an entry whose parameter is already required, so each table entry must still
     * cause a change.
     */
    private void alterRequired() {
        var blocks = descriptor.getBlocks();
        for (var arr : REQUIRED_PARAMETERS) {
            var param = InternalPythonAPIUtils.getNonNull(
                    InternalPythonAPIUtils.getAndMapNonNull(blocks, Block::getParams, arr[0]),
                    arr[1]
            );
            if (param.isRequired()) {
                throw new RuntimeException("Block %s : parameter %s is already 'required'".formatted((Object[]) arr));
            }
            param.setRequired(true);
        }
    }

    /**
     * Adds a type the descriptor lacks. Example: Delay.EntityLocation gains " or
     * ConveyorSimpleStation". The Delay block is then added to that type's mayBeUsedBy in
     * whichever brief maps hold it. Only when a block brief exists for the type is the type also
     * added to Delay's own mayUse.
     */
    private void alterParameterTypes() {
        var blocks = descriptor.getBlocks();
        for (var arr : ADDITIONAL_PARAMETER_TYPES) {
            var blockName = arr[0];
            var param = InternalPythonAPIUtils.getNonNull(
                    InternalPythonAPIUtils.getAndMapNonNull(blocks, Block::getParams, blockName),
                    arr[1]
            );
            var typeName = arr[2];
            // The whole-word check stops the same type being appended twice.
            if (containsWholeWord(param.getType(), typeName)) {
                throw new RuntimeException("Block %s : type of parameter %s already contains '%s'".formatted((Object[]) arr));
            }

            // parameter: set type
            param.setType(param.getType() + " or " + typeName);

            // 'mayBeUsedBy' for blocks and elements
            boolean typeInDescriptor = doIfNotNull(descriptor.getBlockBriefs().get(typeName), b -> b.setMayBeUsedBy(addIfNotContains(b.getMayBeUsedBy(), blockName)));
            doIfNotNull(descriptor.getElementBriefs().get(typeName), b -> b.setMayBeUsedBy(addIfNotContains(b.getMayBeUsedBy(), blockName)));

            // 'mayUseThese' for blocks
            if (typeInDescriptor) {
                // Reached only when the type has a block brief; the block brief of blockName
                // itself is then read and updated.
                var block = descriptor.getBlockBriefs().get(blockName);
                block.setMayUse(addIfNotContains(block.getMayUse(), typeName));
            }
        }
    }

    // HELPERS for customization

    private static <T> boolean doIfNotNull(T obj, Consumer<T> consumer) {
        // Runs the consumer on a non-null value and reports whether it ran, which lets the caller
        // branch on whether the brief was found.
        if (obj != null) {
            consumer.accept(obj);
        }
        return obj != null;
    }

    private static <T> List<T> addIfNotContains(List<T> list, T value) {
        // The input list is never modified. If the value is missing, a new ArrayList copy with it
        // appended is returned, with null treated as empty. Callers must store the result through
        // the setter.
        if (list != null && list.contains(value)) {
            return list;
        }
        var newList = new ArrayList<>(list != null ? list : Collections.<T>emptyList());
        newList.add(value);
        return newList;
    }

    private static <T> void removeIf(Collection<T> collection, Predicate<? super T> filter) {
        // A null collection is skipped, since briefs may lack port or usage lists.
        if (collection != null) {
            collection.removeIf(filter);
        }
    }

    private static boolean containsWholeWord(String text, String word) {
        // Pattern.quote makes the word literal, and the \b boundaries reject partial matches.
        // "ConveyorSimpleStation" is found in "Agent or ConveyorSimpleStation", but "Station" is
        // not.
        String pattern = "\\b" + Pattern.quote(word) + "\\b";
        return Pattern.compile(pattern).matcher(text).find();
    }
}
