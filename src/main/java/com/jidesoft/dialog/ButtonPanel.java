/*
 * Lays out dialog buttons in one row, each given the largest preferred width and height among the
 * visible buttons. addButton inserts each button among the children in role order and passes the
 * role as the constraint, which ButtonLayout records. The layout then walks the children in that
 * order. Alternative buttons go from the leading edge and the others are packed against the
 * trailing edge, mirrored for right-to-left orientation.
 */
package com.jidesoft.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * A row of equally sized dialog buttons placed by role: "ALTERNATIVE" buttons at the leading edge, then
 * "AFFIRMATIVE" and "CANCEL" buttons at the trailing edge, affirmative ones first.
 */
public class ButtonPanel extends JPanel {
    private static final long serialVersionUID = 2349108727326931540L;

    /**
     * Pixels between neighbouring buttons; at the preferred width the two groups sit two gaps
     * apart.
     */
    private static final int GAP = 6;

    /**
     * Creates an empty button panel.
     */
    public ButtonPanel() {
        setLayout(new ButtonLayout());
    }

    /**
     * Adds the button with its role, "AFFIRMATIVE", "CANCEL" or "ALTERNATIVE".
     */
    public void addButton(AbstractButton button, Object role) {
        // children stay sorted by role, so a later OK still comes before an earlier Cancel
        int index = 0;
        // The index counts the children whose rank is at most the new role's, so the button goes
        // after its own group and before higher ranks. For example, with ALTERNATIVE, AFFIRMATIVE
        // and CANCEL children, a new AFFIRMATIVE button gets index 2, ahead of the CANCEL one. Any
        // other role, null included, ranks like CANCEL.
        for (Component c : getComponents()) {
            if (rank(((ButtonLayout) getLayout())._roles.get(c)) <= rank(role)) {
                index++;
            }
        }
        // Adding with a constraint reaches addLayoutComponent(Component, Object), which stores the
        // role that rank later looks up.
        add(button, role, index);
    }

    private static int rank(Object role) {
        return "ALTERNATIVE".equals(role) ? 0 : "AFFIRMATIVE".equals(role) ? 1 : 2;
    }

    private static class ButtonLayout implements LayoutManager2 {
        private final Map<Component, Object> _roles = new HashMap<Component, Object>();

        public void addLayoutComponent(Component comp, Object constraints) {
            _roles.put(comp, constraints);
        }

        public void addLayoutComponent(String name, Component comp) {
            _roles.put(comp, name);
        }

        public void removeLayoutComponent(Component comp) {
            _roles.remove(comp);
        }

        private Dimension buttonSize(Container parent) {
            Dimension size = new Dimension();
            for (Component c : parent.getComponents()) {
                if (c.isVisible()) {
                    Dimension d = c.getPreferredSize();
                    size.width = Math.max(size.width, d.width);
                    size.height = Math.max(size.height, d.height);
                }
            }
            return size;
        }

        public Dimension preferredLayoutSize(Container parent) {
            Dimension button = buttonSize(parent);
            int count = 0;
            boolean alternative = false;
            boolean main = false;
            for (Component c : parent.getComponents()) {
                if (c.isVisible()) {
                    count++;
                    if (rank(_roles.get(c)) == 0) {
                        alternative = true;
                    }
                    else {
                        main = true;
                    }
                }
            }
            Insets insets = parent.getInsets();
            // One gap goes between neighbours, plus one more between the groups when both exist.
            // For three visible 80-pixel buttons, one of them alternative, the width is 3*80 + 2*6
            // + 6 = 258. Math.max keeps an empty panel at width 0 rather than -6.
            int width = count * button.width + Math.max(0, count - 1) * GAP + (alternative && main ? GAP : 0);
            return new Dimension(insets.left + insets.right + width, insets.top + insets.bottom + button.height);
        }

        public Dimension minimumLayoutSize(Container parent) {
            // Buttons are never shrunk below the shared size, so the minimum equals the preferred
            // size.
            return preferredLayoutSize(parent);
        }

        public Dimension maximumLayoutSize(Container target) {
            return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        public void layoutContainer(Container parent) {
            Dimension button = buttonSize(parent);
            Insets insets = parent.getInsets();
            boolean leftToRight = parent.getComponentOrientation().isLeftToRight();
            int leading = 0;
            int trailing = 0;
            Component[] components = parent.getComponents();
            for (Component c : components) {
                if (c.isVisible() && rank(_roles.get(c)) == 0) {
                    place(parent, c, leading, button, insets, leftToRight);
                    leading += button.width + GAP;
                }
            }
            // the trailing group is placed from its far end, backwards
            for (int i = components.length - 1; i >= 0; i--) {
                Component c = components[i];
                if (c.isVisible() && rank(_roles.get(c)) != 0) {
                    trailing += button.width;
                    // The offset is the inner width minus all trailing buttons placed so far, so
                    // the last child, a CANCEL button after addButton's sort, sits against the
                    // trailing edge. In the 258-pixel example Cancel gets offset 178 and OK gets
                    // 92, leaving 12 pixels after the alternative button.
                    place(parent, c, parent.getWidth() - insets.left - insets.right - trailing, button, insets, leftToRight);
                    trailing += GAP;
                }
            }
        }

        /**
         * Places the button at the offset from the leading edge of the parent's inner area.
         */
        private void place(Container parent, Component c, int offset, Dimension button, Insets insets, boolean leftToRight) {
            // Offsets count from the leading edge, so right-to-left mirrors them: offset 0 in a
            // 200-pixel parent with no insets and 80-pixel buttons gives x = 120.
            int x = leftToRight ? insets.left + offset : parent.getWidth() - insets.right - offset - button.width;
            c.setBounds(x, insets.top, button.width, button.height);
        }

        public float getLayoutAlignmentX(Container target) {
            return 0.5f;
        }

        public float getLayoutAlignmentY(Container target) {
            return 0.5f;
        }

        /**
         * Sizes are recomputed from the children on every call, so there is no cached state to
         * drop.
         */
        public void invalidateLayout(Container target) {
        }
    }
}
