/*
 * Runs the screen for one online match. On create it builds a SocketResponseProcessing from a rule
 * list, where each rule routes one kind of server message to a UI method, and hands it to a
 * GameConnection. It also observes a view model for both players' profile pictures. onStart starts
 * the connection for the current game id and binds GameServerConnectionService; when the service
 * connects, the socket it opens is passed to that same GameConnection, and onStop stops the
 * connection and unbinds. Player input goes out through the connection: card reveals become moves,
 * the play-again control asks for a rematch, and back before the game ends unpairs. The gameEnded
 * flag, shared with the superclass, decides whether a closed socket only removes the play-again
 * view or finishes the activity.
 */
package com.nortavel.game.revealgame.view;

import android.app.PendingIntent;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortavel.game.revealgame.GlideApp;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.service.GameServerConnectionService;
import com.nortavel.game.revealgame.view.controller.GameConnection;
import com.nortavel.game.revealgame.view.viewmodel.BoardPlayersViewModel;
import com.nortavel.game.revealgame.web.UserService;
import com.nortavel.game.revealgame.web.socket.Rule;
import com.nortavel.game.revealgame.web.socket.RuleActivePlayer;
import com.nortavel.game.revealgame.web.socket.RuleAgreePlayAgain;
import com.nortavel.game.revealgame.web.socket.RuleBoard;
import com.nortavel.game.revealgame.web.socket.RuleEmptyPlayersNotification;
import com.nortavel.game.revealgame.web.socket.RuleInfo;
import com.nortavel.game.revealgame.web.socket.RuleLastCard;
import com.nortavel.game.revealgame.web.socket.RuleLives;
import com.nortavel.game.revealgame.web.socket.RulePlayerReadyNotification;
import com.nortavel.game.revealgame.web.socket.RuleResult;
import com.nortavel.game.revealgame.web.socket.RuleSrvRet;
import com.nortavel.game.revealgame.web.socket.RuleStartPlayAgain;
import com.nortavel.game.revealgame.web.socket.RuleTurn;
import com.nortavel.game.revealgame.web.socket.SocketResponseProcessing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * view level
 * this class only connects parts of app inner class makes
 * it hard to understand
 */
public class GameBoardActivity extends GameBoardSuperActivity implements PairingDialogFragment.CallBack {
    private final static String TAG = "BoardActivity";
    /**
     * Intent extra key for the game id: onCreate reads it, and a starting rematch writes the new
     * id back into it.
     */
    public static final String EXTRA_GAME_ID="extragameid";

    BoardPlayersViewModel viewModel;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created in onCreate, so it exists before onStart binds the service whose callback uses it.
     */
    GameConnection gameConnection;
    private ServiceConnection mConnection;
    /**
     * Set in onStart when the bind is asked for, so onStop releases it even before the service
     * connects.
     */
    Boolean mBound;
    /**
     * Assigned only from the binder in onServiceConnected and stays null until then.
     */
    GameServerConnectionService mService;
    String gameId;
    Button btnReadyPlayer;
    RelativeLayout playAgainContainer;
    ImageView imgPlayAgain;
    ProgressBar progressPlayAgain;

    /**
     * The ServiceConnection is built once here so that bindService and unbindService get the same
     * instance. Its callback uses gameConnection, which onCreate sets before onStart asks for the
     * bind.
     */
    public GameBoardActivity() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // We've bound to LocalService, cast the IBinder and get LocalService instance
                GameServerConnectionService.LocalBinder binder = (GameServerConnectionService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                // Hands whatever openConnection returns to the connection started in onStart, so
                // replies on that socket reach the rules built in onCreate.
                gameConnection.setupSocketHashcode(mService.openConnection());
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Only clears the flag; mService keeps its last reference.
                mBound = false;
            }
        };
    }

    // region --> override lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        gameId=intent.getStringExtra(EXTRA_GAME_ID);

        // The rule list comes from the inner factory, and it is this activity's only link from
        // SocketResponseProcessing to its UI methods.
        SocketResponseProcessing socketResponseProcessing = new SocketResponseProcessing(new SocketResponseListenerFactory().getRules());

        // onCloseSocket is the close callback, so a closing socket either hides the rematch
        // control or finishes the activity, depending on gameEnded.
        gameConnection = new GameConnection(socketResponseProcessing,this::onCloseSocket);

        btnReadyPlayer=findViewById(R.id.btn_ready_player);
        playAgainContainer=findViewById(R.id.play_agan_container);
        imgPlayAgain=findViewById(R.id.play_again_image);
        progressPlayAgain=findViewById(R.id.play_again_progress);

        // The play-again control starts visible. playAgainViewRemove hides it when the socket
        // closes after the game or when the opponent refuses.
        playAgainContainer.setVisibility(View.VISIBLE);

        btnReadyPlayer.setOnClickListener(v -> showPairingDialog());
        playAgainContainer.setOnClickListener(v -> playAgain());

        setUpViewModel(gameId);
    }

    /**
     * StartPlayAgainListener calls this again with the new id. ViewModelProviders returns the view
     * model already held for this activity, and init is called on it with the id given.
     */
    public void setUpViewModel(String gameId){
        viewModel = ViewModelProviders.of(this).get(BoardPlayersViewModel.class);
        viewModel.init(gameId);

        // Create the observer which updates the UI.
        viewModel.getMe().observe(this, me -> {
           // dispatchProfilPicture ignores a null user, so the picture keeps its current image
           // until a user value arrives.
           dispatchProfilPicture(me,profilePicture1);
        });
        viewModel.getOpponent().observe(this, opponent -> {
            dispatchProfilPicture(opponent,profilePicture2);
        });
    }

    /**
     * Builds a PendingIntent whose back stack is this activity's declared parent stack followed by
     * the game screen, so back from the board goes to the parent. With request code 0 and
     * FLAG_UPDATE_CURRENT, a later call replaces the extras of a matching existing PendingIntent,
     * so the newest game id is the one delivered.
     */
    public static PendingIntent getPendingIntent(Context context, String gameId){
        Intent intent = getInetent(context, gameId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(GameBoardActivity.class);
        stackBuilder.addNextIntent(intent);

        return stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Intent that opens this screen for one game; onCreate reads the id back under EXTRA_GAME_ID.
     */
    public static Intent getInetent(Context context,String gameId){
        Intent intent=new Intent(context,GameBoardActivity.class);
        intent.putExtra(EXTRA_GAME_ID, gameId);
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // start is called before the bind request. onServiceConnected is delivered later on the
        // main thread, so it always follows this call.
        gameConnection.start(gameId);

        Intent intent = new Intent(this, GameServerConnectionService.class);
        // bindService returns whether the bind request was accepted. BIND_AUTO_CREATE creates the
        // service if it is not already running.
        mBound = bindService(intent, mConnection, this.BIND_AUTO_CREATE);

        analiticsgameScreen(mFirebaseAnalytics);

        Log.d(TAG,"on start");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each onStart/onStop pair starts and stops the connection once, and the next onStart
        // starts it again with the current gameId field.
        gameConnection.stop();

        // Unbind from the service
        if(mBound){
            unbindService(mConnection);
        }

        Log.d(TAG,"on stop");
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, but the unpair call below still runs in this same call.
        super.onBackPressed();

        // Unpair is sent only while no result has arrived yet.
        if( ! gameEnded){
            gameConnection.unpair();
        }
    }

    /**
     * Close callback given to GameConnection. After a finished game the end screen stays up and
     * only the rematch control is hidden; otherwise the activity finishes.
     */
    public void onCloseSocket(){
        if(gameEnded==true){
            playAgainViewRemove();
        } else {
            finish();
        }
    }

    //endregion

    private void getAllInfo(){
        gameConnection.getAllInfo();
    }

    private void connectToGame(String gameId){
        gameConnection.connectToGame(gameId);
    }

    /**
     * Shows the spinner before sending the request. The AgreePlayAgain reply later switches to the
     * accepted image or removes the control.
     */
    private void playAgain(){
        playAgainViewWiat();
        gameConnection.playAgain();
    }

    private UserService getUserService(){
        return MyApplication.getUserService();
    }

    private void showPairingDialog(){
        FragmentManager fm = getSupportFragmentManager();
        PairingDialogFragment pairingDialogFragment = PairingDialogFragment.newInstance();
        pairingDialogFragment.show(fm, "fragment_pairing");
    }

    //#region --> profile picture view

    private void dispatchProfilPicture(User user,ImageView imageView){
        // Loads the user's photo with Glide through the application's base context, cropped to a
        // circle, with the anonymous drawable shown as placeholder.
        if (user!=null){
            GlideApp.with(MyApplication.getInstance().getBaseContext())
                    .load(user.getPhoto_url())
                    .circleCrop()
                    .placeholder(R.drawable.profile_anon)
                    .into(imageView);

            // loading image from url
        }
    }


    //#endregion



    @Override
    CardsActionListener createCardActionListener() {
        // Called from the superclass onCreate before this class's onCreate body runs. The listener
        // reads gameConnection only when a reveal happens, by which time it has been set.
        return new CardsActionRevealListener();
    }

    @Override
    public void onPairingDialogFragmentDetached() {
        //do nothing
    }

    /**
     * Each of the playAgainView methods sets the container, spinner and image together, so every
     * state is complete whatever was shown before. The wait state hides the image behind the
     * spinner without changing it.
     */
    private void playAgainViewReset(){
        playAgainContainer.setVisibility(View.VISIBLE);
        progressPlayAgain.setVisibility(View.INVISIBLE);
        imgPlayAgain.setVisibility(View.VISIBLE);
        imgPlayAgain.setImageDrawable(getResources().getDrawable(R.drawable.pair_again_possible));
    }

    private void playAgainViewAccepted(){
        playAgainContainer.setVisibility(View.VISIBLE);
        progressPlayAgain.setVisibility(View.INVISIBLE);
        imgPlayAgain.setVisibility(View.VISIBLE);
        imgPlayAgain.setImageDrawable(getResources().getDrawable(R.drawable.pair_again_accepted));
    }

    private void playAgainViewWiat(){
        playAgainContainer.setVisibility(View.VISIBLE);
        progressPlayAgain.setVisibility(View.VISIBLE);
        imgPlayAgain.setVisibility(View.INVISIBLE);
    }

    @Override
    void prepareEndGameScreen(String end_text, Boolean win, Integer points){

            super.prepareEndGameScreen(end_text, win, points);
    }

    private void playAgainViewRemove(){
        playAgainContainer.setVisibility(View.INVISIBLE);
    }


    /**
     * Forwards a reveal on the board to the connection as a move, passing the row and indexes
     * unchanged.
     */
    class CardsActionRevealListener implements CardsActionListener {

        @Override
        public void reveal(int row, int[] indexes) {
            gameConnection.makeMove(row,indexes);
        }
    }

    /**
     * Builds the rule list once in onCreate. Each listener is an inner class or a method reference
     * on this activity, so server messages go straight into its views and state.
     */
    class SocketResponseListenerFactory{
        public List<Rule> getRules(){
            ArrayList<Rule> result=new ArrayList<>();

            result.add(new RuleLastCard(new LastCardListener()));
            result.add(new RuleLives(GameBoardActivity.this::updateLives));
            result.add(new RuleTurn(GameBoardActivity.this::updateTurnB));
            result.add(new RuleBoard(GameBoardActivity.this::updateBoard));
            result.add(new RuleInfo(GameBoardActivity.this::updateInfo));
            result.add(new RuleSrvRet(new SrvRetListener()));
            result.add(new RuleResult(new ResultListener()));
            result.add(new RuleActivePlayer(new ActivePlayerListener()));
            result.add(new RuleAgreePlayAgain(new AgreePlayAgainListener()));
            result.add(new RuleStartPlayAgain(new StartPlayAgainListener()));
            result.add(new RulePlayerReadyNotification(new PlayerReadyNotificationListener()));
            result.add(new RuleEmptyPlayersNotification(new EmptyPlayersNotificationListener()));

            return result;
        }

        class EmptyPlayersNotificationListener implements RuleEmptyPlayersNotification.Listener{
            @Override
            public void action() {
                // An empty-players notice hides the ready button that opens the pairing dialog.
                btnReadyPlayer.setVisibility(View.INVISIBLE);
            }
        }

        class PlayerReadyNotificationListener implements RulePlayerReadyNotification.Listener{
            @Override
            public void action(String paierdPlayerId) {
                // The paired player's id is not used; any ready notification just shows the
                // button.
                btnReadyPlayer.setVisibility(View.VISIBLE);
            }
        }

        class AgreePlayAgainListener implements RuleAgreePlayAgain.Listener{

            @Override
            public void action(boolean agree) {
                // A refusal removes the control entirely rather than resetting it.
                if (agree){
                    playAgainViewAccepted();
                } else {
                    playAgainViewRemove();
                }
            }
        }

        class StartPlayAgainListener implements RuleStartPlayAgain.Listener{
            @Override
            public void action(String gameId) {
                // Restarts in place instead of opening a new activity: hide the end overlay, clear
                // gameEnded, restore the rematch image, store the new id, then reload the players
                // and join the new game.
                end_mask.setVisibility(View.INVISIBLE);

                //in case this is not set
                gameEnded=false;

                playAgainViewReset();

                // The id goes into the intent, which onCreate reads, and into the field, which
                // onStart passes to gameConnection.start.
                GameBoardActivity.this.getIntent().putExtra(EXTRA_GAME_ID, gameId);
                GameBoardActivity.this.gameId=gameId;
                setUpViewModel(gameId);
                connectToGame(gameId);
            }
        }

        class ActivePlayerListener implements RuleActivePlayer.Listener{
            @Override
            public void action(boolean opponent) {
                updateOpponentActiveState(opponent);
            }
        }

        class LastCardListener implements RuleLastCard.Listener{
            @Override
            public void action(final int row,final int column,final int lives_you,final int lives_opponent) {

                Log.d(TAG,"pre lives"+lives_you+" "+lives_opponent);
                // The Callable passed to the controller is what applies the new lives, so the
                // counters change only when the controller calls it.
                bonesViewController.updateLastCard(row, column, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        updateLivesLastCard(lives_you,lives_opponent);
                        Log.d(TAG,"lives"+lives_you+" "+lives_opponent);
                        return null;
                    }
                });
            }
        }

        class ResultListener implements RuleResult.Listener{

            @Override
            public void action(String status, Boolean win, Integer live_delta) {
                // Set before the end screen is shown: from now on onBackPressed skips unpairing,
                // and a socket close keeps the activity open.
                gameEnded=true;
                analiticsGameEnded(mFirebaseAnalytics);

                prepareEndGameScreen(status, win, live_delta);
            }
        }

        class SrvRetListener implements RuleSrvRet.Listener{

            @Override
            public void action_unpaired() {
                // An unpaired reply closes the board, while a paired reply asks for the full game
                // info.
                finish();
            }

            @Override
            public void action_paired() {
                getAllInfo();
            }
        }
    }

    /**
     * Goes to the board controller's updateTurn rather than the superclass updateTurn, which
     * recolors the profile pictures.
     */
    protected void updateTurnB(boolean you,boolean oppnent) {
        bonesViewController.updateTurn(you,oppnent);
    }

    private void analiticsgameScreen(FirebaseAnalytics fa) {
        // Logged from every onStart, so each return to the screen logs one event.
        fa.logEvent("game_activity",null);
    }

    private void analiticsGameEnded(FirebaseAnalytics fa) {
        fa.logEvent("game_ended",null);
    }
}
