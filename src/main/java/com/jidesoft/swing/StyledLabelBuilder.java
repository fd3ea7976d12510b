package com.jidesoft.swing;

import java.awt.Color;
import java.awt.Font;
import java.util.regex.Pattern;

/**
 * Builds a {@link StyledLabel} from text with style markup. The markup:
 * <ul>
 * <li><code>{text:style}</code> shows <code>text</code> in the style, a comma-separated list of: <code>b</code>
 * bold, <code>i</code> italic, <code>bi</code> both, <code>#rrggbb</code> or a {@link Color} constant name
 * (<code>red</code>, <code>darkGray</code>, ...) for the foreground. Example: <code>"Total {sum:b} of
 * {all:i,red}"</code>. The last <code>:</code> inside the braces starts the style.</li>
 * <li>A trailing <code>@key:n,key:n</code> with keys <code>rows</code>, <code>minRows</code>,
 * <code>maxRows</code>, <code>preferredWidth</code> sets those values and turns line wrap on. Example:
 * <code>"Long header text@maxRows:2"</code>.</li>
 * <li><code>\</code> before <code>{ } : @ \</code> stands for that character itself.</li>
 * </ul>
 * Anything else, including braces that do not hold a valid style, stays as it is. So the label's text is the
 * text without markup, and text without markup comes back unchanged.
 */
public class StyledLabelBuilder {
    private static final String ESCAPED = "{}:@\\";

    private static final Pattern SETTINGS = Pattern.compile("(rows|minRows|maxRows|preferredWidth):\\d{1,6}(,(rows|minRows|maxRows|preferredWidth):\\d{1,6})*");

    private StyledLabelBuilder() {
    }

    /**
     * Creates a styled label from text with markup (see the class comment).
     *
     * @param text the text, may be null (the label's text is then null).
     * @return the label.
     */
    public static StyledLabel createStyledLabel(String text) {
        if (text == null) {
            return new StyledLabel(null);
        }
        StyledLabel label = new StyledLabel(null);
        int end = text.length();
        int at = find(text, '@', 0, end, true);
        if (at >= 0 && SETTINGS.matcher(text.substring(at + 1)).matches()) {
            end = at;
            label.setLineWrap(true);
            for (String setting : text.substring(at + 1).split(",")) {
                int value = Integer.parseInt(setting.substring(setting.indexOf(':') + 1));
                String key = setting.substring(0, setting.indexOf(':'));
                if ("rows".equals(key)) {
                    label.setRows(value);
                }
                else if ("minRows".equals(key)) {
                    label.setMinRows(value);
                }
                else if ("maxRows".equals(key)) {
                    label.setMaxRows(value);
                }
                else {
                    label.setPreferredWidth(value);
                }
            }
        }
        StringBuilder plain = new StringBuilder();
        int i = 0;
        while (i < end) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < end && ESCAPED.indexOf(text.charAt(i + 1)) >= 0) {
                plain.append(text.charAt(i + 1));
                i += 2;
                continue;
            }
            if (c == '{') {
                int close = find(text, '}', i + 1, end, false);
                int colon = close < 0 ? -1 : find(text, ':', i + 1, close, true);
                Object[] style = colon < 0 ? null : parseStyle(text.substring(colon + 1, close));
                if (style != null) {
                    int start = plain.length();
                    appendUnescaped(plain, text, i + 1, colon);
                    label.addStyleRange(start, plain.length() - start, (Integer) style[0], (Color) style[1]);
                    i = close + 1;
                    continue;
                }
            }
            plain.append(c);
            i++;
        }
        label.setText(plain.toString());
        return label;
    }

    // Index of the first (or last) unescaped c in text[from, to), or -1.
    private static int find(String text, char c, int from, int to, boolean last) {
        int found = -1;
        for (int i = from; i < to; i++) {
            if (text.charAt(i) == '\\' && i + 1 < to && ESCAPED.indexOf(text.charAt(i + 1)) >= 0) {
                i++;
            }
            else if (text.charAt(i) == c) {
                found = i;
                if (!last) {
                    break;
                }
            }
        }
        return found;
    }

    private static void appendUnescaped(StringBuilder plain, String text, int from, int to) {
        for (int i = from; i < to; i++) {
            if (text.charAt(i) == '\\' && i + 1 < to && ESCAPED.indexOf(text.charAt(i + 1)) >= 0) {
                i++;
            }
            plain.append(text.charAt(i));
        }
    }

    // {Integer font style, Color or null} for a style list, or null if any item of it is not a style.
    private static Object[] parseStyle(String spec) {
        int fontStyle = Font.PLAIN;
        Color color = null;
        for (String item : spec.split(",", -1)) {
            item = item.trim();
            if (item.matches("[bi]+")) {
                fontStyle |= (item.indexOf('b') >= 0 ? Font.BOLD : 0) | (item.indexOf('i') >= 0 ? Font.ITALIC : 0);
            }
            else if (item.matches("#[0-9a-fA-F]{6}")) {
                color = new Color(Integer.parseInt(item.substring(1), 16));
            }
            else if (item.matches("[a-zA-Z]+")) {
                try {
                    Object value = Color.class.getField(item).get(null);
                    if (!(value instanceof Color)) {
                        return null;
                    }
                    color = (Color) value;
                }
                catch (Exception e) {
                    return null;
                }
            }
            else {
                return null;
            }
        }
        return new Object[]{fontStyle, color};
    }
}
