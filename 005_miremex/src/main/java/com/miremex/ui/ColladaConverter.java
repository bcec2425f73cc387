package com.miremex.ui;

import com.miremex.serialization.converter.xslt.XSLTResource;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmDestination;
import net.sf.saxon.s9api.XsltExecutable;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Converts an X3D file to a COLLADA (.dae) file in two XSLT steps: prepareTemplate.xsl puts the
 * scene in plain form, x3dToCollada.xsl writes the COLLADA document. One instance compiles the
 * stylesheets once and serves one thread at a time (see ConverterThread).
 */
public class ColladaConverter {
	private final Processor processor = new Processor(false);
	private final CoordinateNameFunction names = new CoordinateNameFunction();
	private final XsltExecutable prepare;
	private final XsltExecutable main;

	public ColladaConverter() {
		processor.registerExtensionFunction(names);
		processor.registerExtensionFunction(new VertexCountFunction());
		processor.registerExtensionFunction(new FaceToIndexFunction());
		try {
			prepare = processor.newXsltCompiler().compile(XSLTResource.X3D_TO_COLLADA_PREPARE.createSource());
			main = processor.newXsltCompiler().compile(XSLTResource.X3D_TO_COLLADA_MAIN.createSource());
		} catch (SaxonApiException e) {
			throw new IllegalStateException("Internal error: X3D to COLLADA stylesheets don't compile", e);
		}
	}

	/**
	 * Writes the COLLADA form of the X3D file x3d to dae. The X3D file's DTD is not loaded.
	 */
	public void convert(File x3d, File dae) throws SaxonApiException {
		names.reset();
		XdmDestination prepared = new XdmDestination();
		prepare.load30().transform(source(x3d), prepared);
		main.load30().transform(prepared.getXdmNode().asSource(), processor.newSerializer(dae));
	}

	private static SAXSource source(File x3d) throws SaxonApiException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			return new SAXSource(reader, new InputSource(x3d.toURI().toString()));
		} catch (ParserConfigurationException | SAXException e) {
			throw new SaxonApiException(e);
		}
	}
}
