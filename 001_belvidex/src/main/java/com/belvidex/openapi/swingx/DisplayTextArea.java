/*
 * A read-only, word-wrapping text area that takes the look-and-feel's label colours and font and
 * cannot receive focus, so longer text displays like a label. Every constructor ends by calling
 * init.
 */
package com.belvidex.openapi.swingx;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class DisplayTextArea extends JTextArea {
  private static final int TEXT_COLUMNS = 40;

  public DisplayTextArea() {
    init();
  }

  public DisplayTextArea(String text, int rows, int columns) {
    super(text, rows, columns);
    init();
  }

  /**
   * The row count is estimated from the text length. For example, 100 characters gives 100 / 40 +
   * 1 = 3 rows of 40 columns.
   */
  public DisplayTextArea(String text) {
    super(text, text.length() / TEXT_COLUMNS + 1, TEXT_COLUMNS);
    init();
  }

  /**
   * Called after the superclass constructor so that these settings override the JTextArea
   * defaults.
   */
  private void init() {
    setLineWrap(true);
    setWrapStyleWord(true);
    setEditable(false);
    setOpaque(true);
    setBackground((Color)UIManager.get("Label.background"));
    setForeground((Color)UIManager.get("Label.foreground"));
    setFont((Font)UIManager.get("Label.font"));
    setFocusable(false);
  }
}
