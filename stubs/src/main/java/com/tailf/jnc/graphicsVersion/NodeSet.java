/*
 * Stand-in for the XML library's NodeSet (not served by any registry): only the members the MIB
 * tools call, handing on to the JDK's DOM parser.
 */
package com.tailf.jnc.graphicsVersion;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class NodeSet extends ArrayList<Element> {
    private static final long serialVersionUID = 1L;

    /** Parses the file and returns a set holding its root element. */
    public static NodeSet fromFile(String path) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setCoalescing(true);
        factory.setIgnoringComments(true);
        factory.setValidating(false);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        NodeSet set = new NodeSet();
        set.add(new Element(builder.parse(new File(path)).getDocumentElement()));
        return set;
    }

    /** The i-th element, or null when there is none. */
    public Element getElement(int i) {
        return (i >= 0 && i < size()) ? get(i) : null;
    }

    /** The first element, or null when the set is empty. */
    public Element first() {
        return getElement(0);
    }
}
