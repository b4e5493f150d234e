package com.solrevex.ansim.vbv_mpi.crypto;

import java.security.MessageDigest;

/**
 * <pre> 
 * 설명 : 전문 서명용 SHA-256 해쉬 클래스. 
 * </pre> 
*/ 
public class dataSHA256Enc {
	/**
	 * SHA-256 해쉬.
	 * @param data 해쉬 처리할 문자열
	 * @return 64자리 소문자 16진수 문자열
	 * @throws Exception
	 */
	public static String encrypt(String data) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			sb.append(String.format("%02x", hash[i] & 0xff));
		}
		return sb.toString();
	}
}
