/*
 * Emits the Java source of a DBDescriptor class for a model database. The class has a static
 * descriptor field per table and view, a getCustomTypes array, an importTableDataOnStartup method
 * that copies each auto-import table from its external connection, and an exportTableDataOnFinish
 * method. When auto-export is on, that last method writes the chosen tables to a file.
 * generateSource builds the text by appending precomputed fragments in a fixed order; braces
 * opened in one fragment are closed in a later one, so the order matters. Every fragment is built
 * from the line separator fixed when the instance is created.
 */
package com.miremex.ui;

import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.database.JdbcDatabaseExporter;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseCustomType;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseView;
import com.miremex.objectmodel.elements.database.ImportSettings;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class DatabaseDescriptorGenerator extends CodeGeneratorBase {
	/**
	 * Read only while instance fields initialize. createWithSeparator sets it around one
	 * constructor call and then clears it, so an instance made with plain new uses the system
	 * line.separator.
	 */
	protected static String separatorOverride;
	
	// line separator
	public final String lineSeparator = (separatorOverride == null)? System.getProperties().getProperty("line.separator") : separatorOverride;
	
	// include package declaration
	protected final String packageKeyword = "package ";
	/**
	 * Instance fields initialize in declaration order, so every fragment must come after
	 * lineSeparator. The text ends with "import ", so with package "my.model" the next appends
	 * give "package my.model;", a blank line, then "import my.model.tables_al.*;".
	 */
	protected final String packageLineEnd = ";" + lineSeparator + lineSeparator + "import ";
	// code generation packages
	protected final String dot = ".";
	
	/**
	 * Starts with ".*;" to finish the wildcard import begun by packageLineEnd and the package
	 * name, then adds the fixed engine and JDK imports and the class Javadoc.
	 */
	protected final String importsHeader = new StringBuilder()
		.append(".*;").append(lineSeparator)
		.append("import com.miremex.engine.*;").append(lineSeparator)
		.append("import com.miremex.engine.database.*;").append(lineSeparator)
		.append("import com.miremex.engine.connectivity.*;").append(lineSeparator)
		.append(lineSeparator)
		.append("import java.util.Arrays;").append(lineSeparator)
		.append("import java.io.File;").append(lineSeparator)
		.append("import java.sql.Connection;").append(lineSeparator)
		.append(lineSeparator)
		.append("/**").append(lineSeparator)
		.append(" * Descriptors for built-in database tables").append(lineSeparator)
		.append(" */")
		.toString()
	;
	
	
	// class
	protected final String newline = lineSeparator;
	protected final String publicClassStart = lineSeparator + "public class ";
	/**
	 * Completes the class header after the class name and leaves the class body open until
	 * classEnd.
	 */
	protected final String implementsClause = new StringBuilder()
		.append(" implements DBInfo, TableDataImporter, TableDataExporter {").append(lineSeparator)
	.toString();
	
	/**
	 * Each table field is written as tableDocStart, the table name, tableDocEnd, then "ClassName
	 * name = ClassName.INSTANCE;".
	 */
	protected final String tableDocStart = new StringBuilder()
		.append(lineSeparator)
		.append("  /**").append(lineSeparator)
		.append("   * Descriptor for database table '")
	.toString();
	
	protected final String tableDocEnd = new StringBuilder()
		.append("'.<br>").append(lineSeparator)
		.append("   * To be used in functions like").append(lineSeparator)
		.append("   * {@linkplain Utilities#selectFrom(com.querydsl.core.types.Expression) selectFrom()}").append(lineSeparator)
		.append("   */").append(lineSeparator)
		.append("  public static final ")
	.toString();
	
	protected final String space = " ";
	protected final String assignmentOp = " = ";
	protected final String instanceSuffix = new StringBuilder()
		.append(".INSTANCE;").append(lineSeparator)
	.toString();
	
	
	protected final String indent = new StringBuilder()
		.append(lineSeparator)
		.append("  ")
	.toString();
	
	protected final String publicMemberStart = new StringBuilder()
		.append(lineSeparator)
		.append("  public ")
	.toString();
	
	/**
	 * Follows "public DBDescriptor", closing an empty constructor, then opens getCustomTypes and
	 * its array literal. That array stays open until importTableStart.
	 */
	protected final String customTypesStart = new StringBuilder()
		.append("() {" ).append(lineSeparator)
		.append("  }").append(lineSeparator)
		.append("  ").append(lineSeparator)
		.append("  @Override").append(lineSeparator)
		.append("  public DatabaseCustomType[] getCustomTypes() {").append(lineSeparator)
		.append("  \treturn new DatabaseCustomType[] {").append(lineSeparator)
		.append("\t")
	.toString();
	
	protected final String customTypeIndent = new StringBuilder().append(lineSeparator).append("\t\t").toString();
	/**
	 * Every custom type is followed by a comma, including the last; a Java array initializer
	 * accepts the trailing comma.
	 */
	protected final String customTypeSeparator = new StringBuilder().append(",").append(lineSeparator).append("\t").toString();
	
	/**
	 * Closes the array and getCustomTypes, then opens importTableDataOnStartup with a
	 * try-with-resources block on a registry. That block and method stay open until exportStart.
	 */
	protected final String importTableStart = new StringBuilder()
		.append(lineSeparator)
		.append("  \t};").append(lineSeparator)
		.append("  }").append(lineSeparator)
		.append("  ").append(lineSeparator)
		.append("  @MireMexInternalAPI").append(lineSeparator)
		.append("  public void importTableDataOnStartup(java.sql.Connection internalDatabaseConnection) throws Exception {").append(lineSeparator)
		.append("    try (DatabaseDescriptorRegistry r = new DatabaseDescriptorRegistry()) {").append(lineSeparator)
		.append("      java.sql.Connection cachedSourceConnection;")
	.toString();

	protected final String connectionGetterStart = new StringBuilder()
		.append(lineSeparator)
		.append("      cachedSourceConnection = r.getConnection(")
	.toString();
	
	/**
	 * Together with connectionGetterStart, tableNameSeparator and tableNameEnd, this yields one
	 * pair of lines per import: a getConnection call on the registry, then copyDatabaseTable(...,
	 * "external", "element");.
	 */
	protected final String connectionGetterEnd = new StringBuilder()
		.append(");").append(lineSeparator)
		.append("      UtilitiesDatabase.copyDatabaseTable(cachedSourceConnection, internalDatabaseConnection, \"")
	.toString();
	
	protected final String tableNameSeparator = "\", \"";
	protected final String tableNameEnd = "\");";
	
	/**
	 * Closes the import try block and its method, then opens exportTableDataOnFinish, which
	 * classEnd later closes.
	 */
	protected final String exportStart = new StringBuilder()
		.append(lineSeparator)
		.append("\t}").append(lineSeparator)
		.append("  }").append(lineSeparator)
		.append("  ").append(lineSeparator)
		.append("  @MireMexInternalAPI").append(lineSeparator)
		.append("  public void exportTableDataOnFinish(java.sql.Connection internalDatabaseConnection) throws Exception {")
	.toString();
	
	protected final String exportPathStart = new StringBuilder()
		.append(lineSeparator)
		.append(lineSeparator)
		.append("    String filePath = \"")
	.toString();
	
	/**
	 * The generated code deletes an existing export file first and throws if the delete fails. It
	 * then opens a file connection and calls exportTables with two lists filled in by
	 * generateSource.
	 */
	protected final String exportFileEnd = new StringBuilder()
		.append("\";").append(lineSeparator)
		.append("    File file = new File(filePath);").append(lineSeparator)
		.append("    if (!file.exists() || file.delete()) {").append(lineSeparator)
		.append("      try (Connection targetConnection = DatabaseDescriptorFactory.createFileDescriptor(filePath,").append(lineSeparator)
		.append("\t\t\t\t\t\tnull, null, DatabaseExcelStreamingMode.WRITE).createConnection()) {").append(lineSeparator)
		.append("        UtilitiesDatabase.exportTables( null, internalDatabaseConnection, targetConnection,").append(lineSeparator)
		.append("          Arrays.asList(")
	.toString();
	
	/**
	 * Separates the table-creation SQL list from the table-name list in the generated exportTables
	 * call.
	 */
	protected final String exportSourceSeparator = new StringBuilder()
		.append("),").append(lineSeparator)
		.append("          Arrays.asList(")
	.toString();
	
	protected final String exportEnd = new StringBuilder()
		.append(")").append(lineSeparator)
		.append("        );").append(lineSeparator)
		.append("      }").append(lineSeparator)
		.append("\t} else {").append(lineSeparator)
		.append("\t\tthrow new Exception(\"Unable to delete file: \" + filePath);").append(lineSeparator)
		.append("\t}")
	.toString();
	/**
	 * Closes exportTableDataOnFinish and then the class.
	 */
	protected final String classEnd = new StringBuilder()
		.append(lineSeparator).append("  }").append(lineSeparator)
		.append("}")
	.toString();
	
	protected final String trailingNewline = lineSeparator;
	
	/**
	 * synchronized so that two callers of this method cannot see each other's override while their
	 * instances initialize. The override is reset to null before returning.
	 */
	public static synchronized DatabaseDescriptorGenerator createWithSeparator(String separator) {
		separatorOverride = separator;
		DatabaseDescriptorGenerator generator = new DatabaseDescriptorGenerator();
		separatorOverride = null;
		return generator;
	}
	
	@Override
	protected String getLineSeparator() {
		return lineSeparator;
	}
	
	/**
	 * Returns the full DBDescriptor source for the database. The sections are written in a fixed
	 * order: package and imports, class header, table fields, constructor, custom types, import
	 * method and export method.
	 */
	public String generateSource(MireMexDatabase db, List<ISourceMarker> markers, long timestamp) {
		StringBuffer b = new StringBuffer();
		Model model = db.getModel();
		
		//package
		b.append(packageKeyword).append(model.getJavaPackageName())
			.append(packageLineEnd).append(model.getJavaPackageName()).append(dot).append("tables_al")
			.append(importsHeader)
			.append(newline)
		;
		
		b.append("@MireMexInternalCodegenAPI");
		b.append(publicClassStart).append("DBDescriptor").append(implementsClause);
		
		// The log tables and views group is iterated before the regular tables and views group, so
		// log descriptor fields appear first.
		for (Collection<AbstractDatabaseTable> tables : new Collection[] {
				new JointCollection<>(db.getLogTables(), db.getLogViews()),
				new JointCollection<>(db.getTables(), db.getViews()) } ) {
			
			for (AbstractDatabaseTable table : tables) {
				if (table instanceof DatabaseView && ((DatabaseView) table).isInvalid()) {
					// invalid views are excluded from code generation
					continue;
				}
				// The field type comes from getDBQClassName and the field name is the table name
				// unchanged.
				String className = DatabaseUtils.getDBQClassName(table);
				String elementName = table.getName();
				
				b.append(tableDocStart).append(table.getName()).append(tableDocEnd)
					.append(className).append(space).append(elementName)
					.append(assignmentOp).append(className)
					.append(instanceSuffix)
				;
			}
		}
		b.append(indent).append("@MireMexInternalCodegenAPI");
		b.append(publicMemberStart).append("DBDescriptor")
			.append(customTypesStart);
		
		// Each custom type supplies its own Java expression through toCodeString.
		for (DatabaseCustomType customType : db.getCustomTypes()) {
			b.append(customTypeIndent).append(customType.toCodeString()).append(customTypeSeparator);
		}
		
		b.append(importTableStart);
		
		for (ImportSettings importSettings : db.getImportSettings()) {
			// Settings without auto-import add nothing. If none qualify, the try block holds only
			// the cachedSourceConnection declaration.
			if (!importSettings.isAutoImport()) {
				continue;
			}
			// The external table name passes through prepareUserTextForCodegen before it goes
			// inside a string literal. The referenced element name is inserted as it is.
			b.append(connectionGetterStart).append(ModelCodegenUtils.getDatabaseDescriptorCode(importSettings.getConnectionProperties()))
				.append(connectionGetterEnd)
				.append(ModelUtilities.prepareUserTextForCodegen(importSettings.getExternalTableName()))
				.append(tableNameSeparator)
				.append(importSettings.getTableReference().getElementName())
				.append(tableNameEnd)
			;
		}
		
		// Written even when auto-export is off, in which case the export method body stays empty.
		b.append(exportStart);
		if (db.isAutoExport()) {
			// Keeps only references ReferenceUtil.isOK accepts and quotes and joins their code
			// values. Values A and B give "A", "B" (in quotes). With none, joining yields a pair
			// of quotes that would pass one empty-string argument, so it is replaced by "" to make
			// Arrays.asList() empty.
			String joinedTableNames = db.getExportedTablesReferences().stream()
				.filter(x -> ReferenceUtil.isOK(x))
				.map(x -> ReferenceUtil.getReferenceStringCodeValue(x))
				.collect(Collectors.joining(tableNameSeparator, "\"", "\""));
			if (joinedTableNames.equals("\"\"")) {
				joinedTableNames = "";
			}
			
			// Uses the same filter over the same list as the names, so the n-th creation SQL lines
			// up with the n-th table name in the generated call.
			String joinedTableSources = db.getExportedTablesReferences().stream()
					.filter(x -> ReferenceUtil.isOK(x))
					.map(x -> ModelUtilities.prepareUserTextForCodegen(
							JdbcDatabaseExporter.getSqlForTableCreation((AbstractDatabaseTable) x.getElement())))
					.collect(Collectors.joining(tableNameSeparator, "\"", "\""));
			if (joinedTableSources.equals("\"\"")) {
				joinedTableSources = "";
			}
			// The export file name is escaped for a string literal. The sources list is placed
			// before the names list, matching exportSourceSeparator.
			b.append(exportPathStart).append(ModelUtilities.prepareUserTextForCodegen(db.getExportExcelFileName()))
				.append(exportFileEnd).append(joinedTableSources)
				.append(exportSourceSeparator).append(joinedTableNames)
				.append(exportEnd);
		}
		b.append(classEnd).append(trailingNewline);
		return b.toString();
	}
}
