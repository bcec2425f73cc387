/*
 * Builds the Java source of a HyperArrays class as one string, with a static Dimension field for
 * each model dimension that is not excluded from the build. generate writes a package line,
 * imports and a Javadoc header, then walks the sorted dimensions. Range dimensions get their range
 * text, enumerations get an int constant per item plus a Dimension with value and name arrays, and
 * enumeration subdimensions list items of their super dimension. A CodePlaceWriter sharing the
 * output buffer is told where each range or item list starts and ends.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HyperArraysSourceWriter extends CodeGeneratorBase
{
	/**
	 * Static hand-off read by the initializer of lineSeparator; create sets it just before
	 * construction and clears it right after.
	 */
	protected static String _lineSeparator;

	/**
	 * Synchronized because the separator passes through a static field that is set, read during
	 * construction, then cleared, so concurrent calls cannot pick up each other's value.
	 */
	public static synchronized HyperArraysSourceWriter create(String lineSeparator)
	{
		_lineSeparator = lineSeparator;
		
		HyperArraysSourceWriter ret = new HyperArraysSourceWriter();
		
		_lineSeparator = null;
		
		return ret;
	}

	/**
	 * Instance fields initialize in declaration order, so this must stay above every field that
	 * concatenates lineSeparator. Constructing directly instead of through create falls back to
	 * the platform line separator.
	 */
	public final String lineSeparator = _lineSeparator == null 
				? System.getProperties().getProperty("line.separator") 
				: _lineSeparator;
			
	protected final String emptyString = "";

	protected final String newLine = lineSeparator;

	protected final String javadocStart = "/**";
	protected final String javadocLinePrefix = " * ";

	protected final String javadocClose = " */ ";

	protected final String serialVersionPrefix = "private static final long serialVersionUID = ";

	protected final String serialVersionSuffix = "L;";

	protected final String typeParamOpen = "<";

	protected final String listSeparator = ", ";

	protected final String space = " ";

	protected final String typeParamClose = ">";

	protected final String packageKeyword = "package ";

	@Override
	protected String getLineSeparator()
	{
		return lineSeparator;
	}

	/**
	 * Starts with the semicolon that ends the package line written before it and stops inside an
	 * open Javadoc, so the documentation text appended next becomes the class comment that
	 * headerEnd closes.
	 */
	protected final String fileHeader = ";" + lineSeparator +
		lineSeparator + 
		"import com.miremex.engine.*;" +
		lineSeparator +
		lineSeparator +
		"/**" +
		lineSeparator + 
		" * ";


	protected final String headerEnd = lineSeparator + " */";
	
	protected final String hyperArraysClassStart = lineSeparator + "public class HyperArrays {" + lineSeparator;
	
	protected final String dimensionTypeComment = lineSeparator 
		+ lineSeparator
		+ "// type for ";
	
	protected final String isKeyword = " is ";
	
	protected final String lineComment = lineSeparator + "// ";
	
	protected final String dimensionFieldStart = lineSeparator 
			+ "  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)"
			+ lineSeparator 
			+ "  public static Dimension ";
	
	protected final String dimensionConstructorStart = " = new Dimension( \"";
	
	protected final String dimensionNameQuote = "\", \"";
	
	protected final String dimensionPackageSuffix = "\", ";
	
	protected final String rangeLinePrefix = lineSeparator + "\"";
	
	protected final String rangeSuffix = "\" ";
	
	protected final String constructorEnd = ");";
	
	/**
	 * The throw sits behind if (true) because Java rejects a static initializer that cannot
	 * complete normally; this way the generated class compiles but fails as soon as it is
	 * initialized.
	 */
	protected final String duplicateErrorStart = lineSeparator 
			+ "  static {" 
			+ lineSeparator 
			+ "  \tif (true) throw new RuntimeException( \"";
	
	protected final String duplicateErrorEnd = "\" );" 
			+ lineSeparator 
			+ "  }";
			
	protected final String intFieldStart = lineSeparator 
			+ "  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)"
			+ lineSeparator 
			+ "  public static final int ";
	
	protected final String assignOperator = " = ";
	
	protected final String statementEnd = ";";
	
	/**
	 * Opens with the quote and comma that close the dimension-name string argument.
	 */
	protected final String itemValuesStart = "\"," + lineSeparator 
			+ "        new int[] {";
	
	protected final String itemValueIndent = lineSeparator + "                ";
	
	protected final String comma = ",";
	
	protected final String itemNamesStart = lineSeparator + "        }," + lineSeparator + "        new String[] { ";
	
	protected final String itemNameIndentQuote = lineSeparator + "                \"";
	
	protected final String itemNameQuoteEnd = "\",";
	
	protected final String dimensionArrayEnd = lineSeparator + "        });";
	
	protected final String subDimensionIndent = lineSeparator + "          ";
	
	protected final String subDimensionValuesStart = "," + lineSeparator + "          new int[] {";
	
	protected final String subDimensionRefIndent = lineSeparator + "                  ";
	
	protected final String subDimensionArrayEnd = lineSeparator + "          });";
	
	protected final String classEnd = lineSeparator + "}";
	
	public String generate(
			final OMModel omModel,
			final List<ICodePlace> codePlaces,
			final IModelGenerationContext genContext)
	{
		StringBuffer sb = new StringBuffer();
		
		// Remembers a buffer position and drops the text written after it unless marked as kept
		class OutputRollback {
		private int position = 0;
		private boolean wroteSomething = false;

		void mark() {
			this.position = sb.length();
			wroteSomething = false;
		}

		void keep() {
			wroteSomething = true;
		}

		boolean finish() {
			boolean ret = wroteSomething;
			if (!wroteSomething) {
				sb.delete(position, sb.length());
			}
			mark();
			return ret;
		}
	}
		
		OutputRollback rollback = new OutputRollback();
		// Gets the same buffer this method appends to; the beginPlace and endPlace calls below
		// bracket a dimension's range or item text.
		CodePlaceWriter commentWriter = new CodePlaceWriter(this, sb, codePlaces, genContext, omModel);
		
		sb.append(packageKeyword);
		sb.append(omModel.getJavaPackageName());

		sb.append(fileHeader);
		sb.append(CodegenMessages.hyperArraysDoc);
		sb.append(headerEnd);
		sb.append(newLine);
		
		sb.append("@MireMexInternalCodegenAPI");
		
		sb.append(hyperArraysClassStart);
		
		List<OMDimension> dimensions = CommonCodegenUtils.sortDimensions(omModel.getDimensions());
		
		// Item names are collected across all dimensions, so a name reused in another enumeration
		// also counts as a duplicate. errorWritten limits the failing static block to the first
		// duplicate found.
		Set<String> itemNames = new HashSet<>();
		boolean errorWritten = false;
		
		for (OMDimension d : dimensions)
		{
			if (d.isExcludeFromBuild()) {
				continue;
			}
			
			sb.append(dimensionTypeComment);
			sb.append(d.getName());
			sb.append(isKeyword);
			sb.append(d.getType());
			
			// If the super dimension is excluded, only a note is written and no field follows,
			// since excluded dimensions get no field for this one to refer to.
			if (d.isSubDimension()) {
				sb.append(lineComment);
				sb.append(String.format(CodegenMessages.subDimensionFormat, d.getName(), d.getSuperDimensionReference().getElementName()));
				if (((OMDimension) d.getSuperDimensionReference().getElement()).isExcludeFromBuild()) {
					sb.append(lineComment);
					sb.append(CodegenMessages.superExcludedMessage);
					continue;
				}
				
			}
			
			// For dimension Age in package p this yields new Dimension( "p", "Age", then the super
			// dimension name for a subdimension, then the quoted range on its own line and the
			// closing parenthesis.
			if (d.getType() == DimensionTypeEnum.range)	{
				sb.append(dimensionFieldStart);
				sb.append(d.getName());
				sb.append(dimensionConstructorStart);
				sb.append(omModel.getJavaPackageName());
				sb.append(dimensionNameQuote);
				sb.append(d.getName());
				sb.append(dimensionPackageSuffix);
				
				if (d.isSubDimension()) {
					sb.append(d.getSuperDimensionReference().getElementName());
					sb.append(listSeparator);
				}
				
				commentWriter.beginPlace(d, "Dimension range");
				
				sb.append(rangeLinePrefix);
				sb.append(d.getRange());
				sb.append(rangeSuffix);
				commentWriter.endPlace();
				sb.append(constructorEnd);
			}
			
			// Each included item gets an int constant before the Dimension field. A nonzero value
			// is used as is, while zero-valued items are numbered by counter i, which advances
			// only for them; items A(0), B(5), C(0) give A = 0, B = 5, C = 1.
			if (d.getType() == DimensionTypeEnum.enumeration && !d.isSubDimension())	{
				int i = 0;
				commentWriter.beginPlace(d, "Dimension Items");
								
				for (OMDimensionItem item : d.getItems()) {
					if (item.isExcludeFromBuild()) {
						continue;
					}
					// A repeated name gets no second constant.
					if (!itemNames.add(item.getName())) {
						if (!errorWritten) {
							errorWritten = true;
							sb.append(duplicateErrorStart);
							sb.append(String.format(CodegenMessages.duplicateItemFormat, d.getName(), item.getName()));
							sb.append(duplicateErrorEnd);
						}
						continue;
					}
					
					if (item.getValue() != 0)	{
						sb.append(intFieldStart);
						sb.append(item.getName());
						sb.append(assignOperator);
						sb.append(item.getValue());
						sb.append(statementEnd);
					}	else	{
						sb.append(intFieldStart);
						sb.append(item.getName());
						sb.append(assignOperator);
						sb.append(i);
						sb.append(statementEnd);
						
						i++;
					}
				}
				
				// The int array refers to the constants just written by name, and the String array
				// repeats the names as literals; both skip excluded items.
				sb.append(dimensionFieldStart);
				sb.append(d.getName());
				sb.append(dimensionConstructorStart);
				sb.append(omModel.getJavaPackageName());
				sb.append(dimensionNameQuote);
				sb.append(d.getName());
				sb.append(itemValuesStart);
								
				for (OMDimensionItem item : d.getItems()) {
					if (item.isExcludeFromBuild()) {
						continue;
					}
					sb.append(itemValueIndent);
					sb.append(item.getName());
					sb.append(comma);
				}
				
				sb.append(itemNamesStart);
				
				if (d.getItems().size() > 0) {
					for (OMDimensionItem item : d.getItems()) {
						if (item.isExcludeFromBuild()) {
							continue;
						}
						sb.append(itemNameIndentQuote);
						sb.append(item.getName());
						sb.append(itemNameQuoteEnd);
					}
				
					sb.append(" ");
					commentWriter.endPlace();
				}
				
				sb.append(dimensionArrayEnd);
			}
			
			if (d.getType() == DimensionTypeEnum.enumeration && d.isSubDimension())	{
				sb.append(dimensionFieldStart);
				sb.append(d.getName());
				sb.append(dimensionConstructorStart);
				sb.append(omModel.getJavaPackageName());
				sb.append(dimensionNameQuote);
				sb.append(d.getName());
				sb.append("\",");
				sb.append(subDimensionIndent);
				sb.append(d.getSuperDimensionReference().getElementName());
				sb.append(subDimensionValuesStart);
				
				// Items are given by the element names of the super dimension item references;
				// with no references, no place is marked and the int array stays empty.
				if (!d.getSuperDimensionItemReferences().isEmpty())
				{
					commentWriter.beginPlace(d, "Dimension Items");
					
					for (OMDimensionItemReference ref : d.getSuperDimensionItemReferences()) {
						sb.append(subDimensionRefIndent);
						sb.append(ref.getElementName());
						sb.append(comma);
					}
					
					sb.append(" ");
					commentWriter.endPlace();
				}
					
				sb.append(subDimensionArrayEnd);
			}
		}
		
		ICodePlace codePlace = null;
		
		// Closes the class brace and ends the text with one line separator.
		sb.append(classEnd);
		
		sb.append(newLine);

		return sb.toString();
	}

}
