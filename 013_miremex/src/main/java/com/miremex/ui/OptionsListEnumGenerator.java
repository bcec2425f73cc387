/*
 * Builds the Java source text of a public enum for a model's options list. The text holds a
 * package line, imports of the engine's Agent, Experiment and Utilities classes and
 * java.util.Random, one constant per option, and three static random methods that pick a constant
 * through an agent, an experiment or a given Random. Every text fragment is built once per
 * instance from that instance's line separator, which the static factory can set before
 * construction. The three-argument generate entry point delegates to generateEnumSource.
 */
package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;

import java.util.Iterator;
import java.util.List;

public class OptionsListEnumGenerator extends CodeGeneratorBase {

    //Enum generator can be used to produce enum declarations for several different line separators independetly.
    public static synchronized OptionsListEnumGenerator withLineSeparator(String newSeparator) {
        lineSeparatorOverride = newSeparator;
        OptionsListEnumGenerator result = new OptionsListEnumGenerator();
        lineSeparatorOverride = null;
        return result;
    }

    /**
     * Non-null only while a withLineSeparator call is constructing an instance.
     */
    protected static String lineSeparatorOverride;

    /**
     * Declared before the initializer block, so it is already set when the block builds the
     * fragments, because Java runs field initializers and initializer blocks in textual order.
     */
    public final String lineSeparator = lineSeparatorOverride != null ?
            lineSeparatorOverride : System.getProperties().getProperty("line.separator");

    @Override
    protected String getLineSeparator() {
        return lineSeparator;
    }

    public String generateEnumSource(OMOptionsList optionsList)
    {
        final StringBuffer buf = new StringBuffer();

        final OMModel model = optionsList.getModel();
        final String listName = optionsList.getName();

        buf.append(packageKeyword);
        buf.append(model.getJavaPackageName());
        buf.append(importHeader);
        // Runs after the import lines and before the enum header, so anything it appends lands
        // between them.
        generate(buf, optionsList, 0);
        buf.append(enumHeader);
        buf.append(listName);
        buf.append(openBrace);

        // a new line is started before the first option and after every eleven options
        int count = 0;
        for(Iterator i = optionsList.getOptions().iterator(); i.hasNext();)
        {
            OMOption oo = (OMOption)i.next();

            // The post-decrement tests the old value. At 0 the option gets an indent and count
            // resets to 10, and the next ten options count down from 10 to 1. Options 1, 12, 23
            // and so on therefore each start a new line.
            if (count-- == 0)
            {
                count = 10;
                buf.append(indent);
            }

            buf.append(oo.getName());

            // No separator follows the last constant, so the ';' that starts randomMethodHeader
            // ends the constant list. With no options the body starts with that ';', which is
            // still a valid enum.
            if (i.hasNext())
                buf.append(optionSeparator);
        }

        // The list name fills both the return type and the randomFrom argument, e.g.
        // "Color.class". Each header closes the previous call and method.
        buf.append(randomMethodHeader);
        buf.append(listName);
        buf.append(agentRandomPrefix);
        buf.append(listName);
        buf.append(experimentRandomHeader);
        buf.append(listName);
        buf.append(experimentRandomPrefix);
        buf.append(listName);
        buf.append(randomGeneratorHeader);
        buf.append(listName);
        buf.append(utilitiesRandomPrefix);
        buf.append(listName);
        buf.append(utilitiesRandomSuffix);

        buf.append(trailingLineSeparator);
        return buf.toString();
    }

    protected final String packageKeyword;

    protected final String importHeader;
    protected final String enumHeader;
    protected final String openBrace;
    protected final String indent;
    protected final String optionSeparator;
    protected final String randomMethodHeader;
    protected final String agentRandomPrefix;

    protected final String experimentRandomHeader;
    protected final String experimentRandomPrefix;

    protected final String randomGeneratorHeader;
    protected final String utilitiesRandomPrefix;

    protected final String utilitiesRandomSuffix;

    protected final String trailingLineSeparator;
    {

        packageKeyword = "package ";

        // Starts with the ';' that ends the package statement.
        importHeader = ";" + lineSeparator + lineSeparator + "import com.miremex.engine.Agent;" + lineSeparator +
                "import com.miremex.engine.Experiment;" + lineSeparator + "import com.miremex.engine.Utilities;" + lineSeparator +
                "import java.util.Random;" + lineSeparator;


        enumHeader = lineSeparator + "public enum ";
        openBrace = " {";
        indent = lineSeparator + "  ";
        optionSeparator = ", ";


        randomMethodHeader = ";" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator +
                "   * Returns the randomly chosen option list item." + lineSeparator +
                "   * Uses the specified random number generator to choose the constant." + lineSeparator +
                "   * @param agent agent to be used as a source of random number generation" + lineSeparator +
                "   * @return the randomly chosen option list item" + lineSeparator +
                "   */" + lineSeparator +
                "  public static ";
        agentRandomPrefix = " random( Agent agent ) {"  + lineSeparator +
                "    return agent.randomFrom( ";

        experimentRandomHeader = ".class );" + lineSeparator +
                "  }" + lineSeparator + lineSeparator +
                "  /**" + lineSeparator +
                "   * Returns the randomly chosen option list item." + lineSeparator +
                "   * Uses the specified random number generator to choose the constant." + lineSeparator +
                "   * @param experiment experiment to be used as a source of random number generation" + lineSeparator +
                "   * @return the randomly chosen option list item" + lineSeparator +
                "   */" + lineSeparator +
                "  public static ";
        experimentRandomPrefix = " random( Experiment<?> experiment ) {"  + lineSeparator +
                "    return experiment.randomFrom( ";

        randomGeneratorHeader = ".class );" + lineSeparator +
                "  }" + lineSeparator + lineSeparator +
                "  /**" + lineSeparator +
                "   * Returns the randomly chosen option list item." + lineSeparator +
                "   * Uses the specified random number generator to choose the constant." + lineSeparator +
                "   * @param r the random number generator" + lineSeparator +
                "   * @return the randomly chosen option list item" + lineSeparator +
                "   */" + lineSeparator +
                "  public static ";
        utilitiesRandomPrefix = " random( Random r ) {"  + lineSeparator +
                "    return Utilities.randomFrom( ";

        // Closes the last method and the enum body; trailingLineSeparator then ends the text with
        // a line break.
        utilitiesRandomSuffix = ".class, r );" + lineSeparator +
                "  }"  + lineSeparator + "}";


        trailingLineSeparator = lineSeparator;
    }



    /**
     * Ignores the markup places and the generation context; the result depends only on the options
     * list and this instance's separator.
     */
    public String generate(final OMOptionsList optionsList, final List<ICodePlace> predefinedMarkupPlaces, final IModelGenerationContext generationContext)
    {
        return generateEnumSource(optionsList);
    }


}
