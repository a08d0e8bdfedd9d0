/*
 * Handles the reply to PriceTiers.fetchTiers. It parses the JSON body, stores its objects b and l
 * in the tier preferences, then reloads the tiers from there.
 */
package com.EvriTia.BdBuzz.network;

import com.EvriTia.BdBuzz.AppUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class PriceTierCallback implements Callback {

    private final PriceTiers tiers;

    PriceTierCallback(PriceTiers tiers) {

        this.tiers = tiers;
    }

    /**
     * Network failures are ignored, so the stored or default tiers stay in place.
     */
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        String content = null;

        if(response.body() != null) {

            // string() reads the whole body once; the body cannot be read a second time.
            content = response.body().string();
        }

        if(!AppUtils.isBlank(content)) {

            try {

                JSONObject json = new JSONObject(content);
                // getJSONObject throws if b or l is missing or is not an object, which ends in the
                // empty catch, so nothing is stored.
                String prices = json.getJSONObject("b").toString();
                String levels = json.getJSONObject("l").toString();

                if(!AppUtils.isBlank(prices) && !AppUtils.isBlank(levels)) {

                    // Both values are written before loadTiers runs, because loadTiers reads them
                    // back from these preferences; apply updates the in-memory values at once.
                    PriceTiers.preferences(tiers).edit().putString("b", prices).putString("l", levels).apply();

                    tiers.loadTiers();
                }

            } catch(JSONException exc) {
            }
        }
    }
}
