package com.jidesoft.swing;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A label whose text has styled ranges (bold, italic, a foreground colour). It paints the text run by run.
 * With line wrap on, the text wraps at the preferred width (or the label's width when painting), and the
 * rows settings bound the number of wrapped rows. {@link StyledLabelBuilder} builds one from markup.
 */
public class StyledLabel extends JLabel {
    private static final long serialVersionUID = 6417394852713042816L;

    private static final String ELLIPSIS = "...";

    // The style ranges in the order they were added; where two overlap the later one wins.
    private final List<StyleRange> _styleRanges = new ArrayList<StyleRange>();

    private boolean _lineWrap;

    private int _rows;

    private int _maxRows;

    private int _minRows;

    private int _preferredWidth;

    /**
     * Creates a label with the plain text and no style ranges yet.
     *
     * @param text the text, may be null.
     */
    public StyledLabel(String text) {
        super(text);
    }

    // Styles text[start, start + length); fontStyle is Font.BOLD/ITALIC bits, foreground null keeps the label's.
    void addStyleRange(int start, int length, int fontStyle, Color foreground) {
        _styleRanges.add(new StyleRange(start, start + length, fontStyle, foreground));
        revalidate();
        repaint();
    }

    /**
     * Sets whether the text wraps into several rows.
     *
     * @param lineWrap true to wrap.
     */
    public void setLineWrap(boolean lineWrap) {
        _lineWrap = lineWrap;
        revalidate();
        repaint();
    }

    /**
     * @return the preferred number of wrapped rows, 0 or less when unset.
     */
    public int getRows() {
        return _rows;
    }

    /**
     * Sets the preferred number of wrapped rows; without a preferred width the text is wrapped at the
     * narrowest width that fits it into that many rows.
     *
     * @param rows the rows, 0 or less to unset.
     */
    public void setRows(int rows) {
        _rows = rows;
        revalidate();
        repaint();
    }

    /**
     * @return the maximum number of wrapped rows, 0 or less when unset.
     */
    public int getMaxRows() {
        return _maxRows;
    }

    /**
     * Sets the maximum number of wrapped rows; text beyond it ends with an ellipsis.
     *
     * @param maxRows the rows, 0 or less to unset.
     */
    public void setMaxRows(int maxRows) {
        _maxRows = maxRows;
        revalidate();
        repaint();
    }

    /**
     * @return the minimum number of wrapped rows, 0 or less when unset.
     */
    public int getMinRows() {
        return _minRows;
    }

    /**
     * Sets the minimum number of rows the preferred height makes room for when wrapping.
     *
     * @param minRows the rows, 0 or less to unset.
     */
    public void setMinRows(int minRows) {
        _minRows = minRows;
        revalidate();
        repaint();
    }

    /**
     * @return the width the text wraps at for the preferred size, 0 or less when unset.
     */
    public int getPreferredWidth() {
        return _preferredWidth;
    }

    /**
     * Sets the width (insets and icon included) the text wraps at for the preferred size when line wrap is
     * on; the preferred size then has this width and the height of the wrapped rows.
     *
     * @param preferredWidth the width, 0 or less to unset.
     */
    public void setPreferredWidth(int preferredWidth) {
        _preferredWidth = preferredWidth;
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        String text = getText() == null ? "" : getText();
        Insets insets = getInsets();
        Icon icon = getIcon();
        int iconSpace = iconSpace(icon, text);
        int wrapWidth = 0;
        if (_lineWrap && _preferredWidth > 0) {
            wrapWidth = Math.max(1, _preferredWidth - insets.left - insets.right - iconSpace);
        }
        else if (_lineWrap && _rows > 0) {
            // the narrowest width (in steps) that fits the text into the rows
            int total = textWidth(text, 0, text.length());
            int step = Math.max(1, total / (20 * _rows));
            wrapWidth = Math.max(1, (total + _rows - 1) / _rows);
            while (wrapWidth < total && layoutLines(text, wrapWidth).size() > _rows) {
                wrapWidth += step;
            }
        }
        List<int[]> lines = layoutLines(text, wrapWidth);
        int rows = lines.size();
        if (_lineWrap) {
            rows = _rows > 0 ? _rows : rows;
            rows = _maxRows > 0 ? Math.min(rows, _maxRows) : rows;
            rows = _minRows > 0 ? Math.max(rows, _minRows) : rows;
        }
        int width;
        if (_lineWrap && _preferredWidth > 0) {
            width = _preferredWidth;
        }
        else {
            int textWidth = 0;
            for (int[] line : lines) {
                textWidth = Math.max(textWidth, textWidth(text, line[0], line[1]));
            }
            width = textWidth + iconSpace + insets.left + insets.right;
        }
        int height = Math.max(rows * lineMetrics()[1], icon == null ? 0 : icon.getIconHeight());
        return new Dimension(width, height + insets.top + insets.bottom);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            Object hints = Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
            if (hints instanceof Map) {
                g.addRenderingHints((Map<?, ?>) hints);
            }
            paintContent(g);
        }
        finally {
            g.dispose();
        }
    }

    // Lays out and paints the icon and the visible rows of the text inside the insets.
    private void paintContent(Graphics2D g) {
        String text = getText() == null ? "" : getText();
        Insets insets = getInsets();
        int areaWidth = getWidth() - insets.left - insets.right;
        int areaHeight = getHeight() - insets.top - insets.bottom;
        Icon icon = isEnabled() ? getIcon() : getDisabledIcon();
        int iconSpace = iconSpace(icon, text);
        int textAreaWidth = Math.max(1, areaWidth - iconSpace);
        int[] metrics = lineMetrics();
        List<int[]> lines = layoutLines(text, _lineWrap ? textAreaWidth : 0);

        int visible = Math.min(lines.size(), _lineWrap && _maxRows > 0 ? _maxRows : lines.size());
        visible = Math.max(1, Math.min(visible, areaHeight / metrics[1]));
        int[] widths = new int[visible];
        int textWidth = 0;
        for (int i = 0; i < visible; i++) {
            int[] line = lines.get(i);
            widths[i] = textWidth(text, line[0], line[1]);
            if (i == visible - 1 && (visible < lines.size() || widths[i] > textAreaWidth)) {
                // the last visible row ends with an ellipsis when text is cut off
                int ellipsisWidth = getFontMetrics(fontOf(rangeAt(Math.max(line[0], line[1] - 1)))).stringWidth(ELLIPSIS);
                while (line[1] > line[0] && textWidth(text, line[0], line[1]) + ellipsisWidth > textAreaWidth) {
                    line[1]--;
                }
                line[2] = 1;
                widths[i] = textWidth(text, line[0], line[1]) + ellipsisWidth;
            }
            textWidth = Math.max(textWidth, widths[i]);
        }

        boolean ltr = getComponentOrientation().isLeftToRight();
        int alignment = resolve(getHorizontalAlignment(), ltr);
        int blockWidth = textWidth + iconSpace;
        int x = insets.left + (alignment == SwingConstants.CENTER ? (areaWidth - blockWidth) / 2
                : alignment == SwingConstants.RIGHT ? areaWidth - blockWidth : 0);
        int textX = x + iconSpace;
        if (icon != null) {
            int iconX = x;
            if (resolve(getHorizontalTextPosition(), ltr) == SwingConstants.LEFT) {
                iconX = x + blockWidth - icon.getIconWidth();
                textX = x;
            }
            icon.paintIcon(this, g, iconX, insets.top + align(getVerticalAlignment(), areaHeight, icon.getIconHeight()));
        }

        int y = insets.top + align(getVerticalAlignment(), areaHeight, visible * metrics[1]);
        Color disabled = UIManager.getColor("Label.disabledForeground");
        Color foreground = isEnabled() || disabled == null ? getForeground() : disabled;
        for (int i = 0; i < visible; i++) {
            int[] line = lines.get(i);
            int lineX = textX + (alignment == SwingConstants.CENTER ? (textWidth - widths[i]) / 2
                    : alignment == SwingConstants.RIGHT ? textWidth - widths[i] : 0);
            int baseline = y + i * metrics[1] + metrics[0];
            int start = line[0];
            StyleRange range = rangeAt(start);
            while (start < line[1]) {
                range = rangeAt(start);
                int end = runEnd(start, line[1]);
                lineX += drawRun(g, text.substring(start, end), range, foreground, lineX, baseline);
                start = end;
            }
            if (line[2] == 1) {
                drawRun(g, ELLIPSIS, range, foreground, lineX, baseline);
            }
        }
    }

    // Draws the string in the range's font and colour and returns its width.
    private int drawRun(Graphics2D g, String s, StyleRange range, Color foreground, int x, int baseline) {
        Font font = fontOf(range);
        g.setFont(font);
        g.setColor(range != null && range._foreground != null && isEnabled() ? range._foreground : foreground);
        g.drawString(s, x, baseline);
        return getFontMetrics(font).stringWidth(s);
    }

    // Maps LEADING/TRAILING to LEFT/RIGHT for the orientation.
    private static int resolve(int position, boolean ltr) {
        if (position == SwingConstants.LEADING) {
            return ltr ? SwingConstants.LEFT : SwingConstants.RIGHT;
        }
        if (position == SwingConstants.TRAILING) {
            return ltr ? SwingConstants.RIGHT : SwingConstants.LEFT;
        }
        return position;
    }

    // Offset of a part of the given size in the space for the vertical alignment.
    private static int align(int alignment, int space, int size) {
        return alignment == SwingConstants.TOP ? 0 : alignment == SwingConstants.BOTTOM ? space - size : (space - size) / 2;
    }

    private int iconSpace(Icon icon, String text) {
        return icon == null ? 0 : icon.getIconWidth() + (text.length() == 0 ? 0 : getIconTextGap());
    }

    // {ascent, height} of a row: the largest over the label's font and the fonts of its ranges.
    private int[] lineMetrics() {
        FontMetrics fm = getFontMetrics(getFont());
        int ascent = fm.getAscent();
        int descent = fm.getDescent() + fm.getLeading();
        for (StyleRange range : _styleRanges) {
            fm = getFontMetrics(fontOf(range));
            ascent = Math.max(ascent, fm.getAscent());
            descent = Math.max(descent, fm.getDescent() + fm.getLeading());
        }
        return new int[]{ascent, Math.max(1, ascent + descent)};
    }

    /*
     * Splits the text into rows {start, end, ellipsis}: at '\n' when wrapping, and where a row would get wider
     * than width (when width > 0), after the last space or else inside the word.
     */
    private List<int[]> layoutLines(String text, int width) {
        List<int[]> lines = new ArrayList<int[]>();
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (_lineWrap && c == '\n') {
                lines.add(new int[]{start, i, 0});
                start = i + 1;
                lastSpace = -1;
                continue;
            }
            if (_lineWrap && width > 0 && i > start && textWidth(text, start, i + 1) > width) {
                if (lastSpace > start) {
                    lines.add(new int[]{start, lastSpace, 0});
                    start = lastSpace + 1;
                }
                else {
                    lines.add(new int[]{start, i, 0});
                    start = i;
                }
                lastSpace = -1;
            }
            if (c == ' ') {
                lastSpace = i;
            }
        }
        lines.add(new int[]{start, text.length(), 0});
        return lines;
    }

    // Width of text[start, end) drawn run by run.
    private int textWidth(String text, int start, int end) {
        int width = 0;
        while (start < end) {
            int runEnd = runEnd(start, end);
            width += getFontMetrics(fontOf(rangeAt(start))).stringWidth(text.substring(start, runEnd));
            start = runEnd;
        }
        return width;
    }

    // End of the run of characters from start (before end) that share one style range.
    private int runEnd(int start, int end) {
        StyleRange range = rangeAt(start);
        int i = start + 1;
        while (i < end && rangeAt(i) == range) {
            i++;
        }
        return i;
    }

    private StyleRange rangeAt(int index) {
        for (int i = _styleRanges.size() - 1; i >= 0; i--) {
            StyleRange range = _styleRanges.get(i);
            if (index >= range._start && index < range._end) {
                return range;
            }
        }
        return null;
    }

    private Font fontOf(StyleRange range) {
        Font font = getFont();
        return range == null || (font.getStyle() | range._fontStyle) == font.getStyle() ? font
                : font.deriveFont(font.getStyle() | range._fontStyle);
    }

    // A styled part of the text: [start, end), Font style bits and a foreground colour (null keeps the label's).
    private static final class StyleRange implements java.io.Serializable {
        private static final long serialVersionUID = -1943802739401938116L;

        private final int _start;
        private final int _end;
        private final int _fontStyle;
        private final Color _foreground;

        StyleRange(int start, int end, int fontStyle, Color foreground) {
            _start = start;
            _end = end;
            _fontStyle = fontStyle;
            _foreground = foreground;
        }
    }
}
