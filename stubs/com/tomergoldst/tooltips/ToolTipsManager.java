// Stand-in for the tooltips library's manager (com.tomergoldst.tooltips.ToolTipsManager), a small
// working replacement: show puts a text view in the tip's root beside its anchor; a tap on a tip
// dismisses it (byUser true), a dismissal from code reports byUser false.
package com.tomergoldst.tooltips;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ToolTipsManager {
    private final TipListener listener;
    private final Map<View, TextView> shown = new LinkedHashMap<>();

    public ToolTipsManager(TipListener listener) {
        this.listener = listener;
    }

    public void show(ToolTip tip) {
        if (shown.containsKey(tip.anchor)) {
            return;
        }
        TextView view = new TextView(tip.context);
        view.setText(tip.text);
        view.setTextColor(tip.textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, tip.textSize);
        view.setBackgroundColor(tip.backgroundColor);
        view.setGravity(tip.gravity == 1 ? Gravity.LEFT : tip.gravity == 2 ? Gravity.RIGHT : Gravity.CENTER);
        int pad = Math.round(8 * tip.context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        // The arrow is drawn as a gap between the tip and its anchor.
        int gap = tip.arrow ? pad : 0;
        view.setOnClickListener(v -> dismiss(tip.anchor, true));
        tip.root.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shown.put(tip.anchor, view);
        // Placed once laid out, when both the tip's and the anchor's sizes are known.
        view.post(() -> place(tip, view, gap));
    }

    private void place(ToolTip tip, TextView view, int gap) {
        int[] anchorAt = new int[2];
        int[] rootAt = new int[2];
        tip.anchor.getLocationInWindow(anchorAt);
        tip.root.getLocationInWindow(rootAt);
        int ax = anchorAt[0] - rootAt[0];
        int ay = anchorAt[1] - rootAt[1];
        int x = tip.align == 1 ? ax
                : tip.align == 2 ? ax + tip.anchor.getWidth() - view.getWidth()
                : ax + (tip.anchor.getWidth() - view.getWidth()) / 2;
        int y = tip.position == 0 ? ay - view.getHeight() - gap : ay + tip.anchor.getHeight() + gap;
        view.setX(Math.max(0, Math.min(x, tip.root.getWidth() - view.getWidth())));
        view.setY(Math.max(0, y));
    }

    public void findAndDismiss(View anchor) {
        dismiss(anchor, false);
    }

    public void dismissAll() {
        for (View anchor : new ArrayList<>(shown.keySet())) {
            dismiss(anchor, false);
        }
    }

    private void dismiss(View anchor, boolean byUser) {
        TextView view = shown.remove(anchor);
        if (view == null) {
            return;
        }
        ((ViewGroup) view.getParent()).removeView(view);
        listener.onTipDismissed(view, anchor.getId(), byUser);
    }

    public interface TipListener {
        void onTipDismissed(View view, int anchorViewId, boolean byUser);
    }
}
