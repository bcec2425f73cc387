/*
 * Menu action that, when the first selected item is a library, rewrites property values on the
 * active object classes of that library's model so they are ready to be built as blocks, printing
 * diagnostics to the console along the way. prepareLibrary gathers each change as a command
 * through addPropertyChange, which skips values already in place and appends related commands. All
 * gathered commands then run on the workspace command stack as one compound command. The other
 * private helpers print reports about a model or check its ports.
 */
package com.miremex.actions.model;

import static com.miremex.engine.UtilitiesCollection.streamOfElements;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.commands.RelatedCommandsFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

public class PrepareLibraryBlocksAction extends AbstractSelectionListenerAction {

	public PrepareLibraryBlocksAction(IWorkbenchWindow context) {
		super(context);
		setText("Prepare library blocks");
	}

	@Override
	public void run() {
		// Only the first element of a structured selection counts; any other selection does
		// nothing.
		if(actualSelecton instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection)actualSelecton).getFirstElement();
			if(first instanceof Library) {
				prepareLibrary((Library) first);
			}
		}
	}

	/**
	 * Queues changes in a fixed order; because addPropertyChange compares against the model and
	 * not against earlier queued commands, a later command for the same element and property
	 * executes after an earlier one and its value wins.
	 */
	private void prepareLibrary(Library library) {
		Model model = library.getModel();
		// Runs before any command is queued, so it reports the state the library had before this
		// action.
		reportExcludedMembers(model);
		Boolean defaultValue = Boolean.FALSE;
		Collection<ActiveObjectClass> aocs = model.getActiveObjectClasses();
		// Simple names of the model's classes, Java classes and option lists; parameter and
		// argument types equal to one of these are later qualified with the model package.
		Set<String> blocksNames = UtilitiesCollection.streamOfElements(aocs, model.getJavaClasses(), model.getOptionsLists())
			.map( e-> e.getName())
			.collect(Collectors.toSet());


		List<ICommand> commands = new ArrayList<>();
		// The container links, agent links and scale of each class are excluded from build.
		aocs.stream()
			.flatMap(
				aoc-> Stream.concat(
					streamOfElements(aoc.getContainerLinks(), aoc.getAgentLinks()),
					Stream.of(aoc.getScale())
				)
			)
			.forEach(e->addPropertyChange(e, "Exclude From Build", Boolean.TRUE, commands));


		// Parameters that are not hidden API are shown regardless of access; functions and
		// variables only when public and not hidden API.
		aocs.stream()
			.flatMap(
					aoc-> streamOfElements(
							aoc.getParameters().stream().filter(
									p-> !(p instanceof ICustomModifierCode && ModelUtilities.isHiddenAPI((ICustomModifierCode)p))),
							aoc.getFunctions().stream().filter(
									f->!isHiddenFunction(f) && !ModelUtilities.isHiddenAPI(f)),
							aoc.getPlainVariables().stream().filter(
									f-> f.getAccessType()==AccessTypeEnum.publicAccess && !ModelUtilities.isHiddenAPI(f)),
							aoc.getCollectionVariables().stream().filter(
									f-> f.getAccessType()==AccessTypeEnum.publicAccess && !ModelUtilities.isHiddenAPI(f))
					)
			)
			.forEach(e->addPropertyChange(e, "Show At Runtime", Boolean.TRUE, commands));

		// Hidden-API children, non-public functions and variables, and every embedded object,
		// connector, event, dynamic event and statechart element are hidden at runtime, using the
		// FALSE held in defaultValue.
		aocs.stream()
			.flatMap(aoc->
				streamOfElements(
						aoc.getChildren().stream().filter(g->g instanceof ICustomModifierCode && ModelUtilities.isHiddenAPI((ICustomModifierCode)g)),
						aoc.getFunctions().stream().filter(f->isHiddenFunction(f)),
						aoc.getPlainVariables().stream().filter(f-> f.getAccessType()!=AccessTypeEnum.publicAccess),
                        aoc.getCollectionVariables().stream().filter(f-> f.getAccessType()!=AccessTypeEnum.publicAccess),
						aoc.getEmbeddedObjects().stream(),
						aoc.getConnectors().stream(),
						aoc.getEvents().stream(),
						aoc.getDynamicEvents().stream(),
						aoc.getStateChartElements().stream()
				)
			)
			.forEach(e->addPropertyChange(e, "Show At Runtime", defaultValue, commands));

		// Report only: parameters and visible functions of the library's own entries whose
		// description is blank are printed, and no command is added.
		library
			.getAocEntries()
			.stream()
			.map(a->a.getActiveObjectClass())
			.flatMap(aoc->streamOfElements(
					aoc.getParameters().stream(),
					aoc.getFunctions().stream().filter(f->!isHiddenFunction(f))
					))
			.filter(e->e.getDescription().trim().isEmpty())
			.forEach(e->System.err.println("No description for: " + ModelUtilities.getContainer(e).getName() + "." + e.getName()));

		// The condition is the constant false, so the else branch is the one that runs.
		if(false) {
			aocs.stream()
				.flatMap(
					aoc->aoc.getEmbeddedObjects().stream()
				)
				.forEach(e->addPropertyChange(e, "Logging", Boolean.TRUE, commands));
		} else {
			// Seeds the set with classes that embed an object whose logging is on and whose custom
			// modifier code carries the marker string.
			Set<ActiveObjectClass> logClasses = aocs.stream()
				.filter(
					a->a.getEmbeddedObjects().stream().anyMatch(PrepareLibraryBlocksAction::isLoggingEnabled)
				)
				.collect(Collectors.toCollection(()->new HashSet<>()));

			try {
				// Adds these named classes from the process modeling library; if no library has
				// that package, get throws, the message is printed and the seed set stays as it
				// was.
				HashSet<String> names = new HashSet<>(Arrays.asList("RackPick", "RackStore", "Seize", "Release", "PMLSettings", "ResourceSendTo", "Service", "Assembler"));
				Library pmlLibrary = MiremexWorkspace.getWorkspace().getLibraries().stream()
					.filter(l->l.getJavaPackageName().equals("com.miremex.libraries.processmodeling"))
					.findAny().get();

				logClasses.addAll(
					pmlLibrary.getAocEntries().stream()
						.map(a->a.getActiveObjectClass())
						.filter(a->names.contains(a.getName()))
						.collect(Collectors.toList())
				);

			} catch(Exception e) {
				System.err.println("PML not found");
			}

			// includes parents for logged blocks
			for(boolean changed=true; changed;) {
				System.out.println("PrepareLibraryBlocksAction.process() : "+logClasses);
				changed = logClasses.addAll(
					aocs.stream()
						.filter(
							a->a.getEmbeddedObjects().stream().anyMatch(
								eo -> logClasses.contains(eo.getAocReference().getElement())
							)
						)
						.collect(Collectors.toList())
				);
			}
			
			// Logging is switched off for all events and dynamic events, for classes named with
			// the _xjal suffix, and for embedded objects without the marker whose class is outside
			// the set.
			aocs.stream()
				.flatMap(
					aoc-> streamOfElements(
						aoc.getEvents().stream(),
						aoc.getDynamicEvents().stream(),
						aoc.getEmbeddedObjects().stream().filter(eo->isLoggingAllowed(eo) && !logClasses.contains(eo.getAocReference().getElement())),
						Stream.of(aoc).filter(a->a.getName().endsWith("_xjal"))
					)
				)
				.forEach(e->addPropertyChange(e, "Logging", Boolean.FALSE, commands));
			};

		// Qualifies parameter types naming a model block; for example, type Queue in package lib
		// becomes lib.Queue. Every class is then queued as a flowchart block.
		for (ActiveObjectClass aoc : aocs) {
			for (Parameter p : aoc.getParameters()) {
				if(blocksNames.contains(p.getType())) {
					addPropertyChange(p, "Type", model.getJavaPackageName() + "." + p.getType(), commands);
					System.out.println(aoc.getName() + "." + p.getName() + " : " + p.getType());
				}
				// Arguments are edited on copies, so the model itself changes only through the
				// queued Parameters command.
				List<MethodArgument> argCopies = CollectionUtils.copyListOfCopiable(p.getArguments());
				boolean modified = false;
				for (MethodArgument a : argCopies) {
					if(blocksNames.contains(a.getType())) {
						System.out.println(aoc.getName() + "." + p.getName() + "." + a.getName() + " : " + a.getType());
						a.setType(model.getJavaPackageName() + "." + a.getType());
						modified = true;
					}
				}
				if(modified) {
					addPropertyChange(p, "Parameters", argCopies, commands);
				}
			}
			addPropertyChange(aoc, "Flowchart block", Boolean.TRUE, commands);
		}

		// The queued commands have not run yet, so this reflects flowchart flags as they were
		// before this action.
		String messedBlocks = aocs.stream()
			.filter(a->!a.isFlowchartBlock() && !a.getName().endsWith("_xjal"))
			.map(a->a.getName())
			.collect(Collectors.joining(", "));

		if(!messedBlocks.isEmpty()) System.err.println("Found non-flowchart blocks w/o _xjal suffix: "+messedBlocks);
		
		// Nothing executes when every value already matched; otherwise all changes run as one
		// compound command named after the action text.
		if(!commands.isEmpty())
		MiremexWorkspace.getCommandStack().execute(new CompoundCommand(getText(), commands));
	}

	/**
	 * True only when logging is on and the marker string is present in the custom modifier code.
	 */
	private static boolean isLoggingEnabled(EmbeddedObject eo ) {
		return eo.isLogging() && !isLoggingAllowed(eo);
	}

	/**
	 * Objects whose custom modifier code contains this marker keep their logging flag untouched by
	 * the final logging pass.
	 */
	private static boolean isLoggingAllowed(EmbeddedObject eo) {
		return !eo.getCustomModifierCode().contains("PrepareLibraryBlocksAction_DONTCHANGE_LOGGING");
	}

	/**
	 * Hidden means non-public, or a public toString taking no arguments, so that override is never
	 * shown at runtime.
	 */
	private static boolean isHiddenFunction(Function function) {
		return function.getAccess()!=AccessTypeEnum.publicAccess ||
					("toString".equals(function.getName()) && function.getArguments().isEmpty());
	}

	/**
	 * Prints every embedded object parameter whose name starts with onCancel, together with its
	 * value.
	 */
	private void reportOnCancelValues(Model model) {
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
				for (OMParamNameValue pnv : eo.getParamNameValues()) {
					if(pnv.getName().startsWith("onCancel")) {
						System.err.println(aoc.getName()+" . "+eo.getName() +" = "+pnv.getValue());
					}
				}
			}
		}
	}

	private void visitSortedClasses(Model model) {
		for (ActiveObjectClass aoc : sortedActiveObjectClasses(model)) {

		}
	}

	/**
	 * Case-sensitive replacements, so each of the four spellings is handled separately; the result
	 * is printed as well as returned.
	 */
	private static String replaceEntityWithAgent(String s) {
		s = s.replace("entity", "agent");
		s = s.replace("entities", "agents");
		s = s.replace("Entity", "Agent");
		s = s.replace("Entities", "Agents");
		System.out.println(s);
		return s;
	}

	/**
	 * Excluded parameters are reported whatever their access, but excluded functions only when
	 * public.
	 */
	private void reportExcludedMembers(Model model) {
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			for (Parameter p : aoc.getParameters()) {
				if(p.isExcludeFromBuild()) System.err.println("Found ignored parameter of " + aoc.getName()+": "+ p.getName());
			}
			for (Function f : aoc.getFunctions()) {
				if(f.getAccess()==AccessTypeEnum.publicAccess && f.isExcludeFromBuild()) System.err.println("Found ignored public function of " + aoc.getName()+": "+ f.getName());
			}
		}
	}

	/**
	 * For each library class, prints included public functions and included parameters, inherited
	 * ones too, sorted by name. It then prints the methods declared in included Java classes whose
	 * text contains the word interface.
	 */
	private void printLibraryReport(Library library) {
		library.getAocEntries().stream()
			.map(AOCEntry::getActiveObjectClass)
			.forEach(a->
				{
					System.err.println(a.getName());
					System.err.println("Functions:");
						streamMembers(a, ActiveObjectClass::getFunctions)
							.filter(
									f->!f.isExcludeFromBuild()
									&& f.getAccess()==AccessTypeEnum.publicAccess)
							.sorted(Comparator.comparing(AbstractModelElement::getName))
							.forEach (f ->
								System.err.println("\t"
										+ f.getName()
										+ ( ModelUtilities.isInternalAPI(f) ? " [INTERNAL API]": "")
										+ f.getArguments()
											.stream()
											.map(arg->arg.getType()+" "+arg.getName())
											.collect(Collectors.joining(", ","(",")"))
								)
							);

					System.err.println("Parameters:");
					streamMembers(a, ActiveObjectClass::getParameters)
						.filter(p-> ! p.isExcludeFromBuild())
						.sorted(Comparator.comparing(AbstractModelElement::getName))
						.forEach (p ->
							System.err.println("\t"
								+ p.getName() + (ModelUtilities.isMethod(p) ? "()":"") +" : "
								+ ( ModelUtilities.isAction(p) ? "ACTION": p.getUnitType()!=UnitType.NONE ? p.getUnitType() : ModelUtilities.getGeneratedType(p))
								+ (ModelUtilities.isAction(p) || ModelUtilities.isEmpty(p.getDefaultValue()) ? "" : " = ["+singleLine(p.getDefaultValue().getCode())+"]")
								+ (ModelUtilities.isMethod(p) ? "" : (StringUtilities.containsCode(p.getOnChangeCode()) ? " onChange:["+singleLine(p.getOnChangeCode())+"]" : ""))
							)
						);
				System.err.println("-----------------------------------------------------------");
				}
			);
		System.err.println("-----------------------------------------------------------");
		System.err.println("Java Classes:");
		System.err.println("-----------------------------------------------------------");
		// One parser instance is reused for every Java class.
		ASTParser parser = StringUtilities.createASTParser();
		// Word boundaries keep identifiers that merely contain the word, such as myinterface, from
		// matching.
		Pattern interfacePattern = Pattern.compile("\\binterface\\b");
		library.getModel().getJavaClasses().stream()
			.filter(j->!j.isExcludeFromBuild() && interfacePattern.matcher(j.getText()).find())
			.sorted(Comparator.comparing(OMJavaClass::getName))
			.forEach(jc->{
				List<String> imps = new ArrayList<>();

				StringUtilities.parseASTForJava(parser, 8, jc.getText())
					.accept(new ASTVisitor() {
						@Override
						public boolean visit(MethodDeclaration node) {
							// Returning true keeps visiting child nodes, so methods of nested and
							// anonymous classes are listed too.
							imps.add(node.getName().getIdentifier()+"(...) : "+node.getReturnType2());
							return true;
						}
					});

					if( ! imps.isEmpty()) {
						System.err.println( jc.getName() );
						imps.stream().sorted().forEach(imp->
							System.err.println("\t" +imp)
							);
					}
			});
		System.err.println("-----------------------------------------------------------");
	}

	/**
	 * Keeps each report entry on one line by turning line separators into spaces.
	 */
	private static String singleLine(String s) {
		return StringUtilities.replaceLineSeparators(s, " ");
	}

	/**
	 * Members of the class come first, then those of each superclass, nearest first; same-named
	 * members are not merged.
	 */
	private static <T> Stream<T> streamMembers(ActiveObjectClass a, java.util.function.Function<ActiveObjectClass, Collection<T>> mapper) {
		return streamHierarchy(a)
			.flatMap(c->mapper.andThen(p->p.stream()).apply(c));
	}

	/**
	 * For C extends B extends A, yields C, B, A, stopping once getSuperClass returns null.
	 */
	private static Stream<ActiveObjectClass> streamHierarchy(ActiveObjectClass a) {
		Stream.Builder<ActiveObjectClass> builder = Stream.builder();
		do {
			builder.accept(a);
			a = ModelUtilities.getSuperClass(a);
		} while(a!=null);
		return builder.build();
	}

	/**
	 * Recursive form of the same walk, appending the members of the class and then each superclass
	 * to the given list.
	 */
	private static <T> void collectMembers(List<T> parameters, ActiveObjectClass a,
			java.util.function.Function<ActiveObjectClass, Collection<T>> mapper) {
		parameters.addAll(mapper.apply(a));
		ActiveObjectClass superClass = ModelUtilities.getSuperClass(a);
		if(superClass!=null) {
			collectMembers(parameters, superClass, mapper);
		}
	}

	private void checkPorts(Model model) {
		// The whole constructor code must be FlowchartMappedPort(this), optionally with one
		// angle-bracketed type argument and with spaces around this, such as
		// FlowchartMappedPort<Agent>( this ).
		Pattern pattern = Pattern.compile("FlowchartMappedPort(?:\\<.*?\\>)?\\(\\s*this\\s*\\)");
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			for (Port port : aoc.getPorts()) {
				if (!port.isCustomPort()) {
					System.err.println("Found not custom port " + aoc.getName() + ": "
							+ port.getName());
				} else if (!pattern.matcher(port.getConstructorCode()).matches()) {
					System.err.println("Found port with strange constructor " + aoc.getName()
							+ ": " + port.getName());
				}
			}
		}
	}


	@SuppressWarnings("unused")
	private void printUnitParamRules(Model model) {
		for (ActiveObjectClass aoc : sortedActiveObjectClasses(model)) {
			for (Parameter p : aoc.getParameters()) {
				if(p.isExcludeFromBuild()) continue;
				if(p.getUnitType()!=UnitType.NONE && p.getModificator()==ModificatorEnum.STATIC) {
					System.err.println("addUnitParamRule(\""+aoc.getName()+"\", \""+p.getName()+"\", "
								+ "UnitType."+p.getUnitType()+", "+ p.getUnitOfValue().getClass().getSimpleName()+"."+p.getUnitOfValue()+", \""
								+ p.getDefaultValue().getCode()+"\""+", \""+p.getDefaultValue().getCode()+"\");");
				}
			}
		}
	}

	/**
	 * Sorts a copy case-insensitively by name, leaving the model's own collection in its order.
	 */
	private static List<ActiveObjectClass> sortedActiveObjectClasses(Model model) {
		List<ActiveObjectClass> aocs = new ArrayList<ActiveObjectClass>(model.getActiveObjectClasses());
		Collections.sort(aocs, new Comparator<com.miremex.objectmodel.elements.ActiveObjectClass>() {
			private int compareByName(ActiveObjectClass aoc1, ActiveObjectClass aoc2) {
				return aoc1.getName().compareToIgnoreCase(aoc2.getName());
			}

			@Override
			public int compare(com.miremex.objectmodel.elements.ActiveObjectClass aoc1, com.miremex.objectmodel.elements.ActiveObjectClass aoc2) {
				return compareByName(aoc1, aoc2);
			}
		});
		return aocs;
	}

	/**
	 * Skips when the current value already equals the target, so rerunning on a prepared library
	 * queues nothing. Otherwise it queues the change plus any related commands registered for that
	 * property name.
	 */
	private static void addPropertyChange(AbstractModelElement e, String property, Object value, List<ICommand> commands) {
		if(PlatformInfo.sameValue(e.getPropertyValue(property), value))	return;
		commands.add(new PropertyChangeCommand(new StructuredSelection(e), property, value));
		RelatedCommandsFactory rcf = RelatedCommandsFactory.get(property);
		if(rcf!=null) {
			rcf.createAdditionalCommands(e, value, commands);
		}
	}

}
