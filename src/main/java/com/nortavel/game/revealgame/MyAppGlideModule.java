/*
 * Registers the app's Glide module with no overrides, so Glide keeps its default setup.
 */
package com.nortavel.game.revealgame;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
