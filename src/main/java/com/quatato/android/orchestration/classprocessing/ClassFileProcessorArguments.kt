/*
 * Groups the nine settings of one class-file processing run into a data class, giving structural
 * equals, hashCode and copy.
 */
package com.quatato.android.orchestration.classprocessing

public data class ClassFileProcessorArguments(
    val classSource: ClassSource,
    val classPath: ClassPath,
    val bootClassPath: BootClassPath,
    val binaryAspects: BinaryAspects ,
    val outputLocation: OutputLocation,
    val logFile: LogFile,
    val javaOutputTarget: JavaTarget ,
    val javaSourceTarget: JavaTarget ,
    val incremental: Incremental
)
