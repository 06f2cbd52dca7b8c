/*
 * Stand-in for the MP server (FwMP accessPoint and channel): a small working replacement on
 * 127.0.0.1 for the messages the library sends, in the library's own format (FwMsgBuild
 * apiHeader/apiBody). The code's host name, mp-server.example, is pointed at 127.0.0.1 by the
 * hosts file stubs/hosts (-Djdk.net.hosts.file); the secure port serves the same over TLS with the
 * key that scripts/mp-server-key.sh makes (javax.net.ssl.keyStore / trustStore).
 *   accessPoint: the test message is echoed; a channel message (an FwMPChMsg) is kept for each of
 *                its receivers.
 *   channel:     the connect command is held until a message waits for its user, then answered
 *                with those messages (an empty body when none comes within the wait); the TxMsgQ
 *                command is answered with the user's messages newer than savedTime.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welvanex.MPMsg.Constants;
import com.welvanex.MPMsg.FwChannelMsgBuild;
import com.welvanex.MPMsg.FwMPChMsg;
import com.welvanex.MPMsg.FwMsgBuild;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MPServer {
    public static final int kPort = 8080;
    public static final int kSecurePort = 8443;

    private final long pollMillis;
    private HttpServer http;
    private HttpsServer https;
    private volatile boolean stopped = false;

    /** Every message kept, by receiver, and those not yet handed to a connect command. */
    private final Map<String, List<FwMPChMsg>> kept = new HashMap<String, List<FwMPChMsg>>();
    private final Map<String, List<FwMPChMsg>> waiting = new HashMap<String, List<FwMPChMsg>>();

    /** pollMillis: how long a connect command is held when no message comes. */
    public MPServer(long pollMillis) {
        this.pollMillis = pollMillis;
    }

    public void start() throws Exception {
        HttpHandler accessPoint = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, accessPoint(read(exchange)));
            }
        };
        HttpHandler channel = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, channel(exchange.getRequestHeaders().getFirst("apiHeader"), read(exchange)));
            }
        };

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", kPort), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", kSecurePort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/FwMP/accessPoint", accessPoint);
            server.createContext("/FwMP/channel", channel);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public void stop() {
        stopped = true;
        http.stop(0);
        https.stop(0);
        synchronized (this) {
            notifyAll();
        }
    }

    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                body.write(buf, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, String reply) throws IOException {
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String reply(JSONObject request, Long rspMsgId, JSONObject body) {
        String session = FwMsgBuild.getStringFromMsg("sessionId", request);
        JSONObject header = FwMsgBuild.buildApiHeader("MPServer", "0", "1.0", rspMsgId, "0", session);
        return FwMsgBuild.buildMsg(header, body).toString();
    }

    private String accessPoint(String text) {
        try {
            JSONObject msg = new JSONObject(text);
            JSONObject header = FwMsgBuild.getApiHeader(msg);
            JSONObject body = FwMsgBuild.getApiBody(msg);
            Long msgId = FwMsgBuild.getMsgId(header);

            if (Constants.FwMPTestMsgReqMsgID.equals(msgId))
                return reply(header, Constants.FwMPTestMsgRspMsgID,
                        new JSONObject().put("anything", body.getString("anything")));

            if (Constants.FwMPChSendMsgReqMsgID.equals(msgId)) {
                FwMPChMsg chMsg = new FwMPChMsg();
                if (!chMsg.unpack(body) || chMsg.receiverIdList == null)
                    return reply(header, Constants.FwMPChSendMsgRspMsgID,
                            FwChannelMsgBuild.makeChSendMsgRsp(false, "bad message", -1, -1));
                chMsg.tokenId = body.optLong("tokenId");
                synchronized (this) {
                    for (String receiver : chMsg.receiverIdList.split(",")) {
                        listOf(kept, receiver.trim()).add(chMsg);
                        listOf(waiting, receiver.trim()).add(chMsg);
                    }
                    notifyAll();
                }
                return reply(header, Constants.FwMPChSendMsgRspMsgID,
                        FwChannelMsgBuild.makeChSendMsgRsp(true, "ok", chMsg.msgId, chMsg.tokenId));
            }
            return FwMsgBuild.makeNetworkException(header, "unknown message").toString();
        } catch (JSONException e) {
            return FwMsgBuild.makeNetworkException(null, e.toString()).toString();
        }
    }

    private String channel(String headerText, String text) {
        try {
            JSONObject header = new JSONObject(headerText);
            JSONObject body = new JSONObject(text);
            Long msgId = FwMsgBuild.getMsgId(header);
            String userId = body.getString("userId");

            if (Constants.FwMPChConnectCmdMsgID.equals(msgId)) {
                List<FwMPChMsg> taken;
                synchronized (this) {
                    long end = System.currentTimeMillis() + pollMillis;
                    List<FwMPChMsg> queue = listOf(waiting, userId);
                    while (queue.isEmpty() && System.currentTimeMillis() < end && !stopped) {
                        try {
                            wait(Math.max(1, end - System.currentTimeMillis()));
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    taken = new ArrayList<FwMPChMsg>(queue);
                    queue.clear();
                }
                // nothing came within the wait: the poll is dropped with an empty body
                if (taken.isEmpty())
                    return "";
                return reply(header, Constants.FwMPChConnectAckMsgID, msgList(taken));
            }
            if (Constants.FwMPChTxMsgQCmdMsgID.equals(msgId)) {
                long savedTime = body.optLong("savedTime", 0);
                List<FwMPChMsg> newer = new ArrayList<FwMPChMsg>();
                synchronized (this) {
                    for (FwMPChMsg m : listOf(kept, userId))
                        if (m.date > savedTime)
                            newer.add(m);
                }
                return reply(header, Constants.FwMPChRxMsgQEventMsgID, msgList(newer));
            }
            return FwMsgBuild.makeNetworkException(header, "unknown command").toString();
        } catch (JSONException | NullPointerException e) {
            return FwMsgBuild.makeNetworkException(null, e.toString()).toString();
        }
    }

    private static JSONObject msgList(List<FwMPChMsg> messages) throws JSONException {
        JSONArray list = new JSONArray();
        for (FwMPChMsg m : messages)
            list.put(m.pack(null));
        return new JSONObject().put("msgList", list);
    }

    private static List<FwMPChMsg> listOf(Map<String, List<FwMPChMsg>> map, String userId) {
        List<FwMPChMsg> list = map.get(userId);
        if (list == null) {
            list = new ArrayList<FwMPChMsg>();
            map.put(userId, list);
        }
        return list;
    }
}
