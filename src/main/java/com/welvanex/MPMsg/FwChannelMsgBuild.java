/*
 * Static builders that turn channel results and message fields into the JSON bodies sent back for
 * token, send, receive, pending-list and location-inquiry requests. Each builder fills a fresh
 * JSONObject. If any put throws JSONException, the builder logs a warning and returns null, so
 * callers must check for null before serializing. The message builders use the same keys that
 * FwMPChMsg.unpack reads, including "pl" for the payload and "groupList" for the group ids.
 */
package com.welvanex.MPMsg;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FwChannelMsgBuild extends FwMsgBuild
{
    private static final Logger log = Logger.getLogger(FwChannelMsgBuild.class.getName());

    /**
     * tokenId is written even when result is false, so a failed reply still carries whatever id
     * the caller passed.
     */
    public static JSONObject makeChNewMsgTokenRspMsg(boolean result, String reason, long tokenId)
    {
        JSONObject chRspMsg = new JSONObject();
        try
        {
            chRspMsg.put("result", result);
            chRspMsg.put("tokenId", tokenId);
            chRspMsg.put("reason", reason);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return chRspMsg;
    }

    /**
     * The send reply echoes both msgId and tokenId, so the requester can match it to the message
     * and to the token it used.
     */
    public static JSONObject makeChSendMsgRsp(boolean result, String reason, long msgId, long tokenId)
    {
        JSONObject chRspMsg = new JSONObject();
        try
        {
            chRspMsg.put("result", result);
            chRspMsg.put("msgId", msgId);
            chRspMsg.put("tokenId", tokenId);
            chRspMsg.put("reason", reason);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return chRspMsg;
    }

    /**
     * Failure form of the receive reply: apart from result, reason and msgId, every content field
     * gets a placeholder ("0" for strings, 0 for date, -1 for msgType), so readers find each
     * content key present even when no message is returned.
     */
    public static JSONObject makeChRecvMsgRsp(boolean result, String reason, long msgId)
    {
        JSONObject chRspMsg = new JSONObject();
        try
        {
            chRspMsg.put("result", result);
            chRspMsg.put("msgId", msgId);
            chRspMsg.put("msgType", -1);
            chRspMsg.put("reason", reason);
            chRspMsg.put("senderId", "0");
            chRspMsg.put("senderName", "0");
            chRspMsg.put("receiverIdList", "0");
            chRspMsg.put("title", "0");
            chRspMsg.put("text", "0");
            chRspMsg.put("pl", "0");
            chRspMsg.put("date", 0);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return chRspMsg;
    }

    /**
     * Success form of the receive reply; unlike the failure form it writes no msgType key.
     */
    public static JSONObject makeChRecvMsgRsp(boolean result, String reason, long msgId,
                                              String senderId, String senderName, String receiverIdList, String groupIdList,
                                              String title, String text, String payload, long date)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("result", result);
            rspMsgJson.put("msgId", msgId);
            rspMsgJson.put("reason", reason);
            rspMsgJson.put("senderId", senderId);
            rspMsgJson.put("senderName", senderName);
            rspMsgJson.put("receiverIdList", receiverIdList);
            // putOpt skips a null groupIdList, so messages without groups simply lack the
            // groupList key.
            rspMsgJson.putOpt("groupList", groupIdList);
            rspMsgJson.put("title", title);
            rspMsgJson.put("pl", payload);
            rspMsgJson.put("text", text);
            rspMsgJson.put("date", date);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }

    /**
     * Builds a full message record with tokenId and msgType under the same keys FwMPChMsg.pack
     * writes, plus an optional file list.
     */
    public static JSONObject makeFwMPMsg(long tokenId, long msgId, Integer msgType,
                                         String senderId, String senderName, String receiverIdList, String groupIdList,
                                         String title, String text, String payload, long date,
                                         ArrayList fileInfoList)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("tokenId", tokenId);
            rspMsgJson.put("msgId", msgId);
            rspMsgJson.put("msgType", msgType);
            rspMsgJson.put("senderId", senderId);
            rspMsgJson.put("senderName", senderName);
            rspMsgJson.put("receiverIdList", receiverIdList);
            rspMsgJson.putOpt("groupList", groupIdList);
            rspMsgJson.put("title", title);
            rspMsgJson.put("text", text);
            rspMsgJson.put("pl", payload);
            rspMsgJson.put("date", date);
            // The raw list is wrapped element by element into a JSONArray only when present, so a
            // null list produces no fileInfoList key.
            if (fileInfoList != null)
                rspMsgJson.put("fileInfoList", new JSONArray(fileInfoList));
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }

    /**
     * The given message objects are wrapped into a JSONArray under msgList; an empty list gives an
     * empty array.
     */
    public static JSONObject makeChGetPendingRspMsg(boolean result, String reason, ArrayList<JSONObject> mPMsgList)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("result", result);
            rspMsgJson.put("reason", reason);
            rspMsgJson.put("msgList", new JSONArray(mPMsgList));
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }

    /**
     * org.json put removes the mapping for a null value, so a null locationUpdateList leaves the
     * key out.
     */
    public static JSONObject makeChUserLocationInquiryRspMsg(boolean result, String reason, JSONArray locationUpdateList)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("result", result);
            rspMsgJson.put("reason", reason);
            rspMsgJson.put("locationUpdateList", locationUpdateList);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }
}
