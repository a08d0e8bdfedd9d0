package com.EvriTia.BdBuzz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;

import app.util.strings.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * All state is static and shared; each new instance replaces the context, schema helper and open
 * helper that every static method uses.
 */
public class BuzzDatabase {
	private static SQLiteDatabase writableDb;
	private static BookDatabaseHelper dbHelper;
	private static Context context;
	private static DatabaseSchema queryHelper;
	private static SQLiteDatabase izneoDb;
	
	/** Database Constructor */
	public BuzzDatabase(Context context) {
		BuzzDatabase.context = context;
		queryHelper=new DatabaseSchema();
		dbHelper = new BookDatabaseHelper(this,context,queryHelper.tableDefinitions,"BDbuzzDB");
	}
	
	/**
	 * Probes Album for the perso1 column and upgrades the schema when it is missing. The column
	 * set is known even when Album holds no rows.
	 */
	private static void checkAlbumSchema(){
		if (!writableDb.isOpen()) {
			writableDb = dbHelper.getWritableDatabase();
		}
		Cursor c = writableDb.rawQuery("SELECT * FROM Album LIMIT 1", null);
		if (c != null) {
			try{
				c.getColumnIndexOrThrow("perso1");

			}
			catch (Exception e) {
				// no such columns -> DBUpgrade
				dbHelper.upgradeSchema(writableDb);
			}
		}
		if(c != null)
			c.close();
	}

	
	public static void closeDatabase(){
		writableDb.close();
	}
	
	/**
	 * Methode pour supprimer des lignes de la table
	 * tableName : le nom de la table
	 * values : un tableau de string contenant le nom du champ et la valeur du champ 
	 * return : un message avec le nombre de lignes supprimees, ou un message d'erreur
	 */
	public static String deleteRows(String tableName, String[] values){
		if (writableDb.isOpen() == false){
			openDatabase();
		}
		// values must be exactly {column, value}. The column is concatenated into the clause and
		// the value is bound.
		if(values.length != 2){
			return "Erreur : String[] values mal rempli. [values[0] = champ, values[1] = valeur]";
		}
		
		return "Nombre de champ supprimes dans la table " + tableName + " : " + 
				writableDb.delete(tableName, values[0] + "=?", new String[]{values[1]});
	}
	
	
	/**
	 * Returns one {name, value} pair per Perso row, ordered by id, or null when the query yields
	 * no cursor.
	 */
	public static ArrayList getPersoList() {
		checkAlbumSchema();
		if (!writableDb.isOpen()) {
			openDatabase();
		}
		ArrayList<String[]> retval = new ArrayList<String[]>();
		
		// on cherche s'il y a des personnages dans la table Perso.
		// getCount() > 0 => des persos, getCount() == 0 => rien
		Cursor c = writableDb.rawQuery("SELECT * FROM Perso ORDER BY id", null);
		// An empty Perso table is seeded with ids 0 to 4, which is the range setPersoName and
		// setPersoValue accept.
		if (c == null)
			return null;
		else if(c.getCount() == 0){
			// s'il n'y a pas de persos, on entre des persos vides par défaut,
			// puis on refait la requête.
			if(writableDb.isOpen() == false){
				openDatabase();
			}
			writableDb.execSQL("INSERT INTO Perso ('id', 'name', 'value') VALUES (0, 'perso1', '1')");
			writableDb.execSQL("INSERT INTO Perso ('id', 'name', 'value') VALUES (1, 'perso2', '1')");
			writableDb.execSQL("INSERT INTO Perso ('id', 'name', 'value') VALUES (2, 'perso3', '1')");
			writableDb.execSQL("INSERT INTO Perso ('id', 'name', 'value') VALUES (3, 'perso4', '1')");
			writableDb.execSQL("INSERT INTO Perso ('id', 'name', 'value') VALUES (4, 'perso5', '1')");
			c.close();
		
			c = writableDb.rawQuery("SELECT * FROM Perso ORDER BY id", null);
		}
		if (c.moveToFirst()) {
			do {			
				// Columns 1 and 2 are read by position, so this relies on the Perso column order
				// id, name, value.
				String[] r = {c.getString(1), c.getString(2)};
				retval.add(r);
			} while (c.moveToNext());
		}
		c.close();
		return retval;
	}
	
	/**Returns the SQLiteDatabase, and pre-checks that the Album table is up-to-date before returning */
	public static SQLiteDatabase getDatabase(){
		checkAlbumSchema();
		return writableDb;
	}
	
	public static Cursor getAlbumPersos(int idAlbum) {
		checkAlbumSchema();
		if (writableDb.isOpen() == false){
			openDatabase();
		}
		Cursor c = null;
		// A negative id yields null instead of a cursor. The caller owns any returned cursor and
		// closes it.
		if (idAlbum > -1) {
			c = writableDb.rawQuery("SELECT perso1, perso2, perso3, perso4, perso5 FROM Album WHERE id = ?",
					new String[] {StringHelper.concatInt("",idAlbum)});
		}
		return c;
	}
	
	/**
	 * Methode pour inserer une ligne dans la table
	 * tableName : le nom de la table
	 * values : un hashMap qui contient pour chaque cle la valeur a inserer
	 * return : un message de reussite ou d'echec de l'insertion
	 */
	public static String insertRow(String tableName, HashMap values){
		if (writableDb.isOpen() == false){
			openDatabase();
		}
		ContentValues cv = new ContentValues();
		// Entries with null values are left out, and every non-null value must be a String or the
		// cast throws.
		for (String key : (Set<String>) values.keySet()) {
			if (values.get(key) != null) {
				cv.put(key, (String) values.get(key));
			}
		}
		// insert returns -1 on failure, and the outcome is reported only as a message string.
		if (writableDb.insert(tableName, null, cv) == -1)
			return "Erreur : Insertion dans la table Auteur echoue";
		return "Insertion dans la table Auteur reussie";
	}
	
	public static void closeIzneoDatabase(){
		if(izneoDb != null){
			izneoDb.close();
		}
	}
	
	/**
	 * Reopens izneoDB under the app's private BdBuzz/DB directory, closing any open handle first.
	 * No create flag is passed, so a missing file throws and false is returned.
	 */
	public static boolean openIzneoDatabase(){
		if (izneoDb != null && izneoDb.isOpen()){
			izneoDb.close();
		}
		try {
			izneoDb = SQLiteDatabase.openDatabase(new File(context.getDir("BdBuzz",Context.MODE_PRIVATE), "DB").getAbsolutePath()+"/izneoDB",null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
		if(izneoDb != null){
			return true;
		}else{
			return false;
		}
	}
	
	public static Cursor queryIzneo(String tableName, String[][] condition, String orderBy, String[] values){
		// When the database is closed, this starts AppSettings.loadIzneoDb and returns null.
		// Callers must handle null and query again later.
		if(izneoDb == null || !izneoDb.isOpen()){
			AppSettings.loadIzneoDb();
			return null;
		}
		return queryHelper.queryTable(izneoDb, tableName, condition, orderBy, values);
	}
	public static void updateIndexes(){	
		// Indexes are created only for SDK 8 and below and dropped otherwise. Each statement has
		// its own try, so an existing or missing index does not stop the others.
		if (MettanTabActivity.sdkVersion <= 8){
			try {
				writableDb.execSQL("CREATE INDEX IDX_AUTEURBALBUM_IDAUTEUR on AUTEURBALBUM (idAuteur)");
			} catch (SQLiteException e) {}
			try {
				writableDb.execSQL("CREATE INDEX IDX_AUTEURBALBUM_IDALBUM on AUTEURBALBUM (idAlbum)");
			} catch (SQLiteException e) {}
			try {
				writableDb.execSQL("CREATE INDEX IDX_ALBUM_IDALBUM on AlBUM (idAlbum)");
			} catch (SQLiteException e) {}
			try {
				writableDb.execSQL("CREATE INDEX IDX_ALBUM_POSSEDE on AlBUM (possede)");
			} catch (SQLiteException e) {}
			try {
				writableDb.execSQL("CREATE INDEX IDX_ALBUM_TYPE on AlBUM (type)");
			} catch (SQLiteException e) {}
			try {
				writableDb.execSQL("CREATE INDEX IDX_ALBUM_IDSERIE on AlBUM (idSerie)");
			} catch (SQLiteException e) {}
		}else{
			try {
				writableDb.execSQL("DROP INDEX IDX_AUTEURBALBUM_IDAUTEUR");
			} catch (SQLiteException e) {}
			try {
				writableDb.execSQL("DROP INDEX IDX_AUTEURBALBUM_IDALBUM");
			} catch (SQLiteException e) {}
			try {
				writableDb.execSQL("DROP INDEX IDX_ALBUM_IDALBUM");
			} catch (SQLiteException e) {}
			try {
				writableDb.execSQL("DROP INDEX IDX_ALBUM_POSSEDE");
			} catch (SQLiteException e) {}
			try {
				writableDb.execSQL("DROP INDEX IDX_ALBUM_TYPE");
			} catch (SQLiteException e) {}
			try {
				writableDb.execSQL("DROP INDEX IDX_ALBUM_IDSERIE");
			} catch (SQLiteException e) {}
		}
	}
	
	
	/**Opens the writable database and checks that the Album table is up-to-date */
	public static void openDatabase(){
		// The schema check reads writableDb, so it must follow getWritableDatabase.
		writableDb = dbHelper.getWritableDatabase();
		checkAlbumSchema();
	}
	
	/**
	* Requête la table pour avoir toutes les colonnes selon un critère
	* tableName : nom d'une table
	* condition : les conditions de la requête
	* return : un Cursor sur les lignes trouvées
	*/
	public static Cursor queryTable(String tableName, String[][] condition){
		if (writableDb.isOpen() == false){
			openDatabase();
		}
		return queryHelper.queryTable(writableDb, tableName, condition, null, null);
	}

	public static Cursor queryTableOrdered(String tableName,
			String[][] condition, String orderBy, String values[]) {
		if (writableDb.isOpen() == false){
			openDatabase();
		}
		return queryHelper.queryTable(writableDb, tableName, condition, orderBy, values);	
	}
	
	public static Cursor rawQuery(String[] values, String query){
		if (writableDb.isOpen() == false){
			openDatabase();
		}
		return writableDb.rawQuery(query, values);
	}
	
	public static void setPersoValue(int id, String name, String value){
		checkAlbumSchema();
		if (writableDb.isOpen() == false){
			openDatabase();
		}
		// Ids outside 0 to 4 and null names are ignored.
		if(name != null && id >= 0 && id < 5){
			ContentValues cv=new ContentValues();
			cv.put("name", name);
			cv.put("value", value);
			updateRows("Perso", cv, "id = "+id, null);
		}
	}
	
	public static void setPersoName(int id, String name) {
		checkAlbumSchema();
		if (writableDb.isOpen() == false){
			openDatabase();
		}
		if(name != null && id >= 0 && id < 5){
			MettanLogger.logError("Nie?");
			name=name.replaceAll("'","'");
			DatabaseUtils.sqlEscapeString(name);
			// The id is concatenated into the SQL and the name is bound as an argument.
			writableDb.execSQL(StringHelper.concatInt("UPDATE Perso SET name = ?  WHERE id=",id), new String[]{name});
		}
	}
	
	/**
	 * Methode pour mettre a jour des lignes de la table
	 * tableName : le nom de la table
	 * values : les valeurs a mettre a jour
	 * where : la clause where
	 * return : le nombre de lignes modifiees
	 */
	public static int updateRows(String tableName,ContentValues values, String where, String values2[]){
		if (writableDb.isOpen() == false){
			openDatabase();
		}
		return writableDb.update(tableName, values, where, values2);
	}
}
