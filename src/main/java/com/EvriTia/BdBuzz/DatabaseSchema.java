/*
 * Holds table names paired with SQLite column definitions for authors, series, albums, the
 * author–album link, custom name/value pairs and saved wishlist searches. It also runs
 * equality-filtered queries against any table of a database that is passed in.
 */
package com.EvriTia.BdBuzz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public class DatabaseSchema
{
	/**
	 * Each entry holds two strings: the table name, then its column and constraint clause, foreign
	 * keys included.
	 */
	String [][]tableDefinitions;
	
	public DatabaseSchema()
	{
		this.tableDefinitions = new String[][]{
		{"Auteur",
			"idAuteur text not null primary key, nom text, photo text, photoURL text, prenom text, pseudo text, role text"},
		{"Serie", 
			"idSerie text not null primary key, etat text, image text, info text, internet text, nbAlbum integer, origine text, plancheURL text, titre text"},
		{"Album", 
			"id INTEGER PRIMARY KEY, idAlbum text not null, "+
			  "idAvecomics text, idIzneo text, idBdbuzz text, idSerie text, auteur text, broche integer, collection text, coloriste text, commentaires text, couverture text, couvertureURL text, cycle text, "+
			  "dateEdited date, dedicace integer, dimension text, editeur text, edition text, EdLimitee integer, EO integer, etat text, extrait integer, format text, genre text, "+
			  "HS integer, illust text, info text, integrale integer, internet text, isbn text, numeriqueFile integer, numeriqueProvider text, pages text, pathToExtrait text, "+
			  "pathToFiles text, planche text, plancheURL text, possede integer, pretA text, prix text, releaseDate date, resume text, serieTitre text, souhaite integer, titre text, tome integer, "+
			  "type text, uid text, verso text, versoURL text, perso1 text, perso2 text, perso3 text, perso4 integer, perso5 blob, "+
			  "FOREIGN KEY(idSerie) REFERENCES Serie(idSerie)"},
		{"AuteurBAlbum",
			"id integer not null primary key, idAlbum text, idAuteur text, "+
			 "FOREIGN KEY(idAlbum) REFERENCES Album(idAlbum), FOREIGN KEY(idAuteur) REFERENCES Auteur(idAuteur)"},
		{"Perso",
			"id INTEGER PRIMARY KEY, name text, value text"},
		{"SearchWishList",
			"name text"}};
	}
	
	/**
	 * Returns a cursor over the columns in what, or over all columns when what is null, sorted by
	 * orderBy. Each where row is a {column, value} pair, and the pairs are joined with and. Values
	 * are pasted into the SQL exactly as given, so callers must quote and escape text themselves.
	 * Example: {{"idSerie","'12'"},{"tome","3"}} gives idSerie='12' and tome=3.
	 */
	public Cursor queryTable(SQLiteDatabase database, String table, String[][] where, String orderBy, String[] what)
	{
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(table);
		
		Cursor result = null;
		
		if (where == null)
		{
			result = queryBuilder.query(database, what, null, null, null, null, orderBy);
		}
		else 
		{
			String fullWhere = "";
			
			fullWhere = new StringBuilder(fullWhere).append(where[0][0])
				       .append("=")
				       .append(where[0][1])
				       .toString();
			
			// Starts at 1 because the first pair is written without a leading and; a where array
			// must hold at least one pair, since where[0] is read first.
			for (int i=1; i!=where.length; i++)
			{	
				fullWhere = new StringBuilder(fullWhere).append(" and ")
				              .append(where[i][0])
				              .append("=")
				              .append(where[i][1])
				              .toString();
			}
			result = queryBuilder.query(database, what, fullWhere, null, null, null, orderBy); 
		}
		return result;
	}
	
}
