/*
 * Defines the channel's comet requests and the response that carries their reply. Each request
 * packs its fields into a JSON body. getResponseBody turns a reply body into a CometMsgRsp that
 * holds the channel messages it could read. The nested classes are inner classes, so they are
 * built from a CometMsg instance, e.g. cometMsg.new ChConnectCmd(userId).
 */
package com.welvanex.ServerInterface;

import com.welvanex.Log.FwLog;
import com.welvanex.MPMsg.FwMPChMsg;
import com.welvanex.MPMsg.FwMPCometPrimitives;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Channel transaction sent by HttpConnectionService: the connect command (long poll) and the
 * TxMsgQ command. The response holds the channel messages the server returns in "msgList".
 */
public class CometMsg extends FwMPCometPrimitives
{
    private static final String TAG = CometMsg.class.getSimpleName();

    @Override
    public FwMPMsgRsp getResponseBody(JSONObject jsonBody)
    {
        // A missing body gives no response object, not an empty one.
        if (jsonBody == null) return null;

        CometMsgRsp msgRsp = new CometMsgRsp();
        msgRsp.unpack(jsonBody);

        return msgRsp;
    }

    public class ChConnectCmd extends FwMPMsgReq
    {
        String userId;

        public ChConnectCmd(String userId)
        {
            this.userId = userId;
        }

        @Override
        public JSONObject pack()
        {
            JSONObject msgReq = new JSONObject();
            try
            {
                msgReq.put("userId", userId);
            }
            catch (JSONException e)
            {
                // The exception is only logged, and the object is returned as it stands.
                FwLog.e(TAG, e.toString());
            }
            return msgReq;
        }
    }

    public class ChTxMsgQCmd extends FwMPMsgReq
    {
        String userId;
        Long savedTime;

        public ChTxMsgQCmd(String userId, Long savedTime)
        {
            this.userId = userId;
            this.savedTime = savedTime;
        }

        @Override
        public JSONObject pack()
        {
            JSONObject msgReq = new JSONObject();
            try
            {
                msgReq.put("userId", userId);
                // savedTime is a boxed Long, so put(String, Object) is chosen, and a null
                // savedTime leaves the key out of the body.
                msgReq.put("savedTime", savedTime);
            }
            catch (JSONException e)
            {
                FwLog.e(TAG, e.toString());
            }
            return msgReq;
        }
    }

    public class CometMsgRsp extends FwMPMsgRsp
    {
        public ArrayList<FwMPChMsg> msgList = new ArrayList<FwMPChMsg>();

        @Override
        public void unpack(JSONObject jsonBody)
        {
            JSONArray list = jsonBody.optJSONArray("msgList");
            // With no msgList array, the response keeps its empty list.
            if (list == null)
                return;

            for (int i = 0; i < list.length(); i++)
            {
                FwMPChMsg chMsg = new FwMPChMsg();
                // optJSONObject gives null for an entry that is not an object. An entry is kept
                // only when FwMPChMsg.unpack returns true, so msgList can be shorter than the
                // array.
                if (chMsg.unpack(list.optJSONObject(i)))
                    msgList.add(chMsg);
            }
        }
    }
}
