package com.nortavel.game.revealgame.view;

public interface CardsActionListener {

    /**
     * Called with the board's id and the card indexes chosen to reveal.
     */
    void reveal(int boardId, int[] indexes);

}
