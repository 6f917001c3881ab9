/*
 * Decodes the "error" key's value into ErrorPairSocketResponse and reports its code and info text
 * to the listener.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nortavel.game.revealgame.web.model.ErrorPairSocketResponse;

public class RuleError implements Rule {

    private static String socketResponseName = "error";

    Gson gson = new Gson();

    private Listener listener;

    public interface Listener{
        void action(int code, String info);
    }

    public RuleError(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // Gson maps the value's fields onto ErrorPairSocketResponse, and a value that is not a
        // JSON object fails to deserialize.
        ErrorPairSocketResponse response = gson.fromJson(data, ErrorPairSocketResponse.class);
        listener.action(response.getCode(), response.getInfo());
    }

}
