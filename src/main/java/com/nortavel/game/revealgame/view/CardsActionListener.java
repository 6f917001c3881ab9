package com.nortavel.game.revealgame.view;

public interface CardsActionListener {

    /**
     * Called with the row and the card indexes chosen to reveal.
     */
    void reveal(int row, int[] indexes);

}
