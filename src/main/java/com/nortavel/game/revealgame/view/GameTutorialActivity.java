/*
 * Runs a scripted tutorial match against a computer opponent on top of the shared board screen. On
 * the first start a TutorialStateController steps through a fixed array of tutorial states,
 * handing each one the two players, the GameController and this activity. The GameController keeps
 * the current SimpleGameData and passes every move to the engine, whose results come back through
 * the Player callbacks. PlayerMe forwards those callbacks to swappable init and last-card
 * strategies, while PlayerOpponent schedules an AutoMove on a shared Handler whenever it is given
 * the turn. Only one ShowcaseView is kept at a time, because setOnlyShowcase hides the one still
 * showing before storing the new one.
 */
package com.nortavel.game.revealgame.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.Window;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortavel.game.revealgame.GlideApp;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.engine.AutoMove;
import com.nortavel.game.revealgame.engine.IdentityLiveMap;
import com.nortavel.game.revealgame.engine.Player;
import com.nortavel.game.revealgame.engine.SimpleGameData;
import com.nortavel.game.revealgame.engine.SimpleGameEngineKt;
import com.nortavel.game.revealgame.model.Board;
import com.nortavel.game.revealgame.model.Card;

import java.util.Map;

public class GameTutorialActivity extends GameBoardSuperActivity {
	/**
	 * Intent extra key written by getInetent and read by both onCreate overloads.
	 */
	private static final String PLAYER_PHOTO = "player_photo";
	GameController gameController;
	TutorialStateController tutorialStateController;
	/**
	 * The two player objects live as long as the activity, and the same instances go to the
	 * tutorial controller and to every engine start, so engine callbacks always reach them.
	 */
	PlayerMe playerMe = new PlayerMe();
	PlayerOpponent playerOpponent = new PlayerOpponent();
	/**
	 * The single overlay in use; assign it only through setOnlyShowcase so the previous one gets
	 * hidden.
	 */
	private ShowcaseView onlyShowcase;
	/**
	 * Runs the opponent's delayed moves on the main looper; onDestroy drops a move still waiting.
	 */
	private final Handler opponentMoveHandler = new Handler();
	FirebaseAnalytics mFirebaseAnalytics;
	String photoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeOnCreate();
		// Null when the intent was built without a photo, in which case onStart leaves the profile
		// picture untouched.
		photoUrl = getIntent().getStringExtra(PLAYER_PHOTO);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
		initializeOnCreate();
		photoUrl = getIntent().getStringExtra(PLAYER_PHOTO);
	}

	private void initializeOnCreate() {
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		updateOpponentActiveState(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground; the null check starts the tutorial only
		// once per activity instance, so coming back from the background does not restart at the
		// first board.
		if (tutorialStateController == null) {
			analiticsStartTutorial(mFirebaseAnalytics);
			bonesViewController.setPlayerTurn(true);
			gameController = new GameController();
			tutorialStateController = new TutorialStateController(playerMe, playerOpponent, gameController);
			tutorialStateController.runState();
		}
		// The photo is loaded through the application context, so the Glide request is tied to the
		// application rather than to this activity.
		if (photoUrl != null) {
			GlideApp.with(MyApplication.getInstance().getBaseContext())
					.load(photoUrl)
					.circleCrop()
					.placeholder(R.drawable.profile_anon)
					.into(profilePicture1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback on this handler, so a delayed opponent move
		// cannot run after the activity is gone.
		opponentMoveHandler.removeCallbacksAndMessages(null);
	}

	@Override
	CardsActionListener createCardActionListener() {
		return new CardsActionRevealListener();
	}

	/**
	 * The extra is left out when the photo is null, so photoUrl reads back as null.
	 */
	public static Intent getInetent(Context context, String playerPhoto) {
		Intent intent = new Intent(context, GameTutorialActivity.class);
		if (playerPhoto != null) {
			intent.putExtra(PLAYER_PHOTO, playerPhoto);
		}
		return intent;
	}

	public ShowcaseView getOnlyShowcase() {
		return onlyShowcase;
	}

	public void setOnlyShowcase(ShowcaseView showcase) {
		// Hiding only an overlay that is still showing keeps at most one on screen; the old
		// reference is dropped in either case.
		if (onlyShowcase != null && onlyShowcase.isShowing()) {
			onlyShowcase.hide();
		}
		onlyShowcase = showcase;
	}

	/**
	 * Hand-built layouts of growing size: two cards on a 4 by 3 board here, six on 4 by 4 next,
	 * and nine on 5 by 5 last.
	 */
	Board getFirstBoard() {
		Board board = new Board(4, 3);
		board.putCard(new Card(3, false), 1, 1);
		board.putCard(new Card(2, false), 2, 1);
		return board;
	}

	Board getSecondBoard() {
		Board board = new Board(4, 4);
		board.putCard(new Card(3, false), 1, 1);
		board.putCard(new Card(2, false), 2, 1);
		board.putCard(new Card(4, false), 1, 2);
		board.putCard(new Card(2, false), 2, 2);
		board.putCard(new Card(2, false), 0, 1);
		board.putCard(new Card(4, false), 0, 2);
		return board;
	}

	Board getThirdBoard() {
		Board board = new Board(5, 5);
		board.putCard(new Card(3, false), 1, 2);
		board.putCard(new Card(2, false), 2, 1);
		board.putCard(new Card(4, false), 2, 2);
		board.putCard(new Card(2, false), 2, 3);
		board.putCard(new Card(2, false), 3, 0);
		board.putCard(new Card(4, false), 3, 1);
		board.putCard(new Card(2, false), 3, 2);
		board.putCard(new Card(3, false), 3, 3);
		board.putCard(new Card(2, false), 3, 4);
		return board;
	}

	class TutorialStateController {
		/**
		 * Played in array order; the last entry is rerun each time the controller is advanced past
		 * it.
		 */
		TutorialState[] states = new TutorialState[]{
				new FirstMatchTutorialState(),
				new SecondMatchTutorialState(),
				new ThirdMatchTutorialState(),
				new MoreMatchTutorialState()
		};
		/**
		 * Index into states; nextState keeps it within 0 to states.length - 1.
		 */
		int state = 0;
		PlayerMe playerMe;
		PlayerOpponent playerOpponent;
		GameController gameController;
		/**
		 * One shared listener, so any view can advance the tutorial with a click.
		 */
		View.OnClickListener nextStateOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextState();
			}
		};

		public TutorialStateController(PlayerMe playreMe, PlayerOpponent playerOpponent, GameController gameController) {
			this.playerMe = playreMe;
			this.playerOpponent = playerOpponent;
			this.gameController = gameController;
		}

		public void runState() {
			states[state].runState(playerMe, playerOpponent, gameController, GameTutorialActivity.this);
		}

		/**
		 * The index stops at the last entry, so extra calls rerun that state instead of going out
		 * of bounds. The event logs the new index: the first call logs tutorial_1_board, and every
		 * call after reaching the end logs tutorial_3_board again.
		 */
		public void nextState() {
			if (state < states.length - 1) {
				state++;
			}
			runState();
			analiticsNthBoard(mFirebaseAnalytics, state);
		}
	}

	class GameController {
		SimpleGameData simpleGameData;

		/**
		 * Starts a new match with the standard setup and publishes its initial data through the
		 * engine.
		 */
		public void start(Player player1, Player player2, Board board) {
			simpleGameData = new SimpleGameData(board, player1, player2, 10);
			SimpleGameEngineKt.sendInitData(simpleGameData);
		}

		/**
		 * Variant that sets the lives and the player to move before publishing, so a state can
		 * begin a match from chosen values.
		 */
		public void start(Player player1, Player player2, Board board, Map<Player, Integer> lives, Player turn) {
			simpleGameData = new SimpleGameData(board, player1, player2, 1);
			simpleGameData.setLives(lives);
			simpleGameData.setTurn(turn);
			SimpleGameEngineKt.sendInitData(simpleGameData);
		}

		/**
		 * The engine returns a new game state that replaces the old one, so each move builds on
		 * the last; a start call must come first or simpleGameData is null.
		 */
		public void move(int row, int[] indexes, Player player) {
			simpleGameData = SimpleGameEngineKt.move(simpleGameData, player, row, indexes);
		}

		/**
		 * Publishes the current state again without resetting it.
		 */
		public void matchEnd() {
			SimpleGameEngineKt.sendInitData(simpleGameData);
		}
	}

	/**
	 * Computer side: reacts only to board and init callbacks and ignores last-card, info and end
	 * updates.
	 */
	class PlayerOpponent implements Player {
		AutoMove autoMove;

		@Override
		public void postBoard(Board board, boolean turn) {
			move(board, turn);
		}

		@Override
		public void postLastCardAndLives(Pair<Integer, Integer> lastCard, Map<IdentityLiveMap.Keys, Integer> lives) {
		}

		@Override
		public void postInfo(String info) {

		}

		@Override
		public void postEnd(Pair lastCard, Map<IdentityLiveMap.Keys, Integer> lives, boolean youWin, int points) {

		}

		@Override
		public void postInitData(Board board, boolean turn, Map<IdentityLiveMap.Keys, Integer> lives) {
			move(board, turn);
		}

		/**
		 * Acts only when given the turn. The move is computed from the board captured at post time
		 * and goes back through gameController with this player, so the engine records it as the
		 * opponent's.
		 */
		public void move(Board board, boolean turn) {
			if (turn) {
				// The Handler uses the main Looper. The 1200 ms delay lets the board
				// show before the opponent reveals. autoMove must be set before the opponent's
				// first turn.
				opponentMoveHandler.postDelayed(() -> {
					kotlin.Pair<Integer, int[]> move = autoMove.move(board);
					gameController.move(move.getFirst(), move.getSecond(), this);
				}, 1200);

			}
		}
	}

	/**
	 * Human side: boards are drawn directly, while init and last-card callbacks go through
	 * strategies that can be swapped to add showcases. setDefaultStrategies or an equivalent
	 * assignment must happen before the first callback, or the strategy fields are null.
	 */
	class PlayerMe implements Player {
		InitGameStrategy initStrategy;
		LastCardLivesStrategy lastCardLivesStrategy;

		@Override
		public void postBoard(Board board, boolean turn) {
			GameTutorialActivity.this.updateBoard(board);
			GameTutorialActivity.this.updateTurnOnlyUI(turn, !turn);
		}

		@Override
		public void postLastCardAndLives(Pair<Integer, Integer> lastCard, Map<IdentityLiveMap.Keys, Integer> lives) {
			lastCardLivesStrategy.apply(lastCard, lives);
		}

		@Override
		public void postInfo(String info) {

		}

		@Override
		public void postEnd(Pair lastCard, Map<IdentityLiveMap.Keys, Integer> lives, boolean youWin, int points) {
			// The result is applied first, then the end screen (whose override logs tutorial_end),
			// then the end overlay on top of it.
			lastCardLivesStrategy.apply(lastCard, lives);
			GameTutorialActivity.this.prepareEndGameScreen("End Game");
			GameTutorialActivity.this.endGameShowCase();
		}

		@Override
		public void postInitData(Board board, boolean turn, Map<IdentityLiveMap.Keys, Integer> lives) {
			// Passes true for the turn whatever the engine sent, so the opening screen always
			// shows the player to move.
			initStrategy.apply(board, true, lives);
		}

		public void setDefaultStrategies() {
			lastCardLivesStrategy = new LastCardLivesStrategy(GameTutorialActivity.this);
			initStrategy = new InitGameStrategy(GameTutorialActivity.this);
		}
	}

	void updateTurnOnlyUI(boolean you, boolean opponent) {
		updateTurn(you, opponent);
	}

	/**
	 * The top of the visible display frame is the height taken by the status bar;
	 * LastCardLivesTutorialStrategy adds it to view coordinates.
	 */
	public int getStatusBarHeight() {
		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		return rectangle.top;
	}

	/**
	 * Final overlay with no target; it replaces any showcase still on screen.
	 */
	public void endGameShowCase() {
		setOnlyShowcase(new ShowcaseView.Builder(this)
				.setTarget(Target.NONE)
				.setContentTitle(getString(R.string.tutorial_end_text))
				.setStyle(R.style.CustomShowcaseTheme2)
				.withMaterialShowcase()
				.build());
	}

	@Override
	void prepareEndGameScreen(String end_text) {
		super.prepareEndGameScreen(end_text);
		analiticsEndTutorial(mFirebaseAnalytics);
	}

	private void analiticsStartTutorial(FirebaseAnalytics fa) {
		fa.logEvent("tutorial_activity", null);
	}

	/**
	 * The event name is built from the index, so n = 2 gives tutorial_2_board.
	 */
	private void analiticsNthBoard(FirebaseAnalytics fa, int n) {
		fa.logEvent("tutorial_" + n + "_board", null);
	}

	private void analiticsEndTutorial(FirebaseAnalytics fa) {
		fa.logEvent("tutorial_end", null);
	}

	/**
	 * Revealed row and indexes are sent to the engine as PlayerMe's move; the engine alone judges
	 * them.
	 */
	class CardsActionRevealListener implements CardsActionListener {
		@Override
		public void reveal(int row, int[] indexes) {
			gameController.move(row, indexes, playerMe);
		}
	}
}
