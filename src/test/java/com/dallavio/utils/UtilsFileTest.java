/*
 * Tests the static helpers of UtilsFile inside a JUnit temporary directory: writing and reading
 * text, MD5 and SHA-256 digests, creating directories, copying, moving, deleting, clearing a tree
 * and naming temporary files. Return codes are checked as the helpers report them: 0 for a
 * successful write or clear, and 1 then -1 for deleting an existing file and then a missing one.
 */
package com.dallavio.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsFileTest {

	@TempDir
	Path dir;

	@Test
	void ecritLitEtCalculeLesEmpreintes() {
		String f = dir.resolve("a.txt").toString();
		assertEquals(0, UtilsFile.WriteFile(f, "abc"));
		// readFile gives back the written text followed by a newline.
		assertEquals("abc\n", UtilsFile.readFile(f));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", UtilsFile.md5(f));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", UtilsFile.sha256(f));
	}

	@Test
	void valideLesRepertoires() {
		String sous = dir.resolve("x/y/z").toString();
		// With false as the second argument, the missing path is not created and the call returns
		// false.
		assertFalse(UtilsFile.validateDir(sous, false));
		assertFalse(new File(sous).exists());
		assertTrue(UtilsFile.validateDir(sous));
		assertTrue(new File(sous).isDirectory());

		// Chemin relatif : créé sous le répertoire courant
		String relatif = "target/" + dir.getFileName() + "/a";
		assertTrue(UtilsFile.validateDir(relatif));
		assertTrue(new File(relatif).isDirectory());
	}

	@Test
	void copieDeplaceEtSupprime() {
		String src = dir.resolve("a.txt").toString();
		String copie = dir.resolve("b.txt").toString();
		UtilsFile.WriteFile(src, "abc");
		assertTrue(UtilsFile.CopyFile(src, copie));
		assertEquals("abc\n", UtilsFile.readFile(copie));
		// Une copie en échec n'est pas un succès, même si la destination existe
		assertFalse(UtilsFile.CopyFile(dir.resolve("absent.txt").toString(), copie));
		// /dev/full opens but rejects every write, so a copy there must report false.
		assertFalse(UtilsFile.CopyFile(src, "/dev/full"));

		dir.resolve("sous").toFile().mkdir();
		// MoveFile takes a target directory and returns the full path of the moved file, which
		// keeps its name.
		String dest = UtilsFile.MoveFile(copie, dir.resolve("sous").toString());
		assertEquals(dir.resolve("sous/b.txt").toString(), dest);
		assertFalse(new File(copie).exists());
		assertEquals(1, UtilsFile.DeleteFile(dest));
		assertEquals(-1, UtilsFile.DeleteFile(dest));
	}

	@Test
	void videUneArborescence() {
		UtilsFile.validateDir(dir.resolve("x/y").toString());
		UtilsFile.WriteFile(dir.resolve("x/y/a.txt").toString(), "a");
		UtilsFile.WriteFile(dir.resolve("b.txt").toString(), "b");
		// Clear removes files and subfolders at every depth, but the directory itself stays and
		// can still be listed.
		assertEquals(0, UtilsFile.Clear(dir.toString()));
		assertEquals(0, dir.toFile().list().length);
	}

	@Test
	void nommeUnFichierTemporaireLibre() {
		String nom = UtilsFile.FileCreateTemp(dir.toString(), "pre", 8, "jks");
		// The name is the prefix, eight lowercase letters or digits, then the extension. The file
		// itself is not created.
		assertTrue(nom.matches(Pattern.quote(dir.toString()) + "/pre[a-z0-9]{8}\\.jks"), nom);
		assertFalse(new File(nom).exists());
	}
}
