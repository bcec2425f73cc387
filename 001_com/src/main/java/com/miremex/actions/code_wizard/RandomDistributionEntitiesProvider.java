/*
 * Builds the list of random-distribution entities by walking, through the Eclipse Java model, the
 * methods of each class in utilityClasses and keeping only those annotated MiremexStandardAPI. For
 * each kept method it reads the annotation values, maps the return type to a distribution type,
 * and builds one double or int parameter descriptor per argument, seeded with any default from the
 * Parameter annotation. It then looks up the same method by reflection to attach validators from
 * runtime annotations, and pulls a description out of the method's Javadoc HTML. The static
 * initializer fills utilityTypes first, and getEntities depends on it.
 */
package com.miremex.actions.code_wizard;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.annotation.code_wizard.MiremexStandardAPI;
import com.miremex.engine.internal.annotation.code_wizard.DoubleRandomDistributionParameterDescriptor;
import com.miremex.engine.internal.annotation.code_wizard.IFieldValidator;
import com.miremex.engine.internal.annotation.code_wizard.IntegerRandomDistributionParameterDescriptor;
import com.miremex.engine.internal.annotation.code_wizard.Parameter;
import com.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;
import com.miremex.engine.internal.annotation.code_wizard.RandomDistributionParameterDescriptor;
import com.miremex.engine.internal.annotation.code_wizard.RandomDistributionType;
import com.miremex.engine.internal.annotation.code_wizard.SelectedByDefault;
import com.miremex.engine.internal.annotation.code_wizard.ValidatorEnum;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class RandomDistributionEntitiesProvider {

	/**
	 * Classes to scan; utilityClasses[i] and utilityTypes[i] describe the same class, so both
	 * arrays must keep the same order and length.
	 */
	private static Class<?>[] utilityClasses = new Class[] {Utilities.class};

	/**
	 * Left null when the workspace has no models at class-load time, in which case getEntities
	 * returns an empty list.
	 */
	private static IType[] utilityTypes = null;

	static {
		Collection<Model> models = MiremexWorkspace.getWorkspace().getModels();
		if(!models.isEmpty()){
			utilityTypes = new IType[utilityClasses.length];
			// Types are resolved only in the first model's Java project.
			IJavaProject iJavaProject = models.iterator().next().getJavaProject();
			for (int i = 0; i < utilityClasses.length; i++) {
				try {
					utilityTypes[i] = iJavaProject.findType(utilityClasses[i].getCanonicalName());
				} catch (JavaModelException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static List<RandomDistributionEntity> getEntities() {
		List<RandomDistributionEntity> entities = new ArrayList<>();
		try {

			if (utilityTypes == null) return entities;

			// A single agent is shared by every entity built in this call.
			Agent agent = new Agent(new Engine(), null, null);

			for (int i = 0; i < utilityTypes.length; i++) {

				IMethod[] methods = utilityTypes[i].getMethods();

				for (IMethod method : methods) {

					boolean isMiremexStandardAPI = false;
					boolean truncated = false;
					String readableName = null;
					for (IAnnotation ann : method.getAnnotations()) {
						if (ann.getElementName().equals(MiremexStandardAPI.class.getName())) {
							isMiremexStandardAPI = true;
							for (IMemberValuePair mv : ann.getMemberValuePairs()) {
								if (mv.getMemberName().equals("truncated")) {
									// When a member is not given in source, truncated stays false
									// and readableName stays null.
									truncated = (boolean) mv.getValue();
								}
								if (mv.getMemberName().equals("readableName")) {
									readableName = (String) mv.getValue();
								}
							}
							break;
						}
					}

					if (!isMiremexStandardAPI) continue;

					boolean selectedByDefault = false;
					for (IAnnotation ann : method.getAnnotations()) {
						if (SelectedByDefault.class.getName().equals(ann.getElementName())) {
							selectedByDefault = true;
							break;
						}
					}

					String name = method.getElementName();
					String signature = method.getReturnType();
					// Type signatures from the Java model map as follows: "Z" (boolean) gives
					// BOOLEAN, "I" (int) gives DISCRETE, and anything else, e.g. "D" (double),
					// gives CONTINUOUS.
					RandomDistributionType distType = signature.equals("Z") ? RandomDistributionType.BOOLEAN : signature.equals("I") ? RandomDistributionType.DISCRETE : RandomDistributionType.CONTINUOUS;

					ILocalVariable[] parameters = method.getParameters();
					String[] names = method.getParameterNames();

					List<RandomDistributionParameterDescriptor<?>> params = new ArrayList<>(parameters.length);
					// Collects the reflective parameter types for getDeclaredMethod below. Only
					// double.class and int.class are produced, so any non-double parameter is
					// treated as int.
					Class<?>[] parameterTypes = new Class<?>[parameters.length];
					for (int j = 0; j < parameters.length; j++) {

						ILocalVariable iLocalVariable = parameters[j];
						// Stays null unless the parameter has a Parameter annotation with a
						// defaultValue member.
						String dv = null;

						for (IAnnotation ann : iLocalVariable.getAnnotations()) {
							if (ann.getElementName().equals(Parameter.class.getName())) {
								for (IMemberValuePair mv : ann.getMemberValuePairs()) {
									if (mv.getMemberName().equals("defaultValue")) {
										dv= (String) mv.getValue();
									}
								}
								break;
							}
						}

						Class<?> clazz = null;
						if (iLocalVariable.getTypeSignature().equals("D")) {

							DoubleRandomDistributionParameterDescriptor param = new DoubleRandomDistributionParameterDescriptor(names[j], iLocalVariable.getAttachedJavadoc(null));
							if(dv != null){
								param.setValue(param.valueOf(dv));
							}

							params.add(param);
							clazz = double.class;
						} else {

							IntegerRandomDistributionParameterDescriptor param = new IntegerRandomDistributionParameterDescriptor(names[j], iLocalVariable.getAttachedJavadoc(null));
							if(dv != null){
								param.setValue(param.valueOf(dv));
							}
							params.add(param);
							clazz = int.class;
						}
						parameterTypes[j] = clazz;
					}

					// Finds the compiled twin of the source method by name and primitive parameter
					// types. A mismatch throws NoSuchMethodException, which ends the whole scan.
					Method m = utilityClasses[i].getDeclaredMethod(name, parameterTypes);

					// Index k of this array and params.get(k) refer to the same argument, because
					// both follow declaration order.
					Annotation[][] parameterAnnotations = m.getParameterAnnotations();

					//validators
					for(int k = 0; k < parameterAnnotations.length; k++) {
						fillValidator(params.get(k), parameterAnnotations[k]);
					}

					String util = method.getAttachedJavadoc(null);
					String info;

					if(util == null){
						info = "";
					} else{
						info = "";
						// Captures the Javadoc text from the description block's opening div up to
						// the "Returns" label. Javadoc without a Returns section does not match,
						// so info stays empty.
						Pattern pattern = Pattern.compile("<div class=\"block\">(.*?)<dt><span class=\"returnLabel\">Returns", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
						Matcher matcher = pattern.matcher(util);
						if(matcher.find()){
							info += matcher.group(1);
						}
						info = info.replaceAll("<a.*?>(.*?)</a>", "$1"); //strip link tags, keep their text
					}

					entities.add(new RandomDistributionEntity(agent, params, name, info, m, truncated, readableName, distType, selectedByDefault));
				}


			}

		} catch (JavaModelException e) {
			// Any caught exception stops both loops, and the entities gathered before it are still
			// returned.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return entities;
	}

	/**
	 * Copies each ValidatorEnum of the Parameter annotation, in order, into validator objects on
	 * the descriptor. If no Parameter annotation is present, the descriptor receives null rather
	 * than an empty array.
	 */
	protected static <T> void fillValidator(RandomDistributionParameterDescriptor<T> parameterDescriptor, Annotation[] annotations) {

		IFieldValidator[] validators = null;
		for(int j = 0; j < annotations.length; j ++) {

			if (annotations[j].annotationType().equals(Parameter.class)) {
				ValidatorEnum[] ves = ((Parameter)annotations[j]).validator();

				validators = new IFieldValidator[ves.length];
				for(int k = 0; k < ves.length; k++) {
					validators[k] = ves[k].getValidator();
				}

			}
		}
		parameterDescriptor.setValidators(validators);

	}


}
