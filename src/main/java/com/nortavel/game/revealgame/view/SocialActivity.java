/*
 * Lists the signed-in player's friends from the server and lets the player delete a friend, start
 * a game with one, or invite someone with a shared link. Server calls go through MyApplication's
 * UserService and are enqueued with Retrofit. Loading and deleting friends share
 * getPlayersCallback, which rebuilds the list adapter from the returned users; creating a game
 * finishes the activity on success. The first tap on the add-friend button shows a one-time
 * ShowcaseView tutorial whose flag is kept in default SharedPreferences. Later taps fetch an
 * invitation code, wrap it in a Branch short link and open a share chooser. All status and error
 * messages go through onPlayersError as snackbars, and the list reloads on every onStart.
 */
package com.nortavel.game.revealgame.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.model.Game;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.util.JsonUtil;
import com.nortavel.game.revealgame.view.adapter.FriendsAdapter;
import com.nortavel.game.revealgame.view.music.MusicManager;
import com.nortavel.game.revealgame.web.UserService;
import com.nortavel.game.revealgame.web.model.NewCodeRestResponse;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialActivity extends AppCompatActivity {

    ListView playerList;
    Button buttonAddFriend;
    ImageButton btnUp;
    RelativeLayout friendsLoading;

    /* ------------------ */
    /*  helpers           */
    /* ------------------ */
    private CoordinatorLayout placeSnackBar;
    /* ------------------ */
    /*  end of helpers    */
    /* ------------------ */
    MusicManager musicManager;

    /**
     * The banner is loaded once here with a default request.
     */
    AdView mAdView;

    // showcases
    private ShowcaseView onlyShowcase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);

        buttonAddFriend = findViewById(R.id.btn_add_friend);
        buttonAddFriend.setOnClickListener(v -> addFriendAction());

        placeSnackBar = findViewById(R.id.placeSnackBar);
        playerList = findViewById(R.id.player_list);

        // The empty view is inflated without a parent and added as extra content using the list's
        // layout params, so it covers the same area. The ListView shows it while the list has no
        // adapter or no rows, which is also where the loading spinner lives.
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty_list_friends, null);
        this.addContentView(emptyView, playerList.getLayoutParams());
        playerList.setEmptyView(emptyView);
        // Every response hides this spinner, so it shows only until the first reply arrives.
        friendsLoading = emptyView.findViewById(R.id.friends_loading_progress);

        btnUp = findViewById(R.id.btn_up);
        btnUp.setOnClickListener(view -> {
            onBackPressed();
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        musicManager = new MusicManager(this, "default");

        // Long-pressing a row opens friends_list_menu through onCreateContextMenu.
        registerForContextMenu(playerList);
    }

    @Override
    protected void onStart() {
        super.onStart();
        musicManager.startMusic();

        // The list is reloaded on every start, so returning to the screen shows current data.
        loadFriends();
    }

    @Override
    protected void onStop() {
        super.onStop();
        musicManager.endMusic();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the player list gets the friends menu.
        switch (v.getId()) {
            case R.id.player_list:
                MenuInflater inflater = this.getMenuInflater();
                inflater.inflate(R.menu.friends_list_menu, menu);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because the context menu comes from a ListView row, which supplies
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.delete:
                // The long-pressed row position is mapped to a friend id. The delete response is a
                // user list, so it reuses getPlayersCallback to redraw the list.
                String friendId = ((FriendsAdapter) playerList.getAdapter()).getItem(info.position).getId();
                Call<List<User>> call = getUserService().deleteFriend(friendId);
                call.enqueue(getPlayersCallback);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void addFriendAction() {
        // The flag is saved before the showcase appears, so dismissing it by touching outside
        // still counts. Clicking the showcase calls this method again, which then takes the else
        // branch and requests a code.
        if (!wasTutorialExecuted()) {
            setTutorialExecuted();
            showAddFriendShowCase();
        } else {
            Call<NewCodeRestResponse> call = getUserService().getInvitationCode();
            call.enqueue(new Callback<NewCodeRestResponse>() {
                @Override
                public void onResponse(Call<NewCodeRestResponse> call, Response<NewCodeRestResponse> response) {
                    if (response.isSuccessful()) {
                        sendBranchUrl(response.body().getCode());
                    } else if (response.code() == 401) {
                        onPlayersError("error authentication");
                    } else {
                        onPlayersError("error " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<NewCodeRestResponse> call, Throwable t) {
                    onPlayersError("error web");
                    Log.d("Error", "" + t.getMessage());
                }
            });
        }
    }

    /**
     * Keeps at most one showcase on screen by hiding a visible one before storing the new one.
     */
    public void setOnlyShowcase(ShowcaseView showcase) {
        if (onlyShowcase != null && onlyShowcase.isShowing()) {
            onlyShowcase.hide();
        }
        this.onlyShowcase = showcase;
    }

    private void showAddFriendShowCase() {
        setOnlyShowcase(new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(buttonAddFriend))
                .setContentTitle(getString(R.string.tutorial_add_friend_title))
                .setContentText(getString(R.string.tutorial_add_friend_text))
                .setStyle(R.style.CustomShowcaseTheme2)
                .withMaterialShowcase()
                .hideOnTouchOutside()
                .blockAllTouches()
                .setOnClickListener(v -> {
                    // The onlyShowcase field refers to this showcase here, because setOnlyShowcase
                    // stored it once build returned.
                    onlyShowcase.hide();
                    addFriendAction();
                })
                .build());
    }

    /**
     * The dot and question mark are escaped, so only that literal text matches, and replaceFirst
     * changes only its first occurrence.
     */
    private String addSlashToEndOfLinkDomain(String url) {
        return url.replaceFirst("goo\\.gl\\?", "goo.gl/?");
    }

    private void sendBranchUrl(String code) {
        // The invitation code is attached as the "code" content metadata, so it travels with the
        // generated link.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setTitle("Kostki Game")
                .setContentDescription(getResources().getString(R.string.social_meta_description))
                .setContentImageUrl("http://203.0.113.10/fb.png")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("code", code);

        // The control parameters give each platform its own landing page.
        LinkProperties linkProperties = new LinkProperties()
                .setFeature("sharing")
                .addControlParameter("$desktop_url", "https://dice-studio.example/game/?desktop=1")
                .addControlParameter("$ios_url", "https://dice-studio.example/game/?ios=1")
                .addControlParameter("$android_url", "https://dice-studio.example/game/");

        // The link is generated asynchronously; sharing or the error message happens in the
        // listener.
        branchUniversalObject.generateShortUrl(this, linkProperties,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        // A null error means the url is usable; it is shared as plain text through
                        // a chooser.
                        if (error == null) {
                            Log.i("SocialActivity", "got my Branch link to share: " + url);


                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_invite_friend)));

                        } else {
                            Log.i("SocialActivity", "branch link " + error.getMessage());
                            onPlayersError("Sorry it is not possible now to create dynamic link");
                        }
                    }
                });
    }


    private UserService getUserService() {
        return MyApplication.getUserService();
    }

    public void loadFriends() {
        Call<List<User>> call = getUserService().getFriends();
        call.enqueue(getPlayersCallback);
    }

    public void setTutorialExecuted() {
        // commit writes synchronously, so a read right after sees the flag.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(MyApplication.getInstance().getString(R.string.was_tutorial_add_friend_executed), true);
        editor.commit();
    }

    /**
     * Defaults to false, so the tutorial shows on a fresh install; the boxed Boolean is unboxed in
     * addFriendAction.
     */
    public Boolean wasTutorialExecuted() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        return sharedPref.getBoolean(MyApplication.getInstance().getString(R.string.was_tutorial_add_friend_executed), false);
    }

    /*
     * Populate the list with new data
     */
    private void newData(ListView listView, List<User> data) {
        friendsLoading.setVisibility(View.INVISIBLE);
        // A new adapter is built per response. addGame is passed in as a method reference so the
        // adapter can start a game with a player id.
        listView.setAdapter(new FriendsAdapter(this, data, this::addGame));
    }


    public void addGame(String playerId) {
        // A successful reply closes this screen in createGameCallback.
        Call<Game> call = getUserService().createGame(playerId);
        call.enqueue(createGameCallback);
    }

    /* ---------------------------------------- */
    /* More server                              */
    /* ---------------------------------------- */
    Callback<List<User>> getPlayersCallback = new Callback<List<User>>() {
        @Override
        public void onResponse(Call<List<User>> call, Response<List<User>> response) {
            // The spinner is hidden before the outcome is checked, so it disappears on success and
            // error alike.
            friendsLoading.setVisibility(View.INVISIBLE);
            if (response.isSuccessful()) {
                newData(playerList, response.body());
            } else if (response.code() == 401) {
                onPlayersError("Authentication problem");
            } else {
                // The message is read from the error body's "info" JSON field; "" + turns a
                // missing value into "null".
                String info = JsonUtil.getElementFromJsonString(response.errorBody(), "info");
                onPlayersError("" + info);
            }
        }

        @Override
        public void onFailure(Call<List<User>> call, Throwable t) {
            friendsLoading.setVisibility(View.INVISIBLE);
            onPlayersError(getResources().getString(R.string.error_network));
            Log.d("Error", "" + t.getMessage());
        }
    };

    Callback<Game> createGameCallback = new Callback<Game>() {
        @Override
        public void onResponse(Call<Game> call, Response<Game> response) {
            if (response.isSuccessful()) {
                // The success message goes through the error helper, and the activity finishes
                // right after showing it.
                onPlayersError("success: new game added");
                finish();
            } else {
                String info = JsonUtil.getElementFromJsonString(response.errorBody(), "info");
                onPlayersError("" + info);
            }
        }

        @Override
        public void onFailure(Call<Game> call, Throwable t) {
            onPlayersError(getResources().getString(R.string.error_network));
            Log.d("Error", "" + t.getMessage());
        }
    };


    /* ----------------------------------------- */
    /*  Messages                                 */
    /* ----------------------------------------- */
    void onPlayersError(String errorMessage) {
        // The snackbar is anchored to placeSnackBar with LENGTH_SHORT, and its "Action" label has
        // no listener.
        Snackbar snack = Snackbar.make(this.placeSnackBar, errorMessage, Snackbar.LENGTH_SHORT)
                .setAction("Action", null);
        View view = snack.getView();
        view.setBackgroundColor(getResources().getColor(R.color.snackbarColorBackground));
        snack.show();
    }
}
