/*
 * Draws the initial board as the base strategy does, then shows one untargeted overlay introducing
 * the larger board. That overlay replaces any showcase still on screen and closes on a touch
 * outside it.
 */
package com.nortavel.game.revealgame.view;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.engine.IdentityLiveMap;
import com.nortavel.game.revealgame.model.Board;

import java.util.Map;

class InitGameSecondStrategy extends InitGameStrategy {
	InitGameSecondStrategy(GameTutorialActivity gameTutorialActivity) {
		super(gameTutorialActivity);
	}

	@Override
	public void apply(Board board, boolean turn, Map<IdentityLiveMap.Keys, Integer> lives) {
		// Drawing the board before building the overlay keeps the new board visible behind it.
		super.apply(board, turn, lives);
		gameTutorialActivity.setOnlyShowcase(new ShowcaseView.Builder(gameTutorialActivity)
				.setTarget(Target.NONE)
				.setContentTitle(gameTutorialActivity.getString(R.string.more_bones_title))
				.setContentText(gameTutorialActivity.getString(R.string.more_bones_text))
				.setStyle(R.style.CustomShowcaseTheme2)
				.withMaterialShowcase()
				.hideOnTouchOutside()
				.build());
	}
}
