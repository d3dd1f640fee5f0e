package com.oracle.lmeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Arrays;

import javax.swing.SwingConstants;

/**
 * Places the components of a container row by row, a given number of
 * columns to a row, in the order they were added. A column of width 0 is as
 * wide as its widest cell; the columns with a width share the spare width
 * in proportion to it. A row is as tall as its tallest cell.
 */
public class TableLayout implements LayoutManager {

    private final int columns;
    private final int[] widths;
    /** SwingConstants alignment per column; -1 fills the cell. */
    private final int[] alignments;
    private Insets insets = new Insets(0, 0, 0, 0);

    public TableLayout(int columns) {
        this.columns = columns;
        widths = new int[columns];
        alignments = new int[columns];
        Arrays.fill(alignments, -1);
    }

    public void setColumnWidth(int column, int width) {
        widths[column] = width;
    }

    public void setColumnAlignment(int column, int alignment) {
        alignments[column] = alignment;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /** The preferred widths of the columns, insets included. */
    private int[] columnWidths(Container parent) {
        int[] w = new int[columns];
        for (int i = 0; i < parent.getComponentCount(); i++) {
            w[i % columns] = Math.max(w[i % columns],
                parent.getComponent(i).getPreferredSize().width
                + insets.left + insets.right);
        }
        return w;
    }

    /** The heights of the rows, insets included. */
    private int[] rowHeights(Container parent) {
        int n = parent.getComponentCount();
        int[] h = new int[(n + columns - 1) / columns];
        for (int i = 0; i < n; i++) {
            h[i / columns] = Math.max(h[i / columns],
                parent.getComponent(i).getPreferredSize().height
                + insets.top + insets.bottom);
        }
        return h;
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        Dimension d = new Dimension(in.left + in.right, in.top + in.bottom);
        for (int w : columnWidths(parent)) {
            d.width += w;
        }
        for (int h : rowHeights(parent)) {
            d.height += h;
        }
        return d;
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int[] w = columnWidths(parent);
        int[] h = rowHeights(parent);
        int spare = parent.getWidth() - preferredLayoutSize(parent).width;
        int weights = 0;
        for (int weight : widths) {
            weights += weight;
        }
        for (int c = 0; c < columns && weights > 0; c++) {
            w[c] = Math.max(0, w[c] + spare * widths[c] / weights);
        }
        int y = in.top;
        for (int r = 0; r < h.length; r++) {
            int x = in.left;
            for (int c = 0; c < columns
                     && r * columns + c < parent.getComponentCount(); c++) {
                Component comp = parent.getComponent(r * columns + c);
                int cellWidth = w[c] - insets.left - insets.right;
                int width = alignments[c] < 0 ? cellWidth
                    : Math.min(cellWidth, comp.getPreferredSize().width);
                int offset = alignments[c] == SwingConstants.RIGHT
                    ? cellWidth - width
                    : alignments[c] == SwingConstants.CENTER
                    ? (cellWidth - width) / 2 : 0;
                comp.setBounds(x + insets.left + offset, y + insets.top,
                               width, h[r] - insets.top - insets.bottom);
                x += w[c];
            }
            y += h[r];
        }
    }
}
