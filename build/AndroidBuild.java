/*
 * Prepares Android classes and resources for a plain Java build before compilation. main reads the
 * path-separated list in aars.txt and handles each .aar entry in turn: it unpacks the classes of
 * its jars into target/classes, copies its res tree into a numbered folder under target/aar-res,
 * and records the package named in its manifest. Macro definitions from every library are gathered
 * before any XML is rewritten, so a reference in one library can resolve to a macro defined in
 * another. One aapt run then links the app's resources with every library folder, and a nonzero
 * exit fails the build.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build, run in generate-sources (java AndroidBuild.java basedir target frameworkRes).
 * Maven puts no AAR on a class path, so this unpacks each resolved AAR (listed in target/aars.txt) into
 * target/classes, rewrites the library resources that Debian's aapt 1 cannot read, and links the app's
 * resources with them: R.java for the app and each library package, and target/resources.ap_ for Robolectric.
 */
public class AndroidBuild {

    /**
     * Matches one whole macro definition plus the whitespace after it, so that deleting the
     * definition leaves no blank line; group 1 is the name and group 2 the raw value, which holds
     * no tags.
     */
    private static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
    private static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Captures only the name of an attr in the android: namespace, whether its format attribute
     * comes before or after the name, so the format can be dropped.
     */
    private static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr (?:format=\"[^\"]*\" )?(name=\"android:[^\"]+\")(?: format=\"[^\"]*\")?");
    /**
     * Matches only dimens whose value ends in a percent sign, for example <dimen
     * name="w">50%</dimen>; group 1 is the name and group 2 is the value.
     */
    private static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
    /**
     * The first package attribute in a library manifest names the Java package of the R class that
     * aapt generates for that library.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * Arguments in order: the project base directory, the Maven target directory, and the path of
     * the framework resources that aapt gets with -I.
     */
    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(args[1]);
        String frameworkRes = args[2];
        File classes = new File(target, "classes");
        File resRoot = new File(target, "aar-res");
        File rDir = new File(target, "generated-sources/r");
        // Outputs from an earlier run are removed so that resources or R classes of an AAR that is
        // no longer listed do not linger; target/classes is kept and only added to.
        deleteTree(resRoot);
        deleteTree(rDir);
        classes.mkdirs();
        rDir.mkdirs();

        // The trim removes a trailing newline, which would otherwise keep the last entry from
        // ending in .aar.
        String list = Files.readString(new File(target, "aars.txt").toPath()).trim();
        List<File> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        Map<String, String> macros = new LinkedHashMap<>();
        int n = 0;
        // Entries that are not AARs, such as plain jars, are skipped; n counts only AARs, so the
        // libraries get folders 0/res, 1/res and so on.
        for (String entry : list.split(File.pathSeparator)) {
            if (!entry.endsWith(".aar")) continue;
            File res = new File(resRoot, (n++) + "/res");
            try (ZipFile aar = new ZipFile(entry)) {
                for (ZipEntry e : java.util.Collections.list(aar.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unpackJar(aar.getInputStream(e), classes);
                    } else if (name.startsWith("res/")) {
                        // The entry name already starts with res/, so it is resolved against
                        // aar-res/<n>, which is the parent of res. Copying without a replace
                        // option works because resRoot was just emptied.
                        File out = new File(res.getParentFile(), name);
                        out.getParentFile().mkdirs();
                        Files.copy(aar.getInputStream(e), out.toPath());
                    } else if (name.equals("AndroidManifest.xml")) {
                        // A LinkedHashSet is used, so two libraries that declare the same package
                        // give only one R class, and the packages keep the order in which the AARs
                        // were listed.
                        Matcher m = PACKAGE.matcher(new String(aar.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // An AAR with no res entries never gets its folder created, so no -S argument is added
            // for it.
            if (res.isDirectory()) {
                resDirs.add(res);
                collectMacros(res, macros);
            }
        }
        // Rewriting runs only after every library has been scanned, so each macro map lookup sees
        // definitions from all libraries.
        for (File res : resDirs) rewrite(res, macros);

        // -m places each R.java in folders named after its package. --auto-add-overlay lets the
        // later -S folders add resources that the app's folder lacks. The app's res is passed
        // first, so on a clash the app's resource takes precedence over a library's.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", "30",
                "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
                "-I", frameworkRes,
                "-S", new File(base, "src/main/res").getPath()));
        for (File res : resDirs) {
            cmd.add("-S");
            cmd.add(res.getPath());
        }
        // The app's own package already gets its R.java from the -M manifest, so it is taken out
        // of the list of extra packages in case a library declares it as well.
        packages.remove("com.PrileRex");
        cmd.add("--extra-packages");
        // aapt writes one more copy of R, using the same ids, for each colon-separated package, so
        // that library code that refers to its own R class links against the merged resources.
        cmd.add(String.join(":", packages));
        cmd.addAll(List.of("-J", rDir.getPath(), "-F", new File(target, "resources.ap_").getPath()));
        // inheritIO sends aapt's messages to the build log; a nonzero exit is turned into an
        // exception, which stops the Maven run.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * Reads a jar nested inside the AAR as a stream and writes every file entry under classes;
     * META-INF is skipped so that manifests and signature files from different jars do not
     * overwrite each other.
     */
    private static void unpackJar(InputStream in, File classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            File out = new File(classes, e.getName());
            out.getParentFile().mkdirs();
            // The copy reads only the current entry of the ZipInputStream, and REPLACE_EXISTING
            // lets a later jar overwrite a class left by an earlier jar or run.
            Files.copy(jar, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Gathers name-to-value pairs from every XML file under one library's res folder into the
     * shared map; a name that is defined again replaces the earlier value.
     */
    private static void collectMacros(File res, Map<String, String> macros) throws IOException {
        for (Path p : xmlFiles(res)) {
            Matcher m = MACRO.matcher(Files.readString(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    /** The rewrites that let aapt 1 read these libraries (../shared/build-notes.md). */
    private static void rewrite(File res, Map<String, String> macros) throws IOException {
        // Each step below edits the text in memory, and the file is rewritten only at the end.
        for (Path p : xmlFiles(res)) {
            String text = Files.readString(p);
            // Definitions are removed because their values are inlined further down.
            String out = MACRO.matcher(text).replaceAll("");
            // A self-closing <id name="x"/> becomes <item type="id" name="x"/>, and an id with a
            // closing tag is turned into an item as a pair.
            out = out.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>");
            // Example: <attr format="color" name="android:textColor" becomes <attr
            // name="android:textColor".
            out = ANDROID_ATTR_FORMAT.matcher(out).replaceAll("<attr $1");
            // Applies only to folders whose name starts with layout, such as layout-v21, so that a
            // layout that uses an id defined nowhere else also declares it.
            if (p.getParent().getFileName().toString().startsWith("layout")) out = out.replace("\"@id/", "\"@+id/");
            // Example: <dimen name="w">50%</dimen> becomes <item type="dimen" name="w">50%</item>.
            out = FRACTION_DIMEN.matcher(out).replaceAll("<item type=\"dimen\" name=\"$1\">$2</item>");
            // A macro's value may itself hold @macro references, so up to five passes resolve
            // chains up to five deep. A name that is not in the map is left as it is, and then the
            // loop stops only at the cap.
            for (int pass = 0; pass < 5 && MACRO_REF.matcher(out).find(); pass++) {
                // quoteReplacement keeps a $ or a backslash in a macro value from being read as a
                // group reference.
                out = MACRO_REF.matcher(out).replaceAll(r -> Matcher.quoteReplacement(
                        macros.getOrDefault(r.group(1), r.group())));
            }
            // Files that need no change are not written again.
            if (!out.equals(text)) Files.writeString(p, out);
        }
    }

    /**
     * Lists every .xml path under the folder, at any depth; the list is built before the walk
     * stream is closed.
     */
    private static List<Path> xmlFiles(File res) throws IOException {
        try (var walk = Files.walk(res.toPath())) {
            return walk.filter(p -> p.toString().endsWith(".xml")).toList();
        }
    }

    /**
     * listFiles returns null for a plain file or a missing path, which ends the recursion there.
     * Children are deleted before their parent because a folder must be empty to be deleted.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
