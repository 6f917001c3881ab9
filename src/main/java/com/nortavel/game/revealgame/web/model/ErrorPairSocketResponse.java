package com.nortavel.game.revealgame.web.model;

/**
 * Pair socket error: a code and its info text; code is 0 and info null when absent.
 */
public class ErrorPairSocketResponse {
    private int code;
    private String info;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
