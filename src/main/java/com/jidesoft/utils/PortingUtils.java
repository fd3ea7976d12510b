package com.jidesoft.utils;

import javax.swing.UIManager;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Helpers for the parts that depend on the platform: user feedback and screen bounds.
 */
public class PortingUtils {
    private PortingUtils() {
    }

    /**
     * Tells the user that an action is not possible, by the look and feel's error feedback (a beep).
     *
     * @param c the component the action was tried on.
     */
    public static void notifyUser(Component c) {
        UIManager.getLookAndFeel().provideErrorFeedback(c);
    }

    /**
     * Gets the bounds of the screen that holds the largest part of the rectangle (the default screen when
     * it touches none). Bounds are in the virtual screen coordinates shared by all screens.
     *
     * @param rect          a rectangle in screen coordinates.
     * @param considerInsets true to leave out the screen insets (task bars, menu bars).
     * @return the screen bounds.
     */
    public static Rectangle getContainingScreenBounds(Rectangle rect, boolean considerInsets) {
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsConfiguration best = environment.getDefaultScreenDevice().getDefaultConfiguration();
        long bestArea = 0;
        for (GraphicsDevice device : environment.getScreenDevices()) {
            GraphicsConfiguration gc = device.getDefaultConfiguration();
            Rectangle overlap = gc.getBounds().intersection(rect);
            long area = overlap.isEmpty() ? 0 : (long) overlap.width * overlap.height;
            if (area > bestArea) {
                bestArea = area;
                best = gc;
            }
        }
        return screenBounds(best, considerInsets);
    }

    private static Rectangle screenBounds(GraphicsConfiguration gc, boolean considerInsets) {
        Rectangle bounds = new Rectangle(gc.getBounds());
        if (considerInsets) {
            Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
            bounds.x += insets.left;
            bounds.y += insets.top;
            bounds.width -= insets.left + insets.right;
            bounds.height -= insets.top + insets.bottom;
        }
        return bounds;
    }

    /**
     * Same as {@link #containsInScreenBounds(Component, Rectangle, boolean)} with the invoker's own screen.
     *
     * @param invoker the component the rectangle belongs to.
     * @param rect    a rectangle in screen coordinates.
     * @return a copy of the rectangle moved inside the screen.
     */
    public static Rectangle containsInScreenBounds(Component invoker, Rectangle rect) {
        return containsInScreenBounds(invoker, rect, true);
    }

    /**
     * Moves a copy of the rectangle so that it lies inside the screen bounds (screen insets left out). Where
     * it is larger than the screen, its top left corner stays on the screen.
     *
     * @param invoker       the component the rectangle belongs to.
     * @param rect          a rectangle in screen coordinates.
     * @param inLocalScreen true to use the screen showing the invoker, false the screen holding the most of
     *                      the rectangle.
     * @return the moved copy.
     */
    public static Rectangle containsInScreenBounds(Component invoker, Rectangle rect, boolean inLocalScreen) {
        GraphicsConfiguration gc = inLocalScreen && invoker != null ? invoker.getGraphicsConfiguration() : null;
        Rectangle screen = gc != null ? screenBounds(gc, true) : getContainingScreenBounds(rect, true);
        Rectangle result = new Rectangle(rect);
        if (result.x + result.width > screen.x + screen.width) {
            result.x = screen.x + screen.width - result.width;
        }
        if (result.y + result.height > screen.y + screen.height) {
            result.y = screen.y + screen.height - result.height;
        }
        if (result.x < screen.x) {
            result.x = screen.x;
        }
        if (result.y < screen.y) {
            result.y = screen.y;
        }
        return result;
    }
}
