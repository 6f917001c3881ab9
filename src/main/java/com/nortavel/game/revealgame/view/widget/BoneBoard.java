/*
 * Fixed-size grid of bones, indexed by row and then column. The size is set at construction, and
 * every cell stays null until putBone fills it.
 */
package com.nortavel.game.revealgame.view.widget;

public class BoneBoard  {

    Bone[] [] bones;
    int rows, columns;

    public BoneBoard(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;

        bones = new Bone[rows][columns];

    }

    public void putBone(Bone bone, int row, int column) {
        this.bones[row][column] = bone;
    }

    /**
     * An index at or past the grid size returns null instead of throwing.
     */
    public Bone getBone(int row, int column) {
        if (row < this.getRows() && column < this.getColumns()) {
            return this.bones[row][column] ;
        }

        return null;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }
}
