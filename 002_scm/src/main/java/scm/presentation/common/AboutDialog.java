/*
 * Shows a modal about box that stacks a logo image, version and license text fetched from the
 * server component, and an OK button. One dialog is built and laid out on the first request and
 * then reused. Each later showing only refreshes the title with the server name, its resolved
 * address and its port before making the dialog visible. The OK button hides the dialog instead of
 * disposing it, which is what lets the shared instance be shown again.
 */
package scm.presentation.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.URL;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.plaf.metal.MetalButtonUI;

import scm.Scm;
import scm.interfaces.Scmd_int;
import scm.presentation.ScmMainDisplay;
import scm.transport.License_d;
import scm.transport.SoftwareVersion_d;
import scm.utilities.ScmCompManager;

public class AboutDialog extends JDialog
{
  /**
   * Shared dialog, created and laid out once by showAboutDialog. layoutContent and the OK listener
   * both act on it, so it must be assigned before layoutContent runs.
   */
  private static AboutDialog instance = null;
  private static SoftwareVersion_d versionInfo;
  private static String title = "About SolroTor";
  /**
   * Pixels added to the logo's height to make room for the text area and button; a 400 by 300 logo
   * gives a 420 by 620 dialog.
   */
  static final int EXTRA_HEIGHT = 320;

  /**
   *  Show the SolroTor "About" dialog.
   */
  public static void showAboutDialog()
  {
    ScmMainDisplay main = (ScmMainDisplay) ScmCompManager.locate(ScmCompManager.keyMainDisplay);

    // Only the first call builds the content, so version and license text are read once and not
    // refreshed on later showings.
    if (instance == null)
    {
      instance = new AboutDialog(main, title);
      instance.layoutContent();
    }
    try
    {
      String newTitle = title + ": ";
      // The name lookup can fail; the catch below then prints the trace and keeps the title set
      // before, and the dialog is still shown.
      String hostAddress = InetAddress.getByName(Scm.getServerName()).getHostAddress();
      newTitle += Scm.getServerName() + "(" + hostAddress + ")";
      newTitle += ":" + Scm.getServerPort();

      instance.setTitle(newTitle);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The dialog is modal, so this call blocks until the OK button hides it.
    instance.setVisible(true);
  }

  public AboutDialog(Frame owner, String title)
  {
    super(owner, title, true);
  }

  /**
   * Formats the license fields as indented lines under a heading. Zero is a sentinel in three
   * fields, shown as UNLIMITED users, DISABLED graphs users or PERPETUITY expiry. If fetching the
   * data throws, one fixed message is returned instead.
   */
  private String buildLicenseText(Scmd_int scmd)
  {

    String retVal = null;
    License_d ld = null;
    Date date = new Date();

    StringBuffer strBuf = new StringBuffer();

    try
    {

      ld = scmd.getLicenseData();

    }
    catch (Exception exc)
    {
      retVal = "License data unavailable.";
      return (retVal);
    }

    strBuf.append("License Data\n");
    strBuf.append("    Contact: ");
    strBuf.append(ld.cContact).append("\n");
    strBuf.append("    Organization: ");
    strBuf.append(ld.cOrganization).append("\n");
    strBuf.append("    Control: ");
    strBuf.append(ld.cControl).append("\n");
    strBuf.append("    Maximum Users: ");
    // For example, cMaximumUsers 25 appends "25", while 0 appends UNLIMITED.
    if (ld.cMaximumUsers == 0)
    {
      strBuf.append("UNLIMITED\n");
    }
    else
    {
      strBuf.append(ld.cMaximumUsers);
      strBuf.append("\n");
    }
    strBuf.append("    Graphs Users: ");
    if (ld.cGraphsUsers == 0)
    {
      strBuf.append("DISABLED\n");
    }
    else
    {
      strBuf.append(ld.cGraphsUsers);
      strBuf.append("\n");
    }
    strBuf.append("    Expiration: ");
    if (ld.cExpirationMillis == 0)
    {
      strBuf.append("PERPETUITY");
    }
    else
    {
      // The expiry is epoch milliseconds, rendered with Date.toString in the default time zone.
      date.setTime(ld.cExpirationMillis);
      strBuf.append(date.toString());
    }

    retVal = strBuf.toString();

    return (retVal);
  }

  private void layoutContent()
  {
    Color foreground = Color.white;
    Color background = new Color(2, 47, 86);

    JPanel pane = new JPanel(new GridBagLayout());
    pane.setForeground(foreground);
    pane.setBackground(background);

    GridBagConstraints gbc = new GridBagConstraints();

    //  Left top component will be the logo image:
    //
    URL logoURL = Scm.class.getResource("images/Splash.jpeg");
    JLabel label = new JLabel(new ImageIcon(logoURL));

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(10, 10, 10, 10);

    pane.add(label, gbc);

    // Create the 'version' info. text label.
    String verInfo = "";

    // Any failure here leaves verInfo empty, so after the error dialog the text area below is
    // still added, just blank.
    try
    {
      Scmd_int scmd = (Scmd_int) ScmCompManager.locate(ScmCompManager.keyServer);
      versionInfo = scmd.getSoftwareVersion();

      // Defend against an incomplete Version Descriptor_d
      if (versionInfo == null)
      {
        ScmDialog.showError(AboutDialog.this, "Software version incomplete. Please contact your vendor.", null);
      }
      // version info. is available from the server implementation
      else
      {
        String addInfo = versionInfo.m_AdditionalInfo;
        // Only the text before the first '@' of the additional info is shown; "build 12@host"
        // shows as "build 12".
        int atIdx = addInfo.indexOf('@');
        verInfo = "Software Version: " + versionInfo.m_softwareVerNo + "\n" + "Database Version: "
            + versionInfo.m_databaseVerNo + "\n" + "Additional Info: " + addInfo.substring(0, atIdx) + "\n"
            + "Support: " + versionInfo.m_SupportMailId + "\n" + "Telephone:" + versionInfo.m_ContactInfo + "\n"
            + buildLicenseText(scmd);
      }
    }
    catch (Exception ex)
    {
      ScmDialog.showError(AboutDialog.this, "Unable to retrieve Version information from the Server.", ex);
    }

    JTextArea verInfoArea = new JTextArea(verInfo);
    verInfoArea.setEditable(false);
    verInfoArea.setForeground(foreground);
    verInfoArea.setBackground(background);

    // gridx stays 0, so each component goes in the next row of a single column.
    gbc.gridy++;
    pane.add(verInfoArea, gbc);

    JButton button = new JButton("OK");
    button.setUI(new MetalButtonUI());
    button.setBorder(BorderFactory.createLineBorder(Color.white));
    button.setMinimumSize(new Dimension(55, 25));
    button.setMaximumSize(new Dimension(55, 25));
    button.setPreferredSize(new Dimension(55, 25));
    button.setForeground(foreground);
    button.setBackground(background.brighter());

    gbc.insets = new Insets(10, 10, 20, 10);
    gbc.gridy++;
    pane.add(button, gbc);

    instance.getContentPane().add(pane);

    Dimension maxDims = label.getPreferredSize();

    // The width is the logo width plus 20 for the 10-pixel insets on each side.
    instance.setSize((int) maxDims.getWidth() + 20, (int) maxDims.getHeight() + EXTRA_HEIGHT);

    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        instance.setVisible(false);
      }
    });

    // Centres the dialog on the screen: a 1920 by 1080 screen and a 420 by 620 dialog give
    // location 750, 230.
    Dimension scrDims = getToolkit().getScreenSize();

    setLocation((int) scrDims.getWidth() / 2 - getWidth() / 2, (int) scrDims.getHeight() / 2 - getHeight() / 2);
  }

  public static void main(String args[])
  {

    showAboutDialog();
  }

}
