package com.solrevex.ansim.vbv_mpi;

import java.security.MessageDigest;

import java.util.Base64;

/**
 * <pre> 
 * 설명 : 해쉬 처리 클래스. 
 * </pre> 
*/ 
public class HashEncoder {
	/**
	 * Sha-1 해쉬 알고리즘.
	 * @param arg 해쉬 처리할 문자열
	 * @return 해쉬 처리된 문자열
	 * @throws Exception
	 */
	public String sha1Hash(String arg) throws Exception {
		String strHash = null;
		MessageDigest mac = null;
		byte[] byteHash;

		try {
			mac = MessageDigest.getInstance("SHA-1");
			// getBytes uses the platform default charset, so the same text can hash differently on
			// hosts with different defaults.
			mac.update(arg.getBytes());
			byteHash = mac.digest();
			// A 20-byte SHA-1 digest gives 28 Base64 characters.
			strHash = Base64.getEncoder().encodeToString(byteHash);
			strHash = strHash.trim();
		} catch (Exception e) {
			System.out.println("Sha1-1 exception: " + e);
			throw e;
		}

		return strHash;
	}

	/**
	 * MD5 해쉬 알고리즘.
	 * @param arg 해쉬 처리할 문자열
	 * @return 해쉬 처리된 문자열
	 * @throws Exception
	 */
	public String md5Hash(String arg) throws Exception {
		String strHash = null;
		MessageDigest mac = null;
		byte[] byteHash;

		try {
			mac = MessageDigest.getInstance("MD5");
			mac.update(arg.getBytes());
			byteHash = mac.digest();
			// A 16-byte MD5 digest gives 24 Base64 characters.
			strHash = Base64.getEncoder().encodeToString(byteHash);
			strHash = strHash.trim();
		} catch (Exception e) {
			System.out.println("MD5 exception: " + e);
			throw e;
		}

		return strHash;
	}
}
