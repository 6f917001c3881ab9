/*
 * Declares the game's HTTP API for Retrofit. Each method maps to a server path and returns a Call
 * that sends nothing until it is executed or enqueued. Form-encoded methods send their @Field
 * arguments as the request body, @Path arguments fill the braces in the URL, and @Query arguments
 * are appended as query parameters. Every path starts with a slash, so Retrofit resolves it from
 * the host root of the base URL and drops any path the base URL carries.
 */
package com.nortavel.game.revealgame.web;

import com.nortavel.game.revealgame.model.Game;
import com.nortavel.game.revealgame.model.Limit;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.web.model.NameResponse;
import com.nortavel.game.revealgame.web.model.NewCodeRestResponse;
import com.nortavel.game.revealgame.web.model.RankingStartRestResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserService {
    @GET("/me")
    public Call<User> getUser();

    @FormUrlEncoded
    @POST("/register")
    Call<User> register(@Field("token") String token);

    @POST("/invite")
    public Call<NewCodeRestResponse> getInvitationCode();

    @GET("/friends")
    public Call<List<User>> getFriends();

    @FormUrlEncoded
    @POST("/friends")
    public Call<User> addFriend(@Field("code") String code);

    /**
     * Responds with a list of users rather than the deleted friend.
     */
    @DELETE("/friends/{id}")
    public Call<List<User>> deleteFriend(@Path("id") String id);

    @FormUrlEncoded
    @POST("/updatetoken")
    Call<Void> updateToken(@Field("new_token") String newToken, @Field("old_token") String oldToken);

    /**
     * Both getPlayers overloads call /players. This one adds the down flag, while the overload
     * below sends start alone.
     */
    @GET("/players")
    Call<List<User>> getPlayers(@Query("start") int start, @Query("down") boolean down);

    @GET("/players")
    Call<List<User>> getPlayers(@Query("start") int start);

    @GET("/players/{user_id}")
    Call<User> getPlayer(@Path("user_id") String id);

    @GET("/players/{user_id}/games")
    Call<List<Game>> getGames(@Path("user_id") String id);

    @DELETE("/game/{id}")
    Call<Game> deleteGame(@Path("id") String id);

    @GET("/game/{id}")
    Call<Game> getGame(@Path("id") String id);

    @GET("/ranking")
    Call<RankingStartRestResponse> getRankingStart();

    @GET("/me/name")
    Call<NameResponse> getUserName();

    @FormUrlEncoded
    @POST("/me/name")
    Call<NameResponse> changeName(@Field("name") String name);

    /**
     * me() and changeNameAndPhoto both post to /me; me() sends no form fields.
     */
    @POST("/me")
    Call<User> me();

    @FormUrlEncoded
    @POST("/me")
    Call<User> changeNameAndPhoto(@Field("name") String name, @Field("photo_url") String photoUrl);

    /**
     * The enemyId argument fills the user_id segment, so the game is created under the opponent's
     * path.
     */
    @POST("/players/{user_id}/games")
    Call<Game> createGame(@Path("user_id") String enemyId);

    @POST("/me/limit")
    Call<Limit> actualizeLimit();

    @POST("/me/limit/extra")
    Call<Limit> addExtraToLimit();

    @FormUrlEncoded
    @POST("/firebase")
    Call<Void> firebase(@Field("firebase_token") String fireBaseToken);
}
