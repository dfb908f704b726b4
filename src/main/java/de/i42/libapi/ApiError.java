/*
 * Exception that carries an optional Integer code with its message; the no-argument constructor
 * leaves the code null.
 */
package de.i42.libapi;

public class ApiError extends Exception {

    private Integer code;

    public ApiError() {
    }

    public ApiError(String message, Integer code) {
        super(message);
        this.code = code;
    }

    public Integer getCode() {
        return this.code;
    }

}
