package com.EvriTia.BdBuzz.network;

import com.EvriTia.BdBuzz.AppUtils;

import g.b1;
import g.g_2;
import g.h_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class PriceTierCallback implements h_2 {

    private final PriceTiers tiers;

    PriceTierCallback(PriceTiers tiers) {

        this.tiers = tiers;
    }

    @Override
    public void b(g_2 call, IOException e) {
    }

    @Override
    public void a(g_2 call, b1 response) {

        String content = null;

        if(response.a() != null) {

            content = response.a().h();
        }

        if(!AppUtils.isBlank(content)) {

            try {

                JSONObject json = new JSONObject(content);
                String prices = json.getJSONObject("b").toString();
                String levels = json.getJSONObject("l").toString();

                if(!AppUtils.isBlank(prices) && !AppUtils.isBlank(levels)) {

                    PriceTiers.preferences(tiers).edit().putString("b", prices).putString("l", levels).apply();

                    tiers.loadTiers();
                }

            } catch(JSONException exc) {
            }
        }
    }
}
