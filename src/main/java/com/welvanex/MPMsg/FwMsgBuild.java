/*
 * Builds and unpacks the JSON messages that the MPMsg layer exchanges. The main shape is a common
 * envelope: an "apiHeader" object (app id, key, version, numeric msgId, auth token, session id)
 * plus an "apiBody" object. The class also builds push payloads and small response objects.
 * Senders create a header with buildApiHeader and wrap it with buildMsg; receivers go the other
 * way with getJSONFromHttpReqeust, getApiHeader or getApiBody, and the typed getters. Every method
 * is static and keeps no state except the shared logger, and failures are logged as warnings and
 * returned as null rather than thrown, so callers must null-check each result. The msgId lookups
 * turn numeric ids into constant names for logging through getMsgIdName and msgDescription.
 */
package com.welvanex.MPMsg;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FwMsgBuild {

	/**
	 * Every method shares this logger. Each caught JSONException or IOException is reported at
	 * WARNING level by its toString only, so no stack trace is kept.
	 */
	private static final Logger log = Logger.getLogger( FwMsgBuild.class.getName() );
	
	/**
	 * @fn			buildApiHeader
	 * @brief		Api 공통 헤더를 생성한다.
	 * @details   	Api 공통 헤더를 생성한다.
	 * @return    	apiHeader
	 **/

	public static JSONObject buildApiHeader( String appId, String appKey, String apiVersion,
			Long msgId, String authToken, String sessionId ) {
		
		// The six arguments become the header's six keys one to one. buildMsg later nests this
		// object under "apiHeader", and parseApiHeader reads the same keys back.
		JSONObject apiHeader = new JSONObject();
		try {
			apiHeader.put("appId", appId);
			apiHeader.put("appKey", appKey);
			apiHeader.put("apiVersion", apiVersion);
			apiHeader.put("msgId", msgId);
			apiHeader.put("authToken", authToken);
			apiHeader.put("sessionId", sessionId);
			
		} catch ( JSONException e ) {
			// If any put fails, the half-built header is thrown away and null is returned, so
			// buildMsg and makeNetworkException can end up holding a null header.
			log.warning( e.toString() );
			apiHeader = null;
		}
		
		return apiHeader;
	}
	
	/**
	 * @fn			parseApiHeader
	 * @brief		Api 공통 헤더를 해석한다.
	 * @details   	Api 공통 헤더를 해석한다.
	 * @return    	apiHeaderData
	 **/
	public static HashMap<String, Object> parseApiHeader( JSONObject apiHeaderJson ) {
		
		HashMap<String, Object> apiHeaderData = new HashMap<String, Object>();
		
		// get throws JSONException when a key is absent, so a header missing any of the six keys
		// gives null rather than a partial map. A null argument is not handled: the
		// NullPointerException from the first get is not a JSONException and escapes.
		try {
			apiHeaderData.put("appId", apiHeaderJson.get("appId") );
			apiHeaderData.put("appKey", apiHeaderJson.get("appKey") );
			apiHeaderData.put("apiVersion", apiHeaderJson.get("apiVersion") );
			// Only msgId is read with getLong, so on success the map holds a Long for it, the type
			// getMsgIdName and msgDescription work with. The other values keep whatever JSON type
			// the sender used.
			apiHeaderData.put("msgId", apiHeaderJson.getLong("msgId") );
			apiHeaderData.put("authToken", apiHeaderJson.get("authToken") );
			apiHeaderData.put("sessionId", apiHeaderJson.get("sessionId") );
			
		} catch ( JSONException e ) {
			log.warning( e.toString() );
			apiHeaderData = null;
		}
				
		return apiHeaderData;
	}
	
	/**
	 * The typed getters below share one pattern. Each reads key from msg; if the key is missing or
	 * holds the wrong type, it logs a warning and returns null. Null therefore means both "absent"
	 * and "unreadable".
	 */
	public static JSONObject getObjectFromMsg( String key, JSONObject msg ) {
		JSONObject jsonObj = null;
		
		try {
			jsonObj = msg.getJSONObject(key );
		} catch( JSONException e ) {
			log.warning( e.toString() );
		}
		
		return jsonObj;
	}
	
	public static String getStringFromMsg( String key, JSONObject msg ) {
		String str = null;
		
		try {
			str = msg.getString(key);
		} catch( JSONException e ) {
			log.warning( e.toString() );
		}
		
		return str;
	}
	
	public static Integer getIntegerFromMsg( String key, JSONObject msg ) {
		Integer i = null;
		
		try {
			// getInt converts a present numeric value, so a null result here only signals a failed
			// read.
			i = msg.getInt(key); 
		} catch( JSONException e ) {
			log.warning( e.toString() );
		}
		
		return i;
	}
	
	public static Boolean getBooleanFromMsg( String key, JSONObject msg ) {
		Boolean b = null;
		
		try {
			b = msg.getBoolean(key); 
		} catch( JSONException e ) {
			log.warning( e.toString() );
		}
		
		return b;
	}
	
	public static Long getLongFromMsg( String key, JSONObject msg ) {
		Long l = null;
		
		try {
			l = msg.getLong(key); 
		} catch( JSONException e ) {
			log.warning( e.toString() );
		}
		
		return l;
	}
	
	/**
	 * Copies each element of the JSON array into a raw list, keeping each element as the JSON
	 * library stores it, so nested objects stay JSONObject or JSONArray. A missing key gives null,
	 * while an empty array gives an empty list.
	 */
	public static ArrayList getArrayFromMsg( String key, JSONObject msg ) {
		JSONArray jsonArray = null;
		ArrayList<Object> arrayList = null;
		
		try {
			jsonArray = msg.getJSONArray( key );
			// The list is created before the copy loop, so a read that fails partway returns the
			// elements copied so far instead of null.
			arrayList = new ArrayList<Object>();
					 
			for ( Integer i = 0; i < jsonArray.length(); i++ ) {
				arrayList.add( jsonArray.get(i) );
			}

		} catch( JSONException e ) {
			log.warning( e.toString() );
		}
		
		return arrayList;
	}
	
	public static ArrayList<String> getStringArrayFromMsg( String key, JSONObject msg ) {
		JSONArray jsonArray = null;
		ArrayList<String> stringArray = null;
		
		try {
			jsonArray = msg.getJSONArray( key );
			stringArray = new ArrayList<String>();
					 
			for ( Integer i = 0; i < jsonArray.length(); i++ ) {
				// getString can reject an element. The list already holds the earlier strings, and
				// that partial list is returned after the warning.
				stringArray.add( jsonArray.getString(i) );
			}
			
		} catch( JSONException e ) {
			log.warning( e.toString() );
		}
		
		return stringArray;
	}

	
	/**
	 * @fn        	getMsgId
	 * @brief     	MsgID 값을 구한다.
	 * @details   	MsgID 값을 구한다.
	 * @return    	msgId
	 **/

	public static Long getMsgId( JSONObject msg ) {

		// Starts from the invalid-id constant, so a missing or non-numeric msgId returns that
		// sentinel instead of null.
		Long msgId = Constants.FwMPInvalidMsgID;
		
		try {
			// This reads a top-level "msgId" key, and buildApiHeader puts that key inside the
			// header. Pass the header (for example the result of getApiHeader), not the whole
			// envelope, which would yield the invalid-id sentinel.
			msgId = msg.getLong("msgId");
		} catch (JSONException e) {
			log.warning( e.toString() );
		}
		
		return msgId;
	}
	
	/**
	 * @fn        	buildMsg
	 * @brief     	메시지를 생성한다.
	 * @details   	생성된 메시지의 포맷은 Common Message Format 으로 다음과 같다.
	 * 				{
	 * 					"apiHeader": <apiHeader>,
	 * 					"apiBody" : <apiBody>
	 * 				}
	 * @return    	새로 생성된 메시지
	 **/

	public static JSONObject buildMsg( JSONObject apiHeader, JSONObject apiBody ) {
		
		// getApiHeader and getApiBody read these two keys back out of the result.
		JSONObject msg = new JSONObject();
		
		try {
			msg.put("apiHeader", apiHeader);
			msg.put("apiBody", apiBody);
			
		} catch (JSONException e) {
			log.warning( e.toString() );
			msg = null;
		}
	
		return msg;
	}

	/**
	 * @fn        	getApiHeader
	 * @brief     	메시지의 API 공통 헤더를 추출한다.
	 * @details   	메시지의 API 공통 헤더를 추출한다.
	 * @return    	apiHeader
	 **/
	public static JSONObject getApiHeader( JSONObject msg ) {
		JSONObject apiHeader = null;
		
		try {
			// getJSONObject fails when the key is missing or holds something other than an object;
			// this method then logs the failure and returns null.
			apiHeader = msg.getJSONObject("apiHeader");
		} catch (JSONException e) {
			log.warning( e.toString() );
		}
				
		return apiHeader;
	}
	
	/**
	 * @fn        	getApiBody
	 * @brief     	메시지의 API Body 정보를 추출한다.
	 * @details   	메시지의 API Body 정보를 추출한다.
	 * @return    	apiBody
	 **/

	public static JSONObject getApiBody( JSONObject msg ) {
		JSONObject apiBody = null;
		
		try {
			// Same rule as getApiHeader, applied to the "apiBody" key.
			apiBody = msg.getJSONObject("apiBody");
		} catch (JSONException e) {
			log.warning( e.toString() );
		}
		
		return apiBody;
	}
	
	/**
	 * @fn        	makeNetworkException
	 * @brief     	NetworkExepiont 발생시 사용할 메시지
	 * @details   	NetworkExepiont 발생시 사용할 메시지
	 * @return    	msg
	 **/

	public static JSONObject makeNetworkException( JSONObject apiHeader, String reason ) {
		
		JSONObject msg = new JSONObject();
		
		try {
			// A passed-in header is changed in place. Its msgId is overwritten with the
			// network-exception id, so the caller's own object carries that id afterwards.
			if ( apiHeader != null ) {
				apiHeader.put("msgId", Constants.FwMPNetworkExceptionMsgID );
			} else {
				// With no header, a placeholder is built with "0" for the ids and tokens and "1.0"
				// as the version. If buildApiHeader fails, this is null and buildMsg wraps a null
				// header.
				apiHeader = FwMsgBuild.buildApiHeader( "0", "0", "1.0", Constants.FwMPNetworkExceptionMsgID, "0", "0" );
			}
	
			JSONObject apiBody = new JSONObject();
			
			apiBody.put("reason", reason );
			// The result is the usual envelope with body {"reason": reason}. buildMsg catches its
			// own errors, so a null from this line comes from buildMsg, not from the catch below.
			msg = FwMsgBuild.buildMsg( apiHeader, apiBody );
			
		} catch( JSONException e ) {
			msg = null;
			log.warning( e.toString() );
		}
		
		return msg;
	}

	/**
	 * @fn        	makeDefaultRspMsg
	 * @brief     	default Response Message
	 * @details   	default Response Message
	 * @return    	JSONObject
	 **/

	public static JSONObject makeDefaultRspMsg( boolean result, String reason ) {
		// Builds a flat object holding only result and reason. It is not wrapped in
		// apiHeader/apiBody, so it suits replies that carry no header.
		JSONObject message = new JSONObject();
		
		try {
			message.put("result", result );
			message.put("reason", reason );
			
		} catch( JSONException e ) {
			log.warning( e.toString() );
			message = null;
		}

		return message;
	}
	
	
	/**
	 * @fn        	getJSONFromHttpReqeust
	 * @brief     	HTTP Request 로 받은 JSON 객체를 생성한다
	 * @details   	HTTP Request 로 받은 JSON 객체를 생성한다
	 * @return    	JSONObject
	 **/

	public static JSONObject getJSONFromHttpReqeust( BufferedReader reader ) {
		JSONObject jsonMsg = null;
	
		StringBuilder builder = new StringBuilder();
		try {
			// Reads to the end of the stream. readLine drops line terminators, so a newline is
			// appended to keep the text's line structure. The reader is not closed here; the
			// caller still owns it.
			for ( String line = reader.readLine(); line != null; line = reader.readLine() ) {
				builder.append(line + "\n");
			}
		} catch( IOException e ) {
			log.warning( e.toString() );
			// A read error discards the partial text and returns null.
			return null;
		}
		
		String jsonMsgStr = builder.toString();
		
		try {
			// The text must be a single JSON object. An empty body, a top-level array or malformed
			// text fails to parse and gives null.
			jsonMsg = new JSONObject(jsonMsgStr);
		} catch( JSONException e) {
			log.warning( e.toString() );
			return null;
		}
		
		return jsonMsg;
	}
	
	/**
	 * Builds the "aps" dictionary of an Apple push payload: an alert object with the given body
	 * text and a fixed action-loc-key label, the badge count, and a fixed sound file name.
	 */
	public static JSONObject makeApsMessage( String bodyStr, Integer badge ) {
		JSONObject aps = new JSONObject();
		JSONObject alert = new JSONObject();

		try {
			alert.put("body", bodyStr);
			alert.put("action-loc-key", "보 기");
			aps.put("alert", alert);
			aps.put("badge", badge);
			aps.put("sound", "beep.wav");
		} catch (JSONException e) {
			log.warning( e.toString() );
			aps = null;
		}
		
		return aps;
	}
	
	/**
	 * Wraps an aps dictionary, typically one from makeApsMessage, into the full push payload under
	 * the keys aps, newAnnouncement, newMessages and tokenId. authToken_Id is a primitive long, so
	 * tokenId cannot be null, unlike the boxed counts.
	 */
	public static JSONObject makeFwMPChAPNSPushMsg( JSONObject aps, Integer newAnnouncements, Integer newMessages, long authToken_Id ) {

		JSONObject sendData = new JSONObject();
		
		try {
			
				sendData.put("aps", aps);
				sendData.put("newAnnouncement", newAnnouncements );
				sendData.put("newMessages", newMessages);
				sendData.put("tokenId", authToken_Id);
				
		} catch ( JSONException e) {
			log.warning( e.toString() );
			sendData = null;
		}
		
		return sendData;
	}
	
	
	/**
	 * Only getMsgIdName returns this fallback. The per-category lookups return null instead, so
	 * that getMsgIdName can go on to the next category.
	 */
	public final static String kFwMsgBuildUnknownMsgIdName	= "unknown msg id";
	
	/**
	 * Each lookup is a linear chain of equality tests against its category's constants and returns
	 * the matching constant's own name as text. The first match wins, so if two constants held the
	 * same value, the earlier one's name is returned; an id not in the chain gives null.
	 */
	public static String getUserMsgIdName(long msgId) {
		if(Constants.FwMPUserRegStartReqMsgID.longValue() == msgId) return "FwMPUserRegStartReqMsgID"; 
		if(Constants.FwMPUserRegStartRspMsgID.longValue() == msgId) return "FwMPUserRegStartRspMsgID"; 
		if(Constants.FwMPUserRegCancelReqMsgID.longValue() == msgId) return "FwMPUserRegCancelReqMsgID"; 
		if(Constants.FwMPUserRegCancelRspMsgID.longValue() == msgId) return "FwMPUserRegCancelRspMsgID"; 
		if(Constants.FwMPUserRegProceedMsgID.longValue() == msgId) return "FwMPUserRegProceedMsgID"; 
		if(Constants.FwMPUserRegProcAckMsgID.longValue() == msgId) return "FwMPUserRegProcAckMsgID"; 
		if(Constants.FwMPUserRegApproveMsgID.longValue() == msgId) return "FwMPUserRegApproveMsgID"; 
		if(Constants.FwMPUserRegApprAckMsgID.longValue() == msgId) return "FwMPUserRegApprAckMsgID"; 
		if(Constants.FwMPUserRegAuthCodeMsgID.longValue() == msgId) return "FwMPUserRegAuthCodeMsgID"; 
		if(Constants.FwMPUserRegACAckMsgID.longValue() == msgId) return "FwMPUserRegACAckMsgID"; 
		
		if(Constants.FwMPUserDeregReqMsgID.longValue() == msgId) return "FwMPUserDeregReqMsgID"; 
		if(Constants.FwMPUserDeregRspMsgID.longValue() == msgId) return "FwMPUserDeregRspMsgID"; 
		
		if(Constants.FwMPUserInqProfileReqMsgID.longValue() == msgId) return "FwMPUserInqProfileReqMsgID"; 
		if(Constants.FwMPUserInqProfileRspMsgID.longValue() == msgId) return "FwMPUserInqProfileRspMsgID"; 
		if(Constants.FwMPUserUpdateProfileReqMsgID.longValue() == msgId) return "FwMPUserUpdateProfileReqMsgID"; 
		if(Constants.FwMPUserUpdateProfileRspMsgID.longValue() == msgId) return "FwMPUserUpdateProfileRspMsgID"; 
		
		if(Constants.FwMPUserInquiryMembershipReqMsgID.longValue() == msgId) return "FwMPUserInquiryMembershipReqMsgID"; 
		if(Constants.FwMPUserInquiryMembershipRspMsgID.longValue() == msgId) return "FwMPUserInquiryMembershipRspMsgID"; 
		
		if(Constants.FwMPUserGetFriendInfoReqMsgID.longValue() == msgId) return "FwMPUserGetFriendInfoReqMsgID"; 
		if(Constants.FwMPUserGetFriendInfoRspMsgID.longValue() == msgId) return "FwMPUserGetFriendInfoRspMsgID"; 
		
		if(Constants.FwMPUserGetChangedFriendListReqMsgID.longValue() == msgId) return "FwMPUserGetChangedFriendListReqMsgID"; 
		if(Constants.FwMPUserGetChangedFriendListRspMsgID.longValue() == msgId) return "FwMPUserGetChangedFriendListRspMsgID"; 
		
		if(Constants.FwMPUserCRUDCmdReqMsgID.longValue() == msgId) return "FwMPUserCRUDCmdReqMsgID"; 
		if(Constants.FwMPUserCRUDCmdRspMsgID.longValue() == msgId) return "FwMPUserCRUDCmdRspMsgID"; 
		
		if(Constants.FwMPUserReAuthStartReqMsgID.longValue() == msgId) return "FwMPUserReAuthStartReqMsgID"; 
		if(Constants.FwMPUserReAuthStartRspMsgID.longValue() == msgId) return "FwMPUserReAuthStartRspMsgID"; 
		if(Constants.FwMPUserReAuthCodeRptMsgID.longValue() == msgId) return "FwMPUserReAuthCodeRptMsgID"; 
		if(Constants.FwMPUserReAuthCodeAckMsgID.longValue() == msgId) return "FwMPUserReAuthCodeAckMsgID";
		
		if(Constants.FwMPUserChgPasswdReqMsgID.longValue() == msgId) return "FwMPUserChgPasswdReqMsgID";
		if(Constants.FwMPUserChgPasswdRspMsgID.longValue() == msgId) return "FwMPUserChgPasswdRspMsgID";

		return null;
	}
	
	/**
	 * Same chain pattern, over the four login and logout ids.
	 */
	public static String getLSSMsgIdName(long msgId) {
		if(Constants.FwMPLoginReqMsgID.longValue() == msgId) return "FwMPLoginReqMsgID"; 
		if(Constants.FwMPLoginRspMsgID.longValue() == msgId) return "FwMPLoginRspMsgID"; 
		if(Constants.FwMPLogoutReqMsgID.longValue() == msgId) return "FwMPLogoutReqMsgID"; 
		if(Constants.FwMPLogoutRspMsgID.longValue() == msgId) return "FwMPLogoutRspMsgID"; 
		
		return null;
	}
	
	/**
	 * Same chain pattern over the group ids. getMsgIdName reaches it only when msgId shares a bit
	 * with the group mask and the earlier categories found no name.
	 */
	public static String getGroupMsgIdName(long msgId) {
		if(Constants.FwMPGroupCreateReqMsgID.longValue() == msgId) return "FwMPGroupCreateReqMsgID"; 
		if(Constants.FwMPGroupCreateRspMsgID.longValue() == msgId) return "FwMPGroupCreateRspMsgID"; 
		if(Constants.FwMPGroupDeleteReqMsgID.longValue() == msgId) return "FwMPGroupDeleteReqMsgID"; 
		if(Constants.FwMPGroupDeleteRspMsgID.longValue() == msgId) return "FwMPGroupDeleteRspMsgID"; 
		if(Constants.FwMPGroupInviteMemberReqMsgID.longValue() == msgId) return "FwMPGroupInviteMemberReqMsgID"; 
		if(Constants.FwMPGroupInviteMemberRspMsgID.longValue() == msgId) return "FwMPGroupInviteMemberRspMsgID"; 
		if(Constants.FwMPGroupJoinReqMsgID.longValue() == msgId) return "FwMPGroupJoinReqMsgID"; 
		if(Constants.FwMPGroupJoinRspMsgID.longValue() == msgId) return "FwMPGroupJoinRspMsgID"; 
		if(Constants.FwMPGroupWithdrawReqMsgID.longValue() == msgId) return "FwMPGroupWithdrawReqMsgID"; 
		if(Constants.FwMPGroupWithdrawRspMsgID.longValue() == msgId) return "FwMPGroupWithdrawRspMsgID"; 
		if(Constants.FwMPGroupUpdateProfileReqMsgID.longValue() == msgId) return "FwMPGroupUpdateProfileReqMsgID"; 
		
		if(Constants.FwMPGroupUpdateProfileRspMsgID.longValue() == msgId) return "FwMPGroupUpdateProfileRspMsgID"; 
		if(Constants.FwMPGroupInquiryProfileReqMsgID.longValue() == msgId) return "FwMPGroupInquiryProfileReqMsgID"; 
		if(Constants.FwMPGroupInquiryProfileRspMsgID.longValue() == msgId) return "FwMPGroupInquiryProfileRspMsgID"; 
		if(Constants.FwMPGrouInviteNonMemberReqMsgID.longValue() == msgId) return "FwMPGrouInviteNonMemberReqMsgID"; 
		if(Constants.FwMPGrouInviteNonMemberRspMsgID.longValue() == msgId) return "FwMPGrouInviteNonMemberRspMsgID"; 
		if(Constants.FwMPGroupMemberListReqMsgID.longValue() == msgId) return "FwMPGroupMemberListReqMsgID"; 
		if(Constants.FwMPGroupMemberListRspMsgID.longValue() == msgId) return "FwMPGroupMemberListRspMsgID"; 
		if(Constants.FwMPGroupMyGroupListReqMsgID.longValue() == msgId) return "FwMPGroupMyGroupListReqMsgID"; 
		if(Constants.FwMPGroupMyGroupListRspMsgID.longValue() == msgId) return "FwMPGroupMyGroupListRspMsgID"; 
		if(Constants.FwMPGroupGetChangedListReqMsgID.longValue() == msgId) return "FwMPGroupGetChangedListReqMsgID"; 
		if(Constants.FwMPGroupGetChangedListRspMsgID.longValue() == msgId) return "FwMPGroupGetChangedListRspMsgID"; 
		
		return null;
	}
	
	
	/**
	 * Same chain pattern over the channel ids. getMsgIdName tries this table first whenever msgId
	 * shares a bit with the channel mask.
	 */
	public static String getChMsgIdName(long msgId) {
		if(Constants.FwMPChNewMsgTokenReqMsgID.longValue() == msgId) return "FwMPChNewMsgTokenReqMsgID"; 
		if(Constants.FwMPChNewMsgTokenRspMsgID.longValue() == msgId) return "FwMPChNewMsgTokenRspMsgID"; 
		if(Constants.FwMPChRmvMsgTokenReqMsgID.longValue() == msgId) return "FwMPChRmvMsgTokenReqMsgID"; 
		if(Constants.FwMPChRmvMsgTokenRspMsgID.longValue() == msgId) return "FwMPChRmvMsgTokenRspMsgID"; 
		if(Constants.FwMPChSendMsgReqMsgID.longValue() == msgId) return "FwMPChSendMsgReqMsgID"; 
		if(Constants.FwMPChSendMsgRspMsgID.longValue() == msgId) return "FwMPChSendMsgRspMsgID"; 
		if(Constants.FwMPChRecvMsgReqMsgID.longValue() == msgId) return "FwMPChRecvMsgReqMsgID"; 
		if(Constants.FwMPChRecvMsgRspMsgID.longValue() == msgId) return "FwMPChRecvMsgRspMsgID"; 
		if(Constants.FwMPChNewContentsReqMsgID.longValue() == msgId) return "FwMPChNewContentsReqMsgID"; 
		if(Constants.FwMPChNewContentsRspMsgID.longValue() == msgId) return "FwMPChNewContentsRspMsgID"; 
		if(Constants.FwMPChRmvContentsReqMsgID.longValue() == msgId) return "FwMPChRmvContentsReqMsgID"; 
		if(Constants.FwMPChRmvContentsRspMsgID.longValue() == msgId) return "FwMPChRmvContentsRspMsgID"; 
		if(Constants.FwMPChTxMsgQCmdMsgID.longValue() == msgId) return "FwMPChTxMsgQCmdMsgID"; 
		if(Constants.FwMPChRxMsgQEventMsgID.longValue() == msgId) return "FwMPChRxMsgQEventMsgID"; 
		if(Constants.FwMPChConnectCmdMsgID.longValue() == msgId) return "FwMPChConnectCmdMsgID"; 
		if(Constants.FwMPChConnectAckMsgID.longValue() == msgId) return "FwMPChConnectAckMsgID"; 
		if(Constants.FwMPChGetPendingMsgReqMsgID.longValue() == msgId) return "FwMPChGetPendingMsgReqMsgID";
		if(Constants.FwMPChGetPendingMsgRspMsgID.longValue() == msgId) return "FwMPChGetPendingMsgRspMsgID"; 
		if(Constants.FwMPChSendGroupInviteMemberReqMsgID.longValue() == msgId) return "FwMPChSendGroupInviteMemberReqMsgID"; 
		if(Constants.FwMPChSendGroupInviteMemberRspMsgID.longValue() == msgId) return "FwMPChSendGroupInviteMemberRspMsgID"; 
		if(Constants.FwMPChSendGroupAcceptReqMsgID.longValue() == msgId) return "FwMPChSendGroupAcceptReqMsgID"; 
		if(Constants.FwMPChSendGroupAcceptRspMsgID.longValue() == msgId) return "FwMPChSendGroupAcceptRspMsgID";
		
		if(Constants.FwMPChUserLocationUpdateReqMsgID.longValue() == msgId) return "FwMPChUserLocationUpdateReqMsgID";
		if(Constants.FwMPChUserLocationUpdateRspMsgID.longValue() == msgId) return "FwMPChUserLocationUpdateRspMsgID"; 
		if(Constants.FwMPChUserLocationInquiryReqMsgID.longValue() == msgId) return "FwMPChUserLocationInquiryReqMsgID"; 
		if(Constants.FwMPChUserLocationInquiryRspMsgID.longValue() == msgId) return "FwMPChUserLocationInquiryRspMsgID"; 
		
		return null;
	}
	
	/**
	 * Same chain pattern over the announcement and admin ids.
	 */
	public static String getAdminMsgIdName(long msgId) {
		if(Constants.FwMPAnnouncementsReqMsgID.longValue() == msgId) return "FwMPAnnouncementsReqMsgID";
		if(Constants.FwMPAnnouncementsRspMsgID.longValue() == msgId) return "FwMPAnnouncementsRspMsgID";
		
		if(Constants.FwMPAdminLoginReqMsgID.longValue() == msgId) return "FwMPAdminLoginReqMsgID";
		if(Constants.FwMPAdminLoginRspMsgID.longValue() == msgId) return "FwMPAdminLoginRspMsgID";
		if(Constants.FwMPAdminLogoutReqMsgID.longValue() == msgId) return "FwMPAdminLogoutReqMsgID";
		if(Constants.FwMPAdminLogoutRspMsgID.longValue() == msgId) return "FwMPAdminLogoutRspMsgID";
		
		if(Constants.FwMPAdminCRUDCmdReqMsgID.longValue() == msgId) return "FwMPAdminCRUDCmdReqMsgID";
		if(Constants.FwMPAdminCRUDCmdRspMsgID.longValue() == msgId) return "FwMPAdminCRUDCmdRspMsgID";
		return null;
	}
	
	/**
	 * Same chain pattern over the device-token registration ids. It is the last table getMsgIdName
	 * tries.
	 */
	public static String getAppMsgIdName(long msgId) {
		if(Constants.FwMPDeviceTokenRegReqMsgID.longValue() == msgId) return "FwMPDeviceTokenRegReqMsgID";
		if(Constants.FwMPDeviceTokenRegRspMsgID.longValue() == msgId) return "FwMPDeviceTokenRegRspMsgID";
		if(Constants.FwMPDeviceTokenDeRegReqMsgID.longValue() == msgId) return "FwMPDeviceTokenDeRegReqMsgID";
		if(Constants.FwMPDeviceTokenDeRegRspMsgID.longValue() == msgId) return "FwMPDeviceTokenDeRegRspMsgID";
		
		return null;
	}
	
	/**
	 * Chooses lookup tables by masking msgId with each category constant: any shared bit sends the
	 * id to that category's lookup. Categories are tried in a fixed order (channel, user, login,
	 * group, admin, app), and a null from one lookup falls through to the next. For example, an id
	 * whose bits touch both the user and group masks, but which only the group table lists, fails
	 * the user lookup and is named by getGroupMsgIdName. An id that matches no mask, or no table,
	 * gets kFwMsgBuildUnknownMsgIdName.
	 */
	public static String getMsgIdName( long msgId )
	{
		if( (msgId & Constants.FwMPChannelMsgID.longValue()) != 0 ) {
			String msgIdName = getChMsgIdName(msgId);
			if( msgIdName != null ) return msgIdName;
		}	
		if( (msgId & Constants.FwMPUserMsgID.longValue()) != 0 ) {
			String msgIdName = getUserMsgIdName(msgId);
			if( msgIdName != null ) return msgIdName;
		}
		if( (msgId & Constants.FwMPLSMsgID.longValue()) != 0 ) {
			String msgIdName = getLSSMsgIdName(msgId);
			if( msgIdName != null ) return msgIdName;
		}
		if( (msgId & Constants.FwMPGroupMsgID.longValue()) != 0 ) {
			String msgIdName = getGroupMsgIdName(msgId);
			if( msgIdName != null ) return msgIdName;
		}
		if( (msgId & Constants.FwMPAdminMsgID.longValue()) != 0 ) {
			String msgIdName = getAdminMsgIdName(msgId);
			if( msgIdName != null ) return msgIdName;
		}
		if( (msgId & Constants.FwMPAppMsgID.longValue()) != 0 ) {
			String msgIdName = getAppMsgIdName(msgId);
			if( msgIdName != null ) return msgIdName;
		}
				
		return kFwMsgBuildUnknownMsgIdName;
	}

	/**
	 * Formats a multi-line log text with the id's name, its hex value, the header's JSON text and
	 * the body; an id of 255, for example, prints as "(ff)". msgId is unboxed for getMsgIdName and
	 * Long.toHexString, so a null id throws NullPointerException, as does a null header through
	 * toString. A null body prints as "null".
	 */
	public static String msgDescription( Long msgId, JSONObject msgHeader, JSONObject msgBody ) {
		return "\n     msgID: " + getMsgIdName(msgId) + "(" + Long.toHexString(msgId) + ")\n" +
				"     header: " + msgHeader.toString() + "\n" +
				"     body: " + msgBody;
	}
}
