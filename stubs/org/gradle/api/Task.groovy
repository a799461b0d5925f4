// Stands in for Gradle's Task: a named list of actions, run in order.
package org.gradle.api

class Task {
    final List<Closure> actions = []

    Task doLast(Closure action) {
        actions << action
        this
    }

    void execute() {
        actions*.call()
    }
}
