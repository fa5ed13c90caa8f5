/*
 * Static helpers to write, read, copy, move and delete files, empty directories, create directory
 * paths, hash file contents and pick unused temporary file names. Failed file access is reported
 * through return values (negative codes, false, null or an empty string) instead of thrown
 * exceptions.
 */
package com.dallavio.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UtilsFile {
		
	// Ecriture d'un fichier
	public static int WriteFile(String filename, String content) {

		// FileWriter replaces any existing file and uses the platform default charset; the method
		// returns 0 or -2.
		try (BufferedWriter out = new BufferedWriter(new FileWriter(filename))) {
			out.write(content);
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			return -2;
		}
		return 0;
	}

	public static int WriteFile(String filename, byte[] content) {
		try (OutputStream out = new FileOutputStream(filename)) {
			out.write(content);
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			return -2;
		}
		return 0;
	}
	
	// Chargement d'un fichier
	public static String readFile(String filename) {
		String str = "";
		try (BufferedReader fp = new BufferedReader(new InputStreamReader(new FileInputStream(filename)))) { // Lecture
			String line;
			// Every line, the last one included, ends in '\n' whatever the original line endings
			// were; any read error returns null.
			while ((line = fp.readLine()) != null) {
				str = str + line + "\n";
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			str = null;
		} catch (IOException e) {
			e.printStackTrace();
			str = null;
		}
		return str;
	}

	public static int Clear(String directory) {
		int nb = 0;
		File dir = new File(directory);
		if (!dir.exists()) return -1;
		// Deletes the directory's contents but not the directory itself, and returns -1 if the
		// directory does not exist.
		nb = EmptyDir(dir);
		return nb;
	}

	private static int EmptyDir(File dir) {
		int nb = 0;
		int nbsub = 0;
		if (!dir.isDirectory()) return -1;

		File[] flist = dir.listFiles();
		if (flist != null) {
			for (File f : flist) {
				// Subdirectories are emptied before delete is tried on them, because File.delete
				// fails on a non-empty directory.
				if (f.isDirectory()) {
					if ((nbsub = EmptyDir(f)) < 0) 
						return -1;
					nb += nbsub;
				}
				if (f.getName().compareTo(".") == 0) continue;
				if (f.getName().compareTo("..") == 0) continue;
				f.delete();
				// Stops at the first entry that survives deletion and returns -2, leaving later
				// entries in place.
				if (f.exists()) return -2;
			}
		}
		return nb;
	}

	public static int DeleteFile(String filename) {
		File f = new File(filename);
		// Returns 1 when the file is deleted, -2 when it is still there afterwards, and -1 when it
		// did not exist.
		if (f.exists()) {
			f.delete();				
			if (f.exists()) return -2;
			return 1;
	  }	
	  return -1;
	}
	
	// Créé le répertoire
	public static boolean validateDir(String dirname) {
		return validateDir(dirname, true);
	}
	
	// Vérifier si un répertoire existe
	public static boolean validateDir(String dirname, boolean bCreate) {
		boolean bLastDir = false;
		if (dirname == null) return false;
		File dir = new File(dirname);
 		// An existing path returns true at once, even when bCreate is false.
 		if (dir.exists()) return true;
 		String path = dirname.trim().replaceAll("\\\\","/"); // remplacer \ par /
 		if (path.charAt(path.length() - 1) == '/') path = path.substring(0, path.length() - 1); //  Supprimer le dernièr /
 		// Each level is rebuilt and created in turn. 'C:\data\logs' splits into C:, data and logs
 		// and yields C:/data, then C:/data/logs. '/var/app' starts after its empty first element.
 		// 'logs/x' is made relative as ./logs, then ./logs/x.
 		String[] pathdir = path.split("/");
 		int iPath = 0;
 		path = "";
 		if (pathdir[0].endsWith(":")) path = path + pathdir[iPath++]; 	// Ajouter C

 		if (pathdir[iPath].length() == 0) iPath++; // Supprimer les vides
 		else if (iPath == 0) path = "."; // Chemin relatif : partir du répertoire courant

 		do {
 			path +="/"+pathdir[iPath++];
 			dir = new File(path);
 			if (!dir.exists()){
 				// Returns false at the first missing level when creation is off or mkdir fails;
 				// levels already created stay in place.
 				if (!bCreate) return bLastDir;
 				if (!dir.mkdir()) return bLastDir;
 			}
 		} while (iPath < pathdir.length);
 		return true;
	}
	
	public static String md5(File file) {
		return md5(file.getAbsolutePath());
	}
	
	public static String md5(String filename) {
		String md5=null;
		try (InputStream fis = new FileInputStream(filename)) {
			byte[] buffer = new byte[1024];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int nRead;
			while ((nRead = fis.read(buffer)) > 0)
			{
				digest.update(buffer, 0, nRead);
			}
	
			// Signum 1 keeps the digest positive, and %032x restores the leading zero digits that
			// BigInteger drops.
			BigInteger checksum = new BigInteger(1, digest.digest());
			md5 = String.format("%032x", checksum);
	  } catch (FileNotFoundException e) {
		  e.printStackTrace();
	  } catch (NoSuchAlgorithmException e) {
	  	e.printStackTrace();
	  } catch (IOException e) {
		  e.printStackTrace();
	  }
	  return md5;
	}
	
	public static String sha256(File file) {
		return sha256(file.getAbsolutePath());
	}
	
	public static String sha256(String filename) {
		String sha=null;
		try (InputStream fis = new FileInputStream(filename)) {
			byte[] buffer = new byte[1024];
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			
			int nRead;
			while ((nRead = fis.read(buffer)) > 0) {
				digest.update(buffer, 0, nRead);
			}
			
			BigInteger checksum = new BigInteger(1, digest.digest());
			// Gives 64 hex digits for the 32-byte SHA-256 digest.
			sha = String.format("%064x", checksum);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sha;
	}
	
	public static String MoveFile(String filename, String directory) {		
		File file = new File(filename);
		File dir = new File(directory);
		
		if (file.exists() &&  dir.exists()) {
			File newFile= new File(dir, file.getName());
			// renameTo reports failure by returning false, and the method then returns null.
			boolean success = file.renameTo(newFile);
			if (success) {
				String path = newFile.getAbsolutePath();
				return path ;
			}
		} else {
			System.out.println("   file: " + file.exists() + ",  dir: " + dir.exists());
		}
		return null;
	}
	
	public static boolean CopyFile(String source, String dest) {
		int lg;
		
		try (FileInputStream src = new FileInputStream(source);
		  FileOutputStream dst = new FileOutputStream(dest)) {
		  byte[] buffer = new byte[2048];
		  
		  while ((lg = src.read(buffer)) > 0) {
		  	dst.write(buffer,0,lg);
		  }
		} catch (FileNotFoundException e1) {
			return false;
		} catch (IOException e1) {
			return false;
		}
		// An existing destination is overwritten, and success is judged by whether the destination
		// exists afterwards.
		return new File(dest).exists();
	}
	
	public static boolean file_exists(String fichier) {
		File f = new File (fichier);
		return f.exists();
	}
	
	public static String FileCreateTemp(String pRepertoirePath, String pPrefixe, int pSize, String pExt) {
		int i;
		String name;
		String PathName = pRepertoirePath + "/";
		// This only checks that the name is free and does not create the file. It returns an empty
		// string if all 1000 generated names are taken.
		for (i = 0; i < 1000; i++) {
			name= PathName + pPrefixe + CreateAleatoire(pSize)+"."+pExt;
			if(!file_exists(name)) return (name);
		}
		return ("");
	}
	
	public static String CreateAleatoire(int StringTaille){
		String s = "";
		if (StringTaille==0) return "";
	  String Dictionnaire="abcdefghijklmnopqrstuvwxyz"+"1234567890";
	  int l=Dictionnaire.length();
	  for (int i=0;i<StringTaille;i++) {
	    // Scales the random value and takes the remainder modulo 36: 0.5 gives 5000000 % 36 = 32,
	    // which is the character '7'.
	    int index=(int)((Math.random()*1E7) % l);        
	    s=s+Dictionnaire.charAt(index);
	  }
	  return s;
	}
	
}
