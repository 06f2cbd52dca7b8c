/*
 * Static builders for replies to group operations: create, delete, invite, join, withdraw,
 * changed-group listing, group info and member lists. Every reply carries result and reason.
 * Create adds the groupId, and the list replies add their collection only when it is non-null. A
 * JSONException is logged as a warning and turns the whole reply into null.
 */
package com.welvanex.MPMsg;

import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FwGroupMsgBuild extends FwMsgBuild
{
    private static final Logger log = Logger.getLogger(FwGroupMsgBuild.class.getName());

    /**
     * groupId sits beside result, so a failed create still carries whatever id was passed; a null
     * id drops the key.
     */
    public static JSONObject makeGroupCreateRspMsg(boolean result, String groupId, String reason)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("result", result);
            rspMsgJson.put("groupId", groupId);
            rspMsgJson.put("reason", reason);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }

    /**
     * Delete, invite and join each build the same bare result/reason pair that
     * makeGroupDefaultRspMsg produces, but with their own copy of the code, so a change to one
     * does not reach the others.
     */
    public static JSONObject makeGroupDeleteRspMsg(boolean result, String reason)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("result", result);
            rspMsgJson.put("reason", reason);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }

    public static JSONObject makeGroupInviteMemberRspMsg(boolean result, String reason)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("result", result);
            rspMsgJson.put("reason", reason);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }

    public static JSONObject makeGroupJoinRspMsg(boolean result, String reason)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("result", result);
            rspMsgJson.put("reason", reason);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }
    /**
     * Shared result/reason reply; withdraw delegates here, so changing this body changes that
     * reply too.
     */
    public static JSONObject makeGroupDefaultRspMsg(boolean result, String reason)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("result", result);
            rspMsgJson.put("reason", reason);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }
    public static JSONObject makeGroupWithdrawRspMsg(boolean result, String reason)
    {
        return makeGroupDefaultRspMsg(result,reason);
    }

    /**
     * The string list is put as given rather than wrapped in a JSONArray; a null list omits the
     * groupIdList key, which keeps "no list" distinct from an empty one.
     */
    public static JSONObject makeChangedGroupListRsp(boolean result, String reason, List<String> groupIdList)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("result", result);
            rspMsgJson.put("reason", reason);
            if(groupIdList != null)
                rspMsgJson.put("groupIdList", groupIdList);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }

    /**
     * Despite its name, groupInfoArray is a raw Set that is put directly; null leaves the key out.
     */
    public static JSONObject makeInquiryGroupInfoRsp(boolean result, String reason, Set groupInfoArray)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("result", result);
            rspMsgJson.put("reason", reason);
            if(groupInfoArray != null)
                rspMsgJson.put("groupInfoArray", groupInfoArray);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }

    /**
     * memberList arrives as a ready JSONArray; null omits the memberList key.
     */
    public static JSONObject makeGroupMemberList(boolean result, String reason, JSONArray memberList)
    {
        JSONObject rspMsgJson = new JSONObject();
        try
        {
            rspMsgJson.put("result", result);
            rspMsgJson.put("reason", reason);
            if(memberList != null)
                rspMsgJson.put("memberList", memberList);
        } catch (JSONException e)
        {
            log.warning(e.toString());
            return null;
        }
        return rspMsgJson;
    }
}
