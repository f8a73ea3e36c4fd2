/*
 * Reduces an image to the colours of a palette supplied by a subclass: the subclass gives the
 * palette, a nearest-colour lookup that takes a threshold, and whether a gray-stretching pre-pass
 * runs first. computate chooses a pipeline from the enum. Each pipeline reads the pixels with
 * getRGB, optionally runs SWprePass, transforms the int array and writes it back with setRGB into
 * the same image it returns. Floyd–Steinberg dithering can run on packed ints, clamped at every
 * step, or on a parallel double array that keeps fractional error. Every written pixel is packed
 * from red, green and blue only, so its alpha bits are zero.
 */
import guicomponents.RahmenBild;

import java.awt.image.BufferedImage;

public abstract class GrafikConverter {
    /**
     * Indices into the three-element colour arrays that go to getNearestPaletteColor and come back
     * from it.
     */
    public static final int RED = 0;
    public static final int GREEN = 1;
    public static final int BLUE = 2;

    public abstract int[] getColorOfIndex(int index);
    public abstract int getNumColors();

    public abstract boolean usePreprocessing();
    /**
     * Callers reuse one bcolor array for every pixel, so its contents change after the call
     * returns; only indices RED, GREEN and BLUE of the result are read.
     */
    public abstract int[] getNearestPaletteColor(int[] bcolor, int schwelle);

    /**
     * Each branch modifies the image from getCropedCopy in place and returns that same object;
     * PrePass has no case and falls to default, so it yields null.
     */
    public BufferedImage computate(ConvertAlgorithmus alg, RahmenBild rb, boolean evenodd, boolean usefloat, int schwelle) {
        switch (alg) {
            case FloydSteinberg:
                return convert(rb.getCropedCopy(), evenodd, usefloat, schwelle);
            case NULL:
                return Nulltransform(rb.getCropedCopy());
            case Schwellwert:
                return convert_simple(rb.getCropedCopy(), schwelle);
            case GrayScale:
                return GrayScale(rb.getCropedCopy());
            default:
                return null;
        }
    }
    //--------------------  Floyd - Steinberg -----------------------------

    public BufferedImage FloydSteinberg(RahmenBild rb,boolean evenodd, boolean usefloat, int schwelle) {
        // Same path as the FloydSteinberg case of computate.
        return convert(rb.getCropedCopy(),evenodd, usefloat, schwelle);
    }

    //--------------------  Schwellwert ---------------------------

    public BufferedImage SchwellWertVerfahren(RahmenBild rb, int schwelle) {
        return convert_simple(rb.getCropedCopy(), schwelle);
    }

    // Converts to gray and stretches the gray values to the full range 0..255
    public static int[] SWprePass(int buffer[]) {
        // min starts at 255 and max at 0, so the first gray value replaces both.
        int min = 255, max = 0, gray;
        for (int index = 0; index < buffer.length; index++) {
            final int argb = buffer[index];
            final int red = (argb >> 16) & 0xFF;
            final int green = (argb >> 8) & 0xFF;
            final int blue = argb & 0xFF;
            gray = grayScale(red, green, blue);
            // Until the second loop, the buffer holds plain gray values 0..255 rather than packed
            // pixels.
            buffer[index] = gray;
            if (gray < min) {
                min = gray;
            }
            if (gray > max) {
                max = gray;
            }
        }
        // Example: gray values from 50 to 200 give range 150 and faktor 1.7, so gray 125 becomes
        // rint(127.5) = 128, 50 maps to 0 and 200 to 255. A single gray value (range 0) stays as it is.
        final int range = max - min;
        // Without resetting min, a uniform image would give (gray - min) = 0 for every pixel and
        // turn black.
        if (range == 0) min = 0;
        final double faktor = range == 0 ? 1 : 255.0 / range;


        for (int index = 0; index < buffer.length; index++) {
            gray = (int) Math.rint(((buffer[index] - min) * faktor));
            // Gray is copied into all three channels, so later averaging in GrayScale leaves these
            // values unchanged.
            buffer[index] = gray << 16 | gray << 8 | gray;
        }
        return buffer;
    }

    /**
     * With preprocessing on, the buffer is already stretched gray, and averaging equal channels
     * returns the same value. Without it, this is a plain average, for example (255+0+1)/3 = 85.
     */
    public BufferedImage GrayScale(BufferedImage image) {
        final int w = image.getWidth();
        final int h = image.getHeight();
        int buffer[] = image.getRGB(0, 0, w, h, null, 0, w);
        if (usePreprocessing()) {
            SWprePass(buffer);
        }
        for (int index = 0; index < buffer.length; index++) {
            final int argb = buffer[index];
            final int red = (argb >> 16) & 0xFF;
            final int green = (argb >> 8) & 0xFF;
            final int blue = argb & 0xFF;
            final int gray = grayScale(red, green, blue);
            buffer[index] = gray << 16 | gray << 8 | gray;
        }
        image.setRGB(0, 0, w, h, buffer, 0, w);
        //Speicher freigeben
        buffer = null;
        return image;
    }

    /**
     * Without preprocessing the image is returned untouched; otherwise only the gray stretch is
     * applied.
     */
    public BufferedImage Nulltransform(BufferedImage image) {
        if (!usePreprocessing()) {
            return image;
        }
        final int w = image.getWidth();
        final int h = image.getHeight();
        int buffer[] = image.getRGB(0, 0, w, h, null, 0, w);
        SWprePass(buffer);
        image.setRGB(0, 0, w, h, buffer, 0, w);
        //Speicher freigeben
        buffer = null;
        return image;
    }

    /**
     * Maps each pixel to its palette colour on its own, with no error diffusion, so flat areas
     * stay flat.
     */
    public BufferedImage convert_simple(BufferedImage image, int schwelle) {
        final int w = image.getWidth();
        final int h = image.getHeight();
        int buffer[] = image.getRGB(0, 0, w, h, null, 0, w);
        if (usePreprocessing()) {
            SWprePass(buffer);
        }
        convert_simple(buffer, schwelle);
        image.setRGB(0, 0, w, h, buffer, 0, w);
        //Speicher freigeben
        buffer = null;
        return image;
    }

    /**
     * Each pixel is read, looked up and overwritten in place, one index at a time.
     */
    private void convert_simple(int buffer[], int schwelle) {
        final int[] bcolor = new int[3];
        for (int index = 0; index < buffer.length; index++) {
            final int argb = buffer[index];
            bcolor[RED] = (argb >> 16) & 0xFF;
            bcolor[GREEN] = (argb >> 8) & 0xFF;
            bcolor[BLUE] = argb & 0xFF;
            final int[] color = getNearestPaletteColor(bcolor,schwelle);
            buffer[index] = color[RED] << 16 | color[GREEN] << 8 | color[BLUE];
        }
    }

    public BufferedImage convert(BufferedImage image, boolean evenodd, boolean usefloat,int schwelle) {
        final int w = image.getWidth();
        final int h = image.getHeight();
        int buffer[] = image.getRGB(0, 0, w, h, null, 0, w);
        if (usePreprocessing()) {
            SWprePass(buffer);
        }
        if (usefloat) {
            // One double triple per pixel holds the channels while error accumulates. The int
            // buffer is then reused only as the output array.
            final double bufferd[][] = new double[w * h][3];
            for (int i = 0; i < buffer.length; i++) {
                final int argb = buffer[i];
                bufferd[i][RED] = (argb >> 16) & 0xFF;
                bufferd[i][GREEN] = (argb >> 8) & 0xFF;
                bufferd[i][BLUE] = argb & 0xFF;
            }
            buffer = convert_float(buffer, bufferd, w, h, evenodd,schwelle);
        } else {
            buffer = convert(buffer, w, h, evenodd,schwelle);
        }
        image.setRGB(0, 0, w, h, buffer, 0, w);
        //Speicher freigeben
        buffer = null;
        return image;
    }



    /**
     * Pixels are visited in scan order and quantised. The error is added to the double values of
     * neighbours not yet visited, so the fractions are carried forward instead of being rounded
     * away at each step.
     */
    public int[] convert_float(int[] result, final double[][] buffer, final int w, final int h, boolean evenodd, int schwelle) {
        final int[] bcolor = new int[3];
        for (int y = 0; y < h; y++) {
            // With evenodd false, every row starts at x = 0 and runs left to right.
            int x = 0;
            int pixel, pixelindex;
            int dir = 1;
            double qr, qg, qb;
            // Serpentine scan: odd rows run from right to left
            if (evenodd) {
                if (y % 2 == 0) {
                    x = 0;
                    dir = 1;
                } else {
                    x = w - 1;
                    dir = -1;
                }
            }
            // The do-while runs at least once per row and stops once x steps past either edge.
            do {
                pixelindex = y * w + x;
                final double[] argb = buffer[pixelindex];
                // The cast truncates, so 127.9 is passed to the palette lookup as 127; the error
                // below keeps the fraction.
                bcolor[RED] = (int) argb[RED];
                bcolor[GREEN] = (int) argb[GREEN];
                bcolor[BLUE] = (int) argb[BLUE];
                final int[] color = getNearestPaletteColor(bcolor,schwelle);
                pixel = color[RED] << 16 | color[GREEN] << 8 | color[BLUE];
                result[pixelindex] = pixel;

                // The error is taken from the unrounded double value. For example, 200.4 mapped to
                // 255 gives -54.6, and the right neighbour gets -54.6 * 7/16 ≈ -23.9.
                qr = (argb[RED] - color[RED]);
                qg = argb[GREEN] - color[GREEN];
                qb = (argb[BLUE] - color[BLUE]);

                // Weights 7, 3, 5 and 1 sixteenths sum to one. Going left, they are mirrored so
                // error only reaches pixels still to be visited. Shares aimed outside the image
                // are dropped by the bounds check.
                if (dir == 1) {
                    ratepixel2(x + 1, y, buffer, w, h, 7f / 16, qr, qg, qb);
                    ratepixel2(x - 1, y + 1, buffer, w, h, 3f / 16, qr, qg, qb);
                    ratepixel2(x, y + 1, buffer, w, h, 5f / 16, qr, qg, qb);
                    ratepixel2(x + 1, y + 1, buffer, w, h, 1f / 16, qr, qg, qb);
                    x++;
                } else {
                    ratepixel2(x - 1, y, buffer, w, h, 7f / 16, qr, qg, qb);
                    ratepixel2(x + 1, y + 1, buffer, w, h, 3f / 16, qr, qg, qb);
                    ratepixel2(x, y + 1, buffer, w, h, 5f / 16, qr, qg, qb);
                    ratepixel2(x - 1, y + 1, buffer, w, h, 1f / 16, qr, qg, qb);
                    x--;
                }
            } while (x < w && x >= 0);
        }
        return result;
    }


    /**
     * Quantises in place in the packed int buffer. Each neighbour update is truncated and clamped
     * at once, so small errors can vanish.
     */
    public int[] convert(int[] buffer, int w, int h, boolean evenodd, int schwelle) {
        final int[] bcolor = new int[3];
        int newpixel, pixel, rr, rg, rb, color[], pixelindex = 0;
        for (int y = 0; y < h; y++) {
            int x = 0;
            int dir = 1;
            // Serpentine scan: odd rows run from right to left
            if (evenodd) {
                if (y % 2 == 0) {
                    x = 0;
                    dir = 1;
                } else {
                    x = w - 1;
                    dir = -1;
                }
            }
            do {
                pixelindex = y * w + x;
                // This pixel may already hold error pushed into it from the previous pixel and the
                // row above.
                pixel = buffer[pixelindex];
                bcolor[RED] = (pixel >> 16) & 0xFF;
                bcolor[GREEN] = (pixel >> 8) & 0xFF;
                bcolor[BLUE] = pixel & 0xFF;

                color = getNearestPaletteColor(bcolor,schwelle);

                newpixel = color[RED] << 16 | color[GREEN] << 8 | color[BLUE];
                buffer[pixelindex] = newpixel;

                // The error is measured against the diffused and clamped value just read, not the
                // original pixel.
                rr = (bcolor[RED] - color[RED]);
                rg = bcolor[GREEN] - color[GREEN];
                rb = (bcolor[BLUE] - color[BLUE]);

                if (dir == 1) {
                    ratepixel(x + 1, y, buffer, w, h, 7f / 16, rr, rg, rb);
                    ratepixel(x - 1, y + 1, buffer, w, h, 3f / 16, rr, rg, rb);
                    ratepixel(x, y + 1, buffer, w, h, 5f / 16, rr, rg, rb);
                    ratepixel(x + 1, y + 1, buffer, w, h, 1f / 16, rr, rg, rb);
                    x++;
                } else {
                    ratepixel(x - 1, y, buffer, w, h, 7f / 16, rr, rg, rb);
                    ratepixel(x + 1, y + 1, buffer, w, h, 3f / 16, rr, rg, rb);
                    ratepixel(x, y + 1, buffer, w, h, 5f / 16, rr, rg, rb);
                    ratepixel(x - 1, y + 1, buffer, w, h, 1f / 16, rr, rg, rb);
                    x--;
                }
            } while (x < w && x >= 0);
        }
        return buffer;
    }


    public static int grayScale(int rot, int gruen, int blau) {
        // Integer division truncates, so the result always lies in 0..255 for channel inputs.
        return (rot + gruen + blau) / 3;
    }

    public static void ratepixel2(int x, int y, double[][] image, int w, int h, double factor, double error_r, double error_g, double error_b) {
        // The bounds check skips neighbours outside the image, such as x = -1 at the left edge or
        // y = h on the last row.
        if (x > -1 & y > -1 & x < w & y < h) {
            final int index = y * w + x;
            final double[] argb = image[index];

            argb[RED] = getNewPixelValue2(argb[RED], factor, error_r);
            argb[GREEN] = getNewPixelValue2(argb[GREEN], factor, error_g);
            argb[BLUE] = getNewPixelValue2(argb[BLUE], factor, error_b);
        }
    }

    /**
     * Only the upper bound is clamped here; the value is not rounded.
     */
    public static double getNewPixelValue2(double pixel, double faktor, double error) {
        final double newv = pixel + faktor * error;
        if (newv > 255f) {
            return 255f;
        }
        return newv;
    }

    /**
     * Unpacks the neighbour, adds the weighted error per channel and repacks it with zero alpha.
     */
    public static void ratepixel(int x, int y, int[] image, int w, int h, double factor, int error_r, int error_g, int error_b) {
        if (x > -1 & y > -1 & x < w & y < h) {
            final int index = y * w + x;
            final int argb = image[index];

            int r = (argb >> 16) & 0xFF;
            int g = (argb >> 8) & 0xFF;
            int b = argb & 0xFF;

            r = getNewPixelValue(r, factor, error_r);
            g = getNewPixelValue(g, factor, error_g);
            b = getNewPixelValue(b, factor, error_b);


            final int newpixel = (r << 16) | (g << 8) | b;
            image[index] = newpixel;
        }
    }

    public static int getNewPixelValue(int pixel, double faktor, int error) {
        // The cast truncates toward zero. For example, 100 + 7/16 * (-55) = 75.94 becomes 75, and
        // 250 + 7/16 * 20 = 258 clamps to 255.
        final int newv = (int) (pixel + faktor * error);
        if (newv > 255) {
            return 255;
        }
        if (newv < 0) {
            return 0;
        }
        return newv;
    }

    /**
     * Selects the branch in computate; PrePass has no branch there.
     */
    public enum ConvertAlgorithmus {
        FloydSteinberg,
        NULL,
        Schwellwert,
        PrePass,
        GrayScale
    }

}
