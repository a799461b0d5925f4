// Plays Gradle's part in `gradle version`: applies GitVersion to the project in the current folder and runs its version task.
import de.lorlavo.git.version.GitVersion
import org.gradle.api.Project

def project = new Project(new File('.'))
new GitVersion().apply(project)
project.tasks.version.execute()
