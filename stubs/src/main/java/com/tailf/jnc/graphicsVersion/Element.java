/*
 * Stand-in for the XML library's Element (not served by any registry): only the members the MIB
 * tools call, over a JDK DOM element.
 */
package com.tailf.jnc.graphicsVersion;

import org.w3c.dom.Node;

public class Element {
    private static int debugLevel = 0;
    private final org.w3c.dom.Element node;

    Element(org.w3c.dom.Element node) {
        this.node = node;
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    /** The attribute's value, or null when the element has no such attribute. */
    public String getAttrValue(String name) {
        return node.hasAttribute(name) ? node.getAttribute(name) : null;
    }

    /** The direct element children, in document order. */
    public NodeSet getChildren() {
        NodeSet children = new NodeSet();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE)
                children.add(new Element((org.w3c.dom.Element) child));
        }
        return children;
    }

    /** The first direct child element of that name, or null. */
    public Element getChild(String name) {
        ElementChildrenIterator iterator = iterator(name);
        return iterator.hasNext() ? iterator.next() : null;
    }

    /** The direct child elements of that name. */
    public ElementChildrenIterator iterator(String name) {
        return new ElementChildrenIterator(getChildren(), name);
    }

    /** The text content of the element, CDATA included. */
    public Object getValue() {
        return node.getTextContent();
    }

    String getName() {
        return node.getTagName();
    }
}
