/*
 * Exercises the editor's landmark buttons, Add, Edit, Remove and Assign, on the Paris store, and
 * checks the layout of the edit dialog. Tests open dialogs with clickLater, fill them through the
 * fixture's helpers, then read the written record files back, so both the stored records and the
 * table are checked. The three assign tests share assignMuseums and differ only in how many times
 * the greyed Museums box is clicked before OK.
 */
package com.oracle.lmeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.lmeditor.category.CheckboxNodeComponent;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class LMLandmarksPanelTest extends EditorFixture {

    /**
     * Returns the JCheckBox inside the category row with this name.
     */
    static JCheckBox category(Container root, String name) {
        return find(find(root, CheckboxNodeComponent.class, c -> name.equals(c.getText())),
                    JCheckBox.class, b -> true);
    }

    @Test
    void addStoresANewLandmark() throws Exception {
        openStore(1);
        LMLandmarkEditDialog d = landmarkDialog("Add");
        // Fields are found by their labels' text; only name, latitude and longitude are filled.
        type(field(d, "Name:"), "Notre-Dame");
        type(field(d, "Latitude:"), "48.853");
        type(field(d, "Longitude:"), "2.35");
        // click's extra empty task lets the code that opened the modal dialog finish before the
        // record is read.
        click(d.okButton);
        // Record 4 is the number after the highest existing one, 3.
        Properties p = record("stores/Paris/4");
        assertEquals("Notre-Dame", p.getProperty("name"));
        assertEquals(48.853, Double.parseDouble(p.getProperty("latitude")));
        // The new landmark is appended after the existing rows.
        assertEquals(List.of("Eiffel Tower", "Louvre", "Le Procope", "Notre-Dame"), rows());
    }

    @Test
    void editRefusesBadInputAndStoresTheChange() throws Exception {
        openStore(1);
        select(2);
        LMLandmarkEditDialog d = landmarkDialog("Edit");
        JTextField latitude = field(d, "Latitude:");
        String shown = edt(latitude::getText);
        // 95 is beyond the latitude range, so OK is disabled.
        type(latitude, "95");
        assertFalse(edt(() -> d.okButton.isEnabled()));
        // -90, the lowest latitude, is accepted, so the bound is inclusive.
        type(latitude, "-90");
        assertTrue(edt(() -> d.okButton.isEnabled()));
        // Restores the shown text so the stored latitude can be compared as the same string.
        type(latitude, shown);
        // A name made only of a space counts as empty.
        type(field(d, "Name:"), " ");
        assertFalse(edt(() -> d.okButton.isEnabled()));
        type(field(d, "Name:"), "Procope");
        click(d.okButton);
        Properties p = record("stores/Paris/3");
        assertEquals("Procope", p.getProperty("name"));
        // Only the name changed, so the latitude string and the altitude of 1035 are written back
        // as they were.
        assertEquals("48.8529", p.getProperty("latitude"));
        assertEquals(1035f, Float.parseFloat(p.getProperty("altitude")));
        // Editing record 3 rewrites it in place; the free number 2 stays unused.
        assertFalse(Files.exists(stores.resolve("stores/Paris/2")));
        assertEquals("Procope", rows().get(2));
    }

    @Test
    void removeDeletesOneThenTwoLandmarks() throws Exception {
        openStore(1);
        select(0);
        clickLater(button(editor, "Remove"));
        confirm();
        assertFalse(Files.exists(stores.resolve("stores/Paris/0")));
        assertEquals(List.of("Louvre", "Le Procope"), rows());
        // Selects both remaining rows at once; the first removal moved them to rows 0 and 1.
        select(0, 1);
        clickLater(button(editor, "Remove"));
        confirm();
        assertFalse(Files.exists(stores.resolve("stores/Paris/1")));
        assertFalse(Files.exists(stores.resolve("stores/Paris/3")));
        assertEquals(List.of(), rows());
    }

    @Test
    void editDialogLaysOutLabelsBesideFieldsAndScrollsTheAddress() throws Exception {
        openStore(1);
        select(0);
        LMLandmarkEditDialog d = landmarkDialog("Edit");
        edt(() -> {
            JTabbedPane tabs = find(d, JTabbedPane.class, t -> true);
            // Tabs 1 and 2 each hold labelled fields.
            for (int tab = 1; tab <= 2; tab++) {
                tabs.setSelectedIndex(tab);
                // validate lays out the newly shown tab before its bounds are read.
                d.validate();
                JLabel label = find((Container)tabs.getSelectedComponent(), JLabel.class,
                                    l -> l.getLabelFor() != null);
                Rectangle l = label.getBounds();
                Rectangle f = label.getLabelFor().getBounds();
                // Each label keeps its preferred width and sits left of its field at the same y.
                // The field ends within 40 px of the tab's right edge, so it takes the width the
                // label leaves.
                assertEquals(label.getPreferredSize().width, l.width, "label at its width");
                assertTrue(l.x + l.width <= f.x && f.y == l.y, l + " beside " + f);
                assertTrue(f.x + f.width > tabs.getWidth() - 40, "field takes the spare width");
            }
            // After the loop tab 2 is selected, and its address sits in a scroll pane.
            JScrollPane address = find((Container)tabs.getSelectedComponent(), JScrollPane.class, s -> true);
            // The viewport is shorter than the address view, so the address scrolls rather than
            // growing the dialog.
            assertTrue(address.getViewport().getHeight() < address.getViewport().getView().getHeight());
            return null;
        });
        click(button(d, "Cancel"));
    }

    @Test
    void categoriesTabChangeIsStored() throws Exception {
        openStore(1);
        select(1);
        LMLandmarkEditDialog d = landmarkDialog("Edit");
        // The Louvre's record lists Museums and Sights, so both show checked and Food does not.
        assertTrue(category(d, "Museums").isSelected());
        assertTrue(category(d, "Sights").isSelected());
        assertFalse(category(d, "Food").isSelected());
        click(category(d, "Food"));
        click(d.okButton);
        Properties p = record("stores/Paris/1");
        // Written in the store's category order Sights, Museums, Food, not in the record's earlier
        // order Museums, Sights.
        assertEquals(List.of("Sights", "Museums", "Food"),
                     List.of(p.getProperty("category.0"), p.getProperty("category.1"),
                             p.getProperty("category.2")));
    }

    /**
     * Assigns to the Eiffel Tower (Sights) and the Louvre (Museums, Sights),
     * clicking Museums, greyed as on only one of them, so many times, and
     * returns the dialog still open.
     */
    JDialog assignMuseums(int clicks) throws Exception {
        openStore(1);
        select(0, 1);
        clickLater(button(editor, "Assign"));
        // The assign dialog is told apart from other dialogs by its title.
        JDialog d = window(JDialog.class, w -> "Select Categories".equals(w.getTitle()));
        JCheckBox museums = category(d, "Museums");
        assertTrue(museums.isSelected());
        assertEquals(Color.GRAY, find(d, JLabel.class, l -> "Museums".equals(l.getText())).getForeground());
        // Zero clicks keep Museums partial, one makes it checked for all, two uncheck it, as the
        // three tests below show.
        for (int i = 0; i < clicks; i++) {
            click(museums);
        }
        return d;
    }

    static List<String> categories(Properties p) {
        List<String> list = new ArrayList<String>();
        // Reads category.0, category.1 and so on, stopping at the first missing index.
        for (int i = 0; p.getProperty("category." + i) != null; i++) {
            list.add(p.getProperty("category." + i));
        }
        return list;
    }

    @Test
    void assignUntouchedKeepsAPartialCategory() throws Exception {
        // With no click, OK leaves each record's categories, and their order, as they were.
        click(button(assignMuseums(0), "OK"));
        assertEquals(List.of("Sights"), categories(record("stores/Paris/0")));
        assertEquals(List.of("Museums", "Sights"), categories(record("stores/Paris/1")));
    }

    @Test
    void assignCheckingGivesThePartialCategoryToAll() throws Exception {
        JDialog closed = assignMuseums(1); // Closing the window cancels.
        edt(() -> {
            // Sends the WINDOW_CLOSING event a title-bar close button would send; the checked
            // Museums must not be written.
            closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // Waits for the events the closing queued before the record is read.
        edt(() -> null);
        assertEquals(List.of("Sights"), categories(record("stores/Paris/0")));
        // A second dialog, with one click and then OK, gives Museums to both landmarks.
        click(button(assignMuseums(1), "OK"));
        // containsAll checks membership only, not order.
        assertTrue(categories(record("stores/Paris/0")).containsAll(List.of("Museums", "Sights")));
        assertTrue(categories(record("stores/Paris/1")).containsAll(List.of("Museums", "Sights")));
    }

    @Test
    void assignUncheckingTakesThePartialCategoryFromAll() throws Exception {
        // Two clicks go from partial to checked to unchecked, so OK takes Museums from the Louvre
        // as well, leaving both with only Sights.
        click(button(assignMuseums(2), "OK"));
        assertEquals(List.of("Sights"), categories(record("stores/Paris/0")));
        assertEquals(List.of("Sights"), categories(record("stores/Paris/1")));
    }
}
