// Stand-in for the dom4j helper of an outside utility library that no registry serves; it hands on
// to dom4j and its XPath engine.
package com.common.utils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

public class Dom4jUtils {

    public static String attr(Element element, String name) {
        return element.attributeValue(name);
    }

    public static void attr(Element element, String name, Object value) {
        element.addAttribute(name, String.valueOf(value));
    }

    public static Element xpath(Node node, String path) {
        List<Element> elements = xpaths(node, path);
        return elements.isEmpty() ? null : elements.get(0);
    }

    public static List<Element> xpaths(Node node, String path) {
        List<Element> elements = new ArrayList<>();
        for(Node selected: node.selectNodes(path)){
            if(selected instanceof Element) elements.add((Element) selected);
        }
        return elements;
    }
}
