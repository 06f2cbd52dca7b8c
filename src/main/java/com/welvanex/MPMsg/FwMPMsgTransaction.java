package com.welvanex.MPMsg;

import android.os.Handler;

import com.welvanex.Log.FwLog;
import com.welvanex.ServerInterface.FwMPSessionManager;
import com.welvanex.ServerInterface.HttpConnectionService;
import com.welvanex.ServerInterface.SeverMsgHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FwMPMsgTransaction
{
    private static final String TAG = FwMPMsgTransaction.class.getSimpleName();
    public Integer reqId;
    public Long reqMsgId;
    public Long rspMsgId;
    public FwMPMsgReq request;
    public FwMPMsgRsp response;
    public SeverMsgHandler handler;
    public boolean longPolling = false;

    public FwMPMsgTransaction()
    {
        request = null;
        response = null;
    }
    public FwMPMsgTransaction(Integer reqId)
    {
        this.reqId = reqId;
        request = null;
        response = null;
    }

    public FwMPMsgReq getReqeust()
    {
        return request;
    }

    public void setReqeust(FwMPMsgReq reqeust)
    {
        this.request = reqeust;
    }

    public FwMPMsgRsp getResponse()
    {
        return response;
    }

    public void setResponse(FwMPMsgRsp response)
    {
        this.response = response;
    }

    public void setHandler(SeverMsgHandler handler)
    {
        this.handler = handler;
    }

    public SeverMsgHandler getHandler()
    {
        return this.handler;
    }

    protected String getSecureServerUrlString() { return "https://mp-server.example:8443/FwMP/accessPoint"; }
    protected String getServerUrlString() { return "http://mp-server.example:8080/FwMP/accessPoint"; }

    /**
     * Put frequently used data into the header.
     *
     * @param msgId
     * request message ID.
     *
     * @return Header JSONObject
     */
    protected JSONObject buildApiHeader(Long msgId)
    {
        String sessionID = FwMPSessionManager.getSessionID();
        return FwMsgBuild.buildApiHeader("ViewSS", "12345678", "1.0", msgId, FwMPSessionManager.generateAuthToken(), sessionID);
    }

    protected JSONObject buildMsg(JSONObject header, JSONObject body)
    {
        return FwMsgBuild.buildMsg(header, body);
    }

    /**
     * Send to access point thru given thread handler.
     *
     * @param url
     * accesspoint address
     * @param serverService
     * httpsMgr service.
     * @param msgID
     * request msg ID.
     * @param reqBody
     * request msg body.
     */
    public void sendRequest(String url, HttpConnectionService serverService, Long msgID, JSONObject reqBody, Handler handler)
    {
        if(request != null)
            reqBody = request.pack();

        reqMsgId = msgID;

        JSONObject header = buildApiHeader(msgID);
        JSONObject apiJsonMsg = buildMsg(header, reqBody);

        logTxMsg(msgID, header, reqBody);

        serverService.sendHttpDataFromThread(url , apiJsonMsg.toString(), reqId, handler);
    }

    public void sendRequest(HttpConnectionService serverService, Long msgID, JSONObject reqBody, Handler handler)
    {
        sendRequest(getServerUrlString(), serverService, msgID, reqBody, handler);
    }

    protected void logTxMsg(Long msgId, JSONObject header, JSONObject body)
    {
        FwLog.i(TAG, "\n<<== TxMsg:"+FwMsgBuild.msgDescription(msgId, header, body) + "\n");
    }

    /**
     * Send to access point thru given thread handler.
     *
     * @param url
     * accesspoint address
     * @param serverService
     * httpsMgr service.
     * @param msgID
     * request msg ID.
     * @param reqBody
     * request msg body.
     */
    public void sendSecureRequest(String url, HttpConnectionService serverService, Long msgID, JSONObject reqBody, Handler handler)
    {
        if(request != null)
            reqBody = request.pack();

        JSONObject header = buildApiHeader(msgID);
        JSONObject apiJsonMsg = buildMsg(header, reqBody);

        logTxMsg(msgID, header, reqBody);

        serverService.sendSecureHttpDataFromThread(url , apiJsonMsg.toString(), reqId, handler);
    }

    public void sendSecureRequest(HttpConnectionService serverService, Long msgID, JSONObject reqBody, Handler handler)
    {
        sendSecureRequest(getSecureServerUrlString(), serverService, msgID, reqBody, handler);
    }

    /**
     * Send msg that has no contents.
     *
     * @param url
     * accesspoint address.
     * @param serverService
     * connection thread reference.
     * @param msgID
     * message ID (const).
     */
    public void send(String url, HttpConnectionService serverService, Long msgID)
    {
        sendRequest(url, serverService, msgID, null, handler);
    }

    public void send(HttpConnectionService serverService, Long msgID)
    {
        sendRequest(serverService, msgID, null, handler);
    }

    public void sendSecure(String url, HttpConnectionService serverService, Long msgID)
    {
        sendSecureRequest(url, serverService, msgID, null, handler);
    }

    public void sendSecure(HttpConnectionService serverService, Long msgID)
    {
        sendSecureRequest(serverService, msgID, null, handler);
    }

    public Boolean checkMsgId(JSONObject header, Long expectedMsgId)
    {
        Long msgID_long = null;

        try
        {
            msgID_long = header.getLong("msgId");
            rspMsgId = msgID_long;
        }
        catch (JSONException e)
        {
            FwLog.e(TAG, e.toString());
        }

        if(msgID_long == null)
        {
            FwLog.e(TAG, "msgId null");
            return false;
        }
        else if (!msgID_long.equals(expectedMsgId))
        {
            FwLog.e(TAG, "msgId:" + Long.toHexString(msgID_long) + "!=" + Long.toHexString(expectedMsgId));
            return false;
        }

        return true;
    }


    /**
     * Default checker for the response msg header.
     * Subclasses may override it to also check the msgId.
     *
     * @param header
     * Header json object
     *
     * @return Boolean true when successful, false otherwise
     */
    public Boolean checkHeader(JSONObject header)
    {
        if (header == null) return false;

        return true;
    }

    /**
     * Do unpacking to the responsed body.
     *
     * @param jsonBody
     * Body json object
     *
     * @return FwMPMsgRsp msgRsp that contain received body infos.
     */
    public FwMPMsgRsp getResponseBody(JSONObject jsonBody)
    {
        if (jsonBody == null) return null;

        FwMPMsgRsp msgRsp = new FwMPMsgRsp();
        msgRsp.unpack(jsonBody);

        return msgRsp;
    }

    protected void logRxMsg(Long msgId, JSONObject header, JSONObject body)
    {
        FwLog.i(TAG, "\n==>> RxMsg:" + FwMsgBuild.msgDescription(msgId, header, body) + "\n");
    }

    /**
     * Parse the responsed msg.
     *
     * @param responseText
     * Received response text.
     *
     * @return Boolean true when successful, false otherwise
     */
    public Boolean receiveResponse(String responseText)
    {
        FwLog.i(TAG, "response:"+responseText);

        JSONObject header;

        JSONObject responseJson;

        // Get msg Json then parse each field
        try
        {
            responseJson = new JSONObject(responseText);
        }
        catch (JSONException e)
        {
            FwLog.e(TAG, e.toString());
            return false;
        }

        header = FwMsgBuild.getApiHeader(responseJson);

        if (!checkHeader(header))
        {
            FwLog.e(TAG, "apiHeader check fail");
            return false;
        }

        JSONObject body = FwMsgBuild.getApiBody(responseJson);
        if (body == null) FwLog.e(TAG, "apiBody is null");

        // the default checkHeader does not read the msgId
        if (rspMsgId == null) rspMsgId = FwMsgBuild.getMsgId(header);
        logRxMsg(rspMsgId, header, body);

        response = getResponseBody(body);
        if (response == null)
        {
            return false;
        }

        return true;
    }

    public class FwMPMsgReq
    {
        public JSONObject pack()
        {
            return new JSONObject();
        }
    }

    public class FwMPMsgRsp
    {
        public void unpack(JSONObject jsonBody)
        {
        }
    }
}
