import com.siemens.mp.io.File;

public class FileExample
{
    public static void main(String[] args) throws Exception
    {
        String name = args[0];
        byte[] text = args[1].getBytes();
        File file = new File();

        int fd = file.open(name);
        System.out.println("open " + name + ": " + fd);
        System.out.println("write: " + file.write(fd, text, 0, text.length));
        System.out.println("seek 0: " + file.seek(fd, 0));
        byte[] back = new byte[file.length(fd)];
        System.out.println("length: " + back.length);
        System.out.println("read: " + file.read(fd, back, 0, back.length) + " \"" + new String(back) + "\"");
        System.out.println("close: " + file.close(fd));

        System.out.println("copy to copy-" + name + ": " + File.copy(name, "copy-" + name));
        System.out.println("rename copy-" + name + " to old-" + name + ": " + File.rename("copy-" + name, "old-" + name));
        for (String n : new String[] { name, "copy-" + name, "old-" + name })
            System.out.println("exists " + n + ": " + File.exists(n));
        System.out.println("delete old-" + name + ": " + File.delete("old-" + name));
        System.out.println("exists old-" + name + ": " + File.exists("old-" + name));
        System.out.println("debugWrite debug.txt: " + File.debugWrite("debug.txt", args[1] + "\n"));
        System.out.println("spaceAvailable: " + File.spaceAvailable());
    }
}
