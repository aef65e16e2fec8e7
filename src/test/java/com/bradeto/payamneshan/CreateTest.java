/*
 * Drives actCreate under Robolectric the way a user would: it opens the dialog for one part of the
 * card, changes that part, and then reads the card back from the preview. preview taps drawer
 * entry 2, takes the next ACTION_VIEW intent the activity starts and decodes each of its query
 * parameters with decode, so each check on the card compares a decoded m-key with what was picked.
 * Dialogs fill their grids, start tracks and show hints some time after they open, so grid, title,
 * waitForPlaying and letHintsRun wait on those before the test goes on. save checks how a new card
 * is stored through dialogUrlShort, and recreated checks that no dialog is left open after the
 * screen is rebuilt.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Model.TEffect;
import Model.TItem;
import Model.TPicture;
import Model.TPictureCategory;
import Model.TProperty;
import Model.TSound;

import Service.MyPreferences;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradeto.payamneshan.dialog.dialogCameraGallery;
import com.bradeto.payamneshan.dialog.dialogColorPicker;
import com.bradeto.payamneshan.dialog.dialogEditAllMsg;
import com.bradeto.payamneshan.dialog.dialogEditMsg;
import com.bradeto.payamneshan.dialog.dialogElementColor;
import com.bradeto.payamneshan.dialog.dialogPictureUrl;
import com.bradeto.payamneshan.dialog.dialogRecordVoice;
import com.bradeto.payamneshan.dialog.dialogSearchPicture;
import com.bradeto.payamneshan.dialog.dialogSelectEffect;
import com.bradeto.payamneshan.dialog.dialogSelectPicture;
import com.bradeto.payamneshan.dialog.dialogSelectSound;
import com.bradeto.payamneshan.dialog.dialogSelectVoice;
import com.bradeto.payamneshan.dialog.dialogSetLink;
import com.bradeto.payamneshan.dialog.dialogShowProfile;
import com.bradeto.payamneshan.dialog.dialogSoundGallery;
import com.bradeto.payamneshan.dialog.dialogSoundPlay;
import com.bradeto.payamneshan.dialog.dialogSoundUrl;
import com.bradeto.payamneshan.dialog.dialogUrlShort;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandIn;

/** Making a card on actCreate: each part through the dialog the user opens for it. */
public class CreateTest extends AppTestSupport {

    @Test
    public void messagesAreEditedOneByOneAndTogether() throws Exception {
        actCreate a = start(actCreate.class);
        // Random suffixes make each message unique, so a match in the views or the preview can
        // only come from this run's edits.
        String m1 = "hello " + UUID.randomUUID(), m2 = "from " + UUID.randomUUID();
        editMessage(a, R.id.txtMsg1_create, m1);
        a.findViewById(R.id.txtMsg2_create).performClick();
        View one = shown(a, dialogEditMsg.class).getView();
        ((EditText) one.findViewById(R.id.txtMessage_msg)).setText(m2);
        click(one, R.id.btnSelectMessageColor); // the message dialog's own colour button
        // Cell 12 of the colour grid is read back below as 0xFF4CAF50 on the first message and as
        // m7 4CAF50, so a colour picked from the second message's dialog still shows on txtMsg1.
        colourCell(grid(shown(a, dialogColorPicker.class), R.id.gridview_color), 12).performClick();
        idle();
        click(one, R.id.btnOk_msg);
        // The views hold shaped() of the typed text, while the preview further down carries the
        // raw text.
        assertEquals(0xFF4CAF50, ((TextView) a.findViewById(R.id.txtMsg1_create)).getCurrentTextColor());
        assertEquals(shaped(m1), text(a, R.id.txtMsg1_create));
        assertEquals(shaped(m2), text(a, R.id.txtMsg2_create));

        // Drawer entry 6 opens dialogEditAllMsg, which starts filled with the card's current
        // messages.
        drawer(a, 6);
        View all = shown(a, dialogEditAllMsg.class).getView();
        assertEquals(m1, ((TextView) all.findViewById(R.id.txtMessage_msg1)).getText().toString());
        CheckBox shadow = (CheckBox) all.findViewById(R.id.chkTextShadow);
        // The text shadow starts checked; after it is unchecked and OK is pressed, txtMsg1's
        // background is a ColorDrawable of colour 0 and the preview's m10 reads "0".
        assertTrue(shadow.isChecked());
        shadow.setChecked(false);
        ((TextView) all.findViewById(R.id.txtMessage_msg2)).setText("bye");
        click(all, R.id.btnOk_msg);

        assertEquals(shaped("bye"), text(a, R.id.txtMsg2_create));
        assertEquals(0, ((ColorDrawable) a.findViewById(R.id.txtMsg1_create).getBackground()).getColor());
        // Keys checked here: m8 is the first message, m9 the second, m10 the shadow flag, and m7
        // the message colour as six hex digits without the alpha byte (0xFF4CAF50 becomes 4CAF50).
        Map<String, String> card = preview(a);
        assertEquals(m1, card.get("m8"));
        assertEquals("bye", card.get("m9"));
        assertEquals("0", card.get("m10"));
        assertEquals("4CAF50", card.get("m7"));
    }

    @Test
    public void coloursArePickedFromTheDrawersColourDialog() throws Exception {
        actCreate a = start(actCreate.class);
        // Drawer entry 8 opens dialogElementColor, whose two buttons each open the same colour
        // grid for a different target.
        drawer(a, 8);
        View colours = shown(a, dialogElementColor.class).getView();

        click(colours, R.id.btnSelectBackgroundColor);
        GridView grid = (GridView) shown(a, dialogColorPicker.class).getView().findViewById(R.id.gridview_color);
        // the card's colour 3f068e is marked, the others are not
        assertNotNull(colourCell(grid, 7).getDrawable());
        assertNull(colourCell(grid, 4).getDrawable());
        // Cell 4 becomes the background: 0xFFF44336 on frameContainer_create and F44336 in m6.
        colourCell(grid, 4).performClick();
        idle();
        click(colours, R.id.btnSelectMessageColor);
        grid = (GridView) shown(a, dialogColorPicker.class).getView().findViewById(R.id.gridview_color);
        // Cell 9 becomes the message colour: 0xFF2196F3 on txtMsg1 and 2196F3 in m7.
        colourCell(grid, 9).performClick();
        idle();

        assertEquals(0xFFF44336, ((ColorDrawable) a.findViewById(R.id.frameContainer_create).getBackground()).getColor());
        assertEquals(0xFF2196F3, ((TextView) a.findViewById(R.id.txtMsg1_create)).getCurrentTextColor());
        Map<String, String> card = preview(a);
        assertEquals("F44336", card.get("m6"));
        assertEquals("2196F3", card.get("m7"));
    }

    @Test
    public void effectAndPictureArePickedFromTheirGrids() throws Exception {
        actCreate a = start(actCreate.class);
        a.findViewById(R.id.imgEffect_create).performClick();
        GridView effects = grid(shown(a, dialogSelectEffect.class), R.id.gridview_effect);
        // The item is read from the adapter before the click so that its id can be compared with
        // m14 afterwards.
        TEffect effect = (TEffect) effects.getAdapter().getItem(2);
        // The click goes to frame_effect inside the cell, the view that takes the selection, and
        // not to the cell itself.
        cell(effects, 2).findViewById(R.id.frame_effect).performClick();
        idle();

        drawer(a, 3);
        DialogFragment dialog = shown(a, dialogSelectPicture.class);
        final GridView pictures = grid(dialog, R.id.gridview_picture);
        // Lets the hints the dialog posts half a second after opening run while it is still open,
        // before its spinner is touched.
        letHintsRun();
        Spinner category = (Spinner) dialog.getView().findViewById(R.id.drdCategory_picture);
        // A fresh picture dialog starts on the category with id 1.
        assertEquals(1, ((TPictureCategory) category.getSelectedItem()).id.intValue());
        category.setSelection(2); // the birthday pictures
        // Changing the category reloads the grid some time later, so the test waits until the
        // first picture belongs to category 2 before it reads position 1.
        waitFor(new Condition() {
            public boolean done() {
                return ((TPicture) pictures.getAdapter().getItem(0)).cat_id == 2;
            }
        });
        // Picking a picture sets three keys at once: m5 is its picture, m6 its colour, m7 its fore
        // colour, and the container background becomes Color.parseColor of "#" plus that colour.
        TPicture picture = (TPicture) pictures.getAdapter().getItem(1);
        cell(pictures, 1).findViewById(R.id.img_thumbnail).performClick();
        idle();
        drawer(a, 3); // the next picture dialog opens on the category last picked from
        category = (Spinner) shown(a, dialogSelectPicture.class).getView().findViewById(R.id.drdCategory_picture);
        assertEquals(2, ((TPictureCategory) category.getSelectedItem()).id.intValue());
        // Runs the reopened dialog's delayed hints while it is open, before the preview is taken.
        letHintsRun();

        Map<String, String> card = preview(a);
        assertEquals(effect.id, card.get("m14"));
        assertEquals(picture.picture, card.get("m5"));
        assertEquals(picture.color, card.get("m6"));
        assertEquals(picture.fore_color, card.get("m7"));
        assertEquals(Color.parseColor("#" + picture.color), ((ColorDrawable) a.findViewById(R.id.frameContainer_create).getBackground()).getColor());
    }

    @Test
    public void soundAndVoiceArePickedFromTheirGrids() throws Exception {
        // A user voice row is put in the database before the screen starts, and the check below
        // shows it as the only entry in the voice grid.
        TSound voice = new TSound("voice-" + UUID.randomUUID(), TSound.sound_mode.uservoice, "/sdcard/v.mp4", "my voice", "user", "", 0, "fa", 0);
        db().TSounds.insert(voice);
        actCreate a = start(actCreate.class);

        drawer(a, 4);
        GridView sounds = grid(shown(a, dialogSelectSound.class), R.id.gridview_sound);
        letHintsRun();
        // Position 1 is the first real sound, because position 0 is the empty "no sound" entry.
        TSound sound = (TSound) sounds.getAdapter().getItem(1);
        assertEquals("", ((TSound) sounds.getAdapter().getItem(0)).url); // "no sound" comes first
        cell(sounds, 1).findViewById(R.id.frame_sound).performClick();
        idle();

        a.findViewById(R.id.btnVoice_create).performClick();
        GridView voices = grid(shown(a, dialogSelectVoice.class), R.id.gridview_voice);
        // Only the inserted user voice is listed.
        assertEquals(1, voices.getAdapter().getCount());
        cell(voices, 0).findViewById(R.id.frame_sound).performClick();
        idle();

        Map<String, String> card = preview(a);
        // m12 gets the sound's url, m11 its mode as a number string, and m13 the voice id.
        assertEquals(sound.url, card.get("m12"));
        assertEquals(String.valueOf(sound.mode.getValue()), card.get("m11"));
        assertEquals(voice.id, card.get("m13"));
    }

    @Test
    public void musicButtonPlaysTheCardsMusicAndItsListSetsIt() throws Exception {
        // This list matches the sound grid shifted by one, so grid cell 2 is list index 1.
        List<TSound> love = db().TSounds.selectAll(1, "fa");
        SlowTracks tracks = slowTracks();
        actCreate a = start(actCreate.class);

        a.findViewById(R.id.btnMusic_create).performClick();
        dialogSoundPlay play = shown(a, dialogSoundPlay.class);
        assertEquals(shaped("Naser Cheshmazar 4.mp3"), title(play));
        tracks.readyAfterLayout();
        // Playback is confirmed through the dialog's own private mediaPlayer field.
        waitForPlaying(play);
        click(play.getView(), R.id.btnSoundList);
        GridView sounds = grid(shown(a, dialogSelectSound.class), R.id.gridview_sound);
        letHintsRun();
        // Cell 2 is love.get(1) because the grid puts "no sound" first; picking it from the play
        // dialog's list becomes the card's m12.
        cell(sounds, 2).findViewById(R.id.frame_sound).performClick();
        idle();
        assertEquals(love.get(1).url, preview(a).get("m12"));

        // Reopened, the play dialog now starts the newly set music, so its title is that sound's
        // title.
        a.findViewById(R.id.btnMusic_create).performClick();
        play = shown(a, dialogSoundPlay.class);
        assertEquals(shaped(love.get(1).title), title(play));
        tracks.readyAfterLayout();
        waitForPlaying(play);
    }

    @Test
    public void noSoundClearsTheMusicAndTheMusicButtonStillOpens() throws Exception {
        for (TSound s : db().TSounds.selectAll(1, "fa")) { // whatever the play dialog then offers
            // Each track the play dialog could start is registered with ShadowMediaPlayer, so
            // whichever one it picks can be prepared.
            playable("http://dl.greetingapp.example/files/sound/" + s.url);
        }
        actCreate a = start(actCreate.class);
        drawer(a, 4);
        GridView sounds = grid(shown(a, dialogSelectSound.class), R.id.gridview_sound);
        letHintsRun();
        // Cell 0 is "no sound": the preview then has no m12, and m11 falls back to the direct_link
        // mode value.
        cell(sounds, 0).findViewById(R.id.frame_sound).performClick();
        idle();
        Map<String, String> card = preview(a);
        assertFalse(card.containsKey("m12"));
        assertEquals(String.valueOf(TSound.sound_mode.direct_link.getValue()), card.get("m11"));

        a.findViewById(R.id.btnMusic_create).performClick();
        title(shown(a, dialogSoundPlay.class)); // it opens and starts a track
    }

    @Test
    public void profileIsShownOrHiddenByTheAnswer() throws Exception {
        // The stored user name and link are what the profile answer puts on the card.
        TProperty.set(TProperty.PROPERTY.USER_NAME, "Sara");
        TProperty.set(TProperty.PROPERTY.USER_LINK, "http://plus.example/sara");
        actCreate a = start(actCreate.class);
        a.findViewById(R.id.imgProfile_create).performClick();
        click(shown(a, dialogShowProfile.class).getView(), R.id.btnYes);
        Map<String, String> card = preview(a);
        // Yes sets m15 to "1" and adds the name as m16 and the link as m18; No sets m15 to "0" and
        // leaves out m16.
        assertEquals("1", card.get("m15"));
        assertEquals("Sara", card.get("m16"));
        assertEquals("http://plus.example/sara", card.get("m18"));

        a.findViewById(R.id.imgProfile_create).performClick();
        click(shown(a, dialogShowProfile.class).getView(), R.id.btnNo);
        card = preview(a);
        assertEquals("0", card.get("m15"));
        assertFalse(card.containsKey("m16"));
    }

    @Test
    public void linkNeedsPictureAndUrl() throws Exception {
        actCreate a = start(actCreate.class);
        a.findViewById(R.id.imgLink_create).performClick();
        DialogFragment dialog = shown(a, dialogSetLink.class);
        View v = dialog.getView();
        // OK with nothing chosen is refused with a toast; after a picture is picked, the next
        // refusal shows a different toast, so the picture is checked before the URL.
        click(v, R.id.btnOk);
        assertEquals("تصویر انتخاب نشده است", ShadowToast.getTextOfLatestToast());
        GridView pictures = grid(dialog, R.id.gridview_picture);
        // A picture is chosen through the layoutButton inside cell 1.
        cell(pictures, 1).findViewById(R.id.layoutButton).performClick();
        click(v, R.id.btnOk);
        assertEquals("آدرس لینک وارد نشده است", ShadowToast.getTextOfLatestToast());
        // A refused OK leaves the dialog open.
        assertTrue(dialog.isAdded());

        ((Spinner) v.findViewById(R.id.drdMode)).setSelection(1);
        // idle() lets the spinner's selection take effect before the URL is typed.
        idle();
        ((TextView) v.findViewById(R.id.txtURL)).setText("http://cafebazaar.ir/app/x");
        click(v, R.id.btnOk);
        // With a picture, a mode and a URL, OK closes the dialog; the preview then has the mode
        // name for spinner position 1 in m22 and the URL in m23.
        assertFalse(dialog.isAdded());
        Map<String, String> card = preview(a);
        assertEquals("cafebazaar_download", card.get("m22"));
        assertEquals("http://cafebazaar.ir/app/x", card.get("m23"));

        // opened again it shows the card's link, and Delete takes it off
        a.findViewById(R.id.imgLink_create).performClick();
        v = shown(a, dialogSetLink.class).getView();
        assertEquals(1, ((Spinner) v.findViewById(R.id.drdMode)).getSelectedItemPosition());
        assertEquals("http://cafebazaar.ir/app/x", ((TextView) v.findViewById(R.id.txtURL)).getText().toString());
        click(v, R.id.btnDelete);
        card = preview(a);
        assertFalse(card.containsKey("m22"));
        assertFalse(card.containsKey("m23"));
    }

    @Test
    public void previewOpensTheCardPageWithTheCardCoded() throws Exception {
        actCreate a = start(actCreate.class);
        // On actCreate, viewIntent taps drawer entry 2 and skips any non-VIEW intents started
        // before the page.
        Uri page = viewIntent(a).getData();
        assertEquals("dl.cardsite.example", page.getHost());
        assertEquals("/index.html", page.getPath());
        Map<String, String> card = decoded(page);
        // A new card starts from the default item for "fa": m5, m12 and m14 come from its image,
        // music and effect, m3 is "1" and m20 is the language.
        TItem seed = db().TItems.defaultItem("fa");
        assertEquals("1", card.get("m3"));
        assertEquals(seed.img, card.get("m5"));
        assertEquals(seed.music, card.get("m12"));
        assertEquals(seed.effect, card.get("m14"));
        assertEquals("fa", card.get("m20"));
        assertFalse(card.containsKey("m8")); // the prompts shown are not the card's messages
    }

    @Test
    public void editingLoadsTheStoredCard() throws Exception {
        // The stored card is copied under a new id and a new voice, so these values can only reach
        // the screen if it loads the row named by the "id" extra.
        TItem stored = db().TItems.selectById("fa-3-1");
        stored.id = UUID.randomUUID().toString();
        stored.voice = "voice-" + UUID.randomUUID();
        db().TItems.insert(stored);

        actCreate a = start(actCreate.class, new Intent().putExtra("id", stored.id));
        // Both messages are shown shaped, and the preview carries the stored message, image, voice
        // and effect.
        assertEquals(shaped(stored.msg1), text(a, R.id.txtMsg1_create));
        assertEquals(shaped(stored.msg2), text(a, R.id.txtMsg2_create));
        Map<String, String> card = preview(a);
        assertEquals(stored.msg1, card.get("m8"));
        assertEquals(stored.img, card.get("m5"));
        assertEquals(stored.voice, card.get("m13"));
        assertEquals(stored.effect, card.get("m14"));
    }

    @Test
    public void savingThroughShortlinksStoresAndShowsTheCard() throws Exception {
        // Besides the checks every save makes, each service must give a short URL with its own
        // prefix.
        assertTrue(save(R.id.btnOkPMLink).url.startsWith("https://shortlinks.example/"));
    }

    @Test
    public void savingThroughYonStoresAndShowsTheCard() throws Exception {
        assertTrue(save(R.id.btnOkYon).url.startsWith("http://yon.ir/"));
    }

    @Test
    public void savingThroughGoogleNeedsSignIn() throws Exception {
        actCreate a = start(actCreate.class);
        drawer(a, 1);
        // Before signIn, the Google button shows an alert instead of saving, and the screen does
        // not finish.
        click(shown(a, dialogUrlShort.class).getView(), R.id.btnOkGoogleUrl);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());

        signIn("maker@example.com");
        // Once signed in, the same button goes through the full save.
        TItem saved = save(R.id.btnOkGoogleUrl);
        assertTrue(saved.url.startsWith("https://goo.gl/"));
    }

    @Test
    public void dialogsOpenWhenTheScreenIsRecreatedCloseInsteadOfCrashing() throws Exception {
        signIn("turner@example.com");
        // The activity is built through a controller rather than start, so that the test can call
        // recreate on it.
        ActivityController<actCreate> screen = Robolectric.buildActivity(actCreate.class).setup();
        actCreate a = screen.get();
        // Each dialog in turn is opened and the screen recreated; recreated fails if any fragment
        // is still added after the rebuild.
        a.findViewById(R.id.txtMsg1_create).performClick();
        click(shown(a, dialogEditMsg.class).getView(), R.id.btnSelectMessageColor);
        shown(a, dialogColorPicker.class);
        a = recreated(screen);
        drawer(a, 6);
        shown(a, dialogEditAllMsg.class);
        a = recreated(screen);
        drawer(a, 8);
        shown(a, dialogElementColor.class);
        a = recreated(screen);
        a.findViewById(R.id.imgEffect_create).performClick();
        shown(a, dialogSelectEffect.class);
        a = recreated(screen);
        a.findViewById(R.id.imgLink_create).performClick();
        shown(a, dialogSetLink.class);
        a = recreated(screen);
        a.findViewById(R.id.imgProfile_create).performClick();
        shown(a, dialogShowProfile.class);
        a = recreated(screen);
        drawer(a, 1);
        shown(a, dialogUrlShort.class);
        a = recreated(screen);
        // The picture-source dialog is reached again on each rebuilt screen, then one of its
        // buttons opens the URL or search dialog.
        click(pictureSources(a).getView(), R.id.btnSelectFromUrl);
        shown(a, dialogPictureUrl.class);
        a = recreated(screen);
        click(pictureSources(a).getView(), R.id.btnSelectFromGoogle);
        shown(a, dialogSearchPicture.class);
        a = recreated(screen);
        drawer(a, 4);
        // The sound URL dialog sits two dialogs deep: sound list, then its Add button, then the
        // gallery's URL button.
        click(shown(a, dialogSelectSound.class).getView(), R.id.btnAdd_sound);
        click(shown(a, dialogSoundGallery.class).getView(), R.id.btnSelectFromUrl);
        shown(a, dialogSoundUrl.class);
        a = recreated(screen);
        a.findViewById(R.id.btnVoice_create).performClick();
        click(shown(a, dialogSelectVoice.class).getView(), R.id.btnAdd_voice);
        shown(a, dialogRecordVoice.class);
        recreated(screen);
    }

    private static dialogCameraGallery pictureSources(actCreate a) throws Exception {
        // Drawer entry 3 opens the picture grid, and its Add button opens dialogCameraGallery.
        drawer(a, 3);
        click(shown(a, dialogSelectPicture.class).getView(), R.id.btnAdd_picture);
        return shown(a, dialogCameraGallery.class);
    }

    /** The screen as the system recreates it, e.g. after a turn: no dialog is left open. */
    private static actCreate recreated(ActivityController<actCreate> screen) {
        // idle() after recreate lets restoring and any closing finish before the fragments are
        // checked.
        screen.recreate();
        idle();
        // Any fragment still in the manager after recreation must be detached, otherwise the
        // message names it.
        for (Fragment f : screen.get().getFragmentManager().getFragments())
            assertFalse(f + " is open", f.isAdded());
        return screen.get();
    }

    /** Saves a new card through one of dialogUrlShort's services and checks what every service must do. */
    private TItem save(int service) throws Exception {
        final actCreate a = start(actCreate.class);
        String message = "card " + UUID.randomUUID();
        // A unique first message makes the stored row easy to tell from all others.
        editMessage(a, R.id.txtMsg1_create, message);
        drawer(a, 1);
        click(shown(a, dialogUrlShort.class).getView(), service);

        // The first intent started after the service click must open actView, and its "id" extra
        // names the stored row.
        Intent view = nextStarted(a);
        assertEquals(actView.class.getName(), view.getComponent().getClassName());
        // The screen finishes only after the save, so the test waits for it.
        waitFor(new Condition() {
            public boolean done() {
                return a.isFinishing();
            }
        });
        final TItem saved = db().TItems.selectById(view.getStringExtra("id"));
        assertEquals(message, saved.msg1);
        // A new card is stored in the userItems category.
        assertEquals(Integer.valueOf(TItem.static_cat.userItems.getValue()), saved.cat_id);
        assertEquals("http://" + TItem.ObjectToUrl(saved, false, false), StandIn.longUrl(saved.url));
        // The message-info form record comes later than the save, so the test polls for the record
        // that holds this card's short URL and checks that it also carries the thumbnail file URL.
        waitFor(new Condition() {
            public boolean done() throws Exception {
                for (Map<String, String> r : StandIn.formRecords("YOUR_MESSAGE_INFO_FORM_ID")) {
                    if (saved.url.equals(r.get("entry.1654327418"))) {
                        assertEquals("http://dl.greetingapp.example/files/pic/" + saved.thumbs, r.get("entry.22209913"));
                        return true;
                    }
                }
                return false;
            }
        });
        return saved;
    }

    // ---- helpers

    private static void playable(String url) {
        // MediaInfo(180000, 0) gives the track a 180 000 ms duration and no preparation delay, so
        // prepare completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    private static String title(dialogSoundPlay play) throws Exception {
        final TextView title = (TextView) play.getView().findViewById(R.id.toolbar_title);
        // The title shown at opening is kept, and the result is whatever replaces it once the
        // track starts.
        final String opened = title.getText().toString();
        waitFor(new Condition() { // the track starts half a second after the dialog opens
            public boolean done() {
                return !title.getText().toString().equals(opened);
            }
        });
        return title.getText().toString();
    }

    private static void waitForPlaying(dialogSoundPlay play) throws Exception {
        // mediaPlayer is a private field, so it is read by reflection on the dialog instance.
        Field f = dialogSoundPlay.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        final MediaPlayer player = (MediaPlayer) f.get(play);
        waitFor(new Condition() {
            public boolean done() {
                return player.isPlaying();
            }
        });
    }

    /** Lets what dialogs do half a second after opening (first-run hints) run while they are open. */
    static void letHintsRun() throws Exception {
        // 700 ms is the half-second delay plus 200 ms of margin.
        final long until = System.currentTimeMillis() + 700;
        waitFor(new Condition() {
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
    }

    /** A drawer entry tapped; the card is shown again once the drawer has closed. */
    public static void drawer(actCreate a, int identifier) throws Exception {
        // The drawer is held in actCreate's private result field, read by reflection.
        Field f = actCreate.class.getDeclaredField("result");
        f.setAccessible(true);
        waitFor(new Condition() { // on the first visit the drawer has opened by itself, half a second in
            public boolean done() {
                return !MyPreferences.get("learned_create_card").equals("");
            }
        });
        tapDrawer((Drawer.Result) f.get(a), identifier);
        // After the tap the card container must be shown again, which means the drawer has closed.
        assertTrue(a.findViewById(R.id.frameContainer_create).isShown());
    }

    /** The next ACTION_VIEW the activity starts (tutorials it starts on the way are passed over). */
    static Intent viewIntent(Activity a) throws Exception {
        // Only actCreate needs a drawer tap to start the page; other activities are read from the
        // intents they have already started.
        if (a instanceof actCreate) {
            drawer((actCreate) a, 2);
        }
        // Non-VIEW intents, such as tutorials, are taken and dropped until a VIEW intent comes up.
        while (true) {
            Intent i = nextStarted(a);
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
    }

    /** The card as the preview codes it: m0..m23 decoded. */
    static Map<String, String> preview(actCreate a) throws Exception {
        return decoded(viewIntent(a).getData());
    }

    static Map<String, String> decoded(Uri uri) {
        // Each query parameter name maps to its decoded value; for a repeated name only
        // getQueryParameter's first value is kept.
        Map<String, String> card = new HashMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            card.put(name, decode(uri.getQueryParameter(name)));
        }
        return card;
    }

    /** Undoes the coding: the first half holds the even positions, the rest the odd ones. */
    static String decode(String coded) {
        // Example: "acebd" has length 5, so evens is 3; positions 0, 2 and 4 take coded chars 0, 1
        // and 2 (a, c, e), positions 1 and 3 take chars 3 and 4 (b, d), giving "abcde". An empty
        // string decodes to an empty string.
        int evens = (coded.length() + 1) / 2;
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < coded.length(); i++) {
            s.append(i % 2 == 0 ? coded.charAt(i / 2) : coded.charAt(evens + i / 2));
        }
        return s.toString();
    }

    private static void editMessage(actCreate a, int message, String text) throws Exception {
        a.findViewById(message).performClick();
        View v = shown(a, dialogEditMsg.class).getView();
        ((EditText) v.findViewById(R.id.txtMessage_msg)).setText(text);
        click(v, R.id.btnOk_msg);
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // idle() lets what the click posts run before the caller looks at the result.
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static GridView grid(DialogFragment dialog, int id) throws Exception {
        final GridView grid = (GridView) dialog.getView().findViewById(id);
        waitFor(new Condition() {
            public boolean done() {
                // Waits until the dialog has an adapter with at least one item; a grid that stays
                // empty never satisfies this.
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        return grid;
    }

    /** The grid's cell as laid out, or as its adapter makes it. */
    static View cell(GridView grid, int position) {
        // Child indexes count from the first visible position; when that cell has not been laid
        // out, the adapter builds a fresh view with no convertView.
        View v = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return v != null ? v : grid.getAdapter().getView(position, null, grid);
    }

    private static ImageView colourCell(GridView grid, int position) {
        // A colour cell's imgColor is the ImageView that holds the mark drawable.
        return (ImageView) cell(grid, position).findViewById(R.id.imgColor);
    }
}
