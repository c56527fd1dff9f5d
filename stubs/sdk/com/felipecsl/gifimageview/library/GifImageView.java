// Stand-in for felipecsl's GifImageView (com.felipecsl:gifimageview, not served): an ImageView that
// shows a GIF handed to it as bytes. Decoding is left to the platform: BitmapFactory gives the
// first frame, shown as the image, and android.graphics.Movie draws the frames in turn while the
// view animates.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    private Movie movie;
    private boolean animating;
    private long animationStart;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        animating = false;
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    /**
     * Plays the frames over and over; a GIF of one frame (or one the platform can't play) stays on
     * its first frame.
     */
    public void startAnimation() {
        // The library starts a decoding thread here and offers stopAnimation; this stub starts no
        // thread, has no stopAnimation, and only setBytes ends the animation.
        if (movie != null && movie.duration() > 0 && movie.width() > 0 && movie.height() > 0) {
            animating = true;
            animationStart = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!animating) {
            super.onDraw(canvas);
            return;
        }
        movie.setTime((int) ((SystemClock.uptimeMillis() - animationStart) % movie.duration()));
        // Fitted and centred, as the first frame is shown.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
