// Stands in for the Android support library (com.android.support), which is not served on Maven Central.
// Buckets the bitmap's pixels by colour and picks, per target, the saturated bucket that best combines size and lightness;
// the colour taken as vibrant, or one next to it, is not also taken as dark vibrant.
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Palette {

    private static final int BUCKETS = 4096;
    private static final int MAX_SAMPLES = 10000;
    private static final float MIN_SATURATION = 0.35f;

    private final Integer vibrant;
    private final Integer darkVibrant;

    private Palette(Integer vibrant, Integer darkVibrant) {
        this.vibrant = vibrant;
        this.darkVibrant = darkVibrant;
    }

    public static Palette generate(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Samples a grid of about 10,000 pixels, where the support library scales the bitmap down
        // first.
        int step = Math.max(1, (int) Math.ceil(Math.sqrt((double) width * height / MAX_SAMPLES)));
        int[] population = new int[BUCKETS];
        long[][] sums = new long[3][BUCKETS];
        int samples = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) < 128) {
                    continue;
                }
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                int key = (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
                population[key]++;
                samples++;
                sums[0][key] += r;
                sums[1][key] += g;
                sums[2][key] += b;
            }
        }
        // A bucket under 1% of the samples is noise around the picture's colours, not a colour of its own.
        int minimum = Math.max(1, samples / 100);
        Integer vibrant = pick(population, sums, minimum, 0.3f, 0.5f, 0.7f, null);
        // The support library refuses only the exact colour already used; here anything within 16
        // per channel of vibrant is refused.
        return new Palette(vibrant, pick(population, sums, minimum, 0f, 0.26f, 0.45f, vibrant));
    }

    /** The best bucket colour in the lightness range that is not near the one already taken. */
    private static Integer pick(int[] population, long[][] sums, int minimum, float minLight, float targetLight, float maxLight, Integer taken) {
        Integer best = null;
        float bestScore = 0f;
        for (int key = 0; key < BUCKETS; key++) {
            int n = population[key];
            if (n < minimum) {
                continue;
            }
            int color = Color.rgb((int) (sums[0][key] / n), (int) (sums[1][key] / n), (int) (sums[2][key] / n));
            float[] sl = saturationAndLightness(color);
            if (sl[0] < MIN_SATURATION || sl[1] < minLight || sl[1] > maxLight || near(color, taken)) {
                continue;
            }
            float score = n * sl[0] * (1f - Math.abs(sl[1] - targetLight));
            if (score > bestScore) {
                bestScore = score;
                best = color;
            }
        }
        return best;
    }

    /** Colours within one bucket of each other on every channel are one colour. */
    private static boolean near(int color, Integer taken) {
        return taken != null && Math.abs(Color.red(color) - Color.red(taken)) <= 16
                && Math.abs(Color.green(color) - Color.green(taken)) <= 16 && Math.abs(Color.blue(color) - Color.blue(taken)) <= 16;
    }

    private static float[] saturationAndLightness(int color) {
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float light = (max + min) / 2f;
        float saturation = max == min ? 0f : (max - min) / (1f - Math.abs(2f * light - 1f));
        return new float[]{saturation, light};
    }

    public int getVibrantColor(int defaultColor) {
        return vibrant != null ? vibrant : defaultColor;
    }

    public int getDarkVibrantColor(int defaultColor) {
        return darkVibrant != null ? darkVibrant : defaultColor;
    }
}
