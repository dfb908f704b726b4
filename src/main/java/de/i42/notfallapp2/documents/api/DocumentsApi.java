package de.i42.notfallapp2.documents.api;

import android.content.Context;

import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import java.util.List;

/**
 * Bietet die zum Dokumenten-Import von Dokumenten benötigten APIs an.
 */
public class DocumentsApi {

    /**
     * Import Dokumente Api
     *
     * @param importListener {@link OnImportListener}
     * @param context Activity oder Application Context
     * @param photoPaths Die zu importierenden Dateien
     */
    public static void importDocuments(final OnImportListener importListener, final Context context, List<String> photoPaths) {

        // request vorbereiten
        ImportRequest importRequest = new ImportRequest(context, photoPaths);

        // senden
        new Api().upload(importRequest, new ImportResponse(new ApiResponseListener() {

            // The content of the response is not evaluated. A finished upload is reported as
            // success.
            @Override
            public void onFinish(ApiResponse response) {

                ImportResponse importResponse = (ImportResponse) response;

                // The listener is optional. With null the upload still runs but no one is
                // notified.
                if (importListener != null) {
                    importListener.onImportFinish();
                }
            }

            @Override
            public void onFail(Exception e) {

                // Failures reach the listener unchanged, or are dropped when no listener is set.
                if (importListener != null) {
                    importListener.onImportFail(e);
                }
            }
        }));
    }

    /**
     * Callback für das Abholen der Antwort vom Dokumenten Import
     */
    public interface OnImportListener {

        void onImportFinish();

        void onImportFail(Exception e);
    }

}
