package com.synofen.remotexy2.r;

/**
 * Colour as one ARGB int. Elements name colours by index: 0..7 pick a palette row (its tone 4),
 * 8..23 a background colour, and any other value is taken as a literal colour (opaque when its
 * alpha byte is 0). Every method that returns a colour returns a new object.
 */
public class ArgbColor {

    public static final int BLACK = 0xFF000000;
    public static final int DP_8 = 8;
    public static final int DEFAULT = 8;
    public static final int DEFAULT_COLOR = 1;
    public static final int ACCENT_COLOR = 6;

    // Tones 1..4 of palette rows 0..7: shadow, outer ring, inner ring, button.
    static final int[][] PALETTE = {
            { 0xFF393939, 0xFFDDDDDD, 0xFFAEAEAE, 0xFFC6C6C6 },
            { 0xFF9A0F0F, 0xFFFFAEAE, 0xFFED1111, 0xFFFF5555 },
            { 0xFFB05037, 0xFFFCEFBA, 0xFFFF8D20, 0xFFFCBD3C },
            { 0xFF6E7120, 0xFFFBFF8D, 0xFFDFE52F, 0xFFEDF42A },
            { 0xFF276E36, 0xFFE1FDA8, 0xFF7CB264, 0xFFB8D696 },
            { 0xFF394B8B, 0xFFD8E1FF, 0xFF6D9CD4, 0xFF96BCE1 },
            { 0xFF000073, 0xFFAAAAEB, 0xFF1D1DCD, 0xFF4343E6 },
            { 0xFF744F70, 0xFFFFE0DA, 0xFFAD689E, 0xFFDC96AE },
    };

    // Colour indexes 8..23.
    static final int[] BACKGROUND = {
            0xFF292929, 0xFF9B3B3B, 0xFFCE9600, 0xFFB2B400,
            0xFF1C8200, 0xFF019A91, 0xFF4856AE, 0xFF9A017F,
            0xFFF2F2F2, 0xFFFFC790, 0xFFFFE0E0, 0xFFFEFFAE,
            0xFFC0FFBB, 0xFFBBFFF3, 0xFFD3C4FF, 0xFFFDD1FA,
    };

    public int argb;

    public ArgbColor(int argb) {
        this.argb = argb;
    }

    public ArgbColor(ArgbColor color) {
        this.argb = color.argb;
    }

    public ArgbColor(int r, int g, int b, int a) {
        this.argb = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    public static ArgbColor fromRgb(int rgb) {
        return new ArgbColor(0xFF000000 | rgb);
    }

    public static ArgbColor fromIndex(int colourIndex) {
        if (colourIndex >= 0 && colourIndex < 8)
            return new ArgbColor(PALETTE[colourIndex][3]);
        if (colourIndex >= 8 && colourIndex < 24)
            return new ArgbColor(BACKGROUND[colourIndex - 8]);
        if ((colourIndex & 0xFF000000) == 0)
            return fromRgb(colourIndex);
        return new ArgbColor(colourIndex);
    }

    /**
     * Tone 1 is the shadow, 2 the light outer ring, 3 the inner ring and 4 the face. Indexes
     * outside the palette derive the tones from fromIndex by brightness; other tones give the face.
     */
    public static ArgbColor fromPalette(int index, int tone) {
        if (index >= 0 && index < 8 && tone >= 1 && tone <= 4)
            return new ArgbColor(PALETTE[index][tone - 1]);
        ArgbColor face = fromIndex(index);
        switch (tone) {
            case 1: return face.adjustBrightness(-0.6);
            case 2: return face.adjustBrightness(0.67);
            case 3: return face.adjustBrightness(-0.2);
            default: return face;
        }
    }

    /**
     * k > 0 moves each channel toward 255 by fraction k, k < 0 toward 0. The alpha is kept.
     */
    public ArgbColor adjustBrightness(double k) {
        int r = argb >> 16 & 0xFF;
        int g = argb >> 8 & 0xFF;
        int b = argb & 0xFF;
        if (k > 0) {
            r = (int) (r + (255 - r) * k);
            g = (int) (g + (255 - g) * k);
            b = (int) (b + (255 - b) * k);
        } else {
            r = (int) (r + r * k);
            g = (int) (g + g * k);
            b = (int) (b + b * k);
        }
        return new ArgbColor(r, g, b, argb >>> 24);
    }

    private boolean isDark() {
        int r = argb >> 16 & 0xFF;
        int g = argb >> 8 & 0xFF;
        int b = argb & 0xFF;
        return r * 299 + g * 587 + b * 114 < 128000;
    }

    /**
     * Moves the colour by k toward contrast with itself: lighter when dark, darker when light.
     */
    public ArgbColor blend(double k) {
        return adjustBrightness(isDark() ? k : -k);
    }

    // White on a dark colour, black on a light one.
    public ArgbColor contrasting() {
        return new ArgbColor(isDark() ? 0xFFFFFFFF : 0xFF000000);
    }

    // Face tone n steps darker, 15% toward black per step.
    public ArgbColor shade(int n) {
        return adjustBrightness(-0.15 * n);
    }
}
