/*
 * Fills the board layout with a drawable chosen by level name.
 */
package com.nortavel.game.revealgame.view.dialog.progressinfo;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nortavel.game.revealgame.R;

public class ViewDataProgressInfoBoard extends ViewDataProgressInfo {

    @Override
    public int getLayoutId() {
        return R.layout.dialog_progress_info_board;
    }

    @Override
    public void setupView(View view) {
        ImageView image = view.findViewById(R.id.board_picture);

        String packageName = view.getContext().getPackageName();
        // Looks the drawable up by name, so level 3 loads board_s_3; every level mapped to this
        // class needs a drawable with that name.
        int id = view.getContext().getResources().getIdentifier("board_s_" + getLevel(), "drawable", packageName);
        Drawable drawable = view.getContext().getResources().getDrawable(id);
        image.setImageDrawable(drawable);

    }
}
