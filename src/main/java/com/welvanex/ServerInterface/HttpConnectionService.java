/*
 * A bound Android service that sends request bodies as HTTP POSTs, each on its own
 * FwHttpConnection thread. Each outcome is reported to a Handler as a kFwMPHTTPSendResult message
 * carrying the request id, a result code and a body. Comet requests are tracked in connectionList
 * by request id and answered through the shared CometServiceHandler. That handler forwards each
 * reply to its transaction's own handler and, for long-polling transactions, opens the next long
 * poll through sendChConnectCmd. Call setCometEventHandler and setCometResponseHandler before any
 * comet traffic. releaseAllConnection sets phase to 0, which makes sendResult drop results, and
 * disconnects the tracked connections.
 */
package com.welvanex.ServerInterface;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welvanex.Commons.FwAccount;
import com.welvanex.Commons.FwApp;
import com.welvanex.Log.FwLog;
import com.welvanex.MPMsg.FwMPMsgTransaction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnectionService extends Service {
    private final String TAG = HttpConnectionService.class.getSimpleName();	
	
	/**
	 * 1 while results are delivered; sendResult checks it before posting anything, and
	 * releaseAllConnection sets it to 0.
	 */
	protected int phase = 1;
	
    /**
     * Milliseconds: 10 000 ms read and 3000 ms connect. A long poll multiplies the read timeout to
     * 10 000 × 60 × 3 = 1 800 000 ms, thirty minutes.
     */
    public static final int kHTTPReadTimeout = 1000*10;
    public static final int kHTTPConnectionTimeout = 1000*3;
    
    private final IBinder serviceBinder = new ServiceHolderBinder();
    
    private FwApp appContext = null;
    FwAccount account = null;
    String userId = null;
    
    public class ServiceHolderBinder extends Binder {
    	
        public ServiceHolderBinder getService() {
            return this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * Setting phase to 0 before disconnecting means threads that fail on the disconnect post
     * nothing. Their entries leave connectionList only when each thread's own endOFTask runs.
     */
    public void releaseAllConnection() {
    	phase = 0;
    	
    	if(connectionList.size()>0) {
			for (FwHttpConnection httpConn : connectionList.values()) {
				FwLog.i(TAG, "disconnect httpConn");
				// the thread may not have opened its connection yet
				if(httpConn.conn != null) {
					httpConn.conn.disconnect();
				}
    		} 		
    	}
    }
    
    /**
     * Counts the entries flagged as comet messages; the count feeds only log lines.
     */
    private int getCurrentNumberOfCometConnections() {
    	int comet_connections = 0;
    	if(connectionList.size() > 0) {
			for (FwHttpConnection httpConn : connectionList.values()) {
				if(httpConn.isCometMsg) {
					comet_connections ++;
				}
    		} 		
    	}
    	return comet_connections;
    }
    
    @Override
    public void onDestroy() {
        FwLog.i(TAG, "onDestroy");
        super.onDestroy();
    }
    
    @Override
    public void onRebind(Intent intent) {
        FwLog.i(TAG, "onRebind");
        super.onRebind(intent);
    }
    
    /**
     * The userId captured here is the one every later reconnect uses. If no account is available,
     * userId stays null and sendChConnectCmd sends nothing. The context's application must be an
     * FwApp or the cast throws ClassCastException.
     */
    public void setCometEventHandler(Context context, SeverMsgHandler handler) {
    	appContext = (FwApp)context.getApplicationContext();
    	if(appContext!=null) {
    		account =(FwAccount) appContext.getAccount();
    		if(account!=null) {
    			userId = account.getUserId();
    		}
    	}
        cometEventHandler = handler;    	
    }
    
    /**
     * Handler's no-argument constructor binds to the calling thread's Looper, so call this on a
     * thread that has one. Until then cometResponseHandler is null and comet threads have no
     * target to report to.
     */
    public void setCometResponseHandler() {
    	cometResponseHandler = new CometServiceHandler();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FwLog.i(TAG, "onStartCommand");
        FwLog.d(TAG, "connectionList:"+connectionList.size());
        int result = super.onStartCommand(intent, flags, startId);
        if(result==Service.START_STICKY) {
        	FwLog.i(TAG, "service stick");
        } else if(result==Service.START_NOT_STICKY) {
        	FwLog.i(TAG, "service not stick");
        } else {
        	FwLog.i(TAG, "service redeliver intent");
        }
        return result;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        FwLog.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
    
    /**
     * Plain requests report straight to the caller's handler and are never entered in
     * connectionList. The fallback message reports result 0 and echoes the request body as its
     * payload.
     */
    public void sendHttpDataFromThread(String server_server, String input_string, Integer reqId, Handler handler) {
	    FwHttpConnection conn = new FwHttpConnection();
	    boolean result = conn.prepare(server_server, input_string, reqId);
	    conn.setResponseHandler(null, handler);
	    if(result) {
	    	conn.start();
	    } else {
	    	if(handler != null) {
	    		handler.obtainMessage(Constants.kFwMPHTTPSendResult, reqId, 0, input_string).sendToTarget();
	    	}
	    }
    }
    
    /**
     * Same flow as sendHttpDataFromThread, with the same fallback message.
     */
    public void sendSecureHttpDataFromThread(String server_server, String input_string, Integer reqId, Handler handler) {
	    FwHttpConnection conn = new FwHttpConnection();
	    boolean result = conn.prepare(server_server, input_string, reqId);
	    conn.setResponseHandler(null, handler);
	    if(result) {
	    	conn.start();
	    } else {
	    	if(handler != null) {
	    		handler.obtainMessage(Constants.kFwMPHTTPSendResult, reqId, 0, input_string).sendToTarget();
	    	}
	    }
    }
    
    /**
     * Comet connections keyed by request id, so reusing an id replaces the earlier entry. A
     * concurrent map is used because worker threads remove entries in endOFTask while other
     * threads add and iterate.
     */
    Map<Integer, FwHttpConnection> connectionList = new ConcurrentHashMap<>();  
    /**
     * Replies go to the shared cometResponseHandler, which finds the caller's handler through the
     * message transaction stored under reqId.
     */
    public void sendHttpCometMsgFromThread(String server_server, String api_header, String input_string, Integer reqId, Handler handler, boolean isLongPolling) {
	    FwHttpConnection conn = new FwHttpConnection();
	    boolean result = conn.prepare(server_server, api_header, input_string, reqId);
	    conn.setResponseHandler(null, cometResponseHandler);
	    
	    conn.setIsCometMsg(true, isLongPolling);
	    // The entry is registered before start, so the thread's own removal in endOFTask cannot
	    // run ahead of this put, and releaseAllConnection can reach the connection.
	    connectionList.put(reqId, conn);
	    FwLog.d(TAG, "add comet conn:"+reqId);
	    
	    if(result) {
	    	conn.start();
	    } else {
	    	if(cometResponseHandler != null) {
	    		cometResponseHandler.obtainMessage(Constants.kFwMPHTTPSendResult, reqId, 0, input_string).sendToTarget();
	    	}
	    	connectionList.remove(reqId);
	    	FwLog.d(TAG, "rmv comet conn:"+reqId);
	    }
    }
    
    public void sendSecureHttpCometMsgFromThread(String server_server, String api_header, String input_string, Integer reqId, Handler handler, boolean isLongPolling) {
	    FwHttpConnection conn = new FwHttpConnection();
	    boolean result = conn.prepare(server_server, api_header, input_string, reqId);
	    conn.setResponseHandler(null, cometResponseHandler);
	    
	    conn.setIsCometMsg(true, isLongPolling);
	    connectionList.put(reqId, conn);
	    FwLog.d(TAG, "add comet conn:"+reqId);
	    
	    if(result) {
	    	conn.start();
	    } else {
	    	if(cometResponseHandler != null) {
	    		cometResponseHandler.obtainMessage(Constants.kFwMPHTTPSendResult, reqId, 0, input_string).sendToTarget();
	    	}
	    	connectionList.remove(reqId);
	    	FwLog.d(TAG, "rmv comet conn:"+reqId);
	    }
    }
    
    SeverMsgHandler cometEventHandler = null;
    CometServiceHandler cometResponseHandler = null;
    /**
     * Runs on the Looper of the thread that called setCometResponseHandler. A reply whose
     * transaction is no longer registered is dropped. A failed long poll arrives with an empty
     * body: for example, a read timeout after thirty minutes gives result -4 and body "". The
     * transaction is removed and a reconnect is posted 3000 ms later. A non-empty body is
     * forwarded instead and the next poll starts at once.
     */
    public class CometServiceHandler extends Handler{
    	@Override
        public void handleMessage(Message msg) {
			Integer msgCode = msg.what;
			Integer reqId = msg.arg1;
			Integer individualResult = msg.arg2;
			String response = (String) msg.obj;  
			
			FwLog.i(TAG, "rx server msg:"+msgCode+"\nreqid:"+reqId+"\nresult:"+individualResult+"\nresponse:"+response);

			FwMPMsgTransaction tr = appContext.getMsgTransaction(reqId);
			if(tr != null) {
				
				if(response.length()==0) {
					// empty response: drop the transaction and reconnect later when long polling
					Handler mHandler = new Handler();
					connectionList.remove(reqId);
			    	FwLog.d(TAG, "rmv comet conn:"+reqId);
					appContext.removeMsgTransaction(reqId);
					if(tr.longPolling) {
						// The 3000 ms pause keeps a server that keeps failing from being polled in
						// a tight loop.
						mHandler.postDelayed(new sendChConnectCmdTask(), 1000*3);
					}
					
				} else {
					SeverMsgHandler handler = tr.getHandler();
					if(handler != null) {
						// The transaction is not removed here, because SeverMsgHandler removes it
						// after handling the forwarded message.
						handler.obtainMessage(msgCode, reqId, individualResult, response).sendToTarget();
					}
			    	connectionList.remove(reqId);
			    	FwLog.d(TAG, "rmv comet conn:"+reqId);
			    	FwLog.d(TAG, "connection count:"+connectionList.size());
			    	FwLog.i(TAG, "comet connections:"+getCurrentNumberOfCometConnections());
			    	if(tr.longPolling) {
			    		sendChConnectCmd(userId);
			    	}
				}			
			}
			
    	}
    }

    /**
     * The Runnable reads the field userId when it runs, not when it is posted.
     */
    private class sendChConnectCmdTask implements Runnable {
		@Override
		public void run() {
			sendChConnectCmd(userId);
		}                	
    }

	/**
	 * One POST per thread, and each instance is single-use: prepare appends to outputBuffer, so
	 * calling it twice would send both bodies concatenated. run works in stages: open and
	 * configure, write, read the response code, then read the body. Each failing stage sets its
	 * own negative result from -1 to -7, then the thread reports and unregisters itself.
	 */
	public class FwHttpConnection extends Thread {
	    private String serverUrlString = null;
	    private URL url = null;
	    private StringBuffer outputBuffer = new StringBuffer();
	    private StringBuffer inputBuffer = new StringBuffer();
	    /**
	     * Null until run opens it; releaseAllConnection reads it from another thread.
	     */
	    private HttpURLConnection conn = null;
	    private String dataToSend;
	    private Integer reqId;
	    private Boolean secure = false;
	    private Boolean isCometMsg = false;
	    private String headerToSend = null;
	    private Boolean isLongPolling = false;
	    
	    /**
	     * run overwrites this with OK on entry, then lowers it to a negative code at the first
	     * failing stage.
	     */
	    private int result = Constants.kHttpReceiveNOK;
	    Handler responseHandler = null;
	    
	    /**
	     * Returns true in every case; the body is appended to outputBuffer rather than replacing
	     * it.
	     */
	    public boolean prepare(String input_server, String input_string, Integer input_id) {
	    	serverUrlString = input_server;
	    	dataToSend = input_string;
	    	reqId = input_id;
	    	
	    	outputBuffer.append(dataToSend);
	    	return true;
	    }

	    public boolean prepare(String input_server, String input_apiHeader, String input_string, Integer input_id) {
	    	serverUrlString = input_server;
	    	headerToSend  = input_apiHeader;
	    	dataToSend = input_string;
	    	reqId = input_id;
	    	
	    	outputBuffer.append(dataToSend);
	    	return true;
	    }
	
	    public void setResponseHandler(Context context, Handler input_handler) {
	    	responseHandler = input_handler; 
	    }
	    
	    /**
	     * When true, run casts the opened connection to HttpsURLConnection, so the URL must use
	     * https.
	     */
	    public void setSecure(Boolean input) {
	    	secure = input;
	    }
	    
	    /**
	     * The second flag marks a long poll: it lengthens the read timeout and changes what
	     * sendResult reports on failure.
	     */
	    public void setIsCometMsg(Boolean input, Boolean flag) {
	    	isCometMsg = input;
	    	isLongPolling = flag;
	    }
	
	    /**
	     * Once releaseAllConnection has set phase to 0, results are dropped silently. A failed
	     * comet request that is not long polling is still reported as OK, carrying whatever body
	     * was read, which may be empty. A failed long poll carries an empty body, so it is opened
	     * again after a pause. Other failures carry the request body instead of a response.
	     */
	    private void sendResult() {
	    	if(phase == 0) {
	    		return;
	    	}
	    	
	    	if(responseHandler != null) {
	    		if(result==Constants.kHttpReceiveOK) {
	    			responseHandler.obtainMessage(Constants.kFwMPHTTPSendResult, reqId, result, inputBuffer.toString()).sendToTarget();
	    		} else {
	    			if(isCometMsg && !isLongPolling) {
	    				responseHandler.obtainMessage(Constants.kFwMPHTTPSendResult, reqId, Constants.kHttpReceiveOK, inputBuffer.toString()).sendToTarget();
	    			} else {
	    				// For example, a plain request that fails writing with -3 carries arg2 -3
	    				// and the original request body as obj, so SeverMsgHandler takes its
	    				// failure path.
	    				responseHandler.obtainMessage(Constants.kFwMPHTTPSendResult, reqId, result, isLongPolling ? "" : dataToSend).sendToTarget();
	    			}
	    		}	
	    	}
	    }
	
	    /**
	     * Runs on the worker thread at every exit of run. Plain requests were never added to
	     * connectionList; removing a missing key leaves the map unchanged.
	     */
	    private void endOFTask() {
	    	connectionList.remove(reqId);
	    	FwLog.i(TAG, "remaining:"+"connectionList:"+connectionList.size());
	    	FwLog.i(TAG, "remaining:"+"comet connections:"+getCurrentNumberOfCometConnections());
	    }
		
	    @Override
	    public void run() {
	    	// Each stage below may lower this to a negative code, and the following if(result<0)
	    	// block then reports and stops.
	    	result = Constants.kHttpReceiveOK;
	        try {
		    	FwLog.i(TAG, "open url connection to "+serverUrlString);
	            url = new URL(serverUrlString);
	
	            if(url==null) {
	            	FwLog.e(TAG, "url is null");	
	            	endOFTask();
	            	return;
	            }
	            
	            if(secure) {
	            	conn = (HttpsURLConnection) url.openConnection();
	            } else {
	            	conn = (HttpURLConnection) url.openConnection();
	            }
	
	            conn.setRequestProperty("Content-Type", "Application/json;charset=utf-8");
	            conn.setConnectTimeout(kHTTPConnectionTimeout);
	            conn.setReadTimeout(kHTTPReadTimeout);	
	            
	            conn.setDoOutput(true);
	            conn.setDoInput(true);
	            conn.setUseCaches(false);
	            conn.setRequestMethod("POST");
	
	            // The apiHeader header goes only on comet messages that have one. A long poll gets
	            // a thirty-minute read timeout so the server can hold the request open.
	            if(isCometMsg && headerToSend!=null) {
	            	conn.addRequestProperty("apiHeader", headerToSend);
		            if(isLongPolling) {
		            	conn.setReadTimeout(kHTTPReadTimeout*60*3);	
		            }
	            }
	        } catch (IOException e) {
	        	FwLog.e(TAG, "URL connection open fail:"+e.toString());
	            result = -1;
	        }
	
	        if(result<0) {
	    		sendResult();
	    		endOFTask();
	    		return;
	    	}
	
	        try {
	            // getOutputStream opens the connection, so a connect timeout after 3000 ms
	            // surfaces here as an IOException and result -3.
	            OutputStream os = conn.getOutputStream();
	            if(os == null)
	            	FwLog.e(TAG, "can't get outputStream");
	
	            byte[] sendData = outputBuffer.toString().getBytes("UTF-8");
	            os.write(sendData);
	            os.close();
	        } catch (UnsupportedEncodingException e) {
	        	FwLog.e(TAG, "output encoding error:"+e.toString());
	        	result = -2;
	        } catch (IOException e) {
	        	FwLog.e(TAG, "output write error"+e.toString());
	            result = -3;
	        }
	
	        if(result<0) {
	        	conn.disconnect();
	    		sendResult();
	    		endOFTask();
	    		return;
	    	}
	        
	        FwLog.d(TAG, "connectionList:"+connectionList.size());
	        
	        // For a status other than 200 the error stream is read instead, and result stays OK if
	        // the read succeeds. For example, a 500 with a body is reported as OK carrying the
	        // error body. getErrorStream can return null, which leads to -7.
	        int res = 0;
	        InputStream is = null;
	        try {
	        	res = conn.getResponseCode();
	        	if(res==HttpURLConnection.HTTP_OK) {
	        		is = conn.getInputStream();
	        	} else {
	        		is = conn.getErrorStream();
	        	}
		    } catch (IOException e) {
		        FwLog.e(TAG, "get response error"+e.toString());
		        result = -4;
		    }	

	        if(result<0) {
	        	conn.disconnect();
	    		sendResult();
	    		endOFTask();
	    		return;
	    	}

	        FwLog.i(TAG, "res: "+res);
	        if(is != null) {
	        	try {
	        		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    		String iBuffer;
		    		// readLine strips line terminators and '\n' is appended to each line, so a
		    		// body "{}" becomes "{}\n". Only a body with no lines leaves inputBuffer
		    		// empty. The reader uses the platform default charset.
		    		while((iBuffer = reader.readLine())!=null) {
		    			inputBuffer.append(iBuffer).append('\n');
		    		}
		    		reader.close();
	        	} catch (UnsupportedEncodingException e) {
		        	FwLog.e(TAG, "input encoding error:"+e.toString());
		        	result = -5;
		        } catch(IOException e) {
		   	        FwLog.e(TAG, "input read error:"+e.toString());
		   	        result = -6;
		        }
	        } else {
	        	FwLog.i(TAG, "connection fail");
	        	result = -7;
	        }

	        // Every path that opened the connection ends in the same order: disconnect, report,
	        // then unregister.
	        conn.disconnect();
	        sendResult();
	        endOFTask();
	    }
	}

	/**
	 * The transaction is inserted before send so the reply can be matched by its request id. It is
	 * marked long polling so CometServiceHandler chains the next poll. With a null userId nothing
	 * is sent and the long-poll chain stops.
	 */
	public void sendChConnectCmd(String userId) {
		if(userId!=null) {
			CometMsg msg = new CometMsg();
    		msg.request = msg.new ChConnectCmd(userId);
    		msg.longPolling=true;
    		appContext.insertMsgTransaction(msg);
    		msg.handler = cometEventHandler;
    		msg.send(appContext.httpConnectionService, com.welvanex.MPMsg.Constants.FwMPChConnectCmdMsgID);
		}
	}
	
	/**
	 * Not marked long polling, so its reply does not start another poll; savedTime is passed
	 * through to ChTxMsgQCmd.
	 */
	public void sendChTxMsgQCmd(String userId, Long savedTime) {
		if(userId!=null) {
			CometMsg msg = new CometMsg();
    		msg.request = msg.new ChTxMsgQCmd(userId, savedTime);
    		appContext.insertMsgTransaction(msg);
    		msg.handler = cometEventHandler;
    		msg.send(appContext.httpConnectionService, com.welvanex.MPMsg.Constants.FwMPChTxMsgQCmdMsgID);
		}
	}
}
