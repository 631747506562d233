/*
 * Turns the AARs passed on the command line into what an Android build outside Gradle needs:
 * library classes in target/classes, one aapt-built resource package with its R sources, and a
 * Robolectric config. main runs each step in a fixed order over shared directories under target.
 * The unzipped trees in target/android/aar feed the class copy, the XML patch and the aapt
 * command, and aapt's R.txt then feeds writeR with the final ids. Class bytes go through jetify
 * only for the AARs named in jetify=, using the pairs readJetifyMap builds. An exception ends the
 * program, and a non-zero aapt exit ends it with status 1.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The resource step of the Maven build (generate-sources), run from the project root as a
 * single-file program: java build/AarTool.java aars=PATHS package=P extraPackages=P2,.. jetify=A-V,..
 * <ol>
 * <li>unzips each AAR into target/android/aar/ARTIFACT-VERSION (wiped first);</li>
 * <li>copies the .class entries of classes.jar and libs/*.jar into target/classes;</li>
 * <li>patches the AARs' res XML for aapt v1;</li>
 * <li>runs aapt once over the app res and the AAR res (app first, then dependency order);</li>
 * <li>writes one R class per library package: its own R.txt symbols with aapt's final ids;</li>
 * <li>writes com/android/tools/test_config.properties for Robolectric;</li>
 * <li>jetifies the classes of the AARs named in jetify= with build/jetify.map (step 2).</li>
 * </ol>
 */
public class AarTool {
    /**
     * Relative paths resolve against the working directory, and GEN is both aapt's -J output and
     * the root that writeR writes library R sources under.
     */
    static final Path TARGET = Path.of("target");
    static final Path ANDROID = TARGET.resolve("android");
    static final Path AARS = ANDROID.resolve("aar");
    static final Path GEN = TARGET.resolve("generated-sources/aapt");
    static final Path CLASSES = TARGET.resolve("classes");
    static final Path MANIFEST = Path.of("src/main/AndroidManifest.xml");
    static final Path RES = Path.of("src/main/res");
    static final Path ASSETS = Path.of("src/main/assets");
    /**
     * Passed as -I, so android: attributes and framework resources resolve against this fixed
     * framework-res.apk.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (String a : args) {
            int eq = a.indexOf('=');
            // Each argument is split at its first '=', so a value may itself contain '='; a
            // repeated key keeps its last value.
            opt.put(a.substring(0, eq), a.substring(eq + 1));
        }
        String appPackage = opt.get("package");
        List<String> extraPackages = split(opt.get("extraPackages"), ",");
        Set<String> jetify = new HashSet<>(split(opt.get("jetify"), ","));
        // Only entries ending in .aar are kept, in the given order, which becomes the order of
        // dirs and so of the class copy, the -S list and the R generation.
        List<Path> aars = split(opt.get("aars"), File.pathSeparator).stream()
                .filter(p -> p.endsWith(".aar")).map(Path::of).collect(Collectors.toList());

        // 1. unzip (wipe first; stale generated R goes too)
        deleteTree(AARS);
        deleteTree(GEN);
        Files.createDirectories(GEN);
        List<Path> dirs = new ArrayList<>();
        for (Path aar : aars) {
            // The directory takes the file name minus its .aar suffix, so foo-1.2.aar unzips into
            // aar/foo-1.2.
            Path dir = AARS.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            unzip(aar, dir);
            dirs.add(dir);
        }

        // 2. + 7. library classes into target/classes, jetified where asked
        List<String[]> map = readJetifyMap(Path.of("build/jetify.map"));
        // Sorted and free of duplicates, it collects support names from every jetified class so
        // the single warning below lists each once.
        Set<String> leftOver = new TreeSet<>();
        for (Path dir : dirs) {
            // jetify= entries are matched against the directory name, i.e. the AAR file name
            // without .aar.
            boolean jet = jetify.contains(dir.getFileName().toString());
            // classes.jar is listed even when absent and the isRegularFile check below skips it;
            // libs jars follow sorted, so a class present in two jars ends up as the later jar's
            // copy.
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                // A null map copies the bytes unchanged.
                if (Files.isRegularFile(jar)) extractClasses(jar, jet ? map : null, leftOver);
            }
        }
        // Leftover names only print a warning; the build goes on.
        if (!leftOver.isEmpty()) System.out.println("[AarTool] WARNING: support-library names left after jetify: " + leftOver);

        // 3. patch AAR res XML for aapt v1
        for (Path dir : dirs) {
            // Patching must finish before the aapt command below reads these res directories.
            if (Files.isDirectory(dir.resolve("res"))) patchRes(dir.resolve("res"));
        }

        // 4. one aapt run
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", MANIFEST.toString(), "-I", FRAMEWORK, "-J", GEN.toString(),
                "-F", ANDROID.resolve("resources.ap_").toString(), "--output-text-symbols", ANDROID.toString()));
        // aapt takes the package list joined by ':' and also writes an R class for each into GEN.
        if (!extraPackages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", extraPackages)));
        if (Files.isDirectory(RES)) cmd.addAll(List.of("-S", RES.toString()));
        // AAR res directories follow the app's own res, in the order of dirs.
        for (Path dir : dirs) {
            if (Files.isDirectory(dir.resolve("res"))) cmd.addAll(List.of("-S", dir.resolve("res").toString()));
        }
        if (Files.isDirectory(ASSETS)) cmd.addAll(List.of("-A", ASSETS.toString()));
        // The command is saved before the run so the failure message can name a file holding it.
        Files.writeString(ANDROID.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process aapt = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // stderr is merged into stdout and read to the end before waitFor, so aapt cannot block on
        // a full pipe.
        String out = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = aapt.waitFor();
        if (!out.isBlank()) System.out.print(out.lines().map(l -> "[aapt] " + l + "\n").collect(Collectors.joining()));
        if (rc != 0) {
            System.err.println("[AarTool] aapt failed (exit " + rc + "); command in " + ANDROID.resolve("aapt-command.txt"));
            // Exiting here keeps step 5 from reading an R.txt that aapt did not produce.
            System.exit(1);
        }

        // 5. library R classes: each AAR's R.txt symbols, with the ids aapt assigned
        Map<String, String[]> finalIds = new HashMap<>();
        // aapt wrote this R.txt via --output-text-symbols. Splitting into at most four fields
        // keeps a styleable array like "int[] styleable Foo { 0x7f010000, 0x7f010001 }" whole in
        // f[3]. The key is type plus name, and a later duplicate overwrites.
        for (String line : Files.readAllLines(ANDROID.resolve("R.txt"))) {
            String[] f = line.split(" ", 4); // javaType type name value
            if (f.length == 4) finalIds.put(f[1] + " " + f[2], f);
        }
        Map<String, Map<String, Map<String, String[]>>> byPackage = new TreeMap<>();
        for (Path dir : dirs) {
            Path rtxt = dir.resolve("R.txt");
            // A missing or empty R.txt means the AAR has no symbols of its own.
            if (!Files.isRegularFile(rtxt) || Files.size(rtxt) == 0) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // An AAR without a package attribute is skipped, as are the app and extra packages:
            // aapt already wrote R for those into GEN, and writeR would overwrite that file.
            if (!m.find() || m.group(1).equals(appPackage) || extraPackages.contains(m.group(1))) continue;
            // Two AARs with the same package merge into one R class.
            Map<String, Map<String, String[]>> types = byPackage.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ", 4);
                // Only symbols also in aapt's table are kept, and their values come from finalIds,
                // so each library R id matches resources.ap_; the LinkedHashMap keeps the
                // library's line order.
                if (f.length == 4 && finalIds.containsKey(f[1] + " " + f[2])) {
                    types.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], finalIds.get(f[1] + " " + f[2]));
                }
            }
        }
        for (Map.Entry<String, Map<String, Map<String, String[]>>> p : byPackage.entrySet()) writeR(p.getKey(), p.getValue());

        // 6. Robolectric's test_config.properties (it reads the first three keys)
        Path config = ANDROID.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Paths are absolute, so they resolve whatever directory the tests run from; the last two
        // keys appear only when their directory exists.
        Files.writeString(config, "android_merged_manifest=" + MANIFEST.toAbsolutePath() + "\n"
                + "android_resource_apk=" + ANDROID.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n"
                + (Files.isDirectory(RES) ? "android_merged_resources=" + RES.toAbsolutePath() + "\n" : "")
                + (Files.isDirectory(ASSETS) ? "android_merged_assets=" + ASSETS.toAbsolutePath() + "\n" : ""));
        System.out.println("[AarTool] " + dirs.size() + " AARs, " + byPackage.size() + " library R classes, resources in "
                + ANDROID.resolve("resources.ap_"));
    }

    static List<String> split(String s, String sep) {
        // A null or blank option gives an empty list.
        if (s == null || s.isBlank()) return List.of();
        // Pattern.quote is needed because split takes a regex; entries are trimmed and empty ones
        // dropped, so "a, ,b" gives [a, b].
        return Arrays.stream(s.split(Pattern.quote(sep))).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each child before its parent, so directories are empty when
            // deleted; the list is collected first so the walk is not read while deleting.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dir.resolve(e.getName()).normalize();
                // Normalizing first makes an entry such as ../x resolve outside dir, which fails
                // the startsWith test and throws.
                if (!p.startsWith(dir)) throw new IOException("bad entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) {
                    Files.createDirectories(p);
                } else {
                    // Parents are created because a zip need not contain directory entries;
                    // REPLACE_EXISTING lets a repeated entry overwrite.
                    Files.createDirectories(p.getParent());
                    Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void extractClasses(Path jar, List<String[]> map, Set<String> leftOver) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries under META-INF are skipped even when they are .class files.
                if (e.isDirectory() || !e.getName().endsWith(".class") || e.getName().startsWith("META-INF/")) continue;
                Path p = CLASSES.resolve(e.getName()).normalize();
                // Same containment rule as unzip, relative to target/classes.
                if (!p.startsWith(CLASSES)) throw new IOException("bad entry " + e.getName() + " in " + jar);
                byte[] bytes = in.readAllBytes();
                Files.createDirectories(p.getParent());
                // A class already written by an earlier jar or AAR is overwritten.
                Files.write(p, map == null ? bytes : jetify(bytes, map, leftOver));
            }
        }
    }

    // aapt v1 does not know some aapt2-era forms: <id name=".."/>, a format on an android: attr, forward @id refs.
    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Matches only when format comes before name, e.g. <attr format="color"
     * name="android:textColor" becomes <attr name="android:textColor"; the other order is left
     * alone.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");

    static void patchRes(Path res) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path xml : xmls) {
            String text = Files.readString(xml);
            // Files in values* directories get both regex rewrites, so <id name="x"/> becomes
            // <item type="id" name="x"/>; every other XML gets "@id/ turned into "@+id/, so a
            // forward reference also declares the id.
            String patched = xml.getParent().getFileName().toString().startsWith("values")
                    ? ANDROID_ATTR.matcher(ID.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>")).replaceAll("<attr name=\"$1\"")
                    : text.replace("\"@id/", "\"@+id/");
            // Only changed files are rewritten.
            if (!patched.equals(text)) Files.writeString(xml, patched);
        }
    }

    static void writeR(String pkg, Map<String, Map<String, String[]>> types) throws IOException {
        StringBuilder sb = new StringBuilder("/* Generated by build/AarTool.java from the library's R.txt and aapt's ids. */\n");
        sb.append("package ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String[]>> t : types.entrySet()) {
            sb.append("    public static final class ").append(t.getKey()).append(" {\n");
            for (String[] f : t.getValue().values()) {
                // f[0] is the Java type, f[2] the name and f[3] the value, so "int[] styleable Foo
                // { 0x7f010000 }" becomes public static final int[] Foo = { 0x7f010000 };.
                sb.append("        public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(f[3]).append(";\n");
            }
            sb.append("    }\n");
        }
        // Written under GEN, next to the R sources aapt generated.
        Path file = GEN.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.append("}\n"));
    }

    /** Lines "old=new" (slash form); each pair is used in slash and in dotted form, longest first. */
    static List<String[]> readJetifyMap(Path file) throws IOException {
        List<String[]> map = new ArrayList<>();
        if (!Files.exists(file)) return map;
        for (String line : Files.readAllLines(file)) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] kv = line.split("=", 2);
            map.add(new String[] {kv[0].trim(), kv[1].trim()});
            // The dotted copy handles names in descriptors-free strings, e.g. old/pkg/=new/pkg/
            // also yields old.pkg.=new.pkg.
            map.add(new String[] {kv[0].trim().replace('/', '.'), kv[1].trim().replace('/', '.')});
        }
        // Longest keys first, so a more specific prefix is replaced before a shorter one could
        // match it; the sort is stable, so equal lengths keep file order.
        map.sort(Comparator.comparingInt((String[] kv) -> -kv[0].length()));
        return map;
    }

    /**
     * Rewrites the CONSTANT_Utf8 entries of a class file and copies everything else unchanged:
     * all that follows the constant pool refers to it by index, so new string lengths are fine.
     */
    static byte[] jetify(byte[] cls, List<String[]> map, Set<String> leftOver) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
        // The extra 512 bytes is only an initial capacity; the stream grows as needed.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(cls.length + 512);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(in.readLong()); // magic, minor, major
        // The count is one more than the number of slots, since index 0 is unused, hence the loop
        // from 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: // Utf8 (modified UTF-8 with a u2 length, as DataInput/DataOutput use)
                    // readUTF and writeUTF use the same u2-length modified UTF-8 as the class
                    // file, so strings round-trip.
                    String s = in.readUTF();
                    // Each key is applied to the result of the earlier ones.
                    for (String[] kv : map) s = s.replace(kv[0], kv[1]);
                    // The check runs after mapping, so only names no key covered are recorded.
                    if (s.contains("android/support/") || s.contains("android.support.")) leftOver.add(s);
                    // writeUTF throws UTFDataFormatException if the new string encodes to more
                    // than 65535 bytes, which fails the whole build.
                    out.writeUTF(s);
                    break;
                case 5: case 6: // Long, Double: two slots
                    out.writeLong(in.readLong());
                    // The slot after a Long or Double has no tag, so skipping it keeps the next
                    // read aligned.
                    i++;
                    break;
                // Integer, Float, Fieldref, Methodref, InterfaceMethodref, NameAndType, Dynamic
                // and InvokeDynamic all carry four bytes.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 15: // MethodHandle
                    // A one-byte reference kind followed by a two-byte index.
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                // Class, String, MethodType, Module and Package each carry one two-byte index.
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    // The length of an unknown entry is unknown, so the rest of the pool could not
                    // be read.
                    throw new IOException("unknown constant pool tag " + tag);
            }
        }
        // Everything after the pool is copied byte for byte.
        in.transferTo(out);
        return bytes.toByteArray();
    }
}
