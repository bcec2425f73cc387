package com.miremex.ui;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 
 * Builds the import section of generated model classes.
 * */
public class ImportHeaderBuilder {
	/**
	 * Read only while an instance is being built. withLineSeparator sets it and then clears it
	 * around a single constructor call, so each instance keeps the separator it was created with.
	 */
	protected static String lineSeparatorOverride;
	
	/**
	 * Every field below builds on this value, and Java field initialisers run top to bottom, so
	 * those fields must stay after this line.
	 */
	public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

	protected final String importPrefix = "import "; //$NON-NLS-1$
	/**
	 * Each plain import ends with the separator, so the next import starts on its own line.
	 */
	protected final String importSuffix = ";"+lineSeparator; //$NON-NLS-1$
	/**
	 * The two leading separators leave a blank line between the plain imports and the static
	 * imports.
	 */
	protected final String staticImportsHeader = lineSeparator+lineSeparator+
					"import static java.lang.Math.*;"+lineSeparator+ //$NON-NLS-1$
					"import static com.miremex.engine.UtilitiesArray.*;"+lineSeparator+ //$NON-NLS-1$
					"import static com.miremex.engine.UtilitiesCollection.*;"+lineSeparator+ //$NON-NLS-1$
					"import static com.miremex.engine.presentation.UtilitiesColor.*;"+lineSeparator+
					"import static com.miremex.engine.HyperArray.*;"+lineSeparator; //$NON-NLS-1$         //$NON-NLS-2$
	/**
	 * The separator goes before each package import, not after it, so the line break appended
	 * after the loop is what ends the last one.
	 */
	protected final String packageImportHeader = lineSeparator + "import "; //$NON-NLS-1$
	protected final String wildcardSuffix = ".*;";
	protected final String lineBreak = lineSeparator;
	/** code that goes prior to import instruction */
	protected final String packageImportPrefix = lineSeparator+"import "; //$NON-NLS-1$
	protected final String packageWildcardSuffix = ".*;"; //$NON-NLS-1$
	protected final String trailingLineBreak = lineSeparator;
	protected final String staticImportPrefix = lineSeparator + "import static "; //$NON-NLS-1$
	protected final String hyperArraysSuffix = ".HyperArrays.*;"+lineSeparator; //$NON-NLS-1$
	protected final String databaseImportPrefix = lineSeparator+"import com.querydsl.core.Tuple;"+lineSeparator+"import com.querydsl.sql.SQLBindings;"+lineSeparator+"import static "; //$NON-NLS-1$      //$NON-NLS-2$
	protected final String packageSeparator = ".";
	protected final String databaseSuffix = ".*;"+lineSeparator; //$NON-NLS-1$ //$NON-NLS-2$	
	protected final String optionsImportPrefix = lineSeparator + "import static "; //$NON-NLS-1$
	protected final String memberSeparator = ".";
	protected final String wildcardEnd = ".*;";
	protected final String endLineBreak = lineSeparator;
	
	/** An instance of this class which line separator corresponds to the default one defined by System.getProperties().getProperty("line.separator") */
	public static final ImportHeaderBuilder defaultInstance = new ImportHeaderBuilder();
	
	/** Create instance of this class with a custom line separator. */
	public static synchronized ImportHeaderBuilder withLineSeparator(String overrideLineSeparator) {
		// The override is static, so only the constructor called next sees it. The method is
		// synchronized so that two concurrent calls cannot swap separators. Resetting it to null
		// makes later plain constructions use the system separator again.
		lineSeparatorOverride = overrideLineSeparator;
		ImportHeaderBuilder b = new ImportHeaderBuilder();
		lineSeparatorOverride = null;
		return b;
	}
	
	/**
	 * Builds the import section for the given model, skipping imports whose simple name equals the class name
	 * @param model
	 * @param className
	 * @return
	 */
	public String buildImports(Model model, String className) {
		// Captured by the local Checkpoint class, so this variable must stay effectively final.
		StringBuffer importBuffer = new StringBuffer(); 
		
		// removes a section again if nothing was marked to keep since the last mark
		class Checkpoint {
			/**
			 * Buffer length at the last mark. Everything appended after it is deleted by
			 * discardUnkept unless keep() was called.
			 */
			int indexOfCheckPoint = 0; 
			boolean keep = false;
			
			void markPos(){		
				indexOfCheckPoint = importBuffer.length(); 
				keep = false;
			}
			void keep()		{	keep = true;}
			/**
			 * Returns whether the section was kept, then marks the current end so the next section
			 * starts fresh.
			 */
			boolean discardUnkept() 	{					
				boolean ret = keep;
				if(!keep){
					importBuffer.delete(indexOfCheckPoint, importBuffer.length());
				}	
				markPos();
				return ret;			
			}			
		}
		Checkpoint checkpoint = new Checkpoint();
		
		// ----------------- GENERATING IMPORTS -----------------
		List<String> importStrings = new ArrayList<String>(
				Arrays.asList( new String[] 
							{
								 "java.io.Serializable" //$NON-NLS-1$
								,"java.sql.Connection" //$NON-NLS-1$
								,"java.sql.SQLException" //$NON-NLS-1$
								,"java.util.ArrayDeque" //$NON-NLS-1$
								,"java.util.ArrayList" //$NON-NLS-1$
								,"java.util.Arrays" //$NON-NLS-1$
								,"java.util.Calendar" //$NON-NLS-1$
								,"java.util.Collection" //$NON-NLS-1$
								,"java.util.Collections" //$NON-NLS-1$
								,"java.util.Comparator" //$NON-NLS-1$
								,"java.util.Currency" //$NON-NLS-1$
								,"java.util.Date" //$NON-NLS-1$
								,"java.util.Enumeration" //$NON-NLS-1$
								,"java.util.HashMap" //$NON-NLS-1$
								,"java.util.HashSet" //$NON-NLS-1$
								,"java.util.Hashtable" //$NON-NLS-1$
								,"java.util.Iterator" //$NON-NLS-1$
								,"java.util.LinkedHashMap" //$NON-NLS-1$
								,"java.util.LinkedHashSet" //$NON-NLS-1$
								,"java.util.LinkedList" //$NON-NLS-1$
								,"java.util.List" //$NON-NLS-1$
								,"java.util.ListIterator" //$NON-NLS-1$
								,"java.util.Locale" //$NON-NLS-1$
								,"java.util.Map" //$NON-NLS-1$
								,"java.util.PriorityQueue" //$NON-NLS-1$
								,"java.util.Random" //$NON-NLS-1$
								,"java.util.Set" //$NON-NLS-1$
								,"java.util.SortedMap" //$NON-NLS-1$
								,"java.util.SortedSet" //$NON-NLS-1$
								,"java.util.Stack" //$NON-NLS-1$
								,"java.util.Timer" //$NON-NLS-1$
								,"java.util.TreeMap" //$NON-NLS-1$
								,"java.util.TreeSet" //$NON-NLS-1$
								,"java.util.Vector" //$NON-NLS-1$
								,"java.awt.Color" //$NON-NLS-1$
								,"java.awt.Font" //$NON-NLS-1$
								,"com.miremex.engine.connectivity.ResultSet" //$NON-NLS-1$
								,"com.miremex.engine.connectivity.Statement" //$NON-NLS-1$
								,"com.miremex.engine.elements.*" //$NON-NLS-1$
							}));
			// Like the fixed entries above, these are left out when their simple name equals
			// className.
			importStrings.add("com.miremex.engine.markup.Network"); //$NON-NLS-1$
			importStrings.add("com.miremex.engine.Position"); //$NON-NLS-1$
			importStrings.add("com.miremex.engine.markup.PedFlowStatistics"); //$NON-NLS-1$
			importStrings.add("com.miremex.engine.markup.DensityMap"); //$NON-NLS-1$
		
			// The text after the last dot is compared. For the "com.miremex.engine.elements.*"
			// entry that text is "*", so that entry is kept for any valid class name.
			for( String importString : importStrings){
				// same simple name as the generated class
				// e.g. a model named "Network", "PedFlowStatistics", "DensityMap"...
				if( importString.substring( importString.lastIndexOf('.')+1).equals(className)){
					continue;
				}
				importBuffer.append(importPrefix);
				importBuffer.append(importString);
				importBuffer.append(importSuffix);
			}
			
			// ----------------- GENERATING STATIC IMPORT -----------------
			importBuffer.append(staticImportsHeader);
			
			// ----------------- GENERATING IMPORT FOR EACH GENERATED_ENGINE_IMPORTED_PACKAGE -----------------
			for (String generated_engine_imported_package : ModelUtilities.GENERATED_ENGINE_IMPORTED_PACKAGES){
				importBuffer.append(packageImportHeader);
				importBuffer.append(generated_engine_imported_package);
				importBuffer.append(packageWildcardSuffix);
			}
			// Ends the last engine package import line.
			importBuffer.append(lineBreak);
			
			// ----------------- GENERATING IMPORTS FOR RESOLVED MODULES -----------------
			checkpoint.markPos();
			
			for(OMPackageReference<?> pModuleRef : model.getDependencies()){
				// The element is cast to IModule only for resolved references.
				if (pModuleRef.isResolved()){
					checkpoint.keep();
					importBuffer.append(packageImportPrefix);	
					importBuffer.append(((IModule)pModuleRef.getElement()).getJavaPackageName());
					importBuffer.append(packageWildcardSuffix);
				}
			}
			// Appended before discardUnkept so that it is removed together with an empty section.
			importBuffer.append(trailingLineBreak); 
			checkpoint.discardUnkept();
			
			
			// ----------------- GENERATING DIMENSION IMPORTS -----------------
			if (ModelCodegenUtils.hasIncludedElement(model.getDimensions())) {
				importBuffer.append(staticImportPrefix);	
				importBuffer.append(model.getJavaPackageName()); 
				importBuffer.append(hyperArraysSuffix); 
			}		
			
			// ----------------- GENERATING DATABASE IMPORTS -----------------
			if( MiremexWorkspace.getWorkspace().getDatabaseManager().isDatabaseUsed(model) ) {	
				// This prefix also carries the Tuple and SQLBindings imports, so those appear only
				// for models that use the database.
				importBuffer.append(databaseImportPrefix);
				importBuffer.append(model.getJavaPackageName() );
				importBuffer.append( packageSeparator );
				importBuffer.append( "DBDescriptor" ); //$NON-NLS-1$
				importBuffer.append( databaseSuffix );
			}

			// ----------------- GENERATING IMPORTS FOR OPTIONS LISTS -----------------
			checkpoint.markPos();
			for (OMOptionsList optionsList : model.getOptionsLists()) {
	            if( optionsList.isExcludeFromBuild() ){
	            	continue;
	            }
				checkpoint.keep();
				importBuffer.append(optionsImportPrefix); 
				importBuffer.append(model.getJavaPackageName() );
				importBuffer.append( memberSeparator );
				// For example, package "p" and list "Colors" give "import static p.Colors.*;".
				importBuffer.append( optionsList.getName() );
				importBuffer.append( wildcardEnd );
			}	
			importBuffer.append(endLineBreak);
			checkpoint.discardUnkept();
		
		return importBuffer.toString();
	}
}
