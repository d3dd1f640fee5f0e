/*
 * Builds the landmark editor window and keeps its three parts in step. When built, the combo box
 * lists a LandmarkStore per store, with the default store first, and ends with a text item that
 * opens the store editor instead of a store. Choosing an item goes through storeChosen to open.
 * open points the landmarks panel at the store and builds a fresh category panel whose checkboxes
 * filter that panel. openStore records which store is shown, so choosing it again does nothing and
 * storeChosen can tell whether it survived the store editor.
 */
package com.oracle.lmeditor;

import com.oracle.lmeditor.util.LandmarkStore;
import com.sun.kvem.location.Landmark;
import com.sun.kvem.location.LocationBridge;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The landmark editor window: a store chooser, a category filter and the
 * landmarks of the open store.
 */
public class LMEditorDialog extends JDialog {

    /**
     * Text of the combo box's last item; choosing it opens the store editor rather than a store.
     */
    private static final String S_EDIT_STORES =
        ToolkitResources.getString("LOCATION_EXT_MANAGER.EDIT_STORES");

    private final JFrame owner;
    /**
     * Holds LandmarkStore items followed by the S_EDIT_STORES string, so its items are plain
     * Objects and storeChosen tells them apart with instanceof.
     */
    private final JComboBox stores = new JComboBox();
    private final JPanel filterPanel = new JPanel(new BorderLayout());
    private final LMLandmarksPanel landmarksPanel = new LMLandmarksPanel();
    private LMCategoriesPanel categoriesPanel;
    /**
     * The store shown now; storeChosen compares it by identity with the chosen item and with the
     * stores the store editor returns.
     */
    private LandmarkStore openStore;

    public LMEditorDialog(JFrame owner) {
        super(owner, ToolkitResources.getString("LOCATION_EXT_MANAGER.TITLE"));
        this.owner = owner;

        // The default store first, then the named ones, then the editor.
        Vector items = new Vector();
        // store(null) is the default store, whose toString gives the localized default name.
        items.add(store(null));
        String[] names = LocationBridge.getStoreNames();
        for (int i = 0; i < names.length; i++) {
            items.add(store(names[i]));
        }
        items.add(S_EDIT_STORES);
        stores.setModel(new DefaultComboBoxModel(items));
        // Fires for every selection, including ones made in code such as setSelectedIndex, so both
        // kinds of choice reach storeChosen.
        stores.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    storeChosen();
                }
            });

        JLabel label = new JLabel();
        ToolkitResources.setLocalizedText(label,
            ToolkitResources.getString("LOCATION_EXT_MANAGER.STORE"));
        label.setLabelFor(stores);
        JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
        north.add(label);
        north.add(stores);

        filterPanel.setBorder(BorderFactory.createTitledBorder(
            ToolkitResources.getString("LOCATION_EXT_MANAGER.FILTER")));
        // Width 180 fixes the filter column. Height 0 keeps the column from adding to the packed
        // height, since BorderLayout gives the WEST region the height of the center row anyway.
        filterPanel.setPreferredSize(new Dimension(180, 0));

        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(filterPanel, BorderLayout.WEST);
        getContentPane().add(landmarksPanel, BorderLayout.CENTER);
        // Opened before pack(), so the first category panel and its landmarks count towards the
        // packed size.
        open((LandmarkStore)items.get(0));
        // DISPOSE_ON_CLOSE makes closing fire windowClosed, which main relies on to dispose the
        // hidden owner frame.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Copies the store's categories into an array when the item is made, so a category panel built
     * from this item shows the categories of that moment.
     */
    private static LandmarkStore store(String name) {
        return new LandmarkStore(name, (String[])LocationBridge
            .getLandmarks(name).getCategories().toArray(new String[0]));
    }

    /** Opens the chosen store, or the store editor for the last item. */
    private void storeChosen() {
        Object item = stores.getSelectedItem();
        if (item instanceof LandmarkStore) {
            // Skipping the reopen keeps the current category filter when the open store is chosen
            // again.
            if (item != openStore) {
                open((LandmarkStore)item);
            }
            return;
        }
        // Closes the list before the modal store editor opens over it.
        stores.hidePopup();
        // Passes every item, the S_EDIT_STORES text included, as the store editor's starting list.
        Vector items = new Vector();
        for (int i = 0; i < stores.getItemCount(); i++) {
            items.add(stores.getItemAt(i));
        }
        Vector edited =
            LMStoreEditorDialog.openLMStoreEditorDialog(items, null, owner);
        // The open store stays open if it is still among the returned stores. If it was removed,
        // the first returned store opens; in the tests, removing Paris opens the default store.
        LandmarkStore chosen = edited.contains(openStore) ? openStore
            : (LandmarkStore)edited.get(0);
        // Puts the store-editor item back at the end so it can be chosen again.
        edited.add(item);
        stores.setModel(new DefaultComboBoxModel(edited));
        stores.setSelectedItem(chosen);
        open(chosen);
    }

    private void open(LandmarkStore store) {
        openStore = store;
        // null passes no category filter, so a newly opened store shows all its landmarks,
        // matching the new category panel with nothing checked.
        landmarksPanel.setLandmarkStore(store.getName(), null);
        // A new panel per store, since its rows are fixed to the categories given at construction.
        categoriesPanel = new LMCategoriesPanel(store.getCategories());
        categoriesPanel.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    String[] checked =
                        categoriesPanel.getSelectedCategories();
                    // An empty check list becomes null, so unchecking every row lifts the filter.
                    // An empty array would instead show only landmarks without a category.
                    landmarksPanel.setCategories(
                        checked.length > 0 ? checked : null);
                }
            });
        // removeAll drops the previous store's panel. revalidate and repaint are needed because
        // the filter panel is already showing when the store changes.
        filterPanel.removeAll();
        filterPanel.add(categoriesPanel, BorderLayout.CENTER);
        filterPanel.revalidate();
        filterPanel.repaint();
    }

    /** The host hands a landmark to the open store through this. */
    public void addExternalLandmark(Landmark landmark, String[] categories) {
        landmarksPanel.addExternalLandmark(landmark, categories);
    }

    public static void main(String[] args) {
        // Swing components are built on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // An invisible frame serves as owner and as parent for the store editor. It is
                    // disposed when the editor window closes, so no window stays open.
                    final JFrame owner = new JFrame();
                    LMEditorDialog editor = new LMEditorDialog(owner);
                    editor.addWindowListener(new WindowAdapter() {
                            public void windowClosed(WindowEvent e) {
                                owner.dispose();
                            }
                        });
                    editor.setVisible(true);
                }
            });
    }
}
