/*
 * Exercises IniFile by writing INI text into a JUnit temporary directory, loading it, and checking
 * getLastError, getParam and getSections. It covers reading past a BOM and comment lines, syntax
 * and missing-file errors, and a modify, store and reload round trip.
 */
package com.dallavio.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {

	@TempDir
	Path dir;

	@Test
	void litSectionsEtParametres() throws IOException {
		Path f = dir.resolve("conf.ini");
		// The text starts with a BOM and has ;, # and // comment lines and a blank line. Spaces
		// around = are trimmed and only the first = splits, so cnx keeps "abc=def".
		Files.writeString(f, "\uFEFF; commentaire\n[bdd]\n# autre\ncnx = abc=def\n\n// encore\ntmp=/tmp\n[log]\nniveau = 2\n");
		IniFile ini = new IniFile(f.toString());
		assertEquals(IniFile.OK, ini.getLastError());
		assertEquals("abc=def", ini.getParam("bdd", "cnx"));
		assertEquals("/tmp", ini.getParam("bdd", "tmp"));
		assertEquals("2", ini.getParam("log", "niveau"));
		assertEquals(Set.of("bdd", "log"), new HashSet<>(ini.getSections()));
	}

	@Test
	void signaleLesErreurs() throws IOException {
		Path f = dir.resolve("faux.ini");
		Files.writeString(f, "[bdd]\nhost=a\nsans egal\n");
		IniFile ini = new IniFile(f.toString());
		assertEquals(IniFile.ERR_SYNTAX, ini.getLastError());
		// The line without = is the third line, so getErrLine counts from 1.
		assertEquals(3, ini.getErrLine());
		assertEquals(IniFile.ERR_FILE_NOT_EXISTS, new IniFile(dir.resolve("absent.ini").toString()).getLastError());
	}

	@Test
	void modifieEnregistreEtRelit() throws IOException {
		Path f = dir.resolve("conf.ini");
		Files.writeString(f, "[a]\nx=1\ny=2\n[b]\nz=3\n");
		IniFile ini = new IniFile(f.toString());
		assertTrue(ini.setParam("a", "x", "10"));
		assertTrue(ini.removeParam("a", "y"));
		// Setting a key in section c, which does not exist yet, creates that section.
		assertTrue(ini.setParam("c", "w", "4"));
		// A null name and value drops section b entirely, as the reloaded section set shows.
		assertTrue(ini.setParam("b", null, null));
		assertTrue(ini.store(f.toString()));

		IniFile relu = new IniFile(f.toString());
		assertEquals("10", relu.getParam("a", "x"));
		assertNull(relu.getParam("a", "y"));
		assertEquals("4", relu.getParam("c", "w"));
		assertEquals(Set.of("a", "c"), new HashSet<>(relu.getSections()));
	}
}
