/*
 * Produces the Java source text of an enum whose constants are an options list's names, followed
 * by three static random methods that pick a constant through an Agent, an Experiment or a Random.
 * The constructor builds every fixed text fragment once with the chosen line separator.
 * generateEnum then joins these fragments around the package, enum and option names.
 * withLineSeparator lets a caller choose that separator.
 */
package com.miremex.ui;

import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;

import java.util.Iterator;
import java.util.List;

public class OptionEnumWriter extends CodeGeneratorBase {
	/**
	 * Read only by the constructor; null means the system line separator is used.
	 */
	protected static String lineSeparatorOverride;
	
	/**
	 * Sets the override for one construction and resets it afterwards, under the class lock so two
	 * such calls cannot see each other's separator.
	 */
	public static synchronized OptionEnumWriter withLineSeparator( String lsep ) {
		lineSeparatorOverride = lsep;
		OptionEnumWriter result = new OptionEnumWriter();
		lineSeparatorOverride = null;
		return result;
	}
	
	/**
	 * Lets the base class use the same separator as the fragments.
	 */
	@Override
	protected String getLineSeparator() {
		return newline;
	}

	final public String newline;
    final protected String packageKeyword;
    final protected String imports;
    final protected String enumStart;
    final protected String blockOpen;
    final protected String indent;
    final protected String separator;
    final protected String ending;
    final protected String randomAgentDoc;
    final protected String randomAgentHead;
    final protected String randomAgentTail;
    final protected String randomExperimentHead;
    final protected String randomExperimentTail;
    final protected String randomRandomHead;
    final protected String randomRandomTail;

	public OptionEnumWriter() {
		newline = lineSeparatorOverride == null ?
				        System.getProperties().getProperty( "line.separator" ) :
				        lineSeparatorOverride;
		packageKeyword = "package ";
		// Completes the package line with its semicolon and a blank line, then adds the engine
		// imports and the java.util.Random import.
		imports = ";" + newline + newline +
		    	"import com.miremex.engine.Agent;" + newline +
		    	"import com.miremex.engine.Experiment;" + newline +
		    	"import com.miremex.engine.Utilities;" + newline +
		    	"import java.util.Random;" + newline;
		enumStart = newline + "public enum ";
		blockOpen = " {";
		indent = newline + "  ";
		separator = ", ";
		ending = newline;
		// Begins with the semicolon that ends the constant list, which Java accepts even when
		// there are no constants.
		randomAgentDoc = ";" + newline +
			    "  " + newline +
			    "  /**" + newline +
			    "   * Returns the randomly chosen option list item." + newline +
			    "   * Uses the specified random number generator to choose the constant." + newline +
			    "   * @param agent agent to be used as a source of random number generation" + newline +
			    "   * @return the randomly chosen option list item" + newline +
			    "   */" + newline +
			    "  public static ";
		// Each head and tail pair surrounds the enum name. For example, "Color random( Agent agent
		// )" returns "agent.randomFrom( Color.class )". Each tail also opens the next method's doc
		// comment and header.
		randomAgentHead = " random( Agent agent ) {" + newline + 
			    "    return agent.randomFrom( ";
		randomAgentTail = ".class );" + newline +
			    "  }" + newline +
		        newline +
			    "  /**" + newline +
			    "   * Returns the randomly chosen option list item." + newline +
			    "   * Uses the specified random number generator to choose the constant." + newline +
			    "   * @param experiment experiment to be used as a source of random number generation" + newline +
			    "   * @return the randomly chosen option list item" + newline +
			    "   */" + newline +
			    "  public static ";
		randomExperimentHead = " random( Experiment<?> experiment ) {" + newline + 
			    "    return experiment.randomFrom( ";
		randomExperimentTail = ".class );" + newline +
			    "  }" + newline +
		        newline +
			    "  /**" + newline +
			    "   * Returns the randomly chosen option list item." + newline +
			    "   * Uses the specified random number generator to choose the constant." + newline +
			    "   * @param r the random number generator" + newline +
			    "   * @return the randomly chosen option list item" + newline +
			    "   */" + newline +
			    "  public static ";
		randomRandomHead = " random( Random r ) {" + newline + 
			    "    return Utilities.randomFrom( ";
		// The last tail closes the enum body.
		randomRandomTail = ".class, r );" + newline +
			    "  }" + newline +
			    "}";
	}

	/**
	 * Output order is package, imports, description through the base helper, enum header,
	 * constants, the three methods and a trailing line separator.
	 */
	public String generateEnum(OptionsList optionsList, List<ISourceMarker> markers, long shoulBeZero) {
		StringBuffer buff = new StringBuffer();
		Model model = optionsList.getModel();
		String enumName = optionsList.getName();
		buff.append(packageKeyword);
		buff.append(model.getJavaPackageName());
		buff.append(imports);
		
		appendDescriptionIndented( buff, optionsList, 0 );
		
		buff.append(enumStart);
		buff.append(enumName);
		buff.append(blockOpen);
		// i counts down the names left on the current line. A new indented line starts before
		// names 1, 12, 23 and so on, which gives eleven names per line.
		int i = 0;
		for (Iterator it = optionsList.getOptions().iterator(); it.hasNext();) {
            Option option = (Option) it.next();
        	if (i-- == 0) {
        		i = 10;
        		buff.append(indent);
        	}
			buff.append(option.getName());
			// No separator follows the last name, so the semicolon from randomAgentDoc comes right
			// after it.
			if (it.hasNext()) buff.append(separator);
        }
		buff.append(randomAgentDoc);
		buff.append(enumName);
		buff.append(randomAgentHead);
		buff.append(enumName);
		buff.append(randomAgentTail);
		
		buff.append(enumName);
		buff.append(randomExperimentHead);
		buff.append(enumName);
		buff.append(randomExperimentTail);
		
		buff.append(enumName);
		buff.append(randomRandomHead);
		buff.append(enumName);
		buff.append(randomRandomTail);
		buff.append(ending);
		
		return buff.toString();
	}

}
