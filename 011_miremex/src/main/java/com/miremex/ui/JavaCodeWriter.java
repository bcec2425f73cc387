package com.miremex.ui;

import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;

import java.util.List;

/**
 * Writes a Java class source file. All separators come from the line separator chosen when the
 * instance is created.
 */
public class JavaCodeWriter extends CodeGeneratorBase {

	/**
	 * Line separator passed to {@link #create}, read by the field initializers.
	 */
	protected static String lineSeparatorOverride;

	/**
	 * The override passed to {@link #create}, else the system line separator.
	 */
	public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty(
			"line.separator") : lineSeparatorOverride;

	/**
	 * Field initializers run in declaration order, so every field below that copies lineSeparator
	 * must stay after it.
	 */
	protected final String emptyString = "";
	protected final String lineBeforeJavadoc = lineSeparator;
	protected final String javadocStart = "/**";
	protected final String lineAfterJavadocStart = lineSeparator;
	protected final String javadocLinePrefix = " * ";
	protected final String lineAfterJavadocPrefix = lineSeparator;
	protected final String javadocEnd = " */ ";
	protected final String lineAfterJavadocEnd = lineSeparator;

	protected final String lineBeforeSerialVersion = lineSeparator;
	protected final String serialVersionDeclaration = "private static final long serialVersionUID = ";
	protected final String serialVersionSuffix = "L;";
	protected final String lineAfterSerialVersion = lineSeparator;

	protected final String genericOpen = "<";
	protected final String genericSeparator = ", ";
	protected final String lineAfterGeneric = lineSeparator;
	protected final String space = " ";
	protected final String lineAfterSpace = lineSeparator;
	protected final String genericClose = ">";

	protected final String packageKeyword = "package ";
	protected final String packageTerminator = ";" + lineSeparator;
	protected final String lineAfterPackage = lineSeparator;

	/**
	 * Every generated file statically imports all members of com.miremex.engine.Utilities.
	 */
	protected final String staticImportBlock = lineSeparator + "import static com.miremex.engine.Utilities.*;"
			+ lineSeparator;

	protected final String lineBeforeBody = lineSeparator;
	protected final String spaceBeforeText = " ";

	protected final String trailingLineSeparator = lineSeparator;

	/**
	 * Creates a writer that uses the given line separator.
	 * 
	 * @param lineSeparator the line separator {@link #lineSeparatorOverride}.
	 * @return a new code writer.
	 */
	public static synchronized JavaCodeWriter create(String lineSeparator) {
		// The static override is set only for this one constructor call and then cleared. Because
		// the method is synchronized, one create() call's separator cannot end up in another's
		// writer.
		lineSeparatorOverride = lineSeparator;
		JavaCodeWriter writer = new JavaCodeWriter();
		lineSeparatorOverride = null;
		return writer;
	}

	/**
	 * Overridden, returns {@link #lineSeparator}.
	 */
	@Override
	protected String getLineSeparator() {
		return lineSeparator;
	}

	/**
	 * Generates the source file of a Java class.
	 * 
	 * @param source the Java class to generate the code for.
	 * @param markers the list of markers to fill in.
	 * @param fingerprint passed to the marker section.
	 * @return the generated source code.
	 */
	public String generateSource(JavaClass source, List<ISourceMarker> markers, long fingerprint) {
		StringBuffer sb = new StringBuffer();
		Model model = source.getModel();
		String name = source.getName();

		class Checkpoint {
			int position = 0;
			boolean dirty = false;

			/** Remembers the current end of the buffer. */
			void save() {
				position = sb.length();
				dirty = false;
			}

			/** Sets {@link #dirty}. */
			void markDirty() {
				dirty = true;
			}

			/** Drops the text appended since the last save unless dirty, then saves again. */
			boolean restore() {
				boolean saved = dirty;
				if (!dirty) {
					sb.delete(position, sb.length());
				}
				save();
				return saved;
			}
		}
		new Checkpoint();

		// The section writes into the same buffer, so the order of calls below is the order of the
		// text in the file.
		MarkerSection section = new MarkerSection(this, sb, markers, fingerprint, model);
		// With separator "\n" and package "m", the file begins "package m;\n\n".
		sb.append(packageKeyword);
		sb.append(model.getJavaPackageName());
		sb.append(packageTerminator);
		sb.append(lineAfterPackage);

		sb.append(HeaderBuilder.ClassHeaderWriter.buildImports(model, name));
		sb.append(staticImportBlock);

		// Must come before the class text is appended, and close() after it.
		section.write(source, "Text");
		sb.append(lineBeforeBody);
		sb.append(source.getText());
		sb.append(spaceBeforeText);

		section.close();
		sb.append(trailingLineSeparator);
		return sb.toString();
	}
}
