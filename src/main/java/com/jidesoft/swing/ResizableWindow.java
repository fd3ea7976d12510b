/*
 * An undecorated owned window that grows or shrinks from one chosen corner when the user drags a
 * small grip painted there. The grip sits in the layered pane's drag layer above the content, and
 * a listener on the layered pane puts it back in its corner after every resize. setResizeCorner
 * creates, moves or removes the grip. On press, the grip records the screen point and the window
 * bounds, and each drag recomputes the bounds from them while the opposite corner stays put.
 * Placement, dragging and painting all read _resizeCorner.
 */
package com.jidesoft.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

/**
 * An undecorated window owned by another window that the user can resize by dragging a grip in one of its corners.
 * It hosts the shown popups of the library.
 */
public class ResizableWindow extends JWindow {
    private static final long serialVersionUID = 4725718519312440377L;

    /**
     * Side of the square grip in pixels; twice this is also the smallest width and height a drag
     * can give the window.
     */
    private static final int GRIP_SIZE = 12;

    /**
     * CENTER is no corner, so a new window has no grip until setResizeCorner is given a corner.
     */
    private int _resizeCorner = SwingConstants.CENTER;
    private ResizeGrip _grip;

    /**
     * Creates a window owned by the given window (null: a shared hidden frame).
     */
    public ResizableWindow(Window owner) {
        super(owner);
        // Each resize of the layered pane, including those the grip's own drags cause, moves the
        // grip back into its corner.
        getLayeredPane().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                placeGrip();
            }
        });
    }

    /**
     * Puts the resize grip in the given corner, one of SwingConstants.NORTH_EAST, SOUTH_EAST, SOUTH_WEST and
     * NORTH_WEST. Any other value removes the grip, and the window can then not be resized by the user.
     */
    public void setResizeCorner(int corner) {
        _resizeCorner = corner;
        boolean isCorner = corner == SwingConstants.NORTH_EAST || corner == SwingConstants.SOUTH_EAST
                || corner == SwingConstants.SOUTH_WEST || corner == SwingConstants.NORTH_WEST;
        if (!isCorner) {
            if (_grip != null) {
                getLayeredPane().remove(_grip);
                _grip = null;
                // Repaints so the area the removed grip covered is drawn again.
                getLayeredPane().repaint();
            }
            return;
        }
        if (_grip == null) {
            _grip = new ResizeGrip();
            // The drag layer lies above the content layers, so the grip stays visible over the
            // content.
            getLayeredPane().add(_grip, JLayeredPane.DRAG_LAYER);
        }
        _grip.setCursor(Cursor.getPredefinedCursor(corner == SwingConstants.NORTH_EAST ? Cursor.NE_RESIZE_CURSOR
                : corner == SwingConstants.SOUTH_EAST ? Cursor.SE_RESIZE_CURSOR
                : corner == SwingConstants.SOUTH_WEST ? Cursor.SW_RESIZE_CURSOR : Cursor.NW_RESIZE_CURSOR));
        placeGrip();
    }

    private boolean isEastCorner() {
        return _resizeCorner == SwingConstants.NORTH_EAST || _resizeCorner == SwingConstants.SOUTH_EAST;
    }

    private boolean isSouthCorner() {
        return _resizeCorner == SwingConstants.SOUTH_EAST || _resizeCorner == SwingConstants.SOUTH_WEST;
    }

    private void placeGrip() {
        if (_grip == null) {
            return;
        }
        JLayeredPane pane = getLayeredPane();
        // For example, a 200x100 pane with SOUTH_EAST puts the grip at (188, 88), and with
        // NORTH_WEST at (0, 0).
        int x = isEastCorner() ? pane.getWidth() - GRIP_SIZE : 0;
        int y = isSouthCorner() ? pane.getHeight() - GRIP_SIZE : 0;
        _grip.setBounds(x, y, GRIP_SIZE, GRIP_SIZE);
        _grip.repaint();
    }

    /**
     * The corner grip: a drag on it moves that corner of the window while the opposite corner stays.
     */
    private class ResizeGrip extends JComponent {
        private static final long serialVersionUID = -2650409183071213815L;

        private Point _pressPoint;
        private Rectangle _pressBounds;

        ResizeGrip() {
            MouseInputAdapter handler = new MouseInputAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Screen coordinates, because the grip moves with the window during the drag
                    // and a point relative to it would shift under the mouse.
                    _pressPoint = e.getLocationOnScreen();
                    _pressBounds = ResizableWindow.this.getBounds();
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    // Drags with no recorded press are ignored.
                    if (_pressPoint == null) {
                        return;
                    }
                    Point p = e.getLocationOnScreen();
                    int dx = p.x - _pressPoint.x;
                    int dy = p.y - _pressPoint.y;
                    Rectangle b = _pressBounds;
                    // Example: with SOUTH_WEST, press bounds (100, 100, 300, 200) and a move of dx
                    // = -50, dy = 30 give width 350 and height 230, then x = 100 + 300 - 350 = 50
                    // and y stays 100, so the right and top edges stay where they were.
                    int width = Math.max(GRIP_SIZE * 2, b.width + (isEastCorner() ? dx : -dx));
                    int height = Math.max(GRIP_SIZE * 2, b.height + (isSouthCorner() ? dy : -dy));
                    int x = isEastCorner() ? b.x : b.x + b.width - width;
                    int y = isSouthCorner() ? b.y : b.y + b.height - height;
                    ResizableWindow.this.setBounds(x, y, width, height);
                    // Lays out the content again at the new size.
                    ResizableWindow.this.validate();
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    _pressPoint = null;
                }
            };
            addMouseListener(handler);
            addMouseMotionListener(handler);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Color color = UIManager.getColor("controlShadow");
            g.setColor(color != null ? color : Color.GRAY);
            // a triangle of dots pointing into the corner
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    // Draws six of the nine dots, those with i + j >= 2, forming a triangle; for
                    // west or north corners the coordinates are mirrored, so x = 10 becomes 12 - 2
                    // - 10 = 0 and the triangle points into that corner.
                    if (i + j >= 2) {
                        int x = 2 + 4 * i;
                        int y = 2 + 4 * j;
                        g.fillRect(isEastCorner() ? x : GRIP_SIZE - 2 - x, isSouthCorner() ? y : GRIP_SIZE - 2 - y, 2, 2);
                    }
                }
            }
        }
    }
}
