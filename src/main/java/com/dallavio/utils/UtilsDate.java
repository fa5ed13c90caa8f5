/*
 * Converts ISO 8601 style timestamps into 'yyyy-MM-dd HH:mm:ss.SSS' text in GMT for SQL. DatetoSQL
 * first normalizes the string with replaceUSec so the SimpleDateFormat patterns can match it. It
 * then tries each pattern in turn through parseDateGMT.
 */
package com.dallavio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UtilsDate {

	/**
	 * Patterns are tried in order and the first one that parses wins. A quoted 'Z' is a literal
	 * that is read as GMT, while an unquoted Z expects an offset such as +0200.
	 */
	public static String [] DateFormats = {
		"yyyyMMdd'T'HHmmss.SSS'Z'",
		"yyyy-MM-dd'T'HH:mm:ss'Z'",
		"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ"
	};
	
	// Ramène la partie fractionnaire des secondes à 3 chiffres et retire le ':' du fuseau horaire
	public static String replaceUSec(String dateRef) {
		int sep,pos;
		int i;
		String str=dateRef;
		// For example, '...12:30:45.123456Z' becomes '...12:30:45.123Z' and '...12:30:45.5Z'
		// becomes '...12:30:45.500Z'. Without a '.', the string comes back unchanged.
		if (dateRef.charAt(dateRef.length()-1) == 'Z') {
			sep = dateRef.length() - 1;
			pos = dateRef.lastIndexOf('.');
			if (pos>0) {
				pos++;
				str = dateRef.substring(0, pos);
				if ((sep - pos) >= 3) {
					str += dateRef.substring(pos, pos + 3);
				} else {
					str += dateRef.substring(pos, sep);
					for (i=sep - pos; i<3; i++) str += '0';
				}
			} else 
				str = dateRef.substring(0, sep);
			
			str += 'Z';
			return str;
		}
		
		// The sign of an offset such as '+02:00' must sit six characters from the end. The rebuilt
		// tail drops the colon, giving '+0200', and strings in neither form are returned as given.
		pos = dateRef.length() - 6;
		if (dateRef.charAt(pos) == '+' || dateRef.charAt(pos) == '-') {
			sep= dateRef.lastIndexOf('.');
			if (sep>0) {
				sep++;
				str = dateRef.substring(0, sep);
				if ((pos - sep) >= 3) {
					str += dateRef.substring(sep, sep + 3);
				} else {
					str += dateRef.substring(sep, pos);
					for (i=pos - sep; i<3; i++) str += '0';
				}
			} else str = dateRef.substring(0, pos);

			str = str + dateRef.charAt(pos);
			str = str + dateRef.charAt(pos+1);
			str = str + dateRef.charAt(pos+2);
			str = str + dateRef.charAt(pos+4);
			str = str + dateRef.charAt(pos+5);
		}
		return str;
	}
	
	public static Date parseDateGMT(String format, String value) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date dt=null;
		try {
			dt = sdf.parse(value);
		} catch (Exception e) {
			return null;
		}
		return dt;
	}
	
	/**
	 * Same as parseDateGMT, but parses in the JVM's default time zone.
	 */
	public static Date parseDate(String format, String value) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date dt=null;
		try {
			dt = sdf.parse(value);
		} catch (Exception e) {
			return null;
		}
		return dt;
	}

	/**
	 * Formats the current instant in GMT using the same layout as DatetoSQL.
	 */
	public static String GTMToSQL() {
		Date dt = new Date();
		
		String str = "";
		SimpleDateFormat formatEbx = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		formatEbx.setTimeZone(TimeZone.getTimeZone("GMT"));
		str = formatEbx.format(dt);
		return str;
	}
	
	public static String GMTtoSQL(String DateValue) {
		return DatetoSQL(DateValue, DateFormats);
	}
	
	public static String DatetoSQL(String DateValue, String[] datesFormats) {
		String strDate = replaceUSec(DateValue);
		Date dt = null;
		for (String format : datesFormats) {
			dt = parseDateGMT(format, strDate);
			if (dt != null) break;
		}
		// Returns null when no pattern matches the normalized string.
		if (dt == null) return null;
		
		SimpleDateFormat formatEbx;
		String str = "";
		formatEbx = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		formatEbx.setTimeZone(TimeZone.getTimeZone("GMT"));
		str = formatEbx.format(dt);
		return str;
	}
}
