/*
 * Appends a value as CDATA text to the element found at a configured relative path.
 */
package com.syvoro;

import com.common.utils.Dom4jUtils;

import org.dom4j.Element;

public class XmlNodeTextSetter extends XmlSetter {
    String path;

    @Override
    public void setValue(Element element, Object value) {
        // String.valueOf turns a null value into the text null, and any text already in the node
        // stays because CDATA is appended.
        Dom4jUtils.xpath(element, path).addCDATA(String.valueOf(value));
    }

    @Override
    public void loadXmlSettings(Element element) {
        path = Dom4jUtils.attr(element, "path");
    }
}
