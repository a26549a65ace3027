/*
 * Extracts every entry of a zip archive into a folder, and refuses entries that resolve outside
 * that folder.
 */
package io.dcloud.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        // The canonical form resolves .. and symlinks, so the prefix check below compares real
        // paths.
        Path folder = new File(folderPath).getCanonicalFile().toPath();
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File out = new File(folderPath, entry.getName());
                if (!out.getCanonicalFile().toPath().startsWith(folder))
                    throw new IOException("zip entry outside " + folderPath + ": " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are created because an archive may list a file before its
                // directory entry, or omit that entry.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    // Existing files are overwritten.
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
