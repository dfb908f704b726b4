/*
 * Supplies the user-document client with a base URL and endpoint suffixes from string resources, a
 * per-user token and a two-value language code.
 */
package de.i42.notfallapp2.userdocuments;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.userdocuments.api.UserDocumentsClient;
import de.i42.notfallapp2.core.utils.Algorithm;

import java.util.Locale;

public class UserDocumentsClientConfiguration implements UserDocumentsClient.Configuration {

    private User user;
    private Context context;

    public UserDocumentsClientConfiguration(User user, Context context) {
        this.user = user;
        this.context = context;
    }

    @Override
    public String getBaseUrlString() {
        return context.getString(R.string.config_url_user_documents_base_url);
    }

    @Override
    public String getAccountToken(){
        return "";
    }

    @Override
    public String getUserToken() {
        // The token comes from getEKVNr() and getEMail() joined in that order and passed to
        // Algorithm.getMd5, so swapping the order or changing either value changes the token.
        return Algorithm.getMd5(user.getEKVNr() + user.getEMail());
    }

    @Override
    public String getLanguageIsoCode() {

        // Any device language other than "de" becomes "en": "fr" gives "en" and "de" stays "de".
        // Region parts are not considered, because getLanguage returns only the language.
        String lang = Locale.getDefault().getLanguage();
        if (!lang.equals("de")) {
            lang = "en";
        }

        return lang;
    }

    @Override
    public String getListDocumentsEndpoint() {
        return context.getResources().getString(R.string.document_list_url_postfix);
    }

    @Override
    public String getDocumentContentEndpoint() {
        return context.getResources().getString(R.string.document_content_url_postfix);
    }
}
