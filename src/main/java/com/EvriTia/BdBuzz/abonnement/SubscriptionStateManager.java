/*
 * Lazily created singleton that reads a series' saved state, a JSON object kept in private shared
 * preferences under "mtsState_" plus the series id. If the object holds a KNeedToMaj label,
 * loadState removes each entry keyed by a label that comes after that label in the series' sorted
 * items. It then drops the marker and writes the trimmed object back before returning it.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.content.Context;
import android.content.SharedPreferences;

import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.model.Score;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.util.AppContextHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionStateManager {
    private static SubscriptionStateManager _instance;

    static public SubscriptionStateManager getInstance(){
        if(_instance == null)
            _instance = new SubscriptionStateManager();

        return _instance;
    }

    public JSONObject loadState(Serie item){
        Context context = AppContextHolder.getInstance().getContext();

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preferenceReadedManagerKey), Context.MODE_PRIVATE);

        // A missing key yields "{}", an empty object with no marker, so nothing is rewritten.
        String jsonStr = prefs.getString("mtsState_" + item.idSerie, "{}");
        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String needMaj = null;
        if(obj.has("KNeedToMaj")){
            try {
                needMaj =  obj.getString("KNeedToMaj");
            } catch (JSONException e) {}

            if(needMaj != null)
            {
                //le fichier a besoin d'un refresh, on défini les items comme non lu à partir de cet id
                if(needMaj.length() > 0){
                    ArrayList<Score> scores = item.buildSortedItems();

                    boolean hasFound = false;
                    // Example: with sorted labels A, B, C and D and marker B, A and B are kept and
                    // C and D are removed. A marker that matches no label removes nothing.
                    for (int i = 0; i < scores.size(); i++) {
                        Score score = scores.get(i);
                        //On cherche l'élément à partir du quel il faut refresh
                        if(needMaj.compareTo(score.label) == 0)
                            hasFound = true;
                        else if(hasFound) //Un élément est non lu, on le supprime de la liste
                            obj.remove(score.label);
                    }
                }
                obj.remove("KNeedToMaj");

                SharedPreferences.Editor e = prefs.edit();
                e.putString("mtsState_" + item.idSerie, obj.toString());
                // commit writes synchronously and returns only after the preferences file is
                // saved.
                e.commit();
            }
        }
        return obj;
    }
}
