/*
 * Connects one game session to a socket layer that it talks to only through the application's Otto
 * event bus. After setupSocketHashcode and start, the object hears open, message and close events.
 * A matching open event sends a join request for the stored game id, and a matching close event
 * goes to the close listener. Every server message goes on to the response processor. The command
 * methods wrap a JSON command under a "body" key and post it as a SendMessageEvent for the socket
 * side to send.
 */
package com.nortavel.game.revealgame.view.controller;

import com.google.gson.JsonObject;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.events.ConnectionCloseEvent;
import com.nortavel.game.revealgame.events.ConnectionOpenEvent;
import com.nortavel.game.revealgame.events.MessageFromServerEvent;
import com.nortavel.game.revealgame.events.SendMessageEvent;
import com.nortavel.game.revealgame.firebase.FirebaseAuthTokenSynchronizer;
import com.nortavel.game.revealgame.socketengine.WebClientBoardMoveTranslator;
import com.nortavel.game.revealgame.web.socket.SocketResponseProcessing;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class GameConnection {
    String gameId;
    SocketResponseProcessing socketResponseProcessing;
    CloseSocketListener closeSocketListener;
    Bus bus;
    /**
     * Guards register and unregister, so repeated start or stop calls never register or unregister
     * this object twice.
     */
    Boolean busRegistered = false;
    /**
     * Identifies the one socket this connection follows; until setupSocketHashcode runs, only
     * events carrying hash 0 match.
     */
    int socketHashCode = 0;

    public GameConnection(SocketResponseProcessing socketResponseProcessing, CloseSocketListener closeSocketListener) {
        this.socketResponseProcessing = socketResponseProcessing;
        this.closeSocketListener = closeSocketListener;
        this.bus = MyApplication.getBus();
    }

    private void registerBus() {
        if(!busRegistered) {
            bus.register(this);
            busRegistered = true;
        }
    }

    private void unregisterBus() {
        if(busRegistered) {
            bus.unregister(this);
            busRegistered = false;
        }
    }

    /**
     * Stores the game id before registering, so an open event that arrives right after
     * registration already has the id to join.
     */
    public void start(String gameId) {
        this.gameId = gameId;
        registerBus();
    }

    public void setupSocketHashcode(int socketHashCode) {
        this.socketHashCode = socketHashCode;
    }

    public void stop() {
        unregisterBus();
    }

    /**
     * Events from other sockets are ignored; a match triggers the join request, which gives the
     * call order: hash, then start, then the socket opens.
     */
    @Subscribe
    public void onConnectionOpen(ConnectionOpenEvent onOpenEvent) {
        if(socketHashCode == onOpenEvent.getSocketHash())
            connectToGame(gameId);
    }

    /**
     * Unlike open and close events, messages are not filtered by socket hash; each one is handed
     * to the processor as a raw string.
     */
    @Subscribe
    public void onMessage(MessageFromServerEvent messageEvent) {
        String message = messageEvent.getMessage();
        socketResponseProcessing.onMessage(message);
    }

    @Subscribe
    public void onConnectionClose(ConnectionCloseEvent connectionEvent) {
        if(socketHashCode == connectionEvent.getSocketHash())
            closeSocketListener.onCloseSocket();
    }

    /**
     * The translator turns the row and column indexes into the move JSON, which is nested under
     * "body" like every other command here.
     */
    public void makeMove(int row, int[] indexesColumns) {
        JsonObject message = WebClientBoardMoveTranslator.translateMove(row, indexesColumns);

        JsonObject jo = new JsonObject();
        jo.add("body", message);

        bus.post(new SendMessageEvent(jo.toString()));
    }



    /**
     * Posts {"body":{"command":"join_game","game_id":...,"token":...}}, with the auth token read
     * from a new synchronizer on each call.
     */
    public void connectToGame(String gameId) {
        this.gameId = gameId;
        JsonObject jo = new JsonObject();
        JsonObject command = new JsonObject();
        command.addProperty("command", "join_game");
        command.addProperty("game_id", gameId);
        command.addProperty("token", (new FirebaseAuthTokenSynchronizer()).getAuthToken());

        jo.add("body", command);

        bus.post(new SendMessageEvent(jo.toString()));
    }

    public void getAllInfo() {
        JsonObject jo = new JsonObject();

        JsonObject command = new JsonObject();
        command.addProperty("command", "getallinfo");

        jo.add("body", command);

        bus.post(new SendMessageEvent(jo.toString()));
    }

    public void unpair() {
        JsonObject jo = new JsonObject();

        JsonObject command = new JsonObject();
        command.addProperty("command", "unpair");

        jo.add("body", command);

        bus.post(new SendMessageEvent(jo.toString()));
    }

    /**
     * Unlike the other commands, this body has no "command" key; the auth token is the value of
     * the "play_again" key.
     */
    public void playAgain() {
        JsonObject jo = new JsonObject();

        JsonObject command = new JsonObject();
        command.addProperty("play_again", (new FirebaseAuthTokenSynchronizer()).getAuthToken());

        jo.add("body", command);

        bus.post(new SendMessageEvent(jo.toString()));
    }


    /**
     * Called only when the close event carries the followed socket's hash.
     */
    public interface CloseSocketListener {
        void onCloseSocket();
    }

}
