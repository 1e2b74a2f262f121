/*
 * Stand-in for the GifImageView library view (not served by any registry reached here): an
 * ImageView that plays a GIF given as bytes, frames decoded by Glide's gifdecoder.
 */
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

public class GifImageView extends ImageView {

    /**
     * Frames are decoded on the main thread through this handler, while the library view decodes
     * and advances frames on its own background thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifDecoder decoder;
    private boolean animating = false;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!animating || decoder == null || decoder.getFrameCount() == 0) {
                return;
            }
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame != null) {
                setImageBitmap(frame);
            }
            handler.postDelayed(this, Math.max(20, decoder.getNextDelay()));
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        stopAnimation();
        decoder = new StandardGifDecoder(new SimpleBitmapProvider());
        decoder.read(bytes);
        decoder.advance();
        Bitmap first = decoder.getNextFrame();
        if (first != null) {
            setImageBitmap(first);
        }
    }

    public void startAnimation() {
        if (decoder != null && !animating) {
            animating = true;
            handler.postDelayed(nextFrame, Math.max(20, decoder.getNextDelay()));
        }
    }

    public void stopAnimation() {
        animating = false;
        handler.removeCallbacks(nextFrame);
    }


    /** Plain allocations for the decoder's buffers. */
    private static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
