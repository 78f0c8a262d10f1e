/*
 * Checks how setRequestProcessors reorders a list by each processor's AFTER and BEFORE relations.
 * Relations are followed transitively, unrelated processors keep their place, and a cycle throws
 * IllegalStateException. The test processors never apply and return no action; only their relation
 * map matters, plus the name that toString prints in the list.
 */
package webr.framework.controller.requestProcessor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jetbrains.mps.webr.runtime.url.RequestUri;

import org.junit.Test;

import webr.framework.runtime.response.ResponseAction;

public class RequestProcessorContainerTest {

  private static class Processor implements RequestProcessor {
    private final String name;
    /**
     * Maps another processor to this one's relation to it, AFTER or BEFORE.
     */
    private final Map<RequestProcessor, String> dependencies = new HashMap<RequestProcessor, String>();

    Processor(String name) {
      this.name = name;
    }

    public boolean isApplicable(RequestUri requestUri) {
      return false;
    }

    public ResponseAction processRequest(RequestUri requestUri) {
      return null;
    }

    public Map<RequestProcessor, String> getDependentRequestProcessors() {
      return dependencies;
    }

    public String toString() {
      return name;
    }
  }

  @Test
  public void relationsAreExpandedTransitivelyAndTheRestKeepTheirOrder() {
    Processor a = new Processor("a");
    Processor b = new Processor("b");
    Processor c = new Processor("c");
    Processor d = new Processor("d");
    // a after b, b after c: a comes after c too; d is unconstrained and stays first.
    a.dependencies.put(b, "AFTER");
    b.dependencies.put(c, "AFTER");
    RequestProcessorContainer container = new RequestProcessorContainer();
    container.setRequestProcessors(new ArrayList<RequestProcessor>(Arrays.<RequestProcessor>asList(d, a, b, c)));
    assertEquals("[d, c, b, a]", container.getRequestProcessors().toString());

    Processor first = new Processor("first");
    Processor x = new Processor("x");
    Processor y = new Processor("y");
    // BEFORE only moves first ahead of y: starting from x, y, first it lands between x and y, and
    // x stays put.
    first.dependencies.put(y, "BEFORE");
    List<RequestProcessor> list = new ArrayList<RequestProcessor>(Arrays.<RequestProcessor>asList(x, y, first));
    container.setRequestProcessors(list);
    assertEquals("[x, first, y]", container.getRequestProcessors().toString());
  }

  @Test(expected = IllegalStateException.class)
  public void contradictoryRelationsThrow() {
    Processor a = new Processor("a");
    Processor b = new Processor("b");
    Processor c = new Processor("c");
    a.dependencies.put(b, "AFTER");
    b.dependencies.put(c, "AFTER");
    // c after a closes the cycle a, b, c, so no order can meet all three relations.
    c.dependencies.put(a, "AFTER");
    new RequestProcessorContainer().setRequestProcessors(new ArrayList<RequestProcessor>(Arrays.<RequestProcessor>asList(a, b, c)));
  }
}
