package com.miremex.xml;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Makes the XML parsers the editor reads its files with: JDOM builders that leave entity references
 * unexpanded and report a malformed stream as an unchecked exception.
 */
public final class XMLParserFactory {

    private XMLParserFactory() {
    }

    public static Parser newParser() {
        return new Parser();
    }

    /**
     * A JDOM builder whose stream reading throws unchecked exceptions.
     */
    public static final class Parser extends SAXBuilder {

        Parser() {
            setExpandEntities(false);
        }

        /**
         * @throws IllegalArgumentException if the stream holds no well-formed XML
         * @throws UncheckedIOException if the stream can't be read
         */
        @Override
        public Document build(InputStream in) {
            try {
                return super.build(in);
            } catch (JDOMException e) {
                throw new IllegalArgumentException(e);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
