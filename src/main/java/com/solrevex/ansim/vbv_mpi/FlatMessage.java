package com.solrevex.ansim.vbv_mpi;

/**
 * The header is fixed-width: a 5-digit zero-padded data length, a 3-char message type and a 3-char
 * error code, 11 characters in all. For example, 42 chars of data with type "ABC" and code "000"
 * give "00042ABC000".
 */
public class FlatMessage implements FlatMessageInform {
	/** 데이터 길이 */
	private int DataLength;

	/** 데이터 길이 문자열 */
	private String DataLengthString;

	/** 메세지 타입 */
	private String MessageType;

	/** 메세지 에러코드 */
	private String ErrorCode;

	/** FlatMessage 헤더 PART (데이터 길이 + 메세지 타입 + 에러코드) */
	private String headerMessage;

	/** FlatMessage 데이터 코드 */
	private String flatData;

	/** 바이트 형식의 헤더 메세지 */
	private byte[] headerMessageByte;

	/** 바이트 형식의 데이터 */
	private byte[] flatDataByte;

	/** 카드구분 */
	private String cardGubn;

	/** 카드프로토콜 */
	private String cardProtocol;

	/**
	 * 기본 생성자.
	 */
	public FlatMessage() {
		DataLength = 0;
		DataLengthString = null;
		MessageType = null;
		ErrorCode = null;
		headerMessage = null;
		flatData = null;
		headerMessageByte = null;
		flatDataByte = null;
		cardGubn = null;
		cardProtocol = null;
	}

	/**
	 * Clears every reference field but leaves DataLength unchanged.
	 */
	public void destroy() {
		DataLengthString = null;
		MessageType = null;
		ErrorCode = null;
		headerMessage = null;
		flatData = null;
		headerMessageByte = null;
		flatDataByte = null;
		cardGubn = null;
		cardProtocol = null;
	}

	/**
	 * 오버로딩 생성자. 데이터와 메세지 타입, 에러 코드를 셋팅할 수 있는 생성자.
	 * 
	 * @param msgType
	 *            메세지 타입
	 * @param data
	 *            데이터
	 * @param errorCode
	 *            에러코드
	 */
	public FlatMessage(String msgType, String data, String errorCode) {
		// setflatData must run before makeHeaderMessage, because it fills DataLengthString through
		// setDataLength. Otherwise the header would start with the text "null".
		setflatData(data);
		setMessageType(msgType);
		setErrorCode(errorCode);
		// The header is rebuilt from the fields just set, so it matches the data.
		headerMessage = makeHeaderMessage();
		headerMessageByte = headerMessage.getBytes();
	}

	/**
	 * 오버로딩 생성자. 전문 문자열로 FlatMessage Object 를 셋팅할 수 있는 생성자.
	 * 
	 * @param headerMessage
	 *            전문 문자열
	 */
	public FlatMessage(String headerMessage) {
		// The input must have at least MessageHeaderSize characters, or substring throws. A
		// non-numeric length field makes parseInt throw NumberFormatException.
		this.headerMessage = headerMessage;
		headerMessageByte = headerMessage.getBytes();
		headerMessageProc();
	}

	/**
	 * 오버로딩 생성자. 전문 바이트로 FlatMessage Object 를 셋팅할 수 있는 생성자.
	 * 
	 * @param headerMessage
	 *            전문 바이트
	 */
	public FlatMessage(byte[] headerMessage) {
		// Bytes are decoded with the platform default charset, so header fields are then cut by
		// characters, not bytes.
		this.headerMessage = new String(headerMessage);
		headerMessageByte = headerMessage;
		headerMessageProc();
	}

	/**
	 * 메세지를 Object 에 셋팅하기 위한 함수.
	 * 
	 * @param msgType
	 *            메세지 타입
	 * @param data
	 *            데이터
	 * @param errorCode
	 *            에러코드
	 */
	public void setFlatMessage(String msgType, String data, String errorCode) {
		setMessageType(msgType);
		setErrorCode(errorCode);
		setflatData(data);
		headerMessage = makeHeaderMessage();
		headerMessageByte = headerMessage.getBytes();
	}

	/**
	 * 헤더에서 추출한 내용들을 FlatMessage Object 에 셋팅하기 위한 함수.<br>
	 * FlatMessage 헤더는 11자리이며 고정되어 있음.
	 */
	private void headerMessageProc() {
		// Fields are cut at fixed offsets 0-5, 5-8 and 8-11. Anything after offset 11 is ignored
		// here, and flatData is not set.
		DataLengthString = headerMessage.substring(0, DataLengthSize);
		MessageType = headerMessage.substring(DataLengthSize, DataLengthSize + MessageTypeSize);
		ErrorCode = headerMessage.substring(DataLengthSize + MessageTypeSize, DataLengthSize + MessageTypeSize + ErrorCodeSize);
		DataLength = Integer.parseInt(DataLengthString);
	}

	/**
	 * FlatMessage 헤더부분을 추출하여 String 을 만드는 함수.
	 * 
	 * @return FlatMessage 헤더문자열
	 */
	public String makeHeaderMessage() {
		// Gives the same text as toHeaderMessage. Neither one updates headerMessage.
		return DataLengthString + MessageType + ErrorCode;
	}

	/**
	 * 데이터 길이값 구해오는 함수.
	 * 
	 * @return 데이터 길이값
	 */
	public int getDataLength() {
		return DataLength;
	}

	/**
	 * 데이터 길이문자열 구해오는 함수.
	 * 
	 * @return 데이터 길이문자열
	 */
	public String getDataLengthString() {
		return DataLengthString;
	}

	/**
	 * 메세지 타입 구해오는 함수.
	 * 
	 * @return 메세지 타입
	 */
	public String getMessageType() {
		return MessageType;
	}

	/**
	 * 에러코드 구해오는 함수.
	 * 
	 * @return 에러코드
	 */
	public String getErrorCode() {
		return ErrorCode;
	}

	/**
	 * FlatMessage 헤더 문자열 구해오는 함수.
	 * 
	 * @return FlatMessage 헤더문자열
	 */
	public String getHeaderMessage() {
		return headerMessage;
	}

	/**
	 * FlatMessage 데이터 구해오는 함수.
	 * 
	 * @return FlatMessage 데이터
	 */
	public String getflatData() {
		return flatData;
	}

	/**
	 * FlatMessage 바이트 형식 헤더 데이터 구해오는 함수.
	 * 
	 * @return FlatMessage 바이트 형식 헤더 데이터
	 */
	public byte[] getHeaderMessageByte() {
		return headerMessageByte;
	}

	/**
	 * FlatMessage 바이트 형식 데이터 구해오는 함수.
	 * 
	 * @return FlatMessage 바이트 형식 데이터
	 */
	public byte[] getflatDataByte() {
		return flatDataByte;
	}

	/**
	 * 카드구분 구해오는 함수.
	 * 
	 * @return 카드구분
	 */
	public String getCardGubn() {
		// Unlike getCardProtocol, an empty cardGubn also gives "NONE".
		if (Utils.isNotNull(cardGubn))
			return cardGubn;
		else
			return "NONE";
	}

	/**
	 * 리더기 프로토콜 구해오는 함수.
	 * 
	 * @return 리더기 프로토콜
	 */
	public String getCardProtocol() {
		if (cardProtocol != null)
			return cardProtocol;
		else
			return "NONE";
	}

	/**
	 * 에러코드를 체크해서 에러인지 확인하는 함수.
	 * 
	 * @return 에러 여부
	 */
	public boolean isError() {
		// Only the exact code "000" counts as success, so isError and isSuccess always return
		// opposite values.
		if (ErrorCode.equals("000"))
			return false;
		else
			return true;
	}

	/**
	 * 에러코드를 체크해서 성공인지 확인하는 함수.
	 * 
	 * @return 성공 여부
	 */
	public boolean isSuccess() {
		if (ErrorCode.equals("000"))
			return true;
		else
			return false;
	}

	/**
	 * 데이터 길이를 셋하고 설정한 길이만큼의 문자열을 만들어 같이 셋팅하는 함수.
	 * 
	 * @param DataLength
	 *            설정할 데이터 길이
	 */
	public void setDataLength(int DataLength) {
		// "%05d" pads to five digits, e.g. 42 -> "00042". A value over 99999 gives six digits and
		// shifts every later header field.
		this.DataLength = DataLength;
		DataLengthString = String.format("%05d", DataLength);
	}

	/**
	 * 메세지 타입 셋팅하는 함수.
	 * 
	 * @param messageType
	 *            메세지 타입
	 */
	public void setMessageType(String messageType) {
		MessageType = messageType;
	}

	/**
	 * 에러코드 셋팅하는 함수.
	 * 
	 * @param errorCode
	 *            에러코드
	 */
	public void setErrorCode(String errorCode) {
		ErrorCode = errorCode;
	}

	/**
	 * 헤더 문자열 셋팅하는 함수.
	 * 
	 * @param headerMessage
	 *            헤더 문자열
	 */
	public void setHeaderMessage(String headerMessage) {
		// Sets the header text and bytes only; the length, type and error code fields keep their
		// values.
		this.headerMessage = headerMessage;
		headerMessageByte = headerMessage.getBytes();
	}

	/**
	 * 데이터 셋팅하는 함수.
	 * 
	 * @param flatData
	 *            데이터
	 */
	public void setflatData(String flatData) {
		this.flatData = flatData;
		flatDataByte = flatData.getBytes();
		// The length counts the bytes from getBytes, as the header's length field does on the wire.
		setDataLength(flatDataByte.length);
	}

	/**
	 * 바이트 형식 헤더 메세지 셋팅하는 함수.
	 * 
	 * @param headerMessage
	 *            바이트 형식 헤더 메세지
	 */
	public void setHeaderMessageByte(byte[] headerMessage) {
		this.headerMessage = new String(headerMessage);
		headerMessageByte = headerMessage;
		headerMessageProc();
	}

	/**
	 * 바이트 형식 데이터 셋팅하는 함수.
	 * 
	 * @param flatData
	 *            바이트 형식 데이터
	 */
	public void setflatDataByte(byte[] flatData) {
		// Only the data is replaced; DataLength and the header keep their earlier values.
		this.flatData = new String(flatData);
		flatDataByte = flatData;
	}

	/**
	 * 메세지 타입과 에러코드를 셋팅하는 함수.
	 * 
	 * @param MsgType
	 *            메세지 타입
	 * @param errCode
	 *            에러코드
	 */
	public void setError(String MsgType, String errCode) {
		// The header is not rebuilt here; call makeHeaderMessage or toHeaderMessage to get one
		// with the new values.
		MessageType = MsgType;
		ErrorCode = errCode;
	}

	/**
	 * 카드구분 셋팅하는 함수.
	 * 
	 * @param cardGubn
	 *            카드구분
	 */
	public void setCardGubn(String cardGubn) {
		this.cardGubn = cardGubn;
	}

	/**
	 * 카드 리더기 프로토콜 셋팅하는 함수.
	 * 
	 * @param protocol
	 *            카드 리더기 프로토콜
	 */
	public void setCardProtocol(String protocol) {
		this.cardProtocol = protocol;
	}

	/**
	 * 현재 Object 의 데이터를 헤더 메세지 문자열 형식으로 변경하는 함수.
	 * 
	 * @return headerMessage
	 */
	public String toHeaderMessage() {
		return DataLengthString + MessageType + ErrorCode;
	}
}
