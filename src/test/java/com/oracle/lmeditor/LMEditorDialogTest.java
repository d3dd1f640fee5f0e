/*
 * Drives the editor window end to end on the fixture's stores: switching stores, filtering by
 * category, adding and removing stores through the store editor, and taking in a landmark from
 * outside. Each test checks what the window shows, read back through the table and combo box, and
 * where it matters also what was written to the store folder.
 */
package com.oracle.lmeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.lmeditor.category.CheckboxNodeComponent;
import com.oracle.lmeditor.util.GetStringDialog;
import com.sun.kvem.location.Landmark;
import com.sun.kvem.location.QualifiedCoordinates;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LMEditorDialogTest extends EditorFixture {

    @Test
    void choosingAStoreListsItsLandmarksAndShowsDetails() throws Exception {
        // The default store, open at start, holds only Home.
        assertEquals(List.of("Home"), rows());
        openStore(1);
        // Rows follow record order 0, 1 and 3; the missing record 2 adds no row.
        assertEquals(List.of("Eiffel Tower", "Louvre", "Le Procope"), rows());
        // Selecting the Eiffel Tower fills the details pane, which is read back as plain text.
        select(0);
        String details = edt(() -> {
            JTextPane pane = find(editor, JTextPane.class, p -> true);
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        });
        // Each value comes from a different field of record 0, including the address entries and
        // the category.
        for (String part : new String[] {"5 Avenue Anatole France", "48.8584", "Iron tower",
                                         "Sights", "+33 892 70 12 39"}) {
            assertTrue(details.contains(part), part + " in " + details);
        }
    }

    @Test
    void filterShowsOnlyCheckedCategoriesAndKeepsSelection() throws Exception {
        openStore(1);
        select(1);
        // The clickable part is the JCheckBox inside the category's CheckboxNodeComponent.
        JCheckBox museums = find(find(editor, CheckboxNodeComponent.class,
                                      c -> "Museums".equals(c.getText())), JCheckBox.class, b -> true);
        click(museums);
        assertEquals(List.of("Louvre"), rows());
        // Only the Louvre has Museums, and the selection made on row 1 follows it to row 0.
        assertEquals(0, (int)edt(() -> table.getSelectedRow()));
        click(museums);
        // Unchecking the only checked category passes null, which lifts the filter.
        assertEquals(3, rows().size());
        // An empty filter allows only landmarks with no category.
        LMLandmarksPanel panel = find(editor, LMLandmarksPanel.class, p -> true);
        Callable<Object> noCategory = () -> {
            // Calls the panel directly, since the category panel passes null rather than an empty
            // array.
            panel.setCategories(new String[0]);
            return null;
        };
        edt(noCategory);
        // Every Paris landmark has a category, so no rows remain. In the default store, Home has
        // no category and stays.
        assertEquals(List.of(), rows());
        openStore(0);
        edt(noCategory);
        assertEquals(List.of("Home"), rows());
    }

    /** Chooses the combo's last item and returns the store editor it opens. */
    LMStoreEditorDialog storeEditor() throws Exception {
        JComboBox combo = find(editor, JComboBox.class, c -> true);
        // Uses invokeLater because choosing the last item opens the modal store editor from the
        // combo's listener.
        SwingUtilities.invokeLater(() -> combo.setSelectedIndex(combo.getItemCount() - 1));
        return window(LMStoreEditorDialog.class, w -> true);
    }

    /** Types a store name and tells whether OK takes it. */
    static boolean accepts(GetStringDialog d, String name) throws Exception {
        JTextField field = find(d, JTextField.class, f -> true);
        return edt(() -> {
            field.setText(name);
            // A key release follows setText, as typing would send one, and OK's state is read
            // within the same event-thread task.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
            return button(d, "OK").isEnabled();
        });
    }

    @Test
    void storeEditorAddsAStore() throws Exception {
        openStore(1);
        LMStoreEditorDialog stores = storeEditor();
        clickLater(button(stores, "Add..."));
        GetStringDialog name = window(GetStringDialog.class, w -> true);
        // An existing name and a name with a slash are both refused; Rome is taken.
        assertFalse(accepts(name, "Paris"));
        assertFalse(accepts(name, "a/b"));
        assertTrue(accepts(name, "Rome"));
        click(button(name, "OK"));
        click(button(stores, "Close"));
        // Closing the store editor has created the new store's folder.
        assertTrue(Files.isDirectory(this.stores.resolve("stores/Rome")));
        // Item 2 comes after the default store and Paris.
        assertEquals("Rome", edt(() -> find(editor, JComboBox.class, c -> true).getItemAt(2).toString()));
        // Paris was open and is still among the stores, so it stays open rather than the first
        // store opening.
        assertEquals("Louvre", rows().get(1)); // Paris stays open.
    }

    @Test
    void storeEditorRemovesTheOpenStore() throws Exception {
        openStore(1);
        LMStoreEditorDialog stores = storeEditor();
        JList list = find(stores, JList.class, l -> true);
        JButton remove = button(stores, "Remove");
        // Remove needs a selected store.
        assertFalse(edt(() -> remove.isEnabled()));
        edt(() -> {
            // Index 1 is Paris, the open store.
            list.setSelectedIndex(1);
            return null;
        });
        clickLater(remove);
        confirm();
        click(button(stores, "Close"));
        assertFalse(Files.exists(this.stores.resolve("stores/Paris")));
        // Two items remain: the default store and the store-editor item. With Paris gone, the
        // first store, the default one, opens and shows Home.
        assertEquals(2, (int)edt(() -> find(editor, JComboBox.class, c -> true).getItemCount()));
        assertEquals(List.of("Home"), rows());
    }

    @Test
    void externalLandmarkIsStoredAndShown() throws Exception {
        openStore(1);
        edt(() -> {
            // Adds to the open Paris store without any dialog.
            editor.addExternalLandmark(new Landmark("Pantheon", null,
                new QualifiedCoordinates(48.846, 2.346, Float.NaN, Float.NaN, Float.NaN), null),
                new String[] {"Sights"});
            return null;
        });
        // The new record takes number 4, after the highest existing number 3, not the free number
        // 2.
        assertEquals("Pantheon", record("stores/Paris/4").getProperty("name"));
        assertEquals("Sights", record("stores/Paris/4").getProperty("category.0"));
        assertEquals("Pantheon", rows().get(3));
    }
}
