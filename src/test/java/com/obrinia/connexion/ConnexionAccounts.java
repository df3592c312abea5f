package com.obrinia.connexion;

import android.content.Intent;

import com.obrinia.test.ParkTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Fresh accounts on the park server, so that the jobs that change an account leave the demo one alone. */
final class ConnexionAccounts {

    private ConnexionAccounts() {
    }

    /** CREATE_ACCOUNT sent straight to the server; its reply, with the mailed password under "PASSWORD". */
    static JSONObject create(String email) throws Exception {
        JSONObject reply = ParkTestSupport.post(new JSONObject().put("Function", "CREATE_ACCOUNT").put("FIRSTNAME", "Alex")
                .put("LASTNAME", "Test").put("EMAIL", email));
        return reply.put("PASSWORD", mailedPassword(email));
    }

    /** The last password the server mailed to this address. */
    static String mailedPassword(String email) throws Exception {
        JSONArray outbox = ParkTestSupport.outbox();
        String password = null;
        for (int i = 0; i < outbox.length(); i++) {
            JSONObject mail = outbox.getJSONObject(i);
            Matcher m = Pattern.compile("(?i)(?:mot de passe|password) ?: (\\S+)").matcher(mail.getString("body"));
            if (mail.getString("to").equals(email) && m.find()) {
                password = m.group(1);
            }
        }
        return password;
    }

    /** The user extras the screens hand on, for this account. */
    static Intent withExtras(Intent intent, JSONObject account) throws Exception {
        return intent.putExtra("UID", account.getString("UID")).putExtra("EMAIL", account.getString("EMAIL"))
                .putExtra("PARTNER_ID", account.getString("PARTNER_ID")).putExtra("FIRSTNAME", account.getString("FIRSTNAME"))
                .putExtra("LASTNAME", account.getString("LASTNAME")).putExtra("FIREBASE_TOKEN", "token");
    }
}
