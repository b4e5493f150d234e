package com.solrevex.ansim.vbv_mpi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * <pre> 
 * 설명 : 일반적으로 필요한 기능들을 클래스로 구현한 부분. 
 * </pre> 
*/ 
public class Utils {
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HHmmss");
	
	private static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static final SimpleDateFormat DATETIME_SSS_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
	
	/**
	 * 맵 형식의 데이터를 입력받아 Message Type 과 함께 FlatMessage 형식으로 변환하기 위한 함수.
	 * <p> Map 데이터는 <b>FlatMessageProc 클래스</b>내에서 '일반데이터 <i>String</i> -> FlatMessage 형식' 으로 변환해 줌.
	 * <p> FlatMessage 를 사용할때 컨버팅 클래스를 사용하지 않는다면 일일이 각각의 일반 데이터를 FlatMessage 형식으로 변환해야 함.
	 * <p> 애플리케이션의 최종 데이터는 일반 데이터이기에 컨버팅 클래스를 사용하지 않는다면 애플리케이션 제작시 상당한 번거로움을 야기시킬수 있음.
	 * @param msgType Message Type
	 * @param map 변환할 Map 데이터
	 * @return FlatMessage 데이터
	 */
	public static String createFLATmessage(String msgType, LinkedHashMap<String, Object> map) {
		// For a null or empty map this returns null, and the FlatMessage constructor then throws
		// NullPointerException on getBytes.
		String flatMsg = FlatMessageProc.mapToFlatMessage(map);
		// Messages built here always carry error code "000", so isSuccess is true for them.
		FlatMessage fmsg = new FlatMessage(msgType, flatMsg, "000");
		// The result is the 11-character header followed by the data, e.g. "00005ABC000`k|v`" for
		// one entry k=v.
		return fmsg.getHeaderMessage() + fmsg.getflatData();
	}
	
	/**
	 * FlatMessage 형식 데이터를 맵 형식으로 변환하기 위한 함수.
	 * <p> Map 데이터는 <b>FlatMessageProc 클래스</b>내에서 'FlatMessage 형식 -> 일반데이터 <i>String</i>' 으로 변환해 줌.
	 * <p> FlatMessage 를 사용할때 컨버팅 클래스를 사용하지 않는다면 일일이 각각의 일반 데이터를 변환해야 함.
	 * <p> 애플리케이션의 최종 데이터는 일반 데이터이기에 컨버팅 클래스를 사용하지 않는다면 애플리케이션 제작시 상당한 번거로움을 야기시킬수 있음.
	 * @param msg Map 으로 변환할 FlatMessage 데이터
	 * @return Map 형식의 변환 결과
	 */
	public static LinkedHashMap<String, Object> flatMessage2Map(String msg) {
		return FlatMessageProc.flatMessageToMap(msg);
	}
	
	/**
	 * 현재 날짜 구하는 함수.
	 * @return 현재날짜 <i>"yyyyMMdd"</i>
	 */
	public static synchronized String getCurrentDate() {
		return DATE_FORMAT.format(new Date());
	}
	
	/**
	 * 현재 시간 구하는 함수.
	 * @return 현재시간 <i>"HHmmss"</i>
	 */
	public static synchronized String getCurrentTime() {
		return TIME_FORMAT.format(new Date());
	}
	
	/**
	 * 현재 일시 구하는 함수.
	 * @return 현재일시
	 */
	public static synchronized String getCurrentDateTime() {
		return DATETIME_FORMAT.format(new Date());		
	}
	
	/**
	 * 현재 시간 (MilliSecond 까지) 구하는 함수.
	 * @return 현재시간: <i>"yyyy-MM-dd HH:mm:ss,SSS"</i>
	 */
	public static synchronized String getCurrentDateTimeSSS() {
		return DATETIME_SSS_FORMAT.format(new Date());		
	}
	
	/**
	 * Null 여부 체크
	 * @param in 체크할 문자열
	 * @return boolean
	 */
	public static boolean isNotNull(String in){
		// Null and empty strings are treated alike; a whitespace-only string counts as not null.
		if(in == null || in.length() == 0 || in.equals("")){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Null 여부 체크
	 * @param in 체크할 문자열
	 * @return boolean
	 */
	public static boolean isNull(String in){
		// Always returns the opposite of isNotNull.
		if(in == null || in.length() == 0 || in.equals("")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 에러 콘솔 출력.
	 * @param data - 출력할 문자열
	 */
	public static void errPrintln(String data) {
		// Each line starts with the getCurrentDateTimeSSS timestamp and " > ".
		System.err.println(getCurrentDateTimeSSS() + " > " + data);
	}
	
	/**
	 * 일반 콘솔 출력.
	 * @param data - 출력할 문자열
	 */
	public static void outPrintln(String data) {
		System.out.println(getCurrentDateTimeSSS() + " > " + data);
	}
}
