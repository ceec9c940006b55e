package com.dorlatia.insite.eprocom.model;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers for XmlParser. Parsing is not namespace aware, so element names keep their prefix
 * ("SOAP-ENV:Body" is looked up by that name).
 */
class XmlHelper {

    public Document parseDocument(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Text of the first element named valueName inside element. The index has already chosen
     * element among the parser's nodes. A missing element throws NullPointerException.
     */
    public String extractValue(Element element, String valueName, int index) {
        return element.getElementsByTagName(valueName).item(0).getTextContent();
    }

    /**
     * One map per node: the name of each child element gives its text.
     */
    public ArrayList<Map<String, String>> toList(NodeList nodes) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            NodeList children = nodes.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    map.put(child.getNodeName(), child.getTextContent());
                }
            }
            list.add(map);
        }
        return list;
    }
}
