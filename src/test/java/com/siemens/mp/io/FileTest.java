/*
 * Tests the File wrapper against real files through its return codes, using put and get as shared
 * helpers. Descriptor calls run on one instance, and name calls are static. The tests expect 0 on
 * success, -1 or another negative on native failure, and IllegalArgumentException for malformed
 * names before any file is touched.
 */
package com.siemens.mp.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.*;
import org.junit.jupiter.api.Test;

class FileTest
{
    private final File file = new File();

    /**
     * The delete's result is ignored, so a missing file is fine and each run starts from an absent
     * file.
     */
    private void put(String name, String text) throws IOException
    {
        File.delete(name);
        int fd = file.open(name);
        assertEquals(text.length(), file.write(fd, text.getBytes(), 0, text.length()));
        assertEquals(0, file.close(fd));
    }

    /**
     * Expects one read of length(fd) bytes from a fresh descriptor to return the whole file.
     */
    private String get(String name) throws IOException
    {
        int fd = file.open(name);
        byte[] data = new byte[file.length(fd)];
        assertEquals(data.length, file.read(fd, data, 0, data.length));
        file.close(fd);
        return new String(data);
    }

    @Test
    void writesSeeksAndReadsBack() throws IOException
    {
        File.delete("rw.txt");
        int fd = file.open("rw.txt");
        assertTrue(fd >= 0);
        assertEquals(11, file.write(fd, "hello world".getBytes(), 0, 11));
        assertEquals(11, file.length(fd));
        assertEquals(6, file.seek(fd, 6));
        byte[] data = new byte[7];
        // After seeking to 6 in the 11-byte text, 5 bytes remain, and they land at offsets 2 to 6
        // of the 7-byte buffer.
        assertEquals(5, file.read(fd, data, 2, 5));
        assertEquals("world", new String(data, 2, 5));
        assertEquals(0, file.close(fd));
    }

    @Test
    void existsDeletes() throws IOException
    {
        put("gone.txt", "x");
        assertEquals(1, File.exists("gone.txt"));
        assertEquals(0, File.delete("gone.txt"));
        assertEquals(-1, File.exists("gone.txt"));
    }

    @Test
    void renames() throws IOException
    {
        File.delete("new.txt");
        put("old.txt", "moved");
        assertEquals(0, File.rename("old.txt", "new.txt"));
        assertEquals(-1, File.exists("old.txt"));
        assertEquals("moved", get("new.txt"));
    }

    @Test
    void copies() throws IOException
    {
        put("src.txt", "copied");
        // The longer destination checks that copy replaces its content rather than leaving bytes
        // past the 6 copied ones.
        put("dst.txt", "longer old content");
        assertEquals(0, File.copy("src.txt", "dst.txt"));
        assertEquals("copied", get("dst.txt"));
    }

    @Test
    void debugWriteAppends() throws IOException
    {
        File.delete("debug.txt");
        assertEquals(5, File.debugWrite("debug.txt", "first"));
        // Each call returns only its own 6 bytes, while the file accumulates both strings.
        assertEquals(6, File.debugWrite("debug.txt", "second"));
        assertEquals("firstsecond", get("debug.txt"));
    }

    @Test
    void reportsFreeSpace() throws IOException
    {
        assertTrue(File.spaceAvailable() > 0);
    }

    @Test
    void rejectsBadNamesBeforeAnyNativeCall() throws IOException
    {
        // Covers null, empty, absolute, backslash, colon and parent-traversal names.
        for (String bad : new String[] { null, "", "/etc/passwd", "\\x", "a:b", "a/../b" })
        {
            assertThrows(IllegalArgumentException.class, () -> file.open(bad));
            assertThrows(IllegalArgumentException.class, () -> File.exists(bad));
            assertThrows(IllegalArgumentException.class, () -> File.delete(bad));
            assertThrows(IllegalArgumentException.class, () -> File.debugWrite(bad, "x"));
        }
        put("keep.txt", "kept");
        assertThrows(IllegalArgumentException.class, () -> File.rename("keep.txt", "../keep.txt"));
        assertThrows(IllegalArgumentException.class, () -> File.copy("keep.txt", "/keep.txt"));
        // The unchanged content shows that the rejected rename and copy never reached the file.
        assertEquals("kept", get("keep.txt"));
    }

    @Test
    void passesOnNativeFailures() throws IOException
    {
        assertEquals(-1, File.exists("missing.txt"));
        assertTrue(File.delete("missing.txt") < 0);
        assertTrue(file.open("nodir/a.txt") < 0);
        assertEquals(-1, File.debugWrite("nodir/a.txt", "x"));
        Path full = Paths.get("target/storage/full.txt");
        Files.deleteIfExists(full);
        // Writing through /dev/full fails with no space, which drives debugWrite down its failure
        // path, and deleteIfExists lets the link be recreated on later runs.
        Files.createSymbolicLink(full, Paths.get("/dev/full"));
        int fd = file.open("a.txt");
        file.close(fd);
        assertEquals(-1, File.debugWrite("full.txt", "x"));
        // The reopen getting the same descriptor number shows that the failed debugWrite left no
        // descriptor open.
        assertEquals(fd, file.open("a.txt"));
    }
}
