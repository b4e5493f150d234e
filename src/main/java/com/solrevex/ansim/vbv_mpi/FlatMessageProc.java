package com.solrevex.ansim.vbv_mpi;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * <pre> 
 * 설명 : FlatMessage 를 Map 과 Map FlatMessage 로 변경하는 클래스. 
 *        FlatMessage 자체에서 Map 을 추출해 내거나 Map 을 FlatMessage 로 추출해 내는 기능.
 * </pre> 
*/ 
public class FlatMessageProc {
	/** FlatMessage 시작 구분자 */
	private static final String startFlag = "`";
	
	/** FlatMessage 필드 구분자 (정규식처럼 구분자 표현) */
	private static final String delimiterFlag = "\\|";
	
	/** FlatMessage 필드 구분자 */
	private static final String setDelimiterFlag = "|";
	
	/** FlatMessage 시작 구분자 char 형식 */
	private static final char charStartFlag = '`';
	
	/** FlatMessage 필드 구분자 char 형식 */
	private static final char charDelimiterFlag = '|';
	
	/** FlatMessage 이스케이프 처리를 위한 플래그 */
	private static final char escapeFlag = '^';
	
	/** FlatMessage 이스케이프 처리를 위한 플래그 - 시작구분자 */
	private static final char escapeStartFlag = '~';
	
	/** FlatMessage 이스케이프 처리를 위한 플래그 - 필드구분자 */
	private static final char escapeDelimiterFlag = '\\';
	
	/**
	 * FlatMessage 데이터를 Map 으로 변환한다.
	 * @param flatData FlatMessage 데이터
	 * @return 변환 결과 Map
	 */
	public static LinkedHashMap<String, Object> flatMessageToMap(String flatData) {
		if (!Utils.isNotNull(flatData)) {
			return null;
		}
		
		LinkedHashMap<String, Object> resultData = new LinkedHashMap<String, Object>();

		// A message looks like `key|value`key|value`. Splitting on the start flag gives one
		// "key|value" piece per entry, and the empty pieces around the flags are skipped.
		String[] splitMsg = flatData.split(startFlag);
		for (int i = 0; i < splitMsg.length; i++) {
			if(splitMsg[i] == null || splitMsg[i].length() <= 0) continue;
			
			String[] valueMsg = splitMsg[i].split(delimiterFlag);
			if (valueMsg.length == 1) {
				// "key|" splits to just ["key"] because split drops trailing empty strings, so an
				// empty value comes back as null.
				resultData.put(valueMsg[0], null);
			} else if (valueMsg.length == 2) {
				// Pieces with more than two parts are dropped. Only values are unescaped here, not
				// keys.
				resultData.put(valueMsg[0], fromFlatMessage(valueMsg[1]));
			}
		}

		return resultData;
	}

	/**
	 * Map 데이터를 FlatMessage 형식으로 변환한다.
	 * @param valMap Map 데이터를 FlatMessage 형식으로 변환
	 * @return 변환 결과 FlatMessage 데이터
	 */
	public static String mapToFlatMessage(LinkedHashMap<String, Object> valMap) {
		if (valMap == null || valMap.size() <= 0) {
			return null;
		}

		String key = null;
		String val = null;
		StringBuffer sBff = new StringBuffer();

		Iterator<String> it = valMap.keySet().iterator();
		while (it.hasNext()) {
			key = it.next();
			// Every value must be a String; any other type throws ClassCastException.
			val = (String) valMap.get(key);

			sBff.append(startFlag);
			sBff.append(toFlatMessage(key));
			sBff.append(setDelimiterFlag);
			// A null or empty value is written as "key|" with nothing after the delimiter.
			if (val != null && val.length() > 0)
				sBff.append(toFlatMessage(val));
		}
		// The closing start flag ends the last entry.
		sBff.append(startFlag);

		return sBff.toString();
	}

	/**
	 * 일반 데이터를 이스케이프 처리하여 플랫메세지 형식으로 변환하는 함수.
	 * @param Data
	 * @return 변환결과
	 */
	private static String toFlatMessage(String Data) {
		String rstMsg = null;
		char[] BaseData = Data.toCharArray();
		// Each char turns into at most two, so twice the length is enough. Unused slots stay '\0'
		// and trim removes them, along with any real leading or trailing whitespace.
		char[] RstData = new char[Data.length() * 2];

		int j = 0;
		for (int i = 0; i < BaseData.length; i++) {
			// '^' is escaped too, so "^~" in plain data is never read back as an escaped start
			// flag. Example: "a|b" -> "a^\b".
			if (BaseData[i] == charStartFlag) {
				RstData[j++] = escapeFlag;
				RstData[j++] = escapeStartFlag;
			} else if (BaseData[i] == charDelimiterFlag) {
				RstData[j++] = escapeFlag;
				RstData[j++] = escapeDelimiterFlag;
			} else if (BaseData[i] == escapeFlag) {
				RstData[j++] = escapeFlag;
				RstData[j++] = escapeFlag;
			} else {
				RstData[j++] = BaseData[i];
			}
		}
		rstMsg = String.valueOf(RstData);
		
		return rstMsg.trim();
	}

	/**
	 * 이스케이프 문자를 역이스케이프 처리하는 함수.
	 * @param flatData
	 * @return 변환결과
	 */
	private static String fromFlatMessage(String flatData) {
		String rstMsg = null;
		char[] BaseData = flatData.toCharArray();
		// Unescaping never makes the text longer, so the input length is enough. Leftover '\0'
		// slots are removed by trim.
		char[] RstData = new char[flatData.length()];

		int j = 0;
		for (int i = 0; i < BaseData.length; i++) {
			if (BaseData[i] == escapeFlag && BaseData[i + 1] == escapeStartFlag) {
				RstData[j++] = charStartFlag;
				i++;
			} else if (BaseData[i] == escapeFlag && BaseData[i + 1] == escapeDelimiterFlag) {
				RstData[j++] = charDelimiterFlag;
				i++;
			} else if (BaseData[i] == escapeFlag && BaseData[i + 1] == escapeFlag) {
				RstData[j++] = escapeFlag;
				i++;
			} else {
				RstData[j++] = BaseData[i];
			}
		}
		rstMsg = String.valueOf(RstData);
		
		return rstMsg.trim();
	}
}
