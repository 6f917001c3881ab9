/*
 * Shows a short-lived tooltip over a given view that announces extra daily games. dailyGames
 * builds the text, which for a count of 3 is "Daily +3 extra games", styles it through getBuilder,
 * shows it, and schedules dismissAll on the manager 2000 ms later through a Handler. Tip
 * dismissals need no handling here.
 */
package com.nortavel.game.revealgame.view.tooltips;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;

import com.nortavel.game.revealgame.R;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

public class DashboardDailyGamesTooltips implements ToolTipsManager.TipListener {
    ToolTipsManager mToolTipsManager;
    private Context context;
    private ViewGroup root;

    public DashboardDailyGamesTooltips(Context context, ViewGroup root) {
        this.root = root;
        this.context = context;
        mToolTipsManager = new ToolTipsManager(this);
    }

    public void dailyGames(int count, View anchor) {
        ToolTip t = getBuilder(anchor, "Daily +" + count + " extra games", 1, 0).build();
        mToolTipsManager.show(t);

        Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so dailyGames must be called from a
        // thread that has one, such as the main thread.
        handler.postDelayed(() -> mToolTipsManager.dismissAll(), 2000);
    }

    /**
     * Loads the bold font asset on every call and spans it over the whole text; position and align
     * go straight to ToolTip.Builder.
     */
    ToolTip.Builder getBuilder(View anchor, String textIn, int position, int align) {
        Typeface gothamBold = Typeface.createFromAsset(context.getAssets(), "gotham_bold.ttf");
        TypefaceSpan gothamBoldSpan = new CustomTypefaceSpan("", gothamBold);
        SpannableStringBuilder text = new SpannableStringBuilder(textIn);
        text.setSpan(gothamBoldSpan, 0, textIn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ToolTip.Builder b = new ToolTip.Builder(context, anchor, root, text, position);
        b.setGravity(1);
        b.setAlign(align);
        b.setBackgroundColor(context.getResources().getColor(R.color.theme_dark_blue));
        b.setTextColor(context.getResources().getColor(R.color.colorPrimaryOpposite));
        b.withArrow(false);
        b.setTextSize(24);
        return b;
    }

    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {

    }

}
