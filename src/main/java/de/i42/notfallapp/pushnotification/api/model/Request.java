package de.i42.notfallapp.pushnotification.api.model;

/**
 * Envelope of every push request, serialised by Gson as
 * {"requestApi":"1.0","responseApi":"0.0.0","data":body}.
 */
public class Request {

    private String requestApi = "1.0";
    private String responseApi = "0.0.0";
    private Object data;

    public Request(Object data) {
        this.data = data;
    }
}
