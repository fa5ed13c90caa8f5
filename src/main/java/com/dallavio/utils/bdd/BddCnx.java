package com.dallavio.utils.bdd;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.LoggerFactory;

public class BddCnx {

	// --------------------------------------------------------------
	private static final String DRIVER_MYSQL_JDBC="com.mysql.cj.jdbc.Driver";
	private static final String DRIVER_URL="jdbc:mysql://";
	
	private String _url;
	private String _host;
	private String _driver;
	private String _base="";
	private String _login="";
	private String _pwd="";
	private Boolean _SslEnabled=false;
	private int _lastErr=0;
	
	
	private String _lastErrorStr;
	private Connection _connexion=null;

	/**
	 * Retourner la connexion, null si fermé.
	 */
	public Connection getConnection() {
		return this._connexion;
	}
	
	/**
	 * Retourner le dernier message d'erreur.
	 */
	public String getLastError() { return this._lastErrorStr;}

	/**
	 * Retourner le code d'erreur.
	 */
	public int getError() { return this._lastErr;}

	/**
	 * Creer une instance BddCnx avec le driver par défaut(MySql.com.mysql.cj.jdbc.Driver).
	 * @param host host et le port ex:localhost:3306
	 */
	public BddCnx(String host) {
		init(host, DRIVER_MYSQL_JDBC);
	}
	
	/**
	 * Creer une instance BddCnx pour une base en utilisant un driver.
	 * @param host host et le port ex:localhost:3306
	 * @param driver com.mysql.cj.jdbc.Driver
	 */
	public BddCnx(String host, String driver) {
		init(host, driver);
	}
	
	
	private void init(String host, String driver) {
		this._host = host;
		if (driver!=null)
			this._driver = driver;
		else 
			this._driver = DRIVER_MYSQL_JDBC;
		
		try {
			// Loading the class registers the driver. A failure is only printed and shows up later
			// as an SQLException in open.
			Class.forName(_driver).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	// --------------------------------------------------------------
	/**
	 * Ouvrir la base de donnée.
	 * @param pSslEnabled : True si on active le mode certificate.
	 * @param ACKeystorePath : Chemin du keystore contenant les certificats AC
	 * @param ACKeystorePwd : mot de passe du keystore
	 * @return True si la base est ouverte.
	 */
	public boolean open(String base,String login,String pwd,Boolean pSslEnabled,String ACKeystorePath,String ACKeystorePwd,String ServerTimeZone, String AdditionnalsParams) {
		this._lastErrorStr="";
		
		// "1=1" permet d'ajouter chaque paramètre suivant avec '&'
		var url = DRIVER_URL+this._host+"/"+base+"?"+"1=1";
		// A null pSslEnabled throws when unboxed. VERIFY_CA needs both keystore path and password;
		// otherwise REQUIRED encrypts without checking the server certificate. With SSL off no
		// sslMode is sent.
		if (pSslEnabled) {
			if (ACKeystorePath!=null && !ACKeystorePath.isEmpty() && ACKeystorePwd!=null && !ACKeystorePwd.isEmpty()) {	
				url +="&sslMode=VERIFY_CA";
				url += "&trustCertificateKeyStoreUrl=file:"+ACKeystorePath;
				url += "&trustCertificateKeyStorePassword="+ACKeystorePwd;
			} else 
				url += "&sslMode=REQUIRED";
			
		}
		
		if (!ServerTimeZone.isEmpty())
			url += "&serverTimezone="+ServerTimeZone;
		// Appended without a separator, so it must start with '&'. Both this string and
		// ServerTimeZone must be non-null.
		if (!AdditionnalsParams.isEmpty())
			url += AdditionnalsParams;
		
		// Si on est déjà connecté
		if (this.isOpened()) {
			
			// Only base, login and password are compared, so a call that differs only in SSL,
			// keystore, time zone or extra parameters returns true and keeps the existing
			// connection.
			if (base.compareTo(this._base)==0 && login.compareTo(this._login)==0 && pwd.compareTo(this._pwd)==0) {
				return true;
			} else
				this.close();

		}
		
		// on stocke les paramètres en vue de la reconnexion
		this._base=base;this._login=login;this._pwd=pwd;this._SslEnabled=pSslEnabled;
		
		// ouverture de la base
		try {
			// Masks the value after any "Password=" key, in any case, up to the next '&'.
			LoggerFactory.getLogger(this.getClass()).info("data base connexion: " + url.replaceAll("(?i)(Password=)[^&]*", "$1***"));
			this._connexion = DriverManager.getConnection(url,this._login,this._pwd);
			this._url=url;
			return true;
		} catch (SQLException e) {
			this._lastErrorStr="Can't open database: "+url+"\n"+e.getMessage();
		}
		return false;
	}
	
	/**
	 * Fermer la base.
	 */
	public void close() {		
		if (this.isOpened()) {
			try {
				this._connexion.close();
			} catch (SQLException e) {
			}
		}
		// Cleared even when close failed, so isOpened then reports false.
		this._connexion=null; // on laisse le GC
	}
	

	// ---------------------------------------------------------------
	/**
	 * 
	 * @return True si la base est ouverte.
	 */
	public boolean isOpened() {

		try {
			if (this._connexion==null)
				return false;
			else
				return !this._connexion.isClosed();

		} catch (SQLException e) {
			// A failing state check counts as closed.
			this._lastErrorStr="Can't get connexion state:"+this._url+"\n"+e.getMessage();
		}
		return false;
	}
}
