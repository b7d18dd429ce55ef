/*
 * A launcher, run from its own jar, that unpacks a program and starts it in a separate JVM. It
 * extracts a 'classes.dat' resource and reads from it the main class name and a list of jar names.
 * It extracts the main class file and each jar into the working directory, asking before
 * overwriting an existing file. It then runs java with a class path of '.', those jars and this
 * launcher's own jar. Two OutStream threads echo the child's output and errors, and after the
 * child exits the extracted files are deleted.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

public class SimpleClassLoader {

  /**
   * Copies one of the child's streams to System.out line by line until end of stream. One runs per
   * stream, so neither pipe fills up and stalls the child.
   */
  private static class OutStream extends Thread {

      private DataInputStream in;
      private final SimpleClassLoader owner;

      public OutStream(final SimpleClassLoader loader, final DataInputStream in) {
          this.owner = loader;
          this.in = in;
      }

      public void run() {
          try {
              String line;
              while ((line = this.in.readLine()) != null) {
                  System.out.println(line);
              }
          }
          catch (Exception e) {
              e.printStackTrace();
          }
      }
  }

    /**
     * classes.dat is read as text lines whose value follows the last colon and one more character.
     * Line one is the main class, line two the jar count n, then n jar names follow. For example,
     * 'Main-Class: Foo' has its last colon at index 10, so the value is 'Foo'.
     */
    public SimpleClassLoader(String[] args) {
        // Simple Class-Loader for a jar-file
        try {
            System.out.println("Starting SimpleClassLoader...");
            File f = new File("classes.dat");
            // This file is required, so No exits as well as Cancel.
            if (f.exists()) {
                int answer = overWrite(f);
                if (answer == JOptionPane.NO_OPTION) {
                  javax.swing.JOptionPane.showMessageDialog(null,
                            "This application needs this file to continue!\n" +
                            "It must now exit!");
                  System.exit(0);
                }
                else if (answer == JOptionPane.CANCEL_OPTION) {
                  System.exit(0);
                }
            }
            final File classesFile = copyResource("classes.dat");
            final RandomAccessFile rof = new RandomAccessFile(classesFile, "r");
            String entry = rof.readLine();
            final String mainClass = entry.substring(entry.lastIndexOf(":") + 2);
            System.out.println("Main-Class: " + mainClass);
            File mainClassFile = null;
            // Yes overwrites the existing class file. No keeps it and leaves mainClassFile null,
            // so it is not deleted later. Cancel exits.
            f = new File(mainClass + ".class");
            if (f.exists()) {
                    int answer = overWrite(f);
                    if (answer == JOptionPane.YES_OPTION) {
                      mainClassFile = copyResource(mainClass + ".class");
                    }
                    else if (answer == JOptionPane.CANCEL_OPTION) {
                      System.exit(0);
                    }
            }
            else {
               mainClassFile = copyResource(mainClass + ".class");
            }
            entry = rof.readLine();
            // parseInt throws on a non-number, which lands in the catch below and stops the
            // launch.
            final int jars = Integer.parseInt(entry.substring(entry.lastIndexOf(":") + 2));
            System.out.println("Jar-Count: " + jars);
            final File[] jarFiles = new File[jars];
            final String[] jarNames = new String[jars];
            for (int i = 0; i < jars; i++) {
                entry = rof.readLine();
                entry = entry.substring(entry.lastIndexOf(":") + 2);
                System.out.println("Jar-File: " + entry);
                jarNames[i] = entry;
                f = new File(entry);
                // No keeps the existing jar, leaving jarFiles[i] null; it still goes on the class
                // path under its name.
                if (f.exists()) {
                    int answer = overWrite(f);
                    if (answer == JOptionPane.YES_OPTION) {
                        jarFiles[i] = copyResource(entry);
                    }
                    else if (answer == JOptionPane.CANCEL_OPTION) {
                      System.exit(0);
                    }
                }
                else {
                  jarFiles[i] = copyResource(entry);
                }
            }
            // The file is closed before it is deleted, so it is no longer held open.
            rof.close();
            classesFile.delete();
            // Entries are joined with the platform's path separator (':' on Linux, ';' on Windows).
            // The launcher's own jar comes last.
            String classPath = ".";
            for (int i = 0; i < jarFiles.length; ++i) {
                classPath = classPath + File.pathSeparator + jarNames[i];
            }
            // Adding this launcher's own jar lets the child load classes from it too.
            classPath = classPath + File.pathSeparator + getZipFile().getName();
            System.out.println("Starting main...");
            // 'java' is looked up on the system path. The child runs in this process's working
            // directory, where the files were extracted and which '.' on the class path names.
            String [] cmd = {"java", "-cp", classPath, mainClass};
            final Process process = Runtime.getRuntime().exec(cmd);
            final OutStream outReader = new OutStream(this, new DataInputStream(process.getInputStream()));
            final OutStream errorReader = new OutStream(this, new DataInputStream(process.getErrorStream()));
            outReader.start();
            errorReader.start();
            // Extracted files are deleted only after the child exits; files kept on No (null here)
            // are the user's and stay. copyResource also marks them for deletion on exit.
            process.waitFor();
            for (int i = 0; i < jarFiles.length; ++i) {
                if (jarFiles[i] != null) {
                    jarFiles[i].delete();
                }
            }
            if (mainClassFile != null) {
                mainClassFile.delete();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private int overWrite(final File f) {
         return javax.swing.JOptionPane.showConfirmDialog(null,
                "This application needs to temporarily extract a file named: " +
                f.getName()+"."+"\nYou currently already have a file " +
                "with this name in the current directory!\nDo you wish to " +
                "overwrite it?\n" + "Yes - Overwrite file\n" +
                "No - Don't extract this file/Don't overwrite\n" +
                "Cancel - Exit this program", "Warning!", javax.swing.JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Finds the jar holding this class. Its resource URL looks like
     * 'jar:file:/dir/app.jar!/SimpleClassLoader.class'; it is cut after the last '!/' to the jar's
     * root URL, and the opened JarURLConnection gives the JarFile. On an I/O failure it prints the
     * trace and returns null.
     */
    private ZipFile getZipFile() {
        try {
            final String clName = this.getClass().getName() + ".class";
            final URL classUrl = this.getClass().getClassLoader().getSystemResource(clName);
            final String classUrlText = classUrl.toString();
            final int pos = classUrlText.lastIndexOf("!/");
            final URL jarRootUrl = new URL(classUrlText.substring(0, pos) + "!/");

            final JarURLConnection jarCon = (JarURLConnection) jarRootUrl.openConnection();
            return jarCon.getJarFile();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies a resource, resolved relative to this class, byte by byte to a file of the same name
     * in the working directory, replacing any existing one. The file is marked for deletion when
     * this JVM exits. Any failure is printed and gives null.
     */
    private File copyResource(final String name) {
        try {
            final InputStream in = this.getClass().getResourceAsStream(name);
            final File file = new File(name);
            final FileOutputStream fout = new FileOutputStream(file);
            int i;
            while ((i = in.read()) != -1) {
                fout.write(i);
            }
            fout.close();
            in.close();
            file.deleteOnExit();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void main(String [] args) {
      new SimpleClassLoader(args);
    }
}
