/*
 * Checks the webapp's wired type converter by turning values into strings and back, and by feeding
 * it empty, null, malformed input and a type it has no converter for. startWebapp brings the
 * webapp up before the converter bean is looked up once, and every test then shares that manager.
 * The results differ by target type: an empty string gives null for object types, null gives 0 for
 * int, and short and char throw instead.
 */
package jetbrains.mps.webr.runtime.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import example.ExampleRecordManager;
import jetbrains.mps.webr.runtime.servlet.RunningWebapp;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.junit.BeforeClass;
import org.junit.Test;

public class TypeConvertManagerTest {
  /**
   * Enum used to check that enum constants convert by name and that an unknown name is refused.
   */
  public enum Color { RED, GREEN }

  private static TypeConvertManager manager;

  @BeforeClass
  public static void startWebapp() throws Exception {
    // The returned URL is discarded; the call is here so the webapp is running before the bean
    // lookup below.
    RunningWebapp.url("/");
    manager = (TypeConvertManager) ServiceLocator.getBean("typeConvertManager");
  }

  @Test
  public void roundTripsThroughTheWiredConverters() {
    assertEquals(42, manager.fromString(manager.toString(42), "int"));
    assertEquals(-7, manager.fromString(manager.toString(-7), "java.lang.Integer"));
    assertEquals(true, manager.fromString(manager.toString(true), "boolean"));
    assertEquals('x', manager.fromString(manager.toString('x'), "char"));
    assertEquals(Color.GREEN, manager.fromString(manager.toString(Color.GREEN), Color.class.getName()));
    Object note = ((ExampleRecordManager) ServiceLocator.getBean("recordManager")).createNote("hi");
    // assertSame, not assertEquals: the string form of a note resolves back to the very instance
    // that was created.
    assertSame(note, manager.fromString(manager.toString(note), note.getClass().getName()));
  }

  @Test
  public void emptyAndMissingValues() {
    assertNull(manager.fromString("", "java.lang.Integer"));
    assertNull(manager.fromString("", Color.class.getName()));
    assertNull(manager.fromString("", ExampleRecordManager.Note.class.getName()));
    // null for the primitive int gives 0, while the loop below shows null for short and "" for
    // char throw.
    assertEquals(0, manager.fromString(null, "int"));
    assertEquals("", manager.toString(null));
    // Each pair is {input, type name}; the type name doubles as the failure message, so a missing
    // exception names its case.
    for (String[] input : new String[][]{{null, "short"}, {"", "char"}}) {
      try {
        manager.fromString(input[0], input[1]);
        fail(input[1]);
      } catch (NullConvertException e) {
        assertEquals("Value required", e.getDisplayMessage());
      }
    }
  }

  @Test
  public void wrongFormatsAndUnsupportedTypes() {
    // For int, "" is a format error and not a null value.
    for (String input : new String[]{"abc", ""}) {
      try {
        manager.fromString(input, "int");
        fail(input);
      } catch (LocalizedWrongFormatException e) {
        assertEquals("Integer value expected", e.getDisplayMessage());
      }
    }
    try {
      manager.fromString("BLUE", Color.class.getName());
      fail();
    } catch (WrongFormatException e) {
      // The message names the enum's full class name, followed by " value expected".
      assertEquals(Color.class.getName() + " value expected", e.getDisplayMessage());
    }
    try {
      // A type with no converter throws UnsupportedOperationException, not a conversion exception,
      // and names that type.
      manager.fromString("1", "java.util.Date");
      fail();
    } catch (UnsupportedOperationException e) {
      assertEquals("Can't convert java.util.Date", e.getMessage());
    }
  }
}
