/*
 * Shows the player's dashboard: profile, score, level progress, the number of games they may still
 * start, and their game list. From here the player goes to pairing, the tutorial, a reward video
 * and other screens. Screen data comes from DashboardViewModel observables, registered once in
 * onStart, and each observer updates one part of the screen. Adding a friend and deleting a game
 * call UserService directly through Retrofit callbacks. availableGamesValue is shared state: the
 * limit setters write it, and the pairing button and the shake animation on the add-games button
 * read it.
 */
package com.nortavel.game.revealgame.view;

import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nortavel.game.revealgame.GlideApp;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.events.TurnChangedToUserEvent;
import com.nortavel.game.revealgame.firebase.FirebaseFCMTokenSynchronizer;
import com.nortavel.game.revealgame.firebase.MyFirebaseMessagingService;
import com.nortavel.game.revealgame.model.Game;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.util.JsonUtil;
import com.nortavel.game.revealgame.view.adapter.GamesAdapter;
import com.nortavel.game.revealgame.view.dialog.progressinfo.ProgresInfoDialog;
import com.nortavel.game.revealgame.view.dialogfacotry.QuickDialogFactory;
import com.nortavel.game.revealgame.view.music.MusicManager;
import com.nortavel.game.revealgame.view.tooltips.DashboardDailyGamesTooltips;
import com.nortavel.game.revealgame.view.tooltips.DashboardTooltips;
import com.nortavel.game.revealgame.view.tooltips.TooltipMaskView;
import com.nortavel.game.revealgame.view.tooltips.TooltipsSharedPreferences;
import com.nortavel.game.revealgame.view.viewmodel.DashboardViewModel;
import com.nortavel.game.revealgame.view.widget.PlusOneAnimation;
import com.nortavel.game.revealgame.view.widget.RecyclerViewEmptySupport;
import com.nortavel.game.revealgame.view.widget.SwipeRecyclerViewConfig;
import com.nortavel.game.revealgame.web.UserService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives game-row clicks and row swipes from the list, and is told when the pairing dialog
 * detaches.
 */
public class DashboardActivity extends AppCompatActivity implements GamesAdapter.GameListItemClickedInterface,
        SwipeRecyclerViewConfig.OnSwipeListener, PairingDialogFragment.CallBack {
    private static final String TAG = "DashboardActivity";
    ImageButton buttonRanking;
    ImageButton buttonSocial;
    ImageButton buttonSettings;
    ImageButton addExtraGames;
    RecyclerViewEmptySupport gameList;
    /**
     * Last known number of games the player may start. It stays 0 until a limit or user update
     * arrives, so an early tap on the pair button after the tutorial shows the no-games dialog.
     */
    int availableGamesValue = 0;
    TextView name;
    TextView score;
    TextView level;
    TextView scoreText;
    TextView levelText;
    TextView availableGames;
    TextView availableGamesDelta;
    View referencePoint;
    Button buttonPair;
    DashboardViewModel dashboardViewModel;
    ImageView profilePicture;
    AdView mAdView;
    ProgressBar levelBar;
    /**
     * Null until the first user update; onTurnChanged and the games adapter read it.
     */
    String userId;
    Bus bus;
    RelativeLayout gameLoadingPogress;
    MusicManager musicManager;
    /**
     * Set only in setUpUserInfo, so it is still null if the pair button is tapped before user data
     * arrives.
     */
    private String playerPhotoForTutorial;
    DashboardTooltips dashboardTooltips;
    TooltipMaskView tooltipClickMask;
    DashboardDailyGamesTooltips dashboardDailyGamesTooltips;
    ConstraintLayout dailyGamesInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);


        bus = MyApplication.getBus();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        name = findViewById(R.id.name_text);
        score = findViewById(R.id.score_text);
        level = findViewById(R.id.level_text);
        scoreText = findViewById(R.id.pts_txt_static);
        levelText = findViewById(R.id.level_text_static);
        // The labels stay hidden until setUpUserInfo has real values to put in them.
        name.setVisibility(View.INVISIBLE);
        score.setVisibility(View.INVISIBLE);
        level.setVisibility(View.INVISIBLE);
        scoreText.setVisibility(View.INVISIBLE);
        levelText.setVisibility(View.INVISIBLE);

        availableGames = findViewById(R.id.available_games_amount);
        availableGamesDelta = findViewById(R.id.available_games_delta);
        addExtraGames = findViewById(R.id.btn_add_extra_games);

        referencePoint = findViewById(R.id.view);
        levelBar = findViewById(R.id.level_progress_bar);

        buttonPair = findViewById(R.id.btn_pair);
        buttonSocial = findViewById(R.id.btn_social);
        buttonRanking = findViewById(R.id.btn_ranking);
        buttonSettings = findViewById(R.id.btn_settings);
        gameLoadingPogress = findViewById(R.id.games_loading_progress);
        dailyGamesInfo = findViewById(R.id.daily_games_info);
        tooltipClickMask = findViewById(R.id.tooltip_click_mask);

        buttonSocial.setOnClickListener(v -> buttonSocialGoTo());
        buttonRanking.setOnClickListener(v -> buttonRankingGoTo());
        buttonSettings.setOnClickListener(v -> buttonSettingsGoTo());

        gameList = findViewById(R.id.game_list);
        gameList.setEmptyView(findViewById(R.id.view_empty_game_list));
        // A span count of 1 lays the rows out as a single column.
        gameList.setLayoutManager(new GridLayoutManager(this, 1));

        // Passes this activity as the swipe listener, so swiped rows reach onSwipe.
        new SwipeRecyclerViewConfig(gameList, this);
        profilePicture = findViewById(R.id.profile_picture);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        addExtraGames.setOnClickListener(v -> startRewardVideo());
        musicManager = new MusicManager(this, "default");
        dashboardTooltips = new DashboardTooltips(this, tooltipClickMask, tooltipClickMask);
        dashboardDailyGamesTooltips = new DashboardDailyGamesTooltips(this, findViewById(R.id.root_dashboard));
        // An invite code passed as an intent extra is redeemed at once; a null or empty code does
        // nothing.
        consumeInviteCode(getIntent().getStringExtra("invite_code"));

    }

    /**
     * Runs on every onStart; the observers are added on the first only. Observers are tied to this
     * activity's lifecycle, and the view model outlives configuration changes.
     */
    public void setUpViewModel() {
        boolean observed = dashboardViewModel != null;
        dashboardViewModel = ViewModelProviders.of(this).get(DashboardViewModel.class);
        // init runs on every start, before the check that skips adding the observers again.
        dashboardViewModel.init();
        if (observed)
            return;

        dashboardViewModel.getUserMe().observe(this, user -> {
            levelBar.setIndeterminate(false);
            setUpUserInfo(user);
        });
        // Each time a game list arrives, the adapter is rebuilt with the userId known at that
        // moment, and the FCM token is sent again.
        dashboardViewModel.getUserGames().observe(this, games -> {
            gameLoadingPogress.setVisibility(View.INVISIBLE);
            setupGameList(games);
            sendFirebaseToken();
        });
        dashboardViewModel.getUserLimitDelta().observe(this, this::setupLimitDelta);
        // A null limit is shown as 0 games, which also starts the shake on the add-games button.
        dashboardViewModel.getUserLimit().observe(this, limit -> setupLimitValue(limit != null ? limit.getAvailable_games() : 0));
        dashboardViewModel.getDailyGamesInfo().observe(this, this::showDailyGamesMessage);
        dashboardViewModel.getError().observe(this, this::showErrorMessage);
        dashboardViewModel.getProgressInfoInt().observe(this, level -> {
            showProgressInfoDialog(level);
        });
    }

    /**
     * The pair holds the old and new counts for the count animation; a null pair is ignored.
     */
    public void setupLimitDelta(Pair<Integer, Integer> pair) {
        if (pair != null) {
            setupLimitDeltaValue(pair.first, pair.second);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        musicManager.startMusic();
        // Paired with unregister in onStop, so bus events such as turn changes arrive only while
        // the activity is started.
        bus.register(this);
        // Reads the link from the launch intent; a link read once is taken off the intent.
        setupDeepLink();
        // Runs after the bus is registered, so the view model is bound on every start.
        setUpViewModel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        bus.unregister(this);
        musicManager.endMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupPairingButton();
        // Clears the notification posted under the messaging service's id, since the dashboard now
        // shows the same games.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != nMgr) {
            nMgr.cancel(MyFirebaseMessagingService.NOTIFICATION_ID);
        }
        // The button states must be set before either tooltip sequence below can run.
        dashboardTooltips.setupStates(buttonPair, addExtraGames, buttonSocial, buttonRanking, buttonSettings);
        initTooltipFirst();
        initTooltipAfterTut();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onGameItemClick(String gameId) {
        Intent intent = new Intent(this, GameBoardActivity.class);
        intent.putExtra(GameBoardActivity.EXTRA_GAME_ID, gameId);
        startActivity(intent);
    }

    @Override
    public void onSwipe(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // The row stays swiped off-screen until cancelGameCallback removes it or redraws the list.
        int position = viewHolder.getAdapterPosition();
        Game game = ((GamesAdapter) gameList.getAdapter()).getGame(position);
        removeGame(game.getId());
    }

    @Subscribe
    public void onTurnChanged(TurnChangedToUserEvent turnChangedToUserEvent) {
        // Before the first user update, userId is null and the event is dropped.
        if (userId != null) {
            dashboardViewModel.refreshGames(userId);
        }
    }

    private UserService getUserService() {
        return MyApplication.getUserService();
    }

    private void setupDeepLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    // Null when the launch intent carries no dynamic link.
                    if (pendingDynamicLinkData != null) {
                        String code = pendingDynamicLinkData.getLink().getQueryParameter("code");
                        // Without this, each later onStart would send the same code to addFriend
                        // again.
                        getIntent().setData(null);
                        consumeInviteCode(code);
                    }
                })
                .addOnFailureListener(this, e -> {
                    Log.w(TAG, "getDynamicLink:onFailure", e);
                    showMessage("dynamic link failure");
                });
    }

    private void consumeInviteCode(String code) {
        if (code != null && !code.isEmpty()) {
            // On success the added friend is shown in a dialog. On an error response the "info"
            // field of the error body is shown. A transport failure shows its message.
            Call<User> call = getUserService().addFriend(code);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {

                    if (response.isSuccessful()) {
                        showNewFriendAddedDialog(response.body());
                    } else {
                        String info = JsonUtil.getElementFromJsonString(response.errorBody(), "info");
                        showMessage(info + "");
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    showMessage("failure " + t.getMessage());
                    Log.d("Error", "" + t.getMessage());
                }
            });

        }
    }

    public void setTutorialExecuted() {
        // The flag lives in the default shared preferences under a key taken from a string
        // resource, so it survives restarts.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(MyApplication.getInstance().getString(R.string.was_tutorial_executed), true);
        editor.apply();
    }

    public Boolean wasTutorialExecuted() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        // Reads false until setTutorialExecuted has run once.
        return sharedPref.getBoolean(MyApplication.getInstance().getString(R.string.was_tutorial_executed), false);
    }

    private void buttonSocialGoTo() {
        Intent intent = new Intent(this, SocialActivity.class);
        startActivity(intent);
    }

    private void buttonRankingGoTo() {
        Intent intent = new Intent(this, PlayersListActivity.class);
        startActivity(intent);
    }

    private void buttonSettingsGoTo() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void setupPairingButton() {

        buttonPair.setOnClickListener(v -> {
            // The first tap marks the tutorial as done before opening it, so later taps skip it.
            // After that, a count of 0 or less opens the no-games dialog, whose button starts the
            // reward video; any positive count opens pairing.
            if (!wasTutorialExecuted()) {
                setTutorialExecuted();
                startActivity(GameTutorialActivity.getInetent(this, playerPhotoForTutorial));
            } else {
                if (availableGamesValue <= 0) {
                    showNoGamesDialog(vv -> startRewardVideo());
                } else {
                    showPairingDialog();
                }
            }

        });
    }


    void initTooltipFirst() {
        // The flag is cleared before the tooltips show, so they run once per install.
        if (TooltipsSharedPreferences.isTooltipDashFirst()) {
            TooltipsSharedPreferences.setTooltipDashFirst(false);
            dashboardTooltips.firstTime();
        }
    }

    void initTooltipAfterTut() {
        // Checked on each resume: after-tutorial tooltips wait until the tutorial has run, then
        // show once.
        if (TooltipsSharedPreferences.isTooltipDashAftertutorialStart() && wasTutorialExecuted()) {
            TooltipsSharedPreferences.setTooltipDashAftertutorialStart(false);
            dashboardTooltips.afterTutorial();
        }
    }

    @Override
    public void onPairingDialogFragmentDetached() {
        // Binds the pair button's click listener again when the pairing dialog goes away.
        setupPairingButton();
    }

    private void showPairingDialog() {
        FragmentManager fm = getSupportFragmentManager();
        PairingDialogFragment pairingDialogFragment = PairingDialogFragment.newInstance();
        pairingDialogFragment.show(fm, "fragment_pairing");
    }

    private void showNoGamesDialog(View.OnClickListener onClickListener) {
        FragmentManager fm = getSupportFragmentManager();
        NoAvailableGamesDialogFragment noAvailableGamesDialogFragment = NoAvailableGamesDialogFragment.newInstace(onClickListener);
        noAvailableGamesDialogFragment.show(fm, "fragment_no_available_games");
    }

    private void showNewFriendAddedDialog(User newFriend) {
        FragmentManager fm = getSupportFragmentManager();
        AddedFriendDialog addedFriendDialog = AddedFriendDialog.newInstance(newFriend);
        addedFriendDialog.show(fm, "fragment_new_friend");
    }

    private void showProgressInfoDialog(Integer level) {
        ProgresInfoDialog progresInfoDialog = ProgresInfoDialog.newInstance(level);
        if (progresInfoDialog != null) {
            FragmentManager fm = getSupportFragmentManager();
            progresInfoDialog.show(fm, "fragment_new_friend");
        }
    }

    void showErrorMessage(Integer code) {
        String message = null;
        // The code must not be null, since switching on an Integer unboxes it. 404 shows a
        // bad-request text. -1 opens a connection dialog whose buttons retry refreshMe or close
        // the activity. Any other code shows "Error: " and the number, for example "Error: 500".
        switch (code) {

            case 404:
                message = getResources().getString(R.string.bad_request);
                break;
            case -1:
                QuickDialogFactory.getInternetConnectionProblemDialog((a, b) -> dashboardViewModel.refreshMe(), (a, b) -> finish()).showDialog(this, "internet_problem_dialog");
                break;
            default:
                message = "Error: " + code;
                break;
        }
        // For -1 the message stays null, so no snackbar appears under the dialog.
        if (message != null) {
            showMessage(message);
        }

    }

    void showMessage(String message) {
        // The snackbar is anchored to the game list view.
        final Snackbar snack = Snackbar.make(gameList, message, Snackbar.LENGTH_LONG).setAction("Action", null);
        View view = snack.getView();
        view.setBackgroundColor(getResources().getColor(R.color.snackbarColorBackground));
        snack.show();

    }

    private void removeGame(String gameId) {
        Call<Game> call = getUserService().deleteGame(gameId);
        // Every delete shares the single cancelGameCallback below.
        call.enqueue(cancelGameCallback);
    }

    /**
     * Removes the row by the id the server returns. An empty body removes nothing; an error or a
     * transport failure brings the swiped row back.
     */
    Callback<Game> cancelGameCallback = new Callback<Game>() {

        @Override
        public void onResponse(Call<Game> call, Response<Game> response) {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    Game game = response.body();
                    ((GamesAdapter) (gameList.getAdapter())).removeItemById(game != null ? game.getId() : null);
                }
            } else {
                // The swiped row comes back, as the game still exists.
                gameList.getAdapter().notifyDataSetChanged();
                showMessage("cancel game not succesfull: " + response.code());
            }
        }

        @Override
        public void onFailure(Call<Game> call, Throwable t) {
            Log.d("Error", "" + t.getMessage());
            gameList.getAdapter().notifyDataSetChanged();
            showMessage(getResources().getString(R.string.error_network));
        }

    };

    private void addExtraToLimit() {
        // The view model adds the extra games; this activity only triggers it after a reward
        // video.
        dashboardViewModel.addExtraLimit();
    }


    private void sendFirebaseToken() {
        FirebaseFCMTokenSynchronizer firebaseFCMTokenSynchronizer = new FirebaseFCMTokenSynchronizer();
        firebaseFCMTokenSynchronizer.sendFirebaseToken(FirebaseInstanceId.getInstance().getToken());
    }


    private void setupGameList(List<Game> games) {
        // A new adapter replaces the old one on every update instead of changing it in place.
        GamesAdapter gamesAdapter = new GamesAdapter(this, games, this, userId);
        gameList.setAdapter(gamesAdapter);
    }

    private void setupLimitValue(int val) {
        setupLimitValue(val, false);
    }

    private void setupLimitValue(int val, boolean firstTime) {
        availableGames.setText(String.valueOf(val));
        // The stored count is updated together with the label, so the pair button always checks
        // the value shown.
        availableGamesValue = val;
        animatePlusWhenZeroGames(val);
    }

    private void animatePlusWhenZeroGames(int games) {
        // For example, a value of 0 starts a shake after one second, and a value of 3 stops any
        // shake in progress.
        if (games <= 0) {
            startShakeWithOffset(1000L);
        } else {
            addExtraGames.clearAnimation();
        }
    }

    /**
     * Each shake, when it ends, starts the next one with a longer offset. The chain restarts from
     * 1000 ms each time animatePlusWhenZeroGames sees a count of 0 or less.
     */
    private void startShakeWithOffset(long mili) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        shake.setStartOffset(mili);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each repeat waits one second longer, capped at ten seconds
                long nextOffset = mili + 1000;
                // Offsets go 1000, 2000, … 10000 ms; after that, 11000 is cut back to 10000, so
                // the shake keeps repeating about every ten seconds.
                if (nextOffset > 10000L) {
                    nextOffset = 10000L;
                }
                // clearAnimation also ends the shake, once the count is above zero.
                if (availableGamesValue <= 0) {
                    startShakeWithOffset(nextOffset);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // startAnimation replaces any animation already running on the button, so a restarted
        // chain takes over from the old one.
        addExtraGames.startAnimation(shake);
    }

    private void setupLimitDeltaValue(int valStart, int valEnd) {
        // Animates the count shown from valStart to valEnd using the two text views.
        PlusOneAnimation plusOneAnimation = new PlusOneAnimation(availableGames, availableGamesDelta, valStart, valEnd);
        plusOneAnimation.start();
        // The stored count takes the final value at once, without waiting for the animation, so a
        // tap during it already sees the new number.
        availableGamesValue = valEnd;
        animatePlusWhenZeroGames(valEnd);
    }

    private void showDailyGamesMessage(Pair<Integer, Integer> delta) {
        if (delta != null) {
            // Shows the number of daily games gained, for example (2, 5) gives 3, next to the
            // reference view.
            dashboardDailyGamesTooltips.dailyGames(delta.second - delta.first, referencePoint);
        }

    }

    /**
     * Returns an unstarted one-second animator; the caller must start it.
     */
    ValueAnimator getAnimText(TextView text, int fromRgb, int toRgb) {

        float[] from = new float[3],
                to = new float[3];
        Color.colorToHSV(fromRgb, from);
        Color.colorToHSV(toRgb, to);

        // Hue, saturation and value each move in a straight line with the animated fraction. For
        // example, at 0.5 a hue going from 0 to 120 is 60. The hue does not wrap, so 350 to 10
        // passes through 180.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(1000);

        final float[] hsv = new float[3];
        anim.addUpdateListener(animation -> {

            hsv[0] = from[0] + (to[0] - from[0]) * animation.getAnimatedFraction();
            hsv[1] = from[1] + (to[1] - from[1]) * animation.getAnimatedFraction();
            hsv[2] = from[2] + (to[2] - from[2]) * animation.getAnimatedFraction();

            text.setTextColor(Color.HSVToColor(hsv));
        });
        return anim;
    }

    private void setUpUserInfo(User user) {
        scoreText.setVisibility(View.VISIBLE);
        levelText.setVisibility(View.VISIBLE);
        score.setVisibility(View.VISIBLE);
        level.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);

        name.setText(user.getName());
        score.setText(user.getScore());
        level.setText(user.getLevel());
        // A missing exp counts as 0; a value that is not a number makes Integer.parseInt throw.
        int exp = 0;
        if (user.getExp() != null) {
            exp = Integer.parseInt(user.getExp());
        }
        // With no exp_end the bar is shown full.
        if (user.getExp_end() == null) {
            levelBar.setProgress(100);
        } else {
            int expEnd = Integer.parseInt(user.getExp_end());
            // Float division keeps the fraction: exp 30 and exp_end 120 give 25.0, which is set as
            // 25.
            float progress = (((float) exp / expEnd) * 100);
            levelBar.setProgress((int) progress);
        }


        userId = user.getId();

        // isDestroyed exists only from API 17, so older devices skip the check. Glide does not
        // accept a load into a destroyed activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
            playerPhotoForTutorial = user.getPhoto_url();
            GlideApp.with(this)
                    .load(user.getPhoto_url())
                    .circleCrop()
                    .placeholder(R.drawable.profile_anon)
                    .into(profilePicture);
            // The count in the user record is applied here too, in the same way as a limit update.
            setupLimitValue(user.getAvailable_games(), true);
        }


    }

    private void startRewardVideo() {
        Intent intent = new Intent(this, RewardVideoActivity.class);
        // Request code 1 is the one onActivityResult looks for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Any non-null result data counts as a watched video, whatever the result code is.
            if (null != data) {
                addExtraToLimit();
            }
        }
    }


}
