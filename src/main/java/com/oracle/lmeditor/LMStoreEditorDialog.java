/*
 * Shows a modal dialog that lists landmark stores and lets the user append new stores or remove
 * stores that are not the default. The static opener copies the leading entries of the given
 * vector into a new vector, wraps it in the inner list model, shows the dialog and returns that
 * vector once the dialog is disposed, so the caller receives every add and remove. Clicks on Add,
 * Remove and Close all go to one private handler that branches on the event source. Selection
 * changes enable Remove only for non-default stores, and each add or remove also reports the store
 * name to LocationBridge.
 */
package com.oracle.lmeditor;

import com.oracle.lmeditor.util.GetStringDialog;
import com.oracle.lmeditor.util.LandmarkStore;
import com.sun.kvem.location.LocationBridge;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LMStoreEditorDialog extends JDialog {

    
    /**
     * Built by the four-argument constructor before initComponents, because the JList is created
     * directly on this model.
     */
    private LMStoresListModel model = null;
    private JButton btnAdd;
    private JButton btnClose;
    private JButton btnRemove;
    private JPanel dialogControlsPanel;
    private JLabel lblStoresList;
    private JList lstStores;
    private JPanel mainPanel;
    private JScrollPane scrollStores;
    private JPanel storesControlsPanel;
    
    /**
     * Sets only the parent and modality; the public path always goes through the four-argument
     * constructor so the model exists before components are built.
     */
    private LMStoreEditorDialog(JFrame parent, boolean modal) {
        super(parent, modal);
    }

    private LMStoreEditorDialog(Vector data, Object storesManager, JFrame parent, boolean modal) {
        this(parent, modal);
        model = new LMStoresListModel(data, storesManager);
        initComponents();
    }

    /**
     * Because the dialog is modal, setVisible blocks until dispose runs, so the returned vector
     * already holds the user's edits. The model changes this vector in place. With three stores,
     * the first two are copied. With an empty list the count is -1, the loop never runs, and an
     * empty vector is edited.
     */
    public static Vector openLMStoreEditorDialog(Vector storeList, Object storesManager, JFrame parent) {
        // Clone all stores except the last one, and open the clone to be edited.
        Vector clone = cloneData(storeList, storeList.size()-1);
        LMStoreEditorDialog dialog = new LMStoreEditorDialog(clone, storesManager, parent, true);
        dialog.setLocationRelativeTo(parent);
        dialog.setTitle(ToolkitResources.getString("LOCATION_EXT.LMS_STORE_EDITOR_DIALOG_TITLE"));
        dialog.setVisible(true);
        return clone;
    }

    /**
     * ignoreLast is the number of leading elements copied. The copy is a new Vector, but it holds
     * the same store objects, so a rename through the model also changes the caller's stores.
     */
    private static Vector cloneData(Vector data, int ignoreLast) {
        Vector clone = new Vector();
        for (int x = 0; x < ignoreLast; x++)
            clone.add(data.get(x));
        return clone;
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {
        mainPanel = new JPanel();
        lblStoresList = new JLabel();
        scrollStores = new JScrollPane();
        // Because the list reads from the model, each model update() redraws it.
        lstStores = new JList(model);
        lstStores.setToolTipText( ToolkitResources.getString("LOCATION_EXT.LMS_STORES_LIST_TOOLTIP") );
        lstStores.setCellRenderer( new StoreCellRenderer() );
        // Row 0 is selected before the selection listener is added below, so lstStoresValueChanged
        // does not run for it, and Remove keeps its initial disabled state until the selection
        // changes.
        lstStores.setSelectedIndex(0);
        storesControlsPanel = new JPanel();
        btnAdd = new JButton();
        btnRemove = new JButton();
        dialogControlsPanel = new JPanel();
        btnClose = new JButton();

        // Closing the window disposes the dialog, which ends the blocking setVisible call in
        // openLMStoreEditorDialog.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Main Panel...
        mainPanel.setLayout(new BorderLayout(8, 8));
        mainPanel.setBorder(new EmptyBorder(new Insets(8, 8, 8, 8)));
        mainPanel.setPreferredSize(new Dimension(300, 300));
        lblStoresList.setText(ToolkitResources.getString("LOCATION_EXT.LMS_LANDMARK_STORES"));
        mainPanel.add(lblStoresList, BorderLayout.NORTH);

        // Stores List Panel...
        scrollStores.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        lstStores.setBorder(new EtchedBorder());
        // The remove path and the selection listener both assume a single selected index.
        lstStores.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstStores.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                lstStoresValueChanged(e);
            }
        });

        scrollStores.setViewportView(lstStores);
        mainPanel.add(scrollStores, BorderLayout.CENTER);

        // Stores Controls Panel...
        storesControlsPanel.setLayout(new GridBagLayout());
        storesControlsPanel.setBorder(new EmptyBorder(new Insets(1, 4, 1, 1)));

        // btnAdd:
        ToolkitResources.setLocalizedText(btnAdd, ToolkitResources.getString("LOCATION_EXT.LMS_BTN_ADD"));
        btnAdd.setToolTipText( ToolkitResources.getString("LOCATION_EXT.LMS_BTN_ADD_STORE_TOOLTIP") );
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                LMStoreEditorDialog.this.actionPerformed(e);
            }
        });
        GridBagConstraints gbc = new GridBagConstraints();
        // Add sits in row 0. ipadx widens it by 20 pixels, and the horizontal fill makes Remove
        // match its width.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.ipadx = 20;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0,0,5,0); // top, left, bottom, right
        storesControlsPanel.add(btnAdd, gbc);

        // btnRemove:
        ToolkitResources.setLocalizedText(btnRemove, ToolkitResources.getString("LOCATION_EXT.LMS_BTN_REMOVE"));
        // Only the selection listener enables Remove, and only for a store that is not the
        // default.
        btnRemove.setEnabled(false);
        btnRemove.setToolTipText( ToolkitResources.getString("LOCATION_EXT.LMS_BTN_REMOVE_STORE_TOOLTIP") );
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                LMStoreEditorDialog.this.actionPerformed(e);
            }
        });
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Row 1 is left empty. weighty 1.0 lets Remove's cell take the spare height, and the NORTH
        // anchor keeps the button at the top, just under Add.
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(5,0,0,0); // top, left, bottom, right
        storesControlsPanel.add(btnRemove, gbc);

        // Add everything to main panel...
        mainPanel.add(storesControlsPanel, BorderLayout.EAST);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // dialogControlsPanel:
        dialogControlsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        dialogControlsPanel.setBorder(new EmptyBorder(new Insets(4, 8, 8, 8)));
        
        ToolkitResources.setLocalizedText(btnClose, ToolkitResources.getString("LOCATION_EXT.LMS_BTN_CLOSE"));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                LMStoreEditorDialog.this.actionPerformed(e);
            }
        });
        dialogControlsPanel.add(btnClose);
        getContentPane().add(dialogControlsPanel, BorderLayout.SOUTH);

        // Escape closes the dialog.
        AbstractAction escAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        // This binding is made on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape
        // works whichever child has focus. The action object also serves as its own key in the
        // action map.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escAction);
        getRootPane().getActionMap().put(escAction, escAction);
        // Runs last, so the size comes from the finished layout and the 300x300 preferred size of
        // the main panel.
        pack();
    }

    /**
     * getSelectedIndex returns -1 when the list has no selection, for example after clearSelection
     * in the remove path.
     */
    private void lstStoresValueChanged(ListSelectionEvent e) {
        final int index = lstStores.getSelectedIndex();
        if (index < 0) { // Nothing selected.
            btnRemove.setEnabled(false);
            return;
        }
        final LandmarkStore store = (LandmarkStore)model.getElementAt(index);
        btnRemove.setEnabled( !store.isDefault() );
    }

    /**
     * One handler serves all three buttons and compares the source by identity against each button
     * field.
     */
    private void actionPerformed(ActionEvent e) {
        final Object source = e.getSource();
        if ( source == btnAdd ){ // Add New Store.
            // The prompt is placed at the dialog's centre. For example, a dialog at (100, 50)
            // sized 300x340 gives the point (250, 220). The current store names are passed along
            // with the prompt.
            String newStoreName = GetStringDialog.open(
                ToolkitResources.getString("LOCATION_EXT.LMS_NEW_STORE_NAME"),
                ToolkitResources.getString("LOCATION_EXT.LMS_NEW_STORE_TITLE"),
                ToolkitResources.getString("LOCATION_EXT.LMS_SUGGESTED_STORE_NAME"),
                ToolkitResources.getString("LOCATION_EXT.LMS_NEW_STORE_NAME_TOOLTIP"),
                new Point((int)(getLocationOnScreen().getX() + (getWidth()/2)), (int)(getLocationOnScreen().getY() + (getHeight()/2))),
                getStringsInList(lstStores),
                this);
            // A null result becomes empty, and the name is trimmed, so "  Home " turns into "Home"
            // while a blank entry adds nothing.
            newStoreName = (newStoreName==null)?"":newStoreName.trim();
            if (newStoreName.length() > 0){
                final LandmarkStore newStore = new LandmarkStore(newStoreName, new String[]{});
                // Passing getSize() as the index appends the store at the end. addElement, by
                // contrast, would insert it at the front.
                model.addElementAt(model.getSize(), newStore); // Append.
                LocationBridge.addStoreName(newStore.getName());
            }
        }
        else if ( source == btnRemove ){ // Remove selected store.
            final int ans = JOptionPane.showConfirmDialog(null,
                ToolkitResources.getString("LOCATION_EXT.LMS_STORE_REMOVE"),
                ToolkitResources.getString("LOCATION_EXT.LMS_REMOVE_STORE_TITLE"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if ( JOptionPane.YES_OPTION == ans ) { // "yes" -- Remove selected store.
                final int index = lstStores.getSelectedIndex();
                // The store is fetched before removal so its name can still be reported afterward.
                final LandmarkStore store = (LandmarkStore)model.getElementAt(index);
                model.removeElementAt(index);
                // Selection moves to the previous row, or stays at row 0. Clearing it first fires
                // the listener even at row 0, so Remove is re-enabled or disabled for the new row.
                lstStores.clearSelection();
                lstStores.setSelectedIndex((index==0)?0:index-1);
                LocationBridge.removeStoreName(store.getName());
            }
        }
        else if ( source == btnClose ){
            dispose();
        }
    }

    /**
     * The array has one slot per model row. A row that is not a LandmarkStore leaves a null in its
     * slot.
     */
    private String[] getStringsInList(JList list) {
        Object listElem = null;
        final ListModel lm = list.getModel();
        final String[] storeNames = new String[lm.getSize()];
        for (int x=0; x<lm.getSize(); x++) {
            listElem = lm.getElementAt(x);
            if (listElem instanceof LandmarkStore){
                storeNames[x] = ((LandmarkStore)listElem).getName();
            }
        }
        return storeNames;
    }

    
    /**
     * Wraps the vector it is given without copying it, so every change here is visible to the
     * vector that openLMStoreEditorDialog returns. storesManager is only stored.
     */
    class LMStoresListModel extends AbstractListModel {

    //  Vector of LandmarkStore objects:
        Vector data = null;
        Object storesManager = null;

        LMStoresListModel(Vector data, Object storesManager){
            this.data = data;
            this.storesManager = storesManager;
        }

        /**
         * Each mutator below calls this so the JList redraws the whole range after any change.
         */
        void update(){
            this.fireContentsChanged(this, 0, getSize());
        }

        public int getSize(){
            return data.size();
        }

        public Object getElementAt(int index){
            return data.get(index);
        }

        /**
         * Indices at or past the end are ignored silently. A negative index reaches Vector.remove,
         * which throws.
         */
        public void removeElementAt(int index){
            if (getSize() > index){
                data.remove(index);
                update();
            }
        }

        /**
         * Renames the store object in place, so the change also reaches the caller's original
         * store.
         */
        public void renameElementAt(int index, String newName){
            final LandmarkStore store = (LandmarkStore)data.get(index);
            store.rename(newName);
            update();
        }

        /**
         * Inserts at the front, unlike addElementAt, which the Add button uses with the end index.
         */
        public void addElement(Object obj){
            data.add(0, obj);
            update();
        }
        
        public void addElementAt(int index, Object obj){
            data.add(index, obj);
            update();
        }

    }

    class StoreCellRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(
            JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        
            // The superclass call applies the selection colours, border and focus state. The label
            // text is then replaced with the store's toString.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            setText(value.toString());
            return this;
        }
    }
}
