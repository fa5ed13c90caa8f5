/*
 * Status codes: zero for success, negative values for file and syntax errors, the same values as
 * IniFile's.
 */
package com.dallavio.utils;

public class UtilsError 
{
	public final static int UTL_OK                 =  0;
	public final static int UTLERR_FILE_NOT_EXISTS = -1;
	public final static int UTLERR_FILE_OPENING    = -2;
	public final static int UTLERR_SYNTAX          = -3;
}
