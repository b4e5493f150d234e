package com.solrevex.ansim.vbv_mpi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <pre> 
 * 설명 : HTTP POST 전송 클래스. 
 * </pre> 
*/ 
public class quickHttpSend {
	/**
	 * 폼 데이터(application/x-www-form-urlencoded)를 POST 로 전송하고 응답 본문을 돌려준다.
	 * @param url 전송할 URL
	 * @param data 전송할 폼 데이터
	 * @param readTimeOut 읽기 타임아웃 (초)
	 * @param connectTimeOut 연결 타임아웃 (초)
	 * @return 응답 본문
	 * @throws Exception 연결 실패, 타임아웃, 2xx 가 아닌 응답
	 */
	public String doPostRequest(String url, String data, int readTimeOut, int connectTimeOut) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(connectTimeOut * 1000);
			conn.setReadTimeout(readTimeOut * 1000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(data.getBytes("UTF-8"));
			os.close();

			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new Exception("HTTP status " + status + " from " + url);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int read;
			while ((read = is.read(buf)) != -1) {
				bos.write(buf, 0, read);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
