// The Android build steps that the Android Gradle plugin would take, run by gmavenplus in
// generate-sources: the app's sources less build/excluded.txt, the AARs' classes on the class
// paths, one merged manifest, the resources through Debian's aapt (R), a library R per AAR
// package, Robolectric's test_config.properties and the kotlin-parcelize compiler plugin.
import groovy.io.FileType
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

final String APP_PACKAGE = 'ai.meltabex.android'
// Packages whose code reads the app's resources through an R of its own package.
final List<String> SHARED_R_PACKAGES = ['one.upswing.sdk', 'org.devio.rn.splashscreen']
final String SPLASH = 'react-native-splash-screen@3.3.0'
final String FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
final String ANDROID_NS = 'http://schemas.android.com/apk/res/android'
final String TOOLS_NS = 'http://schemas.android.com/tools'

File base = project.basedir
File target = new File(project.build.directory)
target.mkdirs()

def copy = { File from, File to ->
    to.parentFile.mkdirs()
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING)
}
def run = { List<String> cmd, File dir ->
    def p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start()
    String out = p.inputStream.text
    if (p.waitFor() != 0) throw new IllegalStateException("${cmd.join(' ')} failed:\n$out")
    out
}

// 1. Sources: src/main/java less the excluded files, the stand-ins, the splash screen's source.
List<String> excluded = new File(base, 'build/excluded.txt').readLines()*.trim().findAll { it && !it.startsWith('#') }
File srcRoot = new File(base, 'src/main/java')
File appSrc = new File(target, 'app-src')
appSrc.deleteDir()
srcRoot.eachFileRecurse(FileType.FILES) { f ->
    String rel = base.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (excluded.any { rel == it || (it.endsWith('/') && rel.startsWith(it)) }) return
    copy(f, new File(appSrc, srcRoot.toPath().relativize(f.toPath()).toString()))
}
File npm = new File(target, 'npm')
File splash = new File(npm, 'node_modules/react-native-splash-screen/android/src/main')
if (!splash.exists()) {
    npm.mkdirs()
    run(['npm', 'install', '--prefix', npm.path, '--no-save', '--omit=peer', '--ignore-scripts', '--no-audit', '--no-fund', SPLASH], base)
}
File libSrc = new File(target, 'lib-src')
copy(new File(splash, 'java/org/devio/rn/splashscreen/SplashScreen.java'), new File(libSrc, 'org/devio/rn/splashscreen/SplashScreen.java'))
File gen = new File(target, 'generated-sources/r')
gen.deleteDir()
gen.mkdirs()
project.compileSourceRoots.clear()
[appSrc, new File(base, 'stubs/java'), libSrc, gen].each { project.addCompileSourceRoot(it.path) }
project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)

// 2. AARs: unzip each, put its classes.jar on the class paths in its place.
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
Map<String, Map> aars = [:]
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    File done = new File(dir, '.unzipped')
    if (!done.exists()) {
        dir.deleteDir()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { ZipEntry e ->
                if (e.directory) return
                File out = new File(dir, e.name)
                out.parentFile.mkdirs()
                zip.getInputStream(e).withCloseable { out.bytes = it.bytes }
            }
        }
        // What aapt 1 can't read: <id name> in values, format= on android: attributes.
        File res = new File(dir, 'res')
        if (res.exists()) res.eachFileRecurse(FileType.FILES) { f ->
            if (!f.parentFile.name.startsWith('values') || !f.name.endsWith('.xml')) return
            String t = f.getText('UTF-8')
            String p = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    .replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                    .replaceAll(/<attr format="[^"]*" (name="android:)/, '<attr $1')
            if (p != t) f.setText(p, 'UTF-8')
        }
        done.text = ''
    }
    File pom = new File(a.file.path.replaceAll(/\.aar$/, '.pom'))
    List<String> deps = []
    if (pom.exists()) {
        def xml = new groovy.xml.XmlSlurper().parse(pom)
        xml.dependencies.dependency.each { deps << "${it.groupId.text()}:${it.artifactId.text()}".toString() }
    }
    aars["${a.groupId}:${a.artifactId}".toString()] = [dir: dir, deps: deps]
    File classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler = jarHandler
    }
}
// Dependents before their dependencies: in aapt 1 the first -S wins.
List<String> order = []
Set<String> seen = [] as Set
def visit
visit = { String k ->
    if (!seen.add(k)) return
    aars[k].deps.findAll { aars.containsKey(it) }.each { visit(it) }
    order << k
}
aars.keySet().sort().each { visit(it) }
order = order.reverse()

// 3. Resources: the app's copy (navigation graphs compiled as xml), the splash screen's style.
File resOut = new File(target, 'res')
resOut.deleteDir()
File appRes = new File(resOut, 'app')
File srcRes = new File(base, 'src/main/res')
List<String> navGraphs = []
if (srcRes.exists()) srcRes.eachFileRecurse(FileType.FILES) { f ->
    String dirName = f.parentFile.name
    String outDir = dirName == 'navigation' ? 'xml' : dirName
    if (dirName == 'navigation') navGraphs << f.name.replaceAll(/\.xml$/, '')
    File out = new File(appRes, "$outDir/${f.name}")
    out.parentFile.mkdirs()
    if (f.name.endsWith('.xml')) out.setText(f.getText('UTF-8').replace('@navigation/', '@xml/'), 'UTF-8')
    else copy(f, out)
}
File splashRes = new File(resOut, 'splash')
copy(new File(splash, 'res/values/styles.xml'), new File(splashRes, 'values/styles.xml'))
List<File> resDirs = [appRes, splashRes] + order.collect { new File(aars[it].dir, 'res') }.findAll { it.exists() }
// aapt 1 reads no forward @id/: every @+id/ is declared up front.
Set<String> ids = new TreeSet<>()
Set<String> declared = new TreeSet<>()
resDirs.each { d ->
    d.eachFileRecurse(FileType.FILES) { f ->
        if (!f.name.endsWith('.xml')) return
        String t = f.getText('UTF-8')
        (t =~ /@\+id\/([A-Za-z0-9_.]+)/).each { ids << it[1] }
        if (d == appRes && f.parentFile.name.startsWith('values')) (t =~ /<item[^>]*type="id"[^>]*name="([^"]+)"|<item[^>]*name="([^"]+)"[^>]*type="id"/).each { declared << (it[1] ?: it[2]) }
    }
}
File idsFile = new File(appRes, 'values/zz_declared_ids.xml')
idsFile.parentFile.mkdirs()
idsFile.setText('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
        (ids - declared).collect { "    <item type=\"id\" name=\"$it\"/>\n" }.join('') + '</resources>\n', 'UTF-8')

// 4. Manifest: the libraries' permissions and application parts merged into the app's.
def dbf = DocumentBuilderFactory.newInstance()
dbf.namespaceAware = true
def app = dbf.newDocumentBuilder().parse(new File(base, 'src/main/AndroidManifest.xml'))
def appRoot = app.documentElement
def appApplication = appRoot.getElementsByTagName('application').item(0)
Set<String> removed = [] as Set
Set<String> present = [] as Set
def children = { node -> (0..<node.childNodes.length).collect { node.childNodes.item(it) }.findAll { it.nodeType == org.w3c.dom.Node.ELEMENT_NODE } }
children(appApplication).each { e ->
    String n = e.getAttributeNS(ANDROID_NS, 'name')
    if (e.getAttributeNS(TOOLS_NS, 'node') == 'remove') { removed << n; appApplication.removeChild(e) } else present << n
}
Set<String> permissions = children(appRoot).findAll { it.localName == 'uses-permission' }.collect { it.getAttributeNS(ANDROID_NS, 'name') } as Set
def stripTools
stripTools = { e ->
    (0..<e.attributes.length).collect { e.attributes.item(it) }.findAll { it.namespaceURI == TOOLS_NS }.each { e.removeAttributeNode(it) }
    children(e).each { stripTools(it) }
}
def qualify = { e, String pkg ->
    String n = e.getAttributeNS(ANDROID_NS, 'name')
    if (n.startsWith('.')) e.setAttributeNS(ANDROID_NS, 'android:name', pkg + n)
    else if (n && !n.contains('.')) e.setAttributeNS(ANDROID_NS, 'android:name', pkg + '.' + n)
}
order.each { k ->
    File m = new File(aars[k].dir, 'AndroidManifest.xml')
    if (!m.exists()) return
    def lib = dbf.newDocumentBuilder().parse(m)
    String pkg = lib.documentElement.getAttribute('package')
    children(lib.documentElement).each { e ->
        if (e.localName == 'uses-permission') {
            String n = e.getAttributeNS(ANDROID_NS, 'name')
            if (permissions.add(n)) { def c = app.importNode(e, true); stripTools(c); appRoot.insertBefore(c, appApplication) }
        } else if (e.localName == 'application') {
            children(e).each { c ->
                qualify(c, pkg)
                String n = c.getAttributeNS(ANDROID_NS, 'name')
                if (n in removed || !present.add(n)) return
                def imported = app.importNode(c, true)
                stripTools(imported)
                appApplication.appendChild(imported)
            }
        }
    }
}
stripTools(appRoot)
def sw = new StringWriter()
def tf = TransformerFactory.newInstance().newTransformer()
tf.setOutputProperty(OutputKeys.INDENT, 'yes')
tf.transform(new DOMSource(app), new StreamResult(sw))
File manifest = new File(target, 'AndroidManifest.xml')
manifest.setText(sw.toString().replace('${applicationId}', APP_PACKAGE), 'UTF-8')

// 5. aapt: R for the app and the resource package Robolectric loads.
File apk = new File(target, 'resources.ap_')
List<String> cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                    '-M', manifest.path, '-I', FRAMEWORK_RES]
resDirs.each { cmd += ['-S', it.path] }
File assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
cmd += ['-J', gen.path, '-F', apk.path]
run(cmd, base)
File appR = new File(gen, APP_PACKAGE.replace('.', '/') + '/R.java')
String rText = appR.getText('UTF-8')
// R.navigation: the graphs compiled as xml keep their ids under the type the code names.
Map<String, String> fields = [:]
(rText =~ /(?s)public static final class (\w+) \{(.*?)\n    \}/).each { m ->
    (m[2] =~ /(?s)public static final (int(?:\[\])?) (\w+)\s*=\s*(.*?);/).each { f -> fields["${m[1]}.${f[2]}".toString()] = "public static ${f[1]} ${f[2]} = ${f[3]};".toString() }
}
String nav = navGraphs.collect { "        public static final int $it = ${fields["xml.$it"].replaceAll(/.*= (.*);/, '$1')};\n" }.join('')
rText = rText.replaceFirst(/(public final class R \{\n)/, "\$1    public static final class navigation {\n$nav    }\n")
appR.setText(rText, 'UTF-8')
def writeR = { String pkg, String body ->
    File f = new File(gen, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.setText("package $pkg;\n\npublic final class R {\n$body}\n", 'UTF-8')
}
SHARED_R_PACKAGES.each { writeR(it, rText.substring(rText.indexOf('public final class R {') + 'public final class R {'.length(), rText.lastIndexOf('}')) - "\n") }
Set<String> libPackages = [APP_PACKAGE] as Set
order.each { k ->
    File rTxt = new File(aars[k].dir, 'R.txt')
    File m = new File(aars[k].dir, 'AndroidManifest.xml')
    if (!rTxt.exists() || rTxt.length() == 0 || !m.exists()) return
    String pkg = (m.getText('UTF-8') =~ /package="([^"]+)"/)[0][1]
    if (!libPackages.add(pkg)) return
    Map<String, List<String>> byType = [:].withDefault { [] }
    rTxt.eachLine { line ->
        def p = line.split(' ')
        if (p.length >= 3 && fields.containsKey("${p[1]}.${p[2]}".toString())) byType[p[1]] << fields["${p[1]}.${p[2]}".toString()]
    }
    writeR(pkg, byType.collect { t, fs -> "    public static final class $t {\n" + fs.collect { "        $it\n" }.join('') + "    }\n" }.join(''))
}

// 6. Robolectric finds the app through test_config.properties.
File testConfig = new File(target, 'test-classes/com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = """android_merged_manifest=${manifest.absolutePath}
android_merged_resources=${appRes.absolutePath}
android_merged_assets=${assets.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=$APP_PACKAGE
"""

// 7. kotlin-parcelize's compiler plugin, shaded for the embeddable compiler, moved back to com.intellij.
File parcelize = new File(target, 'parcelize/kotlin-parcelize-compiler.jar')
if (!parcelize.exists()) {
    String v = project.properties['kotlin.version']
    File shaded = new File(session.localRepository.basedir, "org/jetbrains/kotlin/kotlin-parcelize-compiler/$v/kotlin-parcelize-compiler-${v}.jar")
    def remapper = new Remapper() {
        @Override String map(String name) { name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name }
    }
    parcelize.parentFile.mkdirs()
    new ZipFile(shaded).withCloseable { zip ->
        new ZipOutputStream(new FileOutputStream(parcelize)).withCloseable { out ->
            zip.entries().each { ZipEntry e ->
                if (e.directory) return
                byte[] bytes = zip.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cw = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                out.putNextEntry(new ZipEntry(e.name))
                out.write(bytes)
                out.closeEntry()
            }
        }
    }
}
log.info("android: ${order.size()} AARs, ${ids.size()} ids, R for ${libPackages.size() + SHARED_R_PACKAGES.size()} packages")
