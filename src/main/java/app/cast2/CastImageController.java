/*
 * Shows artwork for the queue item that the remote media client has preloaded, in an ImageView,
 * and falls back to a placeholder bitmap. When a session connects, it registers an
 * ImageFetchedCallback on the zzb instance, resets the view to the placeholder and recomputes the
 * image. Every media status update recomputes the image again. updateImage chooses a URI and
 * either hands it to the zzb instance or shows the placeholder. When the session ends, zza is
 * called on that instance before the placeholder is restored and the superclass is notified.
 */
package app.cast2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaUtils;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.internal.zzb;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

import g8.WebImage;

public final class CastImageController extends UIController {
    public final ImageView imageView;
    public final ImageHints imageHints;
    public final Bitmap placeholderBitmap;
    public final ImagePicker imagePicker;
    public final zzb imageFetcher;

    public CastImageController(ImageView imageView, Activity activity, ImageHints imageHints, int placeholderResId) {
        super();
        // The application context is used rather than the activity, so the zzb instance does not
        // hold the activity itself.
        zzb imageFetcher = new zzb(activity.getApplicationContext());
        this.imageView = imageView;
        this.imageHints = imageHints;
        // The placeholder is decoded once here and reused for every fallback in this controller.
        this.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), placeholderResId);
        CastContext castContext = CastContext.zza(activity);
        ImagePicker imagePicker;
        // imagePicker stays null when there is no cast context or the cast options carry no media
        // options. updateImage then always uses the media's first image.
        if (castContext != null) {
            CastMediaOptions castMediaOptions;
            if ((castMediaOptions = castContext.getCastOptions().getCastMediaOptions()) != null) {
                imagePicker = castMediaOptions.getImagePicker();
            } else {
                imagePicker = null;
            }
        } else {
            imagePicker = null;
        }
        this.imagePicker = imagePicker;
        this.imageFetcher = imageFetcher;
    }

    /**
     * The URI is chosen in order: the picker's image URL, then MediaUtils.getImageUri(media, 0).
     * This only happens when there is a preloaded item with media. The image shown is the
     * preloaded item's artwork, not the current item's.
     */
    public final void updateImage() {
        RemoteMediaClient remoteMediaClient = this.getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            MediaQueueItem preloadedItem = remoteMediaClient.getPreloadedItem();
            Uri uri = null;
            if (preloadedItem != null) {
                MediaInfo media = preloadedItem.getMedia();
                if (media != null) {
                    MediaMetadata metadata = media.getMetadata();
                    ImagePicker imagePicker = this.imagePicker;
                    if (imagePicker != null && metadata != null) {
                        WebImage pickedImage;
                        if ((pickedImage = imagePicker.onPickImage(metadata, this.imageHints)) != null) {
                            // A picked image with a null URL falls through to the media's first
                            // image, the same as when the picker returns nothing.
                            if ((uri = pickedImage.url) == null) {
                                uri = MediaUtils.getImageUri(media, 0);
                            }
                        } else {
                            uri = MediaUtils.getImageUri(media, 0);
                        }
                    } else {
                        uri = MediaUtils.getImageUri(media, 0);
                    }
                }
            }

            // A null URI covers three cases: no preloaded item, no media, and media without
            // images. All three show the placeholder.
            if (uri == null) {
                this.imageView.setImageBitmap(this.placeholderBitmap);
            } else {
                this.imageFetcher.zzd(uri);
            }
        } else {
            this.imageView.setImageBitmap(this.placeholderBitmap);
        }
    }

    @Override
    public final void onMediaStatusUpdated() {
        this.updateImage();
    }

    @Override
    public final void onSessionConnected(CastSession castSession) {
        super.onSessionConnected(castSession);
        // The callback is registered before updateImage, so a URI handed over during this call
        // already has a receiver.
        this.imageFetcher.zzc(new ImageFetchedCallback(this));
        this.imageView.setImageBitmap(this.placeholderBitmap);
        this.updateImage();
    }

    @Override
    public final void onSessionEnded() {
        // zza runs before the placeholder is set and before super.onSessionEnded, so the view ends
        // up showing the placeholder.
        this.imageFetcher.zza();
        this.imageView.setImageBitmap(this.placeholderBitmap);
        super.onSessionEnded();
    }
}
