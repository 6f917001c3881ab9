/*
 * Draws the first tutorial board and then chains three overlays: welcome, goal, and a pointer at
 * the player's profile picture. Each click listener builds the next overlay and passes it to
 * setOnlyShowcase, which hides the previous one, so the steps appear one at a time in a fixed
 * order. The last overlay has no click listener and closes on a touch outside it.
 */
package com.nortavel.game.revealgame.view;

import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.engine.IdentityLiveMap;
import com.nortavel.game.revealgame.model.Board;

import java.util.Map;

class InitGameFirstStrategy extends InitGameStrategy {
	InitGameFirstStrategy(GameTutorialActivity gameTutorialActivity) {
		super(gameTutorialActivity);
	}

	@Override
	public void apply(Board board, boolean turn, Map<IdentityLiveMap.Keys, Integer> lives) {
		// The base apply runs first so the board is drawn before the overlay covers it.
		super.apply(board, turn, lives);
		gameTutorialActivity.setOnlyShowcase(new ShowcaseView.Builder(gameTutorialActivity)
				.setTarget(Target.NONE)
				.setContentTitle(gameTutorialActivity.getString(R.string.welcome_title))
				.setContentText(gameTutorialActivity.getString(R.string.welcome_text))
				.setStyle(R.style.CustomShowcaseTheme2)
				.withMaterialShowcase()
				.setOnClickListener(v -> goalShowcase())
				.build());
	}

	private void goalShowcase() {
		gameTutorialActivity.setOnlyShowcase(new ShowcaseView.Builder(gameTutorialActivity)
				.setTarget(Target.NONE)
				.setContentTitle(gameTutorialActivity.getString(R.string.goal_title))
				.setContentText(gameTutorialActivity.getString(R.string.goal_text))
				.setStyle(R.style.CustomShowcaseTheme2)
				.withMaterialShowcase()
				.setOnClickListener(v -> {
					nextTurnShowcase();
				})
				.build());
	}

	/**
	 * Points at profilePicture1 to show where the turn is shown; a touch outside ends the chain.
	 */
	private void nextTurnShowcase(){
		gameTutorialActivity.setOnlyShowcase(new ShowcaseView.Builder(gameTutorialActivity)
				.setTarget(new ViewTarget(gameTutorialActivity.profilePicture1))
				.setContentTitle(gameTutorialActivity.getString(R.string.yourturn_title))
				.setContentText(gameTutorialActivity.getString(R.string.yourturn_text))
				.hideOnTouchOutside()
				.setStyle(R.style.CustomShowcaseTheme2)
				.withMaterialShowcase()
				.build());
	}
}
