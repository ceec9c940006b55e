/*
 * Sends one GET or POST through Apache HttpClient, built from the form parameters and headers
 * queued by addParam and addHeader, and keeps the status code, reason phrase and body of the
 * response. The XmlParser created with each instance reads responseBody directly. execute calls
 * the parser's validate as soon as a body is read, so after a send that returned a body, the
 * parser's validated flag reflects that body. Callers queue parameters and headers, call send,
 * then read getResponseBody or use parser. The lists are never cleared, so a second send repeats
 * everything queued so far.
 */
package com.dorlatia.insite.eprocom.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpRequest {

    private String url;
    /**
     * Holds BasicNameValuePair items; for GET they go into the query string, for POST into a UTF-8
     * form body.
     */
    private ArrayList formParams;
    private ArrayList headers;
    private int statusCode;
    private String reasonPhrase;
    /**
     * Package-private so XmlParser can read it; it stays null until a response with an entity has
     * been read.
     */
    String responseBody;

    public XmlParser parser;

    public HttpRequest(String url)
    {
        this.url = url;
        this.formParams = new ArrayList();
        this.headers = new ArrayList();
        // Passes this request so the parser reads this instance's responseBody.
        this.parser = new XmlParser(this);
    }

    private static String readStream(InputStream is) {
        // InputStreamReader without a charset decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        StringBuilder total = new StringBuilder();
        try {
            try {
                while ((line = reader.readLine()) != null) {
                    // Each line gets a "\n", so "a\r\nb" comes back as "a\nb\n"; on a read error
                    // the lines read so far are returned.
                    total.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total.toString();
    }

    /**
     * A new client is created on every call and shut down after it. Any failure sets statusCode to
     * 0 and is rethrown as an IOException prefixed "Connection error : ".
     */
    private void execute(HttpUriRequest request) throws IOException{
        HttpClient client = new DefaultHttpClient();
        try
        {
            HttpResponse response = client.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            reasonPhrase = response.getStatusLine().getReasonPhrase();
            HttpEntity entity = response.getEntity();
            // Read the content stream
            if (entity != null) {
                InputStream inputStream = entity.getContent();
                responseBody = readStream(inputStream);
                // Validating here makes the parser's flag match the body just stored; an exception
                // thrown by it becomes the same connection error as a network failure.
                parser.validate();
                inputStream.close();
            }
            client.getConnectionManager().shutdown();
        }
        catch (ClientProtocolException e)
        {
            statusCode = 0;
            client.getConnectionManager().shutdown();
            e.printStackTrace();
            throw new IOException("Connection error : " + e.getMessage());
        }
        catch (IOException e)
        {
            statusCode = 0;
            client.getConnectionManager().shutdown();
            e.printStackTrace();
            throw new IOException("Connection error : " + e.getMessage());
        }
        catch (Exception e)
        {
            statusCode = 0;
            client.getConnectionManager().shutdown();
            e.printStackTrace();
            throw new IOException("Connection error : " + e.getMessage());
        }
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void send(HttpMethod method) throws IOException
    {
        HttpUriRequest request = null;
        switch (method)
        {
            case GET:
                // Append form parameters
                String formParamsString = "";
                if (!formParams.isEmpty()) {
                    formParamsString += "?";
                    for (Iterator it = formParams.iterator(); it.hasNext();) {
                        NameValuePair currentPair = (NameValuePair) it.next();
                        // Only the value is URL-encoded in UTF-8, a space becoming "+"; the name
                        // is used as given.
                        String formUrlParam = (currentPair.getName() + "=" + URLEncoder.encode(currentPair.getValue(), HTTP.UTF_8));
                        // After the leading "?" the length is 1, so the first pair gets no "&":
                        // pairs a=1 and b=x y give "?a=1&b=x+y".
                        formParamsString += (formParamsString.length() > 1) ? "&" + formUrlParam : formUrlParam;
                    }
                }
                request = new HttpGet(url + formParamsString);
                // Append headers
                for (Iterator it = headers.iterator(); it.hasNext();)
                {
                    NameValuePair currentPair = (NameValuePair) it.next();
                    request.addHeader(currentPair.getName(), currentPair.getValue());
                }

                execute(request);

                break;

            case POST:
                // Add form parameters
                request = new HttpPost(url);
                // Append headers
                for (Iterator it = headers.iterator(); it.hasNext();)
                {
                    NameValuePair currentPair = (NameValuePair) it.next();
                    request.addHeader(currentPair.getName(), currentPair.getValue());
                }

                // With no parameters the POST is sent without a body.
                if (!formParams.isEmpty())
                {
                    ((HttpPost)request).setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
                }

                execute(request);

                break;

            default:
                break;

        }
    }

    public void addParam(String name, String value)
    {
        formParams.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value)
    {
        headers.add(new BasicNameValuePair(name, value));
    }

}
