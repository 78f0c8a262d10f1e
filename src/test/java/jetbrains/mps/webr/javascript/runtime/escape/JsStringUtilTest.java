package jetbrains.mps.webr.javascript.runtime.escape;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsStringUtilTest {

  @Test
  public void escapesQuotesLineBreaksTagsAndCdataEnd() {
    assertEquals("a\\\"b\\'c\\\\d\\ne\\r\\tf", JsStringUtil.stringLiteral("a\"b'c\\d\ne\r\tf"));
    assertEquals("\\u003c/script\\u003e ]]\\u003e \\u2028\\u0001", JsStringUtil.stringLiteral("</script> ]]> \u2028\u0001"));
    assertEquals("", JsStringUtil.stringLiteral(null));
  }
}
