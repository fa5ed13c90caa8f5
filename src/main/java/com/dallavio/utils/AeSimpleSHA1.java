/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as fixed-width hexadecimal text.
 */
package com.dallavio.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

	// Empreinte SHA-1 du texte, en 40 chiffres hexadécimaux minuscules
	public String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		// Signum 1 keeps the number non-negative, so %040x pads leading zeros and never prints a
		// minus sign.
		BigInteger checksum = new BigInteger(1, digest.digest(text.getBytes("UTF-8")));
		return String.format("%040x", checksum);
	}
}
