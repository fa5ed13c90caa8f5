/*
 * Holds an INI configuration in memory as a map from section names to parameter maps. loadFile
 * records the file's modification time, then parseFile rebuilds the map line by line and sets an
 * error code and line number on failure. getParam, setParam and the remove methods read and edit
 * the map, and store writes it back through UtilsFile.WriteFile. Sections and parameters come out
 * in hash map order, not in the order they were read.
 */
package com.dallavio.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IniFile 
{
	/**
	 * Status codes that loadFile returns and getLastError keeps: zero for success, negative values
	 * for failures.
	 */
	public static final int	OK 							= 0;
	public static final int ERR_FILE_NOT_EXISTS = -1;
	public static final int ERR_FILE_OPENING  	= -2;
	public static final int ERR_SYNTAX			    = -3;
	
	private String 		_filename 	= "---";
	private File			_conffile   = null;
	public String getFilename(){return _filename;}
	public void setFilename(String filename){_filename=filename;}
	
	private long			_lastChange = 0;
	private boolean		_readOnce 	= false;
	private int				_lastError	= 0;
	
	private int setError(int errNum){_lastError=errNum; return _lastError;}	
	public int getLastError(){return _lastError;}
	
	private int				_errLine = 0;
	public int getErrLine(){return _errLine;}
	
	/**
	 * Any nonzero value given to setMode is stored as true and read back as 1.
	 */
	public int getMode() { return _readOnce ? 1:0;}
	public void setMode(int mode) { _readOnce=mode!=0;}
	
	/**
	 * Maps each section name to its own map of parameter name to value. Both levels are HashMaps,
	 * so iteration order is unspecified.
	 */
	private HashMap<String, HashMap<String,String>> _config = new HashMap<String, HashMap<String,String>>();
	
	// Constructeurs
	public IniFile(){}
	public IniFile(String filename){loadFile(filename);}
	
	// Charger un fichier
	public int loadFile(String filename){
		_filename 	= filename;
		_conffile 	= new File(_filename);
		// A missing file leaves the previously loaded content untouched and only sets
		// ERR_FILE_NOT_EXISTS.
		if (!_conffile.exists()) return setError(ERR_FILE_NOT_EXISTS);
		_lastChange 		= _conffile.lastModified();
		return parseFile(_filename);
	}
	
	public boolean store(String filename){
		if (_config == null) return false;
		
		ArrayList<String> snames = getSections();
		HashMap<String,String> section;
		// Empty sections are removed from _config itself, not just skipped in the output.
		// Iterating the copy returned by getSections avoids changing the map while iterating it.
		for (String name : snames) {
			if ((section = _config.get(name)) == null) continue;
			if (section.size() <= 0) _config.remove(name);
		}
		// Returns false without writing anything when no section has parameters.
		if (_config.size() <= 0) return false;
				
		String str = "";
		snames = getSections();
		for (String name : snames) {
			// Lines are written as 'name = value', which parseFile reads back because it trims
			// both sides of the first '='.
			str+= "[" + name + "]\n";
			if ((section = _config.get(name)) == null) continue;
			Iterator<String> itr = section.keySet().iterator();
			while (itr.hasNext()) {
				String pname = itr.next();
				str+= pname + " = "+section.get(pname)+"\n";
			}
			str += "\n";
		}
		// WriteFile returns 0 on success and -2 on any write error.
		if (str.length() > 0)	return (UtilsFile.WriteFile(filename, str) == 0);

		return true;
	}
	
	private boolean isChanged(){
		if (_conffile == null) 		return false;
		if(!_conffile.exists()) 	return false;
		return _lastChange==_conffile.lastModified();
	}

	private int parseFile(String filename){
		// _config is emptied first, so after a syntax or read error it holds only the sections
		// completed before the failing line.
		clear();  	// Remettre à vide
		
		_lastError= OK;
		_errLine	= 0;
		try (BufferedReader fp = new BufferedReader(new InputStreamReader(new FileInputStream(filename)))) { // Lecture
        String line;
        String sname = "";
        HashMap<String, String> section = new HashMap<String, String>();
        _errLine=0;
        while ((line = fp.readLine()) != null) {
        	// Retirer le BOM éventuel en début de fichier
        	if (_errLine == 0 && line.length() > 0) {
        		// This runs only before the first line is counted, so a byte order mark is
        		// stripped only from the start of the file.
        		char[] strTab = line.toCharArray();
        		int iChar = strTab[0];
        		if (iChar == 0xFFFE || iChar == 0xFEFF) line = line.substring(1);
           }
        	// _errLine counts every line read, blank and comment lines included, so after a syntax
        	// error getErrLine gives the number of the offending line.
        	_errLine++;
        	line = line.trim();
        	if (line.length() <= 0) continue;
        	// Only whole-line comments are recognised, so a ';' after a value stays part of that
        	// value.
        	if (line.startsWith(";")) 	continue;
        	if (line.startsWith("#")) 	continue;
        	if (line.startsWith("//")) 	continue;
        	if (line.startsWith("[")) {
        		// nouvelle section
        		if (!line.endsWith("]")) return setError(ERR_SYNTAX);
        		// Ajouter la section en cours
        		if (section.size() > 0)
        		if (sname.length() > 0)	_config.put(sname, section);
        		// The finished section was stored just above only if it had parameters and a
        		// non-empty name. A repeated section name replaces the earlier map instead of
        		// merging with it.
        		section = new HashMap<String,String>();
        		// '[ db ]' yields the section name 'db'.
        		sname = line.substring(1, line.length() - 1).trim();
        		continue;
        	}
           
      		int idxEqual = line.indexOf("=");
      		// A line with no '=', or one that starts with '=', is a syntax error. The split uses
      		// the first '=', so 'url = a=b' gives the parameter 'url' with the value 'a=b'.
      		if (idxEqual <= 0) return setError(ERR_SYNTAX);
      		String param 	= line.substring(0, idxEqual).trim();
      		String value 	= line.substring(idxEqual+1, line.length()).trim();
      		// When a parameter repeats within a section, the last value wins.
      		section.put(param, value);
        }
        // Unlike the header branch, this stores the final section even when its name is empty, so
        // a file with parameters but no header loads them under the section ''.
        if (section.size() > 0) _config.put(sname, section);
        _errLine = 0;
        return setError(OK);  // Aucune erreur a chargé le fichier avec succès
		}catch (FileNotFoundException e) {
			return setError(ERR_FILE_NOT_EXISTS);
		} catch (IOException e) {
			return setError(ERR_FILE_OPENING);
		}
	}
	
	/**
	 * Returns null when either the section or the parameter is missing.
	 */
	public String getParam(String sectionName, String paramName){
		if (_config != null) {
			HashMap<String, String> section = _config.get(sectionName);
			if (section != null){
					return section.get(paramName);
			}
		}
		return null;
	}
	
	public ArrayList<String> getSections() {
		ArrayList<String> list = new ArrayList<String>();
		if (_config != null) {
			Iterator<String> itr = _config.keySet().iterator();
			while (itr.hasNext()) {
				list.add(itr.next());
			}
		}
		return list;
	}
	
	public void clear(){
		Iterator<String> itr = _config.keySet().iterator();
		while (itr.hasNext()) {
			String sname = itr.next();
			HashMap<String, String> section = _config.get(sname);
			section.clear();
		}
		_config.clear();
	}
	
	public boolean removeSection(String sectionName) {
		// Returns true for any non-blank name, whether or not the section existed; null or blank
		// names return false.
		String sname = (sectionName == null)? null: sectionName.trim();
		if (_config == null) return false;
		if (sname == null) return false;
		if (sname.length() <= 0) return false;
		HashMap<String, String> section;
		if ((section = _config.get(sname)) != null) {
			section = null;
			_config.remove(sname);
		}
		return true;
	}
	
	public boolean removeParam(String sectionName, String paramName) {
		String sname = (sectionName == null) ? null : sectionName.trim();
		String pname = (paramName == null) ? null : paramName.trim();
		HashMap<String, String> section;
		
		if (_config == null) return false;
		if (sname == null) return false;
		if (pname == null) return false;
		if ((section = _config.get(sname)) == null) return false;
		
		String value = section.remove(pname);
		// True only if the parameter existed. Names are trimmed before the lookup, so ' host '
		// finds 'host'.
		return (value != null);
	}
	
	/**
	 * All three arguments are trimmed, and blanks lead to deletion: a blank parameter name removes
	 * the whole section, so setParam("db", "", "x") drops section db, and a blank value removes
	 * just that parameter. Otherwise the section is created when needed and the value is replaced.
	 */
	public boolean setParam(String sectionName, String paramName, String value) {
		String sname = (sectionName == null) ? null : sectionName.trim();
		String pname = (paramName == null)   ? null : paramName.trim();
		String vname = (value == null)       ? null : value.trim();
		
		if (_config == null) return false;
		if (sname == null) return false;
		if (sname.length() <= 0) return false;
		if (pname == null)  return removeSection(sname);
		if (pname.length() <= 0)  return removeSection(sname);
		if (vname == null)  return removeParam(sname, pname);
		if (vname.length() <= 0) return removeParam(sname, pname);
		
		HashMap<String, String> section;
		if ((section = _config.get(sname)) == null) {
			section = new HashMap<String, String>();
			_config.put(sname, section);
		}
		section.remove(pname);
		section.put(pname, vname);
		
		return true;
	}
  
  @Override
  public String toString(){
  	// Writes 'param=value' lines with no blank line between sections, a different layout from the
  	// one store writes.
  	String str;  	
  	str = 	"Config:"+_filename+"\n";
  	  	
  	Iterator<String> itr = _config.keySet().iterator();
  	while (itr.hasNext()) {
  		String sname = itr.next();
 			str+= "[" +sname+"]\n";
  		HashMap<String, String> section = _config.get(sname);
  		Iterator<String> itr2 = section.keySet().iterator();
      while (itr2.hasNext()) {
      	String pname  = itr2.next();
        String value  = section.get(pname);
        str +=pname+"="+value+"\n";  
      }
  	}
  	return str;
  }

}
