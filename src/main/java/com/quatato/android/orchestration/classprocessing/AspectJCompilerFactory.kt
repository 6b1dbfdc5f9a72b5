/*
 * Supplies a new ajc Main on each call, wrapped to log its arguments only when debug logging is
 * on.
 */
package com.quatato.android.orchestration.classprocessing

import org.aspectj.tools.ajc.Main
import org.gradle.api.logging.Logging

object AspectJCompilerFactory : CompilerFactory<Main> {
    private val log = Logging.getLogger("AspectJCompilerFactory")
    override fun create(): Main {
        if(log.isDebugEnabled) return ArgumentLoggingMainDecorator(Main())
        return Main()
    }
}
