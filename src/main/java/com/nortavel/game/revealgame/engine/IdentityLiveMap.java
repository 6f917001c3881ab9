/*
 * Holds one Integer for each side of a match, keyed YOU or OPPONENT.
 */
package com.nortavel.game.revealgame.engine;

import java.util.HashMap;

public class IdentityLiveMap extends HashMap<IdentityLiveMap.Keys, Integer> {
    public enum Keys{
        YOU, OPPONENT
    }
}
