package com.nortavel.game.revealgame.view.opengl;

import com.nortavel.game.revealgame.model.Card;
import com.nortavel.game.revealgame.view.widget.Bone;

public class BoneFactory {

    /**
     * An empty cell (null card) gives no bone. Otherwise the bone takes the card's value and flags
     * and keeps the old bone's animation state.
     */
    public static Bone<BoneStateAnim> createBone(Card card, Bone<BoneStateAnim> oldBone) {
        if (card == null) {
            return null;
        }
        return new Bone<>(card, oldBone);
    }
}
