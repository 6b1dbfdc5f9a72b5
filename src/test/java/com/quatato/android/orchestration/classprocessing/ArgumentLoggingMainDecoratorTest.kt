/*
 * Tests ArgumentLoggingMainDecorator, which wraps an ajc Main. The first test wraps a Main
 * subclass that only records what it receives, to check that the decorator logs the options and
 * forwards the very same objects. The second test runs the real compiler through
 * AspectJClassFileProcessor with incompatible targets, to check that a weave error becomes a
 * GradleException. Both tests share one proxy Logger that reports debug as enabled and collects
 * every debug argument in `logged`.
 */
package com.quatato.android.orchestration.classprocessing

import com.quatato.android.orchestration.example.ASPECTJ_RUNTIME
import com.quatato.android.orchestration.example.STAND_IN_ASPECTS_JAR
import com.quatato.android.orchestration.example.STAND_IN_SDK
import com.quatato.android.orchestration.logging.ClassFileProcessingEntry
import java.io.File
import java.lang.reflect.Proxy
import org.aspectj.bridge.IMessageHolder
import org.aspectj.bridge.MessageHandler
import org.aspectj.tools.ajc.Main
import org.gradle.api.GradleException
import org.gradle.api.logging.Logger
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ArgumentLoggingMainDecoratorTest {

    @TempDir
    lateinit var dir: File

    /**
     * The proxy logger appends all the arguments of each debug call here, in call order.
     */
    private val logged = mutableListOf<Any?>()

    /**
     * A dynamic proxy implements Logger with no logging backend: isDebugEnabled answers true so
     * debug output isn't skipped, debug calls are recorded, and every other call returns null.
     */
    private val debugLogger = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Logger::class.java)) { _, method, args ->
        when (method.name) {
            "isDebugEnabled" -> true
            "debug" -> logged.addAll(args)
            else -> null
        }
    } as Logger

    @Test
    fun `logs each option with its value at debug level and hands the run on unchanged`() {
        var ran: Pair<Array<out String>?, IMessageHolder?>? = null
        // Overriding run(args, holder) captures exactly what the decorator forwards, without
        // running any compiler.
        val decorated = object : Main() {
            override fun run(args: Array<out String>?, holder: IMessageHolder?) {
                ran = args to holder
            }
        }
        // The expected log puts each flag on one line together with the value after it, so
        // "-verbose", which is followed by another flag, gets a line to itself.
        val args = arrayOf("-d", "out", "-verbose", "-inpath", "a.jar")
        val holder = MessageHandler()

        ArgumentLoggingMainDecorator(decorated, debugLogger).run(args, holder)

        // assertSame checks identity, so the decorator must pass on the original array and holder,
        // not copies of them.
        assertSame(args, ran!!.first)
        assertSame(holder, ran!!.second)
        // Every line, including the last, ends with the platform line separator, so the expected
        // text is built the same way instead of with a plain newline.
        val lines = listOf("-d out", "-verbose", "-inpath a.jar").joinToString("") { it + System.lineSeparator() }
        // `logged` must hold exactly the compiler-args entry message followed by the joined option
        // text, and nothing else.
        assertEquals(listOf(ClassFileProcessingEntry.AspectJCompilerArgs.message, lines), logged)
    }

    @Test
    fun `a weave error run through the decorator stops the build`() {
        // The factory hands the processor the decorator in place of a plain Main, so the real
        // compiler runs through it.
        val processor = AspectJClassFileProcessor(object : CompilerFactory<Main> {
            override fun create(): Main = ArgumentLoggingMainDecorator(Main(), debugLogger)
        })
        val arguments = ClassFileProcessorArguments(
            classSource = ClassSource(listOf(File(dir, "classes").apply { mkdirs() })),
            classPath = ClassPath(listOf(ASPECTJ_RUNTIME)),
            bootClassPath = BootClassPath(listOf(File(STAND_IN_SDK, "platforms/android-33/android.jar"))),
            binaryAspects = BinaryAspects(listOf(STAND_IN_ASPECTS_JAR)),
            outputLocation = OutputLocation(File(dir, "out")),
            logFile = LogFile(File(dir, "log/ajc.log")),
            javaOutputTarget = JavaTarget("1.7"),
            javaSourceTarget = JavaTarget("1.8"),
            incremental = Incremental(false)
        )

        // The processor turns the failed run into a GradleException carrying the WeaveError
        // message, while ajc's details go to the log file checked below.
        val error = assertThrows(GradleException::class.java) { processor.process(arguments) }

        assertEquals(ClassFileProcessingEntry.WeaveError.message, error.message)
        assertTrue(File(dir, "log/ajc.log").readText().contains("Target level '1.7' is incompatible"))
    }
}
