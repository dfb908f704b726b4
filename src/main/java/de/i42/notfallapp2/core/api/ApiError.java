package de.i42.notfallapp2.core.api;

/**
 * Error of a server call: the message plus the HTTP status or the error code the server sent.
 */
public class ApiError extends Exception {

    private Integer code;

    public ApiError(String message, Integer code) {
        super(message);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
