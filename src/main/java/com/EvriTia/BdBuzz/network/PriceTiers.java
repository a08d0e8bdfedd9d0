/*
 * Keeps two lookup tables, prices and levels, that map tier codes to numeric strings. They load
 * from SharedPreferences, with built-in JSON defaults when nothing is stored. fetchTiers requests
 * fresh tables; PriceTierCallback writes them to the same preferences file and calls loadTiers,
 * which rebuilds both maps. getPrice and getLevel upper-case the code, look it up and parse the
 * value, returning -1.0 when any step fails. One instance is shared through getInstance.
 */
package com.EvriTia.BdBuzz.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.R;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceTiers {

    /**
     * Raw maps, so each value is cast back to String when read.
     */
    private HashMap prices;
    private HashMap levels;
    /**
     * Kept for the instance's lifetime to open the preferences file and read its name.
     */
    private Context context;

    private static PriceTiers instance;

    public PriceTiers(Context context) {

        this.context = context;
        this.prices = new HashMap();
        this.levels = new HashMap();
        // Loading here makes both maps usable at once, from stored or default values.
        this.loadTiers();
    }

    final void loadTiers() {

        // Same file that preferences() returns, so what the callback writes is what this reads.
        SharedPreferences preferences = this.context.getSharedPreferences(this.context.getString(R.string.preferenceBdbuzzPrixTier), Context.MODE_PRIVATE);

        // Prices
        String pricesValue = preferences.getString("b", "{\"A0\":\"0\",\"A1\":\"0.89\",\"A2\":\"1.79\",\"A3\":\"2.69\",\"A4\":\"3.59\",\"A5\":\"4.49\",\"A53\":\"0.49\",\"A25\":\"0.99\",\"A51\":\"1.99\",\"A52\":\"2.99\",\"A26\":\"3.99\",\"A6\":\"4.99\",\"A7\":\"5.49\",\"A8\":\"5.99\",\"A9\":\"6.99\",\"A10\":\"7.99\",\"A11\":\"8.99\",\"A12\":\"9.99\",\"A13\":\"10.49\",\"A14\":\"10.99\",\"A15\":\"11.99\",\"A16\":\"12.99\",\"A17\":\"13.99\",\"A18\":\"14.49\",\"A19\":\"14.99\",\"A20\":\"15.99\",\"A21\":\"16.99\",\"A22\":\"17.99\",\"A23\":\"18.99\",\"A24\":\"19.99\",\"A27\":\"20.99\",\"A28\":\"21.99\",\"A29\":\"22.99\",\"A30\":\"23.99\",\"A31\":\"24.99\",\"A32\":\"25.99\",\"A33\":\"26.99\",\"A34\":\"27.99\",\"A35\":\"28.99\",\"A36\":\"29.99\",\"A37\":\"30.99\",\"A38\":\"31.99\",\"A39\":\"32.99\",\"A40\":\"33.99\",\"A41\":\"34.99\",\"A42\":\"35.99\",\"A43\":\"36.99\",\"A44\":\"37.99\",\"A45\":\"38.99\",\"A46\":\"39.99\",\"A47\":\"40.99\",\"A48\":\"41.99\",\"A49\":\"42.99\",\"A60\":\"43.99\",\"A61\":\"44.99\",\"A80\":\"7.49\",\"A81\":\"24.49\",\"A82\":\"10.49\",\"A83\":\"14.49\"}");
        // A blank stored value skips this block and leaves the map unchanged.
        if(!AppUtils.isBlank(pricesValue)) {

            try {

                JSONObject json = new JSONObject(pricesValue);
                // The map is cleared only after the text parses as JSON, so malformed stored text
                // keeps the previous entries.
                this.prices.clear();

                Iterator<String> keys = json.keys();
                // Every value is kept in string form; parsing into a number waits until lookup
                // time.
                while(keys.hasNext()) {

                    String key = keys.next();
                    String price = json.getString(key);

                    this.prices.put(key, price);
                }

            } catch(JSONException exc) {
                exc.printStackTrace();
            }
        }

        // Levels
        String levelsValue = preferences.getString("l", "{\"0\":\"-1\",\"L0\":\"0\"}");
        // Same steps as for prices, on preference key l.
        if(!AppUtils.isBlank(levelsValue)) {

            try {

                JSONObject json = new JSONObject(levelsValue);
                this.levels.clear();

                Iterator<String> keys = json.keys();
                while(keys.hasNext()) {

                    String key = keys.next();
                    String level = json.getString(key);

                    this.levels.put(key, level);
                }

            } catch(JSONException exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Only the first call's Context is used; later calls get the same instance whatever Context
     * they pass.
     */
    public static PriceTiers getInstance(Context pContext) {

        if(instance == null) {

            instance = new PriceTiers(pContext);
        }

        return instance;
    }

    public Double getPrice(String salePrice) {

        // -1.0 is returned for a null code, an unknown code, a blank value or a value that is not
        // a number.
        Double price = -1.0;

        if(salePrice != null) {

            // Upper-casing lets callers pass any case; for example, "a1" finds key A1 and, with
            // the defaults, returns 0.89.
            salePrice = salePrice.toUpperCase();

            if(this.prices.containsKey(salePrice)){

                String priceStr = (String)this.prices.get(salePrice);
                if(!AppUtils.isBlank(priceStr)) {

                    try {

                        price = Double.valueOf(priceStr);

                    } catch(NumberFormatException exc) {
                    }
                }
            }
        }

        return price;
    }

    /**
     * Same lookup as getPrice but on the levels map; with the defaults, "l0" gives 0.0 and "0"
     * gives -1.0, the same as a missing code.
     */
    public Double getLevel(String salePrice) {

        Double level = -1.0;

        if(salePrice != null) {

            salePrice = salePrice.toUpperCase();

            if(this.levels.containsKey(salePrice)){

                String levelStr = (String)this.levels.get(salePrice);
                if(!AppUtils.isBlank(levelStr)) {

                    try {

                        level = Double.valueOf(levelStr);

                    } catch(NumberFormatException exc) {
                    }
                }
            }
        }

        return level;
    }

    public void fetchTiers() {

        // Goes to the secure API base, or to the bdbuzz.backend override when that is set.
        String url = ApiUrls.getApiUrlBySecurity("getPriceTiers.php", Boolean.TRUE);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        // A new client is built for each fetch; the call runs off this thread, and its result
        // arrives in PriceTierCallback, not here.
        OkHttpClient httpClient = new OkHttpClient();
        Call call = httpClient.newCall(request);
        call.enqueue(new PriceTierCallback(this));
    }

    /**
     * Package access lets the callback reach the private context and write to the same file that
     * loadTiers reads.
     */
    static SharedPreferences preferences(PriceTiers tiers) {

        return tiers.context.getSharedPreferences(tiers.context.getString(R.string.preferenceBdbuzzPrixTier), Context.MODE_PRIVATE);
    }
}
