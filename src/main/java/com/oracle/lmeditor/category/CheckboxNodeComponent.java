/*
 * Lays out a checkbox, an icon label and a name label in one horizontal row, and exposes their
 * text, icon, checked state and item listeners through its own methods. A mouse release inside the
 * checkbox's bounds flips its state, which notifies the registered item listeners. Foreground and
 * background colours are applied only to the name label. When the focus flag is set, paint draws a
 * rectangle around that label in the look-and-feel's tree selection border colour.
 */
package com.oracle.lmeditor.category;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class CheckboxNodeComponent extends JPanel {
    JLabel lblIcon;
    JLabel lblName;
    JCheckBox cbNode;
    boolean focused;
    /**
     * Read once at construction. If the look-and-feel lacks this key, it is null and no focus
     * rectangle is drawn.
     */
    Color bfColor;

    public CheckboxNodeComponent() {
        lblIcon = new JLabel();
        lblName = new JLabel();
        cbNode = new JCheckBox();
        focused = false;

        bfColor = UIManager.getColor("Tree.selectionBorderColor");
        
        // A transparent, borderless checkbox lets the panel show through. The name label is opaque
        // so the background set on it shows.
        cbNode.setBorder(null);
        cbNode.setOpaque(false);
        cbNode.setFocusable(false);
        lblName.setOpaque(true);
        lblName.setFocusable(false);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setFocusable(false);
        cbNode.setFocusable(false);

        this.add(cbNode);
        this.add(Box.createHorizontalStrut(2));
        this.add(lblIcon);
        this.add(Box.createHorizontalStrut(2));
        this.add(lblName);

        this.add(Box.createHorizontalStrut(2));

        // Toggle the checkbox when the click is released over it.
        addMouseListener( new MouseAdapter(){
                public void mouseReleased(MouseEvent e){
                    // The listener sits on the panel, so the event coordinates and the checkbox
                    // bounds share the panel's coordinate space.
                    if (cbNode.getBounds().contains(e.getX(), e.getY())){
                        cbNode.setSelected(!cbNode.isSelected());
                    }
                }
            }
        );
    
    }

    public String getText() {
        return lblName.getText();
    }
    public void setText(String _text) {
        lblName.setText(_text);
    }
    public boolean getSelected() {
        return cbNode.isSelected();
    }
    public void setSelected(boolean isSelected) {
        cbNode.setSelected(isSelected);
    }

    /**
     * Only stores the flag and does not repaint, so the change shows on the next paint.
     */
    public void setFocus(boolean focus) {
        focused = focus;
    }

    public void setIcon(Icon icon) {
        lblIcon.setIcon(icon);
    }

    // Children may not exist yet while the superclass constructor runs.
    @Override public void setForeground(Color fgColor) {
        if (cbNode==null || lblName==null || lblIcon==null) return;
        lblName.setForeground(fgColor);
    }

    @Override public void setBackground(Color bgColor) {
        if (cbNode==null || lblName==null || lblIcon==null) return;
        lblName.setBackground(bgColor);
    }


    public void addItemListener(ItemListener listener){
        cbNode.addItemListener(listener);
    }

    public void removeItemListener(ItemListener listener){
        cbNode.removeItemListener(listener);
    }


    /**
     * The rectangle is drawn after the children paint, so it lies on top of them. For a label at
     * x=40 that is 60 wide and 16 high, drawRect covers x 39 to 100 and 16 rows, framing the label
     * one pixel to each side horizontally.
     */
    @Override public void paint(Graphics g) {
        super.paint(g);
        if (focused)
            paintFocus(g, 
                       lblName.getX()-1, 
                       lblName.getY(),
                       lblName.getWidth()+1,
                       lblName.getHeight()-1);
    }
    
    private void paintFocus(Graphics g, int x, int y, int w, int h) {
        if (bfColor != null) {
            g.setColor(bfColor);
            g.drawRect(x, y, w, h);
        }
    }
    
}
