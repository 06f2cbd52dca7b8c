/*
 * Runs a TCP command server on its own thread: the accept loop starts one CliSocketHandler thread
 * per connection, and each handler reads fixed 256-byte frames of UTF-8 JSON. A frame carrying a
 * terminalID binds that terminal to its connection in two mirror maps, closing any earlier
 * connection registered for the same ID. sendCmd finds the terminal through the singleton and
 * writes a zero-padded 256-byte JSON frame on that socket. The four collections are shared by the
 * accept thread, every handler thread and sendCmd callers, so each access locks the collection
 * itself. getInstance only creates the server; the caller must start() it.
 */
package com.welvanex.Commons;

import com.welvanex.Log.FwLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpServer extends Thread {
    private static final String TAG = TcpServer.class.getSimpleName();
    /**
     * Used whenever a port of 0 is passed to getInstance or to the constructor.
     */
    public static final int kDefaultCmdSvrPort = 30000;

    ServerSocket svrSocket;
    boolean serverRun = true;
    int port;
    /**
     * Every accepted socket; the accept loop adds it and its handler removes it when the
     * connection ends.
     */
    List<Socket> cliSocketList;
    /**
     * Terminal ID to the socket that last registered it; sendMsg looks terminals up only here.
     */
    Map<String, Socket> termSocketList;
    /**
     * Reverse of termSocketList, so a finishing handler can find which terminal its socket held.
     */
    Map<Socket, String> socketTermList;
    /**
     * Accepted socket to the handler thread reading it, used by quit() and to stop a replaced
     * connection.
     */
    Map<Socket, CliSocketHandler> clientList;
    /**
     * These counters are static, shared by every instance, and reset to zero by each constructor.
     */
    public static int rxCnt; // cmds received
    public static int txCnt; // cmds txed
    public static int txFail; // cmds send failed

    protected static TcpServer tcpServer = null;

    /**
     * The port only matters on the first call; a later call with another port still returns the
     * server bound to the first one.
     */
    public static TcpServer getInstance(int serverPort) {
        if (serverPort == 0)
            serverPort = kDefaultCmdSvrPort;
        if (tcpServer == null)
            tcpServer = new TcpServer(serverPort);

        return tcpServer;
    }

    public static boolean sendCmd(String cmd, String tID) {
        boolean ok = false;
        // txCnt counts every attempt, even with no server; txFail counts both that case and failed
        // sends, e.g. 5 calls before any server exists give tx:5 txF:5.
        txCnt++;
        if (tcpServer == null) {
            txFail++;
            return ok;
        }
        ok = tcpServer.sendMsg(cmd, tID);
        if (!ok)
            txFail++;

        return ok;
    }

    public static String status() {
        // With no server this stays a single space; otherwise it reads like " socket:2
        // term-socket:1 socket-term:1 client:2 tx:5 rx:3 txF:0".
        String o = " ";
        if (tcpServer != null) {
            o = " socket:" + tcpServer.cliSocketList.size();
            o += " term-socket:" + tcpServer.termSocketList.size();
            o += " socket-term:" + tcpServer.socketTermList.size();
            o += " client:" + tcpServer.clientList.size();
            o += " tx:" + txCnt + " rx:" + rxCnt + " txF:" + txFail;
        }

        return o;
    }

    public void quit() {
        FwLog.w(TAG, "TcpServer: quit");
        // Cleared first so that, once close() makes accept() throw, the run loop exits instead of
        // reopening the port.
        serverRun = false;
        try {
            if (svrSocket != null)
                svrSocket.close();
        } catch (IOException e) {
            FwLog.w(TAG, "TcpServer:" + e.toString());
        }
        // Each handler's quit() closes its socket, so its blocked read fails and that thread runs
        // its own cleanup of the maps.
        synchronized (clientList) {
            for (CliSocketHandler h : clientList.values())
                h.quit();
        }
        // Interrupting the static instance wakes the run loop if it sits in its 3-second sleep;
        // nulling it lets getInstance build a new server.
        tcpServer.interrupt();
        tcpServer = null;
    }

    public TcpServer(int serverPort) {
        port = serverPort;
        if (port == 0)
            port = kDefaultCmdSvrPort;
        cliSocketList = new ArrayList<Socket>();
        termSocketList = new HashMap<String, Socket>();
        socketTermList = new HashMap<Socket, String>();
        clientList = new HashMap<Socket, CliSocketHandler>();
        rxCnt = 0;
        txCnt = 0;
        txFail = 0;
    }

    @Override
    public void run() {
        svrSocket = null;

        // Each pass (re)opens the server socket if needed, blocks in accept(), and sleeps 3
        // seconds whenever the socket could not be opened or accept failed.
        while (serverRun) {
            /*
             * create server socket
             */
            if (svrSocket == null) {
                FwLog.w(TAG, "TcpServer: open server socket");
                try {
                    // Binding can fail, e.g. while the port is still in use; the socket stays null
                    // and the pass ends in the retry sleep.
                    svrSocket = new ServerSocket(port);
                } catch (IOException e) {
                    FwLog.w(TAG, "TcpServer:" + e.toString());
                    svrSocket = null;
                }
            }
            /*
             * do until we get something on server socket
             */
            if (svrSocket != null) {
                try {
                    Socket socket = svrSocket.accept();

                    // Added before the handler starts, so the handler's removal on disconnect
                    // always finds the entry.
                    synchronized (cliSocketList) {
                        cliSocketList.add(socket);
                    }
                    FwLog.w(TAG, "TcpServer: add cliSocket " + socket.getRemoteSocketAddress().toString());
                    // The socket is not yet tied to any terminal; that happens only when the
                    // client sends a frame with a terminalID.
                    CliSocketHandler h = new CliSocketHandler(socket);
                    h.start();

                    synchronized (clientList) {
                        clientList.put(socket, h);
                    }
                } catch (IOException e) {
                    FwLog.w(TAG, "TcpServer:" + e.toString());
                    // Any accept failure, including the one caused by quit() closing the socket,
                    // drops the server socket so the next pass reopens it or the loop ends.
                    try {
                        svrSocket.close();
                    } catch (IOException e2) {
                    }
                    svrSocket = null;
                }
            }
            /*
             * sleep a while
             */
            if (svrSocket == null) {
                try {
                    Thread.sleep(3000);

                } catch (InterruptedException e) {
                    FwLog.w(TAG, "TcpServer:" + e.toString());
                }
            }
        }
    }

    /*
     * send a command to the client socket registered for a terminal
     */
    public boolean sendMsg(String cmd, String terminal) {
        JSONObject cmdJSON = new JSONObject();
        Socket cliSocket;
        /*
         * get the socket
         */
        synchronized (termSocketList) {
            // Only terminals that have sent a frame with their terminalID are found; an unknown or
            // replaced terminal gives null and a false return.
            cliSocket = termSocketList.get(terminal);
        }
        if (cliSocket == null) {
            FwLog.w(TAG, "TcpServer: sendCmd: client socket null for " + terminal);
            return false;
        }
        /*
         * build the msg
         */
        byte[] msg;
        try {
            // The frame body carries the same terminalID field a client uses to register, next to
            // the command text.
            cmdJSON.put("terminalID", terminal);
            cmdJSON.put("cmd", cmd);
            try {
                msg = cmdJSON.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                FwLog.w(TAG, "TcpServer:sendCmd:" + e.toString());
                return false;
            }
        } catch (JSONException e) {
            FwLog.w(TAG, "TcpServer:sendCmd:" + e.toString());
            return false;
        }
        /*
         * make a packet
         */
        byte[] buffer = new byte[256];
        // Frames are fixed at 256 bytes in both directions, so the encoded JSON may be at most 256
        // bytes: 256 bytes is sent with no padding, 257 is rejected.
        if (msg.length > buffer.length) {
            FwLog.w(TAG, "TcpServer: sendCmd: message too long for " + terminal);
            return false;
        }
        // The rest is zero padding, e.g. a 40-byte JSON is followed by 216 zero bytes.
        Arrays.fill(buffer, (byte) 0);
        // copy message into buffer starting at first element
        System.arraycopy(msg, 0, buffer, 0, msg.length);
        /*
         * send the packet
         */
        try {
            // Writes the whole 256-byte frame straight to the socket's output stream, not through
            // the handler's DataOutputStream.
            cliSocket.getOutputStream().write(buffer);
        } catch (IOException e) {
            FwLog.w(TAG, "TcpServer:sendCmd:" + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Per-connection reader thread: it collects 256-byte frames, parses each as JSON to register
     * the terminal it names, and on exit removes its socket from all four maps.
     */
    class CliSocketHandler extends Thread {

        /**
         * Set true by the constructor even if getting the streams failed; quit() clears it to end
         * the read loop.
         */
        public boolean cliConnected = false;
        Socket socket;
        DataOutputStream out;
        DataInputStream in;
        byte[] buffer = new byte[256];
        /**
         * Overwritten by each parsed frame's terminalID, and null after a frame without one; shown
         * in the quit log.
         */
        String terminalID = "undefined";

        public CliSocketHandler(Socket socket) {
            this.socket = socket;
            FwLog.i(TAG, "CliSocketHandler: create for " + this.socket.getRemoteSocketAddress().toString());
            try {
                out = new DataOutputStream(this.socket.getOutputStream());
                in = new DataInputStream(this.socket.getInputStream());
            } catch (IOException e) {
                FwLog.w(TAG, "CliSocketHandler:" + e.toString());
            }

            cliConnected = true;
        }

        /**
         * Closing the socket is what unblocks a read in progress; the flag is only checked between
         * frames.
         */
        public void quit() {
            FwLog.i(TAG, "CliSocketHandler quit for " + terminalID);
            cliConnected = false;
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        /**
         * Returns the number of bytes written, or -1 after quit() or on a write error.
         */
        public int send(byte[] msg) {
            if (!cliConnected)
                return -1;
            try {
                out.write(msg);
            } catch (IOException e) {
                return -1;
            }

            return msg.length;
        }

        public void run() {
            FwLog.i(TAG, "CliSocketHandler: run for " + socket.getRemoteSocketAddress().toString());

            while (cliConnected) {
                int len = 0;
                int n = 0;
                // Reads until exactly 256 bytes are collected, since TCP may split one frame over
                // several reads; each read asks only for the bytes still missing, so a following
                // frame is never consumed.
                while (true) {
                    try {
                        n = socket.getInputStream().read(buffer, len, buffer.length - len);
                        // End of stream means the peer closed; any partial frame collected so far
                        // is dropped.
                        if (n < 0) {
                            socket.close();
                            break;
                        }
                        len += n;
                        if (len < buffer.length)
                            continue;
                    } catch (IOException e) {
                        FwLog.w(TAG, "CliSocketHandler:" + e.toString());
                        break;
                    }
                    // ok we have a string message
                    break;
                }
                // Any short frame ends the connection, e.g. a peer that sends 100 bytes and closes
                // leaves len at 100 and the handler exits.
                if (len != buffer.length) {
                    break;
                }

                FwLog.w(TAG, "CliSocketHandler rcvd from " + socket.getRemoteSocketAddress().toString());
                // Counted per complete frame, before decoding or parsing.
                rxCnt++;

                String buf = null;
                try {
                    // The whole 256-byte buffer is decoded, so the string includes the zero
                    // padding after the JSON.
                    buf = new String(buffer, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    FwLog.w(TAG, "CliSocketHandler:" + e.toString());
                    continue;
                }

                FwLog.i(TAG, "CliSocketHandler rcvd data:" + buf);

                // Runs on this handler thread; a frame that isn't JSON or lacks terminalID is
                // logged and otherwise ignored.
                handleClientMsg(buf);
            }
            /*
             * we are done, let's clean up
             */
            try {
                // This cleanup runs both on disconnect and after quit(); closing an already closed
                // socket has no effect.
                socket.close();
            } catch (IOException e) {
            }
            /*
             * remove the socket client
             */
            synchronized (cliSocketList) {
                cliSocketList.remove(socket);
            }
            /*
             * remove from client list
             */
            synchronized (clientList) {
                clientList.remove(socket);
            }
            /*
             * map socket-term, term socket, accordingly
             */
            String term;
            // Read before removal so the terminal's forward entry can be checked.
            synchronized (socketTermList) {
                term = socketTermList.get(socket);
            }
            if (term != null) {
                synchronized (termSocketList) {
                    // a newer connection of the same terminal keeps its entry
                    if (socket.equals(termSocketList.get(term)))
                        termSocketList.remove(term);
                }
            }
            synchronized (socketTermList) {
                socketTermList.remove(socket);
            }
        }

        /**
         * Binds this connection to the frame's terminalID in both maps and stops any other
         * connection that had registered the same ID.
         */
        void handleClientMsg(String msg) {
            JSONObject jsonObj = null;

            try {
                jsonObj = new JSONObject(msg);
            } catch (JSONException e) {
                FwLog.w(TAG, "CliSocketHandler:" + e.toString());
                return;
            }

            terminalID = jsonObj.optString("terminalID", null);
            if (terminalID == null) {
                FwLog.i(TAG, "CliSocketHandler rcvd from " + socket.getRemoteSocketAddress().toString()
                        + " terminalID null");
                return;
            }

            FwLog.i(TAG, "CliSocketHandler rcvd from " + socket.getRemoteSocketAddress().toString() + " terminalID="
                    + terminalID);
            Socket oldSocket = null;
            /*
             * register terminal if new one or replace if already exists
             */
            synchronized (termSocketList) {
                // A repeat frame on the same socket takes the else branch, re-putting the same
                // mapping; oldSocket is reset so nothing gets closed.
                oldSocket = termSocketList.get(terminalID);
                if (oldSocket != null && !oldSocket.equals(socket)) {
                    termSocketList.remove(oldSocket);
                    termSocketList.put(terminalID, socket);
                } else {
                    oldSocket = null;
                    termSocketList.put(terminalID, socket);
                }
            }
            /*
             * close the older connection
             */
            if (oldSocket != null) {
                FwLog.i(TAG, "CliSocketHandler old socket removed for " + terminalID);
                synchronized (socketTermList) {
                    // Dropping the old socket's reverse entry here means its handler's cleanup
                    // finds no terminal and leaves the new forward entry alone.
                    socketTermList.remove(oldSocket);
                }
                /*
                 * close and clean the old cli handler
                 */
                CliSocketHandler oldHandler;
                synchronized (clientList) {
                    oldHandler = clientList.get(oldSocket);
                }
                // quit() closes the old socket, so that handler's read fails and it runs its
                // cleanup on its own thread.
                if (oldHandler != null)
                    oldHandler.quit();
            }
            /*
             * register new socket for terminal
             */
            synchronized (socketTermList) {
                // Registered last, after any old connection has left the reverse map.
                socketTermList.put(socket, terminalID);
            }
        }
    }


}
