/*
 * Shows a different screen through InfosActivity's flow, overriding only its three hooks: the
 * toolbar title, the request, and how reply entries become rows. The loading, error and language
 * handling are all inherited.
 */
package com.obrinia.walygator_aqualand_agen.activity;

import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.walygator_aqualand_agen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The park's weather (GET_METEO), on the park information screen: one row per day, the date, then
 * temperature and description.
 */
public class MeteoActivity extends InfosActivity {

    @Override
    protected int titre() {
        return R.string.titleMeteo;
    }

    @Override
    protected String genererMessage() throws JSONException {
        // The weather request needs only the site id, unlike the parent's, which also sends the
        // stored partner id and uid.
        return ObriniaHelpers.generateMessageMeteo(ConstantCore.SITE_ID);
    }

    @Override
    protected int afficher(JSONObject res) throws JSONException {
        // Any other function's reply returns -1, so the parent leaves the loading text as is.
        if (!res.get("Function").equals("GET_METEO")) return -1;
        JSONArray meteo = res.getJSONArray("METEO");
        for (int i = 0; i < meteo.length(); i++) {
            JSONObject jour = meteo.getJSONObject(i);
            // The row title is the day's DATE; the text is the meteo_ligne string filled with
            // TEMPERATURE then DESCRIPTION.
            ajouterLigne(jour.getString("DATE"), getResources().getString(R.string.meteo_ligne,
                    jour.getString("TEMPERATURE"), jour.getString("DESCRIPTION")));
        }
        return meteo.length();
    }
}
