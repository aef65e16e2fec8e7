package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIn;

/** actAnalytics: the clicks of a short link per time window, and its charts shared. */
public class AnalyticsTest extends AppTestSupport {

    @Test
    public void clicksAreCountedPerWindowAndAChartIsShared() throws Exception {
        String link = clickedLink();
        signIn("maker@example.com");
        final actAnalytics a = start(actAnalytics.class, new Intent().putExtra("url", link));
        final TextView total = (TextView) a.findViewById(R.id.txtTotalClickCount);
        // Both clicks are loaded once the total reads 2; waitFor gives up after 400 idles.
        waitFor(new Condition() {
            public boolean done() {
                return total.getText().toString().equals("2");
            }
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameContainer).getVisibility());

        click(a, R.id.btnDay);
        // The day window leaves out the 72-hour-old click, so it counts 1; the week window holds
        // both clicks, so it counts 2.
        assertEquals("1", total.getText().toString());
        // The selected window's button is drawn in colorPrimary.
        assertEquals(a.getResources().getColor(R.color.colorPrimary), ((TextView) a.findViewById(R.id.btnDay)).getCurrentTextColor());
        click(a, R.id.btnWeek);
        assertEquals("2", total.getText().toString());

        a.findViewById(R.id.btnShareReferrers).performClick();
        // The share goes out wrapped in a chooser, and the real send intent sits in its
        // EXTRA_INTENT.
        Intent share = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri stored = share.getParcelableExtra(Intent.EXTRA_STREAM);
        InputStream picture = a.getContentResolver().openInputStream(stored);
        assertEquals(0xFF, picture.read());
        assertEquals(0xD8, picture.read()); // a JPEG of the chart
    }

    @Test
    public void withoutSignInItAsksToSignIn() throws Exception {
        signedOut();
        actAnalytics a = start(actAnalytics.class, new Intent().putExtra("url", "https://shortlinks.example/none"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("برای استفاده از این بخش نیاز است با اکانت گوگل وارد شوید", shadowOf(prompt).getMessage().toString());
        // The overlay stays hidden while the sign-in prompt is shown.
        assertEquals(View.GONE, a.findViewById(R.id.imgOverlay).getVisibility());
    }

    private static void click(actAnalytics a, int button) {
        a.findViewById(button).performClick();
        // One idle runs the posted updates before the caller asserts on the counter.
        idle();
    }

    /**
     * A link the shortlinks stand-in made, followed once now; a click three days old is added to its
     * record, so the day differs from the week.
     */
    private static String clickedLink() throws Exception {
        // Enabling output below makes this a POST of a URL-encoded form.
        HttpURLConnection make = (HttpURLConnection) new URL("https://shortlinks.example/api/saveUrl").openConnection();
        make.setDoOutput(true);
        OutputStream out = make.getOutputStream();
        // A random UUID makes each run's long URL differ from earlier ones; wishUrl is sent empty.
        out.write(("longUrl=" + URLEncoder.encode("http://dl.cardsite.example/index.html?m1=" + UUID.randomUUID(), "UTF-8") + "&wishUrl=")
                .getBytes(StandardCharsets.UTF_8));
        out.close();
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body as one token.
        String answer = new Scanner(make.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The short link is pulled from the JSON reply's url field with a regex, not a JSON
        // parser.
        Matcher url = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"").matcher(answer);
        assertTrue(answer, url.find());
        String link = url.group(1);

        HttpURLConnection follow = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are not followed, so this request counts as the fresh click and its own 3xx
        // status can be checked.
        follow.setInstanceFollowRedirects(false);
        // Any 3xx status passes, since the integer division maps 301, 302 and others to 3.
        assertEquals(3, follow.getResponseCode() / 100);
        // 72 hours times 3,600,000 ms each puts the extra click 259,200,000 ms in the past,
        // outside a day but inside a week.
        long old = System.currentTimeMillis() - 72 * 3600000L;
        // The record file is named after the link's last path segment, for example a link ending
        // in /abc uses links/shortlinks/abc.
        File record = new File(StandIn.work(), "links/shortlinks/" + link.substring(link.lastIndexOf('/') + 1));
        // One JSON line per click is appended to the file, with the time given as a string of
        // epoch milliseconds.
        Files.write(record.toPath(), ("{\"time\":\"" + old + "\",\"referrer\":\"unknown\",\"country\":\"ZZ\",\"browser\":\"Java\",\"platform\":\"Other\"}\n")
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // The fresh click plus the appended one make 2.
        assertEquals(2, StandIn.clicks(link).size());
        return link;
    }
}
