/*
 * Runs as one ordered pass from main. It unpacks every AAR, patches its values XML and gathers its
 * manifest package. It then calls aapt once over all resource folders. Finally it rewrites the
 * app's R.java and generates one subclassing R per library package. The order matters: the library
 * R files are built from the inner class names found in the app R that aapt has just written. The
 * helper methods aars, unpack and unzip share no state; the paths they need come in from main.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) after the AARs are copied to target/aars: puts each
 * AAR's classes into target/classes (the test AARs' into target/test-classes), runs Debian's aapt over the app's and the AARs' resources
 * (R.java and target/resources.ap_) and writes an R class per library package that inherits the
 * app's ids.
 */
public class AarStep {

    /**
     * This package is where aapt writes R.java. A library whose manifest declares this same
     * package gets no R of its own, since that would overwrite the app's.
     */
    static final String APP_PACKAGE = "com.bravivia.gamebox";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory; with no argument this throws
        // ArrayIndexOutOfBoundsException.
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path unpacked = target.resolve("aar-unpacked");
        Path rDir = target.resolve("generated-sources/r");
        Path testClasses = target.resolve("test-classes");
        // test-classes is not created here, because unzip creates each entry's parent folders as
        // it writes.
        Files.createDirectories(classes);
        Files.createDirectories(rDir);

        List<String> resDirs = new ArrayList<>();
        // The TreeSet drops a package shared by several AARs and yields the packages sorted.
        TreeSet<String> packages = new TreeSet<>();
        // aars() sorts by path, so when two jars hold the same class, the later AAR's copy
        // overwrites the earlier one.
        for (Path aar : aars(target.resolve("aars"))) {
            Path dir = unpack(aar, unpacked, classes);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                rewriteIds(res);
                resDirs.add(res.toString());
            }
            // Only the first package attribute counts. A manifest without one adds nothing, and a
            // missing AndroidManifest.xml makes readString throw.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find() && !m.group(1).equals(APP_PACKAGE)) {
                packages.add(m.group(1));
            }
        }

        // Test AARs contribute only classes: their resources are not given to aapt and their
        // packages get no R.
        for (Path aar : aars(target.resolve("test-aars"))) {
            unpack(aar, unpacked, testClasses);
        }

        // -m writes R.java under package folders in rDir and -F writes the packed resources; the
        // app's own res is the first -S, followed by the AARs' in sorted order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // inheritIO shows aapt's output in the build log, and any non-zero exit stops the build.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Library R classes inherit the app's static fields, so the app's inner classes are made
        // non-final.
        Path appR = rDir.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        String r = Files.readString(appR).replace("public static final class", "public static class");
        Files.writeString(appR, r);
        // The regex runs on the rewritten text, so it matches R's inner classes (attr, id, string
        // and so on) but not the outer "public final class R".
        Matcher inner = Pattern.compile("public static class (\\w+)").matcher(r);
        List<String> kinds = new ArrayList<>();
        while (inner.find()) {
            kinds.add(inner.group(1));
        }
        for (String pkg : packages) {
            // Example: package a.b gets generated-sources/r/a/b/R.java containing "public static
            // final class id extends <app package>.R.id {}", so a.b.R.id.x reads the app's field.
            StringBuilder sb = new StringBuilder("package " + pkg + ";\npublic final class R {\n");
            for (String kind : kinds) {
                sb.append("  public static final class ").append(kind).append(" extends ")
                        .append(APP_PACKAGE).append(".R.").append(kind).append(" {}\n");
            }
            Path file = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.append("}\n").toString());
        }
    }

    /**
     * Only direct children ending in .aar are listed; a missing folder makes Files.list throw
     * NoSuchFileException.
     */
    static List<Path> aars(Path folder) throws IOException {
        try (Stream<Path> s = Files.list(folder)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Unzips the AAR into its own folder under unpacked and its jars' classes into classes. */
    static Path unpack(Path aar, Path unpacked, Path classes) throws IOException {
        // For example, foo-1.0.aar unpacks to aar-unpacked/foo-1.0.
        Path dir = unpacked.resolve(aar.getFileName().toString().replace(".aar", ""));
        unzip(Files.newInputStream(aar), dir, null);
        // The walk covers the whole unpacked folder, so classes.jar and any jar under libs/ are
        // both found.
        try (Stream<Path> jars = Files.walk(dir)) {
            for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).toList()) {
                unzip(Files.newInputStream(jar), classes, "module-info.class");
            }
        }
        return dir;
    }

    /** aapt v1 does not know the {@code <id name="x"/>} form. */
    static void rewriteIds(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            // Only .xml files in a folder whose name starts with values, such as values or
            // values-v21, are touched.
            for (Path xml : files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).toList()) {
                String text = Files.readString(xml, StandardCharsets.UTF_8);
                // For example, <id name="x"/> becomes <item type="id" name="x"/>. The pattern has
                // no regex metacharacters, so it matches literally, and files are rewritten only
                // when the text changed.
                String fixed = text.replaceAll("<id name=", "<item type=\"id\" name=");
                if (!fixed.equals(text)) {
                    Files.writeString(xml, fixed, StandardCharsets.UTF_8);
                }
            }
        }
    }

    static void unzip(InputStream in, Path dir, String skip) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Directory entries are skipped because createDirectories makes the parents. An
                // entry named skip is not written, and neither is one whose normalized path leaves
                // dir.
                if (e.isDirectory() || e.getName().equals(skip) || !out.startsWith(dir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
