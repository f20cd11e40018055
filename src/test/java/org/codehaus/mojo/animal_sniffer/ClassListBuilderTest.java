/*
 * Tests ClassListBuilder on a jar and a folder and on a malformed class file. Real compiled
 * classes are copied into temporary files, and the expected dotted names are compared with
 * getPackages.
 */
package org.codehaus.mojo.animal_sniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import com.jalralio.tileview.paths.DrawablePath;
import org.codehaus.mojo.animal_sniffer.logging.PrintWriterLogger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassListBuilderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Loads a class's compiled bytes from the resource beside it, found by its simple name
     * relative to its package.
     */
    private static byte[] classBytes(Class<?> c) throws IOException {
        try (InputStream in = c.getResourceAsStream(c.getSimpleName() + ".class")) {
            return in.readAllBytes();
        }
    }

    @Test
    public void collectsDottedNamesOfTheClassesInAJarAndAFolder() throws IOException {
        File jar = tmp.newFile("small.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("org/codehaus/mojo/animal_sniffer/ClassListBuilderTest.class"));
            out.write(classBytes(ClassListBuilderTest.class));
            // An entry that isn't a class must be skipped, so the expected set holds only two
            // names.
            out.putNextEntry(new JarEntry("notes.txt"));
            out.write("not a class".getBytes());
        }
        File dir = tmp.newFolder("classes");
        // Written at the folder's root, yet the expected name is
        // com.jalralio.tileview.paths.DrawablePath; the name therefore comes from the class bytes,
        // not from the file's path.
        Files.write(new File(dir, "DrawablePath.class").toPath(), classBytes(DrawablePath.class));

        ClassListBuilder builder = new ClassListBuilder(new PrintWriterLogger(System.out));
        builder.process(new File[] {jar, dir});

        assertEquals(new HashSet<>(Arrays.asList(
                "org.codehaus.mojo.animal_sniffer.ClassListBuilderTest",
                "com.jalralio.tileview.paths.DrawablePath")), builder.getPackages());
    }

    @Test
    public void aBadClassFileFailsWithAnIOException() throws IOException {
        File bad = tmp.newFile("Bad.class");
        // Six bytes, cut off long before a class file's contents end.
        Files.write(bad.toPath(), new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE, 0, 0});
        try {
            new ClassListBuilder(new PrintWriterLogger(System.out)).process(bad);
            fail("a truncated class file was accepted");
        } catch (IOException expected) {
            // The message is "Bad class file " followed by the file's path.
            assertEquals("Bad class file " + bad.getPath(), expected.getMessage());
        }
    }
}
