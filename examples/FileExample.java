/*
 * Runs each file operation once on a name and text given as the first two arguments, printing
 * every return code: write, seek to 0, read back, close, then copy, rename the copy, check the
 * three names, delete, append to debug.txt and report free space.
 */
import com.siemens.mp.io.File;

public class FileExample
{
    public static void main(String[] args) throws Exception
    {
        String name = args[0];
        byte[] text = args[1].getBytes();
        String copy = "copy-" + name;
        String moved = "old-" + name;
        File file = new File();

        int fd = file.open(name);
        System.out.println("open " + name + ": " + fd);
        System.out.println("write: " + file.write(fd, text, 0, text.length));
        // The write leaves the position after the text, so the read would start at the end without
        // this seek.
        System.out.println("seek 0: " + file.seek(fd, 0));
        byte[] back = new byte[file.length(fd)];
        System.out.println("length: " + back.length);
        System.out.println("read: " + file.read(fd, back, 0, back.length) + " \"" + new String(back) + "\"");
        System.out.println("close: " + file.close(fd));

        System.out.println("copy to " + copy + ": " + File.copy(name, copy));
        System.out.println("rename " + copy + " to " + moved + ": " + File.rename(copy, moved));
        // After the rename, the copy name is expected to report missing again.
        for (String n : new String[] { name, copy, moved })
            System.out.println("exists " + n + ": " + File.exists(n));
        System.out.println("delete " + moved + ": " + File.delete(moved));
        System.out.println("exists " + moved + ": " + File.exists(moved));
        System.out.println("debugWrite debug.txt: " + File.debugWrite("debug.txt", args[1] + "\n"));
        System.out.println("spaceAvailable: " + File.spaceAvailable());
    }
}
