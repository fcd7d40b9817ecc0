/*
 * Read-only holder for a code and a message; it declares getters but no setters.
 */
package com.example.xcaller.entity;

public class UpLoadResult {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
