/*
 * Registers a Glide loader so images can be loaded straight from Firebase Storage references.
 */
package com.fennonix.www.bidlow.startup;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * Glide's processor writes GlideApp from this module; it lets GlideApp load a StorageReference.
 */
@GlideModule
public class BidLowGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append adds this loader after Glide's own loaders for the model, and the factory turns
        // each StorageReference into an InputStream that Glide then decodes.
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }
}
