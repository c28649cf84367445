/*
 * Base type for template inputs: loadXmlSettings reads their configuration first, then setValue
 * writes into a content element.
 */
package com.syvoro;

import org.dom4j.Element;

public abstract class XmlSetter {

    public abstract void setValue(Element element, Object value);

    public abstract void loadXmlSettings(Element element);
}
