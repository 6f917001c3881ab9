/*
 * Maps a game level to a concrete ViewDataProgressInfo class and creates it by reflection,
 * stamping the level on the new instance.
 */
package com.nortavel.game.revealgame.view.dialog.progressinfo;

import java.util.HashMap;

public class ViewDataProgresInfoFactory {

    /**
     * Levels 1, 2, 3 and 5 use the board picture, and level 4 uses the animated example; any other
     * level has no entry.
     */
    public static HashMap<Integer, Class> viewDataClassByLevel;

    static {
        viewDataClassByLevel = new HashMap<>();
        viewDataClassByLevel.put(1, ViewDataProgressInfoBoard.class);
        viewDataClassByLevel.put(2, ViewDataProgressInfoBoard.class);
        viewDataClassByLevel.put(3, ViewDataProgressInfoBoard.class);
        viewDataClassByLevel.put(5, ViewDataProgressInfoBoard.class);
        viewDataClassByLevel.put(4, ViewDataProgressInfoBold.class);
    }

    /**
     * Returns null for an unmapped or null level. Otherwise it uses the class's no-argument
     * constructor, so each mapped class needs one. For example, create(4) returns a
     * ViewDataProgressInfoBold with level 4.
     */
    public static ViewDataProgressInfo create(Integer gameLevel) throws IllegalAccessException, java.lang.InstantiationException {
        ViewDataProgressInfo viewDataProgressInfo;
        Class viewDataClass = viewDataClassByLevel.get(gameLevel);
        if(viewDataClass == null)
            viewDataProgressInfo = null;
        else {
            viewDataProgressInfo = (ViewDataProgressInfo) viewDataClass.newInstance();
            viewDataProgressInfo.setLevel(gameLevel);
        }
        return viewDataProgressInfo;
    }

}
