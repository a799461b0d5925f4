// Stands in for Gradle's ExecSpec: the command to run and where its output goes.
package org.gradle.process

class ExecSpec {
    List commandLine
    OutputStream standardOutput
    OutputStream errorOutput
    boolean ignoreExitValue

    void commandLine(Object... args) {
        commandLine = args.toList()
    }
}
