/*
 * Checks that CfgPwdCrypt encodes under a key to a fixed Base64 result, and that decoding gives
 * the text back only under the same key.
 */
package com.dallavio.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class CfgPwdCryptTest {

	@Test
	void chiffreAvecLaCleSha1() {
		assertEquals("1XXYrA==", new CfgPwdCrypt("secret").encode("p@ss"));
	}

	@Test
	void dechiffreSeulementSousLaMemeCle() {
		// Plus de 57 octets : le Base64 MIME coupe la ligne, le décodeur l'ignore
		String texte = "host=localhost:3306;base=utils_test;user=utils;pass=utils_pwd";
		String chiffre = new CfgPwdCrypt("clé").encode(texte);
		assertEquals(texte, new CfgPwdCrypt("clé").decode(chiffre));
		// Decoding under another key must give something other than the original text.
		assertNotEquals(texte, new CfgPwdCrypt("autre").decode(chiffre));
	}
}
