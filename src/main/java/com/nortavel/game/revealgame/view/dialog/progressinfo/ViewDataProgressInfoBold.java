/*
 * Fills the bold layout with an animated example.
 */
package com.nortavel.game.revealgame.view.dialog.progressinfo;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortavel.game.revealgame.R;

public class ViewDataProgressInfoBold extends ViewDataProgressInfo {

    @Override
    public int getLayoutId() {
        return R.layout.dialog_progress_info_bold;
    }

    @Override
    public void setupView(View view) {
        ImageView imageView = view.findViewById(R.id.bold_picture_gif);

        // Glide decodes the raw GIF resource as an animation and plays it in the image view, with
        // the load tied to the view's context.
        Glide.with(view.getContext())
                .asGif()
                .load(R.raw.bold_example_gif)
                .into(imageView);
    }
}
