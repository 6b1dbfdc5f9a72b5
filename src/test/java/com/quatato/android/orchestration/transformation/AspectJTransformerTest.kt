/*
 * Drives AspectJTransformer end to end through the TransformExample helpers: each test builds an
 * Android project in a temp directory, passes compiled classes and jars as transform inputs, and
 * checks what lands in the output directory. One test weaves a class and runs the result in its
 * own class loader. A parameterized test checks that the inputs are copied unchanged when weaving
 * is skipped for the variant. The last test covers a weave error, an aspects jar that isn't
 * recognised, and empty inputs.
 */
package com.quatato.android.orchestration.transformation

import com.quatato.android.orchestration.api.OrchestrationModel
import com.quatato.android.orchestration.api.classprocessing.ClassProcessingModel
import com.quatato.android.orchestration.example.STAND_IN_ASPECTS_JAR
import com.quatato.android.orchestration.example.androidProject
import com.quatato.android.orchestration.example.aspectJTransformer
import com.quatato.android.orchestration.example.context
import com.quatato.android.orchestration.example.outputProvider
import com.quatato.android.orchestration.example.transform
import com.quatato.android.orchestration.logging.AspectJTransformerEntry
import com.quatato.android.orchestration.logging.ClassFileProcessingEntry
import com.quatato.android.orchestration.util.getNestedExtension
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.URLClassLoader
import javax.tools.ToolProvider
import org.gradle.api.GradleException
import org.gradle.api.JavaVersion
import org.gradle.api.Project
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource

class AspectJTransformerTest {

    @TempDir
    lateinit var dir: File

    /**
     * This is lazy because JUnit injects `dir` after the instance is constructed, so an eager
     * initializer would read it before it is set.
     */
    private val output by lazy { File(dir, "output") }

    /**
     * Each name gets its own project directory, so several projects in one test don't share files.
     */
    private fun project(name: String = "project", aspectsJar: File = STAND_IN_ASPECTS_JAR) = androidProject(File(dir, name), aspectsJar)

    /**
     * The class-processing model is nested under the orchestration extension, so it is looked up
     * through getNestedExtension.
     */
    private val Project.classProcessing get() = getNestedExtension<ClassProcessingModel>(ClassProcessingModel.NAME)

    /** Hello.class, compiled here, in its own class directory. */
    private fun compiledClasses(): File {
        // Hello's main prints "hello", and the weaving test reads that line back.
        val source = File(dir, "src/Hello.java").apply {
            parentFile.mkdirs()
            writeText("public class Hello { public static void main(String[] args) { System.out.println(\"hello\"); } }")
        }
        val classes = File(dir, "classes")
        // The system compiler returns 0 on success; `--release 8` emits Java 8 class files
        // compiled against the Java 8 API.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", classes.path, source.path))
        return classes
    }

    /**
     * This writes a plain text file, not a real archive, and its content names its path, so each
     * copy can be matched to its source by its bytes.
     */
    private fun jar(path: String) = File(dir, path).apply { parentFile.mkdirs(); writeText("jar $path") }

    @Test
    fun `weaves the project classes with the aspects jar`() {
        val project = project()
        project.classProcessing.ignoreMissingMetadata()
        val quatatoJar = jar("Quatato/build/libs/quatato.jar")

        project.transform(listOf(compiledClasses(), quatatoJar), output)

        // The output provider appends ".jar" for the JAR format, so the aspects jar lands as
        // jars.jar and the content named quatato.jar lands as quatato.jar.jar.
        assertArrayEquals(STAND_IN_ASPECTS_JAR.readBytes(), File(output, "jars.jar").readBytes())
        assertArrayEquals(quatatoJar.readBytes(), File(output, "quatato.jar.jar").readBytes())
        assertTrue(project.classProcessing.logfile.get().asFile.length() > 0)
        assertEquals("true", System.getProperty("aspectj.debug565713"))

        val printed = ByteArrayOutputStream()
        val out = System.out
        // System.out is swapped with an auto-flushing stream to capture what the woven main
        // prints, and it is restored in finally so a failure doesn't leave output redirected.
        System.setOut(PrintStream(printed, true))
        try {
            // Hello exists only in the output directory, so the woven copy is the one that loads,
            // while the aspect classes come from jars.jar and the AspectJ runtime from the test's
            // own loader.
            URLClassLoader(arrayOf(File(output, "classes").toURI().toURL(), File(output, "jars.jar").toURI().toURL()), javaClass.classLoader)
                .loadClass("Hello").getMethod("main", Array<String>::class.java).invoke(null, arrayOf<String>())
        } finally {
            System.setOut(out)
        }
        // Line separators are normalized to "\n" so the comparison holds on every platform, and
        // the aspect's line must come before "hello".
        assertEquals("android-aspects stand-in: before execution(void Hello.main(String[]))\nhello\n", printed.toString().replace(System.lineSeparator(), "\n"))
    }

    @ParameterizedTest
    @CsvSource("false, true, debug", "true, true, debugAndroidTest", "true, false, release")
    fun `copies the inputs unchanged when weaving is skipped`(enabled: Boolean, processMain: Boolean, variant: String) {
        val project = project()
        (project.extensions.getByName(OrchestrationModel.NAME) as OrchestrationModel).enabled.set(enabled)
        project.classProcessing.processMainConfiguration.set(processMain)
        val classes = compiledClasses()
        val rJar = jar("app/build/R.jar")

        project.transform(listOf(classes, rJar), output, variant)

        assertArrayEquals(File(classes, "Hello.class").readBytes(), File(output, "classes/Hello.class").readBytes())
        assertArrayEquals(rJar.readBytes(), File(output, "R.jar.jar").readBytes())
        // No jars.jar in the output shows that the aspects jar was not added.
        assertFalse(File(output, "jars.jar").exists())
    }

    @Test
    fun `stops on a weave error, a missing aspects jar, and writes nothing without inputs`() {
        val badTargets = project()
        // Setting the source target to 1.8 is what makes ajc fail here, and the failure surfaces
        // with the WeaveError message.
        badTargets.classProcessing.javaSourceTarget.set(JavaVersion.VERSION_1_8)
        val weaveError = assertThrows(GradleException::class.java) { badTargets.transform(listOf(compiledClasses()), output) }
        assertEquals(ClassFileProcessingEntry.WeaveError.message, weaveError.message)

        // The copy has the same bytes as the aspects jar but a different file name, and the
        // transformer still reports NullAspectsFile, so the content alone does not identify the
        // aspects file.
        val otherJar = STAND_IN_ASPECTS_JAR.copyTo(File(dir, "other-aspects.jar"))
        val noAspects = assertThrows(GradleException::class.java) { project("other", otherJar).transform(listOf(compiledClasses()), output) }
        assertEquals(AspectJTransformerEntry.NullAspectsFile.message, noAspects.message)

        // The output is removed so that the check at the end sees only what the empty-input run
        // writes.
        output.deleteRecursively()
        // The transformer is called directly with empty input lists, because the transform helper
        // always adds one input and the AspectJ runtime as a referenced input.
        project("empty").aspectJTransformer.transform(context("debug"), mutableListOf(), mutableListOf(), outputProvider(output), false)
        assertFalse(output.exists())
    }
}
