/*
 * Builds MP messages and parses them back: an API header and body wrapped by FwMsgBuild, a channel
 * message packed and unpacked by FwMPChMsg, and a pending-messages response from FwChannelMsgBuild
 * read back by CometMsg's response class. Most round trips go through toString and a new
 * JSONObject, so the checks see what would travel as text.
 */
package com.welvanex.MPMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import com.welvanex.Commons.FwApp;
import com.welvanex.ServerInterface.CometMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

// the library under the application class its callers extend
@RunWith(RobolectricTestRunner.class)
@Config(application = FwApp.class)
public class MsgBuildTest {

    @Test
    public void messagesAreBuiltAndParsed() throws Exception {
        JSONObject header = FwMsgBuild.buildApiHeader("app", "key", "1.0", Constants.FwMPTestMsgReqMsgID, "token", "session");
        JSONObject msg = FwMsgBuild.buildMsg(header, new JSONObject().put("anything", "x"));
        JSONObject parsed = new JSONObject(msg.toString());
        // The message id is read from the header inside the reparsed message, and the field from
        // its body.
        assertEquals(Constants.FwMPTestMsgReqMsgID, FwMsgBuild.getMsgId(FwMsgBuild.getApiHeader(parsed)));
        assertEquals("x", FwMsgBuild.getStringFromMsg("anything", FwMsgBuild.getApiBody(parsed)));
        assertEquals("session", FwMsgBuild.parseApiHeader(header).get("sessionId"));
        // A missing key gives null rather than an exception, and a header with no id gives
        // FwMPInvalidMsgID.
        assertNull(FwMsgBuild.getIntegerFromMsg("missing", parsed));
        assertEquals(Constants.FwMPInvalidMsgID, FwMsgBuild.getMsgId(new JSONObject()));

        // getMsgIdName returns the constant's own name, and an id with no constant, such as 0,
        // gives the unknown-name text.
        assertEquals("FwMPChSendMsgReqMsgID", FwMsgBuild.getMsgIdName(Constants.FwMPChSendMsgReqMsgID));
        assertEquals(FwMsgBuild.kFwMsgBuildUnknownMsgIdName, FwMsgBuild.getMsgIdName(0));
    }

    @Test
    public void channelMessageRoundTrips() {
        // The checks map the arguments to fields: 9 is msgId, "ann" is senderId, "bob" is
        // receiverIdList, null is groupList, "hello" is text and 1000 is date.
        FwMPChMsg sent = new FwMPChMsg(7, 9, 1, "ann", "Ann", "bob", null, "hi", "hello", null, 1000);
        FwMPChMsg got = new FwMPChMsg();
        assertTrue(got.unpack(sent.pack(null)));
        assertEquals(Long.valueOf(9), got.msgId);
        assertEquals("ann", got.senderId);
        assertEquals("bob", got.receiverIdList);
        assertNull(got.groupList);
        assertEquals("hello", got.text);
        assertEquals(Long.valueOf(1000), got.date);
        // unpack reports false for an object without the message fields.
        assertTrue(!new FwMPChMsg().unpack(new JSONObject()));
    }

    @Test
    public void pendingMessagesKeepTheirGroupsAndFiles() throws Exception {
        ArrayList<JSONObject> pending = new ArrayList<JSONObject>();
        // The message has no receivers, one group "g1" and one file name.
        pending.add(FwChannelMsgBuild.makeFwMPMsg(7, 9, 1, "ann", "Ann", null, "g1", "hi", "hello", null, 1000,
                new ArrayList<String>(Arrays.asList("a.png"))));
        String sent = FwChannelMsgBuild.makeChGetPendingRspMsg(true, "", pending).toString();

        // CometMsgRsp is an inner class, so it needs an enclosing CometMsg instance.
        CometMsg.CometMsgRsp rsp = new CometMsg().new CometMsgRsp();
        rsp.unpack(new JSONObject(sent));
        assertEquals(1, rsp.msgList.size());
        assertEquals("g1", rsp.msgList.get(0).groupList);
        // File names travel as the array "fileInfoList" inside each entry of "msgList".
        assertEquals("a.png", new JSONObject(sent).getJSONArray("msgList").getJSONObject(0)
                .getJSONArray("fileInfoList").getString(0));
        // In the receive response, groupList sits at the top level of the returned object.
        assertEquals("g2", FwChannelMsgBuild.makeChRecvMsgRsp(true, "", 9, "ann", "Ann", null, "g2", "t", "x", null, 1)
                .getString("groupList"));
    }
}
