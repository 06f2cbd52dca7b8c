/*
 * Sends real traffic over 127.0.0.1. A TcpServer singleton accepts terminals that name themselves
 * in a 256-byte JSON block and sends commands back in blocks of the same size, and a UdpListener
 * and UdpSender deliver packets to a main-looper handler. Ports come from briefly binding port 0
 * and closing the socket again. Because the servers run on their own threads, the tests wait by
 * polling: TcpServer.status() for connection counts, and the main looper for posted messages.
 */
package com.welvanex.Commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * TCP command server and UDP send/receive on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FwApp.class)
public class NetworkJobsTest {

    /**
     * Tries to connect up to 100 times, 50 ms apart (about five seconds), because the server
     * thread may not be listening yet. It then sends the terminalID hello, padded with zero bytes
     * to 256.
     */
    static Socket terminal(int port, String id) throws Exception {
        Socket socket = null;
        for (int i = 0; i < 100 && socket == null; i++) {
            try {
                socket = new Socket("127.0.0.1", port);
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        byte[] block = new byte[256];
        byte[] hello = new JSONObject().put("terminalID", id).toString().getBytes("UTF-8");
        // The JSON must fit in 256 bytes, or arraycopy throws, so only short ids are used.
        System.arraycopy(hello, 0, block, 0, hello.length);
        socket.getOutputStream().write(block);
        return socket;
    }

    static String readCmd(Socket socket) throws Exception {
        byte[] block = new byte[256];
        // readFully blocks until a whole 256-byte block has arrived. trim then strips the zero
        // padding, since String.trim removes characters at or below U+0020.
        new DataInputStream(socket.getInputStream()).readFully(block);
        return new JSONObject(new String(block, "UTF-8").trim()).getString("cmd");
    }

    static void waitForStatus(String part) throws InterruptedException {
        // Polls up to 200 times, 20 ms apart (about four seconds). The final assert shows the
        // whole status text if the part never appears.
        for (int i = 0; i < 200 && !TcpServer.status().contains(part); i++)
            Thread.sleep(20);
        assertTrue(TcpServer.status(), TcpServer.status().contains(part));
    }

    @Test
    public void tcpCommandsReachTheirTerminal() throws Exception {
        int port;
        // The operating system picks a free port, which is released before the server binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        TcpServer server = TcpServer.getInstance(port);
        server.start();
        try {
            Socket first = terminal(port, "t1");
            waitForStatus("term-socket:1");
            // sendCmd returns true when a terminal with that id is connected.
            assertTrue(TcpServer.sendCmd("open", "t1"));
            assertEquals("open", readCmd(first));

            // the same terminal connecting again replaces the first connection
            first.setSoTimeout(5000);
            Socket second = terminal(port, "t1");
            assertEquals(-1, first.getInputStream().read());
            // Each count stays at 1, so the second connection replaces the first rather than being
            // added beside it.
            waitForStatus("socket:1 term-socket:1 socket-term:1 client:1");
            assertTrue(TcpServer.sendCmd("close", "t1"));
            assertEquals("close", readCmd(second));

            assertFalse(TcpServer.sendCmd("open", "t9"));
            // After two hellos read, two delivered commands and one command to an unknown
            // terminal, the counters read tx 3, rx 2, txF 1.
            assertTrue(TcpServer.status().endsWith("tx:3 rx:2 txF:1"));
            // a command longer than a packet is refused
            assertFalse(TcpServer.sendCmd(new String(new char[300]).replace('\0', 'x'), "t1"));

            // quitting closes the terminals' connections too
            second.setSoTimeout(5000);
            server.quit();
            assertEquals(-1, second.getInputStream().read());
            second.close();
        } finally {
            // tcpServer is still set if the test failed before quit, so the singleton is stopped
            // here and does not hold its port for later tests.
            if (TcpServer.tcpServer != null)
                server.quit();
        }
    }

    @Test
    public void udpPacketsAreExchanged() throws Exception {
        final List<Message> heard = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a Message after handleMessage returns, so a copy is kept.
                heard.add(Message.obtain(msg));
            }
        };
        int port;
        try (java.net.DatagramSocket s = new java.net.DatagramSocket(0)) {
            port = s.getLocalPort();
        }
        UdpListener listener = new UdpListener(port);
        listener.received = handler;
        assertTrue(listener.startToReceive());
        UdpSender sender = new UdpSender("127.0.0.1", port);
        sender.received = handler;
        assertTrue(sender.startToReceive());

        // send returns the number of bytes sent, here 3.
        assertEquals(3, sender.send(new byte[]{1, 2, 3}));
        UDPPacket got = waitForPacket(heard);
        assertArrayEquals(new byte[]{1, 2, 3}, got.data);

        // an answer to the sender's port reaches the sender's receiver
        UdpSender answer = new UdpSender("127.0.0.1", got.senderPort);
        answer.send(new byte[]{9});
        assertArrayEquals(new byte[]{9}, waitForPacket(heard).data);

        answer.close();
        sender.close();
        listener.close();

        // a peer that cannot be resolved makes send fail
        assertEquals(-1, new UdpSender("no-such-peer.invalid", port).send(new byte[]{1}));
    }

    /**
     * Idles the main looper and checks for a packet up to 200 times, 10 ms apart. The packet found
     * is removed so the next wait cannot return it again. Returning at once after remove leaves
     * the loop before its iterator is used again.
     */
    static UDPPacket waitForPacket(List<Message> heard) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : heard)
                if (m.obj instanceof UDPPacket) {
                    heard.remove(m);
                    return (UDPPacket) m.obj;
                }
            Thread.sleep(10);
        }
        throw new AssertionError("no packet");
    }
}
