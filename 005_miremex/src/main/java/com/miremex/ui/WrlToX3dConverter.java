/*
 * Converts VRML text in two stages. tokenize flattens the text into a token list, and a recursive
 * descent parser walks that list by a position index, writing straight to a streaming XML writer
 * inside X3D and Scene wrappers. An element's attributes must come before its children, so node()
 * first scans a body, keeping plain field values and only the token spans of node-valued fields.
 * It then writes the start tag and attributes and rewinds to each span to write the children. DEF
 * names are mapped to node types so a USE can be written as an element of the right type.
 */
package com.miremex.ui;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Rewrites a VRML97 (.wrl) file as an X3D document in its XML encoding: each node becomes an
 * element, each plain field an attribute and each node field a child element. DEF and USE are kept;
 * PROTO, EXTERNPROTO and ROUTE statements are left out.
 */
public class WrlToX3dConverter {

	/**
	 * Writes the X3D form of wrl to a new temporary file and returns that file; the caller deletes
	 * it.
	 */
	public static File convert(File wrl) throws IOException {
		String text = new String(Files.readAllBytes(wrl.toPath()), StandardCharsets.UTF_8);
		File x3d = File.createTempFile(baseName(wrl.getName()), ".x3d");
		try (OutputStream out = Files.newOutputStream(x3d.toPath())) {
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("X3D");
			writer.writeAttribute("version", "3.0");
			writer.writeStartElement("Scene");
			new WrlToX3dConverter(tokenize(text), writer).statements();
			writer.writeEndElement();
			writer.writeEndElement();
			writer.writeEndDocument();
			writer.close();
		} catch (XMLStreamException | RuntimeException e) {
			x3d.delete();
			throw new IOException("Can't convert " + wrl.getName() + " to X3D: " + e.getMessage(), e);
		}
		return x3d;
	}

	private static String baseName(String name) {
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that only starts with a dot, such as .wrl, whole.
		String base = dot > 0 ? name.substring(0, dot) : name;
		// File.createTempFile rejects prefixes shorter than three characters, so short names are
		// padded: a.wrl gives the prefix a___.
		return base.length() < 3 ? base + "___" : base;
	}

	/**
	 * Words, quoted strings (quotes kept) and the brackets; commas and # comments are blanks.
	 */
	static List<String> tokenize(String text) {
		List<String> tokens = new ArrayList<>();
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			// A comment runs up to the line break, which the next pass skips as whitespace.
			if (c == '#') {
				while (i < n && text.charAt(i) != '\n' && text.charAt(i) != '\r') {
					i++;
				}
			} else if (Character.isWhitespace(c) || c == ',') {
				i++;
			} else if ("{}[]".indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				i++;
			} else if (c == '"') {
				int start = i++;
				while (i < n && text.charAt(i) != '"') {
					// A backslash also skips the character after it, so an escaped quote doesn't
					// end the string.
					if (text.charAt(i) == '\\') {
						i++;
					}
					i++;
				}
				// Takes in the closing quote; an unterminated string ends at the end of the text
				// without running past it.
				i = Math.min(i + 1, n);
				tokens.add(text.substring(start, i));
			} else {
				int start = i;
				// A word ends at whitespace or at any delimiter, so 1,2 gives the tokens 1 and 2.
				while (i < n && !Character.isWhitespace(text.charAt(i)) && ",{}[]#\"".indexOf(text.charAt(i)) < 0) {
					i++;
				}
				tokens.add(text.substring(start, i));
			}
		}
		return tokens;
	}

	private final List<String> tokens;
	private final XMLStreamWriter writer;
	/**
	 * Filled as DEF nodes are met, so a USE that comes before its DEF fails.
	 */
	private final Map<String, String> typesByDef = new HashMap<>();
	/**
	 * Index of the next token; node() moves it back and forth to write child fields after the
	 * attributes.
	 */
	private int pos = 0;

	private WrlToX3dConverter(List<String> tokens, XMLStreamWriter writer) {
		this.tokens = tokens;
		this.writer = writer;
	}

	/**
	 * Returns null past the end instead of throwing, so loops can test for end of input.
	 */
	private String peek(int ahead) {
		return pos + ahead < tokens.size() ? tokens.get(pos + ahead) : null;
	}

	private String next() {
		if (pos >= tokens.size()) {
			throw new IllegalStateException("unexpected end of file");
		}
		return tokens.get(pos++);
	}

	private void expect(String token) {
		String t = next();
		if (!t.equals(token)) {
			throw new IllegalStateException("'" + token + "' expected, found '" + t + "'");
		}
	}

	private void statements() throws XMLStreamException {
		while (peek(0) != null) {
			String t = peek(0);
			// Skips the keyword, the name, the bracketed interface and then either a brace body or
			// else one single token.
			if (t.equals("PROTO") || t.equals("EXTERNPROTO")) {
				next();
				next();
				skipBlock("[", "]");
				if ("{".equals(peek(0))) {
					skipBlock("{", "}");
				} else {
					next();
				}
			} else if (t.equals("ROUTE")) {
				// Skips ROUTE, the source field, TO and the target field: four tokens.
				pos += 4;
			} else {
				node(null);
			}
		}
	}

	private void skipBlock(String open, String close) {
		expect(open);
		int depth = 1;
		while (depth > 0) {
			String t = next();
			if (t.equals(open)) {
				depth++;
			} else if (t.equals(close)) {
				depth--;
			}
		}
	}

	/**
	 * A node begins with DEF, with USE, or with a type word directly followed by an opening brace.
	 */
	private boolean isNodeStart(int ahead) {
		String t = peek(ahead);
		return t != null && (t.equals("DEF") || t.equals("USE") || "{".equals(peek(ahead + 1)));
	}

	/**
	 * [DEF name] Type { fields } or USE name or NULL.
	 */
	private void node(String containerField) throws XMLStreamException {
		String t = next();
		if (t.equals("NULL")) {
			return;
		}
		if (t.equals("USE")) {
			String name = next();
			String type = typesByDef.get(name);
			if (type == null) {
				throw new IllegalStateException("USE of unknown node " + name);
			}
			writer.writeEmptyElement(type);
			writer.writeAttribute("USE", name);
			container(containerField);
			return;
		}
		String def = null;
		if (t.equals("DEF")) {
			def = next();
			t = next();
		}
		if (def != null) {
			// The type is recorded before the body is read.
			typesByDef.put(def, t);
		}
		expect("{");
		// attributes first, node fields after them as children
		Map<String, String> attributes = new LinkedHashMap<>();
		List<int[]> nodeFields = new ArrayList<>();
		List<String> nodeFieldNames = new ArrayList<>();
		while (!"}".equals(peek(0))) {
			String field = next();
			// An empty list, as in field [ ], writes nothing.
			if ("[".equals(peek(0)) && "]".equals(peek(1))) {
				pos += 2;
			} else if (isNodeStart(0) || ("[".equals(peek(0)) && isNodeStart(1)) || "NULL".equals(peek(0))) {
				int start = pos;
				skipValue();
				nodeFields.add(new int[] { start, pos });
				nodeFieldNames.add(field);
			} else if ("[".equals(peek(0))) {
				next();
				List<String> values = new ArrayList<>();
				while (!"]".equals(peek(0))) {
					values.add(next());
				}
				next();
				attributes.put(field, String.join(" ", values));
			} else {
				List<String> values = new ArrayList<>();
				// Takes tokens until a word that names the next field, so translation 1 2 3
				// rotation gives "1 2 3".
				while (peek(0) != null && !"}".equals(peek(0)) && isValueToken(peek(0))) {
					values.add(next());
				}
				String value = String.join(" ", values);
				// A lone quoted string loses its quotes, so "My scene" becomes My scene; several
				// strings keep theirs.
				if (values.size() == 1 && value.startsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				// VRML writes TRUE and FALSE, while XML uses true and false.
				attributes.put(field, value.replace("TRUE", "true").replace("FALSE", "false"));
			}
		}
		next();
		// Just past the closing brace, where parsing resumes once the children are written.
		int end = pos;
		writer.writeStartElement(t);
		if (def != null) {
			writer.writeAttribute("DEF", def);
		}
		container(containerField);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			writer.writeAttribute(a.getKey(), a.getValue());
		}
		for (int k = 0; k < nodeFields.size(); k++) {
			// Rewinds to the recorded span and parses it again, now writing elements; a bracketed
			// value can hold several nodes.
			pos = nodeFields.get(k)[0];
			if ("[".equals(peek(0))) {
				next();
				while (!"]".equals(peek(0))) {
					node(nodeFieldNames.get(k));
				}
			} else {
				node(nodeFieldNames.get(k));
			}
		}
		// Restores the position after this node's body, which the child passes moved.
		pos = end;
		writer.writeEndElement();
	}

	private void container(String field) throws XMLStreamException {
		// children is the default container field, so it is left out.
		if (field != null && !field.equals("children")) {
			writer.writeAttribute("containerField", field);
		}
	}

	/**
	 * Numbers, strings and TRUE/FALSE; a word starting with a letter is the next field name.
	 */
	private static boolean isValueToken(String t) {
		char c = t.charAt(0);
		return !Character.isLetter(c) || t.equals("TRUE") || t.equals("FALSE");
	}

	/**
	 * Moves past one node value without writing anything: a bracketed list, NULL, USE name, or
	 * [DEF name] Type { ... }.
	 */
	private void skipValue() {
		String t = peek(0);
		if ("[".equals(t)) {
			skipBlock("[", "]");
		} else if ("NULL".equals(t)) {
			next();
		} else if ("USE".equals(t)) {
			pos += 2;
		} else {
			if ("DEF".equals(t)) {
				pos += 2;
			}
			next();
			skipBlock("{", "}");
		}
	}
}
