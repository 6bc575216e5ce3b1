// A small working replacement for the Gmail API's server (Google's is not in reach here): an HTTP
// server on this machine only (the loopback address, a free port) that answers the calls the
// app's Gmail client (google-api-services-gmail v1) makes. users.messages.send takes the message
// in its raw form (base64url in JSON, gzipped as the client sends it), keeps it in `messages` and
// answers with the sent Message (id, threadId, labelIds); users.labels.list (the account check)
// answers with the system labels. A call without a bearer token is refused (401) and any other
// call is not found (404), as the API answers them. The app's client is pointed at it by the
// system property gmail.root_url set to rootUrl().
package gmailserver;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.gmail.model.Label;
import com.google.api.services.gmail.model.ListLabelsResponse;
import com.google.api.services.gmail.model.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class GmailServer implements Closeable {
    private static final Pattern SEND = Pattern.compile("/gmail/v1/users/[^/]+/messages/send");
    private static final Pattern LABELS = Pattern.compile("/gmail/v1/users/[^/]+/labels");

    /** The messages received, each in its raw form (the RFC 822 text), in the order they came. */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private final JsonFactory json = JacksonFactory.getDefaultInstance();
    private final HttpServer server;

    public GmailServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The root URL to give the client: this machine's address and the port the server got. */
    public String rootUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ':' + address.getPort() + '/';
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                error(exchange, 401, "Login Required.");
            } else if ("POST".equals(exchange.getRequestMethod()) && SEND.matcher(path).matches()) {
                InputStream body = exchange.getRequestBody();
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = new GZIPInputStream(body);
                }
                Message message = json.fromInputStream(body, StandardCharsets.UTF_8, Message.class);
                if (message.getRaw() == null) {
                    error(exchange, 400, "'raw' RFC822 payload message string or uploading message via /upload/ URL required");
                    return;
                }
                String raw = new String(message.decodeRaw(), StandardCharsets.UTF_8);
                String id;
                synchronized (messages) {
                    messages.add(raw);
                    id = String.format("%016x", 0x18d0000000000000L + messages.size());
                }
                reply(exchange, 200, new Message().setId(id).setThreadId(id).setLabelIds(Arrays.asList("SENT")));
            } else if ("GET".equals(exchange.getRequestMethod()) && LABELS.matcher(path).matches()) {
                List<Label> labels = new ArrayList<>();
                for (String name : new String[] {"INBOX", "SENT", "DRAFT", "SPAM", "TRASH"}) {
                    labels.add(new Label().setId(name).setName(name).setType("system"));
                }
                reply(exchange, 200, new ListLabelsResponse().setLabels(labels));
            } else {
                error(exchange, 404, "Not Found");
            }
        } finally {
            exchange.close();
        }
    }

    private void error(HttpExchange exchange, int code, String text) throws IOException {
        String body = "{\"error\":{\"code\":" + code + ",\"message\":" + json.toString(text) + ",\"errors\":[{\"message\":"
                + json.toString(text) + "}]}}";
        send(exchange, code, body);
    }

    private void reply(HttpExchange exchange, int code, Object data) throws IOException {
        send(exchange, code, json.toString(data));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
