/*
 * Computes how many printer pages a Swing component spans at a given scale, lets the user adjust
 * that scale in a modal dialog, and then hands the component to a PrinterJob. print() reads the
 * default page's imageable size, derives fractional page counts, and calls promptScale(), which
 * builds the dialog and wires listeners that rewrite the shared scale, landscape and page-count
 * fields through refreshFields(). The page counts use roundScale(), and the totals shown use
 * countPages(). paintPage() reads the same fields to work out how many tiles to paint and which
 * part of the component each page index shows.
 */
package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.FieldPosition;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Prompts for a print scale factor and prints a component across
 * as many pages as that scale needs.
 */

public class PrintScaler {

  /**
   * Must also implement Printable, because print() casts it to that type when registering it with
   * the printer job.
   */
  private JComponent printable;
  private JPanel panel;
  private ScmBaseFrame frame;
  private double pageHeight;
  private double pageWidth;
  private double componentHeight;
  private double componentWidth;
  /**
   * Multiplier from component pixels to page units; every listener in the dialog overwrites it,
   * and the last value is used for printing.
   */
  private double scale;
  /**
   * Fractional page counts, kept to two decimals by roundScale(), e.g. 2.6 means two full pages
   * and part of a third.
   */
  private double pagesWide;
  private double pagesHigh;
  /**
   * True when the component is laid out rotated, which swaps the page width and height used in
   * every page-count division.
   */
  private boolean landscape;
  private DecimalFormat format = new DecimalFormat();
  private JTextField scaleField;
  private JTextField pagesWideField;
  private JTextField pagesHighField;
  private JTextField totalPagesField;


  /**
   * Width and height are captured once here, so later resizing of the component does not change
   * the page counts.
   */
  public PrintScaler(JComponent component, ScmBaseFrame frm, double sc) {
    printable = component;
    frame = frm;
    componentHeight  = printable.getBounds().height;
    componentWidth   = printable.getBounds().width;
    scale = sc;
    landscape = false;
  }

  public void print() {
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    PageFormat pageFormat = printerJob.validatePage(printerJob.defaultPage());
    // Read before any orientation is set, so these are the portrait dimensions; landscape layouts
    // divide by them swapped rather than re-reading them.
    pageHeight = pageFormat.getImageableHeight();
    pageWidth = pageFormat.getImageableWidth();
    // A component wider than high is laid out in landscape.
    if (componentWidth > componentHeight) {
      landscape = true;
      // In landscape the component's width runs along the page's height. For example, width 1000
      // at scale 1.0 on a 700-unit height gives 1.42 pages wide.
      pagesWide = roundScale((componentWidth * (scale)) / pageHeight);
      pagesHigh = roundScale((componentHeight * (scale)) / pageWidth);
    }
    else {
      pagesWide = roundScale((componentWidth * (scale)) / pageWidth);
      pagesHigh = roundScale((componentHeight * (scale)) / pageHeight);
    }
    // Prompt the user for the scale factor.
    Double scaleFactor = promptScale();
    // User hit cancel, so don't print.
    if (scaleFactor == null)
      return;
    // User didn't hit cancel, so set the scale to what the user wants and print.
    scale = scaleFactor.doubleValue();
    // Recompute the page counts for the chosen scale.
    if (landscape) {
      pageFormat.setOrientation(PageFormat.LANDSCAPE);
      pagesWide = roundScale((componentWidth * (scale)) / pageHeight);
      pagesHigh = roundScale((componentHeight * (scale)) / pageWidth);
    }
    else {
      pagesWide = roundScale((componentWidth * (scale)) / pageWidth);
      pagesHigh = roundScale((componentHeight * (scale)) / pageHeight);
    }
    // Throws ClassCastException if the component does not implement Printable.
    printerJob.setPrintable((Printable) printable, pageFormat);
    if (printerJob.printDialog()) {
      // The wait message is hidden after print() returns or fails, since the catch block does not
      // rethrow.
      frame.showWaitMessage("Printing, please wait ...");
      try {
        printerJob.print();
      }
      catch (Exception printException) {
        ScmDialog.showError(frame, "Print job failed.", printException);
      }
      frame.hideWaitMessage();
    }
  }

  /**
   * Rebuilds the whole panel on each call and returns null when the dialog is cancelled or closed,
   * otherwise the scale left by the listeners.
   */
  private Double promptScale() {
    panel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    JLabel scaling = new JLabel("Print Job Scaling");
    constraints.gridwidth = 2;
    constraints.gridheight = 1;
    constraints.gridx = 1;
    constraints.gridy = 1;
    constraints.weightx = 0.0;
    constraints.weighty = 1.0;
    constraints.insets = new Insets(10, 10, 10, 10);
    constraints.anchor = GridBagConstraints.CENTER;
    panel.add(scaling, constraints);
    JPanel statsPanel = new JPanel(new GridLayout(3,2));
    statsPanel.setBorder(new EtchedBorder() {
      public Insets getBorderInsets(Component c) {
        return new Insets(5, 5, 5, 5);
      }
    });
    statsPanel.add(new JLabel("Pages Wide: "));
    StringBuffer buffer = new StringBuffer();
    // Page counts and scale are shown with at most two decimals; the same DecimalFormat is reused
    // by refreshFields().
    format.setMaximumFractionDigits(2);
    format.format(pagesWide, buffer, new FieldPosition(0));
    pagesWideField = new JTextField(buffer.toString(), 10);
    pagesWideField.setEditable(false);
    statsPanel.add(pagesWideField);
    statsPanel.add(new JLabel("Pages High: "));
    buffer.delete(0, buffer.length());
    format.format(pagesHigh, buffer, new FieldPosition(0));
    pagesHighField = new JTextField(buffer.toString(), 10);
    pagesHighField.setEditable(false);
    statsPanel.add(pagesHighField);
    statsPanel.add(new JLabel("Total Pages: "));
    int totalPages = countPages(pagesWide, pagesHigh);
    totalPagesField = new JTextField(Integer.toString(totalPages), 10);
    totalPagesField.setEditable(false);
    statsPanel.add(totalPagesField);
    constraints.gridy++;
    constraints.weighty = 3.0;
    panel.add(statsPanel, constraints);

    JLabel scaleLabel = new JLabel("Enter scale factor: ");
    constraints.gridwidth = 1;
    constraints.gridy++;
    constraints.weighty = 1.0;
    constraints.anchor = GridBagConstraints.EAST;
    panel.add(scaleLabel, constraints);

    buffer.delete(0, buffer.length());
    format.format(scale, buffer, new FieldPosition(0));
    scaleField = new JTextField(buffer.toString(), 10);
    constraints.gridx++;
    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(scaleField, constraints);
    AlignButton alignLeft  = new AlignButton("Align Left");
    alignLeft.setToolTipText("Align with next smaller page boundary");
    constraints.gridx = 1;
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.weightx = 0.0;
    panel.add(alignLeft, constraints);
    AlignButton alignRight  = new AlignButton("Align Right");
    alignRight.setToolTipText("Align with next larger page boundary");
    constraints.gridx = 2;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(alignRight, constraints);
    AlignButton alignUp   = new AlignButton("Align Up ");
    alignUp.setToolTipText("Align with next smaller page boundary");
    constraints.gridx = 1;
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.EAST;
    panel.add(alignUp, constraints);
    AlignButton alignDown = new AlignButton("Align Down");
    alignDown.setToolTipText("Align with next larger page boundary");
    Dimension pref = new Dimension(75,25);
    alignLeft.setPreferredSize(pref);
    alignRight.setPreferredSize(pref);
    alignUp.setPreferredSize(pref);
    alignDown.setPreferredSize(pref);
    constraints.gridx = 2;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(alignDown, constraints);
    final JCheckBox landscapeBox = new JCheckBox("Landscape");
    if (landscape)
      landscapeBox.setSelected(true);
    constraints.gridx = 1;
    constraints.gridy++;
    constraints.gridwidth = 2;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    panel.add(landscapeBox, constraints);
    JSeparator separator = new JSeparator();
    constraints.gridx = 1;
    constraints.gridwidth = 2;
    constraints.gridy++;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    panel.add(separator, constraints);
    /**
     * Add listeners
     */
    scaleField.addFocusListener(new FocusListener() {
      // Only a positive number is accepted; otherwise an error is shown and the previous scale is
      // kept. refreshFields() then rewrites the text field from that scale, so invalid text is
      // replaced.
      public void focusLost(FocusEvent e) {
        Double value = null;
        boolean formatError;
        try {
          value = new Double(scaleField.getText());
          formatError = value.doubleValue() > 0 ? false : true;
        }
        catch (NumberFormatException ne) {
          formatError = true;
        }
        if (formatError) {
          ScmDialog.showError(panel,
                              "Error: Scale value ("+scaleField.getText()+") is not a valid number, please retry.");
        }
        else
          scale = value.doubleValue();
        refreshFields();
      }
      public void focusGained(FocusEvent e) {
      }
    });
    alignLeft.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int a = 0;
        Double value = new Double(scaleField.getText());
        scale = value.doubleValue();
        double length;
        if (landscape)
          length = pageHeight;
        else
          length = pageWidth;
        // Picks the largest whole page count at or below the current width. Example: width 1000,
        // page width 500, scale 1.3 gives 2.6, so a is 2 and the new scale is 2*500/1000 = 1.0. If
        // the width already fills exactly 3 pages, a drops to 2. It never goes below one page.
        a = (int)roundScale((componentWidth * scale) / length);
        if (a == 0 || a == 1)
          a = 1;
        else if (a == pagesWide)
          --a;
        // Chooses the scale at which the component's width fills exactly a pages.
        scale = (a*length)/componentWidth;
        refreshFields();
      }
    });
    alignRight.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int a = 0;
        Double value = new Double(scaleField.getText());
        scale = value.doubleValue();
        double length;
        if (landscape)
          length = pageHeight;
        else
          length = pageWidth;
        // Rounds the count down and then adds one page. Example: 2.6 pages becomes 3, so with
        // width 1000 and page width 500 the scale becomes 3*500/1000 = 1.5.
        a = (int) roundScale((componentWidth * scale) / length);
        ++a;
        scale = (a*length)/componentWidth;
        refreshFields();
      }
    });
    alignUp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int a = 0;
        Double value = new Double(scaleField.getText());
        scale = value.doubleValue();
        double length;
        // In landscape the component's height runs along the page's width, so the vertical
        // alignment uses the opposite page side from the horizontal buttons.
        if (landscape)
          length = pageWidth;
        else
          length = pageHeight;
        // Same stepping rule as Align Left, applied to the height: one whole page less, but never
        // below one.
        a = (int) roundScale((componentHeight * scale) / length);
        if (a == 0 || a == 1)
          a = 1;
        else if (a == pagesHigh)
          --a;
        scale = (a*length)/componentHeight;
        refreshFields();
      }
    });
    alignDown.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int a = 0;
        Double value = new Double(scaleField.getText());
        scale = value.doubleValue();
        double length;
        if (landscape)
          length = pageWidth;
        else
          length = pageHeight;
        // Same rule as Align Right, applied to the height: the next whole page above the current
        // count.
        a = (int) roundScale((componentHeight * scale) / length);
        ++a;
        scale = (a*length)/componentHeight;
        refreshFields();
      }
    });
    landscapeBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Switching orientation resets the scale so the component's width fits exactly one page in
        // the new orientation.
        landscape = landscapeBox.isSelected();
        if (landscape)
          scale = pageHeight/componentWidth;
        else
          scale = pageWidth/componentWidth;
        refreshFields();
      }
    });
    // Overrides the scale passed to the constructor before the dialog opens, so the width
    // initially fits exactly one page; refreshFields() then rewrites the page-count fields built
    // above.
    if (landscape)
      scale = pageHeight/componentWidth;
    else
      scale = pageWidth/componentWidth;
    refreshFields();
    // Pop up the dialog and let the user make some decisions
    String[] options = {"Print", "Cancel"};
    int choice = JOptionPane.showOptionDialog(frame,
                                              panel,
                                              "Print Job Scaling",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.PLAIN_MESSAGE,
                                              null,
                                              options,
                                              options[0]);
    if (choice != 0) // "Print" not hit
      return null;
    return new Double(scale);
  }

  /**
   * Keeps the text fields in step with the scale and landscape fields, recomputing pagesWide and
   * pagesHigh with the same formulas as print().
   */
  private void refreshFields() {
    StringBuffer buffer = new StringBuffer();
    format.format(scale, buffer, new FieldPosition(0));
    scaleField.setText(buffer.toString());
    if (landscape) {
      pagesWide = roundScale((componentWidth * (scale)) / pageHeight);
      pagesHigh = roundScale((componentHeight * (scale)) / pageWidth);
    }
    else {
      pagesWide = roundScale((componentWidth * (scale)) / pageWidth);
      pagesHigh = roundScale((componentHeight * (scale)) / pageHeight);
    }
    buffer.delete(0, buffer.length());
    format.format(pagesWide, buffer, new FieldPosition(0));
    pagesWideField.setText(buffer.toString());
    buffer.delete(0, buffer.length());
    format.format(pagesHigh, buffer, new FieldPosition(0));
    pagesHighField.setText(buffer.toString());
    int totalPages = countPages(pagesWide, pagesHigh);
    totalPagesField.setText(Integer.toString(totalPages));
  }

  /**
   * Truncates to two decimals and snaps up to the next whole number when the fraction is at least
   * 0.98. Example: 2.995 becomes 299, i.e. 2.99, whose fraction 0.99 gives 3.0. By contrast,
   * 1.5678 becomes 1.56.
   */
  private double roundScale(double s) {
    int newShift = (int)(s*100);
    double newScale = ((double)newShift)/100;
    int round = newShift/100;
    if (newScale - round >= .98) {
      ++round;
      newScale = ((double)round);
    }
    else
      newScale = ((double)newShift)/100;
    return newScale;
  }

  /**
   * Paints one tile of a grid pages_wide columns by pages_high rows, taking pages in row order.
   * Index 4 with 3 columns is column 1, row 1.
   */
  public int paintPage(Graphics graphicContext,
                       PageFormat pgFormat,
                       int pageIndex)
    throws PrinterException {
    Graphics2D g2d = (Graphics2D) graphicContext;
    int pages_wide = (int)pagesWide;
    int pages_high = (int)pagesHigh;
    // A fractional count needs one more partial page, the same rounding up that countPages() uses.
    if (pages_wide != pagesWide)
      pages_wide += 1;
    if (pages_high != pagesHigh)
      pages_high += 1;
    // This index lies past the last tile, so the printing system is told no page exists.
    if (pageIndex >= pages_wide*pages_high)
      return(Printable.NO_SUCH_PAGE);
    // Translate the page to the origin of the Printable part of the page.
    g2d.translate(pgFormat.getImageableX(), pgFormat.getImageableY());
    // Move the graphics context to the top left corner of the current page.
    g2d.translate((pageIndex%pages_wide) * -1.0 * pgFormat.getImageableWidth(),
                  (pageIndex/pages_wide) * -1.0 * pgFormat.getImageableHeight());
    // Use the current font.
    g2d.setFont(FontManager.currentFontFor(FontManager.getCurrentFont()));
    // Scale the graphics context.
    g2d.scale(scale,scale);
    // Double buffering is switched off only while painting into the printer graphics and is
    // switched back on afterwards.
    printable.setDoubleBuffered(false);
    printable.paint(g2d);
    printable.setDoubleBuffered(true);
    return(Printable.PAGE_EXISTS);
  }

  /**
   * Partial pages are rounded up before multiplying,
   * i.e 4.49999 x 3.333333 counts as 5 x 4.
   */
  private int countPages(double pagesWide, double pagesHigh) {
    // Each count is truncated and raised by one unless it is already whole. For example, 2.0 by
    // 1.5 gives 2 times 2, which is 4 pages.
    Double A = new Double(pagesWide);
    Integer B = new Integer(A.intValue());
    if (B.doubleValue() != pagesWide)
      B = new Integer(A.intValue() + 1);
    Double C = new Double(pagesHigh);
    Integer D = new Integer(C.intValue());
    if (D.doubleValue() != pagesHigh)
      D = new Integer(C.intValue() + 1);
    return B.intValue()*D.intValue();
  }

}
