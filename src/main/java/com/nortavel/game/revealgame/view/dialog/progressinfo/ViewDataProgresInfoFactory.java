package com.nortavel.game.revealgame.view.dialog.progressinfo;

import java.util.HashMap;

public class ViewDataProgresInfoFactory {

    /**
     * Maps level to view-data class. Levels 1, 2, 3 and 5 show a board picture and level 4 shows
     * the bold gif. Any other level yields null.
     */
    public static HashMap<Integer, Class> mapD;

    static {
        mapD = new HashMap<>();
        mapD.put(1, ViewDataProgressInfoBoard.class);
        mapD.put(2, ViewDataProgressInfoBoard.class);
        mapD.put(3, ViewDataProgressInfoBoard.class);
        mapD.put(5, ViewDataProgressInfoBoard.class);
        mapD.put(4, ViewDataProgressInfoBold.class);
    }

    public static ViewDataProgressInfo create(Integer gameLevel) throws IllegalAccessException, java.lang.InstantiationException {
        ViewDataProgressInfo viewDataProgressInfo;
        Class clas = mapD.get(gameLevel);
        if(clas == null)
            viewDataProgressInfo = null;
        else {
            // Each class needs a public no-arg constructor. The level is set only after
            // construction.
            viewDataProgressInfo = (ViewDataProgressInfo) clas.newInstance();
            viewDataProgressInfo.setLevel(gameLevel);
        }
        return viewDataProgressInfo;
    }

}
