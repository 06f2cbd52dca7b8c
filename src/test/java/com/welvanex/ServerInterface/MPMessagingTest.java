/*
 * Exercises request/response and the comet channel against a local MPServer on port 5000 that is
 * started before each test and stopped after it. Each test registers transactions with the app,
 * sends them through a Robolectric-built HttpConnectionService and then idles the main looper
 * until the handlers' callbacks have filled the handled, failed or events lists. handler records
 * both successes and failures, while eventHandler records what the comet channel delivers. stop()
 * releases every connection before it stops the server.
 */
package com.welvanex.ServerInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvanex.Commons.FwAccount;
import com.welvanex.Commons.FwApp;
import com.welvanex.MPMsg.Constants;
import com.welvanex.MPMsg.FwMPChMsg;
import com.welvanex.MPMsg.FwMPMsgTransaction;
import com.welvanex.MPMsg.FwMPTestMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.MPServer;

/**
 * Request/response and the comet channel with the MP server (its stand-in on this machine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FwApp.class)
public class MPMessagingTest {
    MPServer server;
    FwApp app;
    HttpConnectionService service;
    /**
     * JUnit builds a fresh instance for each test, so these lists start empty every time; they are
     * filled only by handler callbacks, which run when the main looper is idled.
     */
    final List<FwMPMsgTransaction> handled = new ArrayList<FwMPMsgTransaction>();
    final List<FwMPMsgTransaction> failed = new ArrayList<FwMPMsgTransaction>();
    final List<FwMPMsgTransaction> events = new ArrayList<FwMPMsgTransaction>();
    SeverMsgHandler handler;
    /**
     * Only the success callback is overridden, so a failed channel transaction never lands in
     * events.
     */
    SeverMsgHandler eventHandler;

    @Before
    public void start() throws Exception {
        // The port is fixed, so the server must be up before the service sends its first request.
        server = new MPServer(5000);
        server.start();
        app = (FwApp) RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(HttpConnectionService.class).create().get();
        // Code that reaches the service through the app then gets this same instance.
        app.httpConnectionService = service;
        handler = new SeverMsgHandler() {
            @Override
            public void handleTransaction(FwMPMsgTransaction tr) {
                handled.add(tr);
            }

            @Override
            public void handleTransactionFail(FwMPMsgTransaction tr) {
                failed.add(tr);
            }
        };
        handler.setContext(app);
        eventHandler = new SeverMsgHandler() {
            @Override
            public void handleTransaction(FwMPMsgTransaction tr) {
                events.add(tr);
            }
        };
        eventHandler.setContext(app);
    }

    @After
    public void stop() {
        service.releaseAllConnection();
        server.stop();
    }

    /**
     * Polls for up to 1000 rounds of 10 ms (about 10 s) and stops as soon as the list holds count
     * entries. The assert checks the exact size, so an extra callback fails the test too:
     * waitFor(handled, 2) fails if a third answer has already come in.
     */
    void waitFor(List<FwMPMsgTransaction> list, int count) throws InterruptedException {
        for (int i = 0; i < 1000 && list.size() < count; i++) {
            // Answers arrive on network threads, but their callbacks only run once the paused main
            // looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, list.size());
    }

    FwMPTestMsg testMsg(String anything) {
        FwMPTestMsg msg = new FwMPTestMsg();
        // Registering the message puts it in app.msgTransactionList; testMessageIsAnswered expects
        // that list to be empty again once every answer has been handled.
        app.insertMsgTransaction(msg);
        msg.request = msg.new FwMPTestMsgReq(anything);
        msg.handler = handler;
        return msg;
    }

    @Test
    public void testMessageIsAnswered() throws Exception {
        testMsg("hello").send(service, Constants.FwMPTestMsgReqMsgID);
        waitFor(handled, 1);
        // The response must echo the request's anything field.
        assertEquals("hello", ((FwMPTestMsg.FwMPTestMsgRsp) handled.get(0).response).anything);

        testMsg("over tls").sendSecure(service, Constants.FwMPTestMsgReqMsgID);
        waitFor(handled, 2);
        assertEquals("over tls", ((FwMPTestMsg.FwMPTestMsgRsp) handled.get(1).response).anything);
        // Each answered transaction has been removed from the app's list.
        assertTrue(app.msgTransactionList.isEmpty());
    }

    @Test
    public void aRequestWithNoServerFails() throws Exception {
        // With the server down, the connection fails and the same message object must reach
        // handleTransactionFail.
        server.stop();
        FwMPTestMsg msg = testMsg("anyone?");
        msg.send(service, Constants.FwMPTestMsgReqMsgID);
        waitFor(failed, 1);
        assertEquals(msg, failed.get(0));
        assertTrue(handled.isEmpty());

        // a transaction with no request goes out with no body
        FwMPTestMsg bare = testMsg(null);
        // A request was set by testMsg, so it is cleared here; the send must still end in the fail
        // callback.
        bare.request = null;
        bare.send(service, Constants.FwMPTestMsgReqMsgID);
        waitFor(failed, 2);
    }

    @Test
    public void aFailedPollIsOpenedAgainLater() throws Exception {
        // Both transactions below are meant to fail at once, so the channel's reaction to a failed
        // poll can be observed.
        server.stop();
        app.setAccount(new FwAccount("bob"));
        service.setCometResponseHandler();
        service.setCometEventHandler(app, eventHandler);
        CometMsg bare = new CometMsg();
        app.insertMsgTransaction(bare);
        // Registered first, this transaction takes request id 1, and the connect command below
        // takes id 2.
        bare.send(service, Constants.FwMPChTxMsgQCmdMsgID);
        service.sendChConnectCmd("bob");
        // Waits for up to about 5 s until both failures have been processed and removed.
        for (int i = 0; i < 500 && !app.msgTransactionList.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // both were dropped, and the poll was not sent again at once
        assertTrue(app.msgTransactionList.isEmpty());
        // Only two ids have been handed out, which shows the failed poll was not re-sent on the
        // spot.
        assertEquals(Integer.valueOf(2), app.msgTransactionReqId);
        // Advancing the looper clock runs the delayed re-poll, and that re-poll takes the third
        // id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Integer.valueOf(3), app.msgTransactionReqId);
    }

    void sendToBob(String text) throws InterruptedException {
        FwMPMsgTransaction tr = app.createMsgTransaction();
        tr.handler = handler;
        // The id of 100 plus handled.size() differs on each call, so successive messages never
        // share one.
        FwMPChMsg chMsg = new FwMPChMsg(1, 100 + handled.size(), 1, "ann", "Ann", "bob", null, "t", text, null,
                System.currentTimeMillis());
        int before = handled.size();
        tr.sendRequest(service, Constants.FwMPChSendMsgReqMsgID, chMsg.pack(null), handler);
        // Waits only for the send's own answer; delivery to bob is checked separately through
        // events.
        waitFor(handled, before + 1);
    }

    static String text(FwMPMsgTransaction tr) {
        // Reads the text of the first message in a comet response.
        return ((CometMsg.CometMsgRsp) tr.response).msgList.get(0).text;
    }

    @Test
    public void channelDeliversMessagesToTheUser() throws Exception {
        app.setAccount(new FwAccount("bob"));
        service.setCometResponseHandler();
        service.setCometEventHandler(app, eventHandler);
        // Opens the poll on which messages for bob are delivered.
        service.sendChConnectCmd("bob");

        sendToBob("hi bob");
        waitFor(events, 1);
        assertEquals("hi bob", text(events.get(0)));

        // the poll was opened again after the answer
        sendToBob("still there?");
        waitFor(events, 2);
        assertEquals("still there?", text(events.get(1)));

        // This request for bob's queue, made with 0L, returns both messages sent so far in one
        // response.
        service.sendChTxMsgQCmd("bob", 0L);
        waitFor(events, 3);
        assertEquals(2, ((CometMsg.CometMsgRsp) events.get(2).response).msgList.size());

        // once released, no result is reported any more
        service.releaseAllConnection();
        int answered = handled.size();
        testMsg("late").send(service, Constants.FwMPTestMsgReqMsgID);
        // Runs a fixed 50 rounds (about 0.5 s) instead of waitFor, because nothing is expected to
        // arrive.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(answered, handled.size());
        assertEquals(3, events.size());
        assertTrue(failed.isEmpty());
    }
}
