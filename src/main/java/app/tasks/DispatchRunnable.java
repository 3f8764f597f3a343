package app.tasks;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

import app.runtime.PhoneActions;
import app.runtime.ResultPoster;

/**
 * Background steps of the screen capture. Kind 21 turns a copied window into its colour samples
 * (ARGB ints, row by row) and answers them; the bitmap is recycled afterwards.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Bitmap bitmap;
    public final ResultPoster poster;

    public DispatchRunnable(int kind, Bitmap bitmap, ResultPoster poster) {
        this.kind = kind;
        this.bitmap = bitmap;
        this.poster = poster;
    }

    @Override
    public void run() {
        LinkedHashMap<String, Object> capture = new LinkedHashMap<>();
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] samples = PhoneActions.sampleColors(bitmap);
            int stepX = Math.max(1, width / 24);
            int columns = (width - stepX / 2 + stepX - 1) / stepX;
            capture.put("width", width);
            capture.put("height", height);
            capture.put("columns", columns);
            capture.put("rows", columns == 0 ? 0 : samples.length / columns);
            capture.put("samples", samples);
        } finally {
            bitmap.recycle();
        }
        poster.deliver(capture, null);
    }
}
