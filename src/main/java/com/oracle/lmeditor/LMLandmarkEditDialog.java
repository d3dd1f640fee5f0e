/*
 * Modal Swing dialog that edits one Landmark in four tabs: general (name and description),
 * position, address and categories. The constructor builds the tabs and copies the landmark's
 * current values into the fields. edit() then shows the dialog and blocks until it is hidden. It
 * writes the field values back to the landmark only when OK was chosen and something differs from
 * what was stored. validateInput runs when the window opens, when OK is pressed and after every
 * edit to a validated field, and it sets the red status message, while the field edits also set
 * whether OK is enabled.
 */
package com.oracle.lmeditor;

import com.sun.kvem.location.AddressInfo;
import com.sun.kvem.location.Landmark;
import com.sun.kvem.location.QualifiedCoordinates;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A dialog box used for editing landmarks.
 */
public class LMLandmarkEditDialog extends JDialog {

  /** The landmark being edited. */
  private Landmark landmark;

  /**
   * Whole-string pattern for the numeric fields: an optional sign, optional digits, an optional
   * point, then at least one digit. "12", "-3.5" and ".5" match; "", "12.", "1e3" and "NaN" do
   * not, even though Java's parsers accept some of these.
   */
  private static final String DOUBLE_REGEX = "[-+]?\\d*\\.?\\d+?";

  // Localized messages

  private static final String S_LANDMARK = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.LANDMARK");

  private static final String S_GENERAL_TAB = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.GENERAL");
  private static final String S_GENERAL_TAB_TOOLTIP = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.GENERAL_TOOLTIP");
  private static final String S_POSITION_TAB = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.POSITION");
  private static final String S_POSITION_TAB_TOOLTIP = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.POSITION_TOOLTIP");
  private static final String S_ADDRESS_TAB = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.ADDRESS");
  private static final String S_ADDRESS_TAB_TOOLTIP = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.ADDRESS_TOOLTIP");
  private static final String S_CATEGORIES_TAB = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.CATEGORIES");
  private static final String S_CATEGORIES_TAB_TOOLTIP = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.CATEGORIES_TOOLTIP");

  private static final String S_NAME = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.NAME");
  private static final String S_NAME_DEFAULT_VALUE = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.NAME_DEFAULT_VALUE");
  private static final String S_NAME_TOOLTIP = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.NAME_TOOLTIP");
  private static final String S_DESCRIPTION = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.DESCRIPTION");
  private static final String S_DESCRIPTION_TOOLTIP = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.DESCRIPTION_TOOLTIP");

  /**
   * These five messages are the texts validateInput puts in the status label, and getStatusMinSize
   * measures them so the label keeps one size whichever one is shown.
   */
  private static final String S_WARNING = ToolkitResources.getString(
    "WARNING");
  private static final String S_EMPTY_NAME = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.NAME_EMPTY");
  private static final String S_LATITUDE_OUT_OF_RANGE = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.LATITUDE_OOR");
  private static final String S_LONGITUDE_OUT_OF_RANGE = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.LONGITUDE_OOR");
  private static final String S_HACCURACY_OUT_OF_RANGE = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.HACCURACY_OOR");
  private static final String S_VACCURACY_OUT_OF_RANGE = ToolkitResources.getString(
    "LOCATION_EXT_MANAGER.VACCURACY_OOR");

  /**
   * Index-parallel with tab2TFToolTips and tab2Components: entry i of each describes the same row
   * of the position tab, so the three arrays must change together.
   */
  private static final String[] tab2Labels = {
    ToolkitResources.getString("LOCATION_EXT_MANAGER.LATITUDE"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.LONGITUDE"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.ALTITUDE"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.HORIZONTAL_ACCURACY"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.VERTICAL_ACCURACY")
  };

  private static final String[] tab2TFToolTips = {
    ToolkitResources.getString("LOCATION_EXT_MANAGER.LATITUDE_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.LONGITUDE_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.ALTITUDE_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.HORIZONTAL_ACCURACY_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.VERTICAL_ACCURACY_TOOLTIP")
  };

  /**
   * Index-parallel with tab3TFToolTips, tab3Components and addressFields; row i of the address tab
   * shows and stores the AddressInfo field addressFields[i].
   */
  private static final String[] tab3Labels = {
    ToolkitResources.getString("LOCATION_EXT_MANAGER.EXTENSION"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.STREET"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.DISTRICT"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.CITY"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.POSTAL_CODE"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.COUNTY"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.STATE"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.COUNTRY"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.COUNTRY_CODE"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.BUILDING_NAME"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.BUILDING_FLOOR"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.BUILDING_ROOM"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.BUILDING_ZONE"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.CROSSING"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.CROSSING_2"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.PHONE_NUMBER"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.URL")
  };

  private static final String[] tab3TFToolTips = {
    ToolkitResources.getString("LOCATION_EXT_MANAGER.EXTENSION_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.STREET_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.DISTRICT_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.CITY_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.POSTAL_CODE_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.COUNTY_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.STATE_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.COUNTRY_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.COUNTRY_CODE_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.BUILDING_NAME_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.BUILDING_FLOOR_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.BUILDING_ROOM_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.BUILDING_ZONE_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.CROSSING_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.CROSSING_2_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.PHONE_NUMBER_TOOLTIP"),
    ToolkitResources.getString("LOCATION_EXT_MANAGER.URL_TOOLTIP")
  };

  /**
   * Fields made by createValidatedField rerun validateInput on every change and enable or disable
   * OK from the result.
   */
  private final JTextField txfName = createValidatedField(20);
  private final JTextArea txfDescription = new JTextArea(10, 20);
  private final JTextField txfLatitude = createValidatedField(20);
  private final JTextField txfLongitude = createValidatedField(20);
  /**
   * Altitude is a plain field: edits to it do not rerun validation, validateInput never checks it,
   * and text that does not match DOUBLE_REGEX reads back as NaN.
   */
  private final JTextField txfAltitude = new JTextField(20);
  private final JTextField txfHAccuracy = createValidatedField(20);
  private final JTextField txfVAccuracy = createValidatedField(20);

  private JPanel generalTab;
  private LMCategoriesPanel categoriesTab;
  private JPanel positionTab;
  private final JTabbedPane tabbedPane = new JTabbedPane();
  private final JLabel statusLabel = new JLabel();

  private final JComponent[] tab2Components = {
    txfLatitude, txfLongitude, txfAltitude, txfHAccuracy, txfVAccuracy
  };

  // AddressInfo field ids, in the same order as tab3Labels
  private static final int[] addressFields = {
    1, 2, 9, 4, 3, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 17, 16
  };

  /**
   * Filled by the constructor with one 20-column field per address label.
   */
  private final JTextField[] tab3Components = new JTextField[tab3Labels.length];

  /**
   * Assigned in the constructor; the listeners of the validated fields read it when text changes,
   * so no validated field may change its text before this is set.
   */
  final JButton okButton;
  /** <code>true</code> if the user has canceled the dialog. */
  private boolean cancel;
  /** Scrolls the address tab to the focused field; registered while edit() shows the dialog. */
  private final PropertyChangeListener focusListener;

  public LMLandmarkEditDialog(Dialog parent, Landmark landmark,
      String[] categories) {
    // The true flag makes the dialog modal, which is why setVisible(true) in edit() does not
    // return until the dialog is hidden.
    super(parent, S_LANDMARK, true);
    this.landmark = landmark;

    // Init the components
    txfDescription.setLineWrap(true);
    // A JTextArea defaults to a different font, so the description takes the name field's font to
    // match.
    txfDescription.setFont(txfName.getFont());

    Border b = BorderFactory.createEmptyBorder(4, 4, 4, 4);
    Insets insets = new Insets(0, 2, 5, 2);

    // General tab
    JPanel tab1 = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.insets = insets;
    c.anchor = GridBagConstraints.WEST;

    JLabel lblName = new JLabel();
    ToolkitResources.setLocalizedText(lblName, S_NAME);
    lblName.setLabelFor(txfName);
    // Half the height difference between the name field and its label. For a 20-pixel field and a
    // 16-pixel label the offset is 2, which is added to the description label's top inset below so
    // it lines up with the first text line rather than the scroll pane's edge.
    int labelOffset = txfName.getPreferredSize().height -
      lblName.getPreferredSize().height;
    labelOffset = labelOffset / 2;
    tab1.add(lblName, c);
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    txfName.setToolTipText(S_NAME_TOOLTIP);
    tab1.add(txfName, c);

    JLabel lblDescription = new JLabel();
    ToolkitResources.setLocalizedText(lblDescription, S_DESCRIPTION);
    lblDescription.setLabelFor(txfDescription);
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(insets.top + labelOffset, insets.left, insets.bottom,
      insets.right);
    tab1.add(lblDescription, c);
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets = insets;
    txfDescription.setToolTipText(S_DESCRIPTION_TOOLTIP);
    JScrollPane scr = new JScrollPane(txfDescription);
    tab1.add(scr, c);

    generalTab = new JPanel(new BorderLayout());
    generalTab.add(tab1, BorderLayout.CENTER);
    generalTab.setBorder(b);

    // Position tab
    TableLayout tl = new TableLayout(2);

    tl.setColumnWidth(0, 0);
    // Column 0 holds the labels and is given a width of 0 and left alignment. Column 1 holds the
    // fields and is given a width of 1, the same pattern as the address tab below.
    tl.setColumnAlignment(0, SwingConstants.LEFT);
    tl.setColumnWidth(1, 1);
    tl.setInsets(insets);
    JPanel tab2 = new JPanel(tl);

    // One label and field per position row, taken from the three parallel arrays by index.
    for (int i = 0; i < tab2Components.length; i++) {
      addLabeledComponent(tab2, tab2Labels[i], tab2Components[i], tab2TFToolTips[i]);
    }
    positionTab = new JPanel(new BorderLayout());
    positionTab.add(tab2, BorderLayout.NORTH);
    positionTab.setBorder(b);

    // Address tab
    tl = new TableLayout(2);
    tl.setColumnWidth(0, 0);
    tl.setColumnAlignment(0, SwingConstants.LEFT);
    tl.setColumnWidth(1, 1);
    tl.setInsets(insets);
    JPanel tab3panel = new JPanel(tl);
    Dimension max = new Dimension(0, 0);
    // Textfields
    for (int i = 0; i < tab3Components.length; i++) {
      tab3Components[i] = new JTextField(20);
      addLabeledComponent(tab3panel, tab3Labels[i], tab3Components[i], tab3TFToolTips[i]);
      // After the tenth row is added, the panel's preferred size is recorded, so the scroll pane
      // opens tall enough for ten address rows and the rest are reached by scrolling.
      if (i == 9) {
        max = tab3panel.getPreferredSize();
      }
    }

    JPanel tab3 = new JPanel(new BorderLayout());
    JScrollPane scrollPane = new JScrollPane(tab3panel);
    scrollPane.setBorder(b);
    Insets borderInsets = b.getBorderInsets(scrollPane);

    // Adds the empty border's top and bottom (4 + 4) and takes off the last row's bottom inset
    // (5); a recorded height of 300 becomes 303.
    max.height += borderInsets.top + borderInsets.bottom - insets.bottom;
    scrollPane.setPreferredSize(max);
    tab3.add(scrollPane, BorderLayout.CENTER);

    // Categories tab
    categoriesTab = new LMCategoriesPanel(categories);

    tabbedPane.addTab(S_GENERAL_TAB, null, generalTab, S_GENERAL_TAB_TOOLTIP);
    tabbedPane.addTab(S_POSITION_TAB, null, positionTab, S_POSITION_TAB_TOOLTIP);
    tabbedPane.addTab(S_ADDRESS_TAB, null, tab3, S_ADDRESS_TAB_TOOLTIP);
    tabbedPane.addTab(S_CATEGORIES_TAB, null, categoriesTab, S_CATEGORIES_TAB_TOOLTIP);

    okButton = createButton("OK");
    final JButton cancelButton = createButton("CANCEL");

    // Registered on the global focus manager while the dialog shows. When focus moves into an
    // address field, the scroll pane scrolls to show it, which keeps tabbing through the fields
    // visible. getBounds is relative to tab3panel, the panel being scrolled.
    focusListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent pce) {
          // The new focus owner is null when focus leaves the application and may be a non-Swing
          // component; both cases are ignored.
          if (!(pce.getNewValue() instanceof JComponent)) {
            return;
          }
          JComponent cmp = (JComponent)pce.getNewValue();
          // Scroll the address panel to the focused field
          if (tab3panel.isAncestorOf(cmp)) {
            tab3panel.scrollRectToVisible(cmp.getBounds());
          }
        }
      };

    addWindowListener(new WindowAdapter() {
        @Override
        public void windowOpened(WindowEvent e) {
          // Shows the first problem with the initial values in the status label as soon as the
          // dialog appears.
          validateInput();
        }
      });

    // Add buttons listener
    ActionListener listener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // cancel becomes true for the cancel button and false for OK. If OK is pressed with
          // invalid input, cancel is set back to true and the dialog stays open, so edit() still
          // sees a cancel if the user then closes it another way.
          cancel = (e.getSource() == cancelButton);
          if (!cancel && !validateInput()) {
            cancel = true;
            return;
          }
          setVisible(false);
        }
      };

    okButton.addActionListener(listener);
    cancelButton.addActionListener(listener);

    // Buttons panel
    statusLabel.setForeground(Color.red);
    statusLabel.setPreferredSize(getStatusMinSize());

    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    buttonsPanel.add(statusLabel);
    buttonsPanel.add(okButton);
    buttonsPanel.add(cancelButton);

    // The name field is still empty here, so OK starts disabled; the setText calls in setGeneral
    // and setCoordinates fire the validated fields' listeners, which then enable or disable OK
    // from the loaded values.
    okButton.setEnabled((txfName.getText().length() > 0));

    // Dialog
    final Container c2 = getContentPane();
    c2.setLayout(new BorderLayout());
    c2.add(tabbedPane, BorderLayout.CENTER);
    c2.add(buttonsPanel, BorderLayout.SOUTH);
    // Set default button
    getRootPane().setDefaultButton(okButton);
    // Set default values
    setGeneral();
    setCoordinates();
    setAddress();
    // The categories panel receives the landmark's categories after the tabs are built; edit()
    // later reads the selection back from it.
    categoriesTab.setCategories(landmark.getCategories());

    // Allow exit on esc
    AbstractAction escapeAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent ev) {
          // Escape only hides the dialog and leaves cancel as it was; edit() presets it to true,
          // so Escape counts as a cancel.
          setVisible(false);
        }
      };
    getRootPane().getInputMap(JComponent.
        WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escapeAction);
    getRootPane().getActionMap().put(escapeAction, escapeAction);

    pack();

    // Closing from the window frame disposes the dialog, which also ends the modal wait in edit()
    // with cancel still true.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setLocationRelativeTo(parent);
  }

  /**
   * Returns true only when the user chose OK with valid input and some tab differs from the stored
   * landmark, after copying every tab's values into the landmark; returns false otherwise and
   * leaves the landmark untouched.
   */
  public boolean edit() {
    // Show dialog
    cancel = true;
    // The focus listener is only needed while the dialog is showing, so it is added just before
    // the blocking setVisible(true) and removed right after it returns.
    KeyboardFocusManager.getCurrentKeyboardFocusManager()
      .addPropertyChangeListener("focusOwner", focusListener);
    setVisible(true);
    KeyboardFocusManager.getCurrentKeyboardFocusManager()
      .removePropertyChangeListener("focusOwner", focusListener);
    // Check if it has been modified
    if (!cancel && isModified()) {
      // Name and description are written by getGeneral itself; coordinates, address and categories
      // are rebuilt from the fields and set as whole objects.
      getGeneral();
      landmark.setQualifiedCoordinates(getCoordinates());
      landmark.setAddressInfo(getAddress());
      landmark.setCategories(categoriesTab.getSelectedCategories());
      return true;
    } else {
      return false;
    }
  }

  /**
   * Checks the tabs in order and stops at the first one that differs.
   */
  private boolean isModified() {
    return (isModifiedGeneral() ||
      areModifiedCoordinates() ||
      isModifiedAddress() ||
      categoriesTab.isModified());
  }

  /**
   * Checks in order the trimmed name, latitude, longitude, horizontal and vertical accuracy, and
   * reports only the first failure in the status label; an empty status label means every check
   * passed.
   */
  private boolean validateInput() {
    double lat = getDoubleValue(txfLatitude);
    double lon = getDoubleValue(txfLongitude);
    float hacc = getFloatValue(txfHAccuracy);
    float vacc = getFloatValue(txfVAccuracy);
    JTextField src = null;

    // A name of only spaces counts as empty here, although getGeneral stores the untrimmed text.
    if (txfName.getText().trim().length() <= 0) {
      statusLabel.setText(S_EMPTY_NAME);
      src = txfName;
    } else if (!Double.isNaN(lat) && !(lat < -90.0) &&
      !(lat > 90.0)) {
      // Latitude passes from -90 to 90 inclusive. Longitude passes from -180 inclusive up to but
      // not including 180, so 180 fails while -180 passes. NaN, from an empty or non-matching
      // field, fails both checks.
      if (!Double.isNaN(lon) && !(lon < -180.0) &&
        !(lon >= 180.0)) {
        // An empty accuracy field reads as NaN, and NaN < 0 is false, so only a negative accuracy
        // is rejected.
        if (hacc < 0.0F) {
          statusLabel.setText(S_HACCURACY_OUT_OF_RANGE);
          src = txfHAccuracy;
        } else if (vacc < 0.0F) {
          statusLabel.setText(S_VACCURACY_OUT_OF_RANGE);
          src = txfVAccuracy;
        }
      } else {
        statusLabel.setText(S_LONGITUDE_OUT_OF_RANGE);
        src = txfLongitude;
      }
    } else {
      statusLabel.setText(S_LATITUDE_OUT_OF_RANGE);
      src = txfLatitude;
    }
    // Check status
    if (src != null) {
      return false;
    }
    statusLabel.setText("");
    return true;
  }

  private boolean isModifiedGeneral() {
    // Compares the field text exactly with the stored values. A null stored value never equals the
    // text, so it counts as a change, and so does the default name shown for a landmark without
    // one.
    return (!txfName.getText().equals(landmark.getName()) ||
      !txfDescription.getText().equals(landmark.getDescription()));
  }

  private void setGeneral() {
    String name = landmark.getName();
    // A null or empty name shows the default name text instead; a null description leaves the area
    // empty.
    if (name != null && name.length() > 0) {
      txfName.setText(name);
    } else {
      txfName.setText(S_NAME_DEFAULT_VALUE);
    }
    if (landmark.getDescription() != null) {
      txfDescription.setText(landmark.getDescription());
    }
  }

  private void getGeneral() {
    landmark.setName(txfName.getText());

    // An empty description is stored as null rather than as an empty string.
    landmark.setDescription((txfDescription.getText().length() > 0) ?
      txfDescription.getText() : null);
  }

  private boolean areModifiedCoordinates() {
    // Check if there are no coordinates
    if (landmark.getQualifiedCoordinates() == null) {
      // A landmark without coordinates always counts as changed here.
      return true;
    }

    QualifiedCoordinates qc = landmark.getQualifiedCoordinates();

    // Latitude and longitude use plain !=, so a NaN on either side counts as changed. The float
    // values use Float.compare, which treats NaN as equal to NaN, so an empty altitude field
    // against a NaN stored altitude counts as unchanged.
    if (getDoubleValue(txfLatitude) != qc.getLatitude() ||
      getDoubleValue(txfLongitude) != qc.getLongitude()) {
      return true;
    } else if (Float.compare(getFloatValue(txfAltitude), qc.getAltitude()) != 0 ||
      Float.compare(getFloatValue(txfHAccuracy), qc.getHorizontalAccuracy()) != 0 ||
      Float.compare(getFloatValue(txfVAccuracy), qc.getVerticalAccuracy()) != 0) {
      return true;
    } else {
      return false;
    }
  }

  private void setCoordinates() {
    QualifiedCoordinates qc = landmark.getQualifiedCoordinates();

    if (qc != null) {
      // Every digit, no grouping and '.' as the decimal point: the form that getDoubleValue and
      // getFloatValue read back. Floats go through their own shortest digits.
      DecimalFormat nf = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
      // Enough fraction digits that formatting does not round a double.
      nf.setMaximumFractionDigits(340);

      txfLatitude.setText(nf.format(qc.getLatitude()));
      txfLongitude.setText(nf.format(qc.getLongitude()));
      if (!Float.isNaN(qc.getAltitude())) {
        // Printing the float first gives its shortest digits: 0.1f widened straight to double
        // would show as 0.10000000149011612, but this path shows 0.1. A NaN value leaves the field
        // empty, which reads back as NaN.
        txfAltitude.setText(nf.format(Double.parseDouble("" + qc.getAltitude())));
      }
      if (!Float.isNaN(qc.getHorizontalAccuracy())) {
        txfHAccuracy.setText(nf.format(Double.parseDouble("" + qc.getHorizontalAccuracy())));
      }
      if (!Float.isNaN(qc.getVerticalAccuracy())) {
        txfVAccuracy.setText(nf.format(Double.parseDouble("" + qc.getVerticalAccuracy())));
      }
    }
  }

  private QualifiedCoordinates getCoordinates() {
    // Empty altitude or accuracy fields become NaN; latitude and longitude have already passed
    // validateInput when edit() calls this.
    return new QualifiedCoordinates(getDoubleValue(txfLatitude),
      getDoubleValue(txfLongitude),
      getFloatValue(txfAltitude),
      getFloatValue(txfHAccuracy),
      getFloatValue(txfVAccuracy));
  }

  private boolean isModifiedAddress() {
    AddressInfo ai = landmark.getAddressInfo();

    // Check if there are no address info
    if (ai == null) {
      // With no stored address, any non-empty field is a change.
      for (int i = 0; i < tab3Components.length; i++) {
        if (tab3Components[i].getText().length() > 0) {
          return true;
        }
      }
    } else {
      for (int i = 0; i < tab3Components.length; i++) {
        // Field text is compared with the stored value by index through addressFields; a null
        // stored value never equals the text, so it counts as changed.
        if (!tab3Components[i].getText().equals(ai.getField(addressFields[i]))) {
          return true;
        }
      }
    }
    return false;
  }

  private void setAddress() {
    AddressInfo ai = landmark.getAddressInfo();

    if (ai != null) {
      for (int i = 0; i < addressFields.length; i++) {
        String value = ai.getField(addressFields[i]);

        // A null stored field leaves its text field empty.
        if (value != null) {
          tab3Components[i].setText(value);
        }
      }
    }
  }

  private AddressInfo getAddress() {
    AddressInfo ai = new AddressInfo();
    boolean set = false;

    for (int i = 0; i < addressFields.length; i++) {
      String str = tab3Components[i].getText();
      // Only non-empty fields are written; if all of them are empty, null is returned, so the
      // landmark gets no address rather than an empty one.
      if (str.length() > 0) {
        ai.setField(addressFields[i], str);
        set = true;
      }
    }
    return set ? ai : null;
  }

  /**
   * The text is trimmed, and the parsed value is kept only if it also matches DOUBLE_REGEX. "1e3"
   * parses but returns NaN, and an empty field returns NaN because it neither parses nor matches.
   */
  private float getFloatValue(JTextField txf) {
    String value = txf.getText().trim();
    float ret_val = Float.NaN;
    try {
      ret_val = Float.parseFloat(value);
    } catch (NumberFormatException nfe) {
    }
    if (!value.matches(DOUBLE_REGEX)) {
      return Float.NaN;
    } else {
      return ret_val;
    }
  }

  /**
   * Same rule as getFloatValue at double precision; " 45.5 " gives 45.5 after trimming, while
   * "45." gives NaN.
   */
  private double getDoubleValue(JTextField txf) {
    String value = txf.getText().trim();
    double ret_val = Double.NaN;
    try {
      ret_val = Double.parseDouble(value);
    } catch (NumberFormatException nfe) {
    }
    if (!value.matches(DOUBLE_REGEX)) {
      return Double.NaN;
    } else {
      return ret_val;
    }
  }

  private void addLabeledComponent(JPanel tab, String strLabel,
      JComponent cmp, String tooltip) {
    JLabel label = new JLabel();

    // The label text goes through ToolkitResources.setLocalizedText, and setLabelFor links the
    // label to its component.
    ToolkitResources.setLocalizedText(label, strLabel);
    label.setLabelFor(cmp);
    cmp.setToolTipText(tooltip);
    // The label is added just before its component, so each pair is next to each other in the
    // panel's add order.
    tab.add(label);
    tab.add(cmp);
  }

  private JButton createButton(String name) {
    JButton b = new JButton();

    // The name is a resource key, and the button shows the text looked up for it.
    ToolkitResources.setLocalizedText(b, ToolkitResources.getString(name));
    return b;
  }

  private JTextField createValidatedField(int n) {
    JTextField ret = new JTextField(n);
    // Every change to the document, including attribute changes, reruns the full validateInput, so
    // OK reflects all validated fields and not only this one.
    ret.getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void removeUpdate(DocumentEvent e) {
          handleTheChange();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
          handleTheChange();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          handleTheChange();
        }

        private void handleTheChange() {
          if (validateInput()) {
            okButton.setEnabled(true);
          } else {
            okButton.setEnabled(false);
          }
        }
      });
    return ret;
  }

  /**
   * Returns the widest width and the tallest height among the five status messages. This becomes
   * the status label's preferred size, so the button row keeps its layout whichever message is
   * shown or when it is empty.
   */
  private Dimension getStatusMinSize() {
    JLabel[] messages = new JLabel[]{
      new JLabel(S_EMPTY_NAME),
      new JLabel(S_LATITUDE_OUT_OF_RANGE),
      new JLabel(S_LONGITUDE_OUT_OF_RANGE),
      new JLabel(S_HACCURACY_OUT_OF_RANGE),
      new JLabel(S_VACCURACY_OUT_OF_RANGE)
    };

    int maxWidth = 0;
    int maxHeight = 0;

    for (JLabel m : messages) {
      maxWidth = Math.max(maxWidth, m.getMinimumSize().width);
      maxHeight = Math.max(maxHeight, m.getMinimumSize().height);
    }
    return new Dimension(maxWidth, maxHeight);
  }
}
