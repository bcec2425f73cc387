/*
 * Parses generic parameter declarations such as "T extends Node<U>, U" by wrapping them in a
 * synthetic class source and running the JDT parser with GenericsProcessingVisitor. From the
 * collected names, first bounds and type arguments it derives default substitutions,
 * parameter-to-argument maps and a validity check. Bound expansion replaces each whole-word
 * parameter name with that parameter's own expanded bound, tracking the chain of names being
 * expanded so that cycles stop. The model-facing methods either fetch an IGenericParamHolder from
 * the workspace's GENERIC_PARAM manager or, for standalone objects, apply the object's own
 * substitutes word by word through PreprocessedSubstitutor. They also assemble full type names
 * like Name<A, B>.
 */
package com.miremex.util.generic;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.CodeParsingUtils;
import com.miremex.util.IGenericParamHolder;
import com.miremex.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;

public class GenericParamUtils {

	/**
	 * Lookarounds require only that no word character sits on either side, so T matches in
	 * "List<T>" but not in "Type". The name is quoted so any regex symbols in it match literally.
	 */
	private static Pattern toWordPattern(String string) {
		return Pattern.compile("(?<!\\w)" + Pattern.quote(string) + "(?!\\w)");
	}

	private GenericParamUtils() {
	}

	/**
	 * get default generic substitution for generic type. It does following: for
	 * substitute type it looks into generic definition. if substitute type
	 * contains other generic substitutes it computes transitive substitution
	 * 
	 * @param genericType generic expression like A, U extends Userr<A, B>, B
	 *            extends Edge<U, A>, C, T extends Node<Userr<A, B>>
	 * @return result substitution like Object, Userr<Object, Object>, Edge<Userr
	 *         <Object, Object>, Object>, Object, Node<Userr<Object,
	 *         Object>>
	 */
	public static String getDefaultSubstitution(String genericType) {
		// A blank declaration yields an empty string without calling the parser.
		if (genericType.trim().length() == 0) {
			return "";
		}

		// No substitutes are passed, so only names and first bounds are collected.
		GenericsProcessingVisitor visitor = processGenericParamsString(genericType, null);

		StringBuilder result = new StringBuilder();
		List<String> typeNames = visitor.getTypeNames();
		Map<String, String> typeExtensions = visitor.getTypeExtentions();
		// Compiled word patterns are shared across every parameter expanded in this call.
		Map<String, Pattern> cache = new HashMap<>();

		Iterator<String> iterator = typeNames.iterator();
		while (iterator.hasNext()) {
			String name = iterator.next();
			// Each name is expanded starting from its own first bound. For "A, B extends List<A>":
			// A has no bound and gives Object; B's "List<A>" has A replaced, giving "Object,
			// List<Object>".
			result.append(expandTypeExtensions(name, typeExtensions, typeExtensions.get(name), cache));
			if (iterator.hasNext()) {
				result.append(", ");
			}
		}

		return result.toString();
	}

	/**
	 * retrieves substituted types
	 * 
	 * @param typeDeclaration ex: <K, V>
	 * @param typeSubstitutes ex: <Cat, Dog>
	 * @param substitutedTypes output parameter: ex: K -> Cat, V -> Dog
	 */
	public static void getGenericSubstitutedTypes(String typeDeclaration,
			String typeSubstitutes,
			Map<String, String> substitutedTypes)
	{
		// A blank declaration leaves the output map untouched.
		if (typeDeclaration.trim().length() == 0){
			return;
		}

		// Both strings are parsed in one synthetic source, so the names and the arguments come
		// from one visitor in declaration order.
		GenericsProcessingVisitor visitor = processGenericParamsString(typeDeclaration, typeSubstitutes);
		List<String> typeNames = visitor.getTypeNames();
		List<String> typeSubstitutions = visitor.getTypeSubstitutions();
		for (int i = 0; i < typeNames.size(); ++i) {
			String typeName = typeNames.get(i);
			String typeSubstitution;
			// A missing argument maps to Object after a logged error; this covers fewer
			// substitutes than parameters or none parsed at all. Extra arguments are ignored. E.g.
			// "K, V" with "Cat" gives K -> Cat and V -> Object.
			if (typeSubstitutions != null && i < typeSubstitutions.size()) {
				typeSubstitution = typeSubstitutions.get(i);
			} else {
				Logger.error("GenericParamUtils.getGenericSubstitutedTypes(): Could not find a substitution for " + typeName);
				typeSubstitution = "Object";
			}
			substitutedTypes.put(typeName, typeSubstitution);
		}
	}

	/**
	 * Validates generic substitution
	 */
	public static boolean validateGenericSubstitution(String typeDeclaration, String typeSubstitutes) {
		// A blank declaration is invalid, whatever the substitutes are.
		if (typeDeclaration.trim().length() == 0) {
			return false;
		}

		GenericsProcessingVisitor visitor = processGenericParamsString(typeDeclaration, typeSubstitutes);

		List<String> typeNames = visitor.getTypeNames();
		List<String> typeSubstitutions = visitor.getTypeSubstitutions();
		// Only the counts are compared: the substitution is valid when the number of arguments
		// equals the number of declared parameters.
		if (typeSubstitutions == null || typeSubstitutions.size() != typeNames.size()) {
			return false;
		}

		return true;
	}

	/**
	 * Parse generic type string using java parser and return a visitor which
	 * holds the information about generics and their expansions
	 * 
	 * @param genericType generic parameters declaration, may be null
	 * @param typeSubstitutes passing this value leads to more java parsing but
	 *            allows computing typeSubstitutions
	 */
	public static GenericsProcessingVisitor processGenericParamsString(
			String genericType, String typeSubstitutes)
	{
		// Substitutes become a field of the synthetic class's own type, e.g. "Cat, Dog" turns into
		// "MyClass<Cat, Dog> c;", so the visitor can read them as type arguments.
		String fieldDeclaration = typeSubstitutes != null && !typeSubstitutes.isEmpty() ?
				"MyClass<" + typeSubstitutes + "> c;" : "";

		ASTNode ast;
		// Without a declaration, only the field text is parsed as class body declarations. With
		// one, a full class "public class MyClass<decl> {field}" is parsed so its type parameters
		// are visited too.
		if (null == genericType) {
			ast = CodeParsingUtils.parseASTForJava(ASTParser.K_CLASS_BODY_DECLARATIONS, fieldDeclaration);
		} else {
			StringBuilder compilationUnitSource = new StringBuilder();
			compilationUnitSource.append("public class MyClass<").append(genericType)
					.append("> {").append(fieldDeclaration).append("}");
			ast = CodeParsingUtils.parseJavaCompilationUnit(compilationUnitSource.toString());
		}

		GenericsProcessingVisitor visitor = new GenericsProcessingVisitor();
		ast.accept(visitor);
		return visitor;
	}

	/**
	 * type - initial type, by which loop search is done typeExtensions -
	 * mapping typename -> type expression (unspecified generic names: ex:
	 * T=null, X=T, Y=X, Z=Y) curExtension - extension expression (what to
	 * expand) ( may contain identifiers, found in typeExtensions )
	 */
	private static String expandTypeExtensions(String type, Map<String, String> typeExtensions, String curExtension, Map<String, Pattern> cache) {
		// The root type starts in the set, so a bound that leads back to it is reported as a loop.
		return expandTypeExtensions(type, typeExtensions, curExtension, cache, new HashSet<>(Collections.singleton(type)));
	}

	private static String expandTypeExtensions(String type, Map<String, String> typeExtensions, String curExtension, Map<String, Pattern> cache, Set<String> expanding) {
		// generic params without a bound are expanded to Object
		if (curExtension == null) {
			return "Object";
		}

		String resultExtension = curExtension;

		// For each declared parameter, every whole-word occurrence in the current text is replaced
		// by that parameter's recursively expanded bound.
		for (Map.Entry<String, String> typeMapping : typeExtensions.entrySet()) {
			String declaredType = typeMapping.getKey();
			String declaredTypeExtension = typeMapping.getValue();

			Pattern pattern = toWordPattern(declaredType);
			Pattern compiledPattern = cache.get(declaredType);
			if (compiledPattern == null) {
				compiledPattern = toWordPattern(declaredType);
				cache.put(declaredType, compiledPattern);
			}

			// The text is rescanned from the start after each replacement, because the replacement
			// shifts the offsets.
			while (true) {
				Matcher m = compiledPattern.matcher(resultExtension);
				if (!m.find()) {
					break;
				}

				String substitution;
				// A name already in the current chain means a cycle. For "X extends Y, Y extends
				// X", expanding X reaches Y, whose bound X is already in the chain and becomes
				// Error_Loop_Found; that result is used instead of recursing forever.
				if (expanding.contains(declaredType)){
					Logger.error("GenericParamUtils.getDefaultGenericSubstitution(): loop found in generic expressions, by type " + type);
					substitution = "Error_Loop_Found";
				} else {
					// The name is added before recursing and removed afterwards, so the set holds
					// only the current chain. A parameter used twice side by side, as in Map<A,
					// A>, is therefore expanded both times rather than flagged as a loop.
					expanding.add(declaredType);
					substitution = expandTypeExtensions(type, typeExtensions, declaredTypeExtension, cache, expanding);
					expanding.remove(declaredType);
				}

				resultExtension = resultExtension.substring(0, m.start())
						+ substitution + resultExtension.substring(m.end());
			}
		}

		return resultExtension;
	}

	public static OMActiveObjectClass getGenericParameterAOC(OMEmbeddedObject ee, String genericParameterName) {

		// An unresolved class reference gives null without consulting the manager.
		if (!ReferenceUtil.isOK(ee.getAocReference())) {
			return null;
		}

		IGenericParamHolder<OMEmbeddedObject> holder = analyzeGenerics(ee);
		final OMActiveObjectClass rootAOC = ee.getAocReference().getElement();
		return holder.getAOCFromName(rootAOC, ee, genericParameterName);
	}

	public static OMGenericParameterSubstitute getGenericParameterSubstitute(OMEmbeddedObject embObj, OMGenericParameter genericParam) {
		return analyzeGenerics(embObj).getGenericParameterValue(embObj, genericParam);
	}

	/**
	 * substitutes generic parameter in type of some other value for instance name
	 * @param typeExpression- such as List<MyElement>
	 * @param context
	 */
	public static String substituteGenericsForEO(String typeExpression, OMEmbeddedObject context) {
		// Ignored objects keep the expression unchanged.
		if (ModelUtilities.isIgnored(context))
			return typeExpression;

		IGenericParamHolder<OMEmbeddedObject> analyzer = analyzeGenerics(context);
		return analyzer.substituteGenericForType(typeExpression, context);
	}

	public static IGenericParamHolder<OMEmbeddedObject> analyzeGenerics(OMEmbeddedObject ee) {
		// The holder comes from the GENERIC_PARAM manager of the object's workspace, which the
		// cast requires to be an IGenericParamManager.
		return ((IGenericParamManager) ModelUtilities.getWorkspaceContext(ee)
				.getManager(WorkspaceManagerType.GENERIC_PARAM)).analyze(ee);
	}



	public static String substituteGenericsForStandaloneEO(String typeExpression, OMEmbeddedObject context) {
		// A null or blank expression defaults to Object.
		if ((typeExpression == null) || typeExpression.trim().length() == 0) {
			return "Object";
		}
		// A fresh substitutor is made per call, so its lazily compiled pattern covers only this
		// object's keys.
		PreprocessedSubstitutor substitutor = new PreprocessedSubstitutor();

		for (OMGenericParameterSubstitute gpv : context.getGenericParameterSubstitutes()) {
			// Substitutes with empty values are skipped, so those parameter names stay as written
			// in the expression.
			if (ModelUtilities.isEmpty(gpv.getValue())) {
				continue; // empty
			}
			OMGenericParameter gp = gpv.getGenericParameterReference().getElement();
			String key = ModelUtilities.getGenericTypeName(gp);
			String value = gpv.getValue().getCode();
			substitutor.mapping.put(key, value);
		}
		return substitutor.process(typeExpression);
	}

	public static IStringCodeValue getActualValue(OMGenericParameterSubstitute genericParameter) {
		// The owning embedded object is the parent when there is one, otherwise the one from
		// getEmbeddedObjectOfTmpGPS.
		OMEmbeddedObject ee = genericParameter.getParent() != null ?
				(OMEmbeddedObject) genericParameter.getParent() :
				genericParameter.getEmbeddedObjectOfTmpGPS();

		// Empty code is returned unless the object's class is resolved, generic and declares at
		// least one generic parameter.
		if (ee == null ||
				!(ee.getAocReference().isResolved() && ee.getAocReference().getElement().isGeneric() && !(ee.getAocReference().getElement().getGenericParameters().isEmpty())))
			return new CodeValue("");

		final IStringCodeValue currentValue = genericParameter.getValue();
		// An explicit non-empty value takes precedence over any default.
		if (!ModelUtilities.isEmpty(currentValue))
			return currentValue;

		OMItemReference<OMGenericParameterSubstitute> reference = genericParameter.getGenericParameterReference();
		if (reference == null || !reference.isResolved())
			return new CodeValue("");

		OMGenericParameter gp = reference.getElement();
		// An agent generic type takes the value of the substitute found through the analyzed
		// holder. When no value is found, it falls back to the literal Agent type and logs an
		// error.
		if (gp.isAgentGenericType()) {
			OMGenericParameterSubstitute genericElement = getGenericParameterSubstitute(ee, gp);
			IStringCodeValue agentType = genericElement != null ? genericElement.getValue() : null;
			if (agentType == null) {
				Logger.error("can not substitute geneneric types in %s (%s of %s)", ee, ModelUtilities.getContainer(ee), ModelUtilities.getModel(ee));
				agentType = new CodeValue("Agent");
			}
			return agentType;
		}
		// Other parameters use their declared default, expanded with getDefaultSubstitution so
		// that unbound names become Object.
		IStringCodeValue defaultSubstitute = reference.getElement().getValue();
		if (defaultSubstitute == null || StringUtilities.isEmpty(defaultSubstitute.getCode()))
			return new CodeValue("");
		else {
			String substitute = getDefaultSubstitution(defaultSubstitute.getCode());
			return new CodeValue(substitute);
		}
	}

	public static String getGenericParameterSubstitutesString(OMEmbeddedObject ee) {
		// Actual values are joined in substitute order, e.g. "Cat, Dog".
		return StringUtilities.join(ee.getGenericParameterSubstitutes(), item -> getActualValue(item).getCode(), ", ");
	}

	public static String getFullJavaTypeName(OMEmbeddedObject ee) {
		OMClassReference classReference = ee.getAocReference();
		// Arguments are appended only for a resolved generic class with at least one substitute,
		// giving e.g. Box<Cat>; otherwise the result is just the element name.
		return classReference.getElementName()
				+ (classReference.isResolved() && classReference.getElement().isGeneric() && ee.getGenericParameterSubstitutes().size() > 0 ?
				"<" + getGenericParameterSubstitutesString(ee) + ">" :
				"");
	}
}
