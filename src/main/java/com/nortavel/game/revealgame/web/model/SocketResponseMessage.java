/*
 * Wraps a socket message as html, id and a raw Gson body object.
 */
package com.nortavel.game.revealgame.web.model;

import com.google.gson.JsonObject;

public class SocketResponseMessage {
    public String html;
    public String id;
    public JsonObject body;
}
