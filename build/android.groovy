// Android build steps that Maven has no plugin for (see README): unpack every AAR into its own folder,
// jetify the support-library ones, run aapt once for every R and the resource package, then point the
// AAR artifacts at their unpacked classes so kotlinc, javac and Surefire see them.
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def t = new File(project.build.directory)
def run = { List cmd, File dir = base ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).directory(dir).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("${cmd[0]} failed:\n$out")
}
def jetify = ['com.alibaba.android:vlayout', 'io.github.scwang90:']
def aars = project.artifacts.findAll { it.type == 'aar' }
def resDirs = [], packages = []
aars.each { a ->
    def dir = new File(t, "aar/${a.groupId}.${a.artifactId}-${a.version}")
    def key = "${a.groupId}:${a.artifactId}"
    if (!new File(dir, 'classes').isDirectory()) {
        dir.mkdirs()
        def src = a.file
        if (jetify.any { key.startsWith(it) }) {
            src = new File(t, "aar/${a.artifactId}-jetified.aar")
            def companion = Processor.getField('Companion').get(null) // Groovy reads Processor.Companion as the class
            companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, (String) null)
                    .transform2([new FileMapping(a.file, src)] as Set, true, false)
        }
        run(['unzip', '-qo', src, '-d', dir])
        new File(dir, 'classes').mkdirs()
        def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
        jars.findAll { it.exists() }.each { run(['unzip', '-qo', it, '-d', new File(dir, 'classes')]) }
        if (new File(dir, 'res').isDirectory()) fixRes(new File(dir, 'res'))
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        resDirs << res
        def m = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)
        if (m.find()) packages << m.group(1)
    }
}

// aapt v1 rejects three forms that newer libraries' res use (material 1.4.0, constraintlayout, lifecycle)
def fixRes(File res) {
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def s = f.text, o = s
        if (f.parentFile.name.startsWith('values')) {
            s = s.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            s = s.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
            s = s.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
        } else {
            s = s.replace('"@id/', '"@+id/')
        }
        if (s != o) f.text = s
    }
}

def gen = new File(t, 'generated-sources/aapt'); gen.mkdirs()
def ap = new File(t, 'android/resources.ap_'); ap.parentFile.mkdirs()
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-S', new File(base, 'src/main/res')]
resDirs.each { cmd += ['-S', it] }
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk',
        '--extra-packages', (['com.galnoza.framework'] + packages.unique()).join(':'),
        '-J', gen, '-F', ap]
run(cmd)

def h = new DefaultArtifactHandler('jar'); h.addedToClasspath = true
aars.each { a -> a.file = new File(t, "aar/${a.groupId}.${a.artifactId}-${a.version}/classes"); a.artifactHandler = h }

def tc = new File(t, 'test-classes/com/android/tools/test_config.properties'); tc.parentFile.mkdirs()
tc.text = "android_resource_apk=${ap.absolutePath}\nandroid_merged_manifest=${manifest.absolutePath}\nandroid_custom_package=com.galnoza.cloud\n"
