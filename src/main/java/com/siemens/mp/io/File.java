/*
 * Wraps native file routines so that they work only inside a storage directory. Each path-based
 * method checks the name with checkFileName, turns it into a full path with buildPath, then passes
 * that path and the shared NativeMem to a native call and returns its int result. The descriptor
 * that open returns is what callers pass to seek, read, write, length and close, which forward it
 * unchanged. debugWrite keeps a static offset so that each call continues where the last
 * successful one ended.
 */
package com.siemens.mp.io;

import com.siemens.mp.misc.NativeMem;

import java.io.IOException;

public class File
{
    /**
     * One static buffer is handed to every native call that takes a path, so all instances share
     * it.
     */
    private static NativeMem nativeMemInst = new NativeMem();
    private static final int INVALID_FD = -1;
    /**
     * Byte offset for the next debugWrite, shared across all file names and never reset; writing
     * "abc" and then "de" places the second text at offset 3.
     */
    private static int debugPosition = 0;


    private final native int sysOpen(String path, NativeMem mem) throws IOException;
    private final static native int sysExists(String path, NativeMem mem) throws IOException;
    private final static native int sysDelete(String path, NativeMem mem) throws IOException;
    private final static native int sysCopy(String source, String target, NativeMem mem) throws IOException;
    private final static native int sysRename(String oldname, String newname, NativeMem mem) throws IOException;
    private final static native int sysDebugOpen(String path, NativeMem mem) throws IOException;
    private final static native int sysWrite(int fd, byte[] buffer, int offset, int length) throws IOException;
    private final static native int sysRead(int fd, byte[] buffer, int offset, int length) throws IOException;
    private final static native int sysClose(int fd) throws IOException;
    private final static native int sysLength(int fd) throws IOException;
    private final static native int sysGetPos(int fd) throws IOException;
    private final static native int sysSeek(int fd, int pos) throws IOException;
    public final native static int spaceAvailable() throws IOException;
    private final static native String getStoragePath() throws IOException;

    /**
     * Throws IllegalArgumentException for null, empty, a leading '/' or '\\', any ':' and any
     * "..". For example, "a/b.txt" passes, while "/a", "x:y" and "a..b" are rejected.
     */
    private final static void checkFileName(String file)
    {
        if(file == null)
            throw new IllegalArgumentException("file name must not be null");
        if(file.length() == 0)
            throw new IllegalArgumentException("file name must not be empty");

        /* check if file name denotes a file on the root directory */
        if((file.charAt(0) == '\\') || (file.charAt(0) == '/')
                || (file.indexOf(":") != -1))
            throw new IllegalArgumentException("root directory access is denied");

        /* reject relative paths that use '..' */
        if(file.indexOf("..") != -1)
            throw new IllegalArgumentException("subdirectory access by using '..' is denied");
    }

    /**
     * Every caller here runs checkFileName first, which rejects ':', so the storage path is always
     * prepended by plain concatenation with no separator added. A failing getStoragePath surfaces
     * as an unchecked NullPointerException rather than as an IOException.
     */
    private static String buildPath(String file)
    {
        try {
            String path = file;
            if (file.indexOf(":") == -1) {
                path = getStoragePath() + file;
            }
            return path;
        } catch (IOException ex) {
            throw new NullPointerException("getStoragePath failed");
        }
    }

    public int open(String file) throws IOException
    {
        checkFileName(file);
        String path = buildPath(file);

        return sysOpen(path, nativeMemInst);
    }

    public static int exists(String file)
    {
        checkFileName(file);

        String path = buildPath(file);
        // Only an IOException from the native call becomes -1. A bad name still throws
        // IllegalArgumentException from checkFileName.
        try {
            return sysExists(path, nativeMemInst);
        } catch(IOException ex) {
            return INVALID_FD;
        }
    }

    public int seek(int fd, int pos) throws IOException
    {
        return sysSeek(fd, pos);
    }

    public int length(int fd) throws IOException
    {
        return sysLength(fd);
    }

    public int close(int fd) throws IOException
    {
        return sysClose(fd);
    }

    public int write(int fd, byte[] data, int offset, int length) throws IOException
    {
        return sysWrite(fd, data, offset, length);
    }

    public int read(int fd, byte[] data, int offset, int length) throws IOException
    {
        return sysRead(fd, data, offset, length);
    }

    public static int delete(String file) throws IOException
    {
        checkFileName(file);

        String path = buildPath(file);
        return sysDelete(path, nativeMemInst);
    }

    public static int rename(String oldName, String newName) throws IOException
    {
        checkFileName(oldName);
        // Both names are validated before either path is built, so an invalid target stops the
        // rename before any native call.
        checkFileName(newName);

        String oldNamePath = buildPath(oldName);
        String newNamePath = buildPath(newName);
        return sysRename(oldNamePath, newNamePath, nativeMemInst);
    }

    public static int copy(String srcName, String dstName) throws IOException
    {
        checkFileName(srcName);
        checkFileName(dstName);

        String srcNamePath = buildPath(srcName);
        String dstNamePath = buildPath(dstName);
        return sysCopy(srcNamePath, dstNamePath, nativeMemInst);
    }

    public static int debugWrite(String file, String info)
    {
        try {
            checkFileName(file);
            String path = buildPath(file);

            int fd;
            // A negative result means the open failed, so there is no descriptor to close and -1
            // is returned at once.
            if((fd = sysDebugOpen(path, nativeMemInst)) < 0)
                return -1;

            byte data[] = info.getBytes();

            // The flag makes the finally block close the descriptor only on failure paths (an
            // early return or an exception). On success the descriptor is closed below so that its
            // result can be checked.
            boolean written = false;
            try
            {
                if(sysSeek(fd, debugPosition) < 0)
                    return -1;

                if(sysWrite(fd, data, 0, data.length) < 0)
                    return -1;
                written = true;
            }
            finally
            {
                if(!written)
                    sysClose(fd);
            }
            // The offset advances only after the write succeeded; a failed close afterwards still
            // leaves it advanced.
            debugPosition += data.length;

            if(sysClose(fd) < 0)
                return -1;
            // Returns the character count of info, which can differ from the bytes written when
            // the default encoding uses several bytes per character. An IOException anywhere in
            // this method yields 0, not -1.
            return info.length();
        } catch(IOException ex) {
        }
        return 0;
    }
}
