/*
 * Holds an error message and error code as strings through getters and setters. Both stay null
 * until set, and neither setter checks its input.
 */
package com.fenvario.mobile.bean;

public class ErrorInfo {
    private String ERROR_MESSAGE;
    private String ERROR_CODE;

    public String getERROR_MESSAGE() {
        return ERROR_MESSAGE;
    }

    public void setERROR_MESSAGE(String ERROR_MESSAGE) {
        this.ERROR_MESSAGE = ERROR_MESSAGE;
    }

    public String getERROR_CODE() {
        return ERROR_CODE;
    }

    public void setERROR_CODE(String ERROR_CODE) {
        this.ERROR_CODE = ERROR_CODE;
    }
}
