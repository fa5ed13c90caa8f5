/*
 * Turns an encoded database connection string into connection settings that callers read back
 * through getters. The string returned by GestMdpPmf.decodeBddCnx is split on semicolons, and each
 * key=value field is stored in its matching field. Fields the parser does not recognise are
 * collected as URL query text. When SSL is requested it also builds JKS keystore files from PEM
 * certificates in the temporary directory, and finalize later deletes the CA keystore file.
 */
package com.dallavio.utils.bdd;

import com.dallavio.commun.gestmdppmf.GestMdpPmf;
import com.dallavio.utils.UtilsFile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BddCnxParser {
	
	/**
	 * Directory passed to UtilsFile.FileCreateTemp for every keystore file this parser writes.
	 */
	String vcTmpDirectory="";
	static Logger logger = LoggerFactory.getLogger(BddCnxParser.class);
	
	String vchost=null;
	
	public String gethost() { return vchost;}
	public String getBaseName() { return vcBaseName;}
	public String getUser() { return vcUser;}
	public String getPass() { return vcPass;}
	public Boolean getSslEnable() { return vcSslEnable;}
	
	public String getAcTrustKeyStorePath() { return vcAcTrustKeyStorePath;}
	
	String vcBaseName= "";
	String vcUser= "";
	String vcPass= "";
	String vcSsl = "";
	Boolean vcSslEnable = false;
	
	String vcAcTrustPemPath = "";
	String vcAcTrustKeyStorePath = "";
	/**
	 * Both generated keystores are stored with this password; getVcAcTrustPemPwd exposes it so a
	 * caller can open the CA keystore.
	 */
	String vcAcTrustPemPwd = "KEYSTORE_PASSWORD";
	String vcCertPemPath = "";
	String vcCertPemPwd = "";
	String vcCertKeyStorePath = "";
	String vcServerTimeZone = "";
	
	String vcAdditionnalsParams= "";
	
	public String getServerTimeZone() {return vcServerTimeZone; }
	public String getVcAcTrustPemPwd() {return vcAcTrustPemPwd; }
	public String getAdditionnalsParams() {return vcAdditionnalsParams;}
	
	public BddCnxParser(String pTmpDirectory) {
		vcTmpDirectory = pTmpDirectory;	
	}
	
	@Override
	protected void finalize() {
		if (!this.vcAcTrustKeyStorePath.isEmpty())
			try {
				Files.delete(Paths.get(this.vcAcTrustKeyStorePath));
			} catch (IOException e) {
				e.printStackTrace();
			}		
	}

	/**
	 * Returns true only when decoding, every keystore build and the final completeness check all
	 * succeed; on failure, fields already parsed keep their values.
	 */
	public boolean peParseCnxString(String cnxString) {
		logger.info("[BDD > --- init connexion");
		if (cnxString == null) {
			logger.warn("cnxBase: La chaine de connexion est vide");
			return false;
		}
		String[] params = null;
		try {
			params = GestMdpPmf.decodeBddCnx(cnxString).split(";");
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.warn("cnxBase: Erreur de décodage de la chaine de connexion chiffrée");
			return false;
		}
		
		// Rejects fewer than four fields early; the check at the end then requires host, base,
		// user and pass to be non-empty.
		if (params.length < 4) {
			logger.warn("cnxBase: La chaine de connexion est incorrecte");
			return false;
		}

		String keystoreFile = "";
		if (Arrays.asList(params).contains("ssl=1")) this.vcSslEnable = true; // ssl=1 vaut aussi pour un ssl-ca placé avant
		// Fields are matched by prefix, and the value is the text after the first '=':
		// "host=db:3306" gives "db:3306", while a field with no '=' gives indexOf -1, plus one is
		// 0, so the whole field is kept.
		for (String str : params) {
			if (str.startsWith("host")) {
				vchost = str.substring(str.indexOf("=") + 1);
			} else if (str.startsWith("base")) {
				vcBaseName = str.substring(str.indexOf("=") + 1);
			} else if (str.startsWith("user")) {
				vcUser = str.substring(str.indexOf("=") + 1);
			} else if (str.startsWith("pass")) {
				vcPass = str.substring(str.indexOf("=") + 1);
			} else if (str.startsWith("ssl=")) {
				this.vcSsl = str.substring(str.indexOf("=") + 1);
			} else if (str.startsWith("serverTimezone")) {
				vcServerTimeZone = str.substring(str.indexOf("=") + 1);
			} else if (str.startsWith("ssl-ca")) {
				this.vcAcTrustPemPath = str.substring(str.indexOf("=") + 1);
				// A CA keystore is built only when ssl=1 appears somewhere in the string and the
				// PEM path is non-empty.
				if (this.vcSslEnable && !this.vcAcTrustPemPath.isEmpty()) {
					// creer le keystore depuis le certificat
					// configurer : acKeystorePath
					
					try {
						// create the keystore file:
						keystoreFile = UtilsFile.FileCreateTemp(vcTmpDirectory,"",10,"jks");

					    // Any file already at the temporary path is removed before the keystore is
					    // written there.
					    if (Files.exists(Paths.get(keystoreFile)))
					        Files.delete(Paths.get(keystoreFile));

					    logger.warn("création du keystore");

						// loading pem certificate:
					    if (Files.exists(Paths.get(this.vcAcTrustPemPath))) {
							
							// Create a KeyStore object for the JKS keystore:
							KeyStore keystore = KeyStore.getInstance("JKS");
							// load(null) initialises an empty keystore, which must happen before
							// entries can be added.
							keystore.load(null);
							
							// Define the input stream to the Certificate Authority (CA) file:
							InputStream certInput =  new FileInputStream(this.vcAcTrustPemPath);
							
							// Generate an X509Certificate object based on that Certificate Authority file:
							CertificateFactory cf = CertificateFactory.getInstance ("X.509");
							Collection<? extends Certificate> certificateChainCollection = cf. generateCertificates(certInput);

		
							
							// Each certificate in the PEM file gets its own alias, ca0, ca1 and so
							// on, so every certificate in a chain file is kept.
							int indexCa = 0;
							Iterator<? extends Certificate> chainIterator = certificateChainCollection . iterator ();
							while  ( chainIterator . hasNext ()) {
								keystore.setCertificateEntry ("ca"+indexCa , chainIterator . next ());
								indexCa++; 
								}
							
							FileOutputStream ostream = new  FileOutputStream(keystoreFile);
							keystore.store(ostream, this.vcAcTrustPemPwd.toCharArray());
							certInput.close();
							ostream.close();
							
							// The path is recorded only after a successful store, so a failed
							// build leaves it empty.
							this.vcAcTrustKeyStorePath  = keystoreFile;
							
						} else {
							logger.warn("Impossible de trouver le certificat Trust " + this.vcAcTrustPemPath);
							return false;
						}
							
					} catch (Exception e) {
						logger.warn("Fail to create ACTrustedKeystore for Bdd connexion : " + e.getMessage());
						return false;
					}
					
				}

			} else if (str.startsWith("ssl-cert=")) {	
				this.vcCertPemPath = str.substring(str.indexOf("=") + 1);
			} else if (str.startsWith("ssl-key=")) {	
				this.vcCertPemPwd = str.substring(str.indexOf("=") + 1);
			} else {
				// An unrecognised field gets a leading '&', so "useUnicode=true" becomes
				// "&useUnicode=true" and can be appended directly to a URL query.
				vcAdditionnalsParams+="&"+str;			
			}				
		}
		
		// conversion du certificat client pem en Jks
		if (!vcCertPemPath.isEmpty()) {
			// The client certificate file is converted the same way whenever a path was given,
			// whatever the ssl flag says, and its keystore path goes to vcCertKeyStorePath.
			try {

				keystoreFile = UtilsFile.FileCreateTemp(vcTmpDirectory,"",10,"jks");
				
			    if (Files.exists(Paths.get(keystoreFile)))
			        Files.delete(Paths.get(keystoreFile));
			    
			    logger.warn("création du keystore");
			    
				// loading pem certificate:
			    if (!Files.exists(Paths.get(this.vcCertPemPath))) {
					logger.warn("Impossible de trouver le certificat client " + this.vcCertPemPath);
					return false;
			    }
				// Create a KeyStore object for the JKS keystore:
				KeyStore keystore = KeyStore.getInstance("JKS");
				keystore.load(null);
				
				// Define the input stream to the client certificate file:
				InputStream certInput = new FileInputStream(this.vcCertPemPath);
				
				// Generate X509Certificate objects based on that client certificate file:
				CertificateFactory cf = CertificateFactory.getInstance ("X.509");
				Collection<? extends Certificate> certificateChainCollection = cf. generateCertificates(certInput);

	
				
				int indexCa = 0;
				Iterator<? extends Certificate> chainIterator = certificateChainCollection . iterator ();
				while  ( chainIterator . hasNext ()) {
					keystore.setCertificateEntry ("ca"+indexCa , chainIterator . next ());
					indexCa++; 
					}
				
				FileOutputStream ostream = new  FileOutputStream(keystoreFile);
				keystore.store(ostream, this.vcAcTrustPemPwd.toCharArray());
				certInput.close();
				ostream.close();
				
				this.vcCertKeyStorePath  = keystoreFile;
					
			} catch (Exception e) {
				logger.warn("Fail to create Client Keystore for Bdd connexion : " + e.getMessage());
				return false;
			}			
			
		}
		
		
		// vchost is the only field that starts as null, so it is the only one that needs a null
		// check.
		if (vchost == null || vchost.isEmpty() || vcBaseName.isEmpty() || vcUser.isEmpty() || vcPass.isEmpty()) {
			logger.warn("Chaine de connexion incomplète");
			
			return false;
		}
		
		return true;
	}
}
