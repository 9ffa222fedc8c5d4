/*
 * Subclasses Glide's application module base without overriding any of its configuration hooks.
 */
package at.evterel.br.utils;

import com.bumptech.glide.module.AppGlideModule;

public class GlideApp extends AppGlideModule {
}
