package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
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
 * numbers, flags, enumerations; code values with their class and unit; SQL column types; elements
 * of the model, as the connection ends, by their id) and its children.
 */
public class ObjectModelSerializerImpl implements ObjectModelSerializer {

	public static final ALPVersion ALP_VERSION = ALPVersion.ALP_VERSION_804;

	static final String ROOT = "MireMexModel";
	static final String ELEMENT = "Element";
	static final String PROPERTY = "Property";
	/** a converter the model has had (its identity), see {@link OldALPConverterRegistry} */
	static final String CONVERTER = "Converter";

	/** properties of the session, not of the model: set by the editor after a read */
	private static final Set<String> SESSION_PROPERTIES = Set.of("id", "parent", "dirty", "fileName", "modelFolder",
			"alpSplit", "built", "svnFileRevision");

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
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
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
		if (element instanceof AbstractContainerElement) {
			for (AbstractModelElement child : ((AbstractContainerElement) element).getChildren()) {
				elementsOf(child, result);
			}
		}
		return result;
	}

	static Element writeElement(Document document, AbstractModelElement element) {
		return writeElement(document, element, elementsOf(element, new IdentityHashMap<>()));
	}

	/**
	 * @param inTree the elements of the model written: the elements a property may refer to
	 */
	static Element writeElement(Document document, AbstractModelElement element, Map<Object, Boolean> inTree) {
		Element xml = document.createElement(ELEMENT);
		xml.setAttribute("Class", element.getClass().getName());
		xml.setAttribute("Id", Long.toString(element.getId()));
		for (PropertyDescriptor property : savedProperties(element.getClass())) {
			Object value;
			try {
				value = property.getReadMethod().invoke(element);
			} catch (ReflectiveOperationException e) {
				throw new SerializationException("Can't read " + property.getName() + " of " + element, e);
			}
			if (value != null) {
				Element xmlProperty = document.createElement(PROPERTY);
				xmlProperty.setAttribute("Name", property.getName());
				xmlProperty.setTextContent(value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
				xml.appendChild(xmlProperty);
			}
		}
		for (PropertyDescriptor property : valueProperties(element.getClass())) {
			Object value;
			try {
				value = property.getReadMethod().invoke(element);
			} catch (ReflectiveOperationException e) {
				throw new SerializationException("Can't read " + property.getName() + " of " + element, e);
			}
			Element xmlProperty = document.createElement(PROPERTY);
			xmlProperty.setAttribute("Name", property.getName());
			if (value instanceof AbstractModelElement && inTree.containsKey(value)) {
				xmlProperty.setAttribute("Ref", Long.toString(((AbstractModelElement) value).getId()));
			} else if (value instanceof ICodeValue && ((ICodeValue) value).getCode() != null) {
				xmlProperty.setAttribute("Code", value.getClass().getName());
				if (value instanceof ICodeUnitValue && ((ICodeUnitValue<?, ?>) value).getUnit() instanceof Enum) {
					Enum<?> unit = (Enum<?>) ((ICodeUnitValue<?, ?>) value).getUnit();
					xmlProperty.setAttribute("Unit", unit.getDeclaringClass().getName() + "." + unit.name());
				}
				xmlProperty.setTextContent(((ICodeValue) value).getCode());
			} else if (value instanceof DatabaseColumnTypeSQL) {
				xmlProperty.setAttribute("SqlType", ((DatabaseColumnTypeSQL) value).getSQLType());
			} else {
				continue;
			}
			xml.appendChild(xmlProperty);
		}
		if (element instanceof AbstractContainerElement) {
			for (AbstractModelElement child : ((AbstractContainerElement) element).getChildren()) {
				xml.appendChild(writeElement(document, child, inTree));
			}
		}
		return xml;
	}

	/**
	 * Reads the code values of the element and notes its references to other elements, set when
	 * the whole model is read.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void readValues(AbstractModelElement element, Element xml, Map<Long, AbstractModelElement> byId,
			List<Runnable> references, List<String> log) {
		for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element) || !PROPERTY.equals(node.getNodeName())) {
				continue;
			}
			Element xmlProperty = (Element) node;
			PropertyDescriptor property = valueProperties(element.getClass()).stream()
					.filter(p -> p.getName().equals(xmlProperty.getAttribute("Name"))).findFirst().orElse(null);
			if (property == null) {
				continue;
			}
			String ref = xmlProperty.getAttribute("Ref");
			String code = xmlProperty.getAttribute("Code");
			try {
				if (xmlProperty.hasAttribute("SqlType")) {
					property.getWriteMethod().invoke(element, new DatabaseColumnTypeSQL(xmlProperty.getAttribute("SqlType")));
				} else if (!ref.isEmpty()) {
					long id = Long.parseLong(ref);
					references.add(() -> {
						AbstractModelElement target = byId.get(id);
						try {
							if (target == null || !property.getPropertyType().isInstance(target)) {
								throw new IllegalArgumentException();
							}
							property.getWriteMethod().invoke(element, target);
						} catch (ReflectiveOperationException | IllegalArgumentException e) {
							log.add("Property " + property.getName() + " of '" + element.getName() + "' refers to no element " + ref + ": skipped");
						}
					});
				} else if (!code.isEmpty()) {
					String unit = xmlProperty.getAttribute("Unit");
					ICodeValue value;
					if (unit.isEmpty()) {
						value = CodeValue.class.getName().equals(code) ? new CodeValue(xmlProperty.getTextContent())
								: (ICodeValue) Class.forName(code).getConstructor(String.class).newInstance(xmlProperty.getTextContent());
					} else {
						int dot = unit.lastIndexOf('.');
						Class<Enum> unitType = (Class<Enum>) Class.forName(unit.substring(0, dot));
						value = new CodeUnitValue(xmlProperty.getTextContent(), (IUnitEnum) Enum.valueOf(unitType, unit.substring(dot + 1)));
					}
					property.getWriteMethod().invoke(element, value);
				}
			} catch (ReflectiveOperationException | RuntimeException e) {
				log.add("Property " + property.getName() + " of '" + element.getName() + "' can't be set to " + xmlProperty.getTextContent() + ": skipped");
			}
		}
	}

	/**
	 * @return the element, or null if its class is unknown here (then it is logged)
	 */
	public static AbstractModelElement readElement(Element xml, List<String> log) {
		return readTree(xml, log, null);
	}

	/**
	 * Reads the element and the elements below it, then sets the properties referring to elements
	 * read and enters the connections read at their ends.
	 */
	private static AbstractModelElement readTree(Element xml, List<String> log, BiConsumer<AbstractModelElement, Element> onRead) {
		List<Runnable> references = new ArrayList<>();
		Map<Long, AbstractModelElement> byId = new HashMap<>();
		AbstractModelElement element = readElement(xml, log, (read, readXml) -> {
			byId.putIfAbsent(read.getId(), read);
			readValues(read, readXml, byId, references, log);
			if (onRead != null) {
				onRead.accept(read, readXml);
			}
		});
		references.forEach(Runnable::run);
		List<AbstractModelElement> connections = new ArrayList<>();
		for (AbstractModelElement read : byId.values()) {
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
			Class<?> type = Class.forName(className, true, ObjectModelSerializerImpl.class.getClassLoader());
			element = (AbstractModelElement) type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			log.add("Element of unknown type " + className + " skipped");
			return null;
		}
		readInto(element, xml, log, onRead);
		return element;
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
		List<AbstractModelElement> madeChildren = element instanceof AbstractContainerElement
				? new ArrayList<>(((AbstractContainerElement) element).getChildren()) : new ArrayList<>();
		for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element child = (Element) node;
			if (PROPERTY.equals(child.getNodeName())) {
				if (child.getAttribute("Ref").isEmpty() && child.getAttribute("Code").isEmpty() && !child.hasAttribute("SqlType")) {
					readProperty(element, child.getAttribute("Name"), child.getTextContent(), log);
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
				if (element instanceof AbstractContainerElement && ((AbstractContainerElement) element).acceptAsChild(childElement)) {
					((AbstractContainerElement) element).addModelElement(childElement);
				} else {
					log.add(childElement.getObjectTypeName() + " '" + childElement.getName() + "' can't be placed in '" + element.getName() + "': skipped");
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void readProperty(AbstractModelElement element, String name, String text, List<String> log) {
		for (PropertyDescriptor property : savedProperties(element.getClass())) {
			if (!property.getName().equals(name)) {
				continue;
			}
			Class<?> type = property.getPropertyType();
			try {
				Object value;
				if (type.isEnum()) {
					value = Enum.valueOf((Class<Enum>) type, text);
				} else if (type == String.class) {
					value = text;
				} else if (type == char.class || type == Character.class) {
					value = text.charAt(0);
				} else {
					Class<?> boxed = type.isPrimitive() ? java.lang.invoke.MethodType.methodType(type).wrap().returnType() : type;
					value = boxed.getMethod("valueOf", String.class).invoke(null, text);
				}
				property.getWriteMethod().invoke(element, value);
			} catch (ReflectiveOperationException | IllegalArgumentException | IndexOutOfBoundsException e) {
				log.add("Property " + name + " of '" + element.getName() + "' can't be set to " + text + ": skipped");
			}
			return;
		}
		log.add("Unknown property " + name + " of " + element.getObjectTypeName() + " '" + element.getName() + "' skipped");
	}

	/**
	 * @return the properties of the class that can be read and set back from a text
	 */
	private static List<PropertyDescriptor> savedProperties(Class<?> type) {
		List<PropertyDescriptor> result = new ArrayList<>();
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
				if (property.getReadMethod() != null && property.getWriteMethod() != null
						&& !SESSION_PROPERTIES.contains(property.getName()) && isText(property.getPropertyType())) {
					result.add(property);
				}
			}
		} catch (IntrospectionException e) {
			throw new SerializationException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * @return the properties of the class holding code values, column types or other elements, set
	 *         back as such
	 */
	private static List<PropertyDescriptor> valueProperties(Class<?> type) {
		List<PropertyDescriptor> result = new ArrayList<>();
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
				Class<?> propertyType = property.getPropertyType();
				if (property.getReadMethod() != null && property.getWriteMethod() != null && propertyType != null
						&& !SESSION_PROPERTIES.contains(property.getName())
						&& (ICodeValue.class.isAssignableFrom(propertyType) || OMAbstractModelElement.class.isAssignableFrom(propertyType)
								|| IDatabaseColumnType.class.isAssignableFrom(propertyType))) {
					result.add(property);
				}
			}
		} catch (IntrospectionException e) {
			throw new SerializationException(e.getMessage(), e);
		}
		return result;
	}

	private static boolean isText(Class<?> type) {
		return type != null && (type.isPrimitive() || type.isEnum() || type == String.class || Number.class.isAssignableFrom(type)
				&& type.getName().startsWith("java.lang.") || type == Boolean.class || type == Character.class);
	}
}
