/*
 * Provides static file helpers for the SCM client and server. The helpers create directory chains,
 * read whole files, and write data as raw bytes or as re-encoded text lines, with an optional
 * read-only flag. Others compute CRC32 signatures that ignore CR and LF bytes, extract a jar from
 * a URL into a target directory while rejecting entries that resolve outside it, and render bytes
 * as hex. Directory paths are split into elements by getDirectoryElements, which mkdirs relies on,
 * and joined back by joinDirectoryElements. Text writes take their default charset from
 * SCMEnv.getEnv("scm.charset") before falling back to the platform file.encoding.
 */
package scm.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.CRC32;

import scm.exceptions.DoesNotExistException;
import scm.transport.FileDescriptor_d;

/**
 *
 * File utility methods.
 *
 */
public class SCMFileMgmt {

  /**
   *
   * Makes all of the individual directories and related subdirectories necessary to complete the
   * given request.
   */
  public static void mkdirs(File file) {
    // first, if the file exists - just return.
    if (file.exists()) {
      return;
    }
    // currDir grows one element per pass, so each mkdir call gets a parent that the previous pass
    // already tried to create; mkdir results are ignored, so existing directories are passed over.
    String currDir = "";
    String rootDir = null;
    String filePath = file.getAbsolutePath();
    boolean isUNC = false;
    // A colon marks a drive path, so "C:\a\b" gives a root of "C:", which equals the first element
    // "C:" from getDirectoryElements.
    if (filePath.indexOf(':') != -1) {
      // windoze.
      rootDir = filePath.substring(0, filePath.indexOf(':') + 1);
    }
    else if (filePath.startsWith("\\\\") == true) {
      // For a UNC path such as "\\host\share\d", the root is "\\host", ending at the next
      // backslash after the two leading ones.
      rootDir = filePath.substring(0, filePath.indexOf('\\', 2));
      isUNC = true;
    }
    else {
      // On a plain absolute path such as "/a/b", the root is the separator and the elements are
      // [a, b].
      rootDir = File.separator;

    }
    Vector parts = getDirectoryElements(file.getAbsolutePath());
    for (int i = 0; i < parts.size(); i++) {
      if (i == 0) {
        // The root is used alone when it matches the first element, either directly ("C:") or as a
        // UNC host ("\\host" against "host"); otherwise it is prefixed, so "/" plus "a" gives
        // "/a".
        if (!rootDir.equals( (String) parts.get(i)) &&
            (!isUNC || !rootDir.equals("\\\\" + (String) parts.get(i)))) {
          currDir += rootDir + (String) parts.get(i);
        }
        else {
          // the first element is the root itself.
          currDir += rootDir;
        }
      }
      else {
        currDir += File.separator + (String) parts.get(i);
      }
      // now create the directory.
      (new File(currDir)).mkdir();
    }
  }

  /**
   * The whole file is read in one call into an array sized from File.length() cast to int. A path
   * that is a directory or other non-regular file raises FileNotFoundException.
   */
  public static byte[] readFile(String fileName) throws FileNotFoundException, IOException {
    DataInputStream dis = new DataInputStream(new FileInputStream(fileName));
    File file = new File(fileName);
    if (!file.isFile()) {
      throw new FileNotFoundException(fileName + " is not a file.");
    }
    byte[] data = new byte[ (int) file.length()];
    dis.readFully(data, 0, (int) file.length());
    dis.close();
    return data;
  }

  /**
   * Delegates with a null encoding, so writeFileInternal picks the charset from scm.charset or
   * file.encoding.
   */
  public static void writeFile(String fileName, byte[] data,
                               int binaryFile, boolean writable) throws IOException, SecurityException {
    writeFile(fileName, data, binaryFile, null, writable);
  }

  public static void writeFile(String fileName, byte[] data,
                               int binaryFile, String encoding, boolean writable) throws IOException, SecurityException {
    // first, is the new file writable?
    File file = new File(fileName);
    // An existing writable file is refused. An existing read-only file is deleted and replaced,
    // which lets a read-only working copy be refreshed without touching files the user may be
    // editing.
    if (file.exists()) {
      if (file.canWrite()) {
        throw new IOException("File exists and is writeable");
      }
      else {
        file.delete();
      }
    }
    writeFileInternal(fileName, data, binaryFile, encoding);
    // The read-only flag is set only after the content is fully written; a failed write throws
    // first and leaves the file writable.
    if (!writable) {
      file.setReadOnly();
    }
  }

  public static void writeFileInternal(String fileName, byte[] data, int binaryFile, String encoding) throws
  IOException,
  SecurityException {
    FileOutputStream fos = new FileOutputStream(fileName);

    // Any non-zero binaryFile writes the bytes unchanged. Zero decodes them as text and rewrites
    // each line with the platform line separator.
    if (binaryFile != 0) {
      fos.write(data, 0, data.length);
    }
    else {
      String lineSeparator = System.getProperty("line.separator");
      String charEncoding = encoding;
      // Charset precedence is the explicit encoding, then the scm.charset setting, then the JVM
      // file.encoding property.
      if (charEncoding == null) {
        charEncoding = SCMEnv.getEnv("scm.charset");
        if (charEncoding == null) {
          charEncoding = System.getProperty("file.encoding");
        }
      }
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      BufferedReader reader = new BufferedReader(new InputStreamReader(bais, charEncoding));
      String line = null;
      // readLine strips CR, LF or CRLF and the loop appends the platform separator to every line,
      // including the last. So on Unix "a\r\nb" becomes "a\nb\n".
      while ( (line = reader.readLine()) != null) {
        fos.write( (line + lineSeparator).getBytes(charEncoding));
      }
    }
    // handle writing the file to disk;
    fos.close();
  }

  /**
   *
   * Method to calculate the CRC signature for the incoming file.
   */
  public static long calculateCRCValue(File file, int isBinaryFile) throws Exception {
    long crcValue = 0;
    try {
      // Only FILE_TYPE_BINARY selects CRCValueBinary; every other type value takes the text path.
      if (isBinaryFile == FileDescriptor_d.FILE_TYPE_BINARY) {
        crcValue = CRCValueBinary(file);
      }
      else {
        // text file
        crcValue = CRCValueASCII(file);
      }
    }
    catch (Exception e) {
      throw e;
    }
    return crcValue;
  }

  /**
   * Computes a CRC32 over the file's bytes with every byte 10 (LF) and 13 (CR) left out, so
   * "a\r\nb" and "a\nb" give the same signature. Any exception yields 0, so callers see 0 both for
   * a failed read and for a real CRC of 0.
   */
  public static long CRCValueASCII(File file) {
    byte[] buf = null;
    FileInputStream fis = null;
    BufferedInputStream bis = null;
    try {
      buf = new byte[4096];
      fis = new FileInputStream(file.getAbsolutePath());
      bis = new BufferedInputStream(fis);
      int dataCount = 0;
      CRC32 crc1 = new CRC32();
      int nBytes = 0;
      // Reads in 4096-byte blocks; nBytes can be less than the buffer size, so only the first
      // nBytes entries of buf are checksummed.
      while ( (nBytes = bis.read(buf, 0, buf.length)) != -1) {
        for (dataCount = 0; dataCount < nBytes; dataCount++) {
          // skip CR/LF if ASCII file
          if ( (buf[dataCount] == (byte) 10) || (buf[dataCount] == (byte) 13)) {
            continue;
          }
          crc1.update((int) buf[dataCount]);
        }
      }
      bis.close();
      fis.close();
      bis = null;
      fis = null;
      buf = null;
      return (crc1.getValue());
    }
    catch (Exception e) {
      try {
        fis.close();
        bis.close();
      }
      catch (Exception x) {}
      fis = null;
      bis = null;
      buf = null;
      return (0);
    }
  }

  /**
   * Also computes a CRC32 that leaves out CR and LF bytes, but reads the file through a pipe. The
   * file and the pipe's output end are handed to an SCMPipeWriter running on its own thread, while
   * this thread reads the input end until end of stream. Returns 0 on any exception.
   */
  public static long CRCValueBinary(File file) {
    PipedInputStream pis = null;
    byte[] buf = null;
    try {
      buf = new byte[4096];
      // create a pipe, tag it to the output end of the pipe
      pis = new PipedInputStream();
      PipedOutputStream pos = new PipedOutputStream();
      // write data to output pipe . . .
      pis.connect(pos);
      SCMPipeWriter sp = new SCMPipeWriter(file, pos);
      new Thread(sp).start();
      int dataCount = 0;
      CRC32 crc1 = new CRC32();
      int nBytes = 0;
      synchronized (pos) {
        while ( (nBytes = pis.read(buf, 0, buf.length)) != -1) {
          for (dataCount = 0; dataCount < nBytes; dataCount++) {
            // skip CR/LF
            if ( (buf[dataCount] == (byte) 10) || (buf[dataCount] == (byte) 13)) {
              continue;
            }
            crc1.update((int) buf[dataCount]);
          }
        }
      }
      pis.close();
      pis = null;
      buf = null;
      sp = null;
      return (crc1.getValue());
    }
    catch (Exception e) {
      try {
        pis.close();
      }
      catch (Exception x) {
        x.printStackTrace();
      }
      pis = null;
      buf = null;
      return (0);
    }
  }

  /**
   * Both slash kinds are first converted to the platform separator, so mixed input such as "a/b\c"
   * splits the same way on either platform. StringTokenizer drops empty tokens, so a leading
   * separator or "a//b" adds no empty element.
   */
  public static Vector getDirectoryElements(String directoryToMake) {
    String workingDirectory = "";
    if (File.separator.equals("/") == true) {
      workingDirectory = directoryToMake.replace('\\', '/');
    }
    else {
      workingDirectory = directoryToMake.replace('/', '\\');
    }
    Vector directoryToCreate = new Vector();
    StringTokenizer st = new StringTokenizer(workingDirectory, File.separator);
    while (st.hasMoreElements() == true) {
      directoryToCreate.add(st.nextElement());
    }
    return directoryToCreate;
  }

  /**
   * Joins the elements with the platform separator and adds no leading separator, so the elements
   * of "/a/b" ([a, b]) join back to "a/b". An empty vector gives "".
   */
  public static String joinDirectoryElements(Vector dirs) {
    String p = "";
    for (int i = 0; i < dirs.size(); i++) {
      if (i == 0) {
        p = (String) dirs.elementAt(i);
      }
      else {
        p = p + File.separator + (String) dirs.elementAt(i);
      }
    }
    return p;
  }

  /**
   * Walks from the absolute working directory up through its parents until one equals the root.
   * The result is the working directory with the root's prefix and one leading separator removed:
   * root "/w" and working directory "/w/x/y" give "x/y", and a working directory equal to the root
   * gives "". If no ancestor matches, IllegalArgumentException is thrown.
   */
  public static String getRelativeDirectory(String rootDirectory) throws IllegalArgumentException {
    boolean isUnderRoot = false;
    File rootDir = new File(rootDirectory);
    File curDir = new File(System.getProperty("user.dir"));
    File testDir = curDir;
    String dRootDirectory = "";
    String dCurDirectory = "";
    dRootDirectory = rootDir.getAbsolutePath();
    dCurDirectory = curDir.getAbsolutePath();
    rootDir = rootDir.getAbsoluteFile();
    testDir = testDir.getAbsoluteFile();
    while (!isUnderRoot) {
      if (rootDir.equals(testDir)) {
        isUnderRoot = true;
      }
      testDir = testDir.getParentFile();
      if (testDir == null) {
        break;
      }
    }

    if (!isUnderRoot) {
      throw new IllegalArgumentException("Current working directory (" + dCurDirectory +
                                         ") not under the local root directory (" +
                                         dRootDirectory +
                                         ").");
    }
    else {
      // The substring uses the length of the root's absolute path, which matches the prefix only
      // because the loop above found the root among the working directory's ancestors.
      String relativePath = dCurDirectory.substring(dRootDirectory.length(), dCurDirectory.length());
      if (relativePath.startsWith(File.separator)) {
        relativePath = relativePath.substring(1, relativePath.length());
      }
      return relativePath;
    }
  }

  /**
   * Extracts every entry of the jar at the given URL under jarTargetLocation, creating directories
   * as needed. Returns null on success, or an error message after closing the stream at the first
   * failure. Entries already written stay on disk.
   */
  public static String unjar(String jarLocation, String jarTargetLocation) {
    JarInputStream jis = null;
    try {
      URL url = new URL(jarLocation);
      jis = new JarInputStream(url.openStream());
    } catch (Exception e) {
      return "Unable to open source jar (" + jarLocation + "): " + e.getMessage();
    }
    while (true) {
      JarEntry je = null;
      try {
        je = jis.getNextJarEntry();
      } catch (Exception e) {
        e.printStackTrace();
        try {
          jis.close();
        } catch (Exception e2) {
        }
        return "Caught exception reading Jar entry: " + e.getMessage();
      }

      if (je == null) {
        try {
          jis.close();
        } catch (Exception e) {
        }
        return null;
      }
      // If we have more entries . . .
      File fileName = new File(jarTargetLocation + File.separator + je.getName());
      try {
        // Each entry's canonical path must lie under the target directory, so a name such as
        // "../x" is refused before anything is created for it.
        if (!isInsideDirectory(new File(jarTargetLocation + File.separator), fileName)) {
          try { jis.close(); } catch (Exception e) {};
          return "Error: Jar entry " + je.getName() + " resolves outside of " + jarTargetLocation;
        }
      } catch (IOException e) {
        try { jis.close(); } catch (Exception e2) {};
        return "Error: Could not resolve jar entry " + je.getName() + ", exception: " +
            e.getMessage();
      }
      File dirName = null;
      // Directory entries only need their directory made. For file entries, the parent directory
      // is created and fileName stays set, so the copy below runs.
      if (je.isDirectory()) {
        dirName = fileName;
        fileName = null;
      } else {
        dirName = fileName.getParentFile();
      }
      if (dirName.exists()) {
        if (!dirName.isDirectory()) {
          try { jis.close(); } catch (Exception e) {};
          return "Error: Could not create directory " + dirName.getAbsolutePath() +
              ", it already exists as a file.";
        }
      } else {
        try {
          dirName.mkdirs();
        } catch (Exception e) {
          try { jis.close(); } catch (Exception e2) {};
          return "Error: Could not create directory " + dirName.getName() + ", exception: " +
              e.getMessage();
        }
      }

      if (fileName == null) {
        // directory entry
        continue;
      }
      int nBytes = 0;
      byte[] buf = new byte[1024];
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(fileName);
        // JarInputStream.read returns -1 at the end of the current entry, not the end of the jar,
        // so this loop copies exactly one entry.
        while ( (nBytes = jis.read(buf, 0, buf.length)) != -1) {
          try {
            if (fos != null) {
              fos.write(buf, 0, nBytes);
            }
          } catch (Exception e) {
            if (fos != null) fos.close();
            jis.close();
            return "Exception caught writing file " + fileName.getName() + ", exception: " +
                e.getMessage();
          }
        }
        if (fos != null) fos.close();
      } catch (Exception e) {
        e.printStackTrace();
        try {
          if (fos != null) fos.close();
        } catch (Exception e2) {
        }
        try { jis.close(); } catch (Exception e2) {};
        return "Exception caught reading jar: " + e.getMessage();
      }
    }
 }

 /**
  * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
  * The separator appended to the base stops "/tmp/ab" from counting as inside "/tmp/a".
  */
 private static boolean isInsideDirectory(File base, File file) throws IOException {
   String basePath = base.getCanonicalPath();
   String filePath = file.getCanonicalPath();
   if (filePath.equals(basePath)) {
     return true;
   }
   if (!basePath.endsWith(File.separator)) {
     basePath = basePath + File.separator;
   }
   return filePath.startsWith(basePath);
 }

 /**
  * Returns a hex dump of the contents of the string in the specified encoding
  */
 public static String stringAsByteString(String contents, String encoding) throws
     UnsupportedEncodingException {
   byte[] ba = contents.getBytes(encoding);
   StringBuffer output = new StringBuffer();
   for (int i = 0; i < ba.length; i++) {
     byte b = ba[i];
     // Integer.toHexString widens a negative byte to int, so -1 gives "ffffffff"; keeping the last
     // two digits gives "ff". Values below 16 are zero-padded, so 10 gives "0a".
     String hexVal = Integer.toHexString(b);
     if (b < 0) {
       hexVal = hexVal.substring(hexVal.length() - 2);
     } else if (b < 16) {
       hexVal = "0" + hexVal;
     }
     if (i == 0) {
       output.append(hexVal);
     } else {
       output.append(" " + hexVal);
     }
   }
   return output.toString();
 }

 public static String byteArrayAsByteString(byte[] ba) throws UnsupportedEncodingException {
   StringBuffer output = new StringBuffer();
   for (int i = 0; i < ba.length; i++) {
     byte b = ba[i];
     String hexVal = Integer.toHexString(b);
     if (b < 0) {
       hexVal = hexVal.substring(hexVal.length() - 2);
     } else if (b < 16) {
       hexVal = "0" + hexVal;
     }
     if (i == 0) {
       output.append(hexVal);
     } else {
       output.append(" " + hexVal);
     }
     // The test runs after appending byte i, so a newline follows bytes 0, 16, 32 and so on. The
     // first line holds one byte and later lines hold 16.
     if (i % 16 == 0) {
       output.append("\n");
     }
   }
   return output.toString();
  }

  /**
   * Rewrites both slash kinds to the platform's separator; no other part of the path changes.
   */
  public static String convertFileSeparator(String path) {
    String newPath;
    if (File.separator.equals("\\") == true) {
      newPath = path.replace('/', '\\');
    }
    else {
      newPath = path.replace('\\', '/');
    }
    return newPath;
  }

  /**
   * Makes a read-only file writable.
   *
   * @param file the file to make writable
   * @return File a File version of the given file
   */
  public static File makeFileWritable(java.io.File file) {
    // Copy the file to a new temp file, then replace the original with the copy.
    String resolvedFilename = file.getAbsolutePath();
    File tempFile = null;
    boolean copied = false;
    try {
      // The content is copied into a freshly created temporary file, which then replaces the
      // original under the original path.
      tempFile = File.createTempFile(file.getName(), ".tmp");
      tempFile.createNewFile();
      InputStream in = new FileInputStream(resolvedFilename);
      OutputStream out = new FileOutputStream(tempFile.getAbsolutePath());
      byte[] buf = new byte[1024];
      int len;
      while ( (len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
      in.close();
      out.close();
      copied = true;
    }
    catch (IOException e) {
      // the original is kept when the copy fails
    }
    finally {
      // The original is deleted only after a complete copy. If the copy or the delete fails, the
      // temporary file is removed and the original is left as it was. The returned File names the
      // original path in every case.
      if (!copied || !file.delete()) {
        if (tempFile != null) {
          tempFile.delete();
        }
      }
      else {
        tempFile.renameTo(new java.io.File(resolvedFilename));
      }
    }
    return new java.io.File(resolvedFilename);
  }
   /**
    * This method will delete a local directory and all included files
    */
   public static void deleteDirectory(String directoryName) throws DoesNotExistException, SecurityException {
       File directory   = new File(directoryName);
       if(directory.exists() && directory.isDirectory()) {
           // Recursion clears subdirectories first, because File.delete removes a directory only
           // when it is empty. Results of the individual deletes are not checked.
           File[] fileList  = directory.listFiles();
           for(int i=0; fileList != null && i < fileList.length; ++i) {
               if(fileList[i].isDirectory()) {
                   deleteDirectory(fileList[i].toString());
               } else {
                   fileList[i].delete();
               }
           }
           directory.delete();
       } else {
           // A missing path and a path naming a plain file both raise this exception; nothing is
           // deleted in either case.
           throw new DoesNotExistException("deleteDirectory: " + directoryName +
                                            " either does not exist, or does not reference a directory");
       }
   }

}
