/*
 * Copies a list of elements under the element found at a configured relative path.
 */
package com.syvoro;

import com.common.utils.Dom4jUtils;

import java.util.List;

import org.dom4j.Element;

/**
 * nodes_setter
 */
public class XmlNodesValueSetter extends XmlSetter {
    String path;

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Element element, Object value) {
        Element root = Dom4jUtils.xpath(element, path);
        // The value must be a List of Element, and any other type fails at the cast.
        for (Element node : (List<Element>) value) {
            // Each node is cloned, so the source element stays in its own tree and can be reused.
            root.add((Element) node.clone());
        }
    }

    @Override
    public void loadXmlSettings(Element element) {
        path = Dom4jUtils.attr(element, "path");
    }
}
