// Stand-in de la bibliothèque de mots de passe com.dallavio.commun, qui n'est pas publiée :
// seul le membre appelé par BddCnxParser est là. La chaîne est déchiffrée par CfgPwdCrypt,
// sous la clé de la propriété système gestmdppmf.key (vide si elle n'est pas donnée).
package com.dallavio.commun.gestmdppmf;

import com.dallavio.utils.CfgPwdCrypt;

public class GestMdpPmf {

	// Déchiffrer une chaîne de connexion à la base
	public static String decodeBddCnx(String cnxString) {
		return new CfgPwdCrypt(System.getProperty("gestmdppmf.key", "")).decode(cnxString);
	}
}
