package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class that is responsible for generating correct import statements in the resulting model class.
 */
public class ImportsGenerator {

  /**
  * Line separator for the generator currently being created by {@link #withLineSeparator(String)};
  * {@code null} otherwise.
  */
  protected static String lineSeparatorOverride;

  /**
  * Use this method to capture generators with custom line separator.
  * 
  * @param newLineSeparator
  * @return a custom generator that uses {@code newLineSeparator} for line separator
  */
  public synchronized static ImportsGenerator withLineSeparator(String newLineSeparator) {
    // Instance field initializers read this static during construction. The method is synchronized
    // so concurrent calls cannot swap each other's separator, and the field is reset to null so
    // later constructions use the system separator.
    lineSeparatorOverride = newLineSeparator;
    ImportsGenerator generator = new ImportsGenerator();
    lineSeparatorOverride = null;
    return generator;
  }
  
  /**
   * Instance initializers run in textual order, so this must stay above every field built from it.
   * If moved below them, those fields would read null and embed the text "null".
   */
  public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator"): lineSeparatorOverride;
  protected final String importKeyword = "import " ;
  protected final String statementEnd = ";" + lineSeparator;
  protected final String staticImportsBlock = "" + lineSeparator + lineSeparator + "import static java.lang.Math.*;" + lineSeparator + "import static com.miremex.engine.UtilitiesArray.*;" + lineSeparator + "import static com.miremex.engine.UtilitiesCollection.*;" + lineSeparator + "import static com.miremex.engine.presentation.UtilitiesColor.*;" + lineSeparator + "import static com.miremex.engine.HyperArray.*;" + lineSeparator;
  protected final String importPrefix = lineSeparator + "import " ;
  protected final String wildcardSuffix = ".*;";
  protected final String newline = lineSeparator;
  protected final String staticImportPrefix = lineSeparator + "import static " ;
  protected final String hyperArraysSuffix = ".HyperArrays.*;" + lineSeparator;
  protected final String dbImportsPrefix = lineSeparator + "import com.querydsl.core.Tuple;" + lineSeparator + "import com.querydsl.sql.SQLBindings;" + lineSeparator + "import static " ;
  protected final String dot = ".";
  protected final String wildcardEnd = ".*;" + lineSeparator ;
  
  /**
   * Default generator using the system line separator.
   */
  public static final ImportsGenerator DEFAULT = new ImportsGenerator();
 

   /**
   * Generates imports of the following:
   * <ul>
   * <li>JDK packages and classes: java.io.Serializable, java.util collections etc.
   * <li>Engine packages
   * <li>Packages of the resolved model dependencies
   * <li>Hyper arrays, database descriptor and options lists of the model
   * </ul>
   * 
   * @return imports text
   */
   public String generateImports(OMModel model, String className) {
    // Checkpoint lets a section be written speculatively. reset marks the start, markChanged
    // records real content, and rollbackIfUnchanged deletes everything since reset when nothing
    // was marked.
    StringBuffer sb = new StringBuffer();
    class Checkpoint {
      int startPosition = 0;
      boolean changed = false;
      
      void reset() {
        startPosition = sb.length();
        changed = false;        
      }
      
      void markChanged() {
        changed = true;
      }
      
      /**
       * If changed since latest checkpoint, just resets to current location.
       * Otherwise deletes all writes and resets to current location.
       * @return true if already changed
       */
      boolean rollbackIfUnchanged() {
        boolean result = changed;
        if (!changed) {
          sb.delete(startPosition, sb.length());
        }
        reset();
        return result;
      }
    }
    Checkpoint cp = new Checkpoint();
    
    // The list is copied into an ArrayList because Arrays.asList returns a fixed-size list and the
    // adds below would throw.
    List<String> javaImports = new ArrayList<String>(Arrays.asList("java.io.Serializable", "java.sql.Connection", "java.sql.SQLException", "java.util.ArrayDeque", "java.util.ArrayList", "java.util.Arrays", "java.util.Calendar", "java.util.Collection", "java.util.Collections", "java.util.Comparator", "java.util.Currency", "java.util.Date", "java.util.Enumeration", "java.util.HashMap", "java.util.HashSet", "java.util.Hashtable", "java.util.Iterator", "java.util.LinkedHashMap", "java.util.LinkedHashSet", "java.util.LinkedList", "java.util.List", "java.util.ListIterator", "java.util.Locale", "java.util.Map", "java.util.PriorityQueue", "java.util.Random", "java.util.Set", "java.util.SortedMap", "java.util.SortedSet", "java.util.Stack", "java.util.Timer", "java.util.TreeMap", "java.util.TreeSet", "java.util.Vector", "java.awt.Color", "java.awt.Font",
          "com.miremex.engine.connectivity.ResultSet", "com.miremex.engine.connectivity.Statement",
          "com.miremex.engine.elements.*"));

    javaImports.add("com.miremex.engine.markup.Network");
    javaImports.add("com.miremex.engine.Position");
    javaImports.add("com.miremex.engine.markup.PedFlowStatistics");
    javaImports.add("com.miremex.engine.markup.DensityMap");

    // import java types
    for(String pkg : javaImports) {
      // skip an import whose simple name clashes with the class name
      if (!pkg.substring(pkg.lastIndexOf('.') + 1).equals(className)) {
        sb.append(importKeyword);
        sb.append(pkg);
        sb.append(statementEnd);
      }
    }
    
    // import java native static extension packages
    sb.append(staticImportsBlock);
    
    // import MireMex engine
    for(String pkg : ModelUtilities.GENERATED_ENGINE_IMPORTED_PACKAGES) {
      sb.append(importPrefix);
      sb.append(pkg);
      sb.append(wildcardSuffix);
    }
    
    // Ends the last engine import line, since each import prefix starts with a separator rather
    // than ending with one.
    sb.append(newline);

    // import packages
    cp.reset();
    // Only resolved dependencies are imported, each as a wildcard import of its Java package.
    for(OMPackageReference ref : model.getDependencies()) { 
      if(ref.isResolved()){
       cp.markChanged();
       sb.append(importPrefix);
       IModule pkg  = ((IModule)ref.getElement());
       sb.append(pkg.getJavaPackageName());
       sb.append(wildcardSuffix);
      }
    }
    sb.append(newline);
    // With no resolved dependency, the separator appended above is removed too, so no blank line
    // is left.
    cp.rollbackIfUnchanged();
    
    // import Hyperarrays
    if(ModelCodegenUtils.hasIncludedElement(model.getDimensions())) {
      sb.append(staticImportPrefix);
      sb.append(model.getJavaPackageName());
      sb.append(hyperArraysSuffix);
    }
    
    // import dbDescriptor
    if (ModelCodegenUtils.isDatabaseUsed(model)){
      sb.append(dbImportsPrefix);
      sb.append(model.getJavaPackageName());
      sb.append(dot);
      sb.append("DBDescriptor");
      sb.append(wildcardEnd);
    }
    
    // import options lists
    cp.reset();
    for(OMOptionsList list: model.getOptionsLists()) {
        if (list.isExcludeFromBuild()) {
            // optionlist will be skipped, so we skip import of that stuff
            continue;
        }
        // Only an imported list marks the section, so a model whose lists are all excluded gets
        // nothing here.
        cp.markChanged();
        sb.append(staticImportPrefix);
        sb.append(model.getJavaPackageName());
        sb.append(dot);
        sb.append(list.getName());
        sb.append(wildcardSuffix);
        
    }
    
    // drop the trailing newline if no options list was imported
    sb.append(newline);
    cp.rollbackIfUnchanged();
    
    return sb.toString();
   }
 }
