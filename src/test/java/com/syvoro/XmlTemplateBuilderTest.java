/*
 * Tests the XmlTemplateBuilder entry points against one card template whose inputs give, for each
 * parameter name, a path inside the content and whether it sets an attribute, element text or
 * child nodes. The expected XML shows text written as CDATA, inputs with no value keeping the
 * content's defaults, and the template staying unchanged between builds.
 */
package com.syvoro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class XmlTemplateBuilderTest {

    /**
     * The input order id, title, items is the position used by the list entry points.
     */
    static final String TEMPLATES = "<root><template name='card'><inputs>"
            + "<input name='id' type='attr' path='card' attr='id'/>"
            + "<input name='title' type='text' path='card/title'/>"
            + "<input name='items' type='nodes' path='card/items'/>"
            + "</inputs><content><card id='none'><title/><items/></card></content></template></root>";

    static Document templates() throws Exception {
        return DocumentHelper.parseText(TEMPLATES);
    }

    @Test
    void buildsNamedTemplateFromPositionalParameters() throws Exception {
        Element card = XmlTemplateBuilder.buildTemplate(templates(), "card", List.of("7", "Hi"));
        // "7" fills the id attribute and "Hi" the title, while items, with no third value, stays
        // empty.
        assertEquals("<card id=\"7\"><title><![CDATA[Hi]]></title><items/></card>", card.asXML());
    }

    @Test
    void mapEntryPointRunsEachSetterOnACopy() throws Exception {
        Element template = (Element) templates().selectSingleNode("/root/template");
        List<Element> items = DocumentHelper.parseText("<l><item/><item/></l>").getRootElement().elements();
        Map<String, Object> parameters = Map.of("id", 5, "title", "<b>", "items", items);

        Element card = XmlTemplateBuilder.buildTemplate(template, parameters);
        // The number 5 is written as the string "5", the markup in <b> stays literal inside CDATA,
        // and the two item elements become children of items.
        assertEquals("<card id=\"5\"><title><![CDATA[<b>]]></title><items><item/><item/></items></card>", card.asXML());
        // A second build with the same map gives identical XML, which shows the first build did
        // not alter the template.
        assertEquals(card.asXML(), XmlTemplateBuilder.buildTemplate(template, parameters).asXML());

        Element untouched = XmlTemplateBuilder.buildTemplate(template, Map.of("title", "t"));
        // With only title given, id keeps its default value none.
        assertEquals("<card id=\"none\"><title><![CDATA[t]]></title><items/></card>", untouched.asXML());
    }

    @Test
    void listEntryPointIgnoresExtraParameters() throws Exception {
        Element template = (Element) templates().selectSingleNode("/root/template");
        // The fourth value has no matching input and is ignored, and an empty list for items adds
        // no children.
        Element card = XmlTemplateBuilder.buildTemplate(template, List.of("1", "a", List.of(), "extra"));
        assertEquals("<card id=\"1\"><title><![CDATA[a]]></title><items/></card>", card.asXML());
    }

    @Test
    void elementEntryPointReadsAttributesAndChildren() throws Exception {
        Element parameters = DocumentHelper.parseText("<card id='3'><items><item/><item/></items></card>").getRootElement();
        Element card = XmlTemplateBuilder.buildTemplate(templates(), parameters);
        // An element named like the template fills the inputs from its id attribute and its items
        // children; title is absent and stays an empty element without CDATA.
        assertEquals("<card id=\"3\"><title/><items><item/><item/></items></card>", card.asXML());

        Element other = DocumentHelper.parseText("<other a='1'/>").getRootElement();
        // An element whose name matches no template is expected back as the same object,
        // unchanged.
        assertSame(other, XmlTemplateBuilder.buildTemplate(templates(), other));
    }
}
