// Stands in for Gradle's Project: its version, its folder, commands run there and tasks by name.
package org.gradle.api

import org.gradle.process.ExecResult
import org.gradle.process.ExecSpec

class Project {
    Object version
    final File projectDir
    final Map<String, Task> tasks = [:]

    Project(File projectDir) {
        this.projectDir = projectDir
    }

    ExecResult exec(Closure action) {
        def spec = configure(new ExecSpec(), action)
        def process = new ProcessBuilder(spec.commandLine*.toString()).directory(projectDir).start()
        process.waitForProcessOutput(spec.standardOutput ?: System.out, spec.errorOutput ?: System.err)
        if (process.exitValue() && !spec.ignoreExitValue) {
            throw new RuntimeException("${spec.commandLine} exited with ${process.exitValue()}")
        }
        new ExecResult(process.exitValue())
    }

    Task task(String name, Closure action) {
        // Registering a name again silently replaces the earlier task here, whereas Gradle rejects
        // a duplicate task name with an error.
        tasks[name] = configure(new Task(), action)
    }

    private static <T> T configure(T target, Closure action) {
        action.resolveStrategy = Closure.DELEGATE_FIRST
        action.delegate = target
        action()
        target
    }
}
