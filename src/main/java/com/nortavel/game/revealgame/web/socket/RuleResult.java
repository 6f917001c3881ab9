/*
 * Decodes the "result" key into ResultSocketResponse and reports status, win and live_delta to the
 * listener.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nortavel.game.revealgame.web.model.ResultSocketResponse;

public class RuleResult implements Rule {

    private static String socketResponseName = "result";

    Gson gson = new Gson();

    private Listener listener;

    public interface Listener{
        /**
         * The parameters are boxed types, so null values can be passed through without unboxing.
         */
        void action(String status, Boolean win, Integer liveDelta);
    }

    public RuleResult(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        ResultSocketResponse response = gson.fromJson(data, ResultSocketResponse.class);
        listener.action(response.getStatus(), response.getWin(), response.getLive_delta());
    }
}
