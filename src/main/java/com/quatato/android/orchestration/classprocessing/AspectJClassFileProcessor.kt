/*
 * Weaves binary aspects into existing class files by running the AspectJ ajc compiler once for
 * each process call. Each argument wrapper is flattened into a path or path-separated string, the
 * log file is created if it is missing, the ajc command line is built, and a fresh compiler is
 * taken from the factory. The same message holder, set at construction, is handed to every run.
 * Failure shows up only after the run, by finding an error in either the holder or the compiler's
 * own handler, and is then raised as a GradleException.
 */
package com.quatato.android.orchestration.classprocessing

import com.quatato.android.orchestration.logging.ClassFileProcessingEntry
import java.io.File
import org.aspectj.bridge.IMessage
import org.aspectj.bridge.IMessageHolder
import org.aspectj.bridge.MessageHandler
import org.aspectj.tools.ajc.Main
import org.gradle.api.GradleException

/**
 * A [ClassFileProcessor] which performs AspectJ weaving
 */
class AspectJClassFileProcessor(private val compilerFactory: CompilerFactory<Main> = AspectJCompilerFactory, private val compilerMessageHolder: IMessageHolder = MessageHandler()) : ClassFileProcessor {
    override fun process(arguments: ClassFileProcessorArguments) {
        // Several aspect jars or directories are joined with the platform separator, so a.jar and
        // b.jar become a.jar:b.jar on Unix; an empty list gives an empty string.
        val aspectPaths = arguments.binaryAspects.aspects.joinToString(File.pathSeparator){ it.path }
        val sourcePath = arguments.classSource.source.joinToString(File.pathSeparator){ it.path }
        val logPath = arguments.logFile.file.path
        val javaTarget = arguments.javaOutputTarget.target
        val outputPath = arguments.outputLocation.directory.path
        val classPath = arguments.classPath.paths.joinToString(File.pathSeparator){ it.path }
        val javaSourceTarget = arguments.javaSourceTarget.target
        val bootClassPath = arguments.bootClassPath.path.joinToString(File.pathSeparator){ it.path }

        // The file is created, along with any missing parent directories, before ajc is pointed at
        // it with -log.
        if(!arguments.logFile.file.exists()){
            //Creating parent directories and the file.
            arguments.logFile.file.parentFile.mkdirs()
            arguments.logFile.file.createNewFile()
        }

        // Options and their values alternate in pairs; the last three are bare flags for verbose
        // output, weave-info messages and ignoring all lint warnings.
        val args = mutableListOf(
            "-aspectpath", aspectPaths,
            "-inpath", sourcePath,
            "-target", javaTarget,
            "-source", javaSourceTarget,
            "-d", outputPath,
            "-log", logPath,
            "-classpath", classPath,
            "-bootclasspath", bootClassPath,
            "-verbose",
            "-showWeaveInfo",
            "-Xlint:ignore",
        ).toTypedArray()

        val ajcMain = compilerFactory.create()

        // Errors are not thrown here but collected, so the outcome is checked afterwards. With -log,
        // ajc collects them in its own message handler instead of the holder it is given.
        ajcMain.run(args, compilerMessageHolder)

        // The true flag counts ERROR and anything more severe, such as ABORT, as a failure.
        if (compilerMessageHolder.hasAnyMessage(IMessage.ERROR, true) || ajcMain.messageHandler.hasAnyMessage(IMessage.ERROR, true)) {
            throw GradleException(ClassFileProcessingEntry.WeaveError.message)
        }
    }
}
