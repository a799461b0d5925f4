// Stands in for Gradle's Plugin: what is applied to a target.
package org.gradle.api

interface Plugin<T> {
    void apply(T target)
}
