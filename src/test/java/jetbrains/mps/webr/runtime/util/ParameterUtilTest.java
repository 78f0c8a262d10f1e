/*
 * With the webapp running, id parameters are joined after id_ with underscores, nulls are skipped
 * and dashes become underscores; a lone string parameter comes back unchanged.
 */
package jetbrains.mps.webr.runtime.util;

import static org.junit.Assert.assertEquals;

import jetbrains.mps.webr.runtime.servlet.RunningWebapp;

import org.junit.Test;

public class ParameterUtilTest {

  @Test
  public void idsConvertParametersSkipNullsAndReplaceDashes() throws Exception {
    RunningWebapp.url("/");
    assertEquals("id_p_5_a_b_true", ParameterUtil.getHtmlComponentId("p", 5, "a-b", null, true));
    assertEquals("p", ParameterUtil.getParameterString("p"));
  }
}
