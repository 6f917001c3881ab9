/*
 * Shows a per-level progress dialog whose layout and content come from a ViewDataProgressInfo
 * chosen by level. newInstance builds that data through the factory and also stores the level in
 * the fragment arguments. onCreate rebuilds the data from those arguments when the system
 * recreates the fragment. onCreateView inflates the data's layout, onViewCreated lets the data
 * fill it in, and the OK button closes the dialog.
 */
package com.nortavel.game.revealgame.view.dialog.progressinfo;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nortavel.game.revealgame.R;

public class ProgresInfoDialog extends DialogFragment {


    ViewDataProgressInfo viewDataProgressInfo;


    /**
     * Returns null when the factory has no data for the level, so callers must check the result
     * before showing it.
     */
    public static ProgresInfoDialog newInstance(Integer gameLevel) {
        return getDialogByLevel(gameLevel);
    }

    private static ProgresInfoDialog getDialogByLevel(Integer gameLevel) {
        ViewDataProgressInfo data = getViewDataByLevel(gameLevel);
        ProgresInfoDialog dialog;
        if(data == null) {
            dialog = null;
        }
        else {
            dialog = new ProgresInfoDialog();
            dialog.setViewDataProgressInfo(data);
            // The level is kept in the arguments, so a fragment the system recreates makes its
            // data again in onCreate.
            Bundle arguments = new Bundle();
            arguments.putInt("gameLevel", gameLevel);
            dialog.setArguments(arguments);
        }
        return dialog;
    }

    private void setViewDataProgressInfo(ViewDataProgressInfo viewDataProgressInfo) {
        this.viewDataProgressInfo = viewDataProgressInfo;
    }

    /**
     * Reflection failures are printed and turned into null, the same result as an unmapped level.
     */
    private static ViewDataProgressInfo getViewDataByLevel(Integer gameLevel) {
        ViewDataProgressInfo data = null;
        try {
            data = ViewDataProgresInfoFactory.create(gameLevel);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        return data;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is only empty on a recreated fragment, because newInstance sets it on fresh
        // ones.
        if (viewDataProgressInfo == null) {
            setViewDataProgressInfo(getViewDataByLevel(getArguments().getInt("gameLevel")));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title area; a window feature has to be requested before content is set,
        // which happens later when the fragment view is attached.
        dialog.getWindow().requestFeature(STYLE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Requires viewDataProgressInfo, which newInstance sets, or onCreate from the level in the
        // fragment arguments.
        return inflater.inflate(viewDataProgressInfo.getLayoutId(), container);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewDataProgressInfo.setupView(view);

        // Both layouts used here need a view with id btn_ok.
        Button ok = view.findViewById(R.id.btn_ok);
        ok.setOnClickListener(v -> {
            dismiss();
        });

    }
}
