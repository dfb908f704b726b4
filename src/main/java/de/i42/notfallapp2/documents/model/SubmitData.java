package de.i42.notfallapp2.documents.model;

import java.util.List;

/**
 * SubmitData
 */
public class SubmitData {

    // Andere Rechnungen
    public String accountOwner;          // Firma, VP, KH, nur bei Andere Rechnungen

    /**
     * Nested types shadow the model classes inside SubmitData, so Document here means
     * SubmitData.Document.
     */
    public String confirmationBy;        // patient / behandler / image, nur bei Andere rechnungen

    // Versicherung information
    public String deviceId;              // device-id
    public String typeId;                // e.g. invoice
    public String url;                   // backend url
    public String token;

    public String bic;                   // BIC / SWIFT Bank Identification Code
    public String iban;
    public String insurantId;            // Versicherten-ID, optional
    /**
     * Boxed Booleans let null stand apart from false.
     */
    public Boolean useSubmittedAccountInformation;

    public Boolean isWorkRelatedAccident;
    public String comment;               // Bemerkung

    // USer information
    public User user;
    public static class User {
        public String birthday;
        public String email;
        public String firstname;
        public String lastname;
        public String insuranceGroup;
        public String insuranceNumber;
        public String phone;
    }

    public List<Document> documents;
    public static class Document {
        /**
         * The id is sent as a String, not the long database id.
         */
        public String documentId;        // document id
        public String fileName;          // fileName of document e.g. data.png
        public String categoryName;      // e.g. Arztrechnung, Reparatur, Sachschaden, Sonstiges, try find original Name
        public String name;              // Name of document, user given
        public List<String> photos;      // Photo path
    }

}
