/*
 * Stand-in for the Android SDK's platforms/android-33/android.jar, which can't be had here. The
 * build (pom.xml) runs this with the java launcher to write that jar from the running JDK's own
 * java.* classes of java.base: the platform classes that ajc resolves the woven classes against
 * on the boot class path.
 */
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

public class AndroidJar {
    public static void main(String[] args) throws Exception {
        // Unlike the real android.jar, this one holds no android.* classes, only what the running
        // JDK ships.
        Path base = FileSystems.getFileSystem(URI.create("jrt:/")).getPath("modules", "java.base");
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(Paths.get(args[0])));
             Stream<Path> classes = Files.walk(base.resolve("java"))) {
            for (Path c : (Iterable<Path>) classes.filter(p -> p.toString().endsWith(".class"))::iterator) {
                jar.putNextEntry(new JarEntry(base.relativize(c).toString()));
                Files.copy(c, jar);
            }
        }
    }
}
