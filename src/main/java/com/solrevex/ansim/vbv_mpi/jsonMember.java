/*
 * Collects, as string constants, the member names that this module's JSON messages use, grouped by
 * message kind through their prefixes. Each constant's value is the literal key text, so constants
 * in different groups with the same value, such as msgType, name one and the same member.
 */
package com.solrevex.ansim.vbv_mpi;

/**
 * <pre> 
 * 설명 : VBV 모듈 내에서 사용하는 JSON 형식의 전문 멤버 데이터 인터페이스
 * </pre> 
*/ 
public interface jsonMember {
	/**
	 * msgType recurs in every group below and msgID in all groups but the error one, with
	 * identical strings.
	 */
	public static final String JSON_msgType = "msgType";
	public static final String JSON_msgID = "msgID";
	public static final String JSON_version = "version";
	public static final String JSON_cardACS = "cardACS";
	
	
	/**
	 * Visa Directory Request message
	 */
	public static final String JVEQ_msgType = "msgType";
	public static final String JVEQ_msgID = "msgID";
	public static final String JVEQ_deviceCategory = "deviceCategory";
	public static final String JVEQ_amount = "amount";
	public static final String JVEQ_transID = "transID";
	public static final String JVEQ_mid = "mid";
	public static final String JVEQ_pan = "pan";
	public static final String JVEQ_userAgent = "userAgent";
	public static final String JVEQ_desc = "desc";
	public static final String JVEQ_cardCode = "cardCode";
	public static final String JVEQ_country = "country";
	/**
	 * Same string as JPAQ_url, so both name one member.
	 */
	public static final String JVEQ_url = "url";
	public static final String JVEQ_purchAmount = "purchAmount";
	public static final String JVEQ_currency = "currency";
	public static final String JVEQ_exponent = "exponent";
	public static final String JVEQ_expiry = "expiry";
	public static final String JVEQ_name = "name";
	public static final String JVEQ_accept = "accept";
	
	/**
	 * Verify AuthentionRequest message
	 */
	public static final String JPAQ_msgType = "msgType";
	public static final String JPAQ_msgID = "msgID";
	public static final String JPAQ_enrolled = "enrolled";
	public static final String JPAQ_url = "url";
	public static final String JPAQ_PAReq = "PAReq";
	/**
	 * PAReq1 to PAReq4 are each their own member name, distinct from PAReq.
	 */
	public static final String JPAQ_PAReq1 = "PAReq1";
	public static final String JPAQ_PAReq2 = "PAReq2";
	public static final String JPAQ_PAReq3 = "PAReq3";
	public static final String JPAQ_PAReq4 = "PAReq4";
	public static final String JPAQ_xid = "xid";

	/**
	 * VBV PA Response
	 */
	public static final String JPAS_msgType = "msgType";
	public static final String JPAS_msgID = "msgID";
	public static final String JPAS_PARes = "PARes";
	/**
	 * The numbered PARes keys, like the PAReq ones, are separate members from PARes.
	 */
	public static final String JPAS_PARes1 = "PARes1";
	public static final String JPAS_PARes2 = "PARes2";
	public static final String JPAS_PARes3 = "PARes3";
	public static final String JPAS_PARes4 = "PARes4";
	public static final String JPAS_status = "status";
	public static final String JPAS_verifyResult = "verifyResult";
	public static final String JPAS_cavv = "cavv";
	public static final String JPAS_eci = "eci";
	/**
	 * Equal to JPAQ_xid, so the request and the response use one member name for it.
	 */
	public static final String JPAS_xid = "xid";
	public static final String JPAS_realPan = "realPan";
	
	/**
	 * VBV Error Response
	 */
	public static final String JIER_msgType = "msgType";
	/**
	 * Error responses have errorCode and errorMsg keys beside msgType, but no msgID constant.
	 */
	public static final String JIER_errorCode = "errorCode";
	public static final String JIER_errorMsg = "errorMsg";
}
