package com.obveza.colorwidgets.iwidget.W_note;

import static com.obveza.colorwidgets.iwidget.JobRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteSetupActivityTest {

    private static void edit(NoteSetupActivity note, Runnable open, String title, String content) {
        open.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.edt_content)).setText(content);
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void aNoteRunsFromItsTileToThePlacedWidgetAndBack() throws Exception {
        NoteSetupActivity note = fromTile(5, NoteSetupActivity.class);
        assertNull(add(note));
        assertEquals(note.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());

        RecyclerView previews = note.findViewById(R.id.rv_preview);
        edit(note, () -> previews.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.im_preview).performClick(), "Shop", "milk");
        assertEquals("Shop", note.settings.getTitle());
        assertEquals("milk", note.settings.getContent());

        note.onSettingNote(null);
        int[] colors = note.getResources().getIntArray(R.array.colorNumberList);
        settings(note, SettingNoteActivity.class, s -> tap(s, 0, 2, R.id.v_color));
        assertEquals(colors[1], note.settings.getColor(note.getString(R.string.bg_color), 0));

        WidgetConfig stored = add(note);
        assertTrue(note.isFinishing());
        assertEquals(5, stored.getType());
        assertEquals("Shop", stored.getTitle());
        // the header band takes the colour picked on the colour tab
        assertEquals(colors[1], bitmap(placed(stored.getIdWidget())).getPixel(256, 60));

        NoteSetupActivity again = tapWidget(placed(stored.getIdWidget()), NoteSetupActivity.class);
        assertEquals(again.getString(R.string.change_widget),
                ((TextView) again.findViewById(R.id.tv_add_widget)).getText().toString());
        edit(again, () -> again.findViewById(R.id.v_touch).performClick(), "Shop", "");
        assertEquals("milk", again.settings.getContent());
    }
}
