/*
 * Rewrites the compiled classes under each directory given on the command line so that their
 * support-library names point to androidx names. For each directory, main first collects every
 * .class file, then reads, remaps and overwrites them one by one. A single Remapper, built on the
 * MAP table, is shared by all files.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Does for the unpacked classes of a support-library AAR (ucrop 2.2.0) what Android's Jetifier
 * does in a Gradle build: rewrites their references to the support library into androidx.
 * Usage: java -cp asm.jar:asm-commons.jar build/Jetify.java DIR...
 */
public class Jetify {
    /**
     * Pairs of internal-name prefixes, old then new. The first prefix that matches wins, and the
     * rest of the name is kept, so "android/support/v7/widget/Toolbar$LayoutParams" becomes
     * "androidx/appcompat/widget/Toolbar$LayoutParams".
     */
    private static final String[][] MAP = {
            {"android/support/v7/app/", "androidx/appcompat/app/"},
            {"android/support/v7/widget/Toolbar", "androidx/appcompat/widget/Toolbar"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
            {"android/support/annotation/", "androidx/annotation/"}};

    public static void main(String[] args) throws IOException {
        // ClassRemapper calls map for each internal class name it meets, including those inside
        // descriptors and signatures.
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] m : MAP) {
                    if (name.startsWith(m[0])) {
                        return m[1] + name.substring(m[0].length());
                    }
                }
                // A name that matches no prefix is returned unchanged.
                return name;
            }
        };
        for (String dir : args) {
            List<Path> classes;
            // The walk stream is closed by the try block, and its paths are collected before any
            // file is rewritten.
            try (Stream<Path> walk = Files.walk(Paths.get(dir))) {
                classes = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path file : classes) {
                // Flags 0 means no frames or max stack values are recomputed; the reader's
                // existing ones are written back with their names remapped.
                ClassWriter out = new ClassWriter(0);
                new ClassReader(Files.readAllBytes(file)).accept(new ClassRemapper(out, remapper), 0);
                // Overwrites the class file in place, so running the tool twice on the same
                // directory is harmless: androidx names match no prefix.
                Files.write(file, out.toByteArray());
            }
        }
    }
}
