package com.quatato.android.orchestration.classprocessing

import com.quatato.android.orchestration.logging.ClassFileProcessingEntry
import org.aspectj.bridge.IMessageHolder
import org.aspectj.bridge.MessageHandler
import org.aspectj.tools.ajc.Main
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

/**
 * Wraps an ajc Main so its arguments can be logged at debug level before the run is handed to the
 * wrapped instance unchanged.
 */
internal class ArgumentLoggingMainDecorator(private val decorated: Main, private val log: Logger = Logging.getLogger("ArgumentLoggingMainDecorator")) : Main() {
    override fun run(args: Array<out String>?, holder: IMessageHolder?) {
        if (log.isDebugEnabled) {
            log.debug(ClassFileProcessingEntry.AspectJCompilerArgs.message, args?.serialized() ?: "Null Arguments.")
        }
        // Always delegates, so logging never changes which compiler does the weaving or how it
        // runs.
        decorated.run(args, holder)
    }

    // The wrapped instance runs the compile, so its handler holds the messages.
    override fun getMessageHandler(): MessageHandler = decorated.messageHandler

    // One line per option, with its value when the next argument is not itself an option
    private fun Array<out String>.serialized(): String{
        // For example, ["-d", "out", "-verbose"] gives "-d out" and "-verbose" on separate lines;
        // a value that is not preceded by an option is dropped.
        return foldIndexed(StringBuilder()) { i, lines, argument ->
            val value: String? = if (i+1 >= this.size) null else this[i+1]
            if(argument.startsWith("-")){
                if(value != null && !value.startsWith("-")){ lines.append("$argument $value").appendln() }
                else{ lines.append(argument).appendln() }
            } else lines
        }.toString()
    }
}
