package example;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import webr.framework.runtime.record.RecordManager;

/**
 * The example's records: notes kept in memory, each known by the id string "note<n>". Bean
 * "recordManager", used by PersistentClassConverter.
 */
public class ExampleRecordManager implements RecordManager {
  public static class Note {
    private final String id;
    private final String text;

    Note(String id, String text) {
      this.id = id;
      this.text = text;
    }

    public String getText() {
      return text;
    }
  }

  private final Map<String, Note> notes = new ConcurrentHashMap<String, Note>();
  private final AtomicInteger lastId = new AtomicInteger();

  public Note createNote(String text) {
    // incrementAndGet gives each note its own number, even when notes are created concurrently.
    // The first note is "note1".
    Note note = new Note("note" + lastId.incrementAndGet(), text);
    notes.put(note.id, note);
    return note;
  }

  public boolean isRecord(Object value) {
    return value instanceof Note;
  }

  public String toIdString(Object value) {
    // The caller must pass a value for which isRecord is true. Any other value throws
    // ClassCastException.
    return ((Note) value).id;
  }

  public boolean isRecordClassName(String idPart) {
    // Matches the binary name of the nested class, "example.ExampleRecordManager$Note".
    return Note.class.getName().equals(idPart);
  }

  /**
   * Null for an id no note has.
   */
  public Object toRecord(String idPart) {
    return notes.get(idPart);
  }
}
