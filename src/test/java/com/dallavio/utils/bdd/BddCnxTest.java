/*
 * Integration tests that open BddCnx against a live MariaDB test database on localhost and run
 * SELECT 1. They check that opening an already open object keeps the same Connection, that a wrong
 * password fails with a readable error, and the full path from an encrypted string through
 * BddCnxParser to a working connection.
 */
package com.dallavio.utils.bdd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Base de test MariaDB créée par .ci/run
class BddCnxTest {

	/**
	 * These values must match the database and account that the test environment creates.
	 */
	static final String HOST = "localhost:3306";
	static final String BASE = "utils_test";
	static final String USER = "utils";
	static final String PWD = "utils_pwd";

	@TempDir
	Path dir;

	/**
	 * Runs SELECT 1 on the current connection and returns the first column, which is 1 when the
	 * connection works.
	 */
	static int selectUn(BddCnx bdd) throws SQLException {
		try (ResultSet rs = bdd.getConnection().createStatement().executeQuery("SELECT 1")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void ouvreInterrogeEtFerme() throws SQLException {
		BddCnx bdd = new BddCnx(HOST);
		// With SSL off, empty strings are passed for the truststore path, its password, the time
		// zone and the extra parameters.
		assertTrue(bdd.open(BASE, USER, PWD, false, "", "", "", ""));
		assertTrue(bdd.isOpened());
		assertEquals(1, selectUn(bdd));
		var cnx = bdd.getConnection();
		assertTrue(bdd.open(BASE, USER, PWD, false, "", "", "", ""));
		// A second open on an opened object returns true without replacing its Connection.
		assertSame(cnx, bdd.getConnection());
		bdd.close();
		assertFalse(bdd.isOpened());
	}

	@Test
	void refuseUnMauvaisMotDePasse() {
		BddCnx bdd = new BddCnx(HOST);
		assertFalse(bdd.open(BASE, USER, "faux", false, "", "", "", ""));
		// The message is passed as the assertion text, so the reported error is shown if the
		// prefix check fails.
		assertTrue(bdd.getLastError().startsWith("Can't open database"), bdd.getLastError());
		assertFalse(bdd.isOpened());
	}

	@Test
	void ouvreDepuisLaChaineChiffree() throws SQLException {
		// connectTimeout is not one of the named keys, so it reaches open through
		// getAdditionnalsParams.
		String cnx = BddCnxParserTest.chiffrer("host=" + HOST + ";base=" + BASE + ";user=" + USER + ";pass=" + PWD + ";serverTimezone=UTC;connectTimeout=5000");
		BddCnxParser parser = new BddCnxParser(dir.toString());
		assertTrue(parser.peParseCnxString(cnx));

		BddCnx bdd = new BddCnx(parser.gethost());
		assertTrue(bdd.open(parser.getBaseName(), parser.getUser(), parser.getPass(), parser.getSslEnable(),
				parser.getAcTrustKeyStorePath(), parser.getVcAcTrustPemPwd(), parser.getServerTimeZone(), parser.getAdditionnalsParams()),
				bdd.getLastError());
		assertEquals(1, selectUn(bdd));
		bdd.close();
	}
}
