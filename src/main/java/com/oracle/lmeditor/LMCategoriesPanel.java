package com.oracle.lmeditor;

import com.oracle.lmeditor.category.CheckboxNodeComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * A scrollable column of checkable categories. A row's state is 0 for
 * unchecked, 1 for checked and 2 for checked in some but not all of the
 * landmarks concerned, shown checked with its name greyed.
 */
public class LMCategoriesPanel extends JPanel {

    private final CheckboxNodeComponent[] rows;
    private int[] states;
    private int[] startStates;

    public LMCategoriesPanel(String[] categories) {
        super(new BorderLayout());
        rows = new CheckboxNodeComponent[categories.length];
        states = new int[categories.length];
        startStates = states.clone();

        JPanel column = new JPanel();
        column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
        for (int i = 0; i < categories.length; i++) {
            final int index = i;
            rows[i] = new CheckboxNodeComponent();
            rows[i].setText(categories[i]);
            rows[i].setAlignmentX(Component.LEFT_ALIGNMENT);
            rows[i].addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        rowClicked(index);
                    }
                });
            column.add(rows[i]);
        }
        JPanel top = new JPanel(new BorderLayout());
        top.add(column, BorderLayout.NORTH);
        add(new JScrollPane(top), BorderLayout.CENTER);
    }

    /** A row in state 2 becomes 1, any other follows its checkbox. */
    private void rowClicked(int index) {
        CheckboxNodeComponent row = rows[index];
        if (row.getSelected() == (states[index] != 0)) {
            return; // Set through setStates.
        }
        if (states[index] == 2) {
            states[index] = 1;
            row.setSelected(true);
        } else {
            states[index] = row.getSelected() ? 1 : 0;
        }
        row.setForeground(UIManager.getColor("Label.foreground"));
    }

    /** Checks exactly the rows named, none for null: the starting state. */
    public void setCategories(String[] names) {
        List<String> checked =
            Arrays.asList(names != null ? names : new String[0]);
        int[] newStates = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            newStates[i] = checked.contains(rows[i].getText()) ? 1 : 0;
        }
        setStates(newStates);
    }

    public String[] getSelectedCategories() {
        List<String> selected = new ArrayList<String>();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].getSelected()) {
                selected.add(rows[i].getText());
            }
        }
        return selected.toArray(new String[0]);
    }

    /** Sets the states of the rows: the starting state. */
    public void setStates(int[] newStates) {
        states = newStates.clone();
        startStates = newStates.clone();
        for (int i = 0; i < rows.length; i++) {
            rows[i].setSelected(states[i] != 0);
            rows[i].setForeground(states[i] == 2 ? Color.GRAY
                : UIManager.getColor("Label.foreground"));
        }
    }

    public int[] getStates() {
        return states.clone();
    }

    /** Whether the states differ from the starting state. */
    public boolean isModified() {
        return !Arrays.equals(states, startStates);
    }

    /** The listener hears of every change of a row's checkbox. */
    public void addItemListener(ItemListener listener) {
        for (int i = 0; i < rows.length; i++) {
            rows[i].addItemListener(listener);
        }
    }
}
