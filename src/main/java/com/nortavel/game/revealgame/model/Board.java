/*
 * Holds a rectangular grid of Card references, 5 by 5 unless sizes are given, indexed first by row
 * x and then by column y. copy builds a board of the same size in which each card is a clone, so
 * changes to the copy's cards leave this board unchanged.
 */
package com.nortavel.game.revealgame.model;

public class Board {
    Card[][] cards;
    int rows = 5;
    int columns = 5;

    public Board() {
        this.cards = new Card[rows][columns];
    }

    public Board(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        this.cards = new Card[this.rows][this.columns];
    }

    public void putCard(Card card, int x, int y) {
            cards[x][y] = card;
    }

    public Card getCard(int x, int y) {
        return cards[x][y];
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Returns the board's own row array, not a copy, so writes into it change this board; an
     * out-of-range x gives null instead of throwing.
     */
    public Card[] getRow(int x) {
        if(x >= 0 && x < this.rows) {
            return this.cards[x];
        } else return null;
    }


    /**
     * Null cells stay null. If any card refuses to clone, the whole copy fails and null is
     * returned, not a partial board.
     */
    public Board copy() {
        Board newBoard = new Board(rows, columns);

        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < columns; y++) {
                Card card = getCard(x, y);

                try {
                    if (card != null) {
                        card = (Card) getCard(x, y).clone();
                    }
                    newBoard.putCard(card, x, y);
                }catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

        }
        return newBoard;
    }
}
