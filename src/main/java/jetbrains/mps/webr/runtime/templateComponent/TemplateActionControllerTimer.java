/*
 * Looks up the job processor bean named templateActionControllerTimer, on which controller destroy
 * retries are queued.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import jetbrains.exodus.core.execution.JobProcessor;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

public class TemplateActionControllerTimer {
  public static JobProcessor getInstance() {
    return (JobProcessor) ServiceLocator.getBean("templateActionControllerTimer");
  }
}
