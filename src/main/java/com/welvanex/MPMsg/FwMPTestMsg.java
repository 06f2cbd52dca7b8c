/*
 * Test transaction that sends a single "anything" string and reads one back. checkHeader accepts a
 * response only when its header msgId equals the test response id. getResponseBody unpacks the
 * body into FwMPTestMsgRsp, so after the base receiveResponse succeeds, the response field holds
 * that subtype.
 */
package com.welvanex.MPMsg;

import com.welvanex.Log.FwLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FwMPTestMsg extends FwMPMsgTransaction
{
    private static final String TAG = FwMPTestMsg.class.getSimpleName();

    public FwMPTestMsg(){}
    public FwMPTestMsg(Integer reqId)
    {
        super(reqId);
    }

    @Override
    public Boolean checkHeader(JSONObject apiHeader)
    {
        if (apiHeader == null) return false;

        // checkMsgId also records rspMsgId, so the base receiveResponse does not read the id from
        // the header a second time.
        if(!checkMsgId(apiHeader, Constants.FwMPTestMsgRspMsgID))
            return false;

        return true;
    }

    @Override
    public FwMPMsgRsp getResponseBody(JSONObject jsonBody)
    {
        if (jsonBody == null) return null;

        FwMPTestMsgRsp msgRsp = new FwMPTestMsgRsp();
        msgRsp.unpack(jsonBody);

        return msgRsp;
    }

    /**
     * Non-static inner class, so it must be created through an FwMPTestMsg instance and attached
     * with setReqeust; the send methods then use its pack in place of reqBody.
     */
    public class FwMPTestMsgReq extends FwMPMsgReq
    {
        String anything = null;

        public FwMPTestMsgReq(String anything)
        {
            this.anything = anything;
        }

        @Override
        public JSONObject pack()
        {
            JSONObject msgReq = new JSONObject();
            try
            {
                // A null anything removes the key, giving an empty request body.
                msgReq.put("anything", anything);
            }
            catch (JSONException e)
            {
                FwLog.e(TAG, e.toString());
            }

            return msgReq;
        }
    }

    public class FwMPTestMsgRsp extends FwMPMsgRsp
    {
        public String anything;

        public FwMPTestMsgRsp(){
            anything = null;
        }

        @Override
        public void unpack(JSONObject jsonBody)
        {
            try
            {
                // A missing key is only logged and leaves anything null; the failure is not passed
                // back, so receiveResponse still returns true.
                anything = jsonBody.getString("anything");
            }
            catch (JSONException e)
            {
                FwLog.e(TAG, e.toString());
            }
        }
    }

}
