package com.nortavel.game.revealgame.web.model;

/**
 * Game result; every field is null when absent.
 */
public class ResultSocketResponse {
    private String status;
    private Boolean win;
    private Integer live_delta;

    public String getStatus() {
        return status;
    }

    public Boolean getWin() {
        return win;
    }

    public Integer getLive_delta() {
        return live_delta;
    }
}
