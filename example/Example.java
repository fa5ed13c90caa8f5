// Exemple d'utilisation : lire la chaîne de connexion chiffrée d'un fichier INI,
// ouvrir la base avec ses valeurs et afficher la version du serveur.
// java -cp "target/classes:target/dependency/*" example/Example.java example/example.ini
import com.dallavio.utils.IniFile;
import com.dallavio.utils.bdd.BddCnx;
import com.dallavio.utils.bdd.BddCnxParser;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Example {

	public static void main(String[] args) throws SQLException {
		// The INI path is the only argument; args[0] is read before any check.
		IniFile ini = new IniFile(args[0]);
		if (ini.getLastError() != IniFile.OK) {
			System.err.println("Impossible de lire " + args[0] + " (erreur " + ini.getLastError() + ")");
			System.exit(1);
		}

		// Déchiffrer et découper la chaîne de connexion
		BddCnxParser parser = new BddCnxParser(ini.getParam("bdd", "tmp"));
		// The bdd/tmp value is the directory handed to the parser; the cnx value is the encrypted
		// string, and false means it could not be used.
		if (!parser.peParseCnxString(ini.getParam("bdd", "cnx"))) {
			System.err.println("Chaine de connexion incorrecte");
			System.exit(1);
		}

		BddCnx bdd = new BddCnx(parser.gethost());
		if (!bdd.open(parser.getBaseName(), parser.getUser(), parser.getPass(), parser.getSslEnable(),
				parser.getAcTrustKeyStorePath(), parser.getVcAcTrustPemPwd(), parser.getServerTimeZone(), parser.getAdditionnalsParams())) {
			System.err.println(bdd.getLastError());
			System.exit(1);
		}
		try (ResultSet rs = bdd.getConnection().createStatement().executeQuery("SELECT VERSION()")) {
			// SELECT VERSION() always yields one row, so next() is not tested.
			rs.next();
			System.out.println("Version du serveur : " + rs.getString(1));
		}
		bdd.close();
	}
}
