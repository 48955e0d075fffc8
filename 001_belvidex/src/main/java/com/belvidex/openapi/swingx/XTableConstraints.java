package com.belvidex.openapi.swingx;

/**
 * Where a component lies in an XTableLayout, parsed from "x y width height xAlign yAlign xWeight
 * yWeight". Only x and y are required. x or y may be "+" (the cell after the last component
 * added: last x + last width, or last y + last height) or "." (the last component's x or y).
 * Alignments are left, center, right or fill for x, and top, center, bottom or fill for y.
 * Defaults: width and height 1, both alignments fill, both weights 0.
 */
public class XTableConstraints {

    private static final int NEXT = -1;

    private static final int SAME = -2;

    private static final String[] ALIGNMENTS = {"left", "center", "right", "top", "bottom", "fill"};

    int _x;

    int _y;

    int _width = 1;

    int _height = 1;

    /** 1 left, 2 center, 3 right, 6 fill, as XTableLayout reads it. */
    int _xAlign = 6;

    /** 4 top, 2 center, 5 bottom, 6 fill, as XTableLayout reads it. */
    int _yAlign = 6;

    double _xWeight;

    double _yWeight;

    /**
     * @throws IllegalArgumentException for a text that is not of the form above
     */
    public XTableConstraints(String text) {
        String[] tokens = text.trim().split("\\s+");
        if (tokens.length < 2 || tokens.length > 8) {
            throw new IllegalArgumentException("Bad XTableLayout constraints \"" + text + "\"");
        }
        try {
            _x = parsePosition(tokens[0]);
            _y = parsePosition(tokens[1]);
            if (tokens.length > 2) {
                _width = Integer.parseInt(tokens[2]);
            }
            if (tokens.length > 3) {
                _height = Integer.parseInt(tokens[3]);
            }
            if (tokens.length > 4) {
                _xAlign = parseAlignment(tokens[4]);
            }
            if (tokens.length > 5) {
                _yAlign = parseAlignment(tokens[5]);
            }
            if (tokens.length > 6) {
                _xWeight = Double.parseDouble(tokens[6]);
            }
            if (tokens.length > 7) {
                _yWeight = Double.parseDouble(tokens[7]);
            }
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Bad XTableLayout constraints \"" + text + "\": "
                    + e.getMessage());
        }
    }

    private static int parsePosition(String token) {
        if (token.equals("+")) {
            return NEXT;
        }
        if (token.equals(".")) {
            return SAME;
        }
        return Integer.parseInt(token);
    }

    private static int parseAlignment(String token) {
        for (int i = 0; i < ALIGNMENTS.length; i++) {
            if (ALIGNMENTS[i].equals(token)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("unknown alignment " + token);
    }

    /**
     * A copy with "+" and "." replaced by cells relative to the last component added.
     */
    public XTableConstraints resolveRelativePositions(int lastX, int lastY, int lastWidth,
            int lastHeight) {
        XTableConstraints result = new XTableConstraints("0 0");
        result._x = resolve(_x, lastX, lastWidth);
        result._y = resolve(_y, lastY, lastHeight);
        result._width = _width;
        result._height = _height;
        result._xAlign = _xAlign;
        result._yAlign = _yAlign;
        result._xWeight = _xWeight;
        result._yWeight = _yWeight;
        return result;
    }

    private static int resolve(int position, int last, int lastSize) {
        return position == NEXT ? last + lastSize : position == SAME ? last : position;
    }
}
