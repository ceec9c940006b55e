/*
 * Calls four actions of a SOAP service by hand. Each method builds an envelope string and posts it
 * as the form field "xml", together with the SOAP action as the field "action". It then reads the
 * result from the XML response through the request's XmlParser, in the order validate, setTagName,
 * loadNodes, then a read. Every call uses a fresh HttpRequest. Failures to send or parse are
 * caught and yield a fixed value instead: -1 for countNotifications, null for getServerTime and
 * getNotifications, false for registerToken. The static lastError is reset at the start of each
 * call and logged when sending fails.
 */
package com.dorlatia.insite.eprocom.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class WebServiceClient {

    /**
     * Static, so it is shared by all instances and threads; each call overwrites it with "" before
     * sending.
     */
    private static String lastError;
    private final String endpoint;
    private final String namespace;
    private String serviceName;

    public WebServiceClient()
    {
        // Read once per instance through UserPreferences under the "WEBSERVICE" key, with the
        // literal passed as the fallback argument.
        endpoint = UserPreferences.getString("WEBSERVICE", "https://webservice.example/awws/WebServices.awws");
        namespace = "urn:WebServices/";
        serviceName = "WebServices";
    }

    // Escapes a value for use as XML text
    private static String escape(String value)
    {
        // htmlEncode replaces characters such as <, > and & with entities, so "a<b" becomes
        // "a&lt;b" inside the element. A null value returns null, which concatenation writes as
        // the text "null".
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Returns the count parsed from CountNotifsNewsResult. It returns -1 if the send fails, the
     * response is not recognised as XML, loading fails or the text is not an integer. permanent
     * must not be null, since toString is called on it before any error handling.
     */
    public int countNotifications(String client, String date, Boolean permanent)
    {
        int result = -1;
        String soapAction, soapRequest = "", action;
        action = "CountNotifsNews";
        Log.d("WebServiceActivity","CountNotifsNews");

        lastError = "";
        HttpRequest request;
        request = new HttpRequest(endpoint);
        // The header is set explicitly; the POST body itself is the "xml" and "action" parameters
        // encoded as a UTF-8 form.
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");

        String envTag = "soap",
                env = "http://schemas.xmlsoap.org/soap/envelope/",
                xsi = "http://www.w3.org/1999/XMLSchema-instance",
                xsd = "http://www.w3.org/1999/XMLSchema";

        String envelope = "";
        // Root
        envelope +="<"+envTag+":Envelope"+" xmlns:soap=\""+env+"\" xmlns:xsi=\""+xsi+"\" xmlns:xsd=\""+xsd+"\">";
        // Body
        envelope +="<"+envTag+":Body>";
        // Method
        envelope +="<sClient xsd:type=\"xsd:string\" xmlns=\"urn:WebServices\">"+escape(client)+"</sClient>";
        // date goes in as text, changed only by escaping; no date formatting is applied here.
        envelope +="<dhFiltreDate xsd:type=\"xsd:dateTime\" xmlns=\"urn:WebServices\">"+escape(date)+"</dhFiltreDate>";
        // Boolean.toString writes "true" or "false".
        envelope +="<bPermanent xsd:type=\"xsd:boolean\" xmlns=\"urn:WebServices\">"+permanent.toString()+"</bPermanent>";

        envelope +="</"+envTag+":Body>";
        envelope +="</"+envTag+":Envelope>";

        soapRequest = envelope;

        // (Re)Adding xml request as the parameter
        request.addParam("xml", soapRequest);

        soapAction = namespace + action;
        // The action travels as a second form field rather than as a SOAPAction header.
        request.addParam("action", soapAction);
        Log.d("WebServiceActivity","URL_WD : "+endpoint);
        Log.d("WebServiceActivity","xmlRequete :"+soapRequest);
        // send throws IOException on any connection or protocol failure; the method then returns
        // -1 without reading a body.
        try
        {
            // Execute the query
            request.send(HttpMethod.POST);
            Log.d("WebServiceActivity","Reponse :"+request.getResponseBody());
        }
        catch(Exception e)
        {
            Log.e("WebServiceActivity","Response error: " + lastError);
            return result;
        }


        // Analyse de la r?ponse
        try
        {
            // execute already ran validate on this same body, so this repeats that result. It is
            // true only when the response holds the exact UTF-8 XML declaration.
            Boolean validateXml = request.parser.validate();
            if (validateXml)
            {
                // The response body element is looked up by this literal qualified name, so a
                // response using a prefix other than SOAP-ENV finds no nodes.
                String tagName = "SOAP-ENV:Body";
                request.parser.setTagName(tagName);
                Boolean loadNodes = request.parser.loadNodes();
                if (loadNodes)
                {
                    String resultLabel = "CountNotifsNewsResult";
                    String resultText = request.parser.getValue(resultLabel, 0);
                    // For example, result text "3" gives 3. Text such as "" or "abc" throws
                    // NumberFormatException, which the catch below logs, leaving -1.
                    result = Integer.parseInt(resultText);
                    return result;
                }
            }
            else
            {
                Log.d(getClass().getName(), "validateXml==false");
            }
        }
        catch (Exception e)
        {
            Log.e("WebServiceActivity", e.getMessage());
        }
        // Reached when the body is not recognised as XML or loadNodes returns false.
        Log.d("WebServiceActivity", "Détails : Aucune info.");
        return result;
    }
    /**
     * Returns the text of GetTimeServerResult unchanged, or null on any failure; the envelope
     * sends no arguments.
     */
    public String getServerTime()
    {
        String result = null;
        String soapAction, soapRequest = "", action;
        action = "GetTimeServer";
        Log.d("WebServiceActivity","GetTimeServer");

        lastError = "";
        HttpRequest request;
        request = new HttpRequest(endpoint);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");

        String envTag = "soap",
                env = "http://schemas.xmlsoap.org/soap/envelope/",
                xsi = "http://www.w3.org/1999/XMLSchema-instance",
                xsd = "http://www.w3.org/1999/XMLSchema";

        String envelope = "";
        // Root
        envelope +="<"+envTag+":Envelope"+" xmlns:soap=\""+env+"\" xmlns:xsi=\""+xsi+"\" xmlns:xsd=\""+xsd+"\">";
        // Body
        envelope +="<"+envTag+":Body>";

        // The Body element is left empty.
        envelope +="</"+envTag+":Body>";
        envelope +="</"+envTag+":Envelope>";

        soapRequest = envelope;

        // (Re)Adding xml request as the parameter
        request.addParam("xml", soapRequest);

        soapAction = namespace + action;
        request.addParam("action", soapAction);
        Log.d("WebServiceActivity","URL_WD : "+endpoint);
        Log.d("WebServiceActivity","xmlRequete :"+soapRequest);
        try
        {
            // Execute the query
            request.send(HttpMethod.POST);
            Log.d("WebServiceActivity","Reponse :"+request.getResponseBody());
        }
        catch(Exception e)
        {
            Log.e("WebServiceActivity","Response error: " + lastError);
            return result;
        }


        // Analyse de la r?ponse
        try
        {
            Boolean validateXml = request.parser.validate();
            if (validateXml)
            {
                String tagName = "SOAP-ENV:Body";
                request.parser.setTagName(tagName);
                Boolean loadNodes = request.parser.loadNodes();
                if (loadNodes)
                {
                    String resultLabel = "GetTimeServerResult";
                    // The value is returned as text with no conversion.
                    result = request.parser.getValue(resultLabel, 0);
                    return result;
                }
            }
            else
            {
                Log.d(getClass().getName(), "validateXml==false");
            }
        }
        catch (Exception e)
        {
            Log.e("WebServiceActivity", e.getMessage());
            return result;
        }
        Log.d("WebServiceActivity", "Détails : Aucune info.");
        return result;
    }

    /**
     * Returns true only when RegisterTokenResult is exactly "1"; "true", "0" or " 1" give false,
     * as does any send or parse failure. Unlike the other calls, this one does not log the
     * endpoint or the envelope.
     */
    public boolean registerToken(String client, String userId, String token)
    {
        boolean result = false;

        String soapAction, soapRequest = "", action;
        action = "RegisterToken";
        Log.d("WebServiceActivity","RegisterToken");

        lastError = "";
        HttpRequest request;
        request = new HttpRequest(endpoint);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");

        String envTag = "soap",
                env = "http://schemas.xmlsoap.org/soap/envelope/",
                xsi = "http://www.w3.org/1999/XMLSchema-instance",
                xsd = "http://www.w3.org/1999/XMLSchema";

        String envelope = "";
        // Root
        envelope +="<"+envTag+":Envelope"+" xmlns:soap=\""+env+"\" xmlns:xsi=\""+xsi+"\" xmlns:xsd=\""+xsd+"\">";
        // Body
        envelope +="<"+envTag+":Body>";
        // Method
        envelope +="<sClient xsd:type=\"xsd:string\" xmlns=\"urn:WebServices\">"+escape(client)+"</sClient>";
        envelope +="<sUserId xsd:type=\"xsd:string\" xmlns=\"urn:WebServices\">"+escape(userId)+"</sUserId>";
        envelope +="<sToken xsd:type=\"xsd:string\" xmlns=\"urn:WebServices\">"+escape(token)+"</sToken>";
        envelope +="</"+envTag+":Body>";
        envelope +="</"+envTag+":Envelope>";
        soapRequest = envelope;

        // (Re)Adding xml request as the parameter
        request.addParam("xml", soapRequest);

        soapAction = namespace + action;
        request.addParam("action", soapAction);

        try
        {
            // Execute the query
            request.send(HttpMethod.POST);
            Log.d("WebServiceActivity","Reponse :"+request.getResponseBody());
        }
        catch(Exception e)
        {
            Log.e("WebServiceActivity","Response error");
            return result;
        }


        // Analyse de la r?ponse
        try
        {
            Boolean validateXml = request.parser.validate();
            if (validateXml)
            {
                String tagName = "SOAP-ENV:Body";
                request.parser.setTagName(tagName);
                Boolean loadNodes = request.parser.loadNodes();
                if (loadNodes)
                {
                    String resultLabel = "RegisterTokenResult";
                    String resultText = request.parser.getValue(resultLabel, 0);
                    Log.d("WebServiceActivity","RegisterTokenResult = "+resultText);
                    result = resultText.equals("1");

                    return result;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("WebServiceActivity", e.getMessage());
            return result;
        }

        // Also reached when the body is not recognised as XML, since this method has no separate
        // log line for that case.
        Log.d("WebServiceActivity", "Détails : Aucune info.");
        return result;

    }

    /**
     * Returns the GetNotificationsResult elements as the list built by the parser, or null when
     * sending, validation or loading fails.
     */
    public ArrayList getNotifications(String client, String date, Boolean permanent)
    {
        ArrayList result = null;

        String soapAction, soapRequest = "", action;
        action = "GetNotifications";
        Log.d("WebServiceActivity","GetNotifications");

        lastError = "";
        HttpRequest request;
        request = new HttpRequest(endpoint);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");

        String envTag = "soap",
                env = "http://schemas.xmlsoap.org/soap/envelope/",
                xsi = "http://www.w3.org/1999/XMLSchema-instance",
                xsd = "http://www.w3.org/1999/XMLSchema";

        String envelope = "";
        // Root
        envelope +="<"+envTag+":Envelope"+" xmlns:soap=\""+env+"\" xmlns:xsi=\""+xsi+"\" xmlns:xsd=\""+xsd+"\">";
        // Body
        envelope +="<"+envTag+":Body>";
        // Method
        envelope +="<sClient xsd:type=\"xsd:string\" xmlns=\"urn:WebServices\">"+escape(client)+"</sClient>";
        envelope +="<dhFiltreDate xsd:type=\"xsd:dateTime\" xmlns=\"urn:WebServices\">"+escape(date)+"</dhFiltreDate>";
        envelope +="<bPermanent xsd:type=\"xsd:boolean\" xmlns=\"urn:WebServices\">"+permanent.toString()+"</bPermanent>";

        envelope +="</"+envTag+":Body>";
        envelope +="</"+envTag+":Envelope>";

        soapRequest = envelope;

        // (Re)Adding xml request as the parameter
        request.addParam("xml", soapRequest);

        soapAction = namespace + action;
        request.addParam("action", soapAction);

        Log.d("WebServiceActivity","URL_WD : "+endpoint);
        Log.d("WebServiceActivity","xmlRequete :"+soapRequest);

        try
        {
            // Execute the query
            request.send(HttpMethod.POST);
            Log.d("WebServiceActivity","Reponse :"+request.getResponseBody());
        }
        catch(Exception e)
        {
            Log.e("WebServiceActivity","Response error: " + lastError);
            return result;
        }


        // Analyse de la réponse
        try
        {
            Boolean validateXml = request.parser.validate();
            if (validateXml)
            {
                // Here the tag selected is the result element itself, so each matching element
                // becomes one list entry rather than one value being read from a single node.
                String tagName = "GetNotificationsResult";
                request.parser.setTagName(tagName);
                Boolean loadNodes = request.parser.loadNodes();
                if (loadNodes)
                {
                    // The count is only logged; the list below carries the elements.
                    int countNotifiNode = request.parser.getNodeCount();

                    Log.d(getClass().getName(),"GetNotificationsResponse : countNode="+countNotifiNode);
                    // Zero matching elements still count as a successful load, so a response
                    // without GetNotificationsResult yields whatever toList builds from an empty
                    // node list, not null.
                    result = request.parser.getNodes();
                    return result;
                }
            }
            else
            {
                Log.d(getClass().getName(), "validateXml==false");
            }
        }
        catch (Exception e)
        {
            Log.e("WebServiceActivity", e.getMessage());
            return result;
        }

        Log.d("WebServiceActivity", "Détails : Aucune info.");

        return result;
    }
}
