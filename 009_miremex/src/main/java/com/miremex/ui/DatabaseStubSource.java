/*
 * Produces the stub for a database element in two parts: a package declaration with a fixed set of
 * imports, then a container description whose inner elements are the database's tables followed by
 * its views.
 */
package com.miremex.ui;

import static com.miremex.ui.CodegenHelpers.containerDescriptor;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;

import java.util.stream.Stream;

/**
 * Template for generating database stub source.
 */
public class DatabaseStubSource implements StubProvider<OMMireMexDatabase> {
	private static class DatabaseImportWriter extends ElementDescriber<OMMireMexDatabase> {
		/**
		 * Each entry becomes one import line, written in array order right after the package line.
		 */
		private static String[] imports = new String[]{"com.querydsl.core.types.dsl.*", "com.querydsl.core.types.Path"}; //$NON-NLS-1$ //$NON-NLS-2$

		@Override
		protected void write(OMMireMexDatabase el, StringBuilder sb, CodeWriter<OMAbstractModelElement> elementWriter) {
			FileHeaderTemplate.writePackage(sb, CodeGenUtils.packageNameOf(el));
			for (String imp:imports) {
				sb.append("import ").append(imp).append(";").append(CodegenHelpers.NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}		
		
	}

	@Override
	public CodeWriter<OMMireMexDatabase> createGenerator() {
		// Stream.concat keeps every table ahead of every view, so table stubs always come first in
		// the output.
		return new CompositeTemplate<>(
				new DatabaseImportWriter(),
				CodegenHelpers.<OMMireMexDatabase>containerDescriptor().setInnerElementsGetter(db -> Stream.concat(db.getTables().stream(), db.getViews().stream())));
	}
}
