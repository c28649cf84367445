/*
 * Turns a template input element into a configured setter, chosen by the input's type attribute.
 */
package com.syvoro;

import com.common.utils.Dom4jUtils;

import java.util.Objects;

import org.dom4j.Element;

public class XmlSetterFactory{

    public XmlSetter createXmlSetter(Element input) {
        String type = Dom4jUtils.attr(input, "type");

        // Each branch loads its settings from the same input element before returning, so the
        // setter is ready for setValue.
        if (Objects.equals(type, "attr")) {
            XmlAttrValueSetter setter = new XmlAttrValueSetter();
            setter.loadXmlSettings(input);
            return setter;
        }
        if (Objects.equals(type, "nodes")) {
            XmlNodesValueSetter setter = new XmlNodesValueSetter();
            setter.loadXmlSettings(input);
            return setter;
        }
        if (Objects.equals(type, "text")) {
            XmlNodeTextSetter setter = new XmlNodeTextSetter();
            setter.loadXmlSettings(input);
            return setter;
        }

        // A type other than attr, nodes or text, or a missing type, gives null.
        return null;
    }
}
