package com.solrevex.ansim.vbv_mpi;

/**
 * Offsets used by FlatMessage: the length starts at 0, the type at 5 and the error code at 8, and
 * the header ends at 11.
 */
public interface FlatMessageInform {
	/** FlatMessage 의 데이터 길이를 나타내는 부분의 길이 */
	public static final int DataLengthSize = 5;

	/** FlatMessage 의 메세지 타입을 나타내는 부분의 길이 */
	public static final int MessageTypeSize = 3;

	/** FlatMessage 의 에러코드를 나타내는 부분의 길이 */
	public static final int ErrorCodeSize = 3;

	/** FlatMessage 의 헤더가 나타내는 부분의 길이 */	
	public static final int MessageHeaderSize = DataLengthSize + MessageTypeSize + ErrorCodeSize;
}
