/*
 * Writes a value into an attribute of the element at a configured path, after loadXmlSettings has
 * read that path and the attribute name from a settings element.
 */
package com.syvoro;

import com.common.utils.Dom4jUtils;

import org.dom4j.Element;

public class XmlAttrValueSetter extends XmlSetter {
    String path;
    String attrName;

    @Override
    public void setValue(Element element, Object value) {
        Dom4jUtils.attr(Dom4jUtils.xpath(element, path), attrName, value);
    }

    @Override
    public void loadXmlSettings(Element element) {
        path = Dom4jUtils.attr(element, "path");
        attrName = Dom4jUtils.attr(element, "attr");
    }
}
