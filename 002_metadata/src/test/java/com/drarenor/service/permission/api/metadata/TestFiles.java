package com.drarenor.service.permission.api.metadata;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Writes the files the program reads. Relative paths land in the tests' working directory
 * (target/test-work), which the program reads and writes as its own.
 */
public final class TestFiles {

    private TestFiles() {
    }

    public static Path write(Path file, String... lines) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        return Files.write(file, Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    public static Path write(String file, String... lines) throws IOException {
        return write(Paths.get(file), lines);
    }

    /** Removes the working-directory files that a test wrote or the program produced. */
    public static void clean() throws IOException {
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get(""))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                if (name.endsWith(".json") || name.endsWith(".xlsx") || name.endsWith(".properties")) {
                    Files.delete(file);
                }
            }
        }
    }
}
