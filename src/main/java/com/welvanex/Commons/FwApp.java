/*
 * Application subclass holding process-wide state: the HTTP service, the current top activity, the
 * database adapter, identifiers and server URLs, an account object, and a registry of message
 * transactions keyed by request id. onCreate creates that registry, so the transaction methods may
 * only be used after it has run. Those methods are synchronized on the application instance, so
 * assigning an id and changing the map happen for one caller at a time.
 */
package com.welvanex.Commons;

import android.app.Activity;
import android.app.Application;

import com.welvanex.DBAdapter.FwDBAdapter;
import com.welvanex.Log.FwLog;
import com.welvanex.MPMsg.FwMPMsgTransaction;
import com.welvanex.ServerInterface.HttpConnectionService;

import java.util.HashMap;

public class FwApp extends Application {
	
	private static final String TAG = FwApp.class.getSimpleName();
	public HttpConnectionService httpConnectionService = null;
	public Activity topContext = null;
	
	/**
	 * Maps each request id to its live transaction; filled by createMsgTransaction and
	 * insertMsgTransaction and emptied by the remove methods.
	 */
	public HashMap<Integer, FwMPMsgTransaction> msgTransactionList = null;
	/**
	 * Next candidate id; it only moves up, so an id freed below it is not handed out again.
	 */
	public Integer msgTransactionReqId = 0;
	
	public FwDBAdapter dbAdapter = null;	
	
	public String installDevId;
	public String serverUrlString;
	public String a3ServerUrlString;
	
	protected  Object  account;
	public String appSerialNumber;

	public  Object getAccount() {
		return account;
	}
	public  void setAccount(Object account) {
		this.account = account;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		FwLog.i(TAG, "onCreate");
		msgTransactionList = new HashMap<Integer, FwMPMsgTransaction>();
		msgTransactionReqId = 0;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public synchronized FwMPMsgTransaction createMsgTransaction() {
		FwMPMsgTransaction msgTr = new FwMPMsgTransaction();
		
		// Skips ids still in use: with the counter at 5 and entries 5 and 6 present, the new
		// transaction gets 7 and the counter ends at 8.
		while (msgTransactionList.get(msgTransactionReqId) != null) {
			msgTransactionReqId ++;
		}

		if (msgTr != null) {
			msgTr.reqId = msgTransactionReqId;
			msgTransactionReqId ++;
			msgTransactionList.put(msgTr.reqId, msgTr);
		}	
		
		return msgTr;
	}

	/**
	 * Registers a caller-built transaction under a fresh id, overwriting any reqId it carried; a
	 * null argument adds nothing and returns null.
	 */
	public synchronized FwMPMsgTransaction insertMsgTransaction(FwMPMsgTransaction msgTr) {
		
		while (msgTransactionList.get(msgTransactionReqId) != null) {
			msgTransactionReqId ++;
		}

		if (msgTr != null) {
			msgTr.reqId = msgTransactionReqId;
			msgTransactionReqId ++;
			msgTransactionList.put(msgTr.reqId, msgTr);
		}	
		
		return msgTr;
	}
	
	public synchronized FwMPMsgTransaction getMsgTransaction(Integer reqId) {
		
		return msgTransactionList.get(reqId);
	}

	/**
	 * Returns the removed transaction, or null when no entry has that id.
	 */
	public synchronized FwMPMsgTransaction removeMsgTransaction(Integer reqId) {
		FwMPMsgTransaction tr = msgTransactionList.remove(reqId);
		FwLog.i(TAG, "number of msg tr:"+msgTransactionList.size());
		return tr;
	}

	/**
	 * Empties the registry but leaves the counter where it was.
	 */
	public synchronized void removeAllMsgTransaction() {
		msgTransactionList.clear();
	}
}
