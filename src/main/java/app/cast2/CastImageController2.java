/*
 * Shows artwork for the media on the connected cast session in an ImageView, falling back to a
 * placeholder. The constructor decodes the optional placeholder bitmap, takes the ImagePicker from
 * the cast media options when a CastContext exists, and creates the zzb helper. Session connect
 * registers an UpdateCallback with that helper, shows the placeholder and then looks up an image;
 * each media status update repeats the lookup, and session end calls zza on the helper and
 * restores the placeholder.
 */
package app.cast2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.castui.UpdateCallback;
import app.images.ImageInfo;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaUtils;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.internal.zzb;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public final class CastImageController2 extends UIController {
    public final ImageHints imageHints;
    public final ImageView imageView;
    public final Bitmap placeholderBitmap;
    public final View placeholderView;
    public final StubBase callbacks;
    public final ImagePicker imagePicker;
    public final zzb imageFetcher;

    public CastImageController2(ImageView imageView, Activity activity, ImageHints imageHints, int placeholderRes, View placeholderView, StubBase callbacks) {
        Bitmap bitmap;
        this.imageView = imageView;
        this.imageHints = imageHints;
        this.callbacks = callbacks;
        // A resource id of 0 means no bitmap; showPlaceholder then leaves the ImageView's current
        // image in place.
        if (placeholderRes != 0) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), placeholderRes);
        } else {
            bitmap = null;
        }
        this.placeholderBitmap = bitmap;
        this.placeholderView = placeholderView;
        CastContext zza = CastContext.zza(activity);
        ImagePicker imagePicker = null;
        // CastContext.zza may give null and the options may lack media options; either way
        // imagePicker stays null and updateImage uses image index 0 of the media.
        if (zza != null) {
            CastMediaOptions castMediaOptions = zza.getCastOptions().getCastMediaOptions();
            if (castMediaOptions != null) {
                imagePicker = castMediaOptions.getImagePicker();
            }
        }
        this.imagePicker = imagePicker;
        this.imageFetcher = new zzb(activity.getApplicationContext());
    }

    @Override
    public final void onMediaStatusUpdated() {
        updateImage();
    }

    @Override
    public final void onSessionConnected(CastSession castSession) {
        super.onSessionConnected(castSession);
        this.imageFetcher.zzc(new UpdateCallback(this));
        showPlaceholder();
        updateImage();
    }

    @Override
    public final void onSessionEnded() {
        this.imageFetcher.zza();
        showPlaceholder();
        super.onSessionEnded();
    }

    public final void showPlaceholder() {
        View view = this.placeholderView;
        if (view != null) {
            // 0 and 4 are View.VISIBLE and View.INVISIBLE: the placeholder view shows while the
            // ImageView is hidden but keeps its layout space.
            view.setVisibility(0);
            this.imageView.setVisibility(4);
        }
        Bitmap bitmap = this.placeholderBitmap;
        if (bitmap != null) {
            this.imageView.setImageBitmap(bitmap);
        }
    }

    public final void updateImage() {
        Uri uri;
        ImageInfo onPickImage;
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        // Without a client or an active media session there is no media to show.
        if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
            showPlaceholder();
            return;
        }
        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        if (mediaInfo == null) {
            uri = null;
        } else {
            MediaMetadata metadata = mediaInfo.getMetadata();
            // The picker's choice is used only if the picker, the metadata, the returned ImageInfo
            // and its uri are all present; otherwise MediaUtils.getImageUri takes image 0 of the
            // media info.
            if (this.imagePicker == null || metadata == null || (onPickImage = this.imagePicker.onPickImage(metadata, this.imageHints)) == null || onPickImage.uri == null) {
                uri = MediaUtils.getImageUri(mediaInfo, 0);
            } else {
                uri = onPickImage.uri;
            }
        }
        // A null MediaInfo or media without images gives no uri and the placeholder; otherwise the
        // uri is handed to the helper's zzd.
        if (uri == null) {
            showPlaceholder();
        } else {
            this.imageFetcher.zzd(uri);
        }
    }
}
