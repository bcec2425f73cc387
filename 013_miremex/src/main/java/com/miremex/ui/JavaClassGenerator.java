package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;

import java.util.List;

/**
 * Generator of a Java class.
 */
public class JavaClassGenerator extends CodeGeneratorBase {

  /**
  * Line separator for the generator currently being created by {@link #withLineSeparator(String)};
  * {@code null} otherwise.
  */
  protected static String overrideLineSeparator;

  /**
  * Use this method to capture generators with custom line separator.
  * 
  * @param newLineSeparator
  * @return a custom generator that uses {@code newLineSeparator} for line separator
  */
  public synchronized static JavaClassGenerator withLineSeparator(String newLineSeparator) {
    // Field initializers read this static while the generator is constructed. The method is
    // synchronized, and the field is reset to null, so concurrent or later constructions see only
    // their own value.
    overrideLineSeparator = newLineSeparator;
    JavaClassGenerator generator = new JavaClassGenerator();
    overrideLineSeparator = null;
    return generator;
  }
  
  @Override
  protected String getLineSeparator() {
    return lineSeparator;
  }
  
  /**
   * This must stay above every field built from it, because initializers run in textual order.
   */
  public final String lineSeparator = overrideLineSeparator == null ? System.getProperties().getProperty("line.separator"): overrideLineSeparator;
  protected final String empty = "" ;
  protected final String newline = lineSeparator;
  // javadoc
  protected final String javadocStart = "/**";
  protected final String javadocLine = " * ";
  protected final String javadocEnd = " */ ";
  protected final String serialVersionUidPrefix = "private static final long serialVersionUID = " ;
  protected final String longSuffix = "L;" ;
  protected final String openAngle = "<" ;
  protected final String commaSeparator = ", " ;
  protected final String space = " " ;
  protected final String closeAngle = ">" ;
  protected final String packageKeyword = "package " ;
  protected final String packageEnd = ";" + lineSeparator ;
  protected final String staticUtilitiesImport = "" + lineSeparator + "import static com.miremex.engine.Utilities.*;" + lineSeparator;
  
  /**
   * Generates a Java class.
   
   * @param element Java class
   * @param expressionPlaces code places
   * @return text
   */
  public String generateClass(OMJavaClass element, List<ICodePlace> expressionPlaces, final IModelGenerationContext context) {
    
    // The output order is the package line, a blank line, the shared imports, the Utilities static
    // import, then the element's text as is.
    StringBuffer sb = new StringBuffer();

    OMModel model = element.getModel();
    String className = element.getName();
        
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
    
    CodePlaceWriter ceWriter = new CodePlaceWriter(this, sb, expressionPlaces, context, model);
    
    // package and import statement
    sb.append(packageKeyword);
    sb.append(model.getJavaPackageName());
    sb.append(packageEnd);
    sb.append(newline);

    ImportsGenerator importsGenerator = ImportsGenerator.DEFAULT;
    sb.append(importsGenerator.generateImports(model, className));

    sb.append(staticUtilitiesImport);
    
    // The newline before the user's class text and the space after it are written inside the
    // "Text" code place, not outside it.
    ceWriter.beginPlace(element, "Text");
    sb.append(newline);    
    String content = element.getText();
    sb.append(content);
    sb.append(" ");
    ceWriter.endPlace();
    
    sb.append(newline);
    
    return sb.toString(); 
  }
}
