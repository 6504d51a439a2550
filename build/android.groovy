// Android resource step of the Maven build. Run by gmavenplus-plugin (goal execute, phase
// generate-sources), which binds `project` (MavenProject) and `log`; dependencies are resolved
// (scope test) before it runs, and compile/testCompile/surefire run later in the same session.
//
// 1. Unpacks every AAR dependency into target/aars/ and points the Maven artifact at the AAR's
//    classes.jar (marked "added to classpath"), so javac and surefire use it like a plain jar.
// 2. Merges the AARs' manifests into src/main/AndroidManifest.xml (AGP's manifest merger):
//    target/AndroidManifest.xml.
// 3. Runs aapt (v1) over src/main/res plus every AAR's res/ against the API-29 framework-res.apk:
//    target/resources.ap_ (compiled resources + binary manifest + assets) and the app's R.java.
// 4. Writes an R class for each AAR package that has an R.txt, holding only the symbols listed
//    there, with the ids of the app's R (what AGP does for non-namespaced libraries).
// 5. Writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
import com.android.manifmerger.ManifestMerger2
import com.android.manifmerger.ManifestSystemProperty
import com.android.manifmerger.MergingReport
import com.android.utils.StdLogger
import groovy.io.FileType
import java.util.zip.ZipFile

File basedir = project.basedir
File target = new File(project.build.directory)
String aapt = project.properties['aapt.executable'] ?: 'aapt'
String frameworkRes = project.properties['android.framework.res'] ?: '/usr/share/android-framework-res/framework-res.apk'
File appManifest = new File(basedir, 'src/main/AndroidManifest.xml')
File manifest = new File(target, 'AndroidManifest.xml')                  // merged
File aarRoot = new File(target, 'aars')
File genDir = new File(target, 'generated-sources/aapt')
File symbolsDir = new File(target, 'aapt')
File apk = new File(target, 'resources.ap_')
if (!new File(frameworkRes).isFile()) throw new IllegalStateException("${frameworkRes} missing: apt-get install aapt android-framework-res")

String packageOf(File manifestFile) {
    new groovy.xml.XmlSlurper().parse(manifestFile).@package.text()
}

void unzip(File zipFile, File dir) {
    new ZipFile(zipFile).withCloseable { zip ->
        zip.entries().each { e ->
            File out = new File(dir, e.name)
            if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) return
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> zip.getInputStream(e).withCloseable { is -> os << is } }
        }
    }
}

// AAR res/ is written for aapt2; rewrite the two constructs aapt v1 rejects (once, after unpacking).
void fixResForAapt1(File res) {
    res.eachDirMatch(~/values.*/) { dir ->
        dir.eachFileMatch(~/.*\.xml/) { f ->
            String s = f.getText('UTF-8')
            String t = s
                // <id name="x"/> (lifecycle 2.3, savedstate 1.1): aapt1 wants <item type="id" name="x"/>
                .replaceAll(/<id(\s+name="[^"]*")\s*\/>/, '<item type="id"$1/>')
                // <attr format="float" name="android:alpha"/> inside a declare-styleable
                // (constraintlayout 2.x): aapt1 reads it as a redefinition; drop the format.
                .replaceAll(/<attr\b[^>]*>/) { String tag ->
                    tag.contains('name="android:') ? tag.replaceAll(/\s+format="[^"]*"/, '') : tag
                }
            if (t != s) f.setText(t, 'UTF-8')
        }
    }
}

// R.txt lines: "int attr foo 0x7f040001", "int[] styleable Bar { 0x7f040001, 0x7f040002 }",
// "int styleable Bar_foo 0" -> [type: [name: [javaType, value]]]
Map<String, Map<String, List<String>>> readSymbols(File rTxt) {
    Map<String, Map<String, List<String>>> symbols = [:].withDefault { [:] }
    rTxt.eachLine('UTF-8') { line ->
        def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
        if (m.matches()) symbols[m.group(2)][m.group(3)] = [m.group(1), m.group(4).trim()]
    }
    symbols
}

// ---- 1. AARs -------------------------------------------------------------------------------
List<File> resDirs = [new File(basedir, 'src/main/res')]          // aapt: the first -S wins
List<File> libraryManifests = []
List<File> assetDirs = [new File(basedir, 'src/main/assets')].findAll { it.isDirectory() }
Map<String, List<File>> libraryRTxt = [:].withDefault { [] }        // package -> R.txt files

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').isFile()) {
        dir.deleteDir()
        unzip(a.file, dir)
        if (new File(dir, 'res').isDirectory()) fixResForAapt1(new File(dir, 'res'))
    }
    File classesJar = new File(dir, 'classes.jar')
    if (!classesJar.isFile()) throw new IllegalStateException("no classes.jar in ${a}")
    if (new File(dir, 'libs').list()?.length) log.warn("${a}: libs/*.jar inside the AAR are not on the classpath")
    a.file = classesJar
    a.artifactHandler.addedToClasspath = true

    // Test-only AARs (androidx.test:monitor from Robolectric...) bring classes, not resources.
    if (a.scope in ['compile', 'runtime']) {
        libraryManifests << new File(dir, 'AndroidManifest.xml')
        File res = new File(dir, 'res')
        if (res.isDirectory() && res.list().length) resDirs << res
        File assets = new File(dir, 'assets')
        if (assets.isDirectory() && assets.list().length) assetDirs << assets
        File rTxt = new File(dir, 'R.txt')
        if (rTxt.isFile() && rTxt.length() > 0) libraryRTxt[packageOf(new File(dir, 'AndroidManifest.xml'))] << rTxt
    }
}

// aapt1 rejects a reference @id/x that precedes the layout's own @+id/x (aapt2 allows it, and
// material's layouts do it): pre-declare every @+id as <item type="id"/> in a last res dir.
File idsRes = new File(target, 'generated-res')
Set<String> ids = new TreeSet<>()
resDirs.findAll { it.isDirectory() }.each { res ->
    res.eachFileRecurse(FileType.FILES) { f ->
        if (f.name.endsWith('.xml') && !f.parentFile.name.startsWith('values')) {
            (f.getText('UTF-8') =~ /@\+id\/([\w.]+)/).each { m -> ids << m[1] }
        }
    }
}
new File(idsRes, 'values').mkdirs()
new File(idsRes, 'values/ids.xml').setText('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
        ids.collect { "    <item type=\"id\" name=\"${it}\"/>\n" }.join('') + '</resources>\n', 'UTF-8')
resDirs << idsRes

// ---- 2. manifest merger --------------------------------------------------------------------
// AGP 8's merger refuses <uses-sdk> in the main manifest: pass its values as overrides instead.
String appPackage = packageOf(appManifest)
String appManifestText = appManifest.getText('UTF-8')
String minSdk = (appManifestText =~ /android:minSdkVersion="(\d+)"/).with { it.find() ? it.group(1) : '21' }
String targetSdk = (appManifestText =~ /android:targetSdkVersion="(\d+)"/).with { it.find() ? it.group(1) : minSdk }
File mainForMerge = new File(target, 'aapt/AndroidManifest.main.xml')
mainForMerge.parentFile.mkdirs()
mainForMerge.setText(appManifestText.replaceAll(/(?s)<uses-sdk\b.*?\/>/, ''), 'UTF-8')
StdLogger mergerLog = new StdLogger(StdLogger.Level.WARNING)
MergingReport report = ManifestMerger2.newMerger(mainForMerge, mergerLog, ManifestMerger2.MergeType.APPLICATION)
        .addLibraryManifests(libraryManifests as File[])
        .setPlaceHolderValue('applicationId', appPackage)
        .setOverride(ManifestSystemProperty.UsesSdk.MIN_SDK_VERSION, minSdk)
        .setOverride(ManifestSystemProperty.UsesSdk.TARGET_SDK_VERSION, targetSdk)
        .withFeatures(ManifestMerger2.Invoker.Feature.REMOVE_TOOLS_DECLARATIONS)
        .merge()
if (report.result.isError()) {
    throw new IllegalStateException("manifest merger failed:\n" + report.reportString + "\n" + report.loggingRecords.join('\n'))
}
manifest.setText(report.getMergedDocument(MergingReport.MergedManifestKind.MERGED), 'UTF-8')

// ---- 3. aapt -------------------------------------------------------------------------------
genDir.deleteDir()
genDir.mkdirs()
symbolsDir.mkdirs()
List<String> cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                    '-M', manifest.path, '-I', frameworkRes,
                    '--extra-packages', 'com.talsano.surveys',
                    '-J', genDir.path, '--output-text-symbols', symbolsDir.path, '-F', apk.path]
resDirs.each { cmd += ['-S', it.path] }
assetDirs.each { cmd += ['-A', it.path] }
new File(symbolsDir, 'command.txt').text = cmd.join(' ') + '\n'
log.info("aapt: ${resDirs.size()} res dirs, ${assetDirs.size()} asset dirs")
Process p
try {
    p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
} catch (IOException e) {
    throw new IllegalStateException("cannot run ${aapt}: apt-get install aapt android-framework-res", e)
}
String out = p.inputStream.getText('UTF-8')
if (p.waitFor() != 0) {
    throw new IllegalStateException("aapt failed (exit ${p.exitValue()}):\n${out}\ncommand: ${cmd.join(' ')}")
}
if (out.trim()) log.info(out.trim())

// ---- 4. library R classes ------------------------------------------------------------------
def appSymbols = readSymbols(new File(symbolsDir, 'R.txt'))
libraryRTxt.remove(appPackage)
int missing = 0
libraryRTxt.each { pkg, rTxts ->
    Map<String, Set<String>> wanted = [:].withDefault { new TreeSet<String>() }
    rTxts.each { rTxt -> readSymbols(rTxt).each { type, names -> wanted[type].addAll(names.keySet()) } }
    StringBuilder java = new StringBuilder("package ${pkg};\n\npublic final class R {\n    private R() {}\n")
    wanted.each { type, names ->
        java << "    public static final class ${type} {\n        private ${type}() {}\n"
        names.each { name ->
            // A symbol can be gone when Maven picked a newer dependency than the library was built
            // against (material 1.4.0's R.txt still lists appcompat 1.1.0's abc_allow_stacked_button_bar).
            List<String> sym = appSymbols[type][name]
            if (sym != null) java << "        public static final ${sym[0]} ${name} = ${sym[1]};\n"
            else missing++
        }
        java << "    }\n"
    }
    java << "}\n"
    File rJava = new File(genDir, pkg.replace('.', '/') + '/R.java')
    rJava.parentFile.mkdirs()
    rJava.setText(java.toString(), 'UTF-8')
}
log.info("R classes: ${appPackage} + ${libraryRTxt.size()} libraries (${missing} library symbols not in the app's resources)")
project.addCompileSourceRoot(genDir.path)

// ---- 5. Robolectric build-system properties ------------------------------------------------
Properties cfg = new Properties()
cfg.setProperty('android_merged_manifest', manifest.absolutePath)
cfg.setProperty('android_resource_apk', apk.absolutePath)
cfg.setProperty('android_custom_package', appPackage)
File cfgFile = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfgFile.parentFile.mkdirs()
cfgFile.withWriter('ISO-8859-1') { cfg.store(it, 'generated by build/android.groovy') }
