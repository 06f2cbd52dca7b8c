/*
 * Base handler that turns kFwMPHTTPSendResult messages into callbacks on the matching message
 * transaction. With an OK result the transaction parses the body, and handleTransaction runs if a
 * response came out. Any other result runs handleTransactionFail. The transaction is then removed,
 * so a second message for the same reqId is only logged. Call setContext or setApplicationContext
 * before the first message arrives.
 */
package com.welvanex.ServerInterface;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welvanex.Commons.FwApp;
import com.welvanex.Log.FwLog;
import com.welvanex.MPMsg.FwMPMsgTransaction;

public class SeverMsgHandler extends Handler {
	private static final String TAG = SeverMsgHandler.class.getSimpleName();	
	public FwApp appContext = null;
	
	public void setContext(Context context) {
		appContext = (FwApp) context.getApplicationContext();
	}
	
	public void setApplicationContext(FwApp context) {
		appContext = context;
	}
	
	@Override
    public void handleMessage(Message msg) {
		Integer msgCode = msg.what;
		Integer reqId = msg.arg1;
		Integer individualResult = msg.arg2;
		String response = (String) msg.obj;
		
		FwLog.i(TAG, "rx server msg:"+msgCode+"\nreqid:"+reqId+"\nresult:"+individualResult+"\nresponse:"+response);
		if(individualResult==Constants.kHttpReceiveOK) {
			FwMPMsgTransaction tr = appContext.getMsgTransaction(reqId);
			if(tr == null) {
				FwLog.i(TAG, "no msg tr found for:"+reqId);
			} else {
				tr.receiveResponse(response);
				
	            if(tr.response!=null) {
	            	FwLog.i(TAG, "handleTraction");
					handleTransaction(tr);
	            } else {
	            	FwLog.i(TAG, "response null for:"+reqId);
	            }    
				// The transaction is removed even when parsing left response null, so its request
				// id is not handled again.
				appContext.removeMsgTransaction(reqId);
			}		
		} else {
			FwMPMsgTransaction tr = appContext.getMsgTransaction(reqId);
			if(tr == null) {
				FwLog.i(TAG, "no msg tr found for:"+reqId);
			} else {
				FwLog.i(TAG, "handleTractionFail");
				handleTransactionFail(tr);
				appContext.removeMsgTransaction(reqId);
			}		
		}	
    }
	
	// overridden by subclasses to handle a parsed response
	public void handleTransaction(FwMPMsgTransaction tr) {
	
	}
	
	// overridden by subclasses to handle a failed request
	public void handleTransactionFail(FwMPMsgTransaction tr) {
	
	}
}
