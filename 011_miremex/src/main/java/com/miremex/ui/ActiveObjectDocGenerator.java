/*
 * Builds one HTML documentation page for an active object class and returns it as a single string.
 * The generator appends fixed markup fragments and model text to one buffer in a set order: title,
 * heading, image and description, then parameters, functions, internal blocks and ports. Each
 * section walks the class and then each ancestor reached through its extends reference. A local
 * helper records where a section starts and cuts it back out if nothing was written into it. Free
 * text goes through one formatter that adds paragraph breaks, bold class names, links and
 * parameter labels.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.variables.DelimeterType;
import com.miremex.objectmodel.elements.graphical.variables.OMHideCondition;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMPredefParamValue;
import com.miremex.objectmodel.elements.graphical.variables.OperationEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActiveObjectDocGenerator {

  /**
   * Instance initializers run in textual order, so this field is set before every fragment below
   * that uses it. It reads the static override at construction time and falls back to the system
   * line separator when the override is null.
   */
  public final String lineSeparator =
                            lineSeparatorOverride == null
                                    ? System.getProperties().getProperty("line.separator")
                                    : lineSeparatorOverride;
  /**
   * Only non-null while withLineSeparator is building an instance; every other construction sees
   * null and uses the system separator.
   */
  protected static String lineSeparatorOverride;

  /**
   * The fragments are cut to fit between appended values, so each one ends in the middle of a tag.
   * This one ends inside an open title element, so the class name must be appended next.
   */
  protected final String htmlHeader = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" + lineSeparator +
          "<html>" + lineSeparator +
          "<head>" + lineSeparator +
          "" + lineSeparator +
          " " + lineSeparator +
          "  " + lineSeparator +
          "  <meta content=\"text/html; charset=UTF-8\" http-equiv=\"content-type\">" + lineSeparator +
          "" + lineSeparator +
          "" + lineSeparator +
          "  " + lineSeparator +
          "  <link rel=\"stylesheet\" href=\"html.css\" type=\"text/css\">" + lineSeparator +
          "" + lineSeparator +
          "  " + lineSeparator +
          "  <title>";

  protected final String titleEnd = "</title>" + lineSeparator +
          "</head>" + lineSeparator +
          "" + lineSeparator +
          "" + lineSeparator +
          "<body>" + lineSeparator +
          "" + lineSeparator +
          "" + lineSeparator +
          "<h1><span lang=\"EN-US\">";

  /**
   * Ends inside the img src attribute after "images/", so the next append must be the image base
   * name and imageSuffix must close it with ".png".
   */
  protected final String headingEnd = "</span></h1>" + lineSeparator +
          "" + lineSeparator +
          "" + lineSeparator +
          "<div style=\"text-align: justify;\">" + lineSeparator +
          "" + lineSeparator +
          "<p><img style=\"width: px; height: px;\" alt=\"\" src=\"images/";


  protected final String imageSuffix = ".png\"></p>" + lineSeparator +
          "<p>";

  protected final String parametersHeadingStart = "</p>" + lineSeparator +
          "" + lineSeparator +
          "</div>" + lineSeparator +
          "" + lineSeparator +
          "" + lineSeparator +
          "<h3>";

  protected final String parametersListStart = "</h3>" + lineSeparator +
          "" + lineSeparator +
          "<dl class=\"params\">" + lineSeparator;

  protected final String sectionTitleStart = lineSeparator +
          "" + lineSeparator +
          "  <dt><big>";

  protected final String sectionTitleEnd = "</big></dt>";

  protected final String itemTermStart = lineSeparator +
          "" + lineSeparator +
          "  <dt>";

  protected final String dynamicTagStart = " <span style=\"color: rgb(51, 204, 0);\">[";

  protected final String dynamicTagEnd = "]</span>";

  protected final String codeTagStart = " <span style=\"color: rgb(102, 102, 204);\">[";

  protected final String codeTagEnd = "]</span>";

  protected final String itemDefinitionStart = "</dt>" + lineSeparator +
          "" + lineSeparator +
          "  <dd>";

  protected final String openBracket = "[";

  protected final String italicBoldStart = "&nbsp;<span style=\"font-style: italic; font-weight: bold;\">";

  protected final String spanEnd = "</span>";

  protected final String newline = lineSeparator;

  protected final String closeBracketSpace = "] ";

  protected final String lineBreakTag = "<br>";

  protected final String tableItemStart = lineSeparator +
          "    <span class=\"tableItem\">";

  protected final String labelValueSeparator = ":</span>&nbsp;<span class=\"codeline\">";

  protected final String spaceSeparator = " ";

  protected final String syntaxRowBreak = "<br></span>" + lineSeparator +
          "    <span class=\"tableItem\">";

  protected final String setterSignatureStart = ": </span>" + lineSeparator +
          "    <span class=\"codeline\">set_</span><span class=\"codeline\">";

  protected final String parameterOpenStart = "</span><span class=\"codeline\">(</span>" +
          "<span style=\"font-style: italic;\">";

  protected final String parameterCloseEnd = "</span><span class=\"codeline\"></span>" +
          "<span class=\"codeline\">)</span></br>";

  protected final String validValuesItemStart = lineSeparator +
          "    <span class=\"tableItem\">";

  protected final String labelEnd = ": </span>";

  protected final String codeSpanStart = "<span class=\"codeline\">";

  protected final String codeSpanEnd = "</span>";

  protected final String valueSeparator = ";&nbsp;";

  protected final String brTagEnd = "</br>";

  protected final String typeItemStart = lineSeparator +
          "    <span class=\"tableItem\">";

  protected final String typeLabelSeparator = ":&nbsp;</span><span class=\"codeline\">";

  protected final String codeSpanBreak = "</span><br>";

  protected final String localsItemStart = lineSeparator +
          "    <span class=\"tableItem\">";

  protected final String colonSpanEnd = ":</span>";

  protected final String argumentFirstPrefix = lineSeparator + "&nbsp;";

  /**
   * The run of non-breaking spaces indents the second and later local variables under the first,
   * which gets only the single space of argumentFirstPrefix.
   */
  protected final String argumentPrefix = lineSeparator + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;&nbsp;";

  protected final String codeLineSpanStart = "<span class=\"codeline\">";

  protected final String nameSeparator = " ";

  protected final String argumentDescriptionPrefix = "</span> - the ";

  protected final String breakTag = "<br>";

  protected final String parametersListEnd = lineSeparator +
          "" + lineSeparator +
          "</dl>" + lineSeparator;

  protected final String functionsHeadingStart = lineSeparator +
          "" + lineSeparator +
          "" + lineSeparator +
          "<h3>";

  protected final String functionsHeadingEnd = "<span style=\"font-style: italic;\"></span></h3>" + lineSeparator;

  protected final String functionSignatureStart = lineSeparator +
          "" + lineSeparator +
          "<p style=\"margin-left: 40px;\"><span class=\"codeline\">";

  protected final String spaceBeforeName = " ";

  protected final String openParen = "(";

  protected final String argumentSeparator = ", ";

  protected final String typeNameSpace = " ";

  protected final String signatureEnd = ")</span> - ";

  protected final String paragraphEnd = "</p>";

  protected final String internalBlocksHeadingStart = lineSeparator +
          "" + lineSeparator +
          "<h3>";

  protected final String internalBlocksListStart = "</h3>" + lineSeparator +
          "" + lineSeparator +
          "<dl class=\"params\">" + lineSeparator;

  protected final String blockItemStart = lineSeparator +
          "" + lineSeparator +
          "  <dt><a href=\"../_ProcessModeling/";

  protected final String htmlLinkClose = ".html\">";

  protected final String linkEnd = "</a> ";

  protected final String blockDescriptionStart = "</dt>" + lineSeparator +
          "" + lineSeparator +
          "  <dd>";

  protected final String ddEnd = "</dd>";

  protected final String internalBlocksListEnd = lineSeparator +
          "" + lineSeparator +
          "</dl>" + lineSeparator;

  protected final String portsHeadingStart = lineSeparator +
          "" + lineSeparator +
          "<h3>";

  protected final String portsListStart = "</h3>" + lineSeparator +
          "" + lineSeparator +
          "<dl class=\"params\">" + lineSeparator;

  protected final String portItemStart = lineSeparator +
          "" + lineSeparator +
          "  <dt>";

  protected final String portDescriptionStart = "</dt>" + lineSeparator +
          "" + lineSeparator +
          "  <dd>";

  protected final String portDdEnd = "</dd>";

  protected final String portsListEnd = lineSeparator +
          "" + lineSeparator +
          "</dl>" + lineSeparator;

  protected final String documentEnd = lineSeparator +
          "" + lineSeparator +
          "</body>" + lineSeparator +
          "</html>";

  protected final String finalNewline = lineSeparator;

  /**
   * Public functions with these names are left out of the Functions section; here that is only
   * toString.
   */
  private Set<String> excludedMethodNames = new HashSet<>(Arrays.asList("toString"));

  /**
   * Sets the static override, constructs so that the instance initializers pick it up, then clears
   * it. Synchronized so two callers cannot swap overrides while the other is constructing.
   */
  public static synchronized ActiveObjectDocGenerator withLineSeparator(String lineSeparator) {
    lineSeparatorOverride = lineSeparator;
    ActiveObjectDocGenerator generator = new ActiveObjectDocGenerator();
    lineSeparatorOverride = null;
    return generator;
  }

  /**
   * Null, empty and whitespace-only text all become the visible placeholder, so a missing
   * description shows in the page rather than leaving an empty gap.
   */
  private static String placeholderIfBlank(String s) {
    return s == null || s.trim().isEmpty() ? "_____TODO_____" : s;
  }


  /**
   * Uses the parameter editor label as the shown parameter name, the predefined value's name as
   * its label, and English headings.
   */
  public String generateHtml(ActiveObjectClass aoc, List<Pair<Pattern, String>> links) {
    return generateHtml(aoc, links, p -> p.getParamEditor().getLabel(), pred -> pred.getName(), true);
  }

  /**
   * Free text is matched against the link patterns, whose second element is used as a URL prefix.
   * The two functions choose the names shown for parameters and predefined values. The flag picks
   * English or Russian headings and tag words. The result uses lineSeparator except inside
   * descriptions, where line breaks become CRLF paragraph breaks.
   */
  public String generateHtml(ActiveObjectClass aoc, List<Pair<Pattern, String>> links, Function<Parameter, String> parameterNameRetrieval, Function<PredefParamValue, String> predefParamValueLabelRetrieval, boolean generateEnglishDoc) {
    StringBuffer buf = new StringBuffer();

    // Tracks the buffer offset where the current section began and whether any item was appended
    // since. Call recordStart before a section, markContent for each item, and closeSection after
    // it.
    class ContentSection {
      int startPos = 0;
      boolean hasContent = false;
      void recordStart() {
        startPos = buf.length();
        hasContent = false;
      };
      void markContent() {
        hasContent = true;
      };
      /**
       * With no content, deletes everything appended since startPos, heading included. It then
       * restarts at the current end, so the next section needs no separate recordStart. Returns
       * whether the text was kept.
       */
      boolean closeSection() {
        boolean result = hasContent;
        if (!hasContent)
          buf.delete(startPos, buf.length());
        recordStart();
        return result;
      }
    }

    // One instance is shared by all sections in turn, so only one section can be open at a time.
    ContentSection section = new ContentSection();

    String aocName = aoc.getName();
    // Puts a space before each run of upper-case letters or digits except at the very start. For
    // example, "TrafficLight2" becomes "Traffic Light 2" for the visible heading.
    String aocNameWithSpaces = aocName.replaceAll("(?<!^)(\\p{javaUpperCase}+|\\d+)", " $1");
    // Filled from the whole inheritance chain before any text is formatted, so any description can
    // refer to inherited parameters by name.
    List<Pair<Pattern, String>> parameterConstants = new ArrayList<>();

    // Starts at the documented class and steps to its parent while the extends reference points to
    // an active object class. Subclass items therefore come before inherited ones. The same walk
    // is repeated for every section below.
    for (ActiveObjectClass currentAoc = aoc; currentAoc != null; currentAoc = currentAoc.getExtendsReference() != null && currentAoc.getExtendsReference().getElement() instanceof ActiveObjectClass ? (ActiveObjectClass)currentAoc.getExtendsReference().getElement() : null) {
      for (Parameter p : currentAoc.getParameters()) {
        if (p.isExcludeFromBuild())
          continue;
        String name = parameterNameRetrieval.apply(p);
        // Parameters whose shown name is null or blank get no replacement, and their raw names
        // stay plain in text.
        if (name != null && name.trim().length() > 0)
          parameterConstants.add(new Pair<>(Pattern.compile("\\b" + p.getName() + "\\b"), "<span style=\"font-style: italic; font-weight: bold;\">" + name + "</span>"));
      }
    }

    class TextFormatter {
      /**
       * The steps run in order, each on the output of the one before, so later patterns also see
       * the HTML that earlier steps inserted.
       */
      String applyInlineFormatting(String text) {
        text = placeholderIfBlank(text);
        // Each CRLF, lone CR or lone LF closes the current paragraph and opens a new one. The
        // caller supplies the surrounding p tags.
        text = text.trim().replaceAll("\\r\\n?|\\n", "</p>\r\n\r\n<p>"); // CRLF | CR | LF
        // Bolds each whole-word use of the class's own name; the name is put into the pattern as
        // it stands.
        text = text.replaceAll("(\\b"+aocName+"\\b)", "<span style=\"font-weight: bold;\">$1</span>");
        for (Pair<Pattern, String> link : links)
          text = link.getFirst().matcher(text).replaceAll("<a href=\"" + link.getSecond() + "$1.html\"><span style=\"font-weight: bold;\">$1</span></a>");
        for (Pair<Pattern, String> parameterRef : parameterConstants)
          text = parameterRef.getFirst().matcher(text).replaceAll(Matcher.quoteReplacement(parameterRef.getSecond()));
        return text;
      }
    }

    TextFormatter formatter = new TextFormatter();

    buf.append(htmlHeader);
    buf.append(aocName);
    buf.append(titleEnd);
    buf.append(aocNameWithSpaces);
    buf.append(headingEnd);
    // The image file name is the class name with its first letter lowercased, e.g. "TrafficLight"
    // gives images/trafficLight.png.
    buf.append(StringUtilities.toLowerCaseFirstLetter(aocName));
    buf.append(imageSuffix);
    buf.append(formatter.applyInlineFormatting(aoc.getDescription()));

    // The Parameters heading and list wrapper are written even when no parameter subsection keeps
    // content; only the subsections can be removed.
    buf.append(parametersHeadingStart);
    buf.append(generateEnglishDoc ? "Parameters" : "Параметры");
    buf.append(parametersListStart);
    // build parameter criteria
    List<Pair<Predicate<Parameter>, String>> parameterSections = new ArrayList<>();
    // Casts the parameter's parent to an active object class and scans from the parameter's own
    // index backward, so a parameter that starts a section decides for itself. If the parameter is
    // not found in the list, indexOf gives -1, the loop does not run, and the result is false.
    Predicate<Parameter> isAnimationApplicable = p -> {
      List<Parameter> aocParameters = ((ActiveObjectClass)p.getParent()).getParameters();
      int i = aocParameters.indexOf(p);
      // walk back to the nearest `separate section` start; the parameter belongs to the animation
      // section only if that section's label contains `animation`
      for ( ; i >= 0; --i) {
        Parameter candidate = aocParameters.get(i);
        if (candidate.isExcludeFromBuild())
          continue;
        ParameterEditor candidateParamEditor = candidate.getParamEditor();
        if (candidateParamEditor.getDelimeterType() == DelimeterType.SEPARATE_SECTION) {
          // The first non-excluded separate-section delimiter found decides the result; the match
          // on "animation" ignores case, so "Animation settings" counts.
          return candidateParamEditor.getStartSectionWithName() != null && StringUtilities.indexOfIgnoreCase(candidateParamEditor.getStartSectionWithName(), "animation") >= 0;
        }
      }
      return false;
    };
    // The three predicates are mutually exclusive and together cover every parameter: action
    // parameters always go to Actions whatever their section, and the rest split on the animation
    // test. The first group has no title, so it reads as the main list.
    parameterSections.add(new Pair<>(p -> p.getModificator() != ModificatorEnum.ACTION && !isAnimationApplicable.test(p), null));
    parameterSections.add(new Pair<>(p -> p.getModificator() != ModificatorEnum.ACTION && isAnimationApplicable.test(p), generateEnglishDoc ? "Animation" : "Анимация"));
    parameterSections.add(new Pair<>(p -> p.getModificator() == ModificatorEnum.ACTION, generateEnglishDoc ? "Actions" : "Действия"));

    for (Pair<Predicate<Parameter>, String> paramSection : parameterSections) {
      // Each subsection is opened here and closed after the chain walk, so a subsection with no
      // matching parameter loses its title too.
      section.recordStart();

      if (paramSection.getSecond() != null) {
        buf.append(sectionTitleStart);
        buf.append(paramSection.getSecond());
        buf.append(sectionTitleEnd);
      }

      for (ActiveObjectClass currentAoc = aoc; currentAoc != null; currentAoc = currentAoc.getExtendsReference() != null && currentAoc.getExtendsReference().getElement() instanceof ActiveObjectClass ? (ActiveObjectClass)currentAoc.getExtendsReference().getElement() : null) {
        for (Parameter p : currentAoc.getParameters()) {
          if (p.isExcludeFromBuild())
            continue;
          if (paramSection.getFirst().test(p)) {
            section.markContent();
            ParameterEditor e = p.getParamEditor();

            buf.append(itemTermStart);
            buf.append(parameterNameRetrieval.apply(p));
            // Static parameters get no tag after their name; only dynamic and code parameters are
            // marked.
            switch (p.getModificator()) {
              case DYNAMIC:
                buf.append(dynamicTagStart);
                buf.append(generateEnglishDoc ? "dynamic" : "динамический");
                buf.append(dynamicTagEnd);
                break;
              case ACTION:
                buf.append(codeTagStart);
                buf.append(generateEnglishDoc ? "code" : "код");
                buf.append(codeTagEnd);
                break;
            }
            buf.append(itemDefinitionStart);
            if (!e.getHideConditions().isEmpty()) {
              // Stays null unless there is exactly one hide condition, it is a not-equals test on
              // a referenced parameter with a non-empty value, and that value's code matches one
              // of the referenced parameter's predefined values. A null label comes out as the
              // placeholder text.
              String predefParamLabel = null;
              if (e.getHideConditions().size() == 1) {
                OMHideCondition cond = e.getHideConditions().iterator().next();
                if (cond.getOperation() == OperationEnum.NOT_EQUALS && cond.getParameter() != null && !ModelUtilities.isEmpty(cond.getValue())) {
                  for (OMPredefParamValue ppv : cond.getParameter().getParamEditor().getPredefParamValues()) {
                    if (!ModelUtilities.isEmpty(ppv.getValue()) && cond.getValue().getCode().equals(ppv.getValue().getCode())) {
                      // The first predefined value with the same code wins, and its label comes
                      // from the caller's retrieval function.
                      predefParamLabel = predefParamValueLabelRetrieval.apply((PredefParamValue) ppv);
                      break;
                    }
                  }
                }
              }
              buf.append(openBracket);
              buf.append(generateEnglishDoc ? "Visible and applies only if the" : "Параметр виден, если выбрана опция");
              buf.append(italicBoldStart);
              buf.append(formatter.applyInlineFormatting(predefParamLabel));
              buf.append(spanEnd);
              buf.append(newline);
              // The Russian wording is complete before the label, so nothing follows it here.
              buf.append(generateEnglishDoc ? "option is&nbsp;set" : "");
              buf.append(closeBracketSpace);
            }
            buf.append(formatter.applyInlineFormatting(p.getDescription()));
            buf.append(lineBreakTag);
            switch (p.getModificator()) {
              // Documents the field declaration as generated type plus name, then the runtime
              // setter as set_ followed by the name with one "new value" argument.
              case STATIC:
                buf.append(tableItemStart);
                buf.append(generateEnglishDoc ? "Syntax" : "Синтаксис");
                buf.append(labelValueSeparator);
                buf.append(ModelUtilities.getGeneratedType(p));
                buf.append(spaceSeparator);
                buf.append(p.getName());
                buf.append(syntaxRowBreak);
                buf.append(generateEnglishDoc ? "Set new value at runtime" : "Изменить значение");
                buf.append(setterSignatureStart);
                buf.append(p.getName());
                buf.append(parameterOpenStart);
                buf.append(generateEnglishDoc ? "new value" : "новое значение");
                buf.append(parameterCloseEnd);
                // Lists the predefined values in editor order, separated by ";&nbsp;" with no
                // separator after the last.
                if (!e.getPredefParamValues().isEmpty()) {
                  buf.append(validValuesItemStart);
                  buf.append(generateEnglishDoc ? "Valid values" : "Допустимые значения");
                  buf.append(labelEnd);

                  for (Iterator<PredefParamValue> it = e.getPredefParamValues().iterator(); it.hasNext(); ) {
                    PredefParamValue ppv = it.next();
                    buf.append(codeSpanStart);
                    // Plain substring replace, so every "self" in the code changes; e.g.
                    // "self.RED" in class "Lamp" shows as "Lamp.RED".
                    buf.append(ppv.getValue().getCode().replace("self", aocName)); // Format "self" as a name of the active object class
                    buf.append(codeSpanEnd);
                    if (it.hasNext())
                      buf.append(valueSeparator);
                  }
                  buf.append(brTagEnd);
                }
                break;
              case DYNAMIC:
                buf.append(typeItemStart);
                buf.append(generateEnglishDoc ? "Type of value" : "Тип значения");
                buf.append(typeLabelSeparator);
                buf.append(ModelUtilities.getGeneratedType(p));
                buf.append(codeSpanBreak);
                // fall through to local variables documentation
              case ACTION:
                // Dynamic parameters reach here after their type line, and action parameters come
                // straight here; both document their arguments as local variables.
                List<MethodArgument> locals = p.getArguments();
                if (locals.isEmpty())
                  continue;
                buf.append(localsItemStart);
                // Singular or plural label is chosen by count: one argument gives "Local
                // variable", two or more give "Local variables".
                buf.append(generateEnglishDoc ? locals.size() > 1 ? "Local variables" : "Local variable" : locals.size() > 1 ? "Локальные переменные" : "Локальная переменная");
                buf.append(colonSpanEnd);

                boolean first = true;
                for (MethodArgument argument : locals) {
                  if (first) {
                    first = false;
                    buf.append(argumentFirstPrefix);
                  }
                  else {
                    buf.append(argumentPrefix);
                  }
                  buf.append(codeLineSpanStart);
                  buf.append(argument.getType());
                  buf.append(nameSeparator);
                  buf.append(argument.getName());
                  // The description repeats the argument name after "the", e.g. "int count - the
                  // count".
                  buf.append(argumentDescriptionPrefix);
                  buf.append(argument.getName());
                  buf.append(breakTag);
                }
            }
          }
        }
      }
      section.closeSection();
    }

    buf.append(parametersListEnd);

    // Starts the Functions section; the heading below is removed by closeSection if no function is
    // written.
    section.recordStart();

    buf.append(functionsHeadingStart);
    buf.append(generateEnglishDoc ? "Functions" : "Функции");
    buf.append(functionsHeadingEnd);

    for (ActiveObjectClass currentAoc = aoc; currentAoc != null; currentAoc = currentAoc.getExtendsReference() != null && currentAoc.getExtendsReference().getElement() instanceof ActiveObjectClass ? (ActiveObjectClass)currentAoc.getExtendsReference().getElement() : null) {
      // Fully qualified because the Function name in this file already refers to the
      // java.util.function interface.
      for (com.miremex.objectmodel.elements.graphical.Function f : currentAoc.getFunctions()) {
        // Only public, non-excluded functions are documented. Functions whose custom modifiers
        // contain @MireMexInternal, and names listed in excludedMethodNames, are also skipped.
        if (f.isExcludeFromBuild() || f.getAccess() != AccessTypeEnum.publicAccess)
          continue;
        if (f.getCustomModifierCode() != null && f.getCustomModifierCode().contains("@MireMexInternal"))
          continue;
        if(excludedMethodNames.contains(f.getName()))
          continue;
        section.markContent();

        // Writes "returnType name(type a, type b) - " followed by the formatted description,
        // inside a p element.
        buf.append(functionSignatureStart);
        buf.append(f.getReturnType());
        buf.append(spaceBeforeName);
        buf.append(f.getName());
        buf.append(openParen);
        boolean first = true;
        // The separator is written before every argument except the first, so there is no trailing
        // comma and a function with no arguments gets "()".
        for (OMMethodArgument argument : f.getArguments()) {
          if (!first)
            buf.append(argumentSeparator);
          first = false;
          buf.append(argument.getType());
          buf.append(typeNameSpace);
          buf.append(argument.getName());
        }
        buf.append(signatureEnd);
        buf.append(formatter.applyInlineFormatting(f.getDescription()));
        buf.append(paragraphEnd);
      }
    }

    // Removes the Functions heading if nothing was documented and opens the Internal blocks
    // section at the current end.
    section.closeSection();

    buf.append(internalBlocksHeadingStart);
    buf.append(generateEnglishDoc ? "Internal blocks" : "Внутренние блоки");
    buf.append(internalBlocksListStart);

    for (ActiveObjectClass currentAoc = aoc; currentAoc != null; currentAoc = currentAoc.getExtendsReference() != null && currentAoc.getExtendsReference().getElement() instanceof ActiveObjectClass ? (ActiveObjectClass)currentAoc.getExtendsReference().getElement() : null) {
      for (EmbeddedObject embedded : currentAoc.getEmbeddedObjects()) {
        if (embedded.isExcludeFromBuild())
          continue;
        // Embedded objects marked @MireMexInternal in their custom modifiers are left out, like
        // functions.
        if (embedded.getCustomModifierCode() != null && embedded.getCustomModifierCode().contains("@MireMexInternal"))
          continue;
        section.markContent();

        // Each block links to the page of its referenced class under ../_ProcessModeling/, shows
        // the class name as link text, and puts the instance name after it.
        String className = embedded.getAocReference().getElementName();
        buf.append(blockItemStart);
        buf.append(className);
        buf.append(htmlLinkClose);
        buf.append(className);
        buf.append(linkEnd);
        buf.append(embedded.getName());
        buf.append(blockDescriptionStart);
        buf.append(formatter.applyInlineFormatting(embedded.getDescription()));
        buf.append(ddEnd);
      }
    }

    // The list end is appended before closeSection, so an empty section is removed with heading,
    // opening and closing list tags together.
    buf.append(internalBlocksListEnd);

    // Closes Internal blocks and opens the Ports section in the same call.
    section.closeSection();

    buf.append(portsHeadingStart);
    buf.append(generateEnglishDoc ? "Ports" : "Порты");
    buf.append(portsListStart);

    for (ActiveObjectClass currentAoc = aoc; currentAoc != null; currentAoc = currentAoc.getExtendsReference() != null && currentAoc.getExtendsReference().getElement() instanceof ActiveObjectClass ? (ActiveObjectClass)currentAoc.getExtendsReference().getElement() : null) {
      for (Port port : currentAoc.getPorts()) {
        if (port.isExcludeFromBuild())
          continue;
        section.markContent();

        buf.append(portItemStart);
        buf.append(port.getName());
        buf.append(portDescriptionStart);
        // Special case standard ports
        buf.append(port.getName().equals("in") ? generateEnglishDoc ? "The input port." : "Входной порт." : port.getName().equals("out") ? generateEnglishDoc ? "The output port." : "Выходной порт." : formatter.applyInlineFormatting(port.getDescription()));
        buf.append(portDdEnd);
      }
    }

    buf.append(portsListEnd);

    // Removes the whole Ports block when no port was written; the document end below is appended
    // outside any section so it is never cut.
    section.closeSection();

    buf.append(documentEnd);
    buf.append(finalNewline);

    return buf.toString();
  }

}
