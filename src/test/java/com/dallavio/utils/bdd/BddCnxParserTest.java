/*
 * Tests BddCnxParser on connection strings encrypted the way the configuration stores them, then
 * reads the result back through the parser's getters. It covers extra keys passed through with an
 * & prefix, the rejection of strings that lack pass, and the SSL case, where an ssl-ca PEM file
 * becomes a JKS truststore whose path and password the parser exposes.
 */
package com.dallavio.utils.bdd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dallavio.utils.CfgPwdCrypt;

class BddCnxParserTest {

	@TempDir
	Path dir;

	// Chiffrer comme la configuration, sous la clé que lit GestMdpPmf
	static String chiffrer(String cnx) {
		// Decoding reads its key from the system property gestmdppmf.key, so the property must
		// match the encoding key. Every test in this package shares this JVM-wide setting.
		System.setProperty("gestmdppmf.key", "cle-test");
		return new CfgPwdCrypt("cle-test").encode(cnx);
	}

	@Test
	void decodeLaChaineDeConnexion() {
		BddCnxParser parser = new BddCnxParser(dir.toString());
		assertTrue(parser.peParseCnxString(chiffrer("host=db:3306;base=b;user=u;pass=p;serverTimezone=UTC;useUnicode=true")));
		assertEquals("db:3306", parser.gethost());
		assertEquals("b", parser.getBaseName());
		assertEquals("u", parser.getUser());
		assertEquals("p", parser.getPass());
		assertEquals("UTC", parser.getServerTimeZone());
		// serverTimezone has its own getter, while unrecognised keys such as useUnicode come back
		// as &key=value.
		assertEquals("&useUnicode=true", parser.getAdditionnalsParams());
		assertFalse(parser.getSslEnable());
	}

	@Test
	void refuseLesChainesIncompletes() {
		assertFalse(new BddCnxParser(dir.toString()).peParseCnxString(null));
		assertFalse(new BddCnxParser(dir.toString()).peParseCnxString(chiffrer("host=db;base=b;user=u")));
		// A serverTimezone entry does not make up for the missing pass.
		assertFalse(new BddCnxParser(dir.toString()).peParseCnxString(chiffrer("host=db;base=b;user=u;serverTimezone=UTC")));
	}

	@Test
	void construitLeTruststoreDuCertificatAc() throws Exception {
		String ca = Paths.get("src/test/resources/ca.pem").toAbsolutePath().toString();
		BddCnxParser parser = new BddCnxParser(dir.toString());
		assertTrue(parser.peParseCnxString(chiffrer("host=db;base=b;user=u;pass=p;ssl=1;ssl-ca=" + ca)));
		assertTrue(parser.getSslEnable());
		KeyStore keystore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(parser.getAcTrustKeyStorePath())) {
			// The truststore must open with the password the parser reports and hold the CA
			// certificate under the alias ca0.
			keystore.load(in, parser.getVcAcTrustPemPwd().toCharArray());
		}
		X509Certificate cert = (X509Certificate) keystore.getCertificate("ca0");
		assertEquals("CN=utils-test-ca", cert.getSubjectX500Principal().getName());

		// ssl-ca placé avant ssl=1
		BddCnxParser inverse = new BddCnxParser(dir.toString());
		// A truststore path is still produced, so ssl does not have to come before ssl-ca.
		assertTrue(inverse.peParseCnxString(chiffrer("host=db;base=b;user=u;pass=p;ssl-ca=" + ca + ";ssl=1")));
		assertFalse(inverse.getAcTrustKeyStorePath().isEmpty());

		String absent = dir.resolve("absent.pem").toString();
		// A CA file that does not exist makes parsing return false.
		assertFalse(new BddCnxParser(dir.toString()).peParseCnxString(chiffrer("host=db;base=b;user=u;pass=p;ssl=1;ssl-ca=" + absent)));
	}
}
