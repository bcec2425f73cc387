/*
 * Builds the completion-stub generator for embedded objects as one composite template.
 * Non-replicated objects yield only a field. Replicated ones also get an index-access method, a
 * remove method and add methods, and, when they have statistics, a custom class extending their
 * collection type. Type names come from getEOType and getCollectionTypeName, and add-method
 * parameters come from getParameters. These helpers substitute generic types through the generic
 * parameter holder shared on CompletionStub.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.completionstub.CompletionStub;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EmbeddedObjectProposals implements StubProvider<OMEmbeddedObject> {
	/**
	 * This is the single "int index" parameter of the index-access method stub, and the same
	 * instance serves every object because it holds nothing object-specific.
	 */
	private final ITypedElement indexElement = CodegenHelpers.createTypedElement("int", "index");

	@Override
	@SuppressWarnings("unchecked")
	public CodeWriter<OMEmbeddedObject> createGenerator() {
		// The field type is chosen in three cases. A non-replicated object uses its own type. A
		// replicated one without statistics uses its collection type, so constant C and type Agent
		// give C<Agent>. A replicated one with statistics uses the generated custom class, which
		// the final ClassTemplate declares over the collection type with a constructor calling
		// super(null). Only replicated fields get the POPULATION proposal annotation. The
		// parameterised add method also requires a match in getParameters, whose stream is rebuilt
		// for each use.
		return new CompositeTemplate<>(
				new FieldTemplate<OMEmbeddedObject>(object -> !ModelUtilities.isReplicated(object) 
						? getEOType(object)
						: object.getStatistics().isEmpty() 
							? getCollectionTypeName(object)
							: CommonCodegenUtils.getGeneratedReplicatedEOCustomClassName(object), CodeGenUtils.publicAccessGetter)
				.addSubTemplates(
						CodegenHelpers.CUSTOM_MODIFIER_WRITER,
						new FilteredStubWriter<OMEmbeddedObject>(
								(object, builder) -> builder.append(
										"@MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = \"")
									.append(ModelUtilities.prepareUserTextForCodegen(getEOType(object)))
									.append("\")")
									.append(CodegenHelpers.NEWLINE)
								).setFilter(ModelUtilities::isReplicated)
					).build(),
				new MethodStubBuilder<OMEmbeddedObject>(
						EmbeddedObjectProposals::getEOType,
						CodeGenUtils.publicAccessGetter,
						object -> Stream.of(indexElement)
					).onlyWhen(ModelUtilities::isReplicated)
					 .withDocComment(object -> String.format("Returns the agent element at the specified position in %s population."
							 + CodegenHelpers.NEWLINE + "@see com.miremex.engine.AgentList#get(int)", object.getName())),
				new MethodStubBuilder<OMEmbeddedObject>(
						CodeGenUtils.booleanTypeGetter,
						CodeGenUtils.publicAccessGetter,
						object -> Stream.of(CodegenHelpers.createTypedElement(getEOType(object), "object"))
					).setNameGetter(object -> "remove_" + object.getName())
						.withDocComment(object -> String.format(CodegenNames.REMOVE_DESCRIPTION, object.getName())
							+ CodegenHelpers.NEWLINE + CodegenNames.REMOVE_DOC_HEADER + CodegenHelpers.NEWLINE
							+ "@param object "
							+ String.format(CodegenNames.REMOVE_PARAM_DOC, object.getName()) + CodegenHelpers.NEWLINE
							+ "@return " + String.format(CodegenNames.REMOVE_RETURN_DOC, object.getName()))
						.onlyWhen(ModelUtilities::isReplicated),
				new MethodStubBuilder<OMEmbeddedObject>(
						EmbeddedObjectProposals::getEOType,
						CodeGenUtils.publicAccessGetter,
						CodeGenUtils.noChildrenGetter
					).setNameGetter(object -> "add_" + object.getName())
					 .withDocComment(object -> String.format(CodegenNames.ADD_DESCRIPTION, object.getName()) 
							 + CodegenHelpers.NEWLINE + "@return " + CodegenNames.ADD_RETURN_DOC)
					.onlyWhen(ModelUtilities::isReplicated),
				new MethodStubBuilder<OMEmbeddedObject>(
						EmbeddedObjectProposals::getEOType,
						CodeGenUtils.publicAccessGetter,
						EmbeddedObjectProposals::getParameters
					).setNameGetter(object -> "add_" + object.getName())
					 .withDocComment(object -> String.format(CodegenNames.ADD_DESCRIPTION, object.getName()) 
							 + CodegenHelpers.NEWLINE + CodegenNames.ADD_PARAMS_HEADER
							 + getParameters(object).map(p -> CodegenHelpers.NEWLINE + "@param " + p.getName()).collect(Collectors.joining())
							 + CodegenHelpers.NEWLINE + String.format(CodegenNames.ADD_OBJECT_DOC, object.getName()) + CodegenHelpers.NEWLINE
							 + "@return " + CodegenNames.ADD_RETURN_DOC
						 )
					.onlyWhen(object -> 
							 ModelUtilities.isReplicated(object)
							 && getParameters(object).anyMatch(CodeGenUtils.alwaysTrueAny)),
				new ClassTemplate<OMEmbeddedObject>()
					.setNameGetter(CommonCodegenUtils::getGeneratedReplicatedEOCustomClassName)
					.setSuperclassGetter(EmbeddedObjectProposals::getCollectionTypeName)
					.setInnerElementsGetter(object -> object.getStatistics().stream())
					.setAbstractTest(CodeGenUtils.alwaysTrue)
					.setSubTemplates(new FilteredStubWriter<OMEmbeddedObject>(
							(object, builder) -> builder.append(CommonCodegenUtils.getGeneratedReplicatedEOCustomClassName(object)).append("() { super(null); }")
					)).setFilter(object -> 
						ModelUtilities.isReplicated(object)
						&& !object.getStatistics().isEmpty()
					)
		);
	}

	/**
	 * @return Parameters of the agent type, with generic parameter types substituted.
	 */
	private static Stream<? extends ITypedElement> getParameters(OMEmbeddedObject object) {
		// The referenced element must be an OMActiveObjectClass, or this cast throws
		// ClassCastException. Each call builds a new stream. That matters because the generator
		// calls this method separately for the stub's parameters, its doc comment and its filter,
		// and a stream can be consumed only once.
		final OMActiveObjectClass anotherAll = (OMActiveObjectClass) object.getAocReference().getElement();

        final Stream<OMParameter> parameters = ModelCodegenUtils.streamNonMethodParameters(anotherAll);
        // Substitution runs only for generic classes that declare generic parameters. Otherwise
        // the non-method parameters pass through unchanged. The map is lazy, so it runs only when
        // the caller consumes the stream.
        if (anotherAll.isGeneric() && !anotherAll.getGenericParameters().isEmpty()) {
        	return parameters.map(p -> {
            	final String parType = ModelUtilities.getGeneratedType(p);
            	final String replacedType = CompletionStub.genericParamHolder.substituteGenericForType(parType, object);
            	// When the type is unchanged, the original parameter object is kept. When it
            	// changes, a new typed element is created with the same name and the substituted
            	// type.
            	if (replacedType.equals(parType)) {
            		// default type == type
            		return p;
            	}
        		return CodegenHelpers.createTypedElement(replacedType, p.getName());
        	});
        }
        return parameters;
	}

	/**
	 * Resolves the agent type name with its generic parameters substituted for this object, using
	 * the same holder that getParameters uses.
	 */
	private static String getEOType(OMEmbeddedObject object) {
		return CommonCodegenUtils.generateEOType(object, CompletionStub.genericParamHolder);
	}

	/**
	 * Joins the engine constant for the object's collection type with the element type in angle
	 * brackets. For example, constant C and element type Agent yield "C<Agent>".
	 */
	private static String getCollectionTypeName(OMEmbeddedObject object) {
		return new StringBuilder(String.valueOf(EngineConstantEnums.getEngineConstant(object.getCollectionType())))
			.append("<").append(getEOType(object)).append(">")
			.toString();
	}
}
