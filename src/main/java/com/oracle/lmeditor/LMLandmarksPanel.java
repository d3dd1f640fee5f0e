package com.oracle.lmeditor;

import com.sun.kvem.location.AddressInfo;
import com.sun.kvem.location.Landmark;
import com.sun.kvem.location.LandmarkDB;
import com.sun.kvem.location.LocationBridge;
import com.sun.kvem.location.QualifiedCoordinates;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import org.apache.log4j.Logger;

public class LMLandmarksPanel extends JPanel {


    private static final String REMOVE =
	ToolkitResources
	.getString("LOCATION_EXT_MANAGER.REMOVE");
    private static final String ARE_YOU_SURE =
	ToolkitResources
	.getString("ARE_YOU_SURE");
    private static final String ARE_YOU_SURE_LMARKS =
	ToolkitResources
	.getString("LOCATION_EXT_MANAGER.RM_SELECTED_LMARKS");

    private static final String S_ADDRESS =
	ToolkitResources.getString("LOCATION_EXT_MANAGER.ADDRESS");
    private static final String S_DESCRIPTION =
	ToolkitResources.getString
            ("LOCATION_EXT_MANAGER.DESCRIPTION_VIEW_AREA");
    private static final String S_COORDINATES =
	ToolkitResources.getString
            ("LOCATION_EXT_MANAGER.COORDINATES");
    private static final String S_CATEGORIES =
	ToolkitResources
	.getString("LOCATION_EXT_MANAGER.CATEGORIES");
    private static final String S_ADDITIONALINFO =
	ToolkitResources.getString("LOCATION_EXT_MANAGER.ADDITIONALINFO");
    private static final String S_LATITUDE =
	ToolkitResources.getString("LOCATION_EXT_MANAGER.LATITUDE_VIEW_AREA");
    private static final String S_LONGITUDE =
	ToolkitResources.getString("LOCATION_EXT_MANAGER.LONGITUDE_VIEW_AREA");
    private static final String S_ALTITUDE =
	ToolkitResources.getString("LOCATION_EXT_MANAGER.ALTITUDE_VIEW_AREA");
    private static final String S_HORIZONTAL_ACCURACY =
        ToolkitResources.getString(
	    "LOCATION_EXT_MANAGER.HORIZONTAL_ACCURACY_VIEW_AREA");
    private static final String S_VERTICAL_ACCURACY =
        ToolkitResources.getString(
	    "LOCATION_EXT_MANAGER.VERTICAL_ACCURACY_VIEW_AREA");
    private static final String S_SELECT_LANDMARK =
	ToolkitResources.getString("LOCATION_EXT_MANAGER.SELECT_LANDMARK");

    // Tooltips.
    private static final String S_LANDMARK_LIST =
	ToolkitResources.getString("LOCATION_EXT_MANAGER.LANDMARK_LIST");
    private static final String S_DETAILS_PANEL_TOOLTIP =
	ToolkitResources.getString("LOCATION_EXT_MANAGER.DETAILS_PANEL_TOOLTIP");

    // all other optional fields
    private static final String[] otherFieldNames = {
	ToolkitResources
	.getString("LOCATION_EXT_MANAGER.COUNTY_VIEW_AREA"),
	ToolkitResources
	.getString("LOCATION_EXT_MANAGER.COUNTRY_CODE_VIEW_AREA"),
	ToolkitResources.getString
	("LOCATION_EXT_MANAGER.BUILDING_NAME_VIEW_AREA"),
	ToolkitResources.getString
	("LOCATION_EXT_MANAGER.BUILDING_FLOOR_VIEW_AREA"),
	ToolkitResources
	.getString("LOCATION_EXT_MANAGER.BUILDING_ROOM_VIEW_AREA"),
	ToolkitResources
	.getString("LOCATION_EXT_MANAGER.BUILDING_ZONE_VIEW_AREA"),
	ToolkitResources
	.getString("LOCATION_EXT_MANAGER.CROSSING_VIEW_AREA"),
	ToolkitResources
	.getString("LOCATION_EXT_MANAGER.CROSSING_2_VIEW_AREA"),
	ToolkitResources
	.getString("LOCATION_EXT_MANAGER.PHONE_NUMBER_VIEW_AREA"),
	ToolkitResources
	.getString("LOCATION_EXT_MANAGER.URL_VIEW_AREA")
    };

    /**
     * a lonely lmk listener
     */
    private ButtonsActionListener commonButtonListener = new ButtonsActionListener();

    /**
     * Controls.
     */
    private final JButton addButton =
	createButton("ADD", "LOCATION_EXT_MANAGER.ADD_LANDMARK");
    private final JButton editButton =
	createButton("EDIT", "LOCATION_EXT_MANAGER.EDIT_LANDMARK");
    private final JButton removeButton =
	createButton("REMOVE", "LOCATION_EXT_MANAGER.REMOVE_LANDMARKS");
    private final JButton assignButton =
        createButton("LOCATION_EXT_MANAGER.ASSIGN",
	    "LOCATION_EXT_MANAGER.ASSIGN_HELP");
    private static final String S_SELECTCATEGORIES =
	ToolkitResources.getString("LOCATION_EXT_MANAGER.SELECT_CATEGORIES");

    /**
     * The name of the store to use.
     */
    private String storeName;

    /**
     * The landmarks in the store limited to the proper valuse of the
     * allowed categories.
     */
    private List<Landmark> landmarks;

    /**
     * The allowed categories of the landmarks. A null value means that
     * all landmarks are allowed. An empty set is interpreted as the
     * empty string being the only allowed category.
     */
    private Set<String> categories;

    /**
     * A flag telling if the assignDialog was canceled.
     */
    private boolean assignDialogCanceled;



    private static final String[] columnNames = {
	ToolkitResources.getString("LOCATION_EXT_MANAGER.NAME_COLUMN"),
	ToolkitResources
        .getString("LOCATION_EXT_MANAGER.DESCRIPTION_COLUMN"),
    };
    private LandmarksModel landmarksModel;
    private JTable landmarksTable;
    private JPanel detailsPanel;

    // AddressInfo field ids shown in the address section.
    private static final int[] addressFields = {
    1,
    2,
    9,
    4,
    3,
    6,
    7
    };

    // AddressInfo field ids shown as additional information, in the
    // order of otherFieldNames.
    private static final int[] otherFields =
    {
	5,
	8,
	10,
	11,
	12,
	13,
	14,
	15,
	17,
	16
    };


    private static final String NEW_LINE =
	System.getProperty("line.separator");

    // Common values.
    private static final String[] EMPTY_CATEGORIES = new String[0];
    private static final StyledDocument EMPTY_DOCUMENT =
	new DefaultStyledDocument();

    // Prototype landmark used as the template for new landmarks.
    private static final Landmark PROTOTYPE_LANDMARK =
	new Landmark("", null,
		     new QualifiedCoordinates(0.0, 0.0, Float.NaN,
				     Float.NaN, Float.NaN), null);

    private static Logger logger = Logger.getLogger(LMLandmarksPanel.class);

    // The details panel.
    private final JTextPane landmarkDetails = new JTextPane() {

            final private Dimension PREFERRED_DIMENSION =
		new Dimension(560, 200);

            public boolean getScrollableTracksViewportWidth() {
                return false;
            }

            public Dimension getPreferredScrollableViewportSize() {
                return PREFERRED_DIMENSION;
            }

        };

    /**
     * Adds an externally created landmark with the given categories
     * to the store.
     */
    void addExternalLandmark(Landmark landmark, String[] categories) {

	// Without an open store the landmark is neither stored nor shown.
	if (LocationBridge.getLandmarks(storeName) == null) {
	    // No store opened.
	    return;
	}

	landmark.setCategories(categories);

	// The store returns the record id used later for updates and deletes.
	landmark.setRecordId(
	    LocationBridge.addLandmarkToStore(landmark.serialize(), storeName));

	// Accept according to categories.
	if (acceptLandmark(landmark, this.categories)) {
	    landmarksModel.add(landmark);
	    // Selects the new last row; the model appended it to the same list as landmarks.
	    selectTableRow(landmarks.size() - 1);
	}

    }

    public LMLandmarksPanel() {
        super(new BorderLayout());

	Border border = BorderFactory.createEmptyBorder();

	// Create table and model.
	landmarksModel = new LandmarksModel();
	landmarksTable = new JTable(landmarksModel);
        landmarksTable.setPreferredScrollableViewportSize(
	    new Dimension(560, 200));
	landmarksTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	landmarksTable.setToolTipText(S_LANDMARK_LIST);
	TableColumnModel tcm = landmarksTable.getColumnModel();
	tcm.getColumn(0).setPreferredWidth(400);
	tcm.getColumn(1).setPreferredWidth(1000);
	landmarksTable.getSelectionModel().
	    addListSelectionListener(new ListSelectionListener() {

		    private int lastSelectedRow = -1;

		    public void valueChanged(ListSelectionEvent e) {
			updateButtons();

			// Update the details view if necessary.
			int selectedRow = landmarksTable.getSelectedRow();
			// Details are rebuilt only when the lead selected row changes, not on every selection
			// event such as extending a range.
			if (selectedRow != lastSelectedRow) {
			    updateDetails();
			    lastSelectedRow = selectedRow;
			}
		    }

		});

        //Create a scroll pane and add the table to it.
        JScrollPane tableScroll = new JScrollPane(landmarksTable);

	// Buttons.
        addButton.addActionListener(commonButtonListener);
	editButton.addActionListener(commonButtonListener);
	removeButton.addActionListener(commonButtonListener);
	assignButton.addActionListener(commonButtonListener);

	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttonPanel.add(addButton);
	buttonPanel.add(editButton);
	buttonPanel.add(removeButton);
	buttonPanel.add(assignButton);
	JPanel p = new JPanel(new BorderLayout());
	p.add(buttonPanel, BorderLayout.EAST);

	// A list panel.
	JPanel listPanel = new JPanel(new BorderLayout());
	listPanel.add(tableScroll, BorderLayout.CENTER);
	listPanel.add(p, BorderLayout.SOUTH);
	listPanel.setMinimumSize(new Dimension(listPanel.getMinimumSize().width,
					       150));

	landmarkDetails.setEditable(false);
	landmarkDetails.setMinimumSize(
		new Dimension(landmarkDetails.getMinimumSize().width, 100));
        JScrollPane detailsScroll = new JScrollPane(landmarkDetails,
						    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
						    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	detailsScroll.setBorder(border);
	detailsScroll.getViewport().setBackground(Color.WHITE);

	// Create the details panel.
	final JLabel placeholderLabel =
	    new JLabel(S_SELECT_LANDMARK, JLabel.CENTER);
	JPanel lblDetailsPanel = new JPanel(new BorderLayout());
	lblDetailsPanel.add(placeholderLabel, BorderLayout.CENTER);
	lblDetailsPanel.add(new JSeparator(), BorderLayout.SOUTH);
	detailsPanel = new JPanel(new CardLayout());
	detailsPanel.setToolTipText(S_DETAILS_PANEL_TOOLTIP);
	detailsPanel.add(lblDetailsPanel, "LBL");
	detailsPanel.add(detailsScroll, "LMK");

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
					      listPanel, detailsPanel);
	splitPane.setBorder(border);
	add(splitPane, BorderLayout.CENTER);

	// Just to set the buttons right.
	setLandmarkStore(null, null);

    }

    /**
     * Selects the landmark store to edit, and sets the allowed
     * categories. This causes a dump of the selection and a reset of
     * the store landmarks and details.
     * @param name The name of a store to set as the content of the
     * table, or null if no store is to be used
     * @param categoryArray The list of the allowed categories for the
     * landmarks in the store. A null value means that all landmarks
     * are allowed. An empty array is interpreted as the empty string
     * being the only allowed category.
     */
    public void setLandmarkStore(String name, String[] categoryArray) {

	// Convert categories to a set.
	HashSet categories = null;
	if (categoryArray != null) {
	    categories = new HashSet(Arrays.asList(categoryArray));
	}

	// Get the store in the correct order.
	LandmarkDB db = LocationBridge.getLandmarks(name);
	storeName = name;
	// landmarks stays null with no open store; the model then shows zero rows, and add/edit/assign
	// return early because the store lookup fails.
	landmarks = db != null ? filterDatabase(db, categories) : null;
	this.categories = categories;
	landmarksModel.setLandmarks(landmarks);

	// Buttons...
	updateButtons();

	// ... and details.
	updateDetails();

    }

    /**
     * Sets the allowed categories of the landmarks. If a landmark is
     * selected
     * before the setting it will remain selected afterwards if
     * possible. The table and details panels are updated accordingly.
     * @param categoriesIn The list of the allowed categories for the
     * landmarks in the store. A null value means that all landmarks
     * are allowed. An empty array is interpreted as the empty string
     * being the only allowed category.
     */
    public void setCategories(String[] categoriesIn) {

	// Convert categories to a set.
	HashSet categories = null;
	if (categoriesIn != null) {
	    categories = new HashSet(Arrays.asList(categoriesIn));
	}

	// Store selection.
	Set previouslySelected = new HashSet();
	// Selection is remembered by record id, since row indices change once the list is re-filtered.
	int[] selected = landmarksTable.getSelectedRows();
	for (int i = 0; i < selected.length; i++) {
	    Landmark l = landmarks.get(selected[i]);
	    previouslySelected.add(new Integer(l.getRecordId()));
	}

	LandmarkDB db = LocationBridge.getLandmarks(storeName);
	landmarks = db != null ? filterDatabase(db, categories) : null;

	this.categories = categories;
	landmarksModel.setLandmarks(landmarks);

	// Restore selection, limited to the visible category set.
	if (landmarks != null) {
	    ListSelectionModel selectionModel = landmarksTable.getSelectionModel();
	    Iterator it = landmarks.iterator();
	    // Batches the selection additions into one adjusting sequence so listeners can treat them
	    // as a single change.
	    selectionModel.setValueIsAdjusting(true);
	    for (int i = 0; it.hasNext(); ++i) {
		Landmark l = (Landmark)it.next();
		if (previouslySelected.contains(new Integer(l.getRecordId()))) {
		    selectionModel.addSelectionInterval(i, i);
		}
	    }
	    selectionModel.setValueIsAdjusting(false);
	}

	// Buttons...
	updateButtons();

	// ... and details.
	updateDetails();

    }

    public void updateButtons() {

	// Compute number of selected rows.
	int selectedRowCount = landmarksTable.getSelectedRowCount();

	LandmarkDB landmarkDB = LocationBridge.getLandmarks(storeName);

	// Update button state.
	addButton.setEnabled(landmarkDB != null);
	editButton.setEnabled(selectedRowCount == 1);
	removeButton.setEnabled(selectedRowCount >= 1);
	// Assign needs at least one category in the store, otherwise the dialog would have nothing to
	// offer.
	assignButton.setEnabled(landmarkDB != null &&
				selectedRowCount > 0 &&
				landmarkDB.getCategories().size() > 0);

    }

    public void updateDetails() {

	// Update details.
	int row = landmarksTable.getSelectedRow();
	// The row indexes the filtered list, which is the one the table model shows.
	if (row >= 0) { // Landmark selected
	    Landmark mark = landmarks.get(row);
	    landmarkDetails.setDocument(createLandmarkDocument(mark));
	    ((CardLayout)detailsPanel.getLayout()).show(detailsPanel, "LMK");
	} else { // Landmark not selected
	    ((CardLayout)detailsPanel.getLayout()).show(detailsPanel, "LBL");
	    // The shared empty document keeps the detail pane blank while the placeholder card is
	    // visible.
	    landmarkDetails.setDocument(EMPTY_DOCUMENT);
	}
	landmarkDetails.setToolTipText(S_DETAILS_PANEL_TOOLTIP);

    }

    /**
     * Returns true if landmark is accepted by the allowed categories.
     */
    private boolean acceptCategories(String[] lmCategories, Set categories) {
	// A null set accepts every landmark; an empty set accepts only those with no category.
	if (categories == null) {
	    return true;
	} else if (lmCategories == null || lmCategories.length == 0) {
	    return categories.size() == 0 || categories.contains("");
	} else {
	    for (int i = 0; i < lmCategories.length; ++i) {
		if (categories.contains(lmCategories[i])) {
		    return true;
		}
	    }
	    return false;
	}
    }

    /**
     * Returns true if landmark is accepted by the allowed categories.
     */
    private boolean acceptLandmark(Landmark l, Set categories) {
	return acceptCategories(l.getCategories(), categories);
    }

    /**
     * Returns the filtered list of landmarks in the specified store.
     */
    private List filterDatabase(LandmarkDB db, Set categories) {

	List filtered = new ArrayList();

	Enumeration landmarksVector = db.getLandmarks();
	int idx = 0;
	while (landmarksVector.hasMoreElements()) {
	    byte [] data = (byte []) landmarksVector.nextElement();

	    // A null slot produces no landmark but still consumes an index.
	    if(data== null) {
		idx++;
		continue;
	    }

	    Landmark l = new Landmark(data);

	    // The record id is the index within the store, not the
	    // index into the filtered list.
	    l.setRecordId(idx);
	    if (acceptLandmark(l, categories)) {
		filtered.add(l);
	    }
	    idx++;

	}

	return filtered;

    }

    /**
     * Returns the states form the selected landmarks and the
     * specified categories. The states are 0 for no occurence, 1 for
     * all occurences and 2 for some occurences. THE INDEX OF THE
     * STATES AND THE HASHMAP ARE THE SAME!
     */
    private int[] getStates(HashMap categories) {

	int catCount = categories.size();

	// Get the number of times each category is found.
	int[] occurences = new int[catCount];
	for (int i = 0; i < catCount; i++) {
	    occurences[i] = 0;
	}
	int[] selRows = landmarksTable.getSelectedRows();
	for (int j = 0, selCount = selRows.length; j < selCount; j++) {
	    String[] lc = landmarks.get(selRows[j]).
		getCategories();
	    // Assumes every selected landmark has a non-null categories array.
	    for (int k = 0, cc = lc.length; k < cc; k++) {
		Integer i = (Integer)(categories.get(lc[k]));
		if (i != null) {
		    ++occurences[i.intValue()];
		}
	    }
	}

	// Interpret.
	int[] states = new int[catCount];
	for (int i = 0; i < catCount; i++) {
	    if (occurences[i] == 0) {
		states[i] = 0;
	    } else if (occurences[i] < selRows.length) {
		states[i] = 2;
	    } else {
		states[i] = 1;
	    }
	}

	return states;

    }

    /**
     * Returns new categories according to the state set. THE INDEX OF
     * THE STATES AND THE HASHMAP ARE THE SAME!
     */
    private String[] getNewCategories(HashMap allCategories,
				      String[] oldCategories, int[] states) {

	// Add new.
	int catCount = allCategories.size();
	ArrayList cats = new ArrayList(catCount);
	Set catSet = allCategories.entrySet();
	Iterator it = catSet.iterator();
	while(it.hasNext()) {
	    Map.Entry e = (Map.Entry)it.next();
	    if (states[((Integer)e.getValue()).intValue()] == 1) {
		cats.add(e.getKey());
	    }
	}

	// Add old.
	for (int i = 0; i < oldCategories.length; i++) {
	    Integer idx = (Integer)(allCategories.get(oldCategories[i]));
	    if (idx != null && states[idx.intValue()] == 2) {
		cats.add(oldCategories[i]);
	    }
	}

	// Passing the shared empty array lets toArray allocate a correctly sized String array; the
	// empty array itself is never written to.
	return (String[])cats.toArray(EMPTY_CATEGORIES);

    }

    /**
     * Opens a modal dialog to assign categories to all selected rows, then writes each changed
     * landmark back to the store and re-filters it against the allowed categories.
     */
    private void assignBtnAction() {

	LandmarkDB landmarkDB = LocationBridge.getLandmarks(storeName);
	if(landmarkDB == null)
	    return;

	String[] lCategories =  (String[])(landmarkDB.getCategories().toArray(EMPTY_CATEGORIES));

	// Map the categories to numbers.
	HashMap categories = new HashMap(lCategories.length);
	for (int i = 0, cc = lCategories.length; i < cc; i++) {
	    categories.put(lCategories[i], new Integer(i));
	}

	// Compute the states.
	int[] states = getStates(categories);

	// Create the dialog.
        final JDialog categoriesDialog =
	    new JDialog((JDialog)getTopLevelAncestor(),
			S_SELECTCATEGORIES, true);
	LMCategoriesPanel categoriesPanel = new LMCategoriesPanel(lCategories);
	categoriesPanel.setPreferredSize(new Dimension(200, 200));
	categoriesPanel.setStates(states);
        JButton okButton = createButton("OK", null);
        final JButton cancelButton = createButton("CANCEL", null);
        ActionListener buttonListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    assignDialogCanceled = (e.getSource() == cancelButton);
                    categoriesDialog.setVisible(false);
                }
            };
        okButton.addActionListener(buttonListener);
        cancelButton.addActionListener(buttonListener);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);


	Container c = categoriesDialog.getContentPane();
        c.setLayout(new BorderLayout());
        c.add(categoriesPanel, BorderLayout.CENTER);
	c.add(buttonPanel, BorderLayout.SOUTH);
	categoriesDialog.getRootPane().setDefaultButton(okButton);
	categoriesDialog.pack();

	// Cancel using Escape.
	AbstractAction escapeCancelAction = new AbstractAction() {
		public void actionPerformed(ActionEvent evt) {
		    categoriesDialog.setVisible(false);
		}
	    };
	categoriesDialog.getRootPane()
	    .getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
	    .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		 escapeCancelAction);
	categoriesDialog.getRootPane().getActionMap()
	    .put(escapeCancelAction, escapeCancelAction);

	// Bring up the dialog. Only OK clears the flag, so Escape and closing the window cancel.
	assignDialogCanceled = true;
	// The dialog is modal, so this call blocks until OK, Cancel or Escape hides it.
	categoriesDialog.setVisible(true);

	// Update necessary landmarks.
	if (assignDialogCanceled)
	    return;

	// Nothing is written when the user made no change, even after OK.
	if ( ! categoriesPanel.isModified())
	    return;

	int[] newStates = categoriesPanel.getStates();

	int selIdx = landmarksTable.getSelectedRow();
	int[] selRows = landmarksTable.getSelectedRows();
	Arrays.sort(selRows);
	// Rows are walked from the highest index down so that removing a row from the model does not
	// shift the indices of rows still to be processed.
	for (int i = selRows.length - 1; i >= 0; --i) {
	    int idx = selRows[i];
	    Landmark l = landmarks.get(idx);
	    // Update and store.
	    String[] newCats =
		getNewCategories(categories, l.getCategories(), newStates);
	    l.setCategories(newCats);
	    LocationBridge.updateLandmarkInStore(storeName, l.getRecordId(),
						 l.serialize());
	    // Use the new categories to filter the landmark.
	    if (acceptCategories(newCats, this.categories)) {
		// A landmark that stays visible keeps its row, so the old single selection needs no
		// restoring; -1 marks that case.
		if (selIdx == idx) {
		    selIdx = -1;
		}
		landmarksModel.set(idx, l);
	    } else {
		landmarksModel.remove(idx);
	    }
	}
	// The originally selected row was filtered out; select the row now at that position, or the
	// last row if the list got shorter, e.g. row 5 in a list now of size 3 becomes row 2.
	if (selIdx != -1) {
	    int size = landmarks.size();
	    selIdx = selIdx < size ? selIdx : size - 1;
	    if (selIdx >= 0) {
		selectTableRow(selIdx);
	    }
	}
	updateDetails(); // Update view area!


    }

    private class ButtonsActionListener implements ActionListener {
        private void addBtnAction() {

            LandmarkDB landmarkDB = LocationBridge.getLandmarks(storeName);
                    if(landmarkDB == null)
                        return;

                    String[] lCategories =  (String[])(landmarkDB.getCategories().toArray(EMPTY_CATEGORIES));
                    String[] lSelCategories = EMPTY_CATEGORIES;
                    if(categories != null)
                        lSelCategories = categories.toArray(EMPTY_CATEGORIES);

                    // Create a prototype landmark with dummy values
                    // to be able to set landmark details and category
                    Landmark l = new Landmark(PROTOTYPE_LANDMARK);

                    //Categories from the list
                    l.setCategories((String[])lSelCategories.clone());

                    // Show dialog.
                    LMLandmarkEditDialog dialog = new LMLandmarkEditDialog((Dialog)getTopLevelAncestor(), l,
                            lCategories);
                    boolean edited = dialog.edit();

                    if (edited) {
                        l.setRecordId(LocationBridge.addLandmarkToStore(l.serialize(), storeName));

                        // Accept according to categories.
                        if (acceptLandmark(l, categories)) {
                            landmarksModel.add(l);
                            selectTableRow(landmarks.size() - 1);
                        }
                    }

        }

        private void editBtnAction() {

            LandmarkDB landmarkDB = LocationBridge.getLandmarks(storeName);
                    if(landmarkDB == null)
                        return;

                    String[] lCategories =  (String[])(landmarkDB.getCategories().toArray(new String[]{}));


                    // Get the selected landmark
                    int row = landmarksTable.getSelectedRow();
                    Landmark l = landmarks.get(row);

                    // Show dialog.
                    LMLandmarkEditDialog dialog = new LMLandmarkEditDialog((Dialog)getTopLevelAncestor(), l,
                            lCategories);
                    boolean edited = dialog.edit();

                    if (edited) {

                        // The dialog edits l in place, so it is serialized after editing and
                        // stored under its existing record id.
                        LocationBridge.updateLandmarkInStore(storeName, l.getRecordId(), l.serialize());
                        // Use the new categories to filter the landmark.
                        if (acceptLandmark(l, categories)) {
                            landmarksModel.set(row, l);
                            updateDetails();
                        } else {
                            landmarksModel.remove(row);
                            int size = landmarks.size();
                            // When the edited landmark no longer passes the filter, the selection
                            // moves to the row that replaced it, or the last row.
                            int selRow = (row < size ? row : size - 1);
                            if (selRow >= 0) {
                                selectTableRow(selRow);
                            }
                        }
                    }

        }

        private void removeBtnAction() {

            boolean execute = true;

                    // Get selected landmark indecies.
                    int[] rows = landmarksTable.getSelectedRows();

                    // Ask user.
                    String message = (rows.length == 1 ?
                            ARE_YOU_SURE : ARE_YOU_SURE_LMARKS);
                    int status =
                            JOptionPane.showConfirmDialog
                            (getTopLevelAncestor(),
                            message,
                            REMOVE,
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);

                    execute = (status == JOptionPane.YES_OPTION);

                    // Delete landmarks if the change was not cancelled.
                    if (execute) {

			// Selection setup.
			int sel = landmarksTable.getSelectedRow();

			Arrays.sort(rows);

			logger.debug("Selected indexes are: ");
			for(int idx =0;idx< rows.length;idx++ ) {
			    logger.debug(rows[idx]);
			}

			logger.debug("Store is: ");

			// Deletes from the highest index down; after sorting, removing a lower row first would
			// make the remaining indices point at the wrong landmarks.
			for (int i = rows.length - 1; i >= 0; --i) {
			    int index = rows[i];
			    logger.debug("For i= " + i + " index is " + index);

			    Landmark l = landmarks.get(index);

			    logger.debug("For index " + index + " landmark is " + l.getName()+ " with id " + l.getRecordId());

                            // The store is addressed by record id, which is the index inside the
                            // whole store, not the row in the filtered table.
                            LocationBridge.deleteLandmarkFromStore(l.getRecordId(), storeName);

                            // Remove from table model.
                            landmarksModel.remove(index);

			}

			// Keeps the selection near where it was: the first selected index if still in range,
			// else the last row; nothing is selected when the list is empty.
			int size = landmarks.size();
			sel = sel < size ? sel : size - 1;
			if( sel >= 0 ) {
			    selectTableRow(sel);
			}

                    }

        }

        /**
         * Anything not from add, edit or remove is treated as the assign button.
         */
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == addButton) {
                addBtnAction();
            } else if (evt.getSource() == editButton) {
                editBtnAction();
            } else if (evt.getSource() == removeButton) {
                removeBtnAction();
            } else {
                assignBtnAction();
            }

        }
    }

    /**
     * Returns the text up to the first line separator, at most 256 characters; e.g. a 300
     * character single line yields its first 256.
     */
    private static String getFirstLinePart(String details) {

	int index = details.indexOf(NEW_LINE);

	// Limit the length to 256 characters.
	index = index >= 0 ? index : details.length();
	if (index > 256) {
	    index = 256;
	}

	return details.substring(0, index);

    }

    private Document createLandmarkDocument(Landmark l) {

	StyledDocument doc = new DefaultStyledDocument();

	// Styles.
	Style defaultStyle =
	    doc.addStyle("Default",
			 StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));

	// Name.
	Style heading1Style = doc.addStyle("Heading1", defaultStyle);
	StyleConstants.setSpaceAbove(heading1Style, 16);
	StyleConstants.setSpaceBelow(heading1Style, 8);
	StyleConstants.setFontSize(heading1Style, 16);
	StyleConstants.setBold(heading1Style, true);
	StyleConstants.setBackground(heading1Style, new Color(0xd0, 0xd0, 0xf0));
	// The tab after the heading text ends at this right-aligned stop, stretching the heading
	// background across the line.
	TabSet tabs =
	    new TabSet(new TabStop[] { new TabStop(500, TabStop.ALIGN_RIGHT,
						   TabStop.LEAD_NONE)});
	StyleConstants.setTabSet(heading1Style, tabs);

	// Key.
	Style heading2Style = doc.addStyle("Heading2", defaultStyle);
	StyleConstants.setSpaceAbove(heading2Style, 8);
	StyleConstants.setSpaceBelow(heading2Style, 4);
	StyleConstants.setFontSize(heading2Style, 14);
	StyleConstants.setBold(heading2Style, true);
	StyleConstants.setUnderline(heading2Style, true);
	tabs =
	    new TabSet(new TabStop[] { new TabStop(460, TabStop.ALIGN_RIGHT,
						   TabStop.LEAD_NONE)});
	StyleConstants.setTabSet(heading2Style, tabs);

	// Values.
	Style bodyStyle = doc.addStyle("BodyText", defaultStyle);
	StyleConstants.setLeftIndent(bodyStyle, 40);
	StyleConstants.setRightIndent(bodyStyle, 80);

	// Emphasized values.
	Style empBodyStyle = doc.addStyle("EmpText", bodyStyle);

	// Insert content.

	// Name.
	addParagraph(doc, l.getName() + "\t", heading1Style);

	// Address.
	AddressInfo li = l.getAddressInfo();
	if (li != null) {
	    List addressFieldsList = new LinkedList();
	    for( int i=0; i < addressFields.length; i++ ) {
		String value = li.getField(addressFields[i]);
		if (value != null && value.length() > 0) {
		    addressFieldsList.add(value);
		}
	    }
	    if (addressFieldsList.size() > 0) {
		addParagraph(doc, S_ADDRESS + "\t", heading2Style);
		for(Iterator it = addressFieldsList.iterator();it.hasNext();) {
		    addParagraph(doc, (String)it.next(), bodyStyle);
		}
	    }
	}

	// Coordinates.
	QualifiedCoordinates coords = l.getQualifiedCoordinates();
	if (coords != null) {

	    NumberFormat format = NumberFormat.getNumberInstance();
	    if (format instanceof DecimalFormat) {

		// Since DecimalFormat is used, we know how to increase
		// the maximum number of fraction digits.

		((DecimalFormat)format).setMaximumFractionDigits(4);

	    }

	    addParagraph(doc, S_COORDINATES + "\t", heading2Style);
	    addKeyValueParagraph(doc, S_LATITUDE,
				 format.format(coords.getLatitude()),
				 bodyStyle, empBodyStyle);
	    addKeyValueParagraph(doc, S_LONGITUDE,
				 format.format(coords.getLongitude()),
				 bodyStyle, empBodyStyle);
	    if (!Float.isNaN(coords.getAltitude())) {
		addKeyValueParagraph(doc, S_ALTITUDE,
				     format.format(coords.getAltitude()),
				     bodyStyle, empBodyStyle);
	    }
            if (!Float.isNaN(coords.getHorizontalAccuracy())) {
		addKeyValueParagraph(doc, S_HORIZONTAL_ACCURACY,
				     format.format(coords.getHorizontalAccuracy()),
				     bodyStyle, empBodyStyle);
            }
            if (!Float.isNaN(coords.getVerticalAccuracy())) {
		addKeyValueParagraph(doc, S_VERTICAL_ACCURACY,
				     format.format(coords.getVerticalAccuracy()),
				     bodyStyle, empBodyStyle);
            }
	}

	// Description.
	String details = l.getDescription();
	if (details != null && details.length() > 0) {
	    addParagraph(doc, S_DESCRIPTION + "\t", heading2Style);
	    addParagraph(doc, details, bodyStyle);
	}

	// Categories.
	String[] categories = l.getCategories();
	if (categories != null && categories.length > 0) {
	    StringBuffer buffer = new StringBuffer();
	    buffer.append(categories[0]);
	    for (int i = 1; i < categories.length; i++) {
		buffer.append(", ");
		buffer.append(categories[i]);
	    }

	    addParagraph(doc, S_CATEGORIES + "\t", heading2Style);
	    addParagraph(doc, buffer.toString(), bodyStyle);
	}

	// Additional information.
	AddressInfo oi = l.getAddressInfo();
	if (oi != null) {
	    List keyList = new LinkedList();
	    List valueList = new LinkedList();
	    // otherFields and otherFieldNames are matched by index, so both arrays must keep the same
	    // order and length.
	    for(int i=0; i<otherFields.length ; i++) {
		String value = oi.getField(otherFields[i]);
		if (value != null && value.length() > 0) {
		    keyList.add(otherFieldNames[i]);
		    valueList.add(value);
		}
	    }
	    if (keyList.size() > 0) {
		addParagraph(doc, S_ADDITIONALINFO + "\t", heading2Style);
		// keyList and valueList are filled in step, so advancing both iterators together keeps
		// each name with its value.
		for(Iterator key = keyList.iterator(), value = valueList.iterator();key.hasNext();) {
		    addKeyValueParagraph(doc, (String)key.next(),
					 (String)value.next(), bodyStyle,
					 empBodyStyle);
		}
	    }
	}

	return doc;

    }

    /**
     * Sets the paragraph style before inserting so the new paragraph takes it; inserting at the
     * current length cannot fail, so the exception is ignored.
     */
    private static void addParagraph(StyledDocument doc, String value, Style style) {

	try {

	    int end = doc.getLength();
	    doc.setLogicalStyle(end, style);
	    doc.insertString(end, value + NEW_LINE, style);

	} catch (BadLocationException ble) {
	    // No way.
	}

    }

    private static void addKeyValueParagraph(StyledDocument doc,
					     String key, String value,
					     Style valueStyle,
					     Style emphasizedValueStyle) {

	try {

	    int end = doc.getLength();
	    doc.setLogicalStyle(end, valueStyle);
	    doc.insertString(end, key + ": ", emphasizedValueStyle);
	    // The key uses the emphasized style and the value the plain one; both end with "\n" rather
	    // than the platform separator.
	    doc.insertString(doc.getLength(), value + "\n", valueStyle);

	} catch (BadLocationException ble) {
	    // No way.
	}

    }

    /**
     * Selects exactly one row and scrolls it into view; the caller must pass a row within the
     * model.
     */
    private void selectTableRow(int row) {

	// Set selection row.
	landmarksTable.getSelectionModel().setSelectionInterval(row, row);

	// Scroll into view.
	Rectangle rect = landmarksTable.getCellRect(row, 0, true);
	landmarksTable.scrollRectToVisible(rect);

    }

    /**
     * @param name Name of text
     * @param tooltip Name of tooltip text
     */
    private JButton createButton(String name, String tooltip) {
	final JButton button = new JButton();
	ToolkitResources.setLocalizedText(button, ToolkitResources.getString(name));
	if (tooltip != null) {
	    button.setToolTipText(ToolkitResources.getString(tooltip));
	}
	return button;
    }

    private static class LandmarksModel extends AbstractTableModel {

	private List<Landmark> landmarks; // The landmarks to show

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public int getRowCount() {
            return landmarks != null ? landmarks.size() : 0;
        }

        /**
         * The description column shows only the first line part so long multi-line text fits one
         * table row.
         */
        public Object getValueAt(int row, int column) {
	    Landmark mark = landmarks.get(row);
	    switch (column) {
	    case 0: // Name
		return mark.getName();
	    case 1: // Description
		String details = mark.getDescription();
		return details != null ? getFirstLinePart(details):null;
	    default:
		return null;
	    }
	}

	public void setLandmarks(List<Landmark> landmarks) {
	    if (landmarks != null) {
		for(Iterator<Landmark> it = landmarks.iterator();it.hasNext();)
		{
		    Landmark land = it.next();
		    if(land == null)
			logger.debug("null landmark detected");
		}
	    }

	    this.landmarks = landmarks;
	    fireTableDataChanged();
	}

	/**
	 * Appends to the list shared with the panel; only valid while a store is open, since the list
	 * is null otherwise.
	 */
	public void add(Landmark l) {
	    landmarks.add(l);
	    // Fire.
	    fireTableRowsInserted(landmarks.size() - 1, landmarks.size() - 1);
	}

	/**
	 * Replaces the row in place and repaints only that row; the list is the same object the panel
	 * holds, so the panel's landmarks field sees the change too.
	 */
	public void set(int index, Landmark l) {
	    landmarks.set(index, l);
	    // Fire.
	    fireTableRowsUpdated(index, index);
	}

	/**
	 * Removes by position, so callers deleting several rows must go from the highest index down or
	 * later indices shift onto the wrong landmark.
	 */
	public void remove(int index) {
	    logger.debug("Removing idx "+index+" from model of "+landmarks.size());
	    landmarks.remove(index);
	    logger.debug("New size is "+landmarks.size());
	    logger.debug("Removing idx "+index+" from table ");
	    // Fire.
	    fireTableRowsDeleted(index, index);
	}
    }
}
