/*
 * Stand-in for the notification web service, a SOAP server that can't be had here. A small HTTP
 * server on 127.0.0.1 answers the form posts of model/WebServiceClient ("xml" holds the SOAP
 * envelope, "action" is "urn:WebServices/" + name) from a store file of notifications, read again
 * at each request, so editing the file adds notifications. One notification per line, fields
 * separated by tabs, '#' starts a comment:
 * sClient sId sTitre sInformation dhDateModification dhDateEnvoi dDateExpiration bPermanent bActif
 * Start it alone with: java webservice.NotificationServer <store file> [port]
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class NotificationServer {

    static final String[] FIELDS = {"sClient", "sId", "sTitre", "sInformation", "dhDateModification",
            "dhDateEnvoi", "dDateExpiration", "bPermanent", "bActif"};

    private final File store;
    private final HttpServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    public NotificationServer(File store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/awws/WebServices.awws";
    }

    /** The token last registered for that client and user, or null. */
    public String token(String client, String userId) {
        return tokens.get(client + "/" + userId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(form.get("xml").getBytes(StandardCharsets.UTF_8)));
            String action = form.get("action");
            reply = answer(action.substring(action.lastIndexOf('/') + 1), request);
        } catch (Exception e) {
            status = 500;
            reply = "<SOAP-ENV:Fault><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></SOAP-ENV:Fault>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                + reply + "</SOAP-ENV:Body></SOAP-ENV:Envelope>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String action, Document request) throws IOException {
        String client = text(request, "sClient");
        if (action.equals("GetTimeServer")) {
            return result(action, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()));
        } else if (action.equals("RegisterToken")) {
            tokens.put(client + "/" + text(request, "sUserId"), text(request, "sToken"));
            return result(action, "1");
        } else if (action.equals("CountNotifsNews")) {
            return result(action, String.valueOf(changed(client, request).size()));
        } else if (action.equals("GetNotifications")) {
            StringBuilder reply = new StringBuilder("<ns1:GetNotificationsResponse xmlns:ns1=\"urn:WebServices\">");
            for (String[] notification : changed(client, request)) {
                reply.append("<GetNotificationsResult>");
                for (int i = 1; i < FIELDS.length; i++) {
                    reply.append('<').append(FIELDS[i]).append('>').append(escape(notification[i])).append("</").append(FIELDS[i]).append('>');
                }
                reply.append("</GetNotificationsResult>");
            }
            return reply.append("</ns1:GetNotificationsResponse>").toString();
        }
        throw new IOException("Unknown action " + action);
    }

    /** The client's notifications changed after the request's date, and the permanent ones when asked. */
    private List<String[]> changed(String client, Document request) throws IOException {
        String date = text(request, "dhFiltreDate");
        boolean permanents = "true".equals(text(request, "bPermanent"));
        List<String[]> found = new ArrayList<String[]>();
        for (String line : Files.readAllLines(store.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (line.startsWith("#") || fields.length < FIELDS.length || !fields[0].equals(client)) {
                continue;
            }
            if (fields[4].compareTo(date) > 0 || (permanents && fields[7].equals("true"))) {
                found.add(fields);
            }
        }
        return found;
    }

    private static String text(Document request, String name) {
        NodeList nodes = request.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static String result(String action, String value) {
        return "<ns1:" + action + "Response xmlns:ns1=\"urn:WebServices\"><" + action + "Result>" + escape(value)
                + "</" + action + "Result></ns1:" + action + "Response>";
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        NotificationServer server = new NotificationServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Web service on " + server.url() + " (store " + args[0] + ")");
    }
}
