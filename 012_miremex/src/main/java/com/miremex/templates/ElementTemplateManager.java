/*
 * Keeps reusable element templates, each a named list of property names plus a stored copy of a
 * model element, grouped under a class key. System templates come from a JSON list and model files
 * inside the plugin bundle, and user templates from an "index" JSON file and per-class folders
 * under the preferred model location; both are merged into one static map the first time it is
 * needed. Saving a template clones the element into a new model, writes it with the object-model
 * serializer, rewrites the index and notifies listeners. Applying a template reads the stored
 * element back and builds one compound command that copies the listed properties onto a target
 * element, which is then run on the workspace command stack.
 */
package com.miremex.templates;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.SerializerProvider;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.MarkupCreationCommandUtils;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageServiceTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.serialization.ObjectModelSerializer;
import com.miremex.ui.UIMessages;
import com.miremex.util.CloneSupport;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.io.FileSystem;
import org.eclipse.jface.viewers.StructuredSelection;

public class ElementTemplateManager {
    /**
     * List.of makes this list unmodifiable, but the static field itself is public and can be
     * reassigned.
     */
    public static List<Class<? extends OMAbstractModelElement>> excludedElements = List.of(Attractor.class, EmbeddedObjectPresentation.class, RailStopline.class, RoadJunction.class, ServiceWithArea.class, ServiceWithLine.class, OverheadCraneBridge.class, NetworkPort.class, LevelGate.class, Escalator.class, EmbeddedObjectPresentation.class, Camera3D.class, Group.class, StackerCraneSystem.class);
    /**
     * A copy-on-write list lets listeners be added or removed while templateAdded or
     * templateRemoved notifications are looping over it.
     */
    private static List<ITemplatesChangesListener> listeners = (new CopyOnWriteArrayList());
    /**
     * Stays null until the first call to getTemplatesMap loads it; keys are class keys from
     * getClassNameForTemplate, and values mix system and user templates.
     */
    private static Map<String, ArrayList<ElementTemplate>> templatesByClass;

    public static void addListener(ITemplatesChangesListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(ITemplatesChangesListener listener) {
        listeners.remove(listener);
    }

    /**
     * Shared mapper used both to parse the bundled template list and user index and to write the
     * index.
     */
    private final static ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Builds the class key that templates are filed under. An active object class gives
     * "javaPackage/name", and an embedded object gives the package and element name of the class
     * it references, so that all instances of one class share templates. Any other element gives
     * its Java class name. For example, class Truck in package com.x gives "com.x/Truck".
     */
    public static String getClassNameForTemplate(OMAbstractModelElement element) {
        if (element instanceof OMActiveObjectClass omaoc) {
            return String.format("%s/%s", omaoc.getLibrary().getJavaPackageName(), omaoc.getName());
        }

        if (element instanceof OMEmbeddedObject object) {
            return String.format("%s/%s", object.getAocReference().getPackageName(), object.getAocReference().getElementName());
        }

        return element.getClass().getName();
    }

    /**
     * Returns the list held in the map itself, so changes to it change the stored templates; an
     * unknown key returns a new empty list that is not stored.
     */
    public static List<ElementTemplate> getTemplates(String className) {

        List<ElementTemplate> list = getTemplatesMap().get(className);
        if (list == null) return new ArrayList<>();
        return list;
    }
    public static List<ElementTemplate> getTemplates(OMAbstractModelElement element) {
        var className = getClassNameForTemplate(element);
        return getTemplates(className);
    }

    /**
     * Returns the first template for the element's class key whose name equals templateName, or
     * null if either is missing. A null templateName throws a NullPointerException once a list is
     * found.
     */
    public static ElementTemplate getTemplate(OMAbstractModelElement abstractContainer, String templateName) {
        var className = getClassNameForTemplate(abstractContainer);
        var list = getTemplatesMap().get(className);
        return list != null ?
                list.stream().filter(x -> templateName.equals(x.getName()))
                        .findFirst().orElse(null)
                : null;
    }

    /**
     * Builds the command without executing it. Plain properties are added in template order,
     * "child__" properties are turned into child commands, and rack storage gets stacker crane
     * handling. Properties listed in ElementTemplatePropertySource.delayedProps are added last so
     * they run after all the others. Any exception is logged and null is returned.
     */
    public static CompoundCommand createApplyTemplateCommand(
        ElementTemplate template,
        OMAbstractModelElement modelElement
    ) {
        try {
            var compoundcommand = new CompoundCommand(UIMessages.applyTemplateCommandLabel);
            // The stored element is read from its file or bundle entry again on every call; no
            // parsed copy is kept.
            var templateElement = getTemplateElement(template);
            var delayedProps = new ArrayList<String>();

            for (var nextProperty : template.getProperties()) {
                // Delayed properties are only collected here; their commands are appended after
                // the stacker crane command further down.
                if (ElementTemplatePropertySource.delayedProps.contains(nextProperty)) {
                    delayedProps.add(nextProperty);
                    continue;
                } else if (nextProperty.startsWith("child__")) {
                    if (modelElement instanceof OMOverheadCrane crane && templateElement instanceof OMOverheadCrane omTemplate) {
                        appendChildCommands(
                                crane,
                                OMOverheadCraneBridge.class,
                                crane::getBridges,
                                omTemplate::getBridges,
                                nextProperty,
                                "OVERHEAD_CRANE_NUMBER_OF_BRIDGES",
                                compoundcommand

                        );
                    } else if (modelElement instanceof OMEscalatorGroup escalatorGroup && templateElement instanceof OMEscalatorGroup omTemplate) {
                        appendChildCommands(
                                escalatorGroup,
                                OMEscalator.class,
                                escalatorGroup::getEscalators,
                                omTemplate::getEscalators,
                                nextProperty,
                                "Number of Escalators",
                                compoundcommand
                        );
                    }
                } else {
                    // Ordinary property: a change command copies the template element's value for
                    // this property onto the target.
                    compoundcommand.addCommand(ElementTemplatePropertySource.createPropertyChangeCommand(
                            nextProperty,
                            modelElement,
                            templateElement
                    ));
                }
            }

            // Both the target and the stored element must be rack storages. An existing stacker
            // crane system is deleted first when the target uses stacker cranes, then a new one is
            // created if the template uses them.
            if (modelElement instanceof OMRackStorage rackStorage && templateElement instanceof OMRackStorage templateRackStorage) {
                if (rackStorage.getServiceType() == StorageServiceTypeEnum.STACKER_CRANES) {
                    var stackerCraneSystem = rackStorage.getStackerCraneSystem();
                    if (stackerCraneSystem != null) {
                        compoundcommand
                                .addCommand(PropertyChangeCommandFactory.createDeleteCommand(stackerCraneSystem));
                    }
                }

                if (templateRackStorage.getServiceType() == StorageServiceTypeEnum.STACKER_CRANES) {
                    // The property value set is the template's service type, and the overrides
                    // below attach a freshly created stacker crane system. executePropertyChange
                    // sends execution to redo and discards any exception it throws.
                    compoundcommand.addCommand(new PropertyChangeCommand(
                            new StructuredSelection(rackStorage),
                            "STORAGE_SERVICE_TYPE",
                            templateRackStorage.getServiceType())
                    {
                        protected void executePropertyChange() {
                            try {
                                redo();
                            }catch (Exception e) {}
                        }

                        @Override
                        public void redo() {
                            var stackerCraneSystem = MarkupCreationCommandUtils.createStackerCraneSystem(rackStorage);
                            rackStorage.setStackerCraneSystem(stackerCraneSystem);
                            MaterialUtilities.updateStackerCraneSystemProperties(stackerCraneSystem);

                            // copy the template's nested properties onto the newly created stacker crane system
                            for (var nextProperty : template.getProperties()) {
                                // Only properties containing a slash are copied, and only the part
                                // after the first slash is used; for example "a/speed" is applied
                                // as "speed" to the new system. Properties without a slash are
                                // skipped.
                                var indexToRemove = nextProperty.indexOf("/");
                                if (indexToRemove < 0) {
                                    continue;
                                }
                                var actualProp = nextProperty.substring(indexToRemove + 1);
                                var command = ElementTemplatePropertySource.createPropertyChangeCommand(
                                        actualProp,
                                        stackerCraneSystem,
                                        templateRackStorage.getStackerCraneSystem()
                                );
                                // Each nested change runs at once instead of joining the compound
                                // command, because the new system only exists after redo has
                                // created it.
                                command.execute();
                            }
                        }

                        @Override
                        public void undo() {
                            // Undo only clears the storage's reference to the stacker crane
                            // system.
                            rackStorage.setStackerCraneSystem(null);
                        }
                    });
                }
            }

            // These commands run after every earlier command, including the stacker crane setup,
            // so delayed properties see the final structure.
            for (var nextProperty : delayedProps) {
                compoundcommand.addCommand(ElementTemplatePropertySource.createPropertyChangeCommand(
                        nextProperty,
                        modelElement,
                        templateElement
                ));
            }

            return compoundcommand;

        } catch (Exception e) {
            ErrorHandlingUtils.log(e);
            // Callers receive null when reading the template or building the commands fails.
            return null;
        }

    }

    /**
     * Adds a change command for one child property, first creating default children when the
     * target has fewer than the index needs. The two suppliers return the live child lists of the
     * target and of the stored template element.
     */
    private static void appendChildCommands(
            IContainer modelElement,
            Class<? extends OMAbstractModelElement> childElementClass,
            Supplier<List<? extends OMAbstractModelElement>> getChildElements,
            Supplier<List<? extends OMAbstractModelElement>> getChildElementsFromTemplate,
            String nextProperty,
            String numberChildrenProp,
            CompoundCommand compoundCommand
    ) {
        // property format: child__<1-based child index>/<child property>
        var i = nextProperty.indexOf("/");
        // Parses the 1-based index between the prefix and the first slash: "child__2/speed" gives
        // childIndex 1 and prop "speed". A missing slash or a non-numeric index throws, and
        // createApplyTemplateCommand then returns null.
        int childIndex = Integer.parseInt(nextProperty.substring("child__".length(),i)) - 1;
        // The template must have a child at the same index; otherwise the exception ends the whole
        // command build.
        var templateChild = getChildElementsFromTemplate.get().get(childIndex);
        var prop = nextProperty.substring(i + 1);
        var currentChildren = getChildElements.get().size();
        // New children are only made when the target has childIndex or fewer children.
        if (currentChildren <= childIndex) {
            List<OMAbstractModelElement> newElements = new ArrayList<>();
            // New children of the given class are created with OM8.newAME and added to the
            // container right away, while the command is being built, until the count reaches
            // childIndex + 1. For example, a crane with 1 bridge and property child__3 gets two
            // new bridges.
            while (getChildElements.get().size() <= childIndex) {
                var newElement = OM8.newAME(childElementClass);
                modelElement.addModelElement(newElement);
                newElements.add(newElement);
            }
            // The command carries the count property name with the value currentChildren + 1; redo
            // adds the same new elements again and undo removes them.
            compoundCommand.addCommand(new PropertyChangeCommand(
                    new StructuredSelection(modelElement),
                    numberChildrenProp,
                    currentChildren + 1
            ){
                // Left empty so that running the command does not set the count property itself.
                protected void executePropertyChange() {
                }

                @Override
                public void redo() {
                    newElements.forEach(modelElement::addModelElement);
                }

                @Override
                public void undo() {
                    newElements.forEach(modelElement::removeModelElement);
                }
            });
        }
        // The child at childIndex now exists, so its property can be copied from the matching
        // template child.
        compoundCommand.addCommand(ElementTemplatePropertySource.createPropertyChangeCommand(
                prop,
                getChildElements.get().get(childIndex),
                templateChild
        ));

    }

    /**
     * Builds the apply command and executes it on the workspace command stack as one step.
     */
    public static void applyTemplate(ElementTemplate template, OMAbstractModelElement omElement) {
        var command = createApplyTemplateCommand(template, omElement);
        MireMexWorkspace.getCommandStack().execute(command);
    }

    /**
     * Resolves the package and class references of the object's active object class against the
     * global context, then the class's parent reference, then the object's parameters. Any failure
     * is logged, which can leave the object partly resolved.
     */
    public static void resolve(EmbeddedObject object) {
        try {
            var packageRef = (OMPackageReference)
                    OMBasicWorkPreferences.getReferenceSupport().doResolve(object.getAocReference().getPackageReference(), MireMexWorkspace.getGlobalContext());
            var aocRef = (OMClassReference)
                    OMBasicWorkPreferences.getReferenceSupport().doResolve(object.getAocReference(), MireMexWorkspace.getGlobalContext());

            var aoc = (OMActiveObjectClass) aocRef.getElement();

            if (aoc.getExtendsReference() != null) {
                var extRef = (OMClassReference)OMBasicWorkPreferences.getReferenceSupport().doResolve(aoc.getExtendsReference(),MireMexWorkspace.getGlobalContext());
                // The parent reference is replaced by its resolved form and set to null if it did
                // not resolve, so parameter resolution sees no parent.
                aoc.setExtendsReference(extRef);
                if (!aoc.getExtendsReference().isResolved())
                    aoc.setExtendsReference(null);
            }
            object.getParamsResolver().resolveParameters(aoc);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Loads a template's stored element. System templates use a bundle path built from the
     * template id, and user templates use the file named after the template in its class folder.
     * Every active object class in the read model is scanned for the first child whose class key
     * equals the template's element type. Null is returned if none matches, and read errors are
     * rethrown wrapped in a RuntimeException.
     */
    @SneakyThrows
    public static OMAbstractModelElement getTemplateElement(ElementTemplate template) {
        ObjectModelSerializer s = SerializerProvider.getSerializer();
        final Path path = template.isSystem ? resolveBundleTemplatePath(template.id) : resolveTemplateFile(template.getName(), template.getElementType());
        // For system templates the path string is looked up again as a bundle entry; user
        // templates are opened as plain files.
        try(final InputStream inputStream = template.isSystem ? MireMexUIPlugin.getDefault().getBundle().getEntry(path.toString()).openStream():  new FileInputStream(path.toFile())){
            var model = s.read(inputStream, template.getName(), path.toString());
            for (var nextAoc : model.getRAWUnconvertedModel().getActiveObjectClasses()) {
                for (var nextChild : (Collection<OMAbstractModelElement>) (Collection) ((OMActiveObjectClass) nextAoc).getChildren()) {
                    // Matching on the class key finds the saved element among the children of the
                    // wrapper class that writeTemplateFile creates.
                    if (getClassNameForTemplate(nextChild).equals(template.getElementType())) {
                        if (nextChild instanceof EmbeddedObject object) {
                            resolve(object);
                        }
                        // Library-controlled markup has its controlling embedded object resolved
                        // as well, so its class and parameters are usable when properties are
                        // copied.
                        if (nextChild instanceof ILibraryControlledElement markup) {
                            var ctrl = markup.getLibraryController();
                            if (ctrl instanceof EmbeddedObject object) {
                                resolve(object);
                            }
                        }
                        return nextChild;
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return null;
    }

    /**
     * Gives the user template file path for a template name and an element's class key.
     */
    private static Path resolveTemplatePath(String templateName, OMAbstractModelElement modelElement) {
        return resolveTemplateFile(templateName, getClassNameForTemplate(modelElement));
    }

    @SneakyThrows
    private static Path resolveTemplateFile(String templateName, String templateClass) {
        // The class key becomes a folder name with illegal file-name characters replaced by '_',
        // so "com.x/Truck" becomes "com.x_Truck". The folder is created on every call, including
        // calls made only to delete a file.
        Path parentDirectory = getTemplatesLocation().resolve(FileSystem.getCurrent().toLegalFileName(templateClass, '_'));
        Files.createDirectories(parentDirectory);
        // The template file carries the template's name with no extension.
        return parentDirectory.resolve(templateName);
    }

    private static Path resolveBundleTemplatePath(String id) {
        // System template files sit in the bundle's resource folder as "<id>.alp".
        return Path.of(MireMexUIPlugin.getDefault().getBundle().getEntry(resourceFolder + id +".alp").getPath());
    }

    public static Path getTemplatesLocation() {
        // Templates live in a "MireMexTemplates" folder under the model location stored in
        // preferences.
        String location = MireMexPreferences.getPreferenceStore().getString("MireMex.DefaultModelLocation");
        return Path.of(location, "MireMexTemplates");
    }


    /**
     * Creates a user template with an empty second property list; any failure is logged and null
     * is returned.
     */
    public static ElementTemplate addNewTemplate(String templateName, OMAbstractModelElement modelElement, List<String> properties1) {
        try {
            return createTemplate(templateName, modelElement, properties1, List.of());
        } catch (Exception e) {
            ErrorHandlingUtils.log(e);
            return null;
        }
    }

    private static ElementTemplate createTemplate(String templateName, OMAbstractModelElement modelElement, List<String> properties1, List<String> properties2) {
        var templateClass = getClassNameForTemplate(modelElement);
        var templates = getTemplatesMap()
                .computeIfAbsent(templateClass, s -> new ArrayList<>());

        // A template of the same class key and name is removed from the list first, so saving
        // under an existing name replaces it and overwrites its file.
        var oldTemplate = getTemplate(modelElement, templateName);
        if (oldTemplate != null) templates.remove(oldTemplate);

        // The last argument marks the template as a user template, so the index will include it.
        var template = new ElementTemplate(templateClass, templateName, properties1, properties2, false);
        templates.add(template);
        // The file and index are written before listeners hear of the new template.
        writeTemplateFile(template.getName(), modelElement);

        for (var nextListener: listeners) {
            nextListener.templateAdded(template);
        }

        return template;
    }

    @SneakyThrows
    private static void writeTemplateFile(String templateName, OMAbstractModelElement modelElement) {

        // Wraps a clone of the element in a new model holding one active object class, the layout
        // that getTemplateElement scans when reading.
        var model = (OMModel) OM8.newAME(OMModel.class);
        var aoc = (OMActiveObjectClass) OM8.newAME(OMActiveObjectClass.class);
        model.addModelElement(aoc);

        var clone = CloneSupport.clone(modelElement);
        // Clearing the parent detaches the clone from the original element's container.
        clone.setParent(null);
        aoc.addModelElement(clone);

        // For an embedded object, or markup controlled by one, the model records that object's
        // package as a dependency so its class can be resolved when the template is read.
        if (modelElement instanceof EmbeddedObject object) {
            model.setDependencies(List.of(object.getAocReference().getPackageReference()));
        } else if (modelElement instanceof ILibraryControlledElement withLibraryController
                && withLibraryController.getLibraryController() instanceof EmbeddedObject object) {
            model.setDependencies(List.of(object.getAocReference().getPackageReference()));
        }



        ObjectModelSerializer s = SerializerProvider.getSerializer();
        try (var stream = new FileOutputStream(resolveTemplatePath(templateName, modelElement).toString())) {
            s.write(model, stream);
        }

        // The index is rewritten after each file write, so it always lists the user templates
        // currently in memory.
        saveIndex();

    }

    /**
     * Writes the in-memory map as JSON to the "index" file, keeping only user templates and
     * dropping classes left with none. Nothing is written when the templates folder does not
     * exist; writeTemplateFile has already created it through resolveTemplateFile. A write error
     * is logged, but a serialization error is thrown to the caller.
     */
    private static void saveIndex() throws JsonProcessingException {
        // only user templates are written to the index
        var index = objectMapper.writeValueAsString(templatesByClass.entrySet().stream()
                .map(x -> Map.entry(x.getKey(), x.getValue().stream().filter(y -> !y.isSystem).collect(Collectors.toCollection(ArrayList::new))))
                        .filter(x -> !x.getValue().isEmpty())
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
        var templatesLocation = getTemplatesLocation();
        if (!templatesLocation.toFile().exists()) {
            return;
        }

        try {
            Files.writeString(templatesLocation.resolve("index"), index);
        } catch (IOException e) {
            Logger.log(e);
        }
    }

    private static Map<String, ArrayList<ElementTemplate>> getTemplatesMap() {
        // Loaded once on first use. If the JSON cannot be parsed, the error is logged and an empty
        // map is used from then on.
        if (templatesByClass == null) {
            try {
                templatesByClass = loadAllTemplates();
            } catch (JsonProcessingException e) {
                ErrorHandlingUtils.log(e);
                templatesByClass = new HashMap<>();
            }
        }

        return templatesByClass;
    }

    /**
     * Merges user templates into the system map. A class with no system templates takes the user
     * list as is, and a user template whose name matches a system template of the same class gets
     * " (User)" added. For example, a system "Fast" and a user "Fast" are listed as "Fast" and
     * "Fast (User)".
     */
    private static HashMap<String, ArrayList<ElementTemplate>> loadAllTemplates() throws JsonProcessingException {
        var systemTemplates = loadSystemTemplates();
        var userTemplates = loadUserTemplates();

        for (var nextClass: userTemplates.keySet()) {
            var systemTemplates4Class = systemTemplates.get(nextClass);
            if (systemTemplates4Class == null) {
                systemTemplates.put(nextClass, userTemplates.get(nextClass));
                continue;
            }

            for (var nextTemplate: userTemplates.get(nextClass)) {
                if (systemTemplates4Class.stream().anyMatch(x -> x.name.equals(nextTemplate.name))) {
                    nextTemplate.setName(nextTemplate.getName() + " (User)");
                    nextTemplate.isSystem = false;
                }

                systemTemplates4Class.add(nextTemplate);

            }

        }

        return systemTemplates;
    }

    private static HashMap<String, ArrayList<ElementTemplate>> loadUserTemplates() throws JsonProcessingException {
        var templatesLocation = getTemplatesLocation();
        // A missing templates folder or an unreadable index file, which is logged, both mean no
        // user templates.
        if (!templatesLocation.toFile().exists()) {
            return new HashMap<>();
        }
        String json;

        try {
            var indexLocation = templatesLocation.resolve("index");
            json = Files.readString(indexLocation);
        } catch (IOException e) {
            Logger.log(e);
            return new HashMap<>();
        }
        return parseTemplates(json);
    }

    private static String resourceFolder = "/resources/templates/";
    private static String paletteTemplatesPath = resourceFolder + "palette-templates.json";

    /**
     * Reads the bundled template list and marks each entry as a system template. If
     * SystemTemplates has a static String field named after an entry's stored name, that field's
     * value becomes the entry's name; otherwise the stored name is kept.
     */
    @SneakyThrows
    private static HashMap<String, ArrayList<ElementTemplate>> loadSystemTemplates() {
        var bundle = MireMexUIPlugin.getDefault().getBundle();
        var path = bundle.getEntry(paletteTemplatesPath);
        String json;
        try (var stream = path.openStream()) {
            // The bytes are decoded with the platform default charset.
            json = new String(stream.readAllBytes());
        } catch (IOException e) {
            return new HashMap<>();
        }

        var templatesByClass = parseTemplates(json);
        for (var nextClass: templatesByClass.keySet()) {
            for (var ce: templatesByClass.get(nextClass)) {
                ce.isSystem = true;
                try {
                    ce.setName((String) SystemTemplates.class.getDeclaredField(ce.name).get(null));
                } catch (Exception e) {
                    // no display name constant for this template: keep the stored name
                }
            }
        }

        return templatesByClass;
    }

    private static HashMap<String, ArrayList<ElementTemplate>> parseTemplates(String json) throws JsonProcessingException {
        // Null or blank JSON gives an empty map. Otherwise a LinkedHashMap is built, keeping each
        // class key in JSON order.
        if (json == null || json.isBlank()) return new HashMap<>();
        TypeReference<LinkedHashMap<String, ArrayList<ElementTemplate>>> typeRef
                = new TypeReference<>() {};
        return objectMapper.readValue(json, typeRef);
    }

    /**
     * Renames the template and replaces its property list in place. The file under the old name is
     * deleted, and the given element is written under the new name, which also rewrites the index.
     * Listeners are not notified here.
     */
    public static void editTemplate(ElementTemplate template, String templateName, List<String> properties, OMAbstractModelElement modelElement) {
        try {
            var oldName = template.getName();
            template.setName(templateName);
            template.setProperties(properties);
            Files.deleteIfExists(resolveTemplateFile(oldName, template.getElementType()));
            writeTemplateFile(templateName, modelElement);
        } catch (JsonProcessingException e) {
            ErrorHandlingUtils.log(e);
        } catch (IOException e) {
            ErrorHandlingUtils.log(e);
        }
    }

    /**
     * Removes the template from the list for its element type, rewrites the index, deletes its
     * file and notifies listeners. These steps still run when the template was not in the map.
     */
    public static void removeTemplate(ElementTemplate template) {
        try {
            var list = getTemplatesMap().get(template.getElementType());
            if (list != null) {
                list.remove(template);
            }

            saveIndex();
            Files.deleteIfExists(resolveTemplateFile(template.getName(), template.getElementType()));
            for(var nextListener: listeners) {
                nextListener.templateRemoved(template);
            }
        } catch (JsonProcessingException e) {
            ErrorHandlingUtils.log(e);
        } catch (IOException e) {
            ErrorHandlingUtils.log(e);
        }
    }

    /**
     * Callback for template additions and removals, registered through addListener and called from
     * createTemplate and removeTemplate.
     */
    public interface ITemplatesChangesListener {
        public void templateRemoved(ElementTemplate elementTemplate);
        public void templateAdded(ElementTemplate template);
    }

}
