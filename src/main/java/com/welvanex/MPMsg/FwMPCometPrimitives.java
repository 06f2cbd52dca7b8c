/*
 * Sends a request over the long-polling (comet) path instead of the regular access point. Both
 * overrides take the body from the attached request if one is set, otherwise from reqBody,
 * otherwise an empty object. They pass the header and body as separate strings, together with
 * reqId, the handler and the longPolling flag.
 */
package com.welvanex.MPMsg;

import android.os.Handler;

import com.welvanex.Log.FwLog;
import com.welvanex.ServerInterface.FwMPSessionManager;
import com.welvanex.ServerInterface.HttpConnectionService;

import org.json.JSONObject;

public class FwMPCometPrimitives extends FwMPMsgTransaction
{
    private static final String TAG = FwMPCometPrimitives.class.getSimpleName();

    public FwMPCometPrimitives(){}
    public FwMPCometPrimitives(Integer reqId)
    {
        super(reqId);
    }

    @Override
    public void sendRequest(HttpConnectionService serverService, Long msgID, JSONObject reqBody, Handler handler)
    {
        // An attached request wins over reqBody, and the empty-object fallback keeps
        // reqBody.toString() below from failing on null.
        if(request != null)
            reqBody = request.pack();
        if(reqBody == null)
            reqBody = new JSONObject();

        reqMsgId = msgID;

        String sessionID = FwMPSessionManager.getSessionID();
        // The header uses the same values as the base buildApiHeader, but here header and body are
        // not merged through buildMsg; they are handed to the connection service separately.
        JSONObject header = FwMsgBuild.buildApiHeader("ViewSS","12345678","1.0",msgID, FwMPSessionManager.generateAuthToken(), sessionID);
        FwLog.i(TAG, "\n<<== TxMsg:"+FwMsgBuild.msgDescription(msgID, header, reqBody) + "\n");
        serverService.sendHttpCometMsgFromThread("http://mp-server.example:8080/FwMP/channel", header.toString(), reqBody.toString(), reqId, handler, longPolling);
    }

    @Override
    public void sendSecureRequest(HttpConnectionService serverService, Long msgID, JSONObject reqBody, Handler handler)
    {
        if(request != null)
            reqBody = request.pack();
        if(reqBody == null)
            reqBody = new JSONObject();

        String sessionID = FwMPSessionManager.getSessionID();
        JSONObject header = FwMsgBuild.buildApiHeader("ViewSS","12345678","1.0",msgID, FwMPSessionManager.generateAuthToken(), sessionID);
        FwLog.i(TAG, "\n<<== TxMsg:"+FwMsgBuild.msgDescription(msgID, header, reqBody) + "\n");
        serverService.sendSecureHttpCometMsgFromThread("https://mp-server.example:8443/FwMP/channel", header.toString(), reqBody.toString(), reqId, handler, longPolling);
    }
}
