/*
 * Builds one TItem with some fields filled and others empty, then reads ObjectToUrl's output back
 * through Uri. It checks which m parameters appear and how their values are coded, for a plain
 * card, a gifmambo preview and a deep link.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Model.TItem;
import Model.TPicture;

import android.net.Uri;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The rule a card's link is made by (the media addresses are RulesTest's). */
public class CardUrlTest extends AppTestSupport {

    @Test
    public void objectToUrlSendsOnlyTheFilledPartsCodedEvenThenOdd() {
        TItem item = new TItem();
        item.id = "abcdef";
        item.date = "12345";
        item.img_mode = TPicture.picture_mode.payamneshan.getValue();
        item.img = "p.jpg";
        item.bgcolor = "";
        item.msg2 = "hi";
        item.text_shadow = true;
        item.music = "m.mp3";
        item.effect = "snow";
        item.lang = "fa";
        item.thumbs = "t.gif";
        item.link_mode = "";

        Uri link = Uri.parse("http://" + TItem.ObjectToUrl(item, false, false));
        assertEquals("dl.cardsite.example", link.getHost());
        // bgcolor and link_mode are empty strings, and the expected names are exactly the
        // parameters left once empty fields add none.
        assertEquals(Arrays.asList("m0", "m1", "m2", "m3", "m4", "m5", "m9", "m10", "m11", "m12", "m14", "m15", "m19", "m20"),
                new ArrayList<String>(link.getQueryParameterNames()));
        // Characters at even positions come first, then those at odd positions: abcdef gives a, c,
        // e and then b, d, f.
        assertEquals("acebdf", link.getQueryParameter("m1"));
        // The same coding applies to the date: 12345 gives 1, 3, 5 and then 2, 4.
        assertEquals("13524", link.getQueryParameter("m2"));
        assertEquals("0", link.getQueryParameter("m3"));
        assertEquals("1", link.getQueryParameter("m10"));
        assertEquals("0", link.getQueryParameter("m19"));

        // a gifmambo picture sends its thumbnail too; a preview says so in m3; the deep link has no page
        item.img_mode = TPicture.picture_mode.gifmambo.getValue();
        String deep = TItem.ObjectToUrl(item, true, true);
        assertTrue(deep, deep.startsWith("?m0="));
        // The deep-link result starts with a bare query, so a placeholder host and path are added
        // for it to parse.
        Uri preview = Uri.parse("http://x/" + deep);
        assertEquals("1", preview.getQueryParameter("m3"));
        // The thumbnail is coded like the id: t.gif gives t, g, f from the even positions and then
        // ., i from the odd ones.
        assertEquals("tgf.i", preview.getQueryParameter("m21"));
    }
}
