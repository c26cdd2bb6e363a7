/*
 * Wraps Glide's RequestBuilder so that every chained call returns a GlideRequest, which keeps the
 * option methods reachable anywhere in a load chain. Option methods share one pattern. If
 * getMutableOptions already returns a GlideOptions, the change is made on it; otherwise a new
 * GlideOptions first copies the current requestOptions and then takes the change. Either way the
 * result becomes requestOptions and the same builder is returned. The remaining overrides delegate
 * to RequestBuilder and cast its result.
 */
package com.velsadex.moonbook;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * A {@link RequestBuilder} for use with the {@link com.bumptech.glide.Glide} singleton.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * This copy constructor derives a request with another result class from an existing builder, as
   * getDownloadOnlyRequest does for File.
   */
  GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Takes the Glide instance, the request manager, the result class and the context, and hands all
   * of them straight to RequestBuilder.
   */
  GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Builds a File request from this builder's state and applies the inherited
   * DOWNLOAD_ONLY_OPTIONS, so download-only calls also yield a GlideRequest.
   */
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  /**
   * Scales the loaded size by p0; for example, 0.5 on a 200x100 target loads 100x50.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> sizeMultiplier(

          float p0
          ) {
    // Checks whether the mutable options are already a GlideOptions. If not, copying
    // requestOptions into a new GlideOptions before the change keeps every earlier setting. Each
    // option method below repeats this branch.
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).sizeMultiplier(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).sizeMultiplier(p0);
    }
    return this;
  }

  /**
   * When p0 is true, source loads for this request may use an unbounded thread pool instead of the
   * default fixed-size one.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(

          boolean p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).useUnlimitedSourceGeneratorsPool(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).useUnlimitedSourceGeneratorsPool(p0);
    }
    return this;
  }

  /**
   * When p0 is true, loads of animated resources run on the dedicated animation pool.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> useAnimationPool(

          boolean p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).useAnimationPool(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).useAnimationPool(p0);
    }
    return this;
  }

  /**
   * With p0 true the load succeeds only from cache; a miss fails instead of fetching from the
   * source.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(

          boolean p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).onlyRetrieveFromCache(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).onlyRetrieveFromCache(p0);
    }
    return this;
  }

  /**
   * Chooses which data, if any, the disk cache stores and reads for this load.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> diskCacheStrategy(

          DiskCacheStrategy p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).diskCacheStrategy(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).diskCacheStrategy(p0);
    }
    return this;
  }

  /**
   * Orders this load relative to other pending Glide loads.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> priority(

          Priority p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).priority(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).priority(p0);
    }
    return this;
  }

  /**
   * The drawable is shown in the target while the load is running.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> placeholder(

          Drawable p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).placeholder(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).placeholder(p0);
    }
    return this;
  }

  /**
   * Resource-id form of the placeholder; the id is resolved with the theme given through theme, if
   * one is set.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> placeholder(

          int p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).placeholder(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).placeholder(p0);
    }
    return this;
  }

  /**
   * The drawable is shown when the model passed to load is null, in place of the error drawable.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> fallback(

          Drawable p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).fallback(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).fallback(p0);
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> fallback(

          int p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).fallback(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).fallback(p0);
    }
    return this;
  }

  /**
   * The drawable is shown when the load fails; unlike error(RequestBuilder) further down, no
   * further request is started.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> error(

          Drawable p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).error(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).error(p0);
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> error(

          int p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).error(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).error(p0);
    }
    return this;
  }

  /**
   * Sets the theme used to turn the placeholder, fallback and error resource ids into drawables.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> theme(

          Resources.Theme p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).theme(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).theme(p0);
    }
    return this;
  }

  /**
   * With p0 true this load neither reads nor writes the memory cache; the disk cache is governed
   * separately by diskCacheStrategy.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> skipMemoryCache(

          boolean p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).skipMemoryCache(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).skipMemoryCache(p0);
    }
    return this;
  }

  /**
   * Loads at p0 by p1 pixels instead of the target's measured size.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> override(

          int p0
          , 
          int p1
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).override(p0, p1);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).override(p0, p1);
    }
    return this;
  }

  /**
   * Square form of override; for example, p0 of 100 loads at 100x100.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> override(

          int p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).override(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).override(p0);
    }
    return this;
  }

  /**
   * The key is mixed into the cache key, so changing it makes earlier cached results for the same
   * model miss.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> signature(

          Key p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).signature(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).signature(p0);
    }
    return this;
  }

  /**
   * Sets one typed option; the shared T ties the value's type to the Option, so a mismatched value
   * does not compile.
   */
  @SuppressWarnings("unchecked")
  public <T> GlideRequest<TranscodeType> set(

          Option<T> p0
          , 
          T p1
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).set(p0, p1);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).set(p0, p1);
    }
    return this;
  }

  /**
   * Sets the resource class that the source is decoded to before it is transcoded to
   * TranscodeType.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> decode(

          Class<?> p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).decode(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).decode(p0);
    }
    return this;
  }

  /**
   * Sets the format used when bitmaps are encoded, such as into the disk cache; encodeQuality
   * below sets the quality, from 0 to 100.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> encodeFormat(

          Bitmap.CompressFormat p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).encodeFormat(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).encodeFormat(p0);
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> encodeQuality(

          int p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).encodeQuality(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).encodeQuality(p0);
    }
    return this;
  }

  /**
   * Picks the frame at time p0 when the source is a video.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> frame(

          long p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).frame(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).frame(p0);
    }
    return this;
  }

  /**
   * Sets the preferred pixel format for decoded bitmaps.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> format(

          DecodeFormat p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).format(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).format(p0);
    }
    return this;
  }

  /**
   * Prevents decoded bitmaps from using the hardware bitmap config.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).disallowHardwareConfig();
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).disallowHardwareConfig();
    }
    return this;
  }

  /**
   * Decides how far an image is downsampled while decoding to fit the requested size.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> downsample(

          DownsampleStrategy p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).downsample(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).downsample(p0);
    }
    return this;
  }

  /**
   * Sets the network timeout, in milliseconds, for models fetched over HTTP.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> timeout(

          int p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).timeout(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).timeout(p0);
    }
    return this;
  }

  /**
   * The optional crops and fits leave resource types they cannot transform unchanged, while the
   * plain forms such as centerCrop fail on such types.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalCenterCrop();
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).optionalCenterCrop();
    }
    return this;
  }

  /**
   * Scales the image so it fills the target, cropping whatever overflows.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> centerCrop() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).centerCrop();
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).centerCrop();
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> optionalFitCenter() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalFitCenter();
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).optionalFitCenter();
    }
    return this;
  }

  /**
   * Scales the whole image to fit inside the target, keeping its aspect ratio.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> fitCenter() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).fitCenter();
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).fitCenter();
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> optionalCenterInside() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalCenterInside();
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).optionalCenterInside();
    }
    return this;
  }

  /**
   * Works like fitCenter but never enlarges an image that is already smaller than the target.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> centerInside() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).centerInside();
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).centerInside();
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalCircleCrop();
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).optionalCircleCrop();
    }
    return this;
  }

  /**
   * Crops the image to a circle centred on it.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> circleCrop() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).circleCrop();
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).circleCrop();
    }
    return this;
  }

  /**
   * Applies p0 to decoded bitmaps; the varargs form below applies several transformations in the
   * given order.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> transform(

          Transformation<Bitmap> p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).transform(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).transform(p0);
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> transforms(

          Transformation<Bitmap>... p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).transforms(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).transforms(p0);
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> optionalTransform(

          Transformation<Bitmap> p0
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalTransform(p0);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).optionalTransform(p0);
    }
    return this;
  }

  /**
   * The class-keyed forms attach a transformation to resource class T only; the optional form
   * skips it when T is not what gets decoded.
   */
  @SuppressWarnings("unchecked")
  public <T> GlideRequest<TranscodeType> optionalTransform(

          Class<T> p0
          , 
          Transformation<T> p1
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalTransform(p0, p1);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).optionalTransform(p0, p1);
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  public <T> GlideRequest<TranscodeType> transform(

          Class<T> p0
          , 
          Transformation<T> p1
          ) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).transform(p0, p1);
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).transform(p0, p1);
    }
    return this;
  }

  /**
   * Removes transformations, so the image keeps the size and shape it decodes to.
   */
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> dontTransform() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).dontTransform();
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).dontTransform();
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> dontAnimate() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).dontAnimate();
    } else {
      requestOptions = new GlideOptions().apply(this.requestOptions).dontAnimate();
    }
    return this;
  }

  /**
   * These overrides call RequestBuilder and cast its result, which narrows the return type so
   * GlideRequest-only methods stay reachable in a chain; the cast holds because those methods
   * return this builder.
   */
  @Override
  public GlideRequest<TranscodeType> apply(RequestOptions p0) {
    return (GlideRequest<TranscodeType>) super.apply(p0);
  }

  /**
   * Sets the transition that runs when the resource is shown in the target.
   */
  @Override
  public GlideRequest<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> p0) {
    return (GlideRequest<TranscodeType>) super.transition(p0);
  }

  /**
   * Sets a listener notified when the load succeeds or fails.
   */
  @Override
  public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> p0) {
    return (GlideRequest<TranscodeType>) super.listener(p0);
  }

  /**
   * Sets a request that starts in place of this one when this load fails.
   */
  @Override
  public GlideRequest<TranscodeType> error(RequestBuilder<TranscodeType> p0) {
    return (GlideRequest<TranscodeType>) super.error(p0);
  }

  /**
   * Sets a request loaded alongside the main one and shown until the main resource arrives.
   */
  @Override
  public GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType> p0) {
    return (GlideRequest<TranscodeType>) super.thumbnail(p0);
  }

  @Override
  @SafeVarargs()
  @SuppressWarnings({"unchecked", "varargs"})
  public final GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType>... p0) {
    return (GlideRequest<TranscodeType>) super.thumbnail(p0);
  }

  /**
   * Loads the same model at a fraction of the target size as a thumbnail; for example, 0.25 on a
   * 400x400 target first loads 100x100.
   */
  @Override
  public GlideRequest<TranscodeType> thumbnail(float p0) {
    return (GlideRequest<TranscodeType>) super.thumbnail(p0);
  }

  /**
   * Each load overload sets the model to fetch, and its static type selects the matching loader,
   * for example String for a path or address text and Integer for a resource id.
   */
  @Override
  public GlideRequest<TranscodeType> load(Object p0) {
    return (GlideRequest<TranscodeType>) super.load(p0);
  }

  @Override
  public GlideRequest<TranscodeType> load(Bitmap p0) {
    return (GlideRequest<TranscodeType>) super.load(p0);
  }

  @Override
  public GlideRequest<TranscodeType> load(Drawable p0) {
    return (GlideRequest<TranscodeType>) super.load(p0);
  }

  @Override
  public GlideRequest<TranscodeType> load(String p0) {
    return (GlideRequest<TranscodeType>) super.load(p0);
  }

  @Override
  public GlideRequest<TranscodeType> load(Uri p0) {
    return (GlideRequest<TranscodeType>) super.load(p0);
  }

  @Override
  public GlideRequest<TranscodeType> load(File p0) {
    return (GlideRequest<TranscodeType>) super.load(p0);
  }

  @Override
  public GlideRequest<TranscodeType> load(Integer p0) {
    return (GlideRequest<TranscodeType>) super.load(p0);
  }

  /**
   * The URL form is deprecated in RequestBuilder and is kept here with its warning suppressed.
   */
  @Override
  @SuppressWarnings("deprecation")
  @Deprecated()
  public GlideRequest<TranscodeType> load(URL p0) {
    return (GlideRequest<TranscodeType>) super.load(p0);
  }

  /**
   * Loads a byte array holding already encoded image data.
   */
  @Override
  public GlideRequest<TranscodeType> load(byte[] p0) {
    return (GlideRequest<TranscodeType>) super.load(p0);
  }

  /**
   * Returns a copy of this builder and its options, so one configured chain can start several
   * loads with different models.
   */
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
