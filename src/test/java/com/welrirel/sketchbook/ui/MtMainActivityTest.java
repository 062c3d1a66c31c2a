/*
 * Drives MtMainActivity under Robolectric with native graphics. The tests press its buttons, popup
 * menus and dialogs and dispatch synthetic touches to the MtCanvasView, then check strokes, undo
 * and redo, tools, zoom, background pictures, saving, sharing, autosave and the resume logic
 * around ads. Each test gets a fresh activity from launch, and helpers such as click, popupItem
 * and ok idle the main looper after acting so that posted work finishes before anything is
 * asserted. Strokes are read back from canvas.drawnPaths, whose values hold colour and width.
 * After each test, forgetFileProviderRoots empties FileProvider's static root cache.
 */
package com.welrirel.sketchbook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.welrirel.sketchbook.MtCustomPath;
import com.welrirel.sketchbook.R;
import com.welrirel.sketchbook.view.MtCanvasView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MtMainActivityTest {
    /**
     * Rebuilt by launch for every test; kept so tests can step the lifecycle themselves through
     * pause, resume, stop and destroy.
     */
    private ActivityController<MtMainActivity> controller;
    private MtMainActivity activity;
    private MtCanvasView canvas;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // layout and the canvas exist before any step of a test.
        controller = Robolectric.buildActivity(MtMainActivity.class).setup();
        activity = controller.get();
        canvas = activity.findViewById(R.id.mt_my_canvas);
    }

    /** FileProvider keeps its roots in a static cache, which outlives each test's data folder here. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Reads the private static sCache field by reflection; if the FileProvider class in use
        // has no field of that name, getDeclaredField throws and teardown fails for every test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as click handlers and the stub
        // interstitial's posted load failure, so the next assertion sees the finished result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void popupItem(int id) {
        // Uses the most recently shown popup, so the caller must first click the button that opens
        // the wanted menu; the listener is called directly rather than through the popup's views.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    /** Opens the More menu and picks an item from its list; false when the item is hidden. */
    private boolean moreItem(int id) {
        click(R.id.mt_btn_more);
        // The More menu appears as the latest popup window, and its content is a ListView of
        // MenuItemImpl entries, so an item the activity hides is simply absent from the adapter
        // and the loop falls through to false.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItemImpl) list.getAdapter().getItem(i)).getItemId() == id) {
                // A null view is accepted here; the list still reports position i to its
                // item-click listener.
                list.performItemClick(null, i, 0);
                idle();
                return true;
            }
        }
        return false;
    }

    private AlertDialog dialog() {
        // The cast assumes the latest dialog is an androidx AlertDialog, which the activity's
        // dialogs are expected to be.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Draws a frame, as a device does between events, then dispatches one touch to the canvas. */
    private void touch(int action, float x, float y) {
        canvas.getBitmap();
        // The event has down and event time 0 and meta state 0; every call reuses those times, so
        // single touches carry no timing between them.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * One down, one move and one up, with the only move jumping straight to the end point, so each
     * stroke runs from (x1,y1) to (x2,y2).
     */
    private void stroke(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    private MtCustomPath lastPath() {
        MtCustomPath last = null;
        // Walks to the end because the map gives no direct access to its last key; this relies on
        // drawnPaths iterating in insertion order. With nothing drawn it returns null, and
        // lastBounds and lastStroke then fail.
        for (MtCustomPath path : canvas.drawnPaths.keySet()) {
            last = path;
        }
        return last;
    }

    private RectF lastBounds() {
        RectF bounds = new RectF();
        lastPath().computeBounds(bounds, true);
        return bounds;
    }

    private List<Integer> lastStroke() {
        // The value is a two-item list, with the ARGB colour at index 0 and the stroke width at
        // index 1, for example [0xFF000000, 5] for the default pen.
        return canvas.drawnPaths.get(lastPath());
    }

    private int resId(Drawable drawable) {
        // Robolectric records which resource a drawable was inflated from, which lets the tests
        // tell the selected button images from the plain ones.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int background(int id) {
        return resId(activity.findViewById(id).getBackground());
    }

    private int penColour() {
        // The colour button shows the pen colour as the solid colour of its GradientDrawable
        // background.
        return ((GradientDrawable) activity.findViewById(R.id.mt_btn_color).getBackground())
                .getColor().getDefaultColor();
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about five seconds, for starts that arrive only
        // after other work has finished; returns null if nothing starts in that time.
        for (int i = 0; i < 200; i++) {
            idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(25);
        }
        return null;
    }

    private File cacheFile(String name) {
        return new File(activity.getCacheDir(), name);
    }

    private void pickColour(int colour) {
        click(R.id.mt_btn_color);
        ColorPickerDialog picker = null;
        // Leaves picker at the last fragment the manager lists, which is the colour picker dialog
        // the colour button just opened.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            picker = (ColorPickerDialog) fragment;
        }
        // Feeds the colour in as if chosen in the picker; ok then confirms it with the positive
        // button.
        picker.onColorChanged(colour);
        ok();
    }

    private File writeImage() throws Exception {
        // A 40x20 image, blue with its left 20x20 square red, so that rotations and flips show up
        // in a few corner pixels.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                image.setPixel(x, y, Color.RED);
            }
        }
        File file = cacheFile("images/picked.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void launchShowsPenSelectedAndPenColourAndClosesAdDialog() {
        assertEquals(R.drawable.menu_pen_selected, background(R.id.mt_btn_pen));
        assertEquals(0xFF000000, penColour());
        assertFalse(activity.findViewById(R.id.mt_btn_undo).isEnabled());
        // The dialog shown for the interstitial at launch is closed again by the time setup
        // returns, because every stub ad load ends in failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adRetriesStopAfterThree() throws Exception {
        // mt_ad_count is private, so it is read by reflection; with the stub failing every load,
        // the count stops at three and nothing is left queued on the main looper.
        Field count = MtMainActivity.class.getDeclaredField("mt_ad_count");
        count.setAccessible(true);
        assertEquals(3, count.getInt(activity));
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void penStrokeIsStoredWithItsColourAndWidth() {
        stroke(10, 10, 60, 40);
        assertEquals(1, canvas.drawnPaths.size());
        // The default pen is opaque black 0xFF000000 at width 5, and the first stroke enables
        // undo.
        assertEquals(List.of(0xFF000000, 5), lastStroke());
        assertTrue(activity.findViewById(R.id.mt_btn_undo).isEnabled());
    }

    @Test
    public void tapWithoutMovementLeavesAMark() {
        touch(MotionEvent.ACTION_DOWN, 30, 30);
        touch(MotionEvent.ACTION_UP, 30, 30);
        // A tap with no move still stores a path; its bounds run from (30,30) to (31,32), a small
        // mark at the touch point.
        assertEquals(new RectF(30, 30, 31, 32), lastBounds());
    }

    @Test
    public void undoAndRedoMoveTheNewestStroke() {
        View undo = activity.findViewById(R.id.mt_btn_undo);
        View redo = activity.findViewById(R.id.mt_btn_redo);
        // Undo with nothing drawn does nothing and leaves undonePaths empty.
        click(R.id.mt_btn_undo);
        assertTrue(canvas.undonePaths.isEmpty());

        stroke(10, 10, 60, 40);
        stroke(20, 80, 90, 90);
        MtCustomPath newest = lastPath();
        // Undo moves the newest path from drawnPaths to undonePaths and enables redo; redo then
        // puts it back as the last path and disables redo again.
        click(R.id.mt_btn_undo);
        assertEquals(1, canvas.drawnPaths.size());
        assertTrue(canvas.undonePaths.containsKey(newest));
        assertTrue(redo.isEnabled());
        assertEquals(R.drawable.menu_redo, resId(redo.getBackground()));

        click(R.id.mt_btn_redo);
        assertEquals(newest, lastPath());
        assertFalse(redo.isEnabled());

        click(R.id.mt_btn_undo);
        // A new stroke after an undo empties undonePaths, so redo is disabled and shows
        // main_redo_pressed while undo stays enabled.
        stroke(30, 30, 40, 40);
        assertTrue(canvas.undonePaths.isEmpty());
        assertFalse(redo.isEnabled());
        assertEquals(R.drawable.main_redo_pressed, resId(redo.getBackground()));
        assertTrue(undo.isEnabled());
    }

    @Test
    public void penWidthFromMenuAndCustomDialogNeverBelowOne() {
        click(R.id.mt_btn_pen);
        // A preset thickness item sets the width directly: item 30 gives a stored width of 30.
        popupItem(R.id.item_stroke_thickness_30);
        stroke(10, 10, 60, 40);
        assertEquals(30, (int) lastStroke().get(1));

        click(R.id.mt_btn_pen);
        popupItem(R.id.item_stroke_thickness_customer);
        ((SeekBar) dialog().findViewById(R.id.mt_seekbar_width)).setProgress(0);
        ok();
        stroke(10, 10, 60, 40);
        assertEquals(1, (int) lastStroke().get(1));
    }

    @Test
    public void eraserPaintsWhiteAndPenPressOnlyReturnsToPen() {
        click(R.id.mt_btn_eraser);
        popupItem(R.id.item_eraser_thickness_50);
        assertEquals(R.drawable.menu_eraser_selected, background(R.id.mt_btn_eraser));
        stroke(10, 10, 60, 40);
        // The eraser stores an ordinary path in opaque white, 0xFFFFFFFF, with the eraser's width
        // of 50.
        assertEquals(List.of(0xFFFFFFFF, 50), lastStroke());

        click(R.id.mt_btn_eraser);
        popupItem(R.id.item_eraser_thickness_customer);
        ((SeekBar) dialog().findViewById(R.id.mt_seekbar_width)).setProgress(12);
        ok();
        stroke(10, 10, 60, 40);
        assertEquals(List.of(0xFFFFFFFF, 12), lastStroke());

        // Pressing the pen button while the eraser is active only switches back to the pen. No new
        // popup appears, and the next stroke uses the pen's black and width 5, not the eraser's
        // white and width 12.
        PopupMenu eraserMenu = ShadowPopupMenu.getLatestPopupMenu();
        click(R.id.mt_btn_pen);
        assertEquals(eraserMenu, ShadowPopupMenu.getLatestPopupMenu());
        assertEquals(R.drawable.menu_pen_selected, background(R.id.mt_btn_pen));
        stroke(10, 10, 60, 40);
        assertEquals(List.of(0xFF000000, 5), lastStroke());
    }

    @Test
    public void pickedColourBecomesPenColourAndOtherDialogIdsAreIgnored() {
        pickColour(Color.RED);
        assertEquals(Color.RED, penColour());
        stroke(10, 10, 60, 40);
        assertEquals(Color.RED, (int) lastStroke().get(0));

        // A colour reported under dialog id 1, which is not the picker's id, leaves the pen colour
        // red.
        activity.onColorSelected(1, Color.GREEN);
        assertEquals(Color.RED, penColour());
    }

    @Test
    public void eyedropperPicksTheTouchedColourAndReturnsToPen() {
        pickColour(Color.RED);
        click(R.id.mt_btn_pen);
        popupItem(R.id.item_stroke_thickness_80);
        // An 80-wide red stroke along y 50 from x 50 to 150 covers the point (100,50); the pen is
        // then set to blue, so the pick shows as a change back to red.
        stroke(50, 50, 150, 50);
        pickColour(Color.BLUE);

        click(R.id.mt_btn_spoid);
        assertEquals(R.drawable.menu_spoid_selected, background(R.id.mt_btn_spoid));
        int strokes = canvas.drawnPaths.size();
        // The colour is taken on the down, before any up, and becomes the pen colour.
        touch(MotionEvent.ACTION_DOWN, 100, 50);
        assertEquals(Color.RED, penColour());
        // The up switches the tool back to the pen without adding a path, so the stroke count is
        // unchanged.
        touch(MotionEvent.ACTION_UP, 100, 50);
        assertEquals(R.drawable.menu_pen_selected, background(R.id.mt_btn_pen));
        assertEquals(strokes, canvas.drawnPaths.size());
        stroke(10, 200, 20, 210);
        assertEquals(Color.RED, (int) lastStroke().get(0));
    }

    @Test
    public void zoomMenuScalesDrawingAndZoomButtonTurnsItOff() {
        click(R.id.mt_btn_zoom);
        popupItem(R.id.item_zoom_2_0);
        assertEquals(R.drawable.menu_zoom_selected, background(R.id.mt_btn_zoom));
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        // At 2x the zoom centres on the view, so a screen x maps back to (x + width/2) / 2; on a
        // 400-pixel-wide canvas a touch at 10 lands at (10 + 200) / 2 = 105.
        assertEquals((10 + canvas.getWidth() / 2f) / 2, lastBounds().left, 0.01);

        // Pressing the zoom button while zoomed resets the scale and the plain icon, so a touch at
        // x 10 lands at 10 again.
        click(R.id.mt_btn_zoom);
        assertEquals(R.drawable.menu_zoom, background(R.id.mt_btn_zoom));
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertEquals(10, lastBounds().left, 0.01);
    }

    /**
     * Builds a two-pointer event with the fingers placed symmetrically about (150,150), spread
     * pixels away along the diagonal, so a larger spread means the fingers are further apart; time
     * is the event time.
     */
    private void pinch(int action, long time, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 150 + (i == 0 ? -spread : spread);
            coords[i].y = 150 + (i == 0 ? -spread : spread);
        }
        canvas.getBitmap();
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchZoomsWithoutDrawing() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // POINTER_DOWN with pointer index 1 shifted into the action marks a second finger landing
        // while the first is down.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 50);
        pinch(MotionEvent.ACTION_MOVE, 20, 80);
        // The spread grows from 50 to 80 to 120, so the fingers move apart as in a zoom-in pinch.
        pinch(MotionEvent.ACTION_MOVE, 30, 120);
        pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 120);
        touch(MotionEvent.ACTION_UP, 30, 30);
        // Once a second finger joins, the whole sequence is taken as a zoom: no path is stored,
        // not even from the first finger's down or its final up, and the zoom button shows as
        // selected.
        assertTrue(canvas.drawnPaths.isEmpty());
        assertEquals(R.drawable.menu_zoom_selected, background(R.id.mt_btn_zoom));

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        // The pinch zoom stays in force after the fingers lift, so a later tap at x 10 no longer
        // lands at 10.
        assertNotEquals(10, lastBounds().left, 0.01);
    }

    @Test
    public void newPageClearsCanvasAndAutosaveFiles() {
        stroke(10, 10, 60, 40);
        // A pause writes the autosave file drawing_paths to the cache dir.
        controller.pause().resume();
        assertTrue(cacheFile("drawing_paths").exists());

        // After ok confirms the new page, the strokes, the autosave file and the undo state are
        // all gone.
        click(R.id.mt_btn_new);
        ok();
        canvas.getBitmap();
        assertTrue(canvas.drawnPaths.isEmpty());
        assertFalse(cacheFile("drawing_paths").exists());
        assertFalse(activity.findViewById(R.id.mt_btn_undo).isEnabled());
    }

    @Test
    public void backgroundPictureIsPickedThenRotatedFlippedAndDeleted() throws Exception {
        click(R.id.mt_btn_gallery);
        // With no background picture yet, the gallery button starts an ACTION_GET_CONTENT pick for
        // a result instead of opening a menu.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(writeImage())));
        Bitmap picked = canvas.backgroundBitmap;
        assertEquals(40, picked.getWidth());
        assertEquals(Color.RED, picked.getPixel(0, 0));

        // With a picture set, the same button opens the picture menu; the following items are all
        // picked from that one popup.
        click(R.id.mt_btn_gallery);
        // Rotating right turns 40x20 into 20x40. New (0,0) comes from old (0,19), which is red,
        // and new (0,39) comes from old (39,19), which is blue.
        popupItem(R.id.item_pic_rotate_right);
        assertEquals(20, canvas.backgroundBitmap.getWidth());
        assertEquals(Color.RED, canvas.backgroundBitmap.getPixel(0, 0));
        assertEquals(Color.BLUE, canvas.backgroundBitmap.getPixel(0, 39));

        popupItem(R.id.item_pic_rotate_left);
        assertEquals(40, canvas.backgroundBitmap.getWidth());
        // item_pic_vertical mirrors across the vertical axis: (0,0) takes the colour of (39,0),
        // which is blue, where a top-to-bottom flip would have left it red.
        popupItem(R.id.item_pic_vertical);
        assertEquals(Color.BLUE, canvas.backgroundBitmap.getPixel(0, 0));
        canvas.backgroundBitmap.setPixel(0, 0, Color.GREEN);
        // item_pic_horizontal mirrors top to bottom: the green marker at (0,0) moves to (0,19) in
        // the 20-pixel-tall image.
        popupItem(R.id.item_pic_horizontal);
        assertEquals(Color.GREEN, canvas.backgroundBitmap.getPixel(0, 19));

        popupItem(R.id.item_pic_delete);
        assertNull(canvas.backgroundBitmap);

        // A document provider's Uri has no file path column; the picture loads all the same.
        click(R.id.mt_btn_gallery);
        // getUriForFile needs the file under one of the provider's configured roots; the images
        // folder in the cache dir is one, as the share test's Uri also shows.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(activity,
                        "com.welrirel.sketchbook.fileprovider", cacheFile("images/picked.png"))));
        assertEquals(Color.RED, canvas.backgroundBitmap.getPixel(0, 0));
    }

    private void answerStoragePermission(boolean granted) {
        click(R.id.mt_btn_save);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The test delivers the result itself, with grant codes 0 for PERMISSION_GRANTED and -1
        // for PERMISSION_DENIED, after setting the matching grant on the application shadow.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {granted ? 0 : -1});
        idle();
    }

    @Test
    public void saveAsPngAsksPermissionThenWritesTheNamedFile() {
        stroke(10, 10, 60, 40);
        answerStoragePermission(true);
        ((EditText) dialog().findViewById(R.id.mt_et_file_name)).setText("art");
        ok();
        // The picture is written to the mextSketchbook folder under external storage, named from
        // the dialog text plus .png.
        File png = new File(Environment.getExternalStorageDirectory(), "mextSketchbook/art.png");
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // The saved image is as wide as the canvas, and (60,40), the stroke's end point, is black.
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(Color.BLACK, saved.getPixel(60, 40));
        assertEquals(activity.getString(R.string.str_save_mt_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, canvas.customWidth);
    }

    @Test
    public void saveRefusesBlankNameAndDeniedPermission() {
        // A denied permission ends the save with the no-permissions toast.
        answerStoragePermission(false);
        assertEquals(activity.getString(R.string.str_no_mt_permissions_error), ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission already granted, saving from the More menu opens the name dialog
        // straight away.
        assertTrue(moreItem(R.id.item_main_save));
        ((EditText) dialog().findViewById(R.id.mt_et_file_name)).setText("   ");
        // A name of only spaces is refused with a toast, and the dialog stays open so the name can
        // be corrected.
        ok();
        assertEquals(activity.getString(R.string.str_enter_mt_file_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void shareExportsDrawingThroughFileProvider() throws Exception {
        stroke(10, 10, 60, 40);
        assertTrue(moreItem(R.id.item_main_share));
        // Sharing writes images/drawing_image.png in the cache dir and wraps an ACTION_SEND
        // carrying its FileProvider Uri in a chooser; the wait covers a start that comes after
        // that file is written.
        Intent chooser = waitForStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welrirel.sketchbook.fileprovider", uri.getAuthority());
        assertNotNull(BitmapFactory.decodeFile(cacheFile("images/drawing_image.png").getPath()));
    }

    @Test
    public void kakaoShareIsKoreanOnlyAndNeedsTheApp() throws Exception {
        // The item is hidden under the default test locale and appears only when the default
        // locale is Korea.
        assertFalse(moreItem(R.id.item_main_kakao));
        Locale locale = Locale.getDefault();
        // Locale.setDefault changes the whole JVM, so the finally block restores it for later
        // tests.
        Locale.setDefault(Locale.KOREA);
        try {
            assertTrue(moreItem(R.id.item_main_kakao));
            // Without the com.kakao.talk package installed, the item only shows a toast saying the
            // app is needed.
            assertEquals(activity.getString(R.string.str_toast_mt_kakaotalk_install_required),
                    ShadowToast.getTextOfLatestToast());

            PackageInfo kakao = new PackageInfo();
            kakao.packageName = "com.kakao.talk";
            // Installing a package with that name is enough for the item to send an ACTION_SEND
            // aimed at it, carrying the image stream.
            shadowOf(activity.getPackageManager()).installPackage(kakao);
            assertTrue(moreItem(R.id.item_main_kakao));
            Intent send = waitForStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("com.kakao.talk", send.getPackage());
            assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void rateOpensTheStorePage() {
        assertTrue(moreItem(R.id.item_main_rate));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.welrirel.sketchbook", intent.getDataString());
    }

    @Test
    public void savedFilesOpensGalleryOnlyWhenAPngExists() throws Exception {
        // With no PNG in the mextSketchbook folder, a toast is shown and nothing is started.
        assertTrue(moreItem(R.id.item_main_filelist));
        assertEquals(activity.getString(R.string.str_toast_mt_saved_image_count), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        File folder = new File(Environment.getExternalStorageDirectory(), "mextSketchbook");
        folder.mkdirs();
        // An empty file named a.png is enough, so only the presence of a .png file matters here,
        // not its content.
        new File(folder, "a.png").createNewFile();
        assertTrue(moreItem(R.id.item_main_filelist));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The view intent points at a gallery bucket through a bucketId query parameter.
        assertNotNull(intent.getData().getQueryParameter("bucketId"));
    }

    @Test
    public void navigationBarCollapsesAndExpandsAndArrowsFollowScroll() {
        View bar = activity.findViewById(R.id.mt_vi_navigation_bar);
        ImageButton expand = activity.findViewById(R.id.mt_btn_expand);
        click(R.id.mt_btn_expand);
        // Collapsing is animated, so the looper is run a second ahead before the bar is GONE;
        // expanding shows the bar at once, without such a wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(R.drawable.navi_down_arrow, resId(expand.getDrawable()));
        click(R.id.mt_btn_expand);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(R.drawable.navi_up_arrow, resId(expand.getDrawable()));

        View left = activity.findViewById(R.id.mt_iv_arrow_left);
        View right = activity.findViewById(R.id.mt_iv_arrow_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        // The scroll view clamps the huge offset to its right end, where only the left arrow
        // shows; back at 0 the left arrow hides.
        activity.findViewById(R.id.mt_navi_scrollview).scrollTo(100000, 0);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        activity.findViewById(R.id.mt_navi_scrollview).scrollTo(0, 0);
        assertEquals(View.GONE, left.getVisibility());
    }

    @Test
    public void backTwiceExits() {
        // The first press only shows the exit toast and the activity keeps running; the second
        // press finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.str_finish_mt), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autosaveRestoresStrokesInANewActivity() {
        stroke(10, 10, 60, 40);
        // Full teardown leaves drawing_paths behind, and a brand-new activity reads it back at
        // creation, restoring one stroke and enabling undo.
        controller.pause().stop().destroy();
        assertTrue(cacheFile("drawing_paths").exists());

        MtMainActivity restored = Robolectric.buildActivity(MtMainActivity.class).setup().get();
        MtCanvasView restoredCanvas = restored.findViewById(R.id.mt_my_canvas);
        assertEquals(1, restoredCanvas.drawnPaths.size());
        assertTrue(restored.findViewById(R.id.mt_btn_undo).isEnabled());
    }

    @Test
    public void selfCausedPauseNeitherSavesNorRestores() {
        stroke(10, 10, 60, 40);
        // Opening the gallery picker makes the next pause count as self-caused, so nothing is
        // written; after a resume, a normal pause saves again.
        click(R.id.mt_btn_gallery);
        controller.pause();
        assertFalse(cacheFile("drawing_paths").exists());
        controller.resume();
        controller.pause();
        assertTrue(cacheFile("drawing_paths").exists());
    }

    /**
     * Collapses the bar and hides the banner, then stores in preferences under mt_key_paused_time
     * a time in whole minutes since the epoch, set to now minus the given minutes. It writes this
     * between pause and resume, so resume reads it as an absence of that length.
     */
    private void resumeAfterMinutes(long minutes) {
        click(R.id.mt_btn_expand);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.mt_banner_ad_view).setVisibility(View.GONE);
        controller.pause();
        activity.getPreferences(Context.MODE_PRIVATE).edit()
                .putLong("mt_key_paused_time", System.currentTimeMillis() / 60000 - minutes).commit();
        controller.resume();
    }

    @Test
    public void longAbsenceShowsBarAndBannerAndRequestsAnAd() {
        Dialog adDialog = ShadowDialog.getLatestDialog();
        resumeAfterMinutes(130);
        // A 130-minute absence counts as long: the ad dialog shows again and the bar and banner
        // come back; after idling, the stub's failed load closes the dialog.
        assertTrue(adDialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mt_vi_navigation_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mt_banner_ad_view).getVisibility());
        idle();
        assertFalse(adDialog.isShowing());
    }

    @Test
    public void shortAbsenceKeepsBarHidden() {
        // A 30-minute absence counts as short, so the bar and banner stay hidden as they were
        // left.
        resumeAfterMinutes(30);
        assertEquals(View.GONE, activity.findViewById(R.id.mt_vi_navigation_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mt_banner_ad_view).getVisibility());
    }
}
