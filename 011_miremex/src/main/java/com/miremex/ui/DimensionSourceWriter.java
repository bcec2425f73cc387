/*
 * Builds the Java source of a HyperArrays class from a model's dimensions as one string, appending
 * text fragments held in instance fields. The fragments are fixed when the writer is built, using
 * the system line separator or one passed to withLineSeparator. generateSource writes the package
 * line, import and class Javadoc, then walks the sorted dimensions. For each dimension not
 * excluded from the build it emits a comment and a static Dimension field, plus int constants for
 * the items of top-level enumerations. A DimensionSectionTracker shares the buffer and the marker
 * list and is told where the range and item sections begin and end.
 */
package com.miremex.ui;

import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.util.DimensionUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each instance fixes its line separator at construction, so every fragment below that embeds it
 * uses the same separator.
 */
public class DimensionSourceWriter
{
    /**
     * Set only for the duration of a withLineSeparator call; while null, new instances fall back
     * to the system property.
     */
    protected static String lineSeparatorOverride;

    /**
     * Synchronized so that two callers cannot overwrite each other's override between setting the
     * static field and constructing the instance. The field is reset to null afterwards, so later
     * plain constructions use the system separator again.
     */
    public static synchronized DimensionSourceWriter withLineSeparator( final String lineSeparator ) {
        // the field initializers read the override while the instance is constructed
        lineSeparatorOverride = lineSeparator;
        DimensionSourceWriter new_writer = new DimensionSourceWriter();
        lineSeparatorOverride = null;
        return new_writer;
    }

    /**
     * Instance initializers run in textual order, so this field is set before every fragment below
     * that reads it. With an override of "\n", for example, newlineAfterHeader and all the indents
     * start with "\n".
     */
    final public String lineSeparator =
            (lineSeparatorOverride == null) ? System.getProperties().getProperty( "line.separator" ) : lineSeparatorOverride;

    final protected String empty = "";

    final protected String newlineAfterHeader = lineSeparator;

    final protected String javadocOpen = "/**";
    final protected String newlineAfterJavadocOpen = lineSeparator;

    final protected String javadocStar = " * ";
    final protected String newlineAfterJavadocStar = lineSeparator;

    final protected String javadocClose = " */ ";
    final protected String newlineAfterJavadocClose = lineSeparator;

    final protected String newlineBeforeSerial = lineSeparator;
    final protected String serialVersionUidDecl = "private static final long serialVersionUID = ";
    final protected String serialVersionUidSuffix = "L;";
    final protected String newlineAfterSerial = lineSeparator;

    final protected String openAngle = "<";
    final protected String commaSpace = ", ";
    final protected String newlineAfterComma = lineSeparator;

    final protected String space = " ";
    final protected String newlineAfterSpace = lineSeparator;

    final protected String closeAngle = ">";

    final protected String packageKeyword = "package ";
    /**
     * Ends the package statement, adds a wildcard import and opens the class Javadoc, leaving " *
     * " so that the documentation text appended next becomes its first line.
     */
    final protected String packageFooter = ";" + lineSeparator + lineSeparator
            + "import com.miremex.engine.*;" + lineSeparator + lineSeparator
            + "/**"  + lineSeparator
            + " * ";

    /**
     * Closes the Javadoc opened at the end of packageFooter.
     */
    final protected String javadocEnd = lineSeparator + " */";

    final protected String newlineBeforeClassHeader = lineSeparator;

    final protected String hyperArraysClassHeader =
            lineSeparator +
            "public class HyperArrays {"  + lineSeparator;

    /**
     * Starts each dimension's block with a blank line and a line comment such as "// type for
     * Color is enumeration".
     */
    final protected String dimensionCommentPrefix = lineSeparator + lineSeparator
            + "// type for ";
    final protected String isKeyword = " is ";

    final protected String subDimensionComment = lineSeparator + "// ";

    final protected String excludedSuperComment = lineSeparator + "// ";

    /**
     * Followed by the dimension name, package and name again, an optional super dimension name,
     * and the range string. This yields a field like: public static Dimension Size = new
     * Dimension( "pkg", "Size", Base, then on a new line "range" );
     */
    final protected String rangeDimensionHeader = lineSeparator
            + "  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)"
            + lineSeparator
            + "  public static Dimension ";
    final protected String rangeDimensionNameSuffix = " = new Dimension( \"";
    final protected String rangeDimensionPackageSuffix = "\", \"";
    final protected String rangeDimensionRangeSeparator = "\", ";
    final protected String rangeDimensionSuperSeparator = ", ";
    final protected String rangeDimensionRangeOpen = lineSeparator + "\"";
    final protected String rangeDimensionRangeClose = "\" ";
    final protected String constructorEnd = ");";

    /**
     * The throw is wrapped in "if (true)" because a Java static initializer must be able to
     * complete normally. A bare throw would make the generated class fail to compile instead of
     * failing when it is loaded.
     */
    final protected String staticThrowHeader = lineSeparator
            + "  static {"  + lineSeparator
            + "  \tif (true) throw new RuntimeException( \"";
    final protected String staticThrowFooter = "\" );"  + lineSeparator +
            "  }";

    final protected String staticIntHeader = lineSeparator
            + "  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)"
            + lineSeparator
            + "  public static final int ";
    final protected String assignmentOperator = " = ";
    final protected String statementEnd = ";";

    final protected String staticIntAutoHeader = lineSeparator
            + "  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)"
            + lineSeparator
            + "  public static final int ";
    final protected String assignmentOperatorAlt = " = ";
    final protected String statementEndAlt = ";";

    final protected String enumDimensionHeader = lineSeparator
            + "  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)"
            + lineSeparator
            + "  public static Dimension ";
    final protected String enumDimensionNewPrefix = " = new Dimension( \"";
    final protected String enumDimensionPackageSeparator = "\", \"";
    /**
     * Enumeration fields are built as new Dimension( "pkg", "Name", new int[] { A, B, }, new
     * String[] { "A", "B", } ). Java accepts the trailing comma after the last element of each
     * array.
     */
    final protected String enumItemsIntArrayHeader = "\"," + lineSeparator +
            "        new int[] {";
    final protected String enumItemIndent = lineSeparator + "                ";
    final protected String enumItemSeparator = ",";
    final protected String enumItemsStringArrayHeader = lineSeparator +
            "        }," + lineSeparator +
            "        new String[] { ";
    final protected String enumItemNameIndent = lineSeparator + "                \"";
    final protected String enumItemNameSeparator = "\",";
    final protected String enumItemSpace = " ";

    final protected String enumItemsFooter = lineSeparator +
            "        });";

    final protected String subEnumDimensionHeader = lineSeparator
            + "  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)"
            + lineSeparator
            + "  public static Dimension ";
    final protected String subEnumDimensionNewPrefix = " = new Dimension( \"";
    final protected String subEnumDimensionPackageSeparator = "\", \"";
    final protected String subEnumDimensionNameSeparator = "\",";

    final protected String subEnumSuperIndent = lineSeparator + "          ";
    /**
     * For a subdimension the super dimension name precedes an int array of the super dimension's
     * item names.
     */
    final protected String subEnumSuperArrayHeader = "," + lineSeparator +
            "          new int[] {";
    final protected String subEnumItemIndent = lineSeparator + "                  ";
    final protected String subEnumItemSeparator = ",";
    final protected String subEnumItemSpace = " ";
    final protected String subEnumItemsFooter = lineSeparator + "          });";

    final protected String classFooter =
            lineSeparator +
            "}";

    final protected String trailingLineSeparator = lineSeparator;

    /**
     * Returns the complete class source. The marker list and serialVersionUID are not written here
     * directly; they are only handed to the section tracker along with the buffer.
     */
    public String generateSource(
            final Model source,
            final List<ISourceMarker> out_markers,
            final long serialVersionUID
    ) {
        final StringBuffer rv_buffer = new StringBuffer();

        // rolls the buffer back to the last mark unless the section was committed
        class Tmp_Checkpoint
        {
            int mark = 0;
            boolean committed = false;

            void mark() {
                mark = rv_buffer.length();
                committed = false;
            }

            void commit() {
                committed = true;
            }

            /**
             * Returns whether the section was committed. If it was not, it deletes everything
             * appended since the last mark. Either way it re-marks at the current buffer end, so
             * the next section starts fresh.
             */
            boolean finish() {
                final boolean rv = this.committed;
                if (!this.committed) {
                    rv_buffer.delete( this.mark, rv_buffer.length() );
                }
                mark();
                return rv;
            }
        }

        final Tmp_Checkpoint checkpoint = new Tmp_Checkpoint();

        final DimensionSectionTracker sectionManager = new DimensionSectionTracker(
                this, rv_buffer, out_markers, serialVersionUID, source );
        // The header is appended in a fixed order: package line, import, opening of the Javadoc,
        // documentation text, closing of the Javadoc, annotation and class header.
        rv_buffer.append( packageKeyword );
        rv_buffer.append( source.getJavaPackageName() );
        rv_buffer.append( packageFooter );
        rv_buffer.append( CodegenMessages.hyperArraysDoc );
        rv_buffer.append( javadocEnd );
        rv_buffer.append( newlineBeforeClassHeader );
        rv_buffer.append( "@MireMexInternalCodegenAPI" );
        rv_buffer.append( hyperArraysClassHeader );

        // dimensions
        final List dims = DimensionUtils.sortDimensions( source.getDimensions() );
        // Shared across all dimensions, so an item name already used by an earlier enumeration
        // also counts as a duplicate. This is because every item becomes a static int field of the
        // same class.
        final Set handledStaticIntItemNames = new HashSet();
        // Ensures that at most one throwing static block is emitted, for the first duplicate
        // found, however many duplicates follow.
        boolean hasBeenDoneBefore = false;
        for (Object dim1 : dims) {
            final Dimension dim = (Dimension) dim1;
            // Excluded dimensions produce no text at all, not even the type comment.
            if (dim.isExcludeFromBuild()) {
                continue;
            }

            rv_buffer.append( dimensionCommentPrefix );
            rv_buffer.append( dim.getName() );
            rv_buffer.append( isKeyword );
            rv_buffer.append( dim.getType() );

            if (dim.isSubDimension()) {
                rv_buffer.append( subDimensionComment );
                rv_buffer.append( String.format(
                        CodegenMessages.subDimensionFormat
                        , dim.getName()
                        , dim.getSuperDimensionReference().getElementName()         ) );
                // A subdimension whose super dimension is excluded gets only the explanatory
                // comments and no field, since the generated field would refer to a super field
                // that is never written.
                if (((Dimension) dim.getSuperDimensionReference().getElement()).isExcludeFromBuild() ) {
                    rv_buffer.append( excludedSuperComment );
                    rv_buffer.append( CodegenMessages.superExcludedMessage );
                    continue;
                }
            }

            if (DimensionTypeEnum.range == dim.getType()) {
                rv_buffer.append( rangeDimensionHeader );
                rv_buffer.append( dim.getName() );
                rv_buffer.append( rangeDimensionNameSuffix );
                rv_buffer.append( source.getJavaPackageName() );
                rv_buffer.append( rangeDimensionPackageSuffix );
                rv_buffer.append( dim.getName() );
                rv_buffer.append( rangeDimensionRangeSeparator );
                // Only subdimensions pass their super dimension's field as an extra constructor
                // argument before the range.
                if (dim.isSubDimension()) {
                    rv_buffer.append( dim.getSuperDimensionReference().getElementName() );
                    rv_buffer.append( rangeDimensionSuperSeparator );
                }
                // The tracked range section covers only the quoted range text, not the surrounding
                // constructor call.
                sectionManager.begin( dim, "Dimension range" );

                rv_buffer.append( rangeDimensionRangeOpen );
                rv_buffer.append( dim.getRange() );
                rv_buffer.append( rangeDimensionRangeClose );

                sectionManager.end();
                rv_buffer.append( constructorEnd );
            }

			// item constants of a top-level enumeration
			if (DimensionTypeEnum.enumeration == dim.getType()  && ! dim.isSubDimension()) {
				// Counts only items that take an automatic value; excluded and duplicate items are
				// skipped before reaching it.
				int groupValue_index = 0;
				// This section stays open across the int constants and the int array. When the
				// dimension has items, it is ended after the string array further down.
				sectionManager.begin( dim, "Dimension Items" );
				for (Object item1 : dim.getItems()) {
					final DimensionItem item = (DimensionItem) item1;
					if (item.isExcludeFromBuild()) {
						continue;
					}

					// Set.add returns false when the name is already present, which identifies a
					// duplicate while recording the name in the same step.
					if (! handledStaticIntItemNames.add( (item).getName() )) {
						// duplicate
						if (! hasBeenDoneBefore) {
							rv_buffer.append( staticThrowHeader );
							rv_buffer.append( String.format( CodegenMessages.duplicateItemFormat
									, dim.getName()
									, (item).getName() ) );
							rv_buffer.append( staticThrowFooter );
							hasBeenDoneBefore = true;
						}
						continue;
					}

					// A value of zero is treated as "not set". For items A (0), B (5), C (0) the
					// constants come out as A = 0, B = 5, C = 1.
					if ((item).getValue() != 0) {
						rv_buffer.append( staticIntHeader );
						rv_buffer.append( item.getName() );
						rv_buffer.append( assignmentOperator );
						rv_buffer.append( (item).getValue() );
						rv_buffer.append( statementEnd );
					} else {
						// items without an explicit value get consecutive indices
						rv_buffer.append( staticIntAutoHeader );
						rv_buffer.append( item.getName() );
						rv_buffer.append( assignmentOperatorAlt );
						rv_buffer.append( groupValue_index );
						rv_buffer.append( statementEndAlt );
                        groupValue_index++;
					}
				}
			}

			if (DimensionTypeEnum.enumeration == dim.getType()  && ! dim.isSubDimension()) {
				rv_buffer.append( enumDimensionHeader )
						.append( dim.getName() )
						.append( enumDimensionNewPrefix )
						.append( source.getJavaPackageName() )
						.append( enumDimensionPackageSeparator )
						.append( dim.getName() )
						.append( enumItemsIntArrayHeader );

				// Refers to the int constants by name. The loop skips excluded items but not
				// duplicates, so a duplicate name still appears in both arrays.
				for (Object item : dim.getItems()) {
					if (((DimensionItem) item).isExcludeFromBuild()) {
						continue;
					}
					rv_buffer.append( enumItemIndent )
							.append( ((DimensionItem) item).getName() )
							.append( enumItemSeparator );
				}

				rv_buffer.append( enumItemsStringArrayHeader );

				// With no items, the string array is left empty and the section opened for the
				// item constants is not ended here.
				if (! dim.getItems().isEmpty()) {
					for (Object item : dim.getItems()) {
						if (((DimensionItem) item).isExcludeFromBuild()) {
							continue;
						}
						rv_buffer.append( enumItemNameIndent )
								.append( ((DimensionItem) item).getName() )
								.append( enumItemNameSeparator );
					}
					rv_buffer.append( enumItemSpace );
                    sectionManager.end();
				}

				rv_buffer.append( enumItemsFooter );

			}
			if (DimensionTypeEnum.enumeration == dim.getType()  && dim.isSubDimension()) {
				// enumeration subdimension: its items refer to the super dimension's items
                rv_buffer.append( subEnumDimensionHeader );
				rv_buffer.append( dim.getName() );
				rv_buffer.append( subEnumDimensionNewPrefix );
				rv_buffer.append( source.getJavaPackageName() );
				rv_buffer.append( subEnumDimensionPackageSeparator );
				rv_buffer.append( dim.getName() );
				rv_buffer.append( subEnumDimensionNameSeparator );
				rv_buffer.append( subEnumSuperIndent );
				rv_buffer.append( dim.getSuperDimensionReference().getElementName() );
				rv_buffer.append( subEnumSuperArrayHeader );

                // When there are no item references, the int array is written empty and no tracked
                // section is opened.
                if (! dim.getSuperDimensionItemReferences().isEmpty()) {
                    sectionManager.begin( dim, "Dimension Items" );
                    // handle super items
                    for( Object itemObject : dim.getSuperDimensionItemReferences() )
                    {
                        DimensionItemReference itemRef = ( DimensionItemReference ) itemObject;
                        // References are written by element name only, relying on the super
                        // dimension's item constants having been generated under those names.
                        rv_buffer.append( subEnumItemIndent );
                        rv_buffer.append(itemRef.getElementName());
                        rv_buffer.append( subEnumItemSeparator );
                    }
                    rv_buffer.append( subEnumItemSpace );
                    sectionManager.end();
                }
				rv_buffer.append( subEnumItemsFooter );
			}
		}

        Object rv_literal = null;

        // Closes the HyperArrays class after every dimension has been written, then ends the file
        // with a line separator.
        rv_buffer.append( classFooter );
        rv_buffer.append( trailingLineSeparator );

        return rv_buffer.toString();
    }
}
