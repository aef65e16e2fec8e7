/*
 * Tests of the helpers the screens and services build on, each checked on small inputs with exact
 * expected outputs. The helpers covered are JSON to SQL conversion, update version storage,
 * lookups that miss, TProperty defaults, building source addresses per picture and sound mode,
 * locale-proof dates, letter shaping, fontFace and web failures. Most call static utilities
 * directly; the database tests go through db() from AppTestSupport.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Model.GlobalValue;
import Model.TPicture.picture_mode;
import Model.TProperty;
import Model.TProperty.PROPERTY;
import Model.TSound.sound_mode;
import Model.TUpdate;
import Model.TUpdate.update_mode;

import Service.DatabaseHandler;
import Service.PersianReshape;
import Service.Utility;
import Service.WebServiseUtility;
import Service.fontFace;

import android.database.DatabaseUtils;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** The rules the screens and services rest on. */
public class RulesTest extends AppTestSupport {

    @Test
    public void convertJsonSqlQuotesValuesAndSignalsFailureWithEmpty() throws Exception {
        String[] columns = {"a", "b"};
        // Worked example of the conversion. In the first object, it's becomes 'it''s'. The second
        // object has no a, so a becomes ''. Its number 2 becomes '2', and the unlisted key z is
        // dropped. All rows share one VALUES clause, separated by commas.
        assertEquals("INSERT INTO T (a,b) VALUES('it''s','x'),('','2')",
                Utility.convertJSON_SQL(new JSONArray("[{\"a\":\"it's\",\"b\":\"x\"},{\"b\":2,\"z\":9}]"), columns, "T"));
        // A single element that is not an object, here 5, makes the whole result empty, not a
        // partial statement. A missing asset file also gives an empty result.
        assertEquals("", Utility.convertJSON_SQL(new JSONArray("[{\"a\":\"1\"},5]"), columns, "T"));
        assertEquals("", Utility.convertJSON_SQL("json/no_such_file.json", columns, "T"));
    }

    @Test
    public void updateVersionsAreSeededSetPerIdAndModeAndReadThroughTheCache() throws Exception {
        DatabaseHandler db = db();
        assertEquals(1, (int) db.TUpdates.get(1, update_mode.item));
        assertEquals(1, (int) db.TUpdates.get(13, update_mode.picture));
        // Sound id 5 reads 0 before any set, unlike the seeded item and picture versions, which
        // read 1.
        assertEquals(0, (int) db.TUpdates.get(5, update_mode.sound));

        db.TUpdates.set(new TUpdate(5, 3, update_mode.sound));
        assertEquals(3, (int) db.TUpdates.get(5, update_mode.sound));
        db.TUpdates.set(new TUpdate(5, 4, update_mode.sound));
        assertEquals(4, (int) db.TUpdates.get(5, update_mode.sound));
        // The raw count shows the second set replaced the first rather than adding a row. So get
        // does not depend on choosing among several rows for one id and mode.
        assertEquals(1, DatabaseUtils.longForQuery(db.getReadableDatabase(),
                "SELECT COUNT(*) FROM TUpdate WHERE c01=5 AND c03=1", null));
        // the same id in another mode is another row
        db.TUpdates.set(new TUpdate(1, 9, update_mode.picture));
        assertEquals(9, (int) db.TUpdates.get(1, update_mode.picture));
        // Setting picture 1 to 9 leaves item 1 at its seeded 1.
        assertEquals(1, (int) db.TUpdates.get(1, update_mode.item));
    }

    @Test
    public void lookupsWithNoMatchingRowGiveNull() {
        DatabaseHandler db = db();
        // Each of the three lookups gives null, not an empty object, so callers must check for
        // null.
        assertNull(db.TItems.selectById("no-such-card"));
        assertNull(db.TSounds.selectById("no-such-sound"));
        assertNull(db.TUsers.select("nobody@example.com"));
    }

    @Test
    public void propertyDefaultsOnlyForEmptyValuesAndKeysThatHaveOne() {
        assertEquals("15", TProperty.get(PROPERTY.APP_VERSION));
        assertEquals("fa", TProperty.get(PROPERTY.LANGUAGE));
        assertEquals("3,22,1,2,14", TProperty.get(PROPERTY.CATEGORY_TAB_FA));
        assertEquals("101,102,105,107", TProperty.get(PROPERTY.CATEGORY_TAB_EN));
        assertEquals("1", TProperty.get(PROPERTY.MAIN_VERSION));
        assertEquals("1", TProperty.get(PROPERTY.DEFAULT_CATEGORY_SOUND));
        // Keys without a default read as empty.
        assertEquals("", TProperty.get(PROPERTY.USER_EMAIL));
        assertEquals("", TProperty.get(PROPERTY.GCM_REG_ID));

        // A stored "0" is kept as is, but storing "" falls back to the default "1". An empty value
        // counts as unset.
        TProperty.set(PROPERTY.MAIN_VERSION, "0");
        assertEquals("0", TProperty.get(PROPERTY.MAIN_VERSION));
        TProperty.set(PROPERTY.MAIN_VERSION, "");
        assertEquals("1", TProperty.get(PROPERTY.MAIN_VERSION));
    }

    @Test
    public void modeStringsPointEachModeAtItsSource() {
        // userpic puts the file id into a docs download address. direct_link passes the address
        // through unchanged. The other picture modes prefix the name with their host's folder.
        assertEquals("https://docs.google.com/uc?id=F1", GlobalValue.getModePictureStr(picture_mode.userpic, "F1"));
        assertEquals("http://a.example/p.jpg", GlobalValue.getModePictureStr(picture_mode.direct_link, "http://a.example/p.jpg"));
        assertEquals("http://www.wallpapersdb.org/p.jpg", GlobalValue.getModePictureStr(picture_mode.wallpapersdb, "p.jpg"));
        assertEquals("http://dl.greetingapp.example/files/pic/p.jpg", GlobalValue.getModePictureStr(picture_mode.payamneshan, "p.jpg"));
        assertEquals("http://www.postcards.org/postcards/pix/p.jpg", GlobalValue.getModePictureStr(picture_mode.postcards_org, "p.jpg"));
        assertEquals("http://www.gifmambo.com/media/p.gif", GlobalValue.getModePictureStr(picture_mode.gifmambo, "p.gif"));

        assertEquals("https://docs.google.com/uc?id=V1", GlobalValue.getModeSoundStr(sound_mode.uservoice, "V1"));
        assertEquals("http://a.example/s.mp3", GlobalValue.getModeSoundStr(sound_mode.direct_link, "http://a.example/s.mp3"));
        assertEquals("http://dl.greetingapp.example/files/sound/s.mp3", GlobalValue.getModeSoundStr(sound_mode.payamneshan, "s.mp3"));
        // sedayab adds .mp3 to the id, so "42" becomes file.sedayab.com/42.mp3. The other sound
        // modes prefix the name, except direct_link.
        assertEquals("http://file.sedayab.com/42.mp3", GlobalValue.getModeSoundStr(sound_mode.sedayab, "42"));
        assertEquals("http://soundfox.net/audio/s.mp3", GlobalValue.getModeSoundStr(sound_mode.soundfox, "s.mp3"));
        assertEquals("http://freemusicarchive.org/music/download/s", GlobalValue.getModeSoundStr(sound_mode.freemusicarchive, "s"));

        // The payamneshan thumbnail gets the thumb folder prefix only when given a bare name. A
        // full http address passes through, as it does for soundfox.
        assertEquals("http://dl.greetingapp.example/files/sound/thumb/t.jpg", GlobalValue.getModeSoundThumbStr(sound_mode.payamneshan, "t.jpg"));
        assertEquals("http://b.example/t.jpg", GlobalValue.getModeSoundThumbStr(sound_mode.payamneshan, "http://b.example/t.jpg"));
        // The sedayab thumbnail asks for a 150 by 150 image of id plus .jpg.
        assertEquals("http://www.sedayab.com/Project/size.php?width=150&height=150&img=42.jpg", GlobalValue.getModeSoundThumbStr(sound_mode.sedayab, "42"));
        assertEquals("http://b.example/t.jpg", GlobalValue.getModeSoundThumbStr(sound_mode.soundfox, "http://b.example/t.jpg"));
    }

    @Test
    public void currentDateHasAsciiDigitsUnderPersianAndArabicLocales() {
        // The default locale is restored in finally, so later tests do not run under Persian or
        // Arabic.
        Locale saved = Locale.getDefault();
        try {
            for (Locale locale : new Locale[]{new Locale("fa", "IR"), new Locale("ar", "EG")}) {
                Locale.setDefault(locale);
                // This precondition confirms the locale really formats other digits; otherwise the
                // check below would prove nothing.
                assertFalse("the locale itself formats other digits",
                        new SimpleDateFormat("yyyy").format(new Date()).matches("[0-9]+"));
                SimpleDateFormat ascii = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.US);
                // Formatting before and after the call covers a minute boundary crossed in
                // between, so the date must equal one of the two ASCII forms.
                String before = ascii.format(new Date());
                String date = Utility.getCurrentDate();
                String after = ascii.format(new Date());
                assertTrue(locale + ": " + date, date.equals(before) || date.equals(after));
            }
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void reshapeGivesEachLetterItsContextualForm() {
        assertEquals("\uFE8F", PersianReshape.reshape("\u0628"));                          // isolated
        assertEquals("\uFE91\uFE92\uFE90", PersianReshape.reshape("\u0628\u0628\u0628")); // initial, medial, final
        assertEquals("\uFEFB", PersianReshape.reshape("\u0644\u0627"));                    // lam-alef
        assertEquals("\uFE91\uFEFC", PersianReshape.reshape("\u0628\u0644\u0627"));       // lam-alef joined to the previous letter
        assertEquals("\uFEA9\uFE8D\uFEA9", PersianReshape.reshape("\u062F\u0627\u062F")); // dal and alef join nothing after them
        assertEquals("a1 \uFE8F!", PersianReshape.reshape("a1 \u0628!"));                  // other characters unchanged
    }

    @Test
    public void fontFaceSetsReshapedTextAndOnlyTheTextViewOverloadSwallowsErrors() {
        assertEquals("font/iransans.ttf", fontFace.instance.getFontPath());
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        String hello = "\u0633\u0644\u0627\u0645";
        // setFont stores the shaped text, which differs from the input, and applies the shared
        // instance's typeface. assertSame shows the view gets the very same Typeface object.
        fontFace.instance.setFont(view, hello);
        assertEquals(shaped(hello), view.getText().toString());
        assertNotEquals(hello, view.getText().toString());
        assertSame(fontFace.instance.getFontTypeface(), view.getTypeface());

        // The TextView overload returns quietly on a null view. The Button overload throws
        // NullPointerException.
        fontFace.instance.setFont((TextView) null, hello);
        try {
            fontFace.instance.setFont((Button) null, hello);
            fail("the Button overload lets the error through");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void webFailuresGiveErrorOrThrow() throws Exception {
        // An unreachable host makes GET return "error" instead of throwing. The .invalid domain
        // never resolves.
        assertEquals("error", WebServiseUtility.GET("http://unreachable.invalid/x"));
        try {
            // The random file name ensures a 404, which readTxtUrl_String reports by throwing
            // IOException.
            WebServiseUtility.readTxtUrl_String("http://www.greetingapp.example/json/missing_" + UUID.randomUUID() + ".json");
            fail("a 404 throws");
        } catch (IOException expected) {
        }
    }
}
