/*
 * Shows a modal Swing dialog that asks for one string and hands it back from a static open call.
 * open builds the dialog and calls init, which stores the arguments, builds the widgets in
 * initComponents, places the window and shows it. Because the dialog is modal, setVisible blocks
 * until close disposes it, so open then reads the final value. OK, Cancel, Escape and closing the
 * window each set value before the dialog goes away. isTextRestricted decides whether the typed
 * text is acceptable; it drives the OK button state and the value kept on window close.
 */
package com.oracle.lmeditor.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/*
 *  Simple dialog to enter a single string.
 */
public class GetStringDialog extends JDialog {
        
    private static Logger logger = Logger.getLogger(GetStringDialog.class);

    private String label = null;
    private String title = null;
    private String value = null;
    private String textFieldToolTip = null;
    
    /**
     * Built by toList: always starts with the empty string, followed by the caller's entries. It
     * is compared with trimmed text using contains.
     */
    private List restrictedValues = null;
    
    // file name pattern: 1 to 255 characters, none of \ / : * ? " < > |
    private final String FILENAME_REGEXP = "^[^\\\\/:\\*\\?\\\"<>\\|]{1}[^\\\\/:\\*\\?\\\"<>\\|]{0,254}$";
    
    private JButton btnCancel;
    private JButton btnOk;
    private JPanel controlsPanel;
    private JLabel lblName;
    private JPanel mainPanel;
    private JTextField txtValue;
    
    /**
     * Both constructors are private, so a dialog can only be made through open, which always
     * passes modal as true.
     */
    private GetStringDialog(Dialog parent, boolean modal) {
        super(parent, modal);
    } 

    private GetStringDialog(Frame parent, boolean modal) {
        super(parent, modal);
    } 
    
    /*
     *  Open the dialog and take the value.
     */
    public static String open( String label, String title
        , String value, String textFieldToolTip, Point location
        , String[] restrictedValues, Dialog parent) {
        // init does not return until the dialog is disposed, so getValue sees the value left by
        // OK, Cancel, Escape or window close.
        GetStringDialog instance = new GetStringDialog(parent, true);
        instance.init(label, title, value, textFieldToolTip, location, restrictedValues, parent);
        return instance.getValue();
    }     

    public static String open( String label, String title
        , String value, String textFieldToolTip, Point location
        , String[] restrictedValues, Frame parent) {
        GetStringDialog instance = new GetStringDialog(parent, true);
        instance.init(label, title, value, textFieldToolTip, location, restrictedValues, parent);
        return instance.getValue();
    }     
    
    private void init( String label, String title, String value
        , String textFieldToolTip, Point location, String[] restrictedValues
        , Component parent) {

        this.title = title;
        this.label = label;
        this.value = value;
        this.textFieldToolTip = textFieldToolTip;
        // toList reads the array's length, so restrictedValues must not be null; an empty array
        // still restricts blank text.
        this.restrictedValues = toList(restrictedValues);
        
        // Must run after the fields above are set, because initComponents reads title, label,
        // value and the tooltip from them.
        initComponents();
        
        // An explicit location wins; otherwise the dialog is centred over the parent.
        if (location != null) {
            this.setLocation(location);
        } else {
            this.setLocationRelativeTo(parent);
        }
        
        // Makes Enter press OK while the dialog has focus.
        getRootPane().setDefaultButton(btnOk);
        
        // closing the window keeps the entered text unless it is restricted
        addWindowListener(
            new WindowAdapter() {
                // Runs before DISPOSE_ON_CLOSE disposes the window. Blank text, text that breaks
                // the file name pattern, or a restricted entry gives null; anything else is kept
                // as typed, without trimming.
                public void windowClosing(WindowEvent e) {
                    String v = txtValue.getText();
                    if (isTextRestricted(v)) {
                        GetStringDialog.this.value = null;
                    } else {
                        GetStringDialog.this.value = v;
                    }
                }
            }
        );
        
        AbstractAction escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                GetStringDialog.this.value = null;
                close();
            }
        };
        
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape work while the text field has focus.
        getRootPane().getInputMap(
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        ).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)
            , escapeAction
        );
        
        // The action object itself is the key that links the input map entry to this action map
        // entry.
        getRootPane().getActionMap().put(escapeAction, escapeAction);
        
        // Blocks here until close disposes the modal dialog.
        setVisible(true);
        
    }
    
    private String getValue() {
        return value;
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        mainPanel = new JPanel();
        lblName = new JLabel();
        txtValue = new JTextField();
        controlsPanel = new JPanel();
        btnCancel = new JButton();
        btnOk = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(this.title);
        setModal(true);
        setName("GetStringDialog");
        setResizable(false);
        mainPanel.setLayout(new GridBagLayout());

        mainPanel.setBorder(new EmptyBorder(new java.awt.Insets(8, 8, 4, 8)));
        mainPanel.setMinimumSize(new java.awt.Dimension(0, 0));
        mainPanel.setPreferredSize(new java.awt.Dimension(350, 46));
        lblName.setText(this.label);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 4, 0, 4);
        mainPanel.add(lblName, gridBagConstraints1);

        // A null starting value is shown as an empty field.
        txtValue.setText(this.value == null ? "" : this.value);
        if (this.textFieldToolTip != null) {
            txtValue.setToolTipText(this.textFieldToolTip);
        }
        txtValue.setPreferredSize(new java.awt.Dimension(200, 20));
        // Both listeners recompute whether OK is enabled. Key release covers typing; the property
        // change listener covers other changes to the field's properties.
        txtValue.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                txtValuePropertyChange(evt);
            }
        });
        txtValue.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtValueKeyReleased(evt);
            }
        });
        
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new java.awt.Insets(0, 4, 0, 0);
        mainPanel.add(txtValue, gridBagConstraints2);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        controlsPanel.setLayout(new GridBagLayout());

        controlsPanel.setBorder(new EmptyBorder(new java.awt.Insets(4, 8, 8, 8)));
        // Button captions come from the toolkit's localized resources under the keys CANCEL and
        // OK.
        com.sun.kvem.util.ToolkitResources.setLocalizedText(btnCancel, com.sun.kvem.util.ToolkitResources.getString("CANCEL"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                GetStringDialog.this.actionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        controlsPanel.add(btnCancel, gridBagConstraints3);

        com.sun.kvem.util.ToolkitResources.setLocalizedText(btnOk, com.sun.kvem.util.ToolkitResources.getString("OK"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                GetStringDialog.this.actionPerformed(evt);
            }
        });

        // OK sits in column 0 with weightx 1 and EAST anchor. It takes the spare width and pushes
        // both buttons to the right edge, so OK ends up just left of Cancel.
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.anchor = GridBagConstraints.EAST;
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.insets = new java.awt.Insets(0, 0, 0, 4);
        controlsPanel.add(btnOk, gridBagConstraints4);

        getContentPane().add(controlsPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    private void txtValueKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtValueKeyReleased
        String v = txtValue.getText();
        // Example: typing "a/b" fails the file name pattern, so OK is disabled. Typing only spaces
        // trims to empty and also disables it.
        btnOk.setEnabled(!isTextRestricted(v));
    }//GEN-LAST:event_txtValueKeyReleased

    private void txtValuePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_txtValuePropertyChange
        btnOk.setEnabled(!isTextRestricted(txtValue.getText()));
    }//GEN-LAST:event_txtValuePropertyChange

    /**
     * Shared by both buttons; the event source tells Cancel from OK.
     */
    private void actionPerformed(ActionEvent e) {//GEN-FIRST:event_actionPerformed

        Object source = e.getSource();

        if (source == btnCancel) {
            this.value = null;
            close();
        } else if (source == btnOk) {
            // Stored as typed, without the trim used by isTextRestricted. For example " name "
            // comes back with its spaces. An empty field becomes null.
            this.value = txtValue.getText();
            if (this.value.length() == 0) {
                this.value = null;
            }
            close();
        }
    }

    /**
     * Disposing ends the blocking setVisible call in init, which lets open return the value.
     */
    void close() {
        dispose();
    }

    /**
     * Null counts as empty, and the text is trimmed before every check. It is restricted if it is
     * empty, fails FILENAME_REGEXP (one to 255 characters, none of \ / : * ? " < > |), or equals
     * an entry. With restricted values {"data"}, " data " is restricted, while "data2" is
     * accepted.
     */
    private boolean isTextRestricted(String t) {
        
        if (t == null) {
            t = "";
        }
        t=t.trim();
        return (
                !(t.length() > 0) 
            || 
                !(java.util.regex.Pattern.matches(FILENAME_REGEXP, t))
            || 
                restrictedValues.contains(t)
        );
    }
    
    /**
     * The leading "" makes blank input count as restricted through contains as well. Each caller
     * entry is logged at debug level ("null" for a null entry) and added unchanged, including
     * nulls.
     */
    private List toList(String[] array) {
        List l = new ArrayList();
        l.add("");
    
        for (int i = 0; i<array.length; i++) {
            logger.debug(array[i]!=null?array[i]:"null");
            l.add(array[i]);
        }
        return l;
    }
}
