package com.synofen.remotexy2.r;

import static org.junit.Assert.assertEquals;

import com.synofen.remotexy2.util.ListenerList;

import java.util.ArrayList;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void colourIndexesPickPaletteBackgroundOrLiteralAndBrightnessMovesTowardWhiteOrBlack() {
        assertEquals(0xFFFF5555, ArgbColor.fromIndex(1).argb);
        assertEquals(0xFFED1111, ArgbColor.fromPalette(1, 3).argb);
        assertEquals(0xFF292929, ArgbColor.fromIndex(8).argb);
        assertEquals(0xFFFDD1FA, ArgbColor.fromIndex(23).argb);
        assertEquals(0xFF000018, ArgbColor.fromIndex(24).argb);
        // Channel 100 gives 138 with k = 0.25 and 80 with k = -0.2.
        assertEquals(0xFF8A8A8A, new ArgbColor(0xFF646464).adjustBrightness(0.25).argb);
        assertEquals(0xFF505050, new ArgbColor(0xFF646464).adjustBrightness(-0.2).argb);
        // blend moves away from the colour's own brightness.
        assertEquals(0xFF333333, ArgbColor.fromRgb(0x000000).blend(0.2).argb);
        assertEquals(0xFFCCCCCC, ArgbColor.fromRgb(0xFFFFFF).blend(0.2).argb);
    }

    @Test
    public void dataSourceTellsEachListenerTheNewLineUntilRemoved() {
        DataSource source = new DataSource();
        ArrayList<Integer> told = new ArrayList<Integer>();
        ListenerList.DataListener listener = told::add;
        source.listeners.addListener(listener);
        source.add("a");
        source.add("b");
        source.listeners.removeListener(listener);
        source.add("c");
        assertEquals("[0, 1]", told.toString());
        assertEquals(3, source.getCount());
        assertEquals("b", source.getLine(1));
    }

    @Test
    public void expiryDateReadsYearMonthDayAndOtherTextIsLongPast() {
        assertEquals(2030 - 1900, DateUtils.parseDate("2030-01-15").getYear());
        assertEquals(0L, DateUtils.parseDate("15.01.2030").getTime());
    }
}
