/*
 * Reads the body stored in its HttpRequest and exposes the elements selected by tag name. Calls
 * must follow the order validate, setTagName, loadNodes, then getValue, getNodeCount or getNodes.
 * loadNodes returns false unless the last validate succeeded, and nodes stays null until a load
 * succeeds. Document parsing and value extraction are delegated to XmlHelper.
 */
package com.dorlatia.insite.eprocom.model;

import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlParser {
    private String tagName;
    private ArrayList results;
    private NodeList nodes;
    private int nodeCount;
    final HttpRequest request;
    private boolean validated;
    private XmlHelper xmlHelper;

    XmlParser(HttpRequest request)
    {
        this.request = request;
        this.results = new ArrayList();
        this.xmlHelper = new XmlHelper();
        this.validated = false;
    }

    /**
     * index picks the matched element and is also passed to extractValue. Any failure, including a
     * null nodes list before loading, is rethrown as "ParseXML error : Index error".
     */
    public String getValue(String valueName, int index) throws Exception {
        String result = "";

        try
        {
            Element element = (Element)nodes.item(index);
            result = xmlHelper.extractValue(element, valueName, index);
            Log.d("parserXML", "_TagName="+tagName+", _Value="+valueName+", Index="+index+", Result="+result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception("ParseXML error : Index error");
        }
        return result;
    }

    public void setTagName(String tagname)
    {
        tagName = tagname;
    }

    public boolean validate()
    {
        if (request.responseBody == null)
        {
            validated = false;
        }
        else
        {
            // Only this exact declaration counts, so a body declaring encoding='UTF-8' with single
            // quotes, or "utf-8" in lower case, is rejected.
            if(request.responseBody.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") >= 0)
            {
                validated = true;
            }
            else
            {
                validated = false;
            }
        }
        return validated;
    }

    public boolean loadNodes()
    {
        boolean result = true;
        if (validated)
        {
            try
            {
                Document doc = xmlHelper.parseDocument(request.responseBody);
                // Uses the tagName set beforehand; matching elements come back in document order.
                nodes = doc.getElementsByTagName(tagName);
                // getNodeCount returns 0 until a load succeeds.
                nodeCount = nodes.getLength();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = false;
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    public int getNodeCount()
    {
        return nodeCount;
    }

    public ArrayList getNodes()
    {
        return xmlHelper.toList(nodes);
    }
}
