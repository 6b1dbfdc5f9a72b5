package com.quatato.android.orchestration.classprocessing

/**
 * A [ClassFileProcessor] is responsible for performing operations on a set of class file arguments
 */
interface ClassFileProcessor{
    /**
     * Does its work through side effects and returns nothing.
     */
    fun process(arguments: ClassFileProcessorArguments)
}
