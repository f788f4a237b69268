// Build tool: copies a jar, renaming class references by package prefix (from=to pairs), with ASM.
import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Remap {
    public static void main(String[] args) throws IOException {
        // Kept in argument order, so map tries the prefixes from first to last: with a/=x/ given
        // before a/b/=y/, the name a/b/C becomes x/b/C.
        Map<String, String> prefixes = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=");
            prefixes.put(pair[0], pair[1]);
        }
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (Map.Entry<String, String> e : prefixes.entrySet()) {
                    // Only the first matching prefix applies, and only once; for example,
                    // com/old/=com/new/ turns com/old/Foo into com/new/Foo.
                    if (name.startsWith(e.getKey())) return e.getValue() + name.substring(e.getKey().length());
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Reads just the current entry, because the stream reports end of data at that
                // entry's boundary.
                byte[] bytes = in.readAllBytes();
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                    // Cuts the 6 characters of ".class" to get the internal name, so
                    // com/old/Foo.class is stored as com/new/Foo.class; every other entry,
                    // directories included, keeps its path.
                    name = remapper.map(name.substring(0, name.length() - 6)) + ".class";
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
