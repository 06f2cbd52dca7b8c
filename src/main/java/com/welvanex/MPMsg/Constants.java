/*
 * Defines the numeric message IDs, message-type codes, token bits and string field keys of the
 * message protocol. Each message ID is a long made by OR-ing a category value in bits 16 to 23, a
 * direction flag and a 16-bit operation code, so a request and its response share category and
 * code and differ only in the direction bits. IDs are boxed Long and type and token codes boxed
 * Integer, so == compares references; compare them with equals or after unboxing.
 */
package com.welvanex.MPMsg;

public class Constants {
	// ####### Message Category Constants #######
	public static final Long FwMPNetworkExceptionMsgID = 0x00000000L;
	/**
	 * All bits set: masking with FwMPMsgCategoryMask gives 0x00FF0000, which matches none of the
	 * category values defined here, and ANDing with FwMPU2NFlag is nonzero.
	 */
	public static final Long FwMPInvalidMsgID = -1L;
	/**
	 * Equals FwMPU2NFlag | 1 as a long (0xFFFFFFFF80000001), the request form of
	 * FwMPTestMsgRspMsgID below; both fall in category 0, as does the exception ID 0 above.
	 */
	public static final Long FwMPTestMsgReqMsgID = -2147483647L;
	public static final Long FwMPTestMsgRspMsgID = 0x00000001L;

	// ####### Mask and Message Category #######
	public static final Long FwMPU2NFlag = -2147483648L;
	/**
	 * FwMPU2NFlag above is a long, so its sign extends and it sets bit 31 and every bit above it
	 * (0xFFFFFFFF80000000), which makes every request ID negative; this N2U value is zero, so
	 * OR-ing it adds nothing and a response is recognised by id & FwMPU2NFlag being 0.
	 */
	public static final Long FwMPN2UFlag = 0x00000000L;

	/**
	 * Selects the category byte, bits 16 to 23, so id & mask yields one of the category values
	 * below for both directions of a message.
	 */
	public static final Long FwMPMsgCategoryMask = 0x00FF0000L;
	/**
	 * Category 0x01. Worked example: FwMPDeviceTokenRegReqMsgID = 0x00010000 | 0xFFFFFFFF80000000
	 * | 0x3 = 0xFFFFFFFF80010003 = -2147418109, while its response is 0x00010003 = 65539; both
	 * mask to 0x00010000 and both have low 16 bits 0x0003.
	 */
	public static final Long FwMPAppMsgID = 0x00010000L;
	/**
	 * The int literal widens to long before the OR and the long result is autoboxed; an operation
	 * code must stay below 0x10000 or it would spill into the category byte.
	 */
	public static final Long FwMPDeviceTokenRegReqMsgID = (FwMPAppMsgID
			| FwMPU2NFlag | 0x0003);
	public static final Long FwMPDeviceTokenRegRspMsgID = (FwMPAppMsgID
			| FwMPN2UFlag | 0x0003);
	public static final Long FwMPDeviceTokenDeRegReqMsgID = (FwMPAppMsgID
			| FwMPU2NFlag | 0x0004);
	public static final Long FwMPDeviceTokenDeRegRspMsgID = (FwMPAppMsgID
			| FwMPN2UFlag | 0x0004);
	public static final Long FwMPAppRegReqMsgID = (FwMPAppMsgID | FwMPU2NFlag | 0x0005);
	public static final Long FwMPAppRegRspMsgID = (FwMPAppMsgID | FwMPN2UFlag | 0x0005);

	/**
	 * Message-type codes, boxed Integer and separate from the Long message IDs; the plain types
	 * use the values 1 to 4.
	 */
	public static final Integer FwMPMsgTypeShortMsg = 0x00000001;
	public static final Integer FwMPMsgTypeJSONMsg = 0x00000002;
	public static final Integer FwMPMsgTypeLocationMsg = 0x00000003;
	public static final Integer FwMPMsgTypeContentsMsg = 0x00000004;

	/**
	 * Each secure type is its plain counterpart OR 0x8000, e.g. 0x8001 = FwMPMsgTypeShortMsg |
	 * 0x8000, so bit 15 separates secure from plain types.
	 */
	public static final Integer FwMPMsgTypeSecureShortMsg = 0x00008001;
	public static final Integer FwMPMsgTypeSecureJSONMsg = 0x00008002;
	public static final Integer FwMPMsgTypeSecureContentsMsg = 0x00008004;

	/**
	 * 0x2000 is a bit of its own, apart from the plain codes and from the 0x8000 secure bit.
	 */
	public static final Integer FwMPMsgTypeMultiplexedMsg = 0x00002000;
	/**
	 * Equals 0x00020000 | FwMPMsgTypeLocationMsg, the location code with bit 17 added.
	 */
	public static final Integer FwMPMsgTypeMultiplexedLocationMsg = 0x00020003;

	/**
	 * These share 0x00010000 in the upper half with codes 1 to 4 in the low half, so masking with
	 * 0xFFFF alone would confuse them with the plain types 1 to 4; compare the full value.
	 */
	public static final Integer FwMPMsgTypeInvitation = 0x00010001;
	public static final Integer FwMPMsgTypeInviteAccept = 0x00010002;
	public static final Integer FwMPMsgTypeWidthdrawGroup = 0x00010003;
	public static final Integer FwMPMsgTypeDeleteGroup = 0x00010004;

	// ####### User Message (UM) #######
	public static final Long FwMPUserMsgID = 0x00020000L;

	// ###### User Registration Message (URM) #######
	public static final Long FwMPUserRegStartReqMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x0001);
	/**
	 * User category 0x02: FwMPUserRegStartReqMsgID works out to 0x20001 | 0xFFFFFFFF80000000 =
	 * -2147352575 and this response to 0x20001 = 131073. Registration uses codes 1 to 5, each U2N
	 * message paired with an N2U message of the same code.
	 */
	public static final Long FwMPUserRegStartRspMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x0001);
	public static final Long FwMPUserRegCancelReqMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x0002);
	public static final Long FwMPUserRegCancelRspMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x0002);
	public static final Long FwMPUserRegProceedMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x0003);
	public static final Long FwMPUserRegProcAckMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x0003);
	public static final Long FwMPUserRegApproveMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x0004);
	public static final Long FwMPUserRegApprAckMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x0004);
	public static final Long FwMPUserRegAuthCodeMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x0005);
	public static final Long FwMPUserRegACAckMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x0005);

	/**
	 * Deregistration, profile, membership and friend messages continue the user category with
	 * codes 6, 7, 8, then 0x0B to 0x0D, each code appearing once per direction.
	 */
	public static final Long FwMPUserDeregReqMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x0006);
	public static final Long FwMPUserDeregRspMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x0006);
	public static final Long FwMPUserInqProfileReqMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x0007);
	public static final Long FwMPUserInqProfileRspMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x0007);
	public static final Long FwMPUserUpdateProfileReqMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x0008);
	public static final Long FwMPUserUpdateProfileRspMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x0008);
	public static final Long FwMPUserInquiryMembershipReqMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x000B);
	public static final Long FwMPUserInquiryMembershipRspMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x000B);
	public static final Long FwMPUserGetFriendInfoReqMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x000C);
	public static final Long FwMPUserGetFriendInfoRspMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x000C);
	public static final Long FwMPUserGetChangedFriendListReqMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x000D);
	public static final Long FwMPUserGetChangedFriendListRspMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x000D);

	/**
	 * Code 0x000E in category 0x02; FwMPAdminCRUDCmdReqMsgID has a similar name but category 0x06
	 * and code 0x0004, so the two never compare equal.
	 */
	public static final Long FwMPUserCRUDCmdReqMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x000E);
	public static final Long FwMPUserCRUDCmdRspMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x000E);

	/**
	 * Reauthentication uses codes 0x10 and 0x11: a start request and response, then a code report
	 * sent U2N and acknowledged N2U.
	 */
	public static final Long FwMPUserReAuthStartReqMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x0010);
	public static final Long FwMPUserReAuthStartRspMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x0010);
	public static final Long FwMPUserReAuthCodeRptMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x0011);
	public static final Long FwMPUserReAuthCodeAckMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x0011);

	/**
	 * Password change takes code 0x12, the highest operation code in the user category.
	 */
	public static final Long FwMPUserChgPasswdReqMsgID = (FwMPUserMsgID
			| FwMPU2NFlag | 0x0012);
	public static final Long FwMPUserChgPasswdRspMsgID = (FwMPUserMsgID
			| FwMPN2UFlag | 0x0012);

	// ##### Login Service Message (LS) #######
	public static final Long FwMPLSMsgID = 0x00030000L;

	// ###### Login Service Message (LSM)
	public static final Long FwMPLoginReqMsgID = (FwMPLSMsgID | FwMPU2NFlag | 0x0001);
	/**
	 * Login service, category 0x03: the login request is 0x30001 | 0xFFFFFFFF80000000 =
	 * -2147287039 and this response 0x30001 = 196609.
	 */
	public static final Long FwMPLoginRspMsgID = (FwMPLSMsgID | FwMPN2UFlag | 0x0001);

	public static final Long FwMPLogoutReqMsgID = (FwMPLSMsgID | FwMPU2NFlag | 0x0002);
	public static final Long FwMPLogoutRspMsgID = (FwMPLSMsgID | FwMPN2UFlag | 0x0002);

	// ###### Group Service Message (GS)
	public static final Long FwMPGroupMsgID = 0x00040000L;

	// ###### Group Service Message (GSM)
	public static final Long FwMPGroupCreateReqMsgID = (FwMPGroupMsgID
			| FwMPU2NFlag | 0x0001);
	/**
	 * Group category 0x04 with codes 1 through 0x0B, each in request and response form; the create
	 * request is -2147221503 and this response 0x40001 = 262145.
	 */
	public static final Long FwMPGroupCreateRspMsgID = (FwMPGroupMsgID
			| FwMPN2UFlag | 0x0001);
	public static final Long FwMPGroupDeleteReqMsgID = (FwMPGroupMsgID
			| FwMPU2NFlag | 0x0002);
	public static final Long FwMPGroupDeleteRspMsgID = (FwMPGroupMsgID
			| FwMPN2UFlag | 0x0002);
	public static final Long FwMPGroupInviteMemberReqMsgID = (FwMPGroupMsgID
			| FwMPU2NFlag | 0x0003);
	public static final Long FwMPGroupInviteMemberRspMsgID = (FwMPGroupMsgID
			| FwMPN2UFlag | 0x0003);
	public static final Long FwMPGroupJoinReqMsgID = (FwMPGroupMsgID
			| FwMPU2NFlag | 0x0004);
	public static final Long FwMPGroupJoinRspMsgID = (FwMPGroupMsgID
			| FwMPN2UFlag | 0x0004);
	public static final Long FwMPGroupWithdrawReqMsgID = (FwMPGroupMsgID
			| FwMPU2NFlag | 0x0005);
	public static final Long FwMPGroupWithdrawRspMsgID = (FwMPGroupMsgID
			| FwMPN2UFlag | 0x0005);

	public static final Long FwMPGroupUpdateProfileReqMsgID = (FwMPGroupMsgID
			| FwMPU2NFlag | 0x0006);
	public static final Long FwMPGroupUpdateProfileRspMsgID = (FwMPGroupMsgID
			| FwMPN2UFlag | 0x0006);
	public static final Long FwMPGroupInquiryProfileReqMsgID = (FwMPGroupMsgID
			| FwMPU2NFlag | 0x0007);
	public static final Long FwMPGroupInquiryProfileRspMsgID = (FwMPGroupMsgID
			| FwMPN2UFlag | 0x0007);
	public static final Long FwMPGrouInviteNonMemberReqMsgID = (FwMPGroupMsgID
			| FwMPU2NFlag | 0x0008);
	public static final Long FwMPGrouInviteNonMemberRspMsgID = (FwMPGroupMsgID
			| FwMPN2UFlag | 0x0008);
	public static final Long FwMPGroupMemberListReqMsgID = (FwMPGroupMsgID
			| FwMPU2NFlag | 0x0009);
	public static final Long FwMPGroupMemberListRspMsgID = (FwMPGroupMsgID
			| FwMPN2UFlag | 0x0009);
	public static final Long FwMPGroupMyGroupListReqMsgID = (FwMPGroupMsgID
			| FwMPU2NFlag | 0x000A);
	public static final Long FwMPGroupMyGroupListRspMsgID = (FwMPGroupMsgID
			| FwMPN2UFlag | 0x000A);
	public static final Long FwMPGroupGetChangedListReqMsgID = (FwMPGroupMsgID
			| FwMPU2NFlag | 0x000B);
	public static final Long FwMPGroupGetChangedListRspMsgID = (FwMPGroupMsgID
			| FwMPN2UFlag | 0x000B);

	// ###### Channel Service Message (CS) #######
	public static final Long FwMPChannelMsgID = 0x00050000L;

	// ###### Channel Message (CM)
	public static final Long FwMPChNewMsgTokenReqMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x0001);
	/**
	 * Channel category 0x05; FwMPChSendMsgReqMsgID, for instance, is 0x50003 | 0xFFFFFFFF80000000
	 * = -2147155965 and its response 0x50003 = 327683.
	 */
	public static final Long FwMPChNewMsgTokenRspMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x0001);
	public static final Long FwMPChRmvMsgTokenReqMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x0002);
	public static final Long FwMPChRmvMsgTokenRspMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x0002);
	public static final Long FwMPChSendMsgReqMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x0003);
	public static final Long FwMPChSendMsgRspMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x0003);
	public static final Long FwMPChRecvMsgReqMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x0004);
	public static final Long FwMPChRecvMsgRspMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x0004);

	public static final Long FwMPChNewContentsReqMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x0005);
	public static final Long FwMPChNewContentsRspMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x0005);
	public static final Long FwMPChRmvContentsReqMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x0006);
	public static final Long FwMPChRmvContentsRspMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x0006);

	/**
	 * The Tx queue command and Rx queue event share code 0x0007 and differ only in direction, so
	 * the low 16 bits alone cannot tell them apart; the same holds for the connect command and ack
	 * at code 0x0008.
	 */
	public static final Long FwMPChTxMsgQCmdMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x0007);
	public static final Long FwMPChRxMsgQEventMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x0007);

	public static final Long FwMPChConnectCmdMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x0008);
	public static final Long FwMPChConnectAckMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x0008);

	public static final Long FwMPChGetPendingMsgReqMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x0009);
	public static final Long FwMPChGetPendingMsgRspMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x0009);

	public static final Long FwMPChSendGroupInviteMemberReqMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x000A);
	public static final Long FwMPChSendGroupInviteMemberRspMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x000A);

	public static final Long FwMPChSendGroupAcceptReqMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x000B);
	public static final Long FwMPChSendGroupAcceptRspMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x000B);

	public static final Long FwMPChUserLocationUpdateReqMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x000C);
	public static final Long FwMPChUserLocationUpdateRspMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x000C);
	public static final Long FwMPChUserLocationInquiryReqMsgID = (FwMPChannelMsgID
			| FwMPU2NFlag | 0x000D);
	public static final Long FwMPChUserLocationInquiryRspMsgID = (FwMPChannelMsgID
			| FwMPN2UFlag | 0x000D);

	// ####### Administration Service Message (AD) ######
	public static final Long FwMPAdminMsgID = 0x00060000L;

	// ###### Administration Service Message (ADM)
	public static final Long FwMPAnnouncementsReqMsgID = (FwMPAdminMsgID
			| FwMPU2NFlag | 0x0001);
	/**
	 * Administration category 0x06: the announcements response is 0x60001 = 393217 and its request
	 * the same with the U2N bits set, -2147090431.
	 */
	public static final Long FwMPAnnouncementsRspMsgID = (FwMPAdminMsgID
			| FwMPN2UFlag | 0x0001);

	public static final Long FwMPAdminLoginReqMsgID = (FwMPAdminMsgID
			| FwMPU2NFlag | 0x0002);
	public static final Long FwMPAdminLoginRspMsgID = (FwMPAdminMsgID
			| FwMPN2UFlag | 0x0002);
	public static final Long FwMPAdminLogoutReqMsgID = (FwMPAdminMsgID
			| FwMPU2NFlag | 0x0003);
	public static final Long FwMPAdminLogoutRspMsgID = (FwMPAdminMsgID
			| FwMPN2UFlag | 0x0003);
	public static final Long FwMPAdminCRUDCmdReqMsgID = (FwMPAdminMsgID
			| FwMPU2NFlag | 0x0004);
	public static final Long FwMPAdminCRUDCmdRspMsgID = (FwMPAdminMsgID
			| FwMPN2UFlag | 0x0004);

	// ###### Message Component ID Constants

	// ##### Access Code
	public static final String ACCESS_CODE = "accessCode";
	/**
	 * Every String constant here is a compile-time constant that javac copies into the classes
	 * that use it, so after changing a value those classes must be recompiled too or they keep the
	 * old string.
	 */
	public static final String ACCESS_TOKEN = "accessToken";

	// User Session Authentication Related

	public static final Integer TX_MSG_TOKEN = 2;
	/**
	 * Token codes are distinct single bits (RX 1, TX 2, location 4, group 65536 = 1 << 16), so
	 * several can be OR-ed into one int and each tested back with a bitwise AND.
	 */
	public static final Integer RX_MSG_TOKEN = 1;
	public static final Integer LOCATION_TOKEN = 4;
	public static final Integer GROUP_MSG_TOKEN = 65536;

	public static final String SESSION_KEY = "sessionKey";
	public static final String AUTH_TOKEN = "authToken";

	public static final String API_VERSION = "apiVersion";

	// ##### Common Message Component Constants
	public static final String SESSION_ID = "sessionId";
	/**
	 * Keys shared by many message kinds; String.equals is case-sensitive, so a value such as
	 * "appId" would not match "AppId".
	 */
	public static final String APP_ID = "appId";
	public static final String APP_KEY = "appKey";
	public static final String DEVICE_TYPE = "deviceType";
	public static final String DEVICE_TOKEN = "deviceToken";
	public static final String REASON = "reason";
	public static final String ACCOUNT_TYPE = "accountType";
	public static final String ACCOUNT_ID = "accountId";
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "password";
	public static final String STATUS = "status";
	public static final String TYPE = "type";
	public static final String RESULT = "result";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String TIMESTAMP = "timestamp";
	public static final String AUTH_TYPE = "authType";
	public static final String AUTH_CODE = "authCode";
	public static final String SESSION_AUTH_CODE = "sessionAuthCode";
	public static final String AGREEMENT_TERMS_URL = "agreementTermsUrl";
	public static final String FACEBOOK_ID = "facebookId";
	public static final String TWITTER_ID = "twitterId";
	public static final String TOKEN_ID = "tokenId";
	
	public static final String GROUP_NAME = "groupName"; // groupName
	public static final String GROUP_TYPE = "groupType";
	public static final String MEMBERSHIP = "membership";
	public static final String TIME_LINE = "timeLine";
	public static final String NAME = "name";

	public static final String ORG_NAME = "orgName";
	public static final String ORG_ID = "orgId";
	public static final String MY_ORG_NAME = "myOrgName";
	public static final String MY_ORG_ID = "myOrgId";
	public static final String OWNER_NAME = "ownerName";
	public static final String OWNER_ID = "ownerId";
	public static final String SERVER_ID = "serverId";
	public static final String SERVER_NAME = "serverName";
	public static final String INTRO_TEXT = "introText";
	public static final String REG_TIME = "regTime";
	public static final String TEXT = "text";
	public static final String DATE = "date";
	public static final String ID_ENTRY = "idEntry";

	public static final String BRIDGE_ID = "bridgeId";
	public static final String USER_ID = "userId";
	public static final String USER_ID_TYPE = "userIdType";
	public static final String USER_NAME = "userName";
	public static final String EMAIL = "email";
	public static final String PHONE_NUMBER = "phoneNumber";
	public static final String BIRTH_DAY = "birthDay";
	public static final String PROFILE = "profile";
	public static final String PHOTO_FILE_NAME = "photoFileName";
	public static final String PHOTO_CHECKSUM = "photoCheckSum";
	public static final String MEMBER_ID = "memberId";
	public static final String MEMBER_NAME = "memberName";
	public static final String SENDER_ID = "senderId";
	public static final String SENDER_NAME = "senderName";
	public static final String USER_ID_LIST = "userIdList";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ADDRESS = "address";
	public static final String REMARK = "remark";
	public static final String LOCATION_DATA = "locationData";
	public static final String ROLE = "role";
	public static final String GROUP_ID = "groupId";
	public static final String INVITED = "invited";
	public static final String MSG_LIST = "msgList";
	public static final String USER_INFO_ARRAY = "userInfoArray";
	public static final String GROUP_INFO_ARRAY = "groupInfoArray";
	public static final String GROUP_LIST = "groupList";
	public static final String INVITED_GROUP_LIST = "invitedGroupList";
	public static final String LOCATION_LIST = "locationList";
	public static final String LOCATION_SHARED = "locationShared";
	public static final String LOCATION_TRACKED = "locationTracked";
	public static final String LOCATION_UPDATE_LIST = "locationUpdateList";
	public static final String PHOTO_NAME = "photoName";

	public static final String IMAGE_LIST = "imageList";
	public static final String LIST = "list";
	public static final String MEMBER_LIST = "memberList";
	public static final String INFO_LIST = "infoList";
	public static final String GROUP_ID_LIST = "groupIdList";
	public static final String MEMBERSHIP_LIST = "membershipList";
	public static final String RECEIVER_ID_LIST = "receiverIdList";
	public static final String LAST_UPDATE_TIME = "lastUpdateTime";
	public static final String TRANSACTION_ID = "transactionId";

	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";

	// ##### Message (General) Component IDs
	public static final String MSG_COMPONENT_LIST = "mcl"; // MessageComponentList

	/**
	 * Unlike most keys, MSG_COMPONENT_LIST above and the receiver and payload keys below have
	 * short values such as "mcl", "rt" and "pl", so the constant name is the readable form when
	 * tracing them.
	 */
	public static final String MSG_TYPE = "msgType";
	public static final String MSG_ID = "msgId";

	public static final String RECEIVER_TYPE = "rt"; // receiverType
	public static final String RECEIVER_ID = "ri";

	/**
	 * The values are "pt" and "pl", not the constant names, so search for the constant rather than
	 * the word when following these fields.
	 */
	public static final String PAYLOAD_TYPE = "pt";
	public static final String PAYLOAD = "pl";

	// ##### CRUD Operations
	public static final String CREATE = "create";
	/**
	 * Operation names as lowercase strings, separate from the numeric CRUD message IDs above.
	 */
	public static final String RETRIEVE = "retrieve";
	public static final String UPDATE = "update";
	public static final String DELETE = "delete";

	// ##### Announcements
	public static final String CAT_KEYWORD1 = "catKeyword1";
	public static final String CAT_KEYWORD2 = "catKeyword2";
	public static final String CAT_KEYWORD3 = "catKeyword3";
	public static final String ENTITY_NAME = "entityName";
	public static final String ENTITY_CODE = "entityCode";
	public static final String ENTITY_TYPE = "entityType";
	public static final String TERM_ID = "termId";

	// ##### Message (URL) Server & Port Related
	public static final String D_SERVER = "DServer";
	/**
	 * These two values start with an upper-case letter, unlike the other keys, and PORT ("port")
	 * is a different key from D_PORT ("DPort").
	 */
	public static final String D_PORT = "DPort";
	public static final String SECURE = "secure";
	public static final String PORT = "port";

	public static final String API_HEADER = "apiHeader";
	public static final String API_BODY = "apiBody";

}
