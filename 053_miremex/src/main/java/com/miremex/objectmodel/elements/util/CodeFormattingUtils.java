package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.metadata.annotation.CodeKind;

import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

/**
 * Formats the Java code of model code properties with the Eclipse JDT formatter.
 */
public final class CodeFormattingUtils {

	private CodeFormattingUtils() {
	}

	/** A JDT formatter with the default Java options */
	public static CodeFormatter newCodeFormatter() {
		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.latestSupportedJavaVersion(), options);
		return ToolFactory.createCodeFormatter(options);
	}

	/**
	 * Formats the code as the given kind of code.
	 * @return the formatted code; code of a kind that is not Java text (types, implements lists, unknown) is returned as is
	 * @throws Exception if the code is not valid code of that kind
	 */
	public static String formatCode(CodeFormatter formatter, String code, CodeKind kind) throws Exception {
		if (code == null || code.trim().isEmpty())
			return code;
		int formatterKind;
		switch (kind) {
		case EXPRESSION:
			formatterKind = CodeFormatter.K_EXPRESSION;
			break;
		case STATEMENTS:
		case CONSTRUCTOR_CODE:
			formatterKind = CodeFormatter.K_STATEMENTS;
			break;
		case ADDITIONAL_EO_CLASS_CODE:
		case ADDITIONAL_CLASS_CODE:
		case CLASS_MEMBERS:
			formatterKind = CodeFormatter.K_CLASS_BODY_DECLARATIONS;
			break;
		case IMPORTS:
			formatterKind = CodeFormatter.K_COMPILATION_UNIT;
			break;
		default:
			return code;
		}
		TextEdit edit = formatter.format(formatterKind | CodeFormatter.F_INCLUDE_COMMENTS, code, 0, code.length(), 0, "\n"); //$NON-NLS-1$
		if (edit == null)
			throw new Exception("The code can not be formatted as " + kind); //$NON-NLS-1$
		IDocument document = new Document(code);
		edit.apply(document);
		return document.get();
	}
}
