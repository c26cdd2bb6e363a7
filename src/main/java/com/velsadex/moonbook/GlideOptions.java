package com.velsadex.moonbook;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type that GlideRequest and GlideRequests keep. Every option they set is inherited
 * from RequestOptions.
 */
final class GlideOptions extends RequestOptions {
}
