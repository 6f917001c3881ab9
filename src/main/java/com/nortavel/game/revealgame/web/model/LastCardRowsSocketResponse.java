/*
 * Holds a card position as a row and column pair. The column field is declared after its
 * accessors.
 */
package com.nortavel.game.revealgame.web.model;

public class LastCardRowsSocketResponse {
    private int row;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    private int column;
}
