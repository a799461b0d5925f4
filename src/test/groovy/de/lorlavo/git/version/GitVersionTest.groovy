/*
 * Tests the GitVersion plugin by applying it to a stub Project and reading the version it sets,
 * either from faked CI variables or from a throwaway git repository. Before each test
 * System.getenv is redirected through the metaclass to answer from the env map, and the redirect
 * is removed afterwards. repo replaces project with one rooted in a new temporary folder holding
 * one empty commit. git runs commands there with a fixed identity, so commits work without any
 * user configuration.
 */
package de.lorlavo.git.version

import org.gradle.api.Project
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static org.junit.Assert.assertThrows

class GitVersionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder()
    Map env = [:]

    @Before
    void mockEnvironment() {
        // Names absent from env give null, so a test sees only the variables it puts there.
        System.metaClass.static.getenv = { String name -> env[name] }
    }

    @After
    void restoreEnvironment() {
        GroovySystem.metaClassRegistry.removeMetaClass(System)
    }

    Project project = new Project(new File('.'))

    Project repo(String branch) {
        project = new Project(folder.newFolder())
        git "init -q -b $branch"
        git 'commit -q --allow-empty -m start'
        project
    }

    void git(String args) {
        // Arguments are split on single spaces, so no single argument may contain a space.
        project.exec { commandLine(*(['git', '-c', 'user.name=Test', '-c', 'user.email=test@example.com'] + args.split(' ').toList())) }
    }

    Object applied() {
        new GitVersion().apply(project)
        project.version
    }

    @Test
    void ciTagWinsOverSlug() {
        env += [CI: 'true', CI_COMMIT_TAG: 'v2.0', CI_COMMIT_REF_SLUG: 'mr-7']
        assert applied() == 'v2.0'
    }

    @Test
    void ciSlugSetsVersionAndTaskPrintsIt() {
        env += [CI: 'true', CI_COMMIT_REF_SLUG: 'mr-7']
        assert applied() == 'mr-7-SNAPSHOT'
        def original = System.out, out = new ByteArrayOutputStream()
        System.out = new PrintStream(out, true)
        try { project.tasks.version.execute() } finally { System.out = original }
        assert out.toString().trim() == 'mr-7-SNAPSHOT'
    }

    @Test
    void ciWithoutSlugFails() {
        // An empty CI value is expected to select the CI path, which then fails because no slug is
        // set.
        env.CI = ''
        assert assertThrows(RuntimeException) { applied() }.message.contains('CI_COMMIT_REF_SLUG must be set')
    }

    @Test
    void gitTagOnHeadOtherwiseCleanedBranch() {
        repo 'Feature/ABC_1'
        assert applied() == 'feature-abc-1-SNAPSHOT'
        // Tagging HEAD after the first apply makes the second apply report the tag instead of the
        // branch.
        git 'tag v1.2'
        assert applied() == 'v1.2'
    }

    @Test
    void gitHeadKnownOnlyAsRemoteBranch() {
        repo 'x'
        git 'update-ref refs/remotes/origin/Feature/ABC_1 HEAD'
        // Detaching and then deleting the local branch leaves HEAD reachable only from the
        // remote-tracking ref.
        git 'checkout -q --detach'
        git 'branch -q -D x'
        assert applied() == 'feature-abc-1-SNAPSHOT'
    }

    @Test
    void gitLongBranchCutTo63() {
        repo 'b' * 70
        // A 70-character branch is expected to be cut to its first 63 characters before the suffix
        // is added.
        assert applied() == 'b' * 63 + '-SNAPSHOT'
    }
}
