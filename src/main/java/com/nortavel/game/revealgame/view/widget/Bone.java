/*
 * Wraps one card for drawing. It copies the card's value, revealed flag and bold flag, and adds a
 * selection flag and a state object of the caller's type. The two-argument constructor carries the
 * previous bone's state over, so that state survives a card update.
 */
package com.nortavel.game.revealgame.view.widget;

import android.support.annotation.Nullable;

import com.nortavel.game.revealgame.model.Card;

public class Bone<T>  {
    public boolean revealed;
    private boolean selected;
    private boolean bold;
    public T state;



    public int value;

    public Bone(Card card) {

        this.value = card.getValue();
        this.revealed = card.isRevealed();
        this.setBold(card.isBold());

        this.init();
    }

    public Bone(Card card, @Nullable Bone<T> oldBone) {
        this.value = card.getValue();
        this.revealed = card.isRevealed();
        // A null oldBone leaves state null, the same as the one-argument constructor.
        this.state = oldBone != null ? oldBone.state : null;
        this.setBold(card.isBold());

        this.init();
    }

    private void init() {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

}
