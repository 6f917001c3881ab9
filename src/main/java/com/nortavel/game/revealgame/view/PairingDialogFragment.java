/*
 * Runs a matchmaking dialog that lists players sent by a pairing server and lets the user propose,
 * accept, refuse or cancel a pairing, then opens the game board once a match arrives. While
 * started, it binds to PairingServerConnectionService and registers on the application's Otto bus.
 * Server traffic reaches it as bus events, and it sends commands by posting
 * PairingSendMessageEvent objects that carry JSON shaped as {"body":{...}}. Each incoming message
 * goes to SocketResponseProcessing, which holds four rules whose listeners call updateList,
 * changeState, goToGame or onPlayersError. onViewCreated must run before onStart, because onStart
 * registers the bus field that onViewCreated assigns.
 */
package com.nortavel.game.revealgame.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.nortavel.game.revealgame.GlideApp;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.events.PairingConnectionCloseEvent;
import com.nortavel.game.revealgame.events.PairingConnectionOpenEvent;
import com.nortavel.game.revealgame.events.PairingMessageFromServerEvent;
import com.nortavel.game.revealgame.events.PairingSendMessageEvent;
import com.nortavel.game.revealgame.firebase.FirebaseAuthTokenSynchronizer;
import com.nortavel.game.revealgame.service.PairingServerConnectionService;
import com.nortavel.game.revealgame.web.model.PlayerPairing;
import com.nortavel.game.revealgame.web.socket.Rule;
import com.nortavel.game.revealgame.web.socket.RuleError;
import com.nortavel.game.revealgame.web.socket.RulePairingMatch;
import com.nortavel.game.revealgame.web.socket.RulePlayersPairing;
import com.nortavel.game.revealgame.web.socket.RuleStatePiringChange;
import com.nortavel.game.revealgame.web.socket.SocketResponseProcessing;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PairingDialogFragment extends DialogFragment {
    /**
     * Assigned from the LocalBinder in onServiceConnected; commands to the server go out as bus
     * events, not as calls on this field.
     */
    PairingServerConnectionService mService;
    /**
     * Set in onStart when the bind is asked for, so onStop releases it even before the service
     * connects.
     */
    Boolean mBound;

    private static final String TAG = "PairingDialog";

    private ImageButton btnCancel;
    private ProgressBar pairingLoading;
    private CoordinatorLayout placeSnackBar;
    private ListView playerList;
    private ConstraintLayout propositionActions;
    private ConstraintLayout tryActions;

    /**
     * While false, every connection close event dismisses the dialog.
     */
    boolean closingMessage = false;

    /**
     * Built once per view in onViewCreated; each raw server message from onMessage is handed to
     * it.
     */
    SocketResponseProcessing socketResponseProcessing;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Taken from the host context in onAttach and told when this fragment detaches.
     */
    public CallBack mCallBack;
    private AdView mAdView;
    /**
     * Shared bus from MyApplication, through which both outgoing commands and incoming connection
     * events pass.
     */
    Bus bus;

    public static PairingDialogFragment newInstance() {
        return new PairingDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pairing, container);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is added, which is still true inside
        // onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the dialog, so the cancel button is the on-screen way
        // out.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Logged on every view creation; the matching close event is logged in onStop.
        analiticsOpenPairing(mFirebaseAnalytics);

        bus = MyApplication.getBus();

        placeSnackBar = view.findViewById(R.id.placeSnackBar);
        btnCancel = view.findViewById(R.id.btn_cancel_pairing);
        pairingLoading = view.findViewById(R.id.pairing_loading_progress_bar);
        // The rules' listeners are inner classes, so server responses act directly on this
        // fragment's views.
        socketResponseProcessing = new SocketResponseProcessing(new SocketResponseListenerFactory().getRules());
        mAdView = view.findViewById(R.id.adView);
        playerList = view.findViewById(R.id.player_list);
        propositionActions = view.findViewById(R.id.proposition_actions);
        tryActions = view.findViewById(R.id.try_actions);

        // Needs propositionActions and tryActions to be looked up first, since it finds the
        // buttons inside them.
        actionsButtonsSetup();

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeConnection runs before dismiss so the connection can be wound down while
                // the fragment is still attached.
                closeConnection();
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bind to the pairing connection service
        Intent intent = new Intent(getActivity(), PairingServerConnectionService.class);
        // BIND_AUTO_CREATE starts the service if needed; the return value reports whether the bind
        // was started, not whether it has connected.
        mBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Bus events reach the @Subscribe methods only between this call and unregister in onStop.
        bus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The bind asked for in onStart is released, whether or not the service has connected.
        if (mBound) {
            getActivity().unbindService(mConnection);
        }
        bus.unregister(this);

        // Runs on every stop, so moving the app to the background also logs a close.
        analiticsClosePairing(mFirebaseAnalytics);
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement CallBack, or this cast throws ClassCastException.
        mCallBack = (CallBack) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack.onPairingDialogFragmentDetached();
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Cast the IBinder and get the bound service instance
            PairingServerConnectionService.LocalBinder binder = (PairingServerConnectionService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared here so onStop skips unbinding once the service connection has been lost.
            mBound = false;
        }
    };

    private void closeConnection() {
    }

    @Subscribe
    public void onConnectionOpen(PairingConnectionOpenEvent pCOE) {
        connectPairing();
    }

    @Subscribe
    public void onMessage(PairingMessageFromServerEvent pMFSE) {
        String message = pMFSE.getMessage();
        socketResponseProcessing.onMessage(message);
    }

    @Subscribe
    public void onConnectionClose(PairingConnectionCloseEvent pCCE) {
        // Any close, whether from the server or the network, ends the dialog.
        if (!closingMessage) {
            dismiss();
        }
    }

    private void actionsButtonsSetup() {
        // The accept and refuse buttons share the proposition group, and the cancel button sits in
        // the try group; changeState decides which group is visible.
        propositionActions.findViewById(R.id.btn_refuse).setOnClickListener(v -> refuse());
        propositionActions.findViewById(R.id.btn_accept).setOnClickListener(v -> accept());
        tryActions.findViewById(R.id.btn_cancel).setOnClickListener(v -> cancel());
    }

    private void connectPairing() {
        JsonObject jo = new JsonObject();
        JsonObject command = new JsonObject();
        // The token is read at send time. For a token "abc" the message is
        // {"body":{"token":"abc"}}.
        command.addProperty("token", new FirebaseAuthTokenSynchronizer().getAuthToken());
        jo.add("body", command);
        bus.post(new PairingSendMessageEvent(jo.toString()));
    }

    private void accept() {
        JsonObject jo = new JsonObject();
        JsonObject command = new JsonObject();
        // Sends {"body":{"accept":1}}; refuse and cancel below differ only in the key.
        command.addProperty("accept", 1);
        jo.add("body", command);
        bus.post(new PairingSendMessageEvent(jo.toString()));
    }

    private void refuse() {
        JsonObject jo = new JsonObject();
        JsonObject command = new JsonObject();
        command.addProperty("refuse", 1);
        jo.add("body", command);
        bus.post(new PairingSendMessageEvent(jo.toString()));
    }

    private void cancel() {
        JsonObject jo = new JsonObject();
        JsonObject command = new JsonObject();
        command.addProperty("cancel", 1);
        jo.add("body", command);
        bus.post(new PairingSendMessageEvent(jo.toString()));
    }

    private void pair(String playerId) {
        JsonObject jo = new JsonObject();
        JsonObject command = new JsonObject();
        // For playerId "p7" the message is {"body":{"pair":"p7"}}.
        command.addProperty("pair", playerId);
        jo.add("body", command);
        bus.post(new PairingSendMessageEvent(jo.toString()));
    }

    private void updateList(PlayerPairing[] playerPairings, String pairedId) {
        hideLoadingProgressBar();
        // A new adapter replaces the old one on each list message, and pairedId marks the player
        // in an ongoing pairing; Arrays.asList gives a fixed-size list backed by the array.
        PlayersAdapter playersAdapter = new PlayersAdapter(getActivity(), Arrays.asList(playerPairings), pairedId);
        playerList.setAdapter(playersAdapter);
        // The click listener captures this adapter, so clicks always read the latest list.
        playerList.setOnItemClickListener((parent, view, position, id) -> tryPair(playersAdapter, position));
    }

    private void hideLoadingProgressBar() {
        if (pairingLoading.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the bar's layout space, so the list does not shift when it hides.
            pairingLoading.setVisibility(View.INVISIBLE);
        }
    }

    void tryPair(PlayersAdapter adapter, int position) {
        // Clicks do nothing while a pairing is in progress. An inactive player gets a snackbar
        // message instead of a pair command, and the bot flag only selects which analytics event
        // is logged.
        if (!adapter.isPairing()) {
            if (adapter.isPlayerActive(position)) {
                pair(adapter.getPlayerId(position));
                if (adapter.isPlayerBot(position)) {
                    analiticsSuccessBotPairing(mFirebaseAnalytics);
                } else {
                    analiticsTryPairingPlayer(mFirebaseAnalytics);
                }
            } else {
                onPlayersError("This player is not ready now");
            }
        }
    }

    void goToGame(String gameId) {
        // The dialog is dismissed before the game activity starts, and the success event is logged
        // between the two.
        dismiss();

        analiticsSuccessPairing(mFirebaseAnalytics);
        startActivity(GameBoardActivity.getInetent(getContext(), gameId));
    }

    void changeState(String state) {
        // state must not be null. "TRYPAIR" shows only the cancel group, "PROPOSITION" shows only
        // accept and refuse, and any other value, such as "READY", hides both.
        if (state.equals("TRYPAIR")) {
            propositionActions.setVisibility(View.INVISIBLE);
            tryActions.setVisibility(View.VISIBLE);
        } else if (state.equals("PROPOSITION")) {
            propositionActions.setVisibility(View.VISIBLE);
            tryActions.setVisibility(View.INVISIBLE);
        } else {
            propositionActions.setVisibility(View.INVISIBLE);
            tryActions.setVisibility(View.INVISIBLE);
        }
    }

    void onPlayersError(String errorMessage) {
        // The snackbar is anchored to the CoordinatorLayout placeholder inside the dialog, so it
        // shows within the dialog rather than the activity.
        Snackbar snack = Snackbar.make(placeSnackBar, errorMessage, Snackbar.LENGTH_SHORT)
                .setAction("Action", null);
        View v = snack.getView();
        v.setBackgroundColor(getResources().getColor(R.color.snackbarColorBackground));
        snack.show();
    }

    class SocketResponseListenerFactory {
        public List<Rule> getRules() {
            // Builds four rules, each wrapping a listener that forwards its parsed data to a
            // fragment method.
            ArrayList<Rule> result = new ArrayList<Rule>();
            result.add(new RulePairingMatch(new PlayerMatchListener()));
            result.add(new RulePlayersPairing(new PlayersListListener()));
            result.add(new RuleStatePiringChange(new StateChangeListener()));
            result.add(new RuleError(new ErrorPairingListener()));

            return result;
        }

        /**
         * Shows the server's info text as a snackbar; the numeric code is not used.
         */
        class ErrorPairingListener implements RuleError.Listener {

            @Override
            public void action(int code, String info) {
                onPlayersError(info);
            }
        }

        /**
         * Passes the server's pairing state string to changeState.
         */
        class StateChangeListener implements RuleStatePiringChange.Listener {

            @Override
            public void action(String state) {
                changeState(state);
            }
        }

        /**
         * Rebuilds the list with the players and the id of the player being paired.
         */
        class PlayersListListener implements RulePlayersPairing.Listener {
            @Override
            public void action(PlayerPairing[] players, String paierdPlayerId) {
                updateList(players, paierdPlayerId);
            }
        }

        /**
         * A match carries the game id, which opens the board.
         */
        class PlayerMatchListener implements RulePairingMatch.Listener {
            @Override
            public void action(String game_id) {
                goToGame(game_id);
                Log.d(TAG, game_id);
            }
        }
    }

    /**
     * Keeps the list and pairedId so tryPair can look players up by position and getView can mask
     * or highlight rows.
     */
    private class PlayersAdapter extends ArrayAdapter<PlayerPairing> {
        List<PlayerPairing> list;
        Context context;
        String pairedId;

        public PlayersAdapter(@NonNull Context context, @NonNull List<PlayerPairing> objects, String pairedId) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0, objects);
            list = objects;
            this.context = context;
            this.pairedId = pairedId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            PlayerPairing user = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // A recycled convertView is reused as is, so every view property set below must be
                // set again on each call.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_player_pairing, parent, false);
            }
            // Lookup view for data population
            TextView name = convertView.findViewById(R.id.item_player_name_pairing);
            TextView level = convertView.findViewById(R.id.item_player_level_pairing);
            ImageView profilePicture = convertView.findViewById(R.id.profile_picture_pairing);
            View mask = convertView.findViewById(R.id.mask);
            View progressBarBot = convertView.findViewById(R.id.bot_pair_progress);
            View container = convertView.findViewById(R.id.item_player_pairing_container);
            // Populate the data into the template view using the data object
            name.setText(user.name);
            level.setText(String.valueOf(user.level) + " level");
            // The application's base context is used, so the image load is not tied to this
            // fragment's lifecycle.
            GlideApp.with(MyApplication.getInstance().getBaseContext()).load(user.photo).circleCrop().placeholder(R.mipmap.ic_place_holder_profile_image).into(profilePicture);
            // Reset on every call because a recycled row may still carry the highlight of a
            // previously paired player.
            container.setBackgroundResource(R.color.colorPrimaryOpposite);
            // With pairedId "p2" and rows p1, p2 and p3, only p2 is unmasked and highlighted,
            // whatever the active flags say; with no pairing, only inactive players are masked.
            if (isPairing()) {
                if (user.id.equals(pairedId)) {
                    mask.setVisibility(View.GONE);
                    container.setBackgroundResource(R.color.colorAccentLigt);
                } else {
                    mask.setVisibility(View.VISIBLE);
                }
            } else if (user.active) {
                mask.setVisibility(View.GONE);
            } else {
                mask.setVisibility(View.VISIBLE);
            }
            // The bot spinner shows only when the list holds exactly one player and it is a bot;
            // it hides after 3000 ms. Each getView call for that row posts another timer.
            if (list.size() == 1) {
                if (user.bot) {
                    progressBarBot.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBarBot.setVisibility(View.GONE);
                        }
                    }, 3000);
                } else {
                    progressBarBot.setVisibility(View.GONE);
                }
            } else {
                progressBarBot.setVisibility(View.GONE);
            }
            // Return the completed view to render on screen
            return convertView;
        }

        public List<PlayerPairing> getPlayerPairingList() {
            return list;
        }

        public String getPlayerId(int position) {
            // position must be within the list, or List.get throws IndexOutOfBoundsException.
            return list.get(position).id;
        }

        public boolean isPlayerBot(int position) {
            return list.get(position).bot;
        }

        public boolean isPlayerActive(int position) {
            return list.get(position).active;
        }

        public boolean isPairing() {
            // Both null and "" count as not pairing.
            if (pairedId == null || pairedId.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Each analytics helper logs a fixed event name with no parameters.
     */
    private void analiticsOpenPairing(FirebaseAnalytics fa) {
        final String EVENT_ID = "open_pairing";
        fa.logEvent(EVENT_ID, null);
    }

    private void analiticsClosePairing(FirebaseAnalytics fa) {
        final String EVENT_ID = "close_pairing";
        fa.logEvent(EVENT_ID, null);
    }

    private void analiticsSuccessPairing(FirebaseAnalytics fa) {
        final String EVENT_ID = "success_pairing";
        fa.logEvent(EVENT_ID, null);
    }

    private void analiticsTryPairingPlayer(FirebaseAnalytics fa) {
        final String EVENT_ID = "pairing_try_not_bot";
        fa.logEvent(EVENT_ID, null);
    }

    private void analiticsSuccessBotPairing(FirebaseAnalytics fa) {
        final String EVENT_ID = "bot_pairing";
        fa.logEvent(EVENT_ID, null);
    }

    /**
     * Implemented by the host so it learns when the dialog fragment detaches.
     */
    public interface CallBack {
        public void onPairingDialogFragmentDetached();
    }

    /**
     * The names match the strings changeState compares; changeState checks raw strings, not this
     * enum.
     */
    enum State {AUTH, READY, PROPOSITION, TRYPAIR}
}
