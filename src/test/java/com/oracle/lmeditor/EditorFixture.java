/*
 * Gives each test a fresh store folder holding a default store and a Paris store written as
 * property files, starts the editor on it through main(), and disposes every window afterwards.
 * Everything that touches Swing goes through edt, which runs a task on the event thread and waits
 * for its result. Clicks that open a modal dialog go through clickLater instead, and window then
 * polls until the dialog shows. find searches a component tree depth-first, and the helpers built
 * on it locate buttons, labelled fields and the editor's table by their text.
 */
package com.oracle.lmeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the editor through main() on a store folder written by hand, and
 * drives its windows as a user would.
 */
abstract class EditorFixture {

    /**
     * JUnit gives each test a new empty folder, so records written by one test never reach
     * another.
     */
    @TempDir
    Path stores;
    LMEditorDialog editor;
    JTable table;

    @BeforeEach
    void start() throws Exception {
        // A store folder holds a categories file, one name per line, and one property file per
        // landmark, named by its record number.
        write("default/categories", "Sights\nFood\n");
        write("default/0", "name=Home\nlatitude=60.17\nlongitude=24.94\n");
        write("stores/Paris/categories", "Sights\nMuseums\nFood\n");
        // Record 0 fills every field the details pane is checked for: description, altitude,
        // address entries and a category.
        write("stores/Paris/0", "name=Eiffel Tower\ndescription=Iron tower\n"
              + "latitude=48.8584\nlongitude=2.2945\naltitude=35\n"
              + "address.2=5 Avenue Anatole France\naddress.17=+33 892 70 12 39\n"
              + "category.0=Sights\n");
        // The Louvre lists Museums before Sights; the tests check when edits keep this order and
        // when they change it.
        write("stores/Paris/1", "name=Louvre\nlatitude=48.8606\nlongitude=2.3376\n"
              + "category.0=Museums\ncategory.1=Sights\n");
        // Record 2 was deleted.
        write("stores/Paris/3", "name=Le Procope\nlatitude=48.8529\nlongitude=2.3387\n"
              + "altitude=1035\ncategory.0=Food\n");
        // Set before main(), so the editor started next works on the temporary folder whose files
        // the tests read back.
        System.setProperty("landmark.stores", stores.toString());
        // main() only queues the window's creation on the event thread, so the next line waits for
        // the window to show.
        LMEditorDialog.main(new String[0]);
        editor = window(LMEditorDialog.class, w -> true);
        // The landmarks table is the first JTable in the editor's component tree.
        table = find(editor, JTable.class, t -> true);
    }

    @AfterEach
    void close() throws Exception {
        // Disposes every window, including dialogs left open by a failed test, so the next test's
        // window() lookups cannot find a stale one.
        edt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    void write(String path, String text) throws Exception {
        Files.createDirectories(stores.resolve(path).getParent());
        Files.writeString(stores.resolve(path), text);
    }

    /**
     * Loads a written record back as properties, so it can be compared field by field.
     */
    Properties record(String path) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(stores.resolve(path).toFile())) {
            p.load(in);
        }
        return p;
    }

    /**
     * Runs the task on the event thread and waits. future.get() returns the task's value or
     * rethrows what it threw inside an ExecutionException, so an assertion failing inside a task
     * still fails the test.
     */
    static <T> T edt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }

    /** Clicks a button that opens a modal dialog. */
    static void clickLater(JButton button) {
        // doClick runs on a later event, so the test thread is not held while the modal dialog
        // waits for input; window() then finds the dialog.
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * For clicks whose effects finish within the event thread. A click that opens a modal dialog
     * would block here, which is why clickLater exists.
     */
    static void click(AbstractButton button) throws Exception {
        edt(() -> {
            button.doClick();
            return null;
        });
        edt(() -> null); // Lets a closed modal dialog's caller go on.
    }

    static <T extends Window> T window(Class<T> type, Predicate<T> test) throws Exception {
        // Polls up to 200 times, 50 ms apart, giving a window about ten seconds to appear before
        // the test fails.
        for (int i = 0; i < 200; i++) {
            T found = edt(() -> {
                for (Window w : Window.getWindows()) {
                    // Only showing windows count, so a disposed dialog of the same type, or one
                    // not yet visible, is passed over.
                    if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
                        return type.cast(w);
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Depth-first, checking each component before its children; returns the first match, or null
     * if there is none.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container)c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JButton button(Container root, String text) {
        return find(root, JButton.class, b -> text.equals(b.getText()));
    }

    /** The text field that the label with this text is for. */
    static JTextField field(Container root, String label) {
        // Relies on each label being linked to its field with setLabelFor. If no label has this
        // text, find returns null and this line throws a NullPointerException.
        return (JTextField)find(root, JLabel.class, l -> label.equals(l.getText())).getLabelFor();
    }

    static void type(JTextField field, String text) throws Exception {
        edt(() -> {
            field.setText(text);
            return null;
        });
    }

    /** Answers Yes to the confirmation that is shown. */
    static void confirm() throws Exception {
        // The confirmation is taken to be the shown JDialog that holds a JOptionPane.
        JDialog d = window(JDialog.class, w -> find(w, JOptionPane.class, p -> true) != null);
        // Looks up the Yes button by the text the look and feel gives option panes.
        click(button(d, UIManager.getString("OptionPane.yesButtonText")));
    }

    void openStore(int index) throws Exception {
        edt(() -> {
            // Index 0 is the default store and 1 is Paris, the fixture's only named store.
            // setSelectedIndex fires the combo's action listener, which opens the store.
            find(editor, JComboBox.class, c -> true).setSelectedIndex(index);
            return null;
        });
    }

    void select(int... rows) throws Exception {
        edt(() -> {
            // Clears first, so the given rows, however many, become the whole selection.
            table.clearSelection();
            for (int row : rows) {
                table.addRowSelectionInterval(row, row);
            }
            return null;
        });
    }

    List<String> rows() throws Exception {
        return edt(() -> {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < table.getRowCount(); i++) {
                // Column 0 holds the landmark names.
                names.add((String)table.getValueAt(i, 0));
            }
            return names;
        });
    }

    /** Opens the landmark dialog with the editor's button of this text. */
    LMLandmarkEditDialog landmarkDialog(String buttonText) throws Exception {
        // Uses clickLater because the button opens a modal dialog.
        clickLater(button(editor, buttonText));
        return window(LMLandmarkEditDialog.class, w -> true);
    }
}
