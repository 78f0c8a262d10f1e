// Stand-in for the outside database library's job: a unit of work that a JobProcessor runs.
package jetbrains.exodus.core.execution;

public abstract class Job {
  protected abstract void execute() throws Throwable;

  public String getName() {
    return getClass().getName();
  }
}
