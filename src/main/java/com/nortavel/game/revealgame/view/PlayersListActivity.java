/*
 * Shows the player ranking. On each start it fetches the opening slice of the ranking together
 * with the user's own score, position and photo. As the list is scrolled to its end it then pages
 * in further players. UsersLoader owns the list's scroll listener and the isLoading,
 * fullyLoadedDown and errorStop flags that gate paging, and it hands each fetched page to
 * PlayersAdapter, which merges it into its rows by each user's index. Every network failure and
 * non-success response is reported through a snackbar, and background music runs between onStart
 * and onStop.
 */
package com.nortavel.game.revealgame.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortavel.game.revealgame.GlideApp;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.model.Game;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.view.music.MusicManager;
import com.nortavel.game.revealgame.web.UserService;
import com.nortavel.game.revealgame.web.model.RankingStartRestResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayersListActivity extends AppCompatActivity {
    MusicManager musicManager;
    private AdView mAdView;

    UsersLoader usersLoader;
    ListView playerList;
    ImageButton btnUp;
    TextView rankValue, scoreValue;
    ImageView profilePicture;
    FirebaseAnalytics mFirebaseAnalytics;
    private ConstraintLayout constraintLayout;

    private CoordinatorLayout placeSnackBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players_list);

        //access animation
        overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Ranking");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setSupportActionBar(toolbar);

        btnUp = findViewById(R.id.btn_up);
        btnUp.setOnClickListener(v -> onBackPressed());

        constraintLayout = findViewById(R.id.constraint_layout);

        //snackbox place
        placeSnackBar = findViewById(R.id.placeSnackBar);

        playerList = findViewById(R.id.player_list);
        profilePicture = findViewById(R.id.profile_picture_ranking);
        rankValue = findViewById(R.id.rank_value);
        scoreValue = findViewById(R.id.score_value);
        // Creating the loader attaches an empty adapter and the scroll listener, so the list
        // exists before startRanking in onStart fills it.
        usersLoader = new UsersLoader(playerList);

        //ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //music
        musicManager = new MusicManager(this, "default");
    }

    @Override
    protected void onStart() {
        super.onStart();
        musicManager.startMusic();
        // This runs on every start, not just on creation, so returning to the screen refetches the
        // first slice; the adapter's merge by index keeps repeated users from appearing twice.
        startRanking();
        analiticsRankingScreen(mFirebaseAnalytics);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with startMusic in onStart, so the music plays only while the screen is visible.
        musicManager.endMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the down animation replaces the default exit transition, matching
        // the up animation set in onCreate.
        overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
    }

    private UserService getUserService() {
        return MyApplication.getUserService();
    }

    public void addGame(String playerId) {
        Call<Game> call = getUserService().createGame(playerId);
        call.enqueue(createGameCallback);
    }

    public void startRanking() {
        Call<RankingStartRestResponse> call = getUserService().getRankingStart();
        call.enqueue(startRankingCallback);
    }

    Callback<Game> createGameCallback = new Callback<Game>() {
        @Override
        public void onResponse(retrofit2.Call<Game> call, Response<Game> response) {
            // Both outcomes go through the snackbar helper; the success case simply passes a
            // success message.
            if (response.isSuccessful())
                onPlayersError("success: new game added");
            else
                onPlayersError("error " + response.code());
        }

        @Override
        public void onFailure(retrofit2.Call<Game> call, Throwable t) {
            onPlayersError("error web");
            Log.d("Error", "" + t.getMessage());
        }
    };

    Callback<RankingStartRestResponse> startRankingCallback = new Callback<RankingStartRestResponse>() {
        @Override
        public void onResponse(retrofit2.Call<RankingStartRestResponse> call, Response<RankingStartRestResponse> response) {

            if (response.isSuccessful()) {
                // Clearing the flag here is what first enables scroll paging; until this succeeds,
                // the loader's isLoading keeps its initial true.
                usersLoader.isLoading = false;
                // Goes through the merge path, so rows already loaded by scrolling keep their
                // place and entries with matching indexes are replaced.
                usersLoader.newData(playerList, response.body().getFirst_slice());
                scoreValue.setText(response.body().getUser().getScore());
                // String.valueOf matters here, because passing the int directly would pick the
                // setText overload that treats it as a string resource id.
                rankValue.setText(String.valueOf(response.body().getPos()));

                // Loads through the application context rather than the activity, and the
                // anonymous profile drawable shows until the photo arrives.
                GlideApp.with(MyApplication.getInstance())
                        .load(response.body().getUser().getPhoto_url())
                        .circleCrop()
                        .placeholder(R.drawable.profile_anon)
                        .into(profilePicture);
            } else
                onPlayersError("error " + response.code());
        }

        @Override
        public void onFailure(retrofit2.Call<RankingStartRestResponse> call, Throwable t) {
            onPlayersError("error web");
            Log.d("Error", "" + t.getMessage());
        }
    };

    /**
     * Pages players into the list. The scroll listener requests the next page once the last row is
     * visible. The flags keep it from firing while a request is in flight, after an empty page has
     * marked the end, or after an authentication failure.
     */
    private class UsersLoader {
        /**
         * Starts true so that no page is requested before the first ranking slice has arrived.
         */
        public boolean isLoading = true;
        public boolean fullyLoadedDown = false;
        public boolean errorStop = false;
        public ListView playerList;

        public UsersLoader(ListView playerList) {
            this.playerList = playerList;

            this.playerList.setAdapter(new PlayersAdapter(PlayersListActivity.this, new ArrayList<>()));

            this.playerList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;

                    // lastInScreen equals totalItemCount when the final row is on screen; for
                    // example, 10 rows visible from row 10 out of 20 gives 10 + 10 = 20. onScroll
                    // fires repeatedly, so the flags are what prevent duplicate requests.
                    if ((lastInScreen == totalItemCount) && !isLoading && !fullyLoadedDown && !errorStop) {
                        // The next page starts after the last loaded user's own index, not after
                        // the row count; an empty adapter gives -1 + 1 = 0.
                        int lastIndex = (((PlayersAdapter) playerList.getAdapter()).
                                getLastItemIndex() + 1);
                        loadUsers(lastIndex);
                    }
                }
            });
        }


        Callback<List<User>> getPlayersCallback = new Callback<List<User>>() {
            @Override
            public void onResponse(retrofit2.Call<List<User>> call, Response<List<User>> response) {
                // Cleared before the result is checked, so any response re-enables paging unless
                // one of the flags below stops it.
                isLoading = false;
                if (response.isSuccessful()) {
                    // An empty page marks the end of the ranking, and no further requests are
                    // made.
                    if (response.body().isEmpty())
                        fullyLoadedDown = true;
                    else
                        newData(playerList, response.body());
                } else {
                    // A 401 stops paging for this loader, since nothing resets errorStop; other
                    // codes leave paging enabled, so the next scroll to the end retries.
                    if (response.code() == 401) {
                        errorStop = true;
                        onPlayersError("error authentication");
                    } else
                        onPlayersError("error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                // Cleared here too, so the next scroll to the end tries again.
                isLoading = false;
                onPlayersError("error web");
                Log.d("Error", "" + t.getMessage());
            }
        };

        public void loadUsers(int inedx) {
            Call<List<User>> call = getUserService().getPlayers(inedx);
            // Set before enqueueing so that scroll events arriving during the request are ignored.
            isLoading = true;
            call.enqueue(getPlayersCallback);
        }

        private void newData(ListView listView, List<User> data) {
            // The constructor already sets an adapter, so the merge branch is the usual path; the
            // null branch would install the data as a fresh adapter.
            if (playerList.getAdapter() == null) {
                listView.setAdapter(new PlayersAdapter(PlayersListActivity.this, data));
            } else {
                PlayersAdapter adapter = (PlayersAdapter) playerList.getAdapter();
                adapter.mergeData(data);
            }
        }
    }

    /**
     * Renders users as numbered rows; list is the same list handed to the ArrayAdapter
     * constructor, and mergeData edits it in place.
     */
    private class PlayersAdapter extends ArrayAdapter<User> {
        AddGameClickListener addGameClickListener = new AddGameClickListener();
        List<User> list;
        Context context;

        public PlayersAdapter(@NonNull Context context, @NonNull List<User> objects) {
            super(context, 0, objects);
            this.list = objects;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            User user = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_player, parent, false);
            }

            TextView number = convertView.findViewById(R.id.item_player_number);
            TextView name = convertView.findViewById(R.id.item_player_name);
            TextView score = convertView.findViewById(R.id.item_player_score);

            // The rank number comes from the row position, not from the user's index field.
            number.setText(String.valueOf(position + 1));
            name.setText(user.getName());
            score.setText(user.getScore());

            return convertView;
        }

        /**
         * Stores the user id in the button's tag, so one shared listener can serve every row and
         * read the id back on click.
         */
        class AddGameClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                String id = (String) view.getTag();
                addGame(id);
            }

            public void setListener(ImageButton button, String userId) {
                button.setOnClickListener(this);
                button.setTag(userId);
            }
        }

        public List<User> getUserList() {
            return list;
        }

        public int getLastItemIndex() {
            // Returns -1 for an empty adapter so the caller's +1 starts paging at 0; otherwise the
            // last row's index string, such as "19", gives 19.
            return isEmpty() ? -1 : Integer.parseInt(getItem(getCount() - 1).getIndex());
        }

        public void mergeData(List<User> data) {
            // mergeUserList edits and returns the same list, so notifyDataSetChanged is what makes
            // the list view redraw.
            list = mergeUserList(this.list, data);
            notifyDataSetChanged();
        }

    /**
     * Removes entries of one that share an index with an incoming user, taking only the first
     * match for each, then appends all of two and sorts by numeric index. For example, one = 5,6
     * and two = 1,2,6: the old 6 is removed, giving 5; appending gives 5,1,2,6; sorting gives
     * 1,2,5,6.
     */
    private List<User> mergeUserList(List<User> one, List<User> two) {
        for (User userTwo : two) {
            for (int i = 0; i < one.size(); i++) {
                if (userTwo.getIndex().equals(one.get(i).getIndex())) {
                    one.remove(i);
                    break;
                }
            }
        }
        one.addAll(two);

        Collections.sort(one, new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                return Integer.parseInt(o1.getIndex()) - Integer.parseInt(o2.getIndex());
            }
        });

        return one;
    }
}

    //SNACKBAR
    void onPlayersError(String errorMessage) {
        // Shown inside the dedicated coordinator layout with the app's snackbar background colour;
        // it is used for errors and for the add-game success message alike.
        Snackbar snack = Snackbar.make(placeSnackBar, errorMessage, Snackbar.LENGTH_SHORT)
                .setAction("Action", null);
        View view = snack.getView();
        view.setBackgroundColor(getResources()
                .getColor(R.color.snackbarColorBackground));
        snack.show();
    }

    //ANALITICS
    private void analiticsRankingScreen(FirebaseAnalytics fa){
        // Logs a parameterless event each time the screen starts.
        fa.logEvent("ranking_activity", null);
    }
}
