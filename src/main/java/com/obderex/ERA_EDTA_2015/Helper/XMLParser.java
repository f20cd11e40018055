package com.obderex.ERA_EDTA_2015.Helper;

import android.util.Log;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns the text of the news feed into a DOM document for ActivityNews.
 */
public class XMLParser {

    public XMLParser() {

    }

    /**
     * Returns null when the text is not well-formed XML.
     */
    public Document getDomElement(String xml) {
        try {
            // A fresh default factory on each call. A null xml also ends in the catch and returns
            // null.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Only the message is logged; the caller must handle the null.
            Log.e("XMLParser", "Cannot parse the feed: " + e.getMessage());
            return null;
        }
    }
}
