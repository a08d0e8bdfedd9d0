package com.EvriTia.BdBuzz;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.ui.dialog.ErrorDialog;
import app.util.strings.StringHelper;

/**
 * Static helpers that resolve storage locations from AppSettings.sdStock, plus null-tolerant map
 * and list lookups, string comparison, HMAC signing and recursive delete.
 */
public class StorageUtils {

    
    
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------
    // ---                                                                     ----------
    // ---                           Fonctions de stockage                     ----------
    // ---                                                                     ----------
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------

    
    
        
        
        /**
         * Génère un fichier dans le stockage local ou dans le dossier racine de la
         * carte SD en fonction des préférences utilisateurs.
         * 
         * @param mContext # Activity répondant à la requête.
         * @param dir # String du nom du fichier ou répertoire dans le dossier racine de
         *            l'application.
         * @return File # retourne un objet File virtuel, ou null si la carte SD
         *         choisie n'est pas disponible.
         */
        public static File getStorageFile(Activity mContext, String dir) {
            // Stays null when SD mode is chosen but external storage is not mounted. The error
            // dialog is shown instead and callers must handle null. Nothing is created on disk
            // here.
            File f = null;
            if (AppSettings.sdStock == true) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    f = new File(getStorageRoot(mContext), dir);
                } else {
                    final ErrorDialog dialog2 = new ErrorDialog(mContext, "Vous avez choisi le mode de stockage carte SD mais celle-ci n'est pas disponible", "Vérifiez que votre appareil n'est pas connecté à un ordinateur en mode lecture de disque / stockage de masse");
                    dialog2.setTitle("Erreur :");
                    dialog2.show();
                }
            } else {
                // Private app directory "BdBuzz" from getDir, which the platform creates if it is
                // missing. This is used whenever sdStock is false.
                f = new File(mContext.getDir("BdBuzz", Context.MODE_PRIVATE), dir);
            }
            return f;
        }
        
        
        
        /**
         * Génère un dossier dans le stockage local ou dans le dossier racine de la
         * carte SD en fonction des préférences utilisateurs, et le crée s'il
         * n'existe pas encore.
         * 
         * @param mContext  Context requesting the action.
         * @param dir The String of the name of the folder in the root folder of the
         *            application.
         * @return Returns a File object that links to the folder, or null if the
         *         chosen SD card is not available.
         */
        public static File getStorageDir(Context mContext, String dir) {
            File f = null;
            if (AppSettings.sdStock == true) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    f = new File(getStorageRoot(mContext), dir);
                } else {
                    final ErrorDialog dialog2 = new ErrorDialog(mContext, "Vous avez choisi le mode de stockage carte SD mais celle-ci n'est pas disponible", "Vérifiez que votre appareil n'est pas connecté à un ordinateur en mode lecture de disque / stockage de masse");
                    dialog2.setTitle("Erreur :");
                    dialog2.show();
                }
            } else {
                f = new File(mContext.getDir("BdBuzz", Context.MODE_PRIVATE), dir);
            }
            // Skipped when f is null, so mkdirs is never called on null. The mkdirs result is
            // ignored, so the returned folder may still not exist.
            if (f != null && !f.exists()) {
                f.mkdirs();
            }
            return f;
        }
        
    
        
        

        /**
         * Genère le chemin absolu d'un fichier, selon que l'utilisateur à choisi le
         * stockage sur carte SD ou non.
         * 
         * @param relativePath # String représentant le path relatif du fichier dont
         *            lequel on veut le path absolu.
         * @return String # String de path renvoyé, ou null si la carte SD n'est pas disponible.
         */
        public static String getStoragePath(String relativePath, Context c) {
            String outString = null;
            if (AppSettings.sdStock == true) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Plain concatenation with no separator, so relativePath must start with "/".
                    // For example, a root of "/sdroot" plus "/a.jpg" gives "/sdroot/a.jpg".
                    outString = getStorageRoot(c)+relativePath;
                    
                } else {
                    final ErrorDialog dialog2 = new ErrorDialog(c, "Vous avez choisi le mode de stockage carte SD mais celle-ci n'est pas disponible", "Vérifiez que votre appareil n'est pas connecté à un ordinateur en mode lecture de disque / stockage de masse");
                    dialog2.setTitle("Erreur :");
                    dialog2.show();
                }
            } else {
                // Same concatenation rule as the SD branch: relativePath needs its leading "/".
                outString = c.getDir("BdBuzz", Context.MODE_PRIVATE).getAbsolutePath()+relativePath;
            }
            return outString;
        }

        
        
            /**
             * Uses reflection on StorageManager.getVolumeList and
             * StorageVolume.getPath/isRemovable. Returns the path of the first volume whose
             * removable flag equals isRemovable. Returns null if none matches or any reflective
             * step fails; failures are only printed.
             */
            private static String findStorageVolumePath(Context p, boolean isRemovable) {
                StorageManager mStorageManager = (StorageManager) p.getSystemService(Context.STORAGE_SERVICE);
        
                // Trouver les class StorageVolume et ses fonction getPath/isRemoveable
                try {
                    Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                    Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
                    Method getPath = storageVolumeClazz.getMethod("getPath");
                    Method isRemovableMeth = storageVolumeClazz.getMethod("isRemovable");
                    Object result = getVolumeList.invoke(mStorageManager);
                    final int length = Array.getLength(result);
                    for (int i = 0; i < length; i++) {
                        Object storageVolumeElement = Array.get(result, i);
                        String path = (String) getPath.invoke(storageVolumeElement);
        
                        // The reflective result is unboxed from Boolean before comparing it with
                        // the requested flag.
                        if (isRemovable == (Boolean) isRemovableMeth.invoke(storageVolumeElement)) {
                            return path;
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return null;
            }
        
        
        /**
         * Calcule la signature HMAC-SHA1 du message, encodée en hexadécimal.
         */
        public static String computeHmacSha1(String message) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
            // The 20-byte HMAC-SHA1 becomes 40 lowercase hex characters, hashed over the UTF-8
            // bytes of both key and message.
            String result = null;
            String hex = "";
            String key = "HMAC_KEY_PLACEHOLDER";
            if (key != null) {
                byte[] keyBytes = key.getBytes("UTF-8");
                SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(signingKey);
                byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));
                for (int i = 0; i < rawHmac.length; i++) {
                    // Adding 0x100 forces three hex digits, so substring(1) keeps the leading
                    // zero. For example, 0x0A gives "10a" then "0a". The & 0xFF turns a negative
                    // byte like -1 into 255, giving "1ff" then "ff".
                    hex = StringHelper.newBuilder(hex).append(Integer.toString((rawHmac[i] & 0xFF) + 0x100, 16).substring(1)).toString();
                }
                
                result = new String(hex);
            }
            return result;
        }
        
        
        
        /**
         * Permer d'obtenir la racine du stockage, que ce soit ou non la carte
         *  SD.
         * @return      String du chemin absolu du stockage racine.
         */
        public static String getStorageRoot(Context p)
        {
                String res = null;
                // Prefers a removable volume and falls back to a non-removable one.
                String strSDCardPath = findStorageVolumePath(p, true);
                if (strSDCardPath == null) {
                    strSDCardPath = findStorageVolumePath(p, false);
                }
                
                // Si l'un des deux à réussi
                if (strSDCardPath != null) {
                    
                    // Trim
                    strSDCardPath = strSDCardPath.trim();
                    
                    // Trouver la liste des dossiers de fichiers externes de l'application
                    File[] allOTGFiles = ContextCompat.getExternalFilesDirs(p, null);
                    
                    // Parcourir tous les fichiers
                    for (File f : allOTGFiles) {
                        
                        // S'il n'est pas nul
                        if (f != null) {
                            
                            // Récupérer son chemin absolu
                            String abs = null;
                            abs = f.getAbsolutePath().trim();
                            
                            // S'il n'est pas nul
                            if (abs != null) {
                                
                                // Et qu'il se trouve sur le volume trouvé
                                if (abs.startsWith(strSDCardPath)) {
                                    
                                    // Et qu'on peut read / write
                                    if (f.canRead() && f.canWrite()) {
                                        
                                        // Retourner son path
                                        return abs;
                                    }
                                }
                            }
                        }
                    }
                }
                
                // Used when reflection found no volume, or none of the app directories on it is
                // both readable and writable.
                res = Environment.getExternalStorageDirectory().getAbsolutePath();
                
                // Renvoyer le root storage
                return res;
            
        }

        
        
        
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------
    // ---                                                                     ----------
    // ---                           Fonctions diverses de helper              ----------
    // ---                                                                     ----------
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------
        
        
        
        /**
         * Obtient une valeur d'une hashMap.
         * 
         * @param dataList # HashMap<String,String> de la premiere dimension.
         * @param key   # String de la clé dont la valeur est recherchée.
         * @return Object # Object de la valeur correspondante à la clé
         *         demandée.
         */
        public static Object getMapValue(
                HashMap dataList, String key) {
            // Returns null for a null map, a missing key, or a key mapped to null.
            Object outObject = null;
            
            // Vérifier que la dataList n'est pas nulle
            if (dataList != null) {

                // Si elle contient la clé demandée
                if (dataList.containsKey(key)) {

                    // Obtenir la valeur de cette position
                    outObject = dataList.get(key);
                }
            }

            // Retourner la valeur obtenu
            return outObject;
        }
        
        
        
        /**
         * Est-ce que les deux string sont égales. Retourne faux si
         * la première string est nulle.
         * 
         * @param one           String première à comparer
         * @param two           String seconde à comparer
         * @return booelan      true si les 2 string sont égales
         */
        public static boolean safeEquals(String one, String two)
        {
                // A null first string gives false. A non-null first string with a null second one
                // also gives false.
                if (one == null) return false;
                if (!one.equals(two)) return false;
                return true;
        }
        
        
        
        /**
         * Retourne la valeur de la clé demandée dans la HashMap à la position
         * demandée de la List fournie, sinon si la liste est nulle, trop petite
         * ou sans cette clé, retourne null.
         * 
         * @param inputList     La list positionnelle.
         * @param index         L'index 
         * @param object        La clé recherchée.
         * @return              L'Object voulu.
         */
        public static Object getListMapValue(ArrayList inputList, int index, String object) {
            if (inputList == null) return null;
            if (index >= inputList.size()) return null;
            if (index < 0) return null;
            // After the bounds checks, the element must be a HashMap, or the cast throws
            // ClassCastException.
            if (((HashMap)inputList.get(index)).containsKey(object))
            return ((HashMap)inputList.get(index)).get(object);
            else
                return null;
        }
        
        
        
        /**
         * Supprime récursivement un dossier.
         * 
         * @param file # File dossier à supprimer.
         */
        public static void deleteRecursively(File file) {
            // A missing path is a no-op. For a plain file, listFiles returns null, so nothing is
            // deleted.
            if (file.exists() == false) return;
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    if (subFile.isDirectory()) {
                        deleteRecursively(subFile);
                    } else {
                        boolean deleted = subFile.delete();
                        if (deleted == false) {
                            Log.e("Mettan", "Erreur rmdir_r : Le recursif a erreur sur un file.delete == false");
                        }
                    }
                }
                // The directory is deleted last because File.delete fails on a non-empty
                // directory. Failures are only logged, never thrown.
                boolean deleted = file.delete();
                if (deleted == false) {
                    Log.e("Mettan", "Erreur rmdir_r : Le recursif a erreur sur un file.delete == false");
                }
            }
        }
        
        

}
