/*
 * Builds the Java source text of a class named DBDescriptor for one model database by appending
 * fixed template fragments and model-derived values to a single buffer. The output has one static
 * instance field per table or view, a getCustomTypes array filled from DatabaseColumnInfo, an
 * importTableDataOnStartup method copying auto-import tables, and an exportTableDataOnFinish
 * method writing exported tables to a file when auto-export is on. All fragments are instance
 * fields derived from lineSeparator, fixed at construction. Each fragment closes constructs opened
 * by the previous one, so the append order must be kept.
 */
package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.objectmodel.elements.database.OMImportSettings;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class DatabaseDescriptorGenerator extends CodeGeneratorBase {

	/**
	 * Static hand-off read only while a new instance's field initializers run; null means the
	 * platform line separator is used.
	 */
	protected static String overrideSeparator;
	/**
	 * Synchronized so two callers cannot interleave setting and clearing the static override;
	 * clearing it afterwards makes later instances fall back to the system separator.
	 */
	public static synchronized DatabaseDescriptorGenerator withSeparator(String lineSeparator) {
		overrideSeparator = lineSeparator;
		DatabaseDescriptorGenerator ret = new DatabaseDescriptorGenerator();
		overrideSeparator = null;
		return ret;
	}
	
	/**
	 * Fragments below read this field in their initializers, which run in declaration order, so it
	 * must stay above them.
	 */
	public final String lineSeparator = overrideSeparator == null ? System.getProperties().getProperty("line.separator") : overrideSeparator;  
	@Override
	protected String getLineSeparator() { return lineSeparator; }
	
	
	protected final String packageKeyword = "package ";
	/**
	 * Ends the package statement and starts the import of the model's tables_al package;
	 * importsBlock completes that import with ".*;" and adds engine and JDK imports plus the class
	 * Javadoc.
	 */
	protected final String importsHeader = ";" + lineSeparator + lineSeparator + "import ";
	protected final String dot = ".";
	protected final String importsBlock = ".*;" + lineSeparator + "import com.miremex.engine.*;" + lineSeparator 
			+ "import com.miremex.engine.database.*;" + lineSeparator
			+ "import com.miremex.engine.connectivity.*;" + lineSeparator 
			+ lineSeparator
			+ "import java.util.Arrays;" + lineSeparator
			+ "import java.io.File;" + lineSeparator
			+ "import java.sql.Connection;" + lineSeparator
			+ lineSeparator
			+ "/**" + lineSeparator
			+ " * Descriptors for built-in database tables" + lineSeparator
			+" */";
	protected final String newline = lineSeparator;
	
	protected final String classDeclarationStart = lineSeparator + "public class ";
	protected final String implementsClause = " implements DBInfo, TableDataImporter, TableDataExporter {" + newline;
	
	
	
	protected final String tableDocStart = lineSeparator + "  /**" + lineSeparator
			+ "   * Descriptor for database table '";
	/**
	 * Together with tableDocStart, space, assignment and instanceSuffix this produces, for table
	 * "orders" with class name C, a Javadoc naming 'orders' followed by "public static final C
	 * orders = C.INSTANCE;".
	 */
	protected final String tableFieldDeclaration = 
			"'.<br>" + lineSeparator
			+ "   * To be used in functions like" + lineSeparator
			+ "   * {@linkplain Utilities#selectFrom(com.querydsl.core.types.Expression) selectFrom()}" + lineSeparator
			+ "   */" + lineSeparator
			+ "  public static final ";
	protected final String space = " ";
	protected final String assignment = " = ";
	protected final String instanceSuffix = ".INSTANCE;" + lineSeparator;
	
	protected final String indent = lineSeparator + "  ";
	protected final String publicIndent = lineSeparator + "  public ";
	/**
	 * Closes the generated no-arg constructor and opens the array returned by getCustomTypes;
	 * every entry ends with a comma, which Java array initializers accept after the last element.
	 */
	protected final String constructorAndCustomTypes = "() {" + lineSeparator +
			"  }" + lineSeparator +
			"  " + lineSeparator +
			"  @Override" + lineSeparator +
			"  public DatabaseCustomType[] getCustomTypes() {" + lineSeparator +
			"  \treturn new DatabaseCustomType[] {";
	
	protected final String customTypeEntryStart = lineSeparator + "\t\tnew DatabaseCustomType( ";
	protected final String fieldSeparatorStart = ", \"";
	protected final String fieldSeparator = "\", \"";
	protected final String fieldSeparatorEnd = "\", ";
	protected final String quote = "\"";
	protected final String nullLiteral = "null";
	protected final String entryEnd = " ),";
	
	/**
	 * Closes that array and getCustomTypes, then opens importTableDataOnStartup with a
	 * try-with-resources on a registry and declares the connection variable reused by every import
	 * statement.
	 */
	protected final String importTableDataMethodStart = lineSeparator + "  \t};" + lineSeparator +
			"  }" + lineSeparator +
			"  " + lineSeparator +
			"  @MireMexInternalAPI" + lineSeparator +
			"  public void importTableDataOnStartup(java.sql.Connection internalDatabaseConnection) throws Exception {" + lineSeparator + 
			"    try (DatabaseDescriptorRegistry r = new DatabaseDescriptorRegistry()) {" + lineSeparator +
			"      java.sql.Connection cachedSourceConnection;"
			;
	
	protected final String cachedConnectionStart = lineSeparator +
			"      cachedSourceConnection = r.getConnection(";
	/**
	 * Each auto-import setting becomes an assignment of cachedSourceConnection followed by a
	 * copyDatabaseTable call whose two string arguments are the external and the internal table
	 * name.
	 */
	protected final String cachedConnectionEnd = ");" + lineSeparator + 
			"      UtilitiesDatabase.copyDatabaseTable(cachedSourceConnection, internalDatabaseConnection, \"";
	
	protected final String importTableDataEnd = "\");"
			;
	
	/**
	 * Closes the try block and the import method and opens the export method, whose body stays
	 * empty when auto-export is off.
	 */
	protected final String exportTableDataMethodStart = lineSeparator + "\t}" + lineSeparator + 
			"  }" + lineSeparator + 
			"  " + lineSeparator + 
			"  @MireMexInternalAPI" + lineSeparator + 
			"  public void exportTableDataOnFinish(java.sql.Connection internalDatabaseConnection) throws Exception {"
			;
	
	protected final String exportFilePathStart = lineSeparator + 
			lineSeparator + "    String filePath = \""
			;
	
	/**
	 * The generated export code deletes an existing file first and throws if deletion fails, so
	 * stale data is never appended to.
	 */
	protected final String exportFileSetup = "\";" + lineSeparator +  
			"    File file = new File(filePath);" + lineSeparator +
			"    if (!file.exists() || file.delete()) {" + lineSeparator +
			"      try (Connection targetConnection = DatabaseDescriptorFactory.createFileDescriptor(filePath," + lineSeparator +
			"\t\t\t\t\t\tnull, null, DatabaseExcelStreamingMode.WRITE).createConnection()) {" + lineSeparator +
			"        UtilitiesDatabase.exportTables( null, internalDatabaseConnection, targetConnection," + lineSeparator +
			"          Arrays.asList("
			;
	
	/**
	 * Separates the two Arrays.asList arguments: the first lists table creation SQL, the second
	 * the table references.
	 */
	protected final String exportTableListSeparator = "),"+ lineSeparator +
			"          Arrays.asList("
			;
	
	protected final String exportTableListEnd = ")" + lineSeparator +
			"        );" + lineSeparator +
			"      }" + lineSeparator + 
			"\t} else {" + lineSeparator +
			"\t\tthrow new Exception(\"Unable to delete file: \" + filePath);" + lineSeparator +
			"\t}"
			;
	
	/**
	 * Closes the export method and the generated class.
	 */
	protected final String closingBraces = 
			lineSeparator +
			"  }" + lineSeparator +
			"}";
	
	/**
	 * Returns the source of the database descriptor class.
	 * @param database model element
	 * @param codePlaces code places
	 * @param context context
	 * @return class source
	 */
	public String generateDescriptorSource(OMMireMexDatabase database, List<ICodePlace> codePlaces, IModelGenerationContext context) {
		StringBuffer buf = new StringBuffer();
		OMModel model = database.getModel();
		
		buf.append(packageKeyword);
		// The package name is used twice: for the package declaration and for the tables_al
		// import.
		buf.append(model.getJavaPackageName());
		buf.append(importsHeader);
		buf.append(model.getJavaPackageName());
		buf.append(dot);
		buf.append("tables_al");
		buf.append(importsBlock);
		buf.append(newline);
		buf.append("@MireMexInternalCodegenAPI");
		buf.append(classDeclarationStart);
		buf.append("DBDescriptor");
		buf.append(implementsClause);
		
		// Log tables and log views come first, then regular tables and views, so the generated
		// fields follow that order.
		for(Collection<? extends OMAbstractDatabaseTable> collection : new Collection[] { new JointCollection<OMAbstractDatabaseTable>(database.getLogTables(), database.getLogViews()),
						new JointCollection<OMAbstractDatabaseTable>(database.getTables(), database.getViews()) }) {
			for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
				OMAbstractDatabaseTable table = (OMAbstractDatabaseTable) iterator.next();
				// Invalid views get no field; valid views and all tables do.
				if(table instanceof OMDatabaseView) {
					if (((OMDatabaseView) table).isInvalid()) {
						continue; // no static fields for invalid views
					}
				}
				String className = ModelUtilities.getDBQClassName(table);
				// The raw table name becomes the field name without passing through
				// prepareUserTextForCodegen, so it must already be a valid Java identifier.
				String fieldName = table.getName();
				buf.append(tableDocStart);
				buf.append(table.getName());
				buf.append(tableFieldDeclaration);
				buf.append(className);
				buf.append(space);
				buf.append(fieldName);
				buf.append(assignment);
				buf.append(className);
				buf.append(instanceSuffix);
			}
		}
		buf.append(indent); 
		buf.append("@MireMexInternalCodegenAPI");
		buf.append(publicIndent); 
		buf.append("DBDescriptor");
		buf.append(constructorAndCustomTypes);
		// Example: an options-list column "status" in table "orders" using list "m.Statuses"
		// yields new DatabaseCustomType( K, "orders", "status", "m.Statuses" ), where K is what
		// getEngineConstant returns for the type; a code column ends with null instead. Table and
		// column names are escaped, the option list name is not.
		List<DatabaseColumnInfo> columnList = DatabaseColumnInfo.collectFromDatabase(database);
		for (DatabaseColumnInfo info : columnList) {
			buf.append(customTypeEntryStart);
			buf.append(ModelCodegenUtils.getEngineConstant(info.getType()));
			buf.append(fieldSeparatorStart);
			buf.append(ModelUtilities.prepareUserTextForCodegen(info.getTableName()));
			buf.append(fieldSeparator);
			buf.append(ModelUtilities.prepareUserTextForCodegen(info.getColumnName()));
			buf.append(fieldSeparatorEnd);
			String optionListName = info.getOptionListName();
			if(optionListName != null) {
				buf.append(quote);
				buf.append(optionListName);
				buf.append(quote);
			} else {
				buf.append(nullLiteral);
			}
			buf.append(entryEnd);
		}
		
		buf.append(importTableDataMethodStart);
		for(OMImportSettings settings: database.getImportSettings()) {
			// Settings without auto-import contribute nothing; if none qualify, the try block only
			// declares the connection variable.
			if(!settings.isAutoImport()) continue;
			buf.append(cachedConnectionStart);
			buf.append(ModelCodegenUtils.getDatabaseDescriptorCode(settings.getConnectionProperties()));
			buf.append(cachedConnectionEnd);
			buf.append(ModelUtilities.prepareUserTextForCodegen(settings.getExternalTableName()));
			buf.append(fieldSeparator);
			// The internal table name is the element name of the table reference, inserted without
			// escaping.
			buf.append(settings.getTableReference().getElementName());
			buf.append(importTableDataEnd);
		}
		
		buf.append(exportTableDataMethodStart);
		
		if(database.isAutoExport()) {
			// Only references passing ReferenceUtil.isOK are exported; joining with a quote prefix
			// and suffix turns references a and b into "a", "b".
			String references = database.getExportedTablesReferences().stream().filter(ref -> ReferenceUtil.isOK(ref))
				.map(ref -> ReferenceUtil.getReferenceStringCodeValue(ref)).collect(Collectors.joining(fieldSeparator, quote, quote));
			// With no valid references the join yields just two quotes, which would become a list
			// holding one empty string; replacing it with "" gives an empty Arrays.asList().
			if(references.equals(quote+quote)) {
				references = "";
			}
			
			// Applies the same filter to the same reference list as above, so the creation SQL
			// entries line up with the references; the cast assumes each accepted reference points
			// to a table-like element.
			String creations = database.getExportedTablesReferences().stream().filter(ref -> ReferenceUtil.isOK(ref))
					.map(ref -> ModelUtilities.prepareUserTextForCodegen(ModelCodegenUtils.getTableCreationSql((OMAbstractDatabaseTable) ref.getElement()))).collect(Collectors.joining(fieldSeparator, quote, quote));
				if(creations.equals(quote+quote)) {
					creations = "";
				}
							
			buf.append(exportFilePathStart);
			buf.append(ModelUtilities.prepareUserTextForCodegen(database.getExportExcelFileName()));
			buf.append(exportFileSetup);
			buf.append(creations);
			buf.append(exportTableListSeparator);
			buf.append(references);
			buf.append(exportTableListEnd);
		}
		
		buf.append(closingBraces);
		
		
		// The generated source always ends with a line separator after the final brace.
		buf.append(newline);
		
		
		return buf.toString();
	}
}
