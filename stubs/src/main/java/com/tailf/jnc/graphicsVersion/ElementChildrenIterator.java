/*
 * Stand-in for the XML library's ElementChildrenIterator (not served by any registry): the
 * direct children of one element that have a given name.
 */
package com.tailf.jnc.graphicsVersion;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ElementChildrenIterator implements Iterator<Element> {
    private final Iterator<Element> children;
    private final String name;
    private Element next;

    ElementChildrenIterator(NodeSet children, String name) {
        this.children = children.iterator();
        this.name = name;
        advance();
    }

    private void advance() {
        next = null;
        while (children.hasNext()) {
            Element child = children.next();
            if (name.equals(child.getName())) {
                next = child;
                return;
            }
        }
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public Element next() {
        if (next == null)
            throw new NoSuchElementException();
        Element result = next;
        advance();
        return result;
    }
}
