// Stands in for the Android support library (com.android.support), which is not served on Maven Central.
// Buckets the bitmap's pixels by colour and picks, per target, the saturated bucket that best combines size and lightness.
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
        int step = Math.max(1, (int) Math.ceil(Math.sqrt((double) width * height / MAX_SAMPLES)));
        int[] population = new int[BUCKETS];
        long[][] sums = new long[3][BUCKETS];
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
                sums[0][key] += r;
                sums[1][key] += g;
                sums[2][key] += b;
            }
        }
        return new Palette(pick(population, sums, 0.3f, 0.5f, 0.7f), pick(population, sums, 0f, 0.26f, 0.45f));
    }

    private static Integer pick(int[] population, long[][] sums, float minLight, float targetLight, float maxLight) {
        Integer best = null;
        float bestScore = 0f;
        for (int key = 0; key < BUCKETS; key++) {
            int n = population[key];
            if (n == 0) {
                continue;
            }
            int color = Color.rgb((int) (sums[0][key] / n), (int) (sums[1][key] / n), (int) (sums[2][key] / n));
            float[] sl = saturationAndLightness(color);
            if (sl[0] < MIN_SATURATION || sl[1] < minLight || sl[1] > maxLight) {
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
