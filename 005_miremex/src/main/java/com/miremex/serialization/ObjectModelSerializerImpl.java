package com.miremex.serialization;

import com.miremex.objectmodel.elements.IChildrenContainer;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.ImportSettings;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.util.CloneSupport;
import com.miremex.serialization.converter.IOldModelConverter;
import com.miremex.serialization.converter.IOldXMLModelConverter;
import com.miremex.serialization.converter.OldALPConverterRegistry;
import com.miremex.serialization.converter.OldALPConverterRegistry8;
import com.miremex.ui.LogEntry;
import com.miremex.ui.LogSeverity;
import com.miremex.ui.Version;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.jdom2.input.DOMBuilder;
import org.xml.sax.SAXException;

/**
 * The model file (.alp): an XML document whose root records the format version (AlpVersion), the
 * version of the editor and the edition that saved it, and holds the model's element tree. Each
 * element is written with its class, its id, the properties it can read and set back (texts,
 * numbers, flags, enumerations, dates; code values with their class and unit; SQL column types; elements
 * of the model, as the connection ends, and references to them by their id; elements of their own
 * inside; lists of these), the values it gives to parameters by their names, and its children.
 */
public class ObjectModelSerializerImpl implements ObjectModelSerializer {

	public static final ALPVersion ALP_VERSION = ALPVersion.ALP_VERSION_804;

	static final String ROOT = "MireMexModel";
	static final String ELEMENT = "Element";
	static final String PROPERTY = "Property";
	/** an item of a list a property holds */
	static final String ITEM = "Item";
	/** an object an element holds for good, with its properties */
	static final String PART = "Part";
	/** the value an embedded object or an experiment gives to a parameter (attribute Parameter, or Name for a value given by name) */
	static final String PARAM_VALUE = "ParamValue";
	/** a converter the model has had (its identity), see {@link OldALPConverterRegistry} */
	static final String CONVERTER = "Converter";

	/** properties of the session, not of the model: set by the editor after a read */
	private static final Set<String> SESSION_PROPERTIES = Set.of("id", "parent", "dirty", "fileName", "modelFolder",
			"alpSplit", "built", "svnFileRevision");

	/** Lists an element holds that are written otherwise: its children, and the connections entered at their ends. */
	private static final Set<String> UNWRITTEN_LISTS = Set.of("children", "childList", "incomingConnections", "outgoingConnections");

	/** The package of the model's elements and of the values they hold (not the session's work support). */
	private static final String MODEL_PACKAGE = "com.miremex.objectmodel.elements.";

	/** The value properties of each class read or written ({@link #valueProperties}). */
	private static final Map<Class<?>, List<PropertyDescriptor>> VALUE_PROPERTIES = new java.util.concurrent.ConcurrentHashMap<>();

	/** A new object of each class written, whose values tell which values to write. */
	private static final Map<Class<?>, Object> DEFAULTS = new java.util.concurrent.ConcurrentHashMap<>();

	private static Product product;

	private final String mireMexVersion;
	private final OldALPConverterRegistry converterRegistry = new OldALPConverterRegistry8();
	private final List<LogEntry> log = new ArrayList<>();
	private Version alpMireMexVersion;
	/** the edition the last model read was saved by, "" if the file records none */
	private String lastReadEdition = "";

	public static void setProduct(Product product) {
		ObjectModelSerializerImpl.product = product;
	}

	/**
	 * @param mireMexVersion the editor's version, recorded in the files written
	 * @param key the licence's flags of the session (this object model holds no content they open)
	 */
	public ObjectModelSerializerImpl(String mireMexVersion, long key) {
		this.mireMexVersion = mireMexVersion;
	}

	@Override
	public void write(Model model, OutputStream os) throws IOException, SerializationException {
		Document document = newDocument();
		Element root = document.createElement(ROOT);
		root.setAttribute("AlpVersion", ALP_VERSION.toString());
		if (mireMexVersion != null) {
			root.setAttribute("MireMexVersion", mireMexVersion);
		}
		if (product != null) {
			root.setAttribute("Edition", product.name());
		}
		document.appendChild(root);
		root.appendChild(writeElement(document, model));
		for (String uuid : converterRegistry.getAllUuids()) {
			Element converter = document.createElement(CONVERTER);
			converter.setTextContent(uuid);
			root.appendChild(converter);
		}
		writeDocument(document, os);
	}

	@Override
	public Model read(InputStream is, String name, String path) throws IOException, SerializationException {
		log.clear();
		Document document = parse(is);
		Element root = document.getDocumentElement();
		ALPVersion version = ALPVersion.get(root.getAttribute("AlpVersion"));
		if (!ROOT.equals(root.getNodeName())) {
			throw new SerializationException("Not a model file of this format: " + path, 1, version);
		}
		if (version == null) {
			throw new SerializationException("The model file records no format version: " + path, 1, null);
		}
		if (version.compareTo(ALP_VERSION) > 0) {
			throw new SerializationException("The model file " + path + " was saved by a newer version (format " + version + ")", 2, version);
		}
		if (version.compareTo(converterRegistry.getMinConvertibleVersion()) < 0) {
			throw new SerializationException("The model file " + path + " is of a format (" + version + ") this version can't convert", 1, version);
		}
		alpMireMexVersion = parseVersion(root.getAttribute("MireMexVersion"));
		lastReadEdition = root.getAttribute("Edition");
		List<String> applied = new ArrayList<>();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (CONVERTER.equals(node.getNodeName())) {
				applied.add(node.getTextContent().trim());
			}
		}
		// the converters the model hasn't had; those that read the old XML see each element with it
		List<IOldModelConverter> converters = converterRegistry.getPendingConverters(applied);
		List<IOldXMLModelConverter> xmlConverters = new ArrayList<>();
		for (IOldModelConverter converter : converters) {
			if (converter instanceof IOldXMLModelConverter) {
				((IOldXMLModelConverter) converter).reset();
				xmlConverters.add((IOldXMLModelConverter) converter);
			}
		}
		BiConsumer<AbstractModelElement, Element> onRead = xmlConverters.isEmpty() ? null : (read, xml) -> {
			org.jdom2.Element oldXml = new DOMBuilder().build(xml);
			for (IOldXMLModelConverter converter : xmlConverters) {
				converter.preprocessElement(read, oldXml);
			}
		};
		Element modelElement = firstChild(root, ELEMENT);
		List<String> skipped = new ArrayList<>();
		AbstractModelElement element = modelElement == null ? null : readTree(modelElement, skipped, onRead);
		if (!(element instanceof Model)) {
			throw new SerializationException("The file holds no model: " + path);
		}
		Model model = (Model) element;
		model.setName(name);
		model.setFileName(path);
		for (String message : skipped) {
			log.add(new LogEntry(model, LogSeverity.WARNING, null, message));
		}
		for (IOldModelConverter converter : converters) {
			converter.process(model, message -> log.add(new LogEntry(model, LogSeverity.WARNING,
					message.getElement() instanceof AbstractModelElement ? (AbstractModelElement) message.getElement() : null, message.getMessage())));
		}
		xmlConverters.forEach(IOldXMLModelConverter::reset);
		return model;
	}

	/**
	 * @return whether the last model read was saved by the edition this editor runs as (or
	 *         records none)
	 */
	public boolean isLastReadConsistentWithEdition() {
		return lastReadEdition.isEmpty() || product != null && product.name().equals(lastReadEdition);
	}

	/**
	 * @return the version of the editor that saved the last model read
	 */
	public Version getAlpMireMexVersion() {
		return alpMireMexVersion;
	}

	/**
	 * @return what the last read skipped (classes and properties this version doesn't know) and
	 *         what its upgrade converters reported, for the conversion log
	 */
	public List<LogEntry> getLog() {
		return log;
	}

	private static Version parseVersion(String text) {
		try {
			return Version.parse(text);
		} catch (IllegalArgumentException e) {
			return Version.ZERO;
		}
	}

	static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new SerializationException(e.getMessage(), e);
		}
	}

	public static Document parse(InputStream is) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// the files written here declare no DTD: one that does (external entities, ...) is refused
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(is);
		} catch (SAXException e) {
			throw new SerializationException("Not an XML file: " + e.getMessage(), 1, null);
		} catch (ParserConfigurationException e) {
			throw new SerializationException(e.getMessage(), e);
		}
	}

	static void writeDocument(Document document, OutputStream os) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(document), new StreamResult(os));
			os.flush();
		} catch (TransformerException e) {
			throw new SerializationException(e.getMessage(), e);
		}
	}

	public static Element firstChild(Element parent, String tag) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && tag.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * @return the element and the elements below it
	 */
	private static Map<Object, Boolean> elementsOf(AbstractModelElement element, Map<Object, Boolean> result) {
		result.put(element, Boolean.TRUE);
		for (AbstractModelElement child : childrenOf(element)) {
			elementsOf(child, result);
		}
		return result;
	}

	/**
	 * @return the children of a container, or the elements that an element holds in its list of
	 *         children (a network's nodes and paths, a road's stop lines), written as its children
	 */
	@SuppressWarnings("unchecked")
	private static List<AbstractModelElement> childrenOf(AbstractModelElement element) {
		if (element instanceof IChildrenContainer) {
			return ((IChildrenContainer) element).getChildren();
		}
		java.lang.reflect.Field children = childrenField(element.getClass());
		return children == null ? List.of() : (List<AbstractModelElement>) getField(element, children);
	}

	/**
	 * @return the list of children an element that is no container holds for good, or null
	 */
	private static java.lang.reflect.Field childrenField(Class<?> type) {
		return IChildrenContainer.class.isAssignableFrom(type) ? null : fieldsOf(type).stream().filter(f -> f.getName().equals("children")
				&& f.getType() == List.class && java.lang.reflect.Modifier.isFinal(f.getModifiers())).findFirst().orElse(null);
	}

	static Element writeElement(Document document, AbstractModelElement element) {
		return writeElement(document, element, elementsOf(element, new IdentityHashMap<>()));
	}

	/**
	 * @param inTree the elements of the model written (TRUE): the elements a property may refer
	 *        to; an element a property holds that is not among them is written inside the property
	 */
	static Element writeElement(Document document, AbstractModelElement element, Map<Object, Boolean> inTree) {
		Element xml = document.createElement(ELEMENT);
		xml.setAttribute("Class", element.getClass().getName());
		xml.setAttribute("Id", Long.toString(element.getId()));
		writeTexts(document, xml, element);
		writeParts(document, xml, element, inTree);
		// an element written inside a property is marked while it is written, so that it is not
		// written inside itself
		inTree.putIfAbsent(element, Boolean.FALSE);
		writeValues(document, xml, element, inTree);
		if (element instanceof IParameterized) {
			for (OMParamValue paramValue : ((IParameterized) element).getParamValues()) {
				writeParamValue(document, xml, "Parameter", paramValue.getParameter().getName(), paramValue.getValue(), inTree);
			}
			for (OMParamNameValue paramValue : ((IParameterized) element).getParamNameValues()) {
				writeParamValue(document, xml, "Name", paramValue.getName(), paramValue.getValue(), inTree);
			}
		}
		inTree.remove(element, Boolean.FALSE);
		for (AbstractModelElement child : childrenOf(element)) {
			xml.appendChild(writeElement(document, child, inTree));
		}
		return xml;
	}

	/**
	 * Writes the parts the element or part holds for good with their properties and parts (a run
	 * configuration's model time).
	 */
	private static void writeParts(Document document, Element xml, Object holder, Map<Object, Boolean> inTree) {
		for (PropertyDescriptor property : partProperties(holder.getClass())) {
			Object part = getOrNull(holder, property);
			if (part != null && !inTree.containsKey(part)) {
				Element xmlPart = document.createElement(PART);
				xmlPart.setAttribute("Name", property.getName());
				writeTexts(document, xmlPart, part);
				writeValues(document, xmlPart, part, inTree);
				inTree.put(part, Boolean.FALSE); // not written inside itself
				writeParts(document, xmlPart, part, inTree);
				inTree.remove(part);
				if (xmlPart.hasChildNodes()) {
					xml.appendChild(xmlPart);
				}
			}
		}
	}

	/**
	 * Writes the properties of the element or part that hold values {@link #writeValue} writes.
	 */
	private static void writeValues(Document document, Element xml, Object holder, Map<Object, Boolean> inTree) {
		for (PropertyDescriptor property : valueProperties(holder.getClass())) {
			Object value = getOrNull(holder, property);
			if (value instanceof AbstractModelElement && ((AbstractModelElement) value).getParent() == holder
					|| value instanceof List && ((List<?>) value).stream().anyMatch(v -> v instanceof AbstractModelElement && ((AbstractModelElement) v).getParent() == holder)) {
				continue; // a child or the children, written as elements
			}
			if (property.getWriteMethod() == null && (value instanceof AbstractModelElement && inTree.get(value) != Boolean.TRUE
					|| value instanceof List && ((List<?>) value).isEmpty() || value instanceof Map && ((Map<?, ?>) value).isEmpty())) {
				continue; // an element held for good is written as a reference only, a list or map held only if it holds any
			}
			if (value != null && value.getClass().getName().startsWith(MODEL_PACKAGE) && !(value instanceof AbstractModelElement)
					&& sameFields(value, getOrNull(fresh(holder), property))) {
				continue; // a value as a new element has it (a label in its place)
			}
			Element xmlProperty = document.createElement(PROPERTY);
			xmlProperty.setAttribute("Name", property.getName());
			if (value != null && writeValue(document, xmlProperty, value, inTree)) {
				xml.appendChild(xmlProperty);
			}
		}
	}

	/**
	 * Writes a value given to a parameter, if any: a value of the agent type's parameter (key
	 * "Parameter") or one given by the parameter's name (key "Name").
	 */
	private static void writeParamValue(Document document, Element xml, String key, String name, ICodeValue value, Map<Object, Boolean> inTree) {
		Element xmlValue = document.createElement(PARAM_VALUE);
		xmlValue.setAttribute(key, name);
		if (value != null && writeValue(document, xmlValue, value, inTree)) {
			xml.appendChild(xmlValue);
		}
	}

	/**
	 * Writes the properties of the object that are texts, numbers, flags, enumerations or dates; one
	 * without a value is written only where a new object of the class has one (a function that
	 * returns a value has no return modificator).
	 */
	private static void writeTexts(Document document, Element xml, Object object) {
		for (PropertyDescriptor property : savedProperties(object.getClass())) {
			Object value = get(object, property);
			if (value != null || getOrNull(fresh(object), property) != null) {
				Element xmlProperty = document.createElement(PROPERTY);
				xmlProperty.setAttribute("Name", property.getName());
				if (value == null) {
					xmlProperty.setAttribute("Null", "true");
				} else {
					xmlProperty.setTextContent(text(value));
				}
				xml.appendChild(xmlProperty);
			}
		}
	}

	/**
	 * @return a new object of the object's class, or the object itself if none can be made
	 */
	private static Object fresh(Object object) {
		return DEFAULTS.computeIfAbsent(object.getClass(), type -> {
			try {
				return newInstance(type);
			} catch (ReflectiveOperationException | RuntimeException e) {
				return object;
			}
		});
	}

	private static String text(Object value) {
		return value instanceof Enum ? ((Enum<?>) value).name() : value instanceof java.util.Date ? Long.toString(((java.util.Date) value).getTime()) : value.toString();
	}

	/**
	 * @return the value of the property, or null if the element can't give it where it is
	 */
	private static Object getOrNull(Object element, PropertyDescriptor property) {
		try {
			return property.getReadMethod().invoke(element);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	private static Object get(Object element, PropertyDescriptor property) {
		try {
			return property.getReadMethod().invoke(element);
		} catch (ReflectiveOperationException e) {
			throw new SerializationException("Can't read " + property.getName() + " of " + element, e);
		}
	}

	/**
	 * Writes the value into the property or list item: an element of the model (or a reference to
	 * one) by its id, a reference to a class of another module or an item in it by their names, a
	 * code value with its class and unit, a column type as its SQL, a point list, a font, texts, a
	 * table's import settings, a point of a table function, an element of its own (in no
	 * container, or kept by an element of the model, not a model) inside with its parent, a map
	 * entry by entry, a list item by item, a text of its own type, another value of the model's
	 * package by its fields.
	 *
	 * @return false if the value is none of these (then the property is not written)
	 */
	private static boolean writeValue(Document document, Element holder, Object value, Map<Object, Boolean> inTree) {
		Object referenced = value instanceof IReference ? ((IReference<?>) value).getElement() : value;
		if (referenced instanceof AbstractModelElement && inTree.get(referenced) == Boolean.TRUE) {
			holder.setAttribute("Ref", Long.toString(((AbstractModelElement) referenced).getId()));
			if (value != referenced) {
				holder.setAttribute("Reference", value.getClass().getName());
			}
		} else if (value instanceof ClassReference || value instanceof ItemReference) {
			// a class of another module (a library's agent type) or an item in it: by their names
			ClassReference<?> classReference = value instanceof ItemReference ? ((ItemReference<?>) value).getClassReference() : (ClassReference<?>) value;
			holder.setAttribute("Reference", value.getClass().getName());
			PackageReference module = classReference.getPackageReference();
			holder.setAttribute("Package", String.valueOf(module.getElement() != null ? module.getElement().getJavaPackageName() : module.getElementName()));
			holder.setAttribute("Class", String.valueOf(classReference.getElementName()));
			if (value instanceof ItemReference) {
				holder.setAttribute("Item", String.valueOf(((ItemReference<?>) value).getElementName()));
			}
		} else if (value instanceof ICodeValue && ((ICodeValue) value).getCode() != null) {
			holder.setAttribute("Code", value.getClass().getName());
			if (value instanceof ICodeUnitValue && ((ICodeUnitValue<?, ?>) value).getUnit() instanceof Enum) {
				Enum<?> unit = (Enum<?>) ((ICodeUnitValue<?, ?>) value).getUnit();
				holder.setAttribute("Unit", unit.getDeclaringClass().getName() + "." + unit.name());
			}
			holder.setTextContent(((ICodeValue) value).getCode());
		} else if (value instanceof DatabaseColumnTypeSQL) {
			holder.setAttribute("SqlType", ((DatabaseColumnTypeSQL) value).getSQLType());
		} else if (value instanceof GPointList) {
			StringBuilder points = new StringBuilder();
			for (int i = 0; i < ((GPointList<?>) value).size(); i++) {
				OMPoint point = ((GPointList<?>) value).get(i);
				points.append(i == 0 ? "" : " ").append(point.preciseX()).append(' ').append(point.preciseY());
			}
			holder.setAttribute("Points", value.getClass().getName());
			holder.setTextContent(points.toString());
		} else if (value instanceof Font) {
			holder.setAttribute("Font", ((Font) value).getName());
			holder.setAttribute("Size", Integer.toString(((Font) value).getSize()));
			holder.setAttribute("Style", Integer.toString(((Font) value).getStyle()));
		} else if (value instanceof String[]) {
			holder.setAttribute("Texts", "true");
			for (String text : (String[]) value) {
				Element xmlItem = document.createElement(ITEM);
				xmlItem.setTextContent(text);
				holder.appendChild(xmlItem);
			}
		} else if (value instanceof ImportSettings) {
			// a table's import: the external table, the table it goes to and the connection
			ImportSettings settings = (ImportSettings) value;
			holder.setAttribute("Import", settings.getExternalTableName());
			holder.setAttribute("AutoImport", Boolean.toString(settings.isAutoImport()));
			Element table = document.createElement(PROPERTY);
			table.setAttribute("Name", "tableReference");
			if (settings.getTableReference() == null || !writeValue(document, table, settings.getTableReference(), inTree)) {
				return false;
			}
			holder.appendChild(table);
			if (settings.getConnectionProperties() instanceof AbstractModelElement) {
				Element connection = document.createElement(PROPERTY);
				connection.setAttribute("Name", "connectionProperties");
				connection.appendChild(writeElement(document, (AbstractModelElement) settings.getConnectionProperties(), inTree));
				holder.appendChild(connection);
			}
		} else if (value instanceof TableFunctionValue) {
			holder.setAttribute("Argument", Double.toString(((TableFunctionValue) value).getArgument()));
			holder.setAttribute("Value", Double.toString(((TableFunctionValue) value).getValue()));
		} else if (value instanceof AbstractModelElement && !inTree.containsKey(value) && !(value instanceof IModule)
				&& (((AbstractModelElement) value).getParent() == null || inTree.get(((AbstractModelElement) value).getParent()) == Boolean.TRUE)) {
			if (((AbstractModelElement) value).getParent() != null) {
				holder.setAttribute("Parent", Long.toString(((AbstractModelElement) value).getParent().getId()));
			}
			holder.appendChild(writeElement(document, (AbstractModelElement) value, inTree));
		} else if (value instanceof Map) {
			holder.setAttribute("Map", "true");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Element xmlItem = document.createElement(ITEM);
				Element xmlKey = document.createElement(PROPERTY);
				Element xmlValue = document.createElement(PROPERTY);
				xmlKey.setAttribute("Name", "key");
				xmlValue.setAttribute("Name", "value");
				if (entry.getKey() == null || entry.getValue() == null || !writeValue(document, xmlKey, entry.getKey(), inTree)
						|| !writeValue(document, xmlValue, entry.getValue(), inTree)) {
					return false;
				}
				xmlItem.appendChild(xmlKey);
				xmlItem.appendChild(xmlValue);
				holder.appendChild(xmlItem);
			}
		} else if (value instanceof List) {
			holder.setAttribute("List", "true");
			for (Object item : (List<?>) value) {
				Element xmlItem = document.createElement(ITEM);
				if (item == null || !writeValue(document, xmlItem, item, inTree)) {
					return false;
				}
				holder.appendChild(xmlItem);
			}
		} else if (isText(value instanceof Enum ? ((Enum<?>) value).getDeclaringClass() : value.getClass())) {
			// a text, number, flag, enumeration or date where the property's type doesn't tell (a unit, a size's value)
			holder.setAttribute("Text", (value instanceof Enum ? ((Enum<?>) value).getDeclaringClass() : value.getClass()).getName());
			holder.setTextContent(text(value));
		} else if (value.getClass().getName().startsWith(MODEL_PACKAGE) && !(value instanceof AbstractModelElement)
				&& !inTree.containsKey(value)) {
			// a value of the model's package that is no element (a function's argument, a schedule's interval, a
			// label, a size): by its fields; it is marked while it is written, so that it is not written inside itself
			holder.setAttribute("Object", value.getClass().getName());
			inTree.put(value, Boolean.FALSE);
			for (java.lang.reflect.Field field : fieldsOf(value.getClass())) {
				Object fieldValue = getField(value, field);
				Element xmlField = document.createElement(PROPERTY);
				xmlField.setAttribute("Name", field.getName());
				if (isText(field.getType()) && fieldValue != null) {
					xmlField.setTextContent(text(fieldValue));
				} else if (fieldValue == null || !writeValue(document, xmlField, fieldValue, inTree)) {
					continue;
				}
				holder.appendChild(xmlField);
			}
			inTree.remove(value);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * @return the instance fields of the class and its superclasses of this program
	 */
	private static List<java.lang.reflect.Field> fieldsOf(Class<?> type) {
		List<java.lang.reflect.Field> fields = new ArrayList<>();
		for (Class<?> c = type; c != null && c.getName().startsWith("com.miremex."); c = c.getSuperclass()) {
			for (java.lang.reflect.Field field : c.getDeclaredFields()) {
				if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isTransient(field.getModifiers()) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/**
	 * @return whether the other is of the value's class with the same fields
	 */
	private static boolean sameFields(Object value, Object other) {
		return other != null && other != value && other.getClass() == value.getClass()
				&& fieldsOf(value.getClass()).stream().allMatch(f -> java.util.Objects.equals(getField(value, f), getField(other, f)));
	}

	private static Object getField(Object object, java.lang.reflect.Field field) {
		try {
			return field.get(object);
		} catch (IllegalAccessException e) {
			throw new SerializationException("Can't read " + field.getName() + " of " + object, e);
		}
	}

	private static void setField(Object object, java.lang.reflect.Field field, Object value) {
		try {
			field.set(object, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @return whether the property holds a value {@link #writeValue} writes (not a text)
	 */
	private static boolean isValue(Element xmlProperty) {
		return xmlProperty.hasAttribute("Ref") || xmlProperty.hasAttribute("Reference") || xmlProperty.hasAttribute("Code") || xmlProperty.hasAttribute("SqlType")
				|| xmlProperty.hasAttribute("Argument") || xmlProperty.hasAttribute("Points") || xmlProperty.hasAttribute("Font")
				|| xmlProperty.hasAttribute("Texts") || xmlProperty.hasAttribute("Import") || xmlProperty.hasAttribute("List") || xmlProperty.hasAttribute("Map")
				|| xmlProperty.hasAttribute("Text") || xmlProperty.hasAttribute("Object")
				|| firstChild(xmlProperty, ELEMENT) != null;
	}

	/**
	 * Reads the values {@link #writeValue} wrote, as each element is read; they are set when the
	 * whole model is read, so that the elements they refer to exist.
	 */
	private static class ValueReader implements BiConsumer<AbstractModelElement, Element> {
		final Map<Long, AbstractModelElement> byId = new HashMap<>();
		final List<Runnable> later = new ArrayList<>();
		private final List<String> log;
		private final BiConsumer<AbstractModelElement, Element> onRead;

		ValueReader(List<String> log, BiConsumer<AbstractModelElement, Element> onRead) {
			this.log = log;
			this.onRead = onRead;
		}

		@Override
		public void accept(AbstractModelElement element, Element xml) {
			byId.putIfAbsent(element.getId(), element);
			if (onRead != null) {
				onRead.accept(element, xml);
			}
			for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && PARAM_VALUE.equals(node.getNodeName()) && element instanceof IParameterized) {
					readParamValue((IParameterized) element, (Element) node);
				}
				readPartValues(element, element.getObjectTypeName() + " '" + element.getName() + "'", node);
				readValue(element, element.getObjectTypeName() + " '" + element.getName() + "'", node);
			}
		}

		/**
		 * Reads the values of a part and of the parts in it into the part the element or part holds.
		 */
		private void readPartValues(Object holder, String label, Node node) {
			if (node instanceof Element && PART.equals(node.getNodeName())) {
				PropertyDescriptor partProperty = partProperty(holder.getClass(), ((Element) node).getAttribute("Name"));
				Object part = partProperty == null ? null : getOrNull(holder, partProperty);
				for (Node partNode = node.getFirstChild(); part != null && partNode != null; partNode = partNode.getNextSibling()) {
					readPartValues(part, label + "." + partProperty.getName(), partNode);
					readValue(part, label + "." + partProperty.getName(), partNode);
				}
			}
		}

		/**
		 * Reads the value of a property of the element or part, set once the whole model is read.
		 *
		 * @param label the element or part as the log names it
		 */
		@SuppressWarnings("unchecked")
		private void readValue(Object holder, String label, Node node) {
			if (!(node instanceof Element) || !PROPERTY.equals(node.getNodeName()) || !isValue((Element) node)) {
				return;
			}
			Element xmlProperty = (Element) node;
			PropertyDescriptor property = valueProperties(holder.getClass()).stream()
					.filter(p -> p.getName().equals(xmlProperty.getAttribute("Name"))).findFirst().orElse(null);
			if (property == null) {
				log.add("Unknown property " + xmlProperty.getAttribute("Name") + " of " + label + " skipped");
				return;
			}
			try {
				Supplier<Object> value = read(xmlProperty);
				later.add(() -> {
					try {
						// without a setter: a list or map the element holds for good, or an element it refers to for good
						if (property.getWriteMethod() != null) {
							property.getWriteMethod().invoke(holder, value.get());
						} else if (property.getPropertyType() == List.class) {
							List<Object> list = (List<Object>) property.getReadMethod().invoke(holder);
							list.clear();
							list.addAll((List<?>) value.get());
						} else if (property.getPropertyType() == Map.class) {
							Map<Object, Object> map = (Map<Object, Object>) property.getReadMethod().invoke(holder);
							map.clear();
							map.putAll((Map<?, ?>) value.get());
						} else {
							setField(holder, heldField(holder.getClass(), property.getName()), value.get());
						}
					} catch (ReflectiveOperationException | RuntimeException e) {
						log.add("Property " + property.getName() + " of " + label + " can't be set: skipped");
					}
				});
			} catch (ReflectiveOperationException | RuntimeException e) {
				log.add("Property " + property.getName() + " of " + label + " can't be read: skipped");
			}
		}

		/**
		 * Gives the parameter its value once the whole model is read (the agent type is set then),
		 * or keeps a value given by the parameter's name.
		 */
		private void readParamValue(IParameterized element, Element xmlValue) {
			boolean byName = xmlValue.hasAttribute("Name");
			String name = xmlValue.getAttribute(byName ? "Name" : "Parameter");
			String label = "Value of parameter " + name + " of '" + ((AbstractModelElement) element).getName() + "'";
			try {
				Supplier<Object> value = read(xmlValue);
				later.add(() -> {
					if (byName) {
						element.getParamNameValues().add(new ParamNameValue(name, (ICodeValue) value.get(), null));
						return;
					}
					OMParamValue paramValue = element.getParamValues().stream()
							.filter(v -> name.equals(v.getParameter().getName())).findFirst().orElse(null);
					if (paramValue == null) {
						log.add(label + " can't be set: skipped");
					} else {
						paramValue.setValue((ICodeValue) value.get());
					}
				});
			} catch (ReflectiveOperationException | RuntimeException e) {
				log.add(label + " can't be read: skipped");
			}
		}

		/**
		 * @return the value, given when the whole model is read
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private Supplier<Object> read(Element holder) throws ReflectiveOperationException {
			if (holder.hasAttribute("Ref")) {
				long id = Long.parseLong(holder.getAttribute("Ref"));
				String referenceClass = holder.getAttribute("Reference");
				return () -> {
					AbstractModelElement target = byId.get(id);
					if (target == null) {
						throw new IllegalArgumentException("No element " + id);
					}
					return referenceClass.isEmpty() ? target : reference(referenceClass, target);
				};
			} else if (holder.hasAttribute("Reference")) {
				Object value = holder.hasAttribute("Item")
						? new ItemReference<>(holder.getAttribute("Package"), holder.getAttribute("Class"), holder.getAttribute("Item"))
						: new ClassReference<>(holder.getAttribute("Package"), holder.getAttribute("Class"));
				return () -> value;
			} else if (holder.hasAttribute("Code")) {
				String code = holder.getAttribute("Code");
				String unit = holder.getAttribute("Unit");
				Object value;
				if (!unit.isEmpty()) {
					int dot = unit.lastIndexOf('.');
					Class<Enum> unitType = (Class<Enum>) (Class<?>) loadClass(unit.substring(0, dot)).asSubclass(IUnitEnum.class);
					value = new CodeUnitValue(holder.getTextContent(), (IUnitEnum) Enum.valueOf(unitType, unit.substring(dot + 1)));
				} else if (CodeValue.class.getName().equals(code)) {
					value = new CodeValue(holder.getTextContent());
				} else {
					value = loadClass(code).asSubclass(ICodeValue.class).getConstructor(String.class).newInstance(holder.getTextContent());
				}
				return () -> value;
			} else if (holder.hasAttribute("SqlType")) {
				Object value = new DatabaseColumnTypeSQL(holder.getAttribute("SqlType"));
				return () -> value;
			} else if (holder.hasAttribute("Points")) {
				GPointList<?> points = loadClass(holder.getAttribute("Points")).asSubclass(GPointList.class).getConstructor().newInstance();
				String[] coordinates = holder.getTextContent().trim().split(" ");
				for (int i = 0; i + 1 < coordinates.length; i += 2) {
					points.addPoint(new GPrecisionPoint(Double.parseDouble(coordinates[i]), Double.parseDouble(coordinates[i + 1])));
				}
				return () -> points;
			} else if (holder.hasAttribute("Font")) {
				Object value = new Font(holder.getAttribute("Font"), Integer.parseInt(holder.getAttribute("Size")), Integer.parseInt(holder.getAttribute("Style")));
				return () -> value;
			} else if (holder.hasAttribute("Texts")) {
				List<String> texts = new ArrayList<>();
				for (Node node = holder.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node instanceof Element && ITEM.equals(node.getNodeName())) {
						texts.add(node.getTextContent());
					}
				}
				Object value = texts.toArray(new String[0]);
				return () -> value;
			} else if (holder.hasAttribute("Import")) {
				Supplier<Object> table = null;
				Supplier<Object> connection = () -> null;
				for (Node node = holder.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node instanceof Element && "tableReference".equals(((Element) node).getAttribute("Name"))) {
						table = read((Element) node);
					} else if (node instanceof Element && "connectionProperties".equals(((Element) node).getAttribute("Name"))) {
						connection = read((Element) node);
					}
				}
				if (table == null) {
					throw new IllegalArgumentException("No table of the import");
				}
				Supplier<Object> tableValue = table;
				Supplier<Object> connectionValue = connection;
				String external = holder.getAttribute("Import");
				boolean autoImport = Boolean.parseBoolean(holder.getAttribute("AutoImport"));
				return () -> new ImportSettings((IReference<?>) tableValue.get(), (OMDatabase) connectionValue.get(), external, autoImport);
			} else if (holder.hasAttribute("Argument")) {
				Object value = new TableFunctionValue(Double.parseDouble(holder.getAttribute("Argument")), Double.parseDouble(holder.getAttribute("Value")));
				return () -> value;
			} else if (holder.hasAttribute("List")) {
				List<Supplier<Object>> items = new ArrayList<>();
				for (Node node = holder.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node instanceof Element && ITEM.equals(node.getNodeName())) {
						items.add(read((Element) node));
					}
				}
				return () -> {
					List<Object> list = new ArrayList<>();
					items.forEach(item -> list.add(item.get()));
					return list;
				};
			} else if (holder.hasAttribute("Map")) {
				List<Supplier<Object>> entries = new ArrayList<>();
				for (Node node = holder.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (!(node instanceof Element) || !ITEM.equals(node.getNodeName())) {
						continue;
					}
					for (Node entry = node.getFirstChild(); entry != null; entry = entry.getNextSibling()) {
						if (entry instanceof Element && PROPERTY.equals(entry.getNodeName())) {
							entries.add(read((Element) entry)); // the key, then the value
						}
					}
				}
				return () -> {
					Map<Object, Object> map = new java.util.LinkedHashMap<>();
					for (int i = 0; i + 1 < entries.size(); i += 2) {
						map.put(entries.get(i).get(), entries.get(i + 1).get());
					}
					return map;
				};
			} else if (holder.hasAttribute("Text")) {
				Class<?> type = loadClass(holder.getAttribute("Text"));
				if (!isText(type)) {
					throw new IllegalArgumentException(type.getName() + " is no text");
				}
				Object value = fromText(type, holder.getTextContent());
				return () -> value;
			} else if (holder.hasAttribute("Object")) {
				Class<?> type = loadClass(holder.getAttribute("Object"));
				if (!type.getName().startsWith(MODEL_PACKAGE) || AbstractModelElement.class.isAssignableFrom(type)) {
					throw new IllegalArgumentException(type.getName() + " is no value of the model's package");
				}
				Object value = newInstance(type);
				List<Runnable> values = new ArrayList<>();
				for (Node node = holder.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node instanceof Element && PROPERTY.equals(node.getNodeName())) {
						Element xmlField = (Element) node;
						java.lang.reflect.Field field = fieldsOf(value.getClass()).stream()
								.filter(f -> f.getName().equals(xmlField.getAttribute("Name"))).findFirst().orElseThrow();
						if (isValue(xmlField)) {
							Supplier<Object> fieldValue = read(xmlField);
							values.add(() -> setField(value, field, fieldValue.get()));
						} else {
							field.set(value, fromText(field.getType(), node.getTextContent()));
						}
					}
				}
				return () -> {
					values.forEach(Runnable::run);
					return value;
				};
			}
			AbstractModelElement value = readElement(firstChild(holder, ELEMENT), log, this);
			if (value == null) {
				throw new IllegalArgumentException("Element of unknown type");
			}
			String parent = holder.getAttribute("Parent");
			return () -> {
				if (!parent.isEmpty()) {
					value.setParent(byId.get(Long.parseLong(parent)));
				}
				return value;
			};
		}

		/**
		 * @return a reference of the class to the element, made by the class's constructor that
		 *         takes it
		 */
		private static Object reference(String referenceClass, AbstractModelElement target) {
			try {
				for (java.lang.reflect.Constructor<?> constructor : loadClass(referenceClass).asSubclass(IReference.class).getConstructors()) {
					if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(target)) {
						return constructor.newInstance(target);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
			throw new IllegalArgumentException(referenceClass + " can't refer to " + target);
		}
	}

	/**
	 * @return the element, or null if its class is unknown here (then it is logged)
	 */
	public static AbstractModelElement readElement(Element xml, List<String> log) {
		return readTree(xml, log, null);
	}

	/**
	 * Reads the element and the elements below it, then sets the properties holding values other
	 * than texts (code values, column types, elements and references, lists of them) and enters the
	 * connections read at their ends.
	 */
	private static AbstractModelElement readTree(Element xml, List<String> log, BiConsumer<AbstractModelElement, Element> onRead) {
		ValueReader reader = new ValueReader(log, onRead);
		AbstractModelElement element = readElement(xml, log, reader);
		reader.later.forEach(Runnable::run);
		List<AbstractModelElement> connections = new ArrayList<>();
		for (AbstractModelElement read : reader.byId.values()) {
			if (read instanceof IConnection) {
				connections.add(read);
			}
		}
		CloneSupport.fixElementsToPaste(connections);
		return element;
	}

	/**
	 * @param onRead told each element read with its XML (may be null)
	 */
	static AbstractModelElement readElement(Element xml, List<String> log, BiConsumer<AbstractModelElement, Element> onRead) {
		String className = xml.getAttribute("Class");
		AbstractModelElement element;
		try {
			Class<?> type = loadClass(className).asSubclass(AbstractModelElement.class);
			element = (AbstractModelElement) newInstance(type);
		} catch (ReflectiveOperationException | ClassCastException e) {
			log.add("Element of unknown type " + className + " skipped");
			return null;
		}
		readInto(element, xml, log, onRead);
		return element;
	}

	/**
	 * @return the class a model file names, loaded without running its code (it is run only once the
	 *         class is known to be of the type written there)
	 */
	private static Class<?> loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name, false, ObjectModelSerializerImpl.class.getClassLoader());
	}

	/**
	 * @return a new element or value of the class, made without arguments, or else by a public
	 *         constructor given none (null, zero or false: the properties read set them, as the
	 *         type reference of an embedded object)
	 */
	private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (NoSuchMethodException e) {
			for (java.lang.reflect.Constructor<?> constructor : type.getConstructors()) {
				Object[] arguments = new Object[constructor.getParameterCount()];
				for (int i = 0; i < arguments.length; i++) {
					Class<?> parameterType = constructor.getParameterTypes()[i];
					arguments[i] = parameterType.isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(parameterType, 1), 0) : null;
				}
				return constructor.newInstance(arguments);
			}
			throw e;
		}
	}

	/**
	 * Reads the id, the properties and the children into the element. A child the element's
	 * constructor already made (a model's database, ...) is read into that child.
	 */
	private static void readInto(AbstractModelElement element, Element xml, List<String> log, BiConsumer<AbstractModelElement, Element> onRead) {
		try {
			element.setId(Long.parseLong(xml.getAttribute("Id")));
		} catch (NumberFormatException e) {
			// keeps the id given in this session
		}
		if (onRead != null) {
			onRead.accept(element, xml);
		}
		List<AbstractModelElement> madeChildren = element instanceof IChildrenContainer
				? new ArrayList<>(((IChildrenContainer) element).getChildren()) : new ArrayList<>();
		for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element child = (Element) node;
			if (PART.equals(child.getNodeName())) {
				readPart(element, element.getObjectTypeName() + " '" + element.getName() + "'", child, log);
			} else if (PROPERTY.equals(child.getNodeName())) {
				if (!isValue(child)) {
					readProperty(element, child.getAttribute("Name"), child.hasAttribute("Null") ? null : child.getTextContent(), log);
				}
			} else if (ELEMENT.equals(child.getNodeName())) {
				AbstractModelElement made = madeChildren.stream()
						.filter(c -> c.getClass().getName().equals(child.getAttribute("Class"))).findFirst().orElse(null);
				if (made != null) {
					madeChildren.remove(made);
					readInto(made, child, log, onRead);
					continue;
				}
				AbstractModelElement childElement = readElement(child, log, onRead);
				if (childElement == null) {
					continue;
				}
				if (element instanceof IChildrenContainer && ((IChildrenContainer) element).acceptAsChild(childElement)) {
					((IChildrenContainer) element).addModelElement(childElement);
				} else if (childrenField(element.getClass()) != null) {
					childrenOf(element).add(childElement);
				} else {
					log.add(childElement.getObjectTypeName() + " '" + childElement.getName() + "' can't be placed in '" + element.getName() + "': skipped");
				}
			}
		}
	}

	/**
	 * Reads the properties and parts of a part into the part the element or part holds.
	 *
	 * @param label the element or part as the log names it
	 */
	private static void readPart(Object holder, String label, Element xmlPart, List<String> log) {
		PropertyDescriptor property = partProperty(holder.getClass(), xmlPart.getAttribute("Name"));
		Object part = property == null ? null : get(holder, property);
		if (part == null) {
			log.add("Unknown part " + xmlPart.getAttribute("Name") + " of " + label + " skipped");
			return;
		}
		for (Node node = xmlPart.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && PROPERTY.equals(node.getNodeName()) && !isValue((Element) node)) {
				readProperty(part, label + "." + property.getName(), ((Element) node).getAttribute("Name"),
						((Element) node).hasAttribute("Null") ? null : node.getTextContent(), log);
			} else if (node instanceof Element && PART.equals(node.getNodeName())) {
				readPart(part, label + "." + property.getName(), (Element) node, log);
			}
		}
	}

	static void readProperty(AbstractModelElement element, String name, String text, List<String> log) {
		readProperty(element, element.getObjectTypeName() + " '" + element.getName() + "'", name, text, log);
	}

	/**
	 * @param label the object as the log names it
	 * @param text the value as text, or null for none
	 */
	private static void readProperty(Object element, String label, String name, String text, List<String> log) {
		for (PropertyDescriptor property : savedProperties(element.getClass())) {
			if (!property.getName().equals(name)) {
				continue;
			}
			try {
				property.getWriteMethod().invoke(element, text == null ? null : fromText(property.getPropertyType(), text));
			} catch (ReflectiveOperationException | IllegalArgumentException | IndexOutOfBoundsException e) {
				log.add("Property " + name + " of " + label + " can't be set to " + text + ": skipped");
			}
			return;
		}
		log.add("Unknown property " + name + " of " + label + " skipped");
	}

	private static PropertyDescriptor partProperty(Class<?> type, String name) {
		return partProperties(type).stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
	}

	/**
	 * @return the value of the type that the text gives
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object fromText(Class<?> type, String text) throws ReflectiveOperationException {
		if (type.isEnum()) {
			return Enum.valueOf((Class<Enum>) type, text);
		} else if (type == String.class) {
			return text;
		} else if (type == java.util.Date.class) {
			return new java.util.Date(Long.parseLong(text));
		} else if (type == char.class || type == Character.class) {
			return text.charAt(0);
		}
		Class<?> boxed = type.isPrimitive() ? java.lang.invoke.MethodType.methodType(type).wrap().returnType() : type;
		return boxed.getMethod("valueOf", String.class).invoke(null, text);
	}

	/**
	 * @return the properties of the class that give an object of the model's package the element
	 *         holds for good (no setter): its properties are written as a part of the element
	 */
	private static List<PropertyDescriptor> partProperties(Class<?> type) {
		List<PropertyDescriptor> result = new ArrayList<>();
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
				Class<?> propertyType = property.getPropertyType();
				if (property.getReadMethod() != null && property.getWriteMethod() == null && propertyType != null
						&& !isSession(type, property.getName()) && !propertyType.isArray()
						&& propertyType.getName().startsWith(MODEL_PACKAGE)
						&& (!savedProperties(propertyType).isEmpty() || !valueProperties(propertyType).isEmpty())
						&& PropertyChangeCommand.findProperty(type, property.getName()).getWriteMethod() == null) {
					result.add(property);
				}
			}
		} catch (IntrospectionException e) {
			throw new SerializationException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * @return the properties of the class that can be read and set back from a text
	 */
	private static List<PropertyDescriptor> savedProperties(Class<?> type) {
		List<PropertyDescriptor> result = new ArrayList<>();
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
				if (property.getReadMethod() != null && property.getWriteMethod() != null
						&& !isSession(type, property.getName()) && isText(property.getPropertyType())) {
					result.add(property);
				}
			}
		} catch (IntrospectionException e) {
			throw new SerializationException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * @return the properties of the class holding values {@link #writeValue} writes, set back as
	 *         such
	 */
	private static List<PropertyDescriptor> valueProperties(Class<?> type) {
		return VALUE_PROPERTIES.computeIfAbsent(type, ObjectModelSerializerImpl::findValueProperties);
	}

	private static List<PropertyDescriptor> findValueProperties(Class<?> type) {
		List<PropertyDescriptor> result = new ArrayList<>();
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
				Class<?> propertyType = property.getPropertyType();
				if (property.getReadMethod() != null && property.getWriteMethod() == null) {
					// the plain class's getter, the OM interface's wider setter
					property = PropertyChangeCommand.findProperty(type, property.getName());
				}
				if (property.getReadMethod() != null && property.getWriteMethod() == null && !isSession(type, property.getName())
						&& (propertyType == List.class || propertyType == Map.class || OMAbstractModelElement.class.isAssignableFrom(propertyType))
						&& heldField(type, property.getName()) != null) {
					result.add(property);
				} else if (property.getReadMethod() != null && property.getWriteMethod() != null && propertyType != null
						&& !isSession(type, property.getName())
						&& (ICodeValue.class.isAssignableFrom(propertyType) || OMAbstractModelElement.class.isAssignableFrom(propertyType)
								|| IDatabaseColumnType.class.isAssignableFrom(propertyType) || IReference.class.isAssignableFrom(propertyType)
								|| OMPointList.class.isAssignableFrom(propertyType) || propertyType == List.class
								|| propertyType == Font.class || propertyType == String[].class
								|| propertyType.getName().startsWith(MODEL_PACKAGE) && !isText(propertyType))) {
					result.add(property);
				}
			}
		} catch (IntrospectionException e) {
			throw new SerializationException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * @return the field of the name in which the class keeps what a property without a setter gives
	 *         (a function's arguments, a chart's data, an experiment's parameter values, the
	 *         parameter a value is given to, ...), or null; none for the lists written otherwise
	 */
	private static java.lang.reflect.Field heldField(Class<?> type, String name) {
		return UNWRITTEN_LISTS.contains(name) ? null
				: fieldsOf(type).stream().filter(f -> f.getName().equals(name) && (f.getType() != List.class && f.getType() != Map.class
						|| java.lang.reflect.Modifier.isFinal(f.getModifiers()))).findFirst().orElse(null);
	}

	/**
	 * @return whether the property is of the session: a file name only of a model or library (the
	 *         file of a database connection is the model's)
	 */
	private static boolean isSession(Class<?> type, String name) {
		return SESSION_PROPERTIES.contains(name) && (!"fileName".equals(name) || IModule.class.isAssignableFrom(type));
	}

	private static boolean isText(Class<?> type) {
		return type != null && (type.isPrimitive() || type.isEnum() || type == String.class || Number.class.isAssignableFrom(type)
				&& type.getName().startsWith("java.lang.") || type == Boolean.class || type == Character.class || type == java.util.Date.class);
	}
}
