/*
 * getDomainPattern turns a www host, in any letter case, into a leading-dot domain pattern, and
 * gives null for other hosts, for an empty host and for null.
 */
package jetbrains.mps.webr.runtime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DomainUtilTest {

  @Test
  public void onlyWwwHostsGiveAPattern() {
    assertEquals(".example.com", DomainUtil.getDomainPattern("www.example.com"));
    assertEquals(".example.com", DomainUtil.getDomainPattern("WWW.example.com"));
    assertNull(DomainUtil.getDomainPattern("shop.example.com"));
    assertNull(DomainUtil.getDomainPattern(""));
    assertNull(DomainUtil.getDomainPattern(null));
  }
}
