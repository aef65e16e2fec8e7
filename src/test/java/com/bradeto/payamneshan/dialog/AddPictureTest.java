/*
 * Adds pictures through the chain of dialogs on the create screen and checks what is stored and
 * shown. A gallery pick is cropped, saved to external storage and uploaded to Drive. A search
 * result or a typed URL is stored as a direct link with colours from the picture's palette.
 * Gallery and camera ask a signed-out user to sign in first. A wide picture is scaled down on
 * save. Every add path ends in waitForGridShowing, which waits for the picture to appear under "my
 * pictures" with loading closed, and then checks that the database holds exactly one such picture.
 */
package com.bradeto.payamneshan.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.TPicture;

import Service.ImageUtility;
import Service.MyPreferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradeto.payamneshan.AppTestSupport;
import com.bradeto.payamneshan.R;
import com.bradeto.payamneshan.actCreate;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/** Adding a picture: from the gallery (cropped, uploaded to Drive), from image search, or by URL. */
public class AddPictureTest extends AppTestSupport {

    /**
     * This is the base address of the served pictures. Search results and typed URLs are full
     * addresses under it.
     */
    private static final String PICTURES = "http://dl.greetingapp.example/files/pic/";

    @Test
    public void aGalleryPictureIsCroppedUploadedAndShownUnderMyPictures() throws Exception {
        signIn("picture.adder@example.com");
        actCreate create = start(actCreate.class);
        dialogSelectPicture select = openSelectPicture(create, 1);
        dialogCameraGallery sources = openSources(create, select);

        // The crop result is handed straight to the sources dialog, as the crop screen's answer
        // would be.
        sources.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, pickAndCrop(create, sources));

        TPicture stored = waitForGridShowing(create, select, null);
        assertEquals(TPicture.picture_mode.userpic, stored.mode);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "payamneshan/picture/" + stored.id + ".jpg").getPath(), stored.thumb);
        // writePicture paints the top half red and the bottom half navy, so the vibrant swatch is
        // red and the dark vibrant swatch is navy.
        assertEquals("FF0000", stored.fore_color);
        assertEquals("000080", stored.color);
        // The uploaded file's Drive metadata is checked: shared with anyone, named after the
        // picture id, and owned by the signed-in account. Its bytes must equal the saved
        // thumbnail.
        Map<String, String> drive = StandIn.driveInfo(stored.picture);
        assertEquals("anyone", drive.get("shared"));
        assertEquals(stored.id + ".jpg", drive.get("title"));
        assertEquals("picture.adder@example.com", drive.get("owner"));
        assertArrayEquals(Files.readAllBytes(new File(stored.thumb).toPath()), StandIn.driveBytes(stored.picture));
    }

    @Test
    public void aRefusedDriveUploadIsToldClosesTheLoadingAndStoresNothing() throws Exception {
        signIn("not-an-address"); // an account whose token the Drive stand-in refuses
        actCreate create = start(actCreate.class);
        dialogCameraGallery sources = openSources(create, openSelectPicture(create, 1));
        Intent cropped = pickAndCrop(create, sources);
        final dialogLoading loading;
        // the main thread shows the loading dialog before the upload thread can report back
        synchronized (Looper.getMainLooper().getQueue()) {
            sources.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, cropped);
            create.getFragmentManager().executePendingTransactions();
            loading = shownNow(create, dialogLoading.class);
        }
        waitFor(new Condition() {
            public boolean done() {
                return !loading.isAdded();
            }
        });
        // The refusal is told through a toast carrying code 1006, and no picture is stored under
        // category 0.
        assertEquals("1006 : Upload picture error", ShadowToast.getTextOfLatestToast());
        assertTrue(db().TPictures.selectAll(0, "fa").isEmpty());
    }

    @Test
    public void anImageSearchPagesThroughResultsAndStoresThePickWithItsPalette() throws Exception {
        actCreate create = start(actCreate.class);
        dialogSelectPicture select = openSelectPicture(create, 1);
        dialogCameraGallery sources = openSources(create, select);
        sources.getView().findViewById(R.id.btnSelectFromGoogle).performClick();
        dialogSearchPicture search = shown(create, dialogSearchPicture.class);
        View v = search.getView();
        ((EditText) v.findViewById(R.id.txtSearch)).setText("jpg"); // every served picture: 15, 8 a page
        v.findViewById(R.id.btnSearch_picture).performClick();
        // The first page holds 8 results and the second holds 7, which makes up all 15.
        waitForPage(create, search, 1, 8);
        assertEquals(PICTURES + "01/Love_Letter.jpg", results(search).getItem(0));

        v.findViewById(R.id.btnNext).performClick();
        waitForPage(create, search, 2, 7);
        ListAdapter lastPage = results(search);
        assertEquals(PICTURES + "03/Spring_Blossom.jpg", lastPage.getItem(0));
        v.findViewById(R.id.btnNext).performClick(); // already on the last page
        idle();
        // The adapter is the same object, so pressing next on the last page did not reload the
        // grid.
        assertSame(lastPage, results(search));
        v.findViewById(R.id.btnPrev).performClick();
        waitForPage(create, search, 1, 8);

        GridView grid = (GridView) v.findViewById(R.id.gridview_picture);
        String url = (String) grid.getAdapter().getItem(1);
        assertEquals(PICTURES + "01/Red_Heart.jpg", url);
        // The test clicks the thumbnail of the second result, the picture checked just above.
        grid.getChildAt(1).findViewById(R.id.img_thumbnail).performClick();

        TPicture stored = waitForGridShowing(create, select, url);
        assertEquals(TPicture.picture_mode.direct_link, stored.mode);
        assertEquals(url, stored.thumb);
        assertPalette("01/Red_Heart.jpg", stored);
    }

    @Test
    public void aPictureUrlIsStoredWithItsPaletteAndShownWhenMyPicturesAreSelected() throws Exception {
        actCreate create = start(actCreate.class);
        dialogSelectPicture select = openSelectPicture(create, 0);
        dialogCameraGallery sources = openSources(create, select);
        sources.getView().findViewById(R.id.btnSelectFromUrl).performClick();
        dialogPictureUrl address = shown(create, dialogPictureUrl.class);
        String url = PICTURES + "02/Birthday_Cake.jpg"; // mostly one colour
        ((EditText) address.getView().findViewById(R.id.txtURL)).setText(url);
        address.getView().findViewById(R.id.btnOk).performClick();

        TPicture stored = waitForGridShowing(create, select, url);
        assertEquals(TPicture.picture_mode.direct_link, stored.mode);
        assertPalette("02/Birthday_Cake.jpg", stored);
    }

    @Test
    public void galleryAndCameraAskSignedOutUsersToSignInAndTheCameraWritesUnderPictures() throws Exception {
        signedOut();
        // terms and hints seen before, so nothing delayed outlives this short test
        MyPreferences.set("TermOfUse", "1");
        MyPreferences.set("tutorial_selectPicture", "1");
        actCreate create = start(actCreate.class);
        dialogCameraGallery sources = openSources(create, openSelectPicture(create, 1));
        sources.getView().findViewById(R.id.btnSelectFromGallery).performClick();
        // A signed-out gallery click shows an alert instead of starting a picker, and the check
        // below confirms that no activity was started for a result.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("برای استفاده از این بخش نیاز است با اکانت گوگل وارد شوید", shadowOf(ask).getMessage().toString());
        assertNull(forResult(create));

        signIn("camera.user@example.com");
        // The camera path needs mounted external storage, which the shadow environment sets here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sources.getView().findViewById(R.id.btnSelectFromCamera).performClick();
        ShadowActivity.IntentForResult camera = forResult(create);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(dialogCameraGallery.REQUEST_CODE_CAMERA, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture is written under Pictures in a folder named after the package, with a
        // 36-character lowercase UUID as the file name.
        assertTrue(output.getPath(), output.getPath().matches(".*/Pictures/com\\.bradeto\\.payamneshan/[-0-9a-f]{36}\\.jpg"));
    }

    @Test
    public void aWidePictureIsShrunkTo800PixelsWideKeepingItsShape() throws Exception {
        File wide = writePicture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.png"), 1600, 900);
        // saveImage returns an object whose address is the saved file. A 1600 by 900 picture
        // scaled to a width of 800 halves both sides, which gives a height of 450.
        Bitmap saved = BitmapFactory.decodeFile(ImageUtility.saveImage("picture", Uri.fromFile(wide)).address);
        assertEquals(800, saved.getWidth());
        assertEquals(450, saved.getHeight());
    }

    // ---- helpers

    /** The next activity started for a result (the tutorial screens are started without one). */
    private static ShadowActivity.IntentForResult forResult(Activity activity) {
        // Tutorial screens are started with request code -1, so the loop skips them. It returns
        // null when nothing else was started.
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && next.requestCode == -1);
        return next;
    }

    /** The gallery button, the picker's answer, and the crop of it, as the crop screen returns it. */
    private static Intent pickAndCrop(Activity activity, dialogCameraGallery sources) throws Exception {
        sources.getView().findViewById(R.id.btnSelectFromGallery).performClick();
        assertEquals(Intent.ACTION_PICK, forResult(activity).intent.getAction());
        // The picked picture is 1200 by 900. A 600 by 600 picture is then written at the crop's
        // output address, standing in for what the crop screen would have saved.
        File picked = writePicture(new File(activity.getFilesDir(), "picked.png"), 1200, 900);
        sources.onActivityResult(dialogCameraGallery.REQUEST_CODE_PICK_PHOTO, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = forResult(activity);
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(cropped.getPath()), 600, 600);
        return new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped);
    }

    /**
     * Unlike shown, this does not wait. It returns the first added fragment of the type or fails
     * at once, which is why the caller runs it while holding the queue lock.
     */
    private static <T extends Fragment> T shownNow(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded())
                return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static dialogSelectPicture openSelectPicture(Activity activity, int category) throws Exception {
        // The int is the category the dialog opens on. Later helpers expect the spinner to move to
        // position 0 once a picture is added.
        new dialogSelectPicture(category, null).show(activity.getFragmentManager(), "tag");
        return shown(activity, dialogSelectPicture.class);
    }

    private static dialogCameraGallery openSources(Activity activity, dialogSelectPicture select) throws Exception {
        select.getView().findViewById(R.id.btnAdd_picture).performClick();
        return shown(activity, dialogCameraGallery.class);
    }

    /** A picture whose top half is red and bottom half navy, so its palette is known. */
    private static File writePicture(File file, int width, int height) throws Exception {
        // The whole picture is filled with navy and the top half is painted red. For 600 by 600,
        // the first 300 rows are red. The result is saved as a lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0, 0, 128));
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, width, height / 2, red);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static ListAdapter results(dialogSearchPicture search) {
        return ((GridView) search.getView().findViewById(R.id.gridview_picture)).getAdapter();
    }

    private static void waitForPage(Activity activity, dialogSearchPicture search, int page, final int count) throws Exception {
        final View v = search.getView();
        // The label names the page and the total of 15, shaped like the on-screen text. The wait
        // also requires the pagination panel to be visible and the grid to hold the page's count.
        final String label = shaped(activity.getString(R.string.abc_page) + " " + page + " " + activity.getString(R.string.abc_of) + " 15");
        waitFor(new Condition() {
            public boolean done() {
                return v.findViewById(R.id.panelPagination).getVisibility() == View.VISIBLE
                        && label.equals(((TextView) v.findViewById(R.id.txtSearchResult)).getText().toString())
                        && ((GridView) v.findViewById(R.id.gridview_picture)).getAdapter().getCount() == count;
            }
        });
    }

    /** Waits until the picture (by its picture link, or any user picture for null) is stored and shown at position 0. */
    private static TPicture waitForGridShowing(final Activity activity, dialogSelectPicture select, final String url) throws Exception {
        final Spinner spinner = (Spinner) select.getView().findViewById(R.id.drdCategory_picture);
        final GridView grid = (GridView) select.getView().findViewById(R.id.gridview_picture);
        final TPicture[] found = new TPicture[1];
        waitFor(new Condition() {
            public boolean done() {
                ListAdapter adapter = grid.getAdapter();
                // The loop keeps the last matching item. A null url matches any user picture, and
                // any other url must equal the picture's link.
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    TPicture p = (TPicture) adapter.getItem(i);
                    if (url == null ? p.mode == TPicture.picture_mode.userpic : url.equals(p.picture))
                        found[0] = p;
                }
                // The condition holds only when the picture is in the grid, the spinner is back at
                // position 0 and no loading dialog is showing.
                return found[0] != null && spinner.getSelectedItemPosition() == 0 && !loading(activity);
            }
        });
        List<TPicture> mine = db().TPictures.selectAll(0, "fa");
        assertEquals(1, mine.size());
        assertEquals(found[0].id, mine.get(0).id);
        assertEquals(0, (int) mine.get(0).cat_id);
        return mine.get(0);
    }

    /** The colours are the served picture's own palette: vibrant for the text, dark vibrant behind it. */
    private static void assertPalette(String picture, TPicture stored) throws Exception {
        // The served file is read from the directory named by the stubs.dir system property. Its
        // palette is built the same way, and the defaults are used when a swatch is missing.
        File served = new File(System.getProperty("stubs.dir"), "server/www/dl.greetingapp.example/files/pic/" + picture);
        Palette palette = Palette.generate(BitmapFactory.decodeStream(new FileInputStream(served)));
        assertEquals(ImageUtility.convertIntToHex(palette.getVibrantColor(0x00FFFFFF)), stored.fore_color);
        assertEquals(ImageUtility.convertIntToHex(palette.getDarkVibrantColor(0)), stored.color);
        assertNotEquals("the message can be read", stored.fore_color, stored.color);
    }
}
