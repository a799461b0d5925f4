// Stands in for Gradle's ExecResult: the exit value of a finished command.
package org.gradle.process

import groovy.transform.TupleConstructor

@TupleConstructor
class ExecResult {
    int exitValue
}
