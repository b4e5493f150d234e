package com.solrevex.ansim.vbv_mpi.crypto;

import java.security.Provider;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * <pre> 
 * 설명 : SEED 암호화 클래스 (BouncyCastle 의 SEED 사용). 
 * </pre> 
*/ 
public class SEEDUtil {
	private static final Provider BC = new BouncyCastleProvider();

	/**
	 * SEED CBC 모드, PKCS#5 패딩 암호화.
	 * @param key 16 바이트 키 문자열
	 * @param iv 16 바이트 초기 벡터 문자열
	 * @param data 암호화할 문자열
	 * @return Base64 형식의 암호문
	 * @throws Exception
	 */
	public static String SEED_CBC_Encrypt(String key, String iv, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "SEED"), new IvParameterSpec(iv.getBytes("UTF-8")));
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
