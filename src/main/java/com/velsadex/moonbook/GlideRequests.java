/*
 * Extends Glide's request manager so that every request builder it hands out is the app's
 * GlideRequest type and every stored option set is a GlideOptions. The as() override is the single
 * point where builders are created, and each other override only narrows the return type of the
 * base method with a cast. Those casts hold because the base manager builds its bitmap, gif,
 * drawable, file and load builders through as(). setRequestOptions wraps plain options before
 * storing them, so later requests start from app-typed options.
 */
package com.velsadex.moonbook;

public class GlideRequests extends com.bumptech.glide.RequestManager {

    public GlideRequests(
            com.bumptech.glide.Glide glide,
            com.bumptech.glide.manager.Lifecycle lifecycle,
            com.bumptech.glide.manager.RequestManagerTreeNode treeNode,
            android.content.Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every builder is created here, bound to this manager, its Glide instance and its context, so
     * the casts in the overrides below depend on this method returning GlideRequest.
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(
            Class<ResourceType> resourceClass) {
        return new GlideRequest<>(
                this.glide,
                this,
                resourceClass,
                this.context);
    }

    /**
     * Overridden only to return GlideRequests so that callers can keep chaining on this type; the
     * base method returns the same manager, so the cast cannot fail.
     */
    @Override
    public GlideRequests applyDefaultRequestOptions(
            com.bumptech.glide.request.RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    public GlideRequests setDefaultRequestOptions(
            com.bumptech.glide.request.RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * The base method creates the builder through as(Bitmap.class) and then applies bitmap options
     * to it, so the result is already a GlideRequest.
     */
    @Override
    public GlideRequest<android.graphics.Bitmap> asBitmap() {
        return (GlideRequest<android.graphics.Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        return (GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
    }

    @Override
    public GlideRequest<android.graphics.drawable.Drawable> asDrawable() {
        return (GlideRequest<android.graphics.drawable.Drawable>) super.asDrawable();
    }

    /**
     * Each load overload goes through the base drawable builder, which comes from as(), so the
     * result is a GlideRequest of Drawable whatever the source type.
     */
    @Override
    public GlideRequest<android.graphics.drawable.Drawable> load(
            android.graphics.Bitmap bitmap) {
        return (GlideRequest<android.graphics.drawable.Drawable>) super.load(bitmap);
    }

    @Override
    public GlideRequest<android.graphics.drawable.Drawable> load(
            android.graphics.drawable.Drawable drawable) {
        return (GlideRequest<android.graphics.drawable.Drawable>) super.load(drawable);
    }

    @Override
    public GlideRequest<android.graphics.drawable.Drawable> load(
            String string) {
        return (GlideRequest<android.graphics.drawable.Drawable>) super.load(string);
    }

    @Override
    public GlideRequest<android.graphics.drawable.Drawable> load(
            android.net.Uri uri) {
        return (GlideRequest<android.graphics.drawable.Drawable>) super.load(uri);
    }

    @Override
    public GlideRequest<android.graphics.drawable.Drawable> load(
            java.io.File file) {
        return (GlideRequest<android.graphics.drawable.Drawable>) super.load(file);
    }

    @Override
    public GlideRequest<android.graphics.drawable.Drawable> load(
            Integer integer) {
        return (GlideRequest<android.graphics.drawable.Drawable>) super.load(integer);
    }

    @Override
    @Deprecated
    public GlideRequest<android.graphics.drawable.Drawable> load(
            java.net.URL url) {
        return (GlideRequest<android.graphics.drawable.Drawable>) super.load(url);
    }

    @Override
    public GlideRequest<android.graphics.drawable.Drawable> load(
            byte[] bytes) {
        return (GlideRequest<android.graphics.drawable.Drawable>) super.load(bytes);
    }

    @Override
    public GlideRequest<android.graphics.drawable.Drawable> load(
            Object object) {
        return (GlideRequest<android.graphics.drawable.Drawable>) super.load(object);
    }

    /**
     * These three builders produce a File and are created through as() like the others, so the
     * cast to GlideRequest of File holds.
     */
    @Override
    public GlideRequest<java.io.File> downloadOnly() {
        return (GlideRequest<java.io.File>) super.downloadOnly();
    }

    @Override
    public GlideRequest<java.io.File> download(
            Object object) {
        return (GlideRequest<java.io.File>) super.download(object);
    }

    @Override
    public GlideRequest<java.io.File> asFile() {
        return (GlideRequest<java.io.File>) super.asFile();
    }

    /**
     * Stored options must be GlideOptions so that requests built later carry the app's option
     * type.
     */
    @Override
    protected void setRequestOptions(
            com.bumptech.glide.request.RequestOptions toSet) {
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // A plain RequestOptions, for example one from applyDefaultRequestOptions, is copied
            // onto a fresh GlideOptions, so the stored object is never the caller's plain
            // instance.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
