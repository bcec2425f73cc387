/*
 * Converts VRML to X3D with WrlToX3dConverter and then X3D to COLLADA with ColladaConverter, and
 * checks the output by reading the first element of each tag name with the JDK DOM parser. A
 * second test writes X3D directly: one Shape is reused by USE under two transforms, and the
 * DOCTYPE points at a local port. That file is converted twice by one converter into the same .dae
 * file.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ColladaConverterTest {
	@TempDir
	Path dir;

	@Test
	void convertsWrlObjectToCollada() throws Exception {
		File wrl = dir.resolve("box.wrl").toFile();
		// The last face in coordIndex has no closing -1, and a ROUTE line follows the scene.
		Files.writeString(wrl.toPath(), """
				#VRML V2.0 utf8
				# a roof on a square
				DEF Roof Transform {
				  translation 0 1 0
				  rotation 0 1 0 3.14159265
				  children [
				    Shape {
				      appearance Appearance { material DEF Red Material { diffuseColor 1 0 0 transparency 0.5 } }
				      geometry IndexedFaceSet {
				        coord Coordinate { point [ 0 0 0, 1 0 0, 1 0 1, 0 0 1, 0.5 1 0.5 ] }
				        coordIndex [ 0, 1, 2, 3, -1, 0, 1, 4, -1, 1, 2, 4 ]
				      }
				    }
				  ]
				}
				ROUTE Roof.translation TO Roof.translation
				""");
		File x3d = WrlToX3dConverter.convert(wrl);
		File dae = dir.resolve("box.dae").toFile();
		new ColladaConverter().convert(x3d, dae);
		// Only the intermediate X3D file is removed; the .dae file stays to be parsed.
		x3d.delete();

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dae);
		Element array = first(doc, "float_array");
		// Five points of three coordinates each give 15 floats.
		assertEquals("15", array.getAttribute("count"));
		assertEquals("0 0 0 1 0 0 1 0 1 0 0 1 0.5 1 0.5", array.getTextContent());
		Element polylist = first(doc, "polylist");
		assertEquals("3", polylist.getAttribute("count"));
		// the last face had no closing -1
		assertEquals("4 3 3", first(doc, "vcount").getTextContent());
		// The -1 face markers do not appear among the indices.
		assertEquals("0 1 2 3 0 1 4 1 2 4", first(doc, "p").getTextContent());
		assertEquals("coordinate_1", first(doc, "source").getAttribute("id"));
		// The fourth component, 0.5, comes from transparency 0.5 on the diffuse colour 1 0 0.
		assertEquals("1 0 0 0.5", first(doc, "color").getTextContent());
		assertEquals("0 1 0", first(doc, "translate").getTextContent());
		String[] rotate = first(doc, "rotate").getTextContent().split(" ");
		assertEquals("0 1 0", String.join(" ", rotate[0], rotate[1], rotate[2]));
		// 3.14159265 radians is about 179.9999998 degrees, well within the 1e-5 tolerance of 180.
		assertEquals(180, Double.parseDouble(rotate[3]), 1e-5);
		assertEquals("Roof", first(doc, "node").getAttribute("name"));
		String geometry = first(doc, "geometry").getAttribute("id");
		// The instance refers to the geometry by its id with a leading #.
		assertEquals("#" + geometry, first(doc, "instance_geometry").getAttribute("url"));
	}

	@Test
	void reusedShapeGetsItsOwnGeometryWithoutLoadingTheDtd() throws Exception {
		File x3d = dir.resolve("pair.x3d").toFile();
		// The DTD address is local and must not be fetched for the conversion to work.
		Files.writeString(x3d.toPath(), """
				<?xml version="1.0" encoding="UTF-8"?>
				<!DOCTYPE X3D PUBLIC "ISO//Web3D//DTD X3D 3.0//EN" "http://localhost:9/x3d-3.0.dtd">
				<X3D version="3.0"><Scene>
				  <Transform translation="1,0,0"><Shape DEF="Tri"><IndexedFaceSet coordIndex="0 1 2 -1">
				    <Coordinate point="0 0 0, 1 0 0, 0 1 0"/></IndexedFaceSet></Shape></Transform>
				  <Transform translation="-1 0 0"><Shape USE="Tri"/></Transform>
				</Scene></X3D>
				""");
		File dae = dir.resolve("pair.dae").toFile();
		ColladaConverter converter = new ColladaConverter();
		converter.convert(x3d, dae);
		// The second conversion overwrites the first, and its names are the ones checked below.
		converter.convert(x3d, dae);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dae);
		// The reused Shape gets a second geometry and a second instance of its own.
		assertEquals(2, doc.getElementsByTagName("geometry").getLength());
		assertEquals(2, doc.getElementsByTagName("instance_geometry").getLength());
		// names restart with each conversion
		NodeList sources = doc.getElementsByTagName("source");
		assertEquals("coordinate_1", ((Element) sources.item(0)).getAttribute("id"));
		assertEquals("coordinate_2", ((Element) sources.item(1)).getAttribute("id"));
		// The first translation is written with commas and comes out space-separated.
		assertEquals("1 0 0", first(doc, "translate").getTextContent());
	}

	private static Element first(Document doc, String name) {
		// Returns null when the document has no element of that name, so a later call on the
		// result throws.
		return (Element) doc.getElementsByTagName(name).item(0);
	}
}
