/*
 * Routes one socket message to its rules. It parses the body object, then calls check on each rule
 * whose name is a key there, passing that key's value. Rules run in list order, and several can
 * fire for one message.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortavel.game.revealgame.web.model.SocketResponseMessage;

import java.util.List;

public class SocketResponseProcessing {
    Gson gson = new Gson();

    List<Rule> rules;

    public SocketResponseProcessing(List<Rule> rules) {
        this.rules = rules;
    }

    public void onMessage(String s){
        JsonObject messagebody;
        try{
            SocketResponseMessage socketResponseMessage = gson.fromJson(s, SocketResponseMessage.class);
            messagebody = socketResponseMessage.body;
        }catch (IllegalArgumentException e){
            // body is not an object: pass its raw text on as "info"
            messagebody = new JsonObject();
            // toString keeps the JSON form, so a string body hello reaches RuleInfo as quoted
            // text.
            messagebody.addProperty("info", gson.fromJson(s, JsonObject.class).get("body").toString());
        }

        for(Rule rule:rules){
            JsonElement data = messagebody.get(rule.getName());
            if(data!=null){
                rule.check(rule.getName(), data);
            }
        }
    }

}
