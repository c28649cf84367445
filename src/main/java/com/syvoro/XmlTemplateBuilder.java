/*
 * Fills named XML templates with parameters and returns the built element. Every overload ends in
 * the map version. That version clones the template and matches each input under inputs to a
 * parameter by its name attribute. The factory's setter then writes the value into content, and
 * the first child element of content is returned. The list and element overloads only turn their
 * arguments into that map.
 */
package com.syvoro;

import com.common.utils.Dom4jUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class XmlTemplateBuilder{

    /**
     * 构建列表模板
     *
     * @param template 模板
     * @param parameters 参数列表
     * @return Xml元素
     */
    public static Element buildTemplate(Element template, Map<String, Object> parameters) {
        // The template is cloned so that repeated builds never see values written by earlier
        // builds.
        Element builtTemplate = (Element) template.clone();

        List<Element> inputs = Dom4jUtils.xpaths(builtTemplate, "./inputs/input");
        Element content =  Dom4jUtils.xpath(builtTemplate, "./content");

        XmlSetterFactory factory = new XmlSetterFactory();
        for (Element input : inputs) {
            String paramName = Dom4jUtils.attr(input, "name");

            // Inputs with no matching key are skipped, so that part of content keeps what the
            // template already holds.
            if (!parameters.containsKey(paramName)) {
                continue;
            }

            XmlSetter setter = factory.createXmlSetter(input);
            setter.setValue(content, parameters.get(paramName));

        }

        // Only the first child element of content is returned, so content serves as a wrapper.
        return Dom4jUtils.xpath(content, "./*");
    }

    public static Element buildTemplate(Element template, List<Object> parameters) {
        List<Element> inputs = Dom4jUtils.xpaths(template, "./inputs/input");

        Map<String, Object> buildParameters = new HashMap<String, Object>();
        int i = 0;
        // Parameters match inputs by position. For example, inputs a, b, c with [x, y] give {a=x,
        // b=y}, c is left out, and any extra parameters are ignored.
        for (Element input : inputs) {

            if (parameters.size() == i) {
                break;
            }

            buildParameters.put(Dom4jUtils.attr(input, "name"), parameters.get(i));
            i++;
        }

        return buildTemplate(template, buildParameters);
    }

    public static Element buildTemplate(Document document, String templateName, List<Object> parameters) {
        return buildTemplate(Dom4jUtils.xpath(document, "/root/template[@name=" + xpathLiteral(templateName) + "]"), parameters);
    }

    /**
     * 构建 parameters 代码中使用
     */
    public static Element buildTemplate(Document document, Element parameters) {
        // An element whose name matches no template is returned unchanged.
        if (!hasTemplate(document, parameters.getName())) {
            return parameters;
        }

        Map<String, Object> buildParameters = new HashMap<String, Object>();
        List<Attribute> attributes = parameters.attributes();
        // Attributes become string parameters, and a child element with the same name overwrites
        // one because children are put in later.
        for (Attribute attribute : attributes) {
            buildParameters.put(attribute.getName(), attribute.getValue());
        }

        List<Element> nodes = Dom4jUtils.xpaths(parameters, "./*");
        for (Element node : nodes) {
            // Each child contributes the list of its own child elements, which is the form the
            // nodes setter casts to.
            buildParameters.put(node.getName(), Dom4jUtils.xpaths(node, "./*"));
        }

        return buildTemplate(Dom4jUtils.xpath(document, "/root/template[@name=" + xpathLiteral(parameters.getName()) + "]"), buildParameters);
    }

    /**
     * True when any child of root, whatever its tag, has a name attribute equal to templateName.
     */
    private static boolean hasTemplate(Document document, String templateName) {
        List<Element> templates = Dom4jUtils.xpaths(document, "/root/*");

        for (Element template : templates) {
            if (Objects.equals(Dom4jUtils.attr(template, "name"), templateName)) {
                return true;
            }
        }

        return false;
    }

    // Quotes a value as an XPath string literal so quotes in it cannot change the query
    private static String xpathLiteral(String value) {
        String text = String.valueOf(value);
        if (!text.contains("'")) {
            return "'" + text + "'";
        }
        if (!text.contains("\"")) {
            return "\"" + text + "\"";
        }
        // When both kinds of quote are present, a'b"c becomes concat('a', "'", 'b"c').
        return "concat('" + text.replace("'", "', \"'\", '") + "')";
    }
}
