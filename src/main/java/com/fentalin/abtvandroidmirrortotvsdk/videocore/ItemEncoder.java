/*
 * Turns one media item, either a still image or a video file, into a 1920x1080 encoded stream.
 * prepare creates the codec input surface, starts the codec, sets running and starts captureTask
 * on its own thread. The task's onStart builds a texture-backed Surface and passes it through
 * EncoderHolder back into inputSurface, replaying any item added before then. Images are drawn
 * onto that surface once by canvas, and videos are played into it by MoviePlayer. Each new frame
 * wakes frameRunnable, which copies the texture into the encoder surface at a capped rate;
 * running, frameAvailable and frameLock are shared between the handler thread and that loop.
 */
package com.fentalin.abtvandroidmirrortotvsdk.videocore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.fentalin.abtvandroidmirrortotvsdk.egl.EGLBase14;
import com.fentalin.abtvandroidmirrortotvsdk.egl.EglTask;
import com.fentalin.abtvandroidmirrortotvsdk.egl.GLDrawer2D;

import analytics2.Logger2;

import app.playback.AccelerationController;
import app.playback.AudioFrameWriter;
import playback.MoviePlayer;

import java.io.File;
import java.io.IOException;

public final class ItemEncoder extends VideoEncoder {
    private static final String TAG = "MediaItemEncoder";
    private static final int VIDEO_HEIGHT = 1080 ;
    private static final int VIDEO_WIDTH = 1920 ;
    /**
     * Clamped by the constructor: values outside 1..30 become 29. ScreenDrawTask also derives its
     * wait interval from it.
     */
    public int frameRate ;
    public int dataRate ;
    public EncoderHolder encoderHolder;
    public Surface encoderSurface;
    public Surface inputSurface;
    /**
     * Set by the frame listener and read-and-cleared by frameRunnable, always under frameLock.
     */
    public boolean frameAvailable;
    /**
     * Volatile because it is read on the handler thread and the GL thread; once false, the
     * listener ignores frames and frameRunnable releases the task instead of requeuing.
     */
    public volatile boolean running;
    /**
     * Runs on its own HandlerThread; SurfaceTexture frame callbacks are delivered here, away from
     * the GL loop.
     */
    public final Handler handler;
    public final Object frameLock = new Object();

    /**
     * True when addItem arrived before inputSurface existed; the stored path, type and name are
     * replayed by EncoderHolder once the surface is ready.
     */
    public boolean pendingItem = false;
    public String itemPath;
    public String videoPath;
    public String itemName;
    public int itemType;
    public Object itemLock = new Object();

    public ItemEncoder(AudioFrameWriter audio_sample_writer, int fr) {
        super(audio_sample_writer, MediaPlayerService.encoderListener,VIDEO_WIDTH,VIDEO_HEIGHT);
        // Example: fr of 0 or 60 becomes 29, while 30 is kept.
        if (fr <= 0 || fr > 30)
            fr = 29 ;
        this.frameRate = fr ;
        this.dataRate = 25 ;
        final HandlerThread thread = new HandlerThread("MediaItemEncoder");
        thread.start();
        handler = new Handler(thread.getLooper());
        encoderHolder = new EncoderHolder(this);
        Logger2.log(TAG, "Stream width = " + VIDEO_WIDTH + ", height = "
                + VIDEO_HEIGHT + ", frameRate = " + frameRate + ", data rate = "
                + dataRate + ", fps = " + fr);
    }

    @Override
    public void prepare() throws IOException {
        Log.i(TAG, "prepare: ");
        // Order matters: encoderSurface must exist before captureTask's onStart wraps it in an EGL
        // surface, so the capture thread is started only after this.
        encoderSurface = createInputSurface(frameRate, dataRate);
        codec.start();
        running = true;
        new Thread(captureTask, "ScreenCaptureThread").start();
        Log.i(TAG, "prepare finishing");
        // Copying the listener to a local keeps the null check and the call on the same reference.
        final EncoderListener _listener = listener;
        if (_listener != null) {
            try {
                _listener.onPrepared(ItemEncoder.this);
            } catch (final Exception e) {
                Log.e(TAG, "prepare:", e);
            }
        }
    }




    public void addItem(String path, int itemType, String name) {
        // Null paths are ignored, and so is a repeat of the current path (case-insensitive) unless
        // an item is pending; the pendingItem test lets EncoderHolder's replay through with the
        // same path.
        if ( path != null && (!path.equalsIgnoreCase(itemPath) || pendingItem )) {
            Logger2.log(TAG, "add Item path = " + path + " media name" + name + " type " + itemType);
            // Fields are stored before the surface check so a pending item can be replayed later.
            itemPath = path;
            itemName = name;
            this.itemType = itemType;
            if ( inputSurface == null) {
                pendingItem = true;
                return;
            } else {
                pendingItem = false;

            }
            // Type 3 is played as video; every other type is decoded as an image.
            if ( itemType == 3 ) {
                addVideoItem(name, path);
            } else {
                addImageItem(name, path);
            }
        }

    }



    private void addVideoItem(String name, String path) {
        Logger2.log(TAG, "addVideoItem "+name+", path="+ path);
        videoPath = path;
        // Each call builds a new MoviePlayer that renders into inputSurface.
        final MoviePlayer moviePlayer = new MoviePlayer(inputSurface);
        moviePlayer.prepare(videoPath);
    }

    /**
     * Letterboxes the image to 16:9 with black borders, scales it to exactly 1920x1080 and posts
     * it to inputSurface once; a missing or undecodable file only logs.
     */
    private void addImageItem(String name, String path) {
        final File imgFile = new File(path);
        if ( imgFile.exists() ) {
            final Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            if ( bmp == null ) {
                Logger2.log(TAG,"could not open Bitmap "+ name + " with path " + path + " of type " + itemType);
                return;
            }
            final int orig_width = bmp.getWidth();
            final int orig_height = bmp.getHeight();
            int new_width ;
            int new_height ;
            int border_width = 0;
            int border_height = 0;
            // add boder width and boder height.
            if (orig_height * 16 > orig_width * 9) { // higher
                new_height = VIDEO_HEIGHT;
                new_width = (orig_width * new_height / orig_height);
                border_width = (VIDEO_WIDTH - new_width) / 2;
            } else { // wider
                new_width =  VIDEO_WIDTH;
                new_height = orig_height * new_width / orig_width;
                border_height =  (VIDEO_HEIGHT - new_height) / 2;
            }
            // Resizing bitmap

            final android.graphics.Bitmap tmpBitmap = android.graphics.Bitmap.createScaledBitmap(bmp, new_width,
                    new_height, true);

            // Creating image by drawing tmpBitmap to bitmap
            final android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(new_width + border_width * 2,
                    new_height + border_height * 2, tmpBitmap.getConfig());
            final android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            canvas.drawColor(android.graphics.Color.BLACK);
            canvas.drawBitmap(tmpBitmap, border_width, border_height, null);
            Log.d(TAG, "original image width = " + orig_width + " height = "
                    + orig_height + "added border left =" + border_width + " added border top="
                    + border_height + " final image width " + bitmap.getWidth() + " height" + bitmap.getHeight());
            // Border halves use integer division, so the composite can be one pixel short; e.g.
            // new_width 1081 gives border 419 and total 1919, which this final scale corrects.
            final android.graphics.Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, VIDEO_WIDTH, VIDEO_HEIGHT, true);


            final int w = scaledBitmap.getWidth(), h = scaledBitmap.getHeight();
            final int[] argb = new int[w * h];
            scaledBitmap.getPixels(argb, 0, w, 0, 0, w, h);    // count = w * h
            // Y plane of w*h bytes followed by two quarter-size planes: for 1920x1080 that is
            // 2,073,600 + 518,400 + 518,400 = 3,110,400 bytes.
            final byte[] yuv = new byte[w * h * 3 / 2];

            // RGB to YUV
            final int uv_offset = w * h;
            int _y = 0;
            int _u = uv_offset;
            // The second quarter plane starts after the first, at 2,592,000 for 1920x1080.
            int _v = uv_offset + w * h / 4;

            for (int y = 0; y < h; ++y) {
                for (int x = 0; x < w; ++x) {
                    // Alpha is dropped; only the three colour bytes are used.
                    final int r = (argb[y*w + x] & 0xFF0000) >> 16;
                    final int g = (argb[y*w + x] & 0xFF00) >> 8;
                    final int b = (argb[y*w + x] & 0xFF) >> 0;

                    // well known RGB to YUV algorithm
                    int v = ( (  66 * r + 129 * g +  25 * b + 128) >> 8) +  16;
                    int u = ( ( -38 * r -  74 * g + 112 * b + 128) >> 8) + 128;
                    int x2 = ( ( 112 * r -  94 * g -  18 * b + 128) >> 8) + 128;

                    // A full Y plane is followed by a U plane and a V plane, each sampled
                    //    every other pixel AND every other scanline.
                    yuv[_y++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                    // Only even rows and even columns write the quarter planes, giving 960*540
                    // entries each at 1920x1080.
                    if (y % 2 == 0 && x % 2 == 0) {
                        yuv[_v++] = (byte) ((x2 < 0) ? 0 : ((x2 > 255) ? 255 : x2));
                        yuv[_u++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                    }

                }
            }

            // Posting to this SurfaceTexture-backed Surface fires frameListener, so the render
            // loop picks the image up as a new frame.
            final android.graphics.Canvas surfaceCanvas = inputSurface.lockCanvas(null);
            surfaceCanvas.drawBitmap(scaledBitmap, 0, 0, null);
            inputSurface.unlockCanvasAndPost(surfaceCanvas);
            Bitmap bmp1 = scaledBitmap;

            bmp1.recycle();

            Logger2.log(TAG,"opened bitmap of width"+ bmp.getWidth() +" of height " + bmp.getHeight());
        } else {
            Logger2.log(TAG," can not open file "+ name + " with path " + path + " of type " + itemType);
        }
    }

    public final class ScreenDrawTask extends EglTask {
        public EGLBase14.IEglSurface eglSurface;
        public int textureId;
        public GLDrawer2D drawer;
        public SurfaceTexture surfaceTexture;
        /**
         * In nanoseconds; the -1 start lets the first pass draw at once.
         */
        public long lastCaptureTime = -1;
        public long frameIntervalMs;

        public final float[] texMatrix = new float[16];
        public Surface textureSurface;

        /**
         * Only raises the flag and wakes the loop; updateTexImage must run on the GL thread, so
         * the texture is updated in frameRunnable.
         */
        public final SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
                if (running) {
                    synchronized (frameLock) {
                        frameAvailable = true;
                        frameLock.notifyAll();                                    }
                }
            }
        };

        public ScreenDrawTask() {
            super(null, 0);
        }

        @Override
        public void onStart() {
            Log.d(TAG, "DrawTask#onStart:");
            drawer = new GLDrawer2D(true, false);
            textureId = drawer.initTex();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setDefaultBufferSize(width, height);
            textureSurface = new Surface(surfaceTexture);
            surfaceTexture.setOnFrameAvailableListener(frameListener, handler);

            // Wraps the codec input surface as the draw target; needs prepare to have set
            // encoderSurface first.
            eglSurface = getEgl().createFromSurface(encoderSurface);

            Log.d(TAG, "setup VirtualDisplay");
            // Example: 29 fps gives 1000/29 = 34 ms after truncation.
            frameIntervalMs = (long) (1000f / frameRate);
            // Hands textureSurface out as inputSurface; a pending item is drawn here on this GL
            // thread.
            encoderHolder.onInputSurfaceReady(textureSurface);
            // Starts the render loop, which requeues itself while running.
            queueEvent(frameRunnable);
            AccelerationController.getInstance(true).setPlaybackStartTime(System.nanoTime() );
        }

        @Override
        public void onStop() {
            if (drawer != null) {
                drawer.release();
                drawer = null;
            }
            if (textureSurface != null) {
                textureSurface.release();
                textureSurface = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            makeCurrent();
        }

        @Override
        public boolean onError(final Exception e) {
            return false;
        }

        @Override
        public Object processRequest(final int request, final int arg1, final int arg2, final Object obj) {
            return null;
        }

        public final Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                boolean local_frameAvailable;
                // The flag is taken and cleared under the lock so a frame arriving during drawing
                // is kept for the next pass.
                synchronized (frameLock) {
                    local_frameAvailable = frameAvailable;
                    frameAvailable = false;
                    if ( !local_frameAvailable) {
                        try {
                            // Timed wait: with no new frame the loop still runs and redraws the
                            // last texture, so a still image keeps being encoded.
                            frameLock.wait(frameIntervalMs);
                            local_frameAvailable = frameAvailable;
                            frameAvailable = false;
                        } catch ( InterruptedException ignored) {
                            // An interrupt ends the loop without requeuing or releasing.
                            return;
                        }
                    }

                }
                if (running) {
                    if (local_frameAvailable) {
                        surfaceTexture.updateTexImage();
                        surfaceTexture.getTransformMatrix(texMatrix);
                    }
                    final long currenttime = System.nanoTime();
                    boolean isFrameBehind = false;
                    final AccelerationController acceleratorController = AccelerationController.getInstance(false);
                    // Draws only after AccelerationController's skip time and at least 30 ms after
                    // the last draw, about 33 fps at most. Example: a frame 10 ms after a draw
                    // updates the texture but is drawn on a later pass.
                    if (currenttime > acceleratorController.getSkipUntilTime() &&
                            currenttime > lastCaptureTime + 30000000L) {
                        acceleratorController.applyPendingSkip();
                        // A gap above 100 ms is only logged.
                        isFrameBehind = ((currenttime - lastCaptureTime) / 1000 / 1000) > 100;
                        if (isFrameBehind) {
                            Log.w(TAG, "captureTimeDiffInMs " + ((currenttime - lastCaptureTime) / 1000 / 1000));
                        }
                        lastCaptureTime = currenttime;
                        eglSurface.makeCurrent();
                        drawer.draw(textureId, texMatrix, 0, true);

                        // Presentation time is pulled back by the accumulated seconds; 0.5 s
                        // shifts it 500,000,000 ns earlier.
                        long acceleratedPresentationTime = System.nanoTime() - (long) (acceleratorController.getAccumulatedTime() * 1E9);
                        eglSurface.swap(acceleratedPresentationTime);
                        makeCurrent();
                        // clear screen for clear drawing
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        GLES20.glFlush();
                        // Called once per drawn frame, after the swap has queued it to the codec.
                        drain();
                    }

                    queueEvent(this);
                }else {
                    // Once running is false the loop stops requeuing and releases the task.
                    releaseSelf();
                }
            }
        };
    };
    public final ScreenDrawTask captureTask = new ScreenDrawTask();
}
