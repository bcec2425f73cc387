/*
 * Resolves the fully qualified engine class name that code generation emits for an object-model
 * element. A static initializer reads a JSON resource that lists candidate engine classes per
 * model interface, with optional exclusion lists. It then registers naming lambdas for some types
 * and checks that every type with several candidates has one. getEngineClassFullName normalizes an
 * object to its model interface through OM8.toOMInterface, uses that type's naming lambda if one
 * exists, and otherwise requires exactly one mapped candidate. getEngineClassSimpleName then
 * strips engine package prefixes, including those nested in type arguments.
 */
package com.miremex.codegen;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMRouteProvider;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMHistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMStatistics;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.markup.OMPolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.shapes.OMLight3D;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.CollectionUtils;
import com.miremex.util.EnumMapper;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.Logger;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.javatuples.Pair;

public class EngineClassNames {

  public static final String REPLICATED_EOP_GROUP_ENGINE_CLASS_SIMPLE_NAME = "ShapeAgentPopulationGroup";

  /**
   * Keyed by model interface class. Each value is the unmodifiable list of fully qualified
   * candidate engine class names from the JSON resource, and validateMappings checks that no list
   * is empty.
   */
  private static final Map<Class<? extends IEngineClassPresenter>, List<String>> engineClassMappings;
  /**
   * Holds entries only for JSON records whose exclusions field is present, so lookups for all
   * other types fall back to an empty list.
   */
  private static final Map<Class<? extends IEngineClassPresenter>, List<String>> engineClassExclusions;
  /**
   * Naming lambdas that choose or build the engine class from an element's properties. They are
   * consulted before the static candidate list.
   */
  private static final Map<Class<? extends IEngineClassPresenter>, Function<IEngineClassPresenter, String>> customNameFunctions;

  private static final EnumMapper<String> serviceUnitClassNames;

  public static final String PATH_END_TYPE_END = "END";
  public static final String PATH_END_TYPE_BEGIN = "BEGIN";

  static {
    List<Pair<Class<? extends IEngineClassPresenter>, EngineClassMappingDTO>> list = loadEngineClassMappings();

    // Collectors.toMap throws IllegalStateException if the resource lists the same model class
    // twice, which makes class initialization fail.
    engineClassMappings = list.stream()
        .collect(Collectors.toMap(Pair::getValue0, pair -> CollectionUtils.toUnmodifiableList(pair.getValue1().engine)));

    engineClassExclusions = list.stream()
        .filter(pair -> pair.getValue1().exclusions != null)
        .collect(Collectors.toMap(Pair::getValue0, pair -> CollectionUtils.toUnmodifiableList(pair.getValue1().exclusions)));

    // Must be assigned before validateMappings runs, because that method reads it. The lambdas
    // registered here are only invoked later, so their calls to getEngineServiceUnitClassName can
    // rely on serviceUnitClassNames even though that field is assigned afterwards.
    customNameFunctions = createCustomNameFunctions();

    validateMappings();

    serviceUnitClassNames = new EnumMapper<>(new Object[][] {
        {ServiceWithLineTypeEnum.POINT, "com.miremex.engine.markup.ServicePoint<com.miremex.engine.markup.QueuePath>"},
        {ServiceWithLineTypeEnum.LINEAR, "com.miremex.engine.markup.ServiceLine"}
    });
  }

  public static String getEngineServiceUnitClassName(ServiceWithLineTypeEnum type) {
    return serviceUnitClassNames.get(type);
  }

  private static List<Pair<Class<? extends IEngineClassPresenter>, EngineClassMappingDTO>> loadEngineClassMappings() {
    ObjectMapper objectMapper = new ObjectMapper();

    EngineClassMappingDTO[] mappings;
    // The resource name is relative, so it is resolved against this class's package on the
    // classpath.
    try (InputStream is = EngineClassNames.class.getResourceAsStream("engine_class_mapping.json")) {
      mappings = objectMapper.readValue(is, EngineClassMappingDTO[].class);
    } catch (IOException ioe) {
      ioe.printStackTrace();
      // Rethrown unchecked because a static initializer cannot throw checked exceptions, so an
      // unreadable or malformed mapping file makes class loading fail.
      throw new UncheckedIOException(ioe);
    }

    return Stream.of(mappings)
        .map(x -> new Pair<Class<? extends IEngineClassPresenter>, EngineClassMappingDTO>(loadClass(x.om), x))
        .collect(Collectors.toList());
  }

  private static <T> Class<T> loadClass(String fqn) {
    // Class.forName throws a checked ClassNotFoundException, which the stream lambda in
    // loadEngineClassMappings cannot declare, so the call goes through ExceptionUtil.uncheck. The
    // cast to the requested type is unchecked.
    return ExceptionUtil.uncheck(() -> (Class<T>) Class.forName(fqn));
  }

  private static Map<Class<? extends IEngineClassPresenter>, Function<IEngineClassPresenter, String>> createCustomNameFunctions() {
    Map<Class<? extends IEngineClassPresenter>, Function<IEngineClassPresenter, String>> result = new HashMap<>();

    // For a LINEAR service this yields ServiceWLine<com.miremex.engine.markup.ServiceLine>,
    // nesting the unit class taken from serviceUnitClassNames.
    registerCustomName(result, OMServiceWithLine.class, f -> new StringBuilder("com.miremex.engine.markup.ServiceWLine").
        append("<").append(getEngineServiceUnitClassName(f.getServiceType())).append(">").toString());

    // The queue type argument depends on the parent: QueueArea under a ServiceWithArea, QueuePath
    // otherwise.
    registerCustomName(result, OMServicePoint.class, f -> new StringBuilder("com.miremex.engine.markup.ServicePoint<")
        .append((f.getParent() instanceof ServiceWithArea ? "com.miremex.engine.markup.QueueArea" : "com.miremex.engine.markup.QueuePath"))
        .append(">").toString());

    // Uses the same parent test as service points, so polygon nodes inside area services become
    // the queue area class.
    registerCustomName(result, OMPolygonNode.class, polygonNode -> {
      if (polygonNode.getParent() instanceof ServiceWithArea) {
        return "com.miremex.engine.markup.QueueArea";
      }
      return "com.miremex.engine.markup.PolygonalNode";
    });

    registerCustomName(result, OMLight3D.class, f -> new StringBuilder("com.miremex.engine.presentation.").append(
        EngineConstantEnums.getEngineConstant(ModelUtilities.getActualLightType(f))).toString());

    registerCustomName(result, OMCrane.class, f -> "com.miremex.engine.markup.JibCrane");
    registerCustomName(result, OMOverheadCrane.class, f -> "com.miremex.engine.markup.OverheadCrane");
    registerCustomName(result, OMOverheadCraneBridge.class,
        f -> "com.miremex.engine.markup.OverheadCraneBridge");

    registerCustomName(result, OMAgentLink.class, f -> {

      OMActiveObjectClass type = f.getAgentType();
      // When no agent type is set, both type arguments fall back to Agent, giving
      // com.miremex.engine.<constant><Agent, Agent>. Otherwise the second argument is the name of
      // the link's parent.
      String agentTypeName = type != null ? type.getName() : "Agent";
      String agentOwnerName = type != null ? f.getParent().getName() : "Agent";

      String constant = EngineConstantEnums.getEngineConstant(f.getType());

      return new StringBuilder("com.miremex.engine.").append(constant).append("<").append(agentTypeName)
          .append(", ").append(agentOwnerName).append(">").toString();

    });

    registerCustomName(result, OMCustomDistribution.class, f -> {
      // CONTINUOUS is checked first, so the definition type only matters for non-continuous
      // distributions. OPTIONS then adds the options list name as the type argument.
      if (f.getType() == CustomDistributionTypeEnum.CONTINUOUS) {
        return "com.miremex.engine.CustomDistributionContinuous";
      }

      if (f.getDefinitionType() == CustomDistributionDefinitionTypeEnum.OPTIONS) {
        return new StringBuilder("com.miremex.engine.CustomDistributionOptions<")
            .append(f.getOptionsList().getName())
            .append(">").toString();
      }

      return "com.miremex.engine.CustomDistributionDiscrete";
    });

    registerCustomName(result, OMRouteProvider.class,
        f -> "com.miremex.engine.gis.IGISRouteProvider");

    registerCustomName(result, OMHistogramData.class, histogramData -> {
      if (histogramData.isMinMaxAutodetect()) {
        return "com.miremex.engine.analysis.HistogramSmartData";
      } else {
        return "com.miremex.engine.analysis.HistogramSimpleData";
      }
    });

    registerCustomName(result, OMStatistics.class, statistics -> {
      if (statistics.isDiscrete()) {
        return "com.miremex.engine.analysis.StatisticsDiscrete";
      } else {
        return "com.miremex.engine.analysis.StatisticsContinuous";
      }
    });

    registerCustomName(result, OMEvent.class, event -> {
      // Any trigger type other than the three handled here aborts generation with a
      // RuntimeException carrying the event.
      switch (event.getTriggerType()) {
        case timeout:
          return "com.miremex.engine.EventTimeout";
        case rate:
          return "com.miremex.engine.EventRate";
        case condition:
          return "com.miremex.engine.EventCondition";
        default:
          throw new RuntimeException(event.toString());
      }
    });

    registerCustomName(result, OMPort.class, p -> {
      if (p.isCustomPort()) {
        String className = null;
        // For custom ports, the class is the first qualified name found in the constructor code.
        // If none is found, the placeholder UnknownPortClass is returned and an error is logged
        // instead of failing generation.
        if (StringUtilities.containsCode(p.getConstructorCode())) {
          Matcher matcher = StringUtilities.QUALIFIED_NAME_PATTERN.matcher(p.getConstructorCode());
          if (matcher.find()) {
            className = matcher.group();
          }
        }
        if (className == null) {
          className = "UnknownPortClass"; // unknown port class
          Logger.error("Utils.getPortClass(): port has incorrect Constructor Code");
        }
        return className;
      } else {
        // Standard ports are parametrized by their incoming and outgoing message types, each
        // formatted by StringUtilities.formatTypeOrObject.
        return "com.miremex.engine.Port<" + StringUtilities.formatTypeOrObject(p.getIncomingMessageType()) + ", " +
            StringUtilities.formatTypeOrObject(p.getOutgoingMessageType()) + ">";
      }
    });

    registerCustomName(result, OMSchedule.class, schedule -> {
      // UnitType.NONE selects the plain schedule parametrized by the value type. Any other unit
      // type selects the unit-aware variant parametrized by that unit type.
      boolean hasUnits = schedule.getUnitType() != UnitType.NONE;
      if (!hasUnits) {
        // basic engine schedule
        return "com.miremex.engine.Schedule<" + EngineConstantEnums.getEngineConstant(schedule.getValueType()) + ">";
      } else {
        // schedule with units
        return "com.miremex.engine.ScheduleWithUnits<" + EngineConstantEnums.getEngineConstant(
            schedule.getUnitType()) + ">";
      }
    });

    registerCustomName(result, OMTransition.class, t -> new StringBuilder("com.miremex.engine.").append(
        EngineConstantEnums.getEngineConstant(t.getTrigger())).toString());

    registerCustomName(result, OMTrafficLight.class, f -> new StringBuilder(
        "com.miremex.engine.markup.TrafficLight<com.miremex.engine.markup.").append(
        EngineConstantEnums.getEngineConstant(f.getType())).append(">").toString());

    return result;
  }

  /**
   * Runs once during class initialization. It throws for an empty candidate list, and for more
   * than one candidate on a model class without a naming lambda, because getExactEngineClassName
   * could not pick a single name for either.
   */
  private static void validateMappings() {
    for (Map.Entry<Class<? extends IEngineClassPresenter>, List<String>> entry : engineClassMappings.entrySet()) {
      Class<?> omClass = entry.getKey();
      List<String> engineClasses = entry.getValue();
      if (engineClasses.isEmpty()) {
        throw new RuntimeException("Empty mapping for " + omClass);
      }
      if (engineClasses.size() > 1 && !customNameFunctions.containsKey(omClass)) {
        throw new RuntimeException("Custom class mapping expected for " + omClass);
      }
    }
  }

  private static <T extends IEngineClassPresenter> void registerCustomName(
      Map<Class<? extends IEngineClassPresenter>, Function<IEngineClassPresenter, String>> result,
      Class<T> omClass,
      Function<T, String> nameFunction) {

    // The raw cast lets a lambda typed for T sit in a map of IEngineClassPresenter functions. It
    // relies on lookups being keyed by the object's own model interface, so that apply receives a
    // T.
    result.put(omClass, (Function) nameFunction);
  }

  public static List<String> getPossibleEngineClasses(Class<? extends IEngineClassPresenter> omClass) {
    // Converts the class to its model interface first, so implementation classes share the
    // interface's entry. Unknown classes give an empty list.
    return engineClassMappings.getOrDefault(OM8.toOMInterface(omClass), Collections.emptyList());
  }

  public static List<String> getEngineClassesExclusions(Class<? extends IEngineClassPresenter> omClass) {
    return engineClassExclusions.getOrDefault(OM8.toOMInterface(omClass), Collections.emptyList());
  }

  public static String getEngineClassSimpleName(IEngineClassPresenter o) {
    return stripPackagePrefixes(getEngineClassFullName(o));
  }

  public static String getEngineClassFullName(IEngineClassPresenter o) {
    // A registered naming lambda replaces the JSON candidates entirely, so only types without one
    // need exactly one candidate.
    Class<? extends IEngineClassPresenter> omClass = OM8.toOMInterface(o.getClass());

    Function<IEngineClassPresenter, String> customNameFunction = customNameFunctions.get(omClass);

    if (customNameFunction != null) {
      return customNameFunction.apply(o);
    }

    return getExactEngineClassName(omClass);
  }

  /**
   * Matches "com.miremex" followed by lowercase-only segments and a trailing dot. A segment with
   * an uppercase letter ends the match. The lookbehind skips occurrences preceded by a dot.
   */
  private static final Pattern qualifiedEngineNamePattern
      = Pattern.compile("(?<!\\.)\\bcom\\.miremex(?:\\.[a-z]++)++\\.");

  /**
   * Strips every engine package prefix, including inside type arguments. For example,
   * "com.miremex.engine.markup.ServicePoint<com.miremex.engine.markup.QueuePath>" becomes
   * "ServicePoint<QueuePath>".
   */
  static String stripPackagePrefixes(String qualifiedName) {
    // Names without a com.miremex prefix, such as agent type names in an agent link's type
    // arguments, are left unchanged.
    return qualifiedEngineNamePattern.matcher(qualifiedName)
        .replaceAll("");
  }

  public static String getExactEngineClassName(Class<? extends IEngineClassPresenter> omClass) {
    List<String> possibleEngineClasses = getPossibleEngineClasses(omClass);

    // Ends with an exception both for an unmapped class, which gets an empty list from
    // getPossibleEngineClasses, and for a class with several candidates. Types with several
    // candidates must be resolved through getEngineClassFullName.
    if (possibleEngineClasses.size() != 1) {
      throw new RuntimeException(
          String.format("Ambigous or empty mapping: %s, for class %s", possibleEngineClasses,
              omClass));
    }

    return possibleEngineClasses.get(0);
  }

}
