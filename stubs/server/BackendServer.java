// Stand-in for the app's backend, which can't be had here: a loopback HTTP server that answers the app's requests.
/*
 * stubs/server is a small working replacement for the recharge backend the app talks to. It runs on the
 * JDK's com.sun.net.httpserver on 127.0.0.1, with no framework, and takes the two kinds of POST the app
 * sends: a SOAP 1.2 envelope to any path ending in service.asmx, whose first element inside the Body
 * names the web method and whose sRequest element carries the XML-escaped <MRREQ> request, and a form
 * POST to .../service.asmx/<Method> with sRequest=<url-encoded MRREQ>. It acts on the request's REQTYPE
 * (Api.java) against an in-memory store (Store.java) seeded from stubs/server/seed.txt, whose top lists
 * the test log-ins: members at four levels with passwords, SMS pins, parents and two wallets, then
 * operators with their plans, transactions, ledgers, top-up requests, vouchers, complaints, news, chat, shop products and
 * orders. A recharge checks the SMS pin and the balance, debits it and records the transaction and a
 * ledger row; a top-up moves balance and writes both ledgers; reports filter the stored rows by member,
 * dates, status and operator. Each answer is the JSON {"MRRESP":{"STCODE":"0",...}} ("0" = success,
 * otherwise STMSG holds the message) inside a SOAP response or an XML string element. A GET of an
 * operator's plan link (baseUrl() + "plans/<SMS code>", sent by GSL) answers its plans as an HTML list.
 * Start it from the repository root with "java -cp <classes> server.BackendServer [port]" (default
 * 8080; it prints the base URL to use as the app's host), or in-process with BackendServer.start(0),
 * then port(), baseUrl(), store() and stop(). Each start loads a fresh copy of the seed.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The HTTP side: unwraps each request's MRREQ, hands it to {@link Api} and wraps the JSON answer. */
public final class BackendServer {

    private static final Pattern METHOD = Pattern.compile("<(?:[\\w.-]+:)?Body[^>]*>\\s*<(?:[\\w.-]+:)?([\\w.-]+)", Pattern.DOTALL);
    private static final Pattern SREQUEST = Pattern.compile("<(?:[\\w.-]+:)?sRequest[^>]*>(.*?)</(?:[\\w.-]+:)?sRequest>", Pattern.DOTALL);
    private static final String ASMX = "service.asmx";
    private static final String BASE_PATH = "/mRechargeWSA/";

    private final HttpServer http;
    private final Store store;
    private final Api api;

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.api = new Api(store, baseUrl());
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on the port (0 = any free port) with a fresh store from the seed file. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, Store.load());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's host setting for this server: requests go to baseUrl() + "service.asmx". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE_PATH;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf(ASMX);
            if ("GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                String page = path.startsWith(BASE_PATH) ? api.planPage(path.substring(BASE_PATH.length())) : null;
                if (page == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", page);
                }
            } else if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "GET or POST only");
            } else if (at < 0) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String method = path.substring(at + ASMX.length()).replaceAll("^/+|/+$", "");
                if (method.isEmpty()) {
                    soap(exchange, body);
                } else {
                    form(exchange, method, body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Pattern A: the SOAP envelope; the answer is {@code <METHODResult>JSON</METHODResult>}. */
    private void soap(HttpExchange exchange, String body) throws IOException {
        Matcher methodMatcher = METHOD.matcher(body);
        String method = methodMatcher.find() ? methodMatcher.group(1) : "Request";
        Matcher requestMatcher = SREQUEST.matcher(body);
        String xml = (requestMatcher.find() ? requestMatcher.group(1) : body).trim();
        if (xml.startsWith("<![CDATA[")) {
            xml = xml.substring(9, Math.max(9, xml.lastIndexOf("]]>")));
        } else if (!xml.contains("<MRREQ>")) {
            xml = unescape(xml);
        }
        String json = api.handle(method, xml);
        send(exchange, 200, "application/soap+xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + json + "</" + method + "Result>"
                + "</" + method + "Response></soap:Body></soap:Envelope>");
    }

    /** Pattern B: the form field sRequest (or any field holding an MRREQ); the answer is a string element. */
    private void form(HttpExchange exchange, String method, String body) throws IOException {
        String xml = "";
        for (String pair : body.split("&")) {
            int equalsAt = pair.indexOf('=');
            String key = decode(equalsAt < 0 ? pair : pair.substring(0, equalsAt)), value = equalsAt < 0 ? "" : decode(pair.substring(equalsAt + 1));
            if (key.equals("sRequest") || (xml.isEmpty() && value.contains("<MRREQ>"))) {
                xml = value;
            }
        }
        String json = api.handle(method, xml);
        send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<string xmlns=\"http://tempuri.org/\">" + json + "</string>");
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
