/*
 * Holds one channel message and converts it to and from its JSON form. pack writes the fields into
 * a caller-supplied or new object under the same keys that unpack reads, with "pl" as the key for
 * payload. unpack requires msgId, msgType, senderId, senderName, text and date; tokenId,
 * receiverIdList, groupList, title and pl are optional.
 */
package com.welvanex.MPMsg;

import com.welvanex.Log.FwLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FwMPChMsg
{
    /**
     * Boxed types let unpack leave tokenId null when the key is absent, and let the no-argument
     * constructor start with every field null.
     */
    public Long tokenId;
    public Long msgId;
    public Integer msgType;
    public String senderId;
    public String senderName;
    public String receiverIdList;
    public String groupList;
    public String title;
    public String text;
    public String payload;
    public Long date;

    private static final String TAG = FwMPChMsg.class.getSimpleName();

    public FwMPChMsg()
    {
    }

    public FwMPChMsg(long tokenId, long msgId, Integer msgType,
                   String senderId, String senderName, String receiverIdList, String groupList,
                   String title, String text, String payload, long date)
    {
        this.tokenId = tokenId;
        this.msgId = msgId;
        this.msgType = msgType;
        this.senderId = senderId;
        this.senderName = senderName;
        this.receiverIdList = receiverIdList;
        this.groupList = groupList;
        this.title = title;
        this.text = text;
        this.payload = payload;
        this.date = date;
    }

    /**
     * Existing keys in json are overwritten. On a JSONException the error is logged, and the
     * partly filled object is still returned rather than null.
     */
    public JSONObject pack(JSONObject json)
    {
        if (json == null)
            json = new JSONObject();

        try
        {
            json.put("tokenId", tokenId);
            json.put("msgId", msgId);
            json.put("msgType", msgType);
            json.put("senderId", senderId);
            json.put("senderName", senderName);
            // Optional fields go through putOpt and are skipped when null, matching the optString
            // reads in unpack.
            json.putOpt("receiverIdList", receiverIdList);
            json.putOpt("groupList", groupList);
            json.putOpt("title", title);
            json.put("text", text);
            json.putOpt("pl", payload);
            json.put("date", date);
        }
        catch (JSONException e)
        {
            FwLog.e(TAG, e.toString());
        }

        return json;
    }

    public boolean unpack(JSONObject json)
    {
        if (json == null)
            return false;

        try
        {
            // getLong throws on a missing key, so the has check is what keeps tokenId optional.
            tokenId = json.has("tokenId") ? json.getLong("tokenId") : null;
            msgId = json.getLong("msgId");
            msgType = json.getInt("msgType");
            senderId = json.getString("senderId");
            senderName = json.getString("senderName");
            // optString yields an empty string for a missing key, which is why the two list fields
            // are turned back into null below; title and payload stay empty strings.
            receiverIdList = json.optString("receiverIdList");
            groupList = json.optString("groupList");
            title = json.optString("title");
            text = json.getString("text");
            payload = json.optString("pl");
            date = json.getLong("date");

            // convert 0length string to null
            if(groupList.length() == 0)
                groupList = null;
            if(receiverIdList.length() == 0)
                receiverIdList = null;
        }
        catch (JSONException e)
        {
            // Fields assigned before the failing key keep their new values, so the object may be
            // half-updated when false is returned.
            FwLog.e(TAG, e.toString());
            return false;
        }

        return true;
    }
}
