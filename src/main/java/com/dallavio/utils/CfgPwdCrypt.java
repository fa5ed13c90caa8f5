package com.dallavio.utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class CfgPwdCrypt {

	public String _key;
	public String _data;
	
	/**
	 * _key stays null if the digest throws, and encode and decode then fail on it.
	 */
	public CfgPwdCrypt(String key) {
		try {
			AeSimpleSHA1 sha1;
			sha1 = new AeSimpleSHA1();
			_key = sha1.SHA1(key);		
			
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
	
	public String base64_encode(String data) {
		return base64_encode(data.getBytes());
	}
	
	public String base64_encode(byte[] data) {
		Base64.Encoder MyEncoder = Base64.getMimeEncoder();
		return new String(MyEncoder.encode(data));
	}
	
	public byte[] base64_decode(String data) {
		Base64.Decoder MyDecoder = Base64.getMimeDecoder();
		return MyDecoder.decode(data);
	}
	
	public String encode(String str) {
		byte buff[] = new byte[str.length()];
		int i=0;
		while (i<str.length()) {
			int asciiIn = str.charAt(i);
			int asciiKey = _key.charAt(i % _key.length());
			int asciiOut = asciiIn + asciiKey;
			// Only the low 8 bits survive, so decode restores a character only while its code plus
			// the key character stays below 256. For example, 'A' (65) plus 'f' (102) gives 167,
			// which is stored as -89.
			buff[i] = (byte) asciiOut;
			i++;
		}
		_data = base64_encode(buff);
		return _data;
	}

	public String decode(String str) {
		_data = "";
		byte[] data = base64_decode(str);
		for(int i=0; i<data.length; i++) {
			int byteTemp = data[i];
			// Turns the signed byte back into 0..255, so -89 becomes 167 and subtracting 102 gives
			// 65 again.
			if (data[i] < 0)
				byteTemp = 256 + data[i];
			int asciiKey = _key.charAt(i % _key.length());
			int delta=byteTemp-asciiKey;
			char c=(char)delta;
			_data +=""+c;
		}
		return _data;
	}
}
