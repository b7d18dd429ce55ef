/*
 * Builds a launcher jar in a temporary folder and runs it as a separate java process. The jar
 * holds SimpleClassLoader, LaunchedProgram, a classes.dat description and an inner.jar containing
 * only Symbol. The test passes only if the child prints the line that needs Symbol and leaves
 * nothing beside launcher.jar.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs SimpleClassLoader for real with java -jar, from a jar laid out as target/proofs.jar is but
 * starting LaunchedProgram, in a fresh folder.
 */
public class LauncherTest{

  @org.junit.Rule
  public TemporaryFolder folder = new TemporaryFolder();

  static void put(JarOutputStream jar, String name, byte[] data) throws IOException{
    jar.putNextEntry(new JarEntry(name));
    jar.write(data);
    jar.closeEntry();
  }

  static byte[] classFile(String name) throws IOException{
    // Reads the compiled class from the test's own class path. A missing class gives a null stream
    // and a NullPointerException here.
    try(InputStream in = LauncherTest.class.getResourceAsStream("/" + name)){
      return in.readAllBytes();
    }
  }

  @Test(timeout = 60000)
  public void launcherRunsTheProgramThenDeletesWhatItExtracted() throws Exception{
    File dir = folder.getRoot();
    // inner.jar is built in memory and carries only Symbol.class.
    ByteArrayOutputStream inner = new ByteArrayOutputStream();
    try(JarOutputStream jar = new JarOutputStream(inner)){
      put(jar, "Symbol.class", classFile("Symbol.class"));
    }
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "SimpleClassLoader");
    try(JarOutputStream jar = new JarOutputStream(
          new FileOutputStream(new File(dir, "launcher.jar")), manifest)){
      for(String name : new String[]{"SimpleClassLoader.class", "SimpleClassLoader$OutStream.class",
                                     "LaunchedProgram.class"})
        put(jar, name, classFile(name));
      // Lines naming the class to start and the one inner jar to extract and put on the child's
      // class path.
      put(jar, "classes.dat",
          "Main-Class: LaunchedProgram\nJar-Count: 1\nJar-File: inner.jar\n".getBytes());
      put(jar, "inner.jar", inner.toByteArray());
    }

    // The working directory is the temporary folder, so any extraction happens there. Merged
    // stderr lands in the assertion messages.
    Process launcher = new ProcessBuilder("java", "-jar", "launcher.jar")
        .directory(dir).redirectErrorStream(true).start();
    // Reads all output before waitFor, so a full pipe buffer cannot stall the child.
    String output = new String(launcher.getInputStream().readAllBytes());
    launcher.waitFor();
    assertTrue(output, output.contains("from inner.jar"));
    // Only launcher.jar may remain, showing the extracted files were deleted after the run.
    assertArrayEquals(output, new String[]{"launcher.jar"}, dir.list());
  }
}
