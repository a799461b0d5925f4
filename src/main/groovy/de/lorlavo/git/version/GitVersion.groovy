/*
 * Sets the Gradle project version from CI environment variables when CI is present, otherwise from
 * git. getVersion tries the CI lookup first and falls back to git only when that returns null. Git
 * yields the exact tag on HEAD, or else a sanitized branch name plus -SNAPSHOT. apply stores the
 * result in project.version and adds a "version" task that prints it.
 */
package de.lorlavo.git.version

import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Gradle Plugin to get version from git, e.g.
 * <ul>
 * <li>If GIT tag points to HEAD: Use the tag as version
 * <li>otherwise: take branch as version, but add -SNAPSHOT
 * </ul>
 * When the CI environment variable is set, the version is taken from
 * CI_COMMIT_TAG or CI_COMMIT_REF_SLUG instead.
 */
class GitVersion implements Plugin<Project> {
    public static final String SNAPSHOT_SUFFIX = '-SNAPSHOT'

    private static def getVersionCi(Project project) {
        // Only presence matters, so CI set to an empty value still selects the CI path.
        if (System.getenv('CI') == null) {
            return null
        }
        def tag = System.getenv('CI_COMMIT_TAG')
        if (tag != null) {
            // tag is higher weight than branch
            return tag
        }
        def commitRefSlug = System.getenv('CI_COMMIT_REF_SLUG')
        if (commitRefSlug == null) {
            // The build fails here; it never falls back to git.
            throw new RuntimeException("By setting CI environment variable, CI_COMMIT_REF_SLUG must be set too.")
        }
        return commitRefSlug + SNAPSHOT_SUFFIX
    }

    private static def getVersionGit(Project project) {
        def stdout = new ByteArrayOutputStream()
        def stderr = new ByteArrayOutputStream()

        def result = project.exec {
            // A HEAD without an exact tag makes git exit non-zero, and that exit code selects the
            // branch path instead of failing the build.
            ignoreExitValue = true
            commandLine 'git', 'describe', '--tags', '--exact-match'
            standardOutput = stdout
            errorOutput = stderr
        }

        if (result.getExitValue() == 0) {
            // tag was successfully retrieved
            return stdout.toString().trim()
        }
        // no tag running here
        def stdoutBranch = new ByteArrayOutputStream()
        project.exec {
            commandLine 'git', 'name-rev', '--name-only', 'HEAD'
            standardOutput = stdoutBranch
        }

        // Example: "remotes/origin/Feature/ABC_1" becomes "feature-abc-1". Only one leading and
        // one trailing dash are stripped.
        def branch = stdoutBranch.toString().trim().toLowerCase()
                .replaceFirst('^remotes/origin/', '')
                .replaceAll('[^0-9a-z]', '-')
                .replaceFirst('^-', '')
                .replaceFirst('-$', '')
        // limit the branch part to at most 63 chars
        branch = branch.substring(0, Math.min(63, branch.length()))

        // The suffix is appended after truncation, so the result can reach 72 characters.
        branch += SNAPSHOT_SUFFIX

        return branch
    }

    static def getVersion(Project project) {
        // primary process: CI
        def version = getVersionCi(project)
        if (version != null) {
            return version
        }
        return getVersionGit(project)
    }

    void apply(Project project) {
        project.version = getVersion(project)

        // add task "version" to the project
        project.task('version') {
            doLast {
                // This runs the CI or git lookup again rather than reading project.version.
                println getVersion(project)
            }
        }
    }
}
