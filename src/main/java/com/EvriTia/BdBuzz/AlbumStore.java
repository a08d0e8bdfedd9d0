package com.EvriTia.BdBuzz;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.Cursor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import app.util.strings.StringHelper;
import com.EvriTia.BdBuzz.util.CoverImageLoader;

/**
 * Classe permetant de prendre un album sous forme de hashmap
 * et de l'enregistrer dans la base de données.
 */
public class AlbumStore {
    
    
    
    /**
     * Construit la hashMap de donnée Album valide à mettre dans la
     * base de données.
     * 
     * @param toStore   HashMap data
     * @param whereStore int du type d'album
     * @return  HashAlbumMap
     */
    private HashMap buildAlbumValues(HashMap toStore, int whereStore) {
        
        /*
         * 
         * Parcourir chacune des cases du tableau de data input et
         * mettre cela dans le album object pour la database.
         */
        HashMap album = new HashMap();

        // Créer le timestamp
        Timestamp d = new Timestamp((long)0);
        // Timestamp(0) is the epoch, so this string is the same on every call for a given default
        // time zone. In UTC it is "1970-01-01 00:00:00".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String myTimestamp = df.format(d);
        
        
        
        // ---------------------------------------
        // ---------------Pre Parsing-------------
        
        
        // Broche
        album.put("broche", (String)StorageUtils.getMapValue(toStore, "broche"));
        
        // Collection
        album.put("collection", (String)StorageUtils.getMapValue(toStore, "collection"));
        
        // Couverture
        album.put("couverture", getFileName((String)StorageUtils.getMapValue(toStore, "couverture")));
        // couvertureURL is never null: a missing value becomes "".
        Object val = StorageUtils.getMapValue(toStore, "couverture");
        if (val != null)val = val.toString(); else val = "";
        album.put("couvertureURL", val);
        
        // Date edited
        album.put("editeur", StringHelper.putAndGet(album, "dateEdited", myTimestamp, toStore, "editeur"));
        
        // Extrait
        album.put("extrait", "false");
        // toStore is modified in place, so callers see these added keys.
        toStore.put("extrait", "false");
        
        // integrale
        String integrale = StringHelper.putAndGet(album, "idSerie", StringHelper.putAndGet(album, "idBdbuzz", StringHelper.putAndGet(album, "idIzneo", StringHelper.putAndGet(album, "idAvecomics", StringHelper.putAndGet(album, "idAlbum", StringHelper.putAndGet(album, "format", toStore.get("format").toString(), toStore, "idalbum"),toStore, "idavecomics"),toStore, "idizneo"),toStore, "idbdbuzz"),toStore, "idserie"),toStore, "integrale");
        // Any value other than "0" becomes "true". The returned value must not be null, or equals
        // throws.
        if (integrale.equals("0")) {
            album.put("integrale", "false");
        } else {
            album.put("integrale", "true");
        }
        
        // isbn
        album.put("isbn", toStore.get("isbn").toString());
        
            // ---------------------------------------
            // ---------------Parsing-------------

        // Tome
        album.put("tome", StringHelper.putAndGet(album, "titre", StringHelper.putAndGet(album, "serieTitre", StringHelper.putAndGet(album, "resume", StringHelper.putAndGet(album, "releaseDate", StringHelper.putAndGet(album, "plancheURL", StringHelper.putAndGet(album, "pages", toStore.get("pages").toString(), toStore, "planche"), toStore, "dl"), toStore, "resume"),toStore, "titreserie"),toStore, "titre"),toStore, "num"));

        // Type
        if (whereStore == 1) {
            // Mapping: 1 papier, 2 numerique, 3 izneo, 4 bdbuzz or izneobybdBuzz, 5 avecomics. Any
            // other value gives "no" in album but "false" in toStore.
            album.put("type", "papier"); toStore.put("type", "papier");
        } else if (whereStore == 2) {
            album.put("type", "numerique"); toStore.put("type", "numerique");
        } else if (whereStore == 3) {
            album.put("type", "izneo"); toStore.put("type", "izneo");
        } else if (whereStore == 4) {
            String tmpBdBuzz = (String)StorageUtils.getMapValue(toStore, "idbdbuzz");
            String tmpIzneo = (String)StorageUtils.getMapValue(toStore, "idizneo");
            // izneobybdBuzz only when idbdbuzz is blank and idizneo is not; every other case under
            // 4 is bdbuzz.
            if (AppUtils.isBlank(tmpBdBuzz) == true && AppUtils.isBlank(tmpIzneo) == false) {
                album.put("type", "izneobybdBuzz");
                toStore.put("type", "izneobybdBuzz");
            } else {
                album.put("type", "bdbuzz");
                toStore.put("type", "bdbuzz");
            }
        } else if (whereStore == 5) {
            album.put("type", "avecomics"); toStore.put("type", "avecomics");
        } else {
            album.put("type", "no"); toStore.put("type", "false");
        }
        
        // Verso
        album.put("verso", getFileName(toStore.get("verso").toString()));
        // "verso" is required; album keeps both the file name and the full URL.
        album.put("versoURL", toStore.get("verso").toString());
        
        // prêt à
        album.put("pretA", "");
        // album's pretA is always empty. toStore gets the "pret" value (cast to String) or "".
        toStore.put("pretA", toStore.containsKey("pret") && toStore.get("pret") != null?(String)toStore.get("pret"):"");
        
        // Possedes et souhaites
        if (whereStore == 6) {
            // whereStore 6 marks a wished album. It also falls into the "no" type branch above.
            // possede_H is written only for owned albums.
            album.put("souhaite", "1");
            toStore.put("souhaite", "1");
            album.put("possede", "0");
        } else {
            album.put("souhaite", "0");
            toStore.put("souhaite", "0");
            album.put("possede", "1");
            toStore.put("possede_H", "1");
        }
        
        
            // ---------------------------------------
            // ---------------Post Parsing-------------

        
        // Le syncid est stocké comme chemin de l'extrait.
        if (toStore.containsKey("syncid") && toStore.get("syncid") != null) {
            // A non-null syncid is copied into pathToExtrait in both maps; otherwise only album
            // gets "".
            album.put("pathToExtrait", (String)toStore.get("syncid"));
            toStore.put("pathToExtrait", (String)toStore.get("syncid"));
        } else {
            album.put("pathToExtrait", "");
        }
        
        return album;
        
        
    }
    
    
    
    
    /**
     * Construire l'author map à enregistrer dans la database.
     * 
     * @param toStore   HashMap
     * @return          HashMap auteur
     */
    private HashMap buildAuthorValues(HashMap toStore) {
        
        /*
         * 
         * Parcourir chacune des cases du tableau de data input et
         * mettre cela dans le auteur object pour la database.
         */
        HashMap auteur = new HashMap();
        
        // Id Auteur
        auteur.put("idAuteur", toStore.get("idauteur").toString());
        
        // Role
        auteur.put("role", StringHelper.putAndGet(auteur, "pseudo", StringHelper.putAndGet(auteur, "prenom", StringHelper.putAndGet(auteur, "photoURL", StringHelper.putAndGet(auteur, "photo", getFileName(StringHelper.putAndGet(auteur, "nom", toStore.get("nom").toString(),toStore, "photo")),toStore, "photo"),toStore, "prenom"),toStore, "pseudo"),toStore, "role"));
        
        return auteur;
        
        
    }
    
    
    
    
    /**
     * Construit la hashMap de donnée SERIE valide à mettre dans la
     * base de données.
     * 
     * @param toStore   HashMap data
     * @return  HashAlbumMap
     */
    private HashMap buildSerieValues(HashMap toStore) {
        
        /*
         * 
         * Parcourir chacune des cases du tableau de data input et
         * mettre cela dans le serie object pour la database.
         */
        HashMap serie = new HashMap();
        
            // ---------------------------------------
            // ---------------Parsing-------------
        
        // Id Serie
        serie.put("idSerie", toStore.get("idserie").toString());
        
        // Titre
        serie.put("titre", StringHelper.putAndGet(serie, "image", StringHelper.putAndGet(serie, "plancheURL", StringHelper.putAndGet(serie, "origine", StringHelper.putAndGet(serie, "info", toStore.get("commentaireserie").toString(),toStore, "origineserie"),toStore, "plancheserie"),toStore, "couverture"),toStore, "titreserie"));
        
        // Nombre d'album
        serie.put("nbAlbum", "1");
        
        return serie;
        
        
    }
    
    
    
    
    /**
     * Sauvegarder l'album dans la base de données.
     * 
     * @param album
     * @param origin
     */
    public void saveAlbum(HashMap album, int origin) {
        
        // Construire la requête sur la série
        String[][] h = new String[1][2];
        // Built first because buildAlbumValues mutates album before the rest of this method reads
        // it.
        HashMap values = buildAlbumValues(album, origin);
        h[0][0] = "idSerie";
        h[0][1] = album.get("idserie").toString();
        // Column index 1 of this cursor is nbAlbum, read below.
        Cursor c2 = BuzzDatabase.queryTableOrdered("Serie", h, null, new String[] { "idserie", "nbAlbum"});
        
        // Si la série n'existe pas encore
        if (c2.getCount() == 0) {
            
            // Créer la serie
            HashMap serieTmp = buildSerieValues(album);
            BuzzDatabase.insertRow("Serie", serieTmp);
            
        } else {
            
            // Sinon, mettre à jour celle-ci
            c2.moveToFirst();
            
            // Obtenir le nombre d'albums précédent
            String info = c2.getString(1);
            
            // Concaténer + 1 sur la previous value
            String resultInfo = StringHelper.newBuilder("").append(Integer.parseInt(info) + 1).toString();
            
            // Update la valeur anterieur
            ContentValues cs = new ContentValues();
            // nbAlbum is stored as text: "3" becomes "4". Integer.parseInt throws
            // NumberFormatException on a non-numeric value.
            cs.put("nbAlbum", resultInfo);
            cs.put("image", album.get("couverture").toString());
            // sqlEscapeString quotes the id, so the where clause stays valid for any id text.
            BuzzDatabase.updateRows("Serie", cs, "idSerie=" + DatabaseUtils.sqlEscapeString(album.get("idserie").toString()), null);
            
        }
        
        // Fermer le cursor déjà
        c2.close();
        
        
            // ---------------------------------------
            // ---------------Auteurs-------------
        
        // Parcourir chacune des cases auteurs pour y effectuer un
        // traitement
        int index = 1;
        // Authors are read from SAuteur1, SAuteur2, ... and stop at the first missing index. An
        // author after a gap is never seen.
        while(album.get("SAuteur"+index) != null) {
            
            // Auteur courant
            HashMap author = (HashMap)album.get("SAuteur"+index);
            
            // Est-ce que l'auteur existe déjà ?
            String[][] x = new String[1][2];
            x[0][0] = "idAuteur";
            x[0][1] = author.get("idauteur").toString();
            Cursor cs = BuzzDatabase.queryTable("Auteur", x);
            
            // S'il n'existe pas
            if (cs.getCount() == 0) {
                
                // On l'ajoute
                HashMap au = buildAuthorValues(author);
                // The Auteur row is inserted once per idAuteur. The AuteurBAlbum link below is
                // inserted on every call, even for an existing author.
                BuzzDatabase.insertRow("Auteur", au);
                
            }
            
            // Dans tout les cas, lier l'auteur à l'album
            HashMap newAuthor = new HashMap();
            newAuthor.put("idAuteur", author.get("idauteur").toString());
            newAuthor.put("idAlbum", album.get("idalbum").toString());
            BuzzDatabase.insertRow("AuteurBAlbum", newAuthor);
            
            // Ajouter au champs informatif de l'album le bon nom + Prenom en fonction du role
            if (author.get("role").toString().equals("Scénariste")) {
                // Only these three roles fill album fields. A later author with the same role
                // overwrites the earlier name.
                values.put("auteur", author.get("prenom").toString()+" "+author.get("nom").toString());
            } else if (author.get("role").toString().equals("Dessinateur")) {
                values.put("illust", author.get("prenom").toString()+" "+author.get("nom").toString());
            } else if (author.get("role").toString().equals("Coloriste")) {
                values.put("coloriste", author.get("prenom").toString()+" "+author.get("nom").toString());
            }
            
            // Fermer le cursor
            cs.close();
            
            // Incrémenter l'index
            index = index + 1;
            
            
        }
        
        // Insérer l'album
        BuzzDatabase.insertRow("Album", values);
        
        // Pré charger l'image de couverture
        CoverImageLoader.preloadImage(album.get("couverture").toString());
        
        // Ajouter l'album à la collection
        AlbumCollection.addAlbumFromMap(album, 0);
        
    }
    
    
    /**
     * Sauvegarder l'album dans la base de données.
     * 
     * @param album
     * @param origin
     * @return HashMap l'album fourni
     */
    public HashMap storeAlbum(HashMap album, int origin) {
        
        // Construire la requête sur la série
        String[][] h = new String[1][2];
        // Same steps as saveAlbum, but also records the cover URL and returns the map instead of
        // adding it to AlbumCollection.
        HashMap values = buildAlbumValues(album, origin);
        h[0][0] = "idSerie";
        h[0][1] = album.get("idserie").toString();
        Cursor c2 = BuzzDatabase.queryTableOrdered("Serie", h, null, new String[] { "idserie", "nbAlbum"});
        
        // Si la série n'existe pas encore
        if (c2.getCount() == 0) {
            
            // Créer la serie
            HashMap serieTmp = buildSerieValues(album);
            BuzzDatabase.insertRow("Serie", serieTmp);
            
        } else {
            
            // Sinon, mettre à jour celle-ci
            c2.moveToFirst();
            
            // Obtenir le nombre d'albums précédent
            String info = c2.getString(1);
            
            // Concaténer + 1 sur la previous value
            String resultInfo = StringHelper.newBuilder("").append(Integer.parseInt(info) + 1).toString();
            
            // Update la valeur anterieur
            ContentValues cs = new ContentValues();
            cs.put("nbAlbum", resultInfo);
            cs.put("image", album.get("couverture").toString());
            BuzzDatabase.updateRows("Serie", cs, "idSerie=" + DatabaseUtils.sqlEscapeString(album.get("idserie").toString()), null);
            
        }
        
        // Fermer le cursor déjà
        c2.close();
        
        
            // ---------------------------------------
            // ---------------Auteurs-------------
        
        // Parcourir chacune des cases auteurs pour y effectuer un
        // traitement
        int index = 1;
        while(album.get("SAuteur"+index) != null) {
            
            // Auteur courant
            HashMap author = (HashMap)album.get("SAuteur"+index);
            
            // Est-ce que l'auteur existe déjà ?
            String[][] x = new String[1][2];
            x[0][0] = "idAuteur";
            x[0][1] = author.get("idauteur").toString();
            Cursor cs = BuzzDatabase.queryTable("Auteur", x);
            
            // S'il n'existe pas
            if (cs.getCount() == 0) {
                
                // On l'ajoute
                HashMap au = buildAuthorValues(author);
                BuzzDatabase.insertRow("Auteur", au);
                
            }
            
            // Dans tout les cas, lier l'auteur à l'album
            HashMap newAuthor = new HashMap();
            newAuthor.put("idAuteur", author.get("idauteur").toString());
            newAuthor.put("idAlbum", album.get("idalbum").toString());
            BuzzDatabase.insertRow("AuteurBAlbum", newAuthor);
            
            // Ajouter au champs informatif de l'album le bon nom + Prenom en fonction du role
            if (author.get("role").toString().equals("Scénariste")) {
                values.put("auteur", author.get("prenom").toString()+" "+author.get("nom").toString());
            } else if (author.get("role").toString().equals("Dessinateur")) {
                values.put("illust", author.get("prenom").toString()+" "+author.get("nom").toString());
            } else if (author.get("role").toString().equals("Coloriste")) {
                values.put("coloriste", author.get("prenom").toString()+" "+author.get("nom").toString());
            }
            
            // Fermer le cursor
            cs.close();
            
            // Incrémenter l'index
            index = index + 1;
            
            
        }
        
        // Insérer l'album
        BuzzDatabase.insertRow("Album", values);
        
        // Read from the input map, so "couverture" must be present there.
        String toCashFile = album.get("couverture").toString();
        
        // couvertureURL is never null here; buildAlbumValues maps a missing cover to "".
        new CoverUrlBuilder().setCoverUrl((String)values.get("couvertureURL"), (String)values.get("idAlbum"));
        
        // Pré charger l'image de couverture
        CoverImageLoader.preloadImage(toCashFile);
        
        // Retourner l'album
        return album;
        
    }
    
    
    
    
    /**
     * Obtient le nom d'un fichier à partir de sont chemin relatif ou absolue.
     * 
     * @param c
     *            # String du chemin.
     * @return String # String du nom du fichier, ou vide si le chemin est null.
     */
    public String getFileName(String c) {
        String f = "";
        if (c != null) {
            // With no "/", lastIndexOf is -1, so the whole string is kept. "a/b/c.jpg" gives
            // "c.jpg", and a trailing "/" gives "".
            f = c.substring(c.lastIndexOf("/") + 1);
            
        }
        
        return f;
    }

}
