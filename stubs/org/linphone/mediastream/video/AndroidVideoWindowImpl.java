/*
 * Stand-in for the Linphone engine's video window (a renderer, not served): it draws nothing, and tells its listener
 * when the video and preview surfaces are ready or destroyed, until it is released.
 */
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AndroidVideoWindowImpl {

    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    private final SurfaceView video;
    private final SurfaceView preview;
    private final SurfaceHolder.Callback videoCallback;
    private final SurfaceHolder.Callback previewCallback;

    public AndroidVideoWindowImpl(SurfaceView video, SurfaceView preview, VideoWindowListener listener) {
        this.video = video;
        this.preview = preview;
        videoCallback = new SurfaceCallback(() -> listener.onVideoRenderingSurfaceReady(this, video),
                () -> listener.onVideoRenderingSurfaceDestroyed(this));
        previewCallback = new SurfaceCallback(() -> listener.onVideoPreviewSurfaceReady(this, preview),
                () -> listener.onVideoPreviewSurfaceDestroyed(this));
        video.getHolder().addCallback(videoCallback);
        preview.getHolder().addCallback(previewCallback);
    }

    public void release() {
        video.getHolder().removeCallback(videoCallback);
        preview.getHolder().removeCallback(previewCallback);
    }

    private static class SurfaceCallback implements SurfaceHolder.Callback {
        private final Runnable created;
        private final Runnable destroyed;

        SurfaceCallback(Runnable created, Runnable destroyed) {
            this.created = created;
            this.destroyed = destroyed;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            created.run();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            destroyed.run();
        }
    }
}
