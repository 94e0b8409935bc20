/*
 * Drives the note widget end to end through the shared WidgetJobs helpers. A note opens from tile
 * 5, its title and content are edited in the dialog, a header colour is picked in the settings
 * screen, and the widget is placed and then reopened from the placed widget. The test also checks
 * that a reopened change screen keeps its own widget id while a new note is added, and that
 * unspaced content is wrapped rather than cut.
 */
package com.obveza.colorwidgets.iwidget.W_note;

import static com.obveza.colorwidgets.iwidget.WidgetJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteSetupActivityTest {

    /**
     * The action must open the edit dialog, because the fields are looked up on whichever dialog
     * Robolectric saw last; the helper then fills both fields and confirms with the OK view.
     */
    private static void edit(Runnable open, String title, String content) {
        open.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.edt_content)).setText(content);
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    /**
     * Opens the edit dialog by tapping the image of the first item in the preview list.
     */
    private static void editPreview(NoteSetupActivity note, String title, String content) {
        RecyclerView previews = note.findViewById(R.id.rv_preview);
        edit(() -> tap(previews, 0, R.id.im_preview), title, content);
    }

    @Test
    public void aNoteRunsFromItsTileToThePlacedWidgetAndBack() {
        NoteSetupActivity note = fromTile(5, NoteSetupActivity.class);
        // Adding with no content stores no config, shows the empty toast and keeps the screen
        // open.
        assertNull(add(note));
        assertEquals(note.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());

        editPreview(note, "Shop", "milk");
        assertEquals("Shop", note.settings.getTitle());
        assertEquals("milk", note.settings.getContent());

        note.onSettingNote(null);
        settings(note, SettingNoteActivity.class, s -> tap(tab(s, 0), 2, R.id.v_color));
        int[] colors = note.getResources().getIntArray(R.array.colorNumberList);
        // Tapping the cell at position 2 on the first tab is expected to store the second entry of
        // colorNumberList as the background colour.
        assertEquals(colors[1], note.settings.getColor(note.getString(R.string.bg_color), 0));

        WidgetConfig stored = add(note);
        assertTrue(note.isFinishing());
        assertEquals(5, stored.getType());
        assertEquals("Shop", stored.getTitle());
        // the header band takes the colour picked on the colour tab
        assertEquals(colors[1], shown(stored.getIdWidget()).getPixel(256, 60));

        NoteSetupActivity again = tapWidget(stored.getIdWidget(), NoteSetupActivity.class);
        assertEquals(again.getString(R.string.change_widget),
                ((TextView) again.findViewById(R.id.tv_add_widget)).getText().toString());
        // Confirming an empty content on the reopened widget leaves the earlier content in place.
        edit(() -> again.findViewById(R.id.v_touch).performClick(), "Shop", "");
        assertEquals("milk", again.settings.getContent());

        // the change screen left open takes no part in the next note's Add
        NoteSetupActivity next = fromTile(5, NoteSetupActivity.class);
        editPreview(next, "Call", "mum");
        WidgetConfig second = add(next);
        assertEquals(2, AppPrefs.loadWidgets(next).size());
        assertEquals("Call", second.getTitle());
        assertEquals(stored.getIdWidget(), again.settings.getIdWidget());

        // content written without spaces wraps from the first row on
        NoteSetupActivity unspaced = fromTile(5, NoteSetupActivity.class);
        editPreview(unspaced, "Long", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        Bitmap shown = shown(add(unspaced).getIdWidget());
        // Counts pixels along row 300 from x 55 to 449 (395 pixels) whose red channel is under
        // 200. More than 50 such pixels shows that text reached that row.
        int ink = 0;
        for (int x = 55; x < 450; x++) {
            if (Color.red(shown.getPixel(x, 300)) < 200) ink++;
        }
        assertTrue(ink > 50);
    }
}
