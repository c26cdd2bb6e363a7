package com.velsadex.moonbook;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * This class is used to generate a Glide Application class ({@link GlideApp}) by Glide Annotation
 * Processor.
 */
@GlideModule
public final class _AppGlideModule extends AppGlideModule {
}
