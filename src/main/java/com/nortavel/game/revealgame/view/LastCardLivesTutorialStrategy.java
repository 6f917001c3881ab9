/*
 * Turns a reveal's result into a two-step lesson before applying it. apply stores the result and
 * shows an overlay on the last revealed card. The first click moves the overlay to the opponent's
 * lives with new text. The second click hides it, applies the stored result through the base class
 * and advances the tutorial one second later. Clicks after that only increase counter.
 */
package com.nortavel.game.revealgame.view;

import android.graphics.Point;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.engine.IdentityLiveMap;

import java.util.Map;

class LastCardLivesTutorialStrategy extends LastCardLivesStrategy implements View.OnClickListener {
	Pair<Integer, Integer> lastCard;
	Map<IdentityLiveMap.Keys, Integer> lives;
	/**
	 * Number of overlay clicks handled so far; selects the step in onClick.
	 */
	int counter = 0;

	LastCardLivesTutorialStrategy(GameTutorialActivity gameTutorialActivity) {
		super(gameTutorialActivity);
	}

	/**
	 * The result is only stored here; the board and lives are not updated until the second click.
	 */
	@Override
	public void apply(Pair<Integer, Integer> lastCard, Map<IdentityLiveMap.Keys, Integer> lives) {
		//position 0 row 1 col
		this.lastCard = lastCard;
		this.lives = lives;
		gameTutorialActivity.setOnlyShowcase(new ShowcaseView.Builder(gameTutorialActivity, true)
				.setTarget(new Target() {
					@Override
					public Point getPoint() {
						// Recomputed on each getPoint call. The board view's position, with the
						// status bar height added to Y, plus the card's offset from
						// bonesViewController puts the highlight over the card: column gives X
						// against the board width, row gives Y against the height.
						int startX = (int) gameTutorialActivity.renderBoard.getX();
						int startY = (int) gameTutorialActivity.renderBoard.getY() + gameTutorialActivity.getStatusBarHeight();
						return new Point(
								startX + gameTutorialActivity.bonesViewController.getX(lastCard.second, gameTutorialActivity.renderBoard.getWidth()),
								startY + gameTutorialActivity.bonesViewController.getY(lastCard.first, gameTutorialActivity.renderBoard.getHeight())
						);
					}
				})
				.setContentTitle(gameTutorialActivity.getString(R.string.lastbone1_title))
				.setContentText(gameTutorialActivity.getString(R.string.lastbone1_text))
				.setStyle(R.style.CustomShowcaseTheme2)
				.withMaterialShowcase()
				.setOnClickListener(this)
				.build());
	}

	@Override
	public void onClick(View v) {
		// Example: click one moves to the lives view, click two applies the result, and click
		// three reaches the empty default.
		switch (counter) {
			case 0:
				gameTutorialActivity.getOnlyShowcase().setContentText(gameTutorialActivity.getString(R.string.lastbone2_text));
				gameTutorialActivity.getOnlyShowcase().setShowcase(new ViewTarget(gameTutorialActivity.livesPlayer2), true);
				break;
			case 1:
				gameTutorialActivity.getOnlyShowcase().hide();
				// Applying the stored result after hiding the overlay lets the marks appear once
				// the explanation is done.
				super.apply(lastCard, lives);
				Handler handler = new Handler();
				// The one-second delay leaves the updated board visible before the next state
				// starts.
				handler.postDelayed(()->gameTutorialActivity.tutorialStateController.nextState(),1000);

				break;
			default:
		}
		counter++;
	}
}
