// Stand-in for the tooltips library's tip description (com.tomergoldst.tooltips.ToolTip),
// a small working replacement shown by ToolTipsManager.
// position: 0 above the anchor, otherwise below; align: 0 centre, 1 left edges, 2 right edges;
// gravity: 0 centre, 1 left, 2 right (text inside the tip).
package com.tomergoldst.tooltips;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class ToolTip {
    final Context context;
    final View anchor;
    final ViewGroup root;
    final CharSequence text;
    final int position;
    final int gravity;
    final int align;
    final int backgroundColor;
    final int textColor;
    final boolean arrow;
    final int textSize;

    private ToolTip(Builder b) {
        context = b.context;
        anchor = b.anchor;
        root = b.root;
        text = b.text;
        position = b.position;
        gravity = b.gravity;
        align = b.align;
        backgroundColor = b.backgroundColor;
        textColor = b.textColor;
        arrow = b.arrow;
        textSize = b.textSize;
    }

    public static class Builder {
        private final Context context;
        private final View anchor;
        private final ViewGroup root;
        private final CharSequence text;
        private final int position;
        private int gravity;
        private int align;
        private int backgroundColor = Color.DKGRAY;
        private int textColor = Color.WHITE;
        private boolean arrow = true;
        private int textSize = 14;

        public Builder(Context context, View anchor, ViewGroup root, CharSequence text, int position) {
            this.context = context;
            this.anchor = anchor;
            this.root = root;
            this.text = text;
            this.position = position;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setAlign(int align) {
            this.align = align;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder setTextSize(int sp) {
            this.textSize = sp;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
