/*
 * Static operating-system checks for Swing code, plus locating a helper executable named
 * regassoc.exe. findRegAssoc first tries a winutils directory beside the working directory and
 * otherwise calls findRegAssocFromWinutils. That method finds the helper jar next to the local jar
 * holding the winutils.jar resource, or, under Java Web Start over http, downloads it from the
 * JNLP codebase. The jar is unpacked only when a doneFlag file is missing or older than the jar,
 * and the flag is then stamped with the jar's date, so the timestamps carry the up-to-date state
 * between runs.
 */
package scm.utilities;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.swing.SwingUtilities;

import scm.presentation.common.ScmBaseFrame;

public class PlatformSpecifics
{

    private PlatformSpecifics() //Private constructor
    {
    } // ()

    /**
     * Decides whether a right mouse selection was made
     */
    public static boolean isRightMouseSelected(MouseEvent evt)
    {
        // On Mac, whatever the platform treats as the popup gesture counts, instead of only the
        // right button.
        if (System.getProperty("os.name").startsWith("Mac OS")) //MAC
        {
            return (evt.isPopupTrigger());
        }
        else
        {
            return (SwingUtilities.isRightMouseButton(evt));// Use default
        }
    } // isRightMouseSelected()

    /**
     * Determines if the System is Windows
     */
    public static boolean isWindows()
    {
        // Compares only the first three characters, ignoring case, so any os.name beginning with
        // Win matches.
        return (System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("Win"));
    } // isWindows()

    /**
     * Determines if the System is Mac
     */
    public static boolean isMac()
    {
        // Case-sensitive prefix test, unlike isWindows.
        return (System.getProperty("os.name").startsWith("Mac"));
    } // isMac

    /**
     * Determines the location of the file regassoc.exe
     */
    public static File findRegAssoc()
    {
        boolean dbg = false;
        File winUtils = null;
        File regAssoc = null; // assume it doesn't work
        String slash = File.separator;

        try
        {
            // Resolved against the current working directory, so the result depends on where the
            // program was started.
            winUtils = new File(".." + slash + "winutils").getCanonicalFile();

            String dbgprop = System.getProperty("SolroTor.webStart.debug");
            // Debug output is on only when this system property equals on, in any case.
            if (dbgprop != null && dbgprop.equalsIgnoreCase("on")) dbg = true;

            if (winUtils.exists() && winUtils.isDirectory())
            {
                if (dbg) System.out.println("WebStartDebug: winu=" + winUtils.getAbsolutePath());
                // Only the directory is checked; the returned path is not checked for an existing
                // regassoc.exe.
                regAssoc = new File(winUtils + slash + "regassoc.exe");
            }
            else
            {
                regAssoc = findRegAssocFromWinutils(dbg);
            }
        }
        catch (Exception e)
        {
            regAssoc = null; // not found
            System.err.println("Exception caught in evaluating winutils/regassoc");
            e.printStackTrace();
        }

        // The else pairs with the inner if, so both messages print only in debug mode.
        if (dbg) if (regAssoc == null) System.out.println("WebStartDebug: using chooserFile null");
        else System.out.println("WebStartDebug: using chooserFile " + regAssoc.getAbsolutePath());

        return (regAssoc);
    } // findRegAssoc()


    /**
     * Used within findRegAssoc() to find the regassoc.exe
     */
    private static File findRegAssocFromWinutils(boolean dbg)
    {
        File winJar = null; // assume failure and don't do unjar if this is null
        long newestDate = 0;
        File winutils = null;
        File doneFlag;
        int flag_set = 0; // 1 if doneflag is set

        String slash = File.separator;
        // Relative to the winutils base directory chosen below. The flag's last-modified time
        // records the date of the jar last unpacked.
        String doneFlagString = "winutils" + slash + "META-INF" + slash + "doneFlag";

        try
        {
            // find the indicated file in the jars and check file data to see
            // if unjar needed
            URL wurl = (URL) ScmBaseFrame.getResourceUrl("winutils.jar");

            if (dbg) System.out.println("WebStartDebug: url file=" + wurl.getFile());

            // For a resource inside a jar, the decoded file part has the form
            // file:/path/app.jar!/winutils.jar, so idx marks the end of the containing jar's path.
            String path = URLDecoder.decode(wurl.getFile(), "UTF-8");
            int idx = path.indexOf('!');

            if (path.startsWith("file:"))
            {
                // Drops the file: prefix and everything from the '!', leaving the containing jar,
                // whose parent directory becomes the winutils base. Without a '!', idx is -1 and
                // substring throws, which the catch turns into null.
                String apath = path.substring(5, idx);
                winutils = new File(apath).getParentFile();
                if (dbg) System.out.println("WebStartDebug: webStartDir=" + winutils.getAbsolutePath());
                if (!winutils.isDirectory())
                {
                    if (dbg) System.out.println("WebStartDebug: Is not a directory !");
                    return (null);
                }

                winJar = new File(winutils, "RMwinutils.jar");
                if (dbg) System.out.println("WebStartDebug: winjar=" + winJar.getAbsolutePath());
                if (!winJar.exists())
                {
                    if (dbg) System.out.println("WebStartDebug: Does not exist !");
                    return (null);
                } // return if not found

                // get last-mod date
                newestDate = winJar.lastModified();

            }
            else if (path.startsWith("http:"))
            {

                // In the Web Start case the jar comes from the JNLP codebase, and the base
                // directory becomes java.io.tmpdir.
                BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
                URL cb = bs.getCodeBase();

                URL turl = new URL(cb, "winutils.jar");

                URLConnection uc = turl.openConnection();
                uc.setAllowUserInteraction(false);
                uc.setUseCaches(true);
                uc.setDoInput(true);
                uc.setDoOutput(false);
                uc.connect();

                // getLastModified returns 0 when the server sends no date; with an existing flag
                // that still counts as up to date just below.
                newestDate = uc.getLastModified();
                if (dbg)
                {
                    Date date = new Date(newestDate);
                    System.out.println("urlConn=" + uc.getURL());
                    System.out.println("urlConn lastMod=" + SCMDateTime.yyyyMMdd_HHmmss.format(date));
                }

                winutils = new File(System.getProperty("java.io.tmpdir"));
                doneFlag = new File(winutils, doneFlagString);

                // if we already have an unjar with a later date, continue
                if (doneFlag.exists() && newestDate <= doneFlag.lastModified())
                {
                    if (dbg) System.out.println("Download is up to date");
                    // Returns without downloading when the flag is at least as new as the server's
                    // jar, for example a jar dated 1000 against a flag dated 1000.
                    return (new File(winutils + slash + "winutils" + slash + "regassoc.exe"));
                }
                else
                {
                    if (dbg) System.out.println("Downloading from URL");
                    InputStream is = uc.getInputStream();

                    // Each download goes to a new temporary file, which becomes winJar for the
                    // unpack step.
                    File targetJar = File.createTempFile("winutils", ".jar");

                    FileOutputStream fos = new FileOutputStream(targetJar);
                    int iread = -1;
                    byte[] buf = new byte[1024];
                    while ((iread = is.read(buf)) != -1)
                    {
                        fos.write(buf, 0, iread);
                    }
                    is.close();
                    fos.close();

                    winJar = targetJar;
                }
            }
        } // try 
        catch (Exception e)
        {
            // Any Exception or Error on the way, such as a failed lookup or connection, ends the
            // search with null.
            if (dbg) e.printStackTrace();
            return (null);
        }
        catch (Error er)
        {
            if (dbg) er.printStackTrace();
            return (null);
        }

        // Reached when the resource path starts with neither file: nor http:, since only those
        // branches set winJar.
        if (winJar == null)
        {
            if (dbg) System.out.println("WebStartDebug: no winjar found, returning null");
            return (null);
        }

        // we found the jar, check to see if we need to unjar it
        doneFlag = new File(winutils, doneFlagString);
        File regAssoc = null;
        if (dbg)
        {
            Date date = new Date(doneFlag.lastModified());
            System.out.println("WebStartDebug: winu=" + doneFlag.getAbsolutePath() + ", lastMod=" + SCMDateTime.yyyyMMdd_HHmmss.format(date));
        }

        // Unpacks when the flag is missing, the jar's date is unknown (0), or the jar is newer.
        // For example, a jar dated 2000 against a flag dated 1000 is unpacked, and the flag is
        // then stamped 2000, so the next call with the same jar skips the unpack.
        if (!doneFlag.exists() || newestDate == 0 || newestDate > doneFlag.lastModified())
        {
            // unjar to non-existent dir or if jar is newer than the dir
            if (dbg) System.out.println("WebStartDebug: update needed");
            // A non-null result is treated as an error message and leaves flag_set at 0, so null
            // is returned.
            String res = SCMFileMgmt.unjar("file:" + winJar.getAbsolutePath(),
                    winutils + slash + "winutils");

            if (res != null)
            {
                System.err.println("Error unpacking winutils: " + res);
            }
            else
            {
                if (doneFlag.exists())
                {
                    if (dbg) System.out.println("WebStartDebug: unpack succeeded, updating done flag");
                    // Stamping the flag with the jar's date rather than the current time keeps the
                    // later comparison exact.
                    doneFlag.setLastModified(newestDate);
                    flag_set = 1;
                }
                else
                {
                    try // rest of stuff won't work if this doesn't
                    {
                        if (dbg) System.out.println("WebStartDebug: unpack succeeded, creating done flag");
                        doneFlag.createNewFile();
                        doneFlag.setLastModified(newestDate);
                        flag_set = 1;
                    }
                    catch (Exception e)
                    {
                        // Without a flag the unpacked files are not reported, and null is
                        // returned.
                        flag_set = 0; // reset flag - unable to set up
                    }
                }
            }

        }
        else
        {
            if (dbg) System.out.println("WebStartDebug: is upto date");
            flag_set = 1;
        }

        // The executable's path is returned only once the flag is known to be current; the file
        // itself is not checked.
        if (flag_set != 0)
        {
            regAssoc = new File(winutils + slash + "winutils" + slash + "regassoc.exe");
        }

        // regAssoc should be defined if the above worked
        return (regAssoc);

    } // findRegAssocFromWinutils
}
