package com.nortavel.game.revealgame.model;

/**
 * One card on the board: its value, whether it is revealed, and whether it is drawn bold.
 */
public class Card implements Cloneable {
    private int value;
    private boolean revealed;
    private boolean bold;

    public Card() {
    }

    public Card(int value, boolean revealed) {
        this.value = value;
        this.revealed = revealed;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isRevealed() {
        return revealed;
    }

    public void setRevealed(boolean revealed) {
        this.revealed = revealed;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
