/*
 * Named holder for a WebrBuffer that can be flushed to a Writer once; a second flushTo throws
 * until setFlushed(false) clears the flag. Equality and hash code use the name alone, so two
 * contents with the same name count as one in sets and maps whatever their buffers.
 */
package webr.framework.textBuilder;

import java.io.Writer;

public class WebrContent {
    private String name;
    private WebrBuffer buffer;
    private boolean flushed;

    public WebrContent(String name, WebrBuffer buffer) {
        this.name = name;
        this.buffer = buffer;
    }

    public String getName() {
        return name;
    }

    void flushTo(Writer out) {
        if (flushed) {
            throw new IllegalArgumentException("Already flushed content.");
        }
        buffer.flushTo(out);
        flushed = true;
    }

    boolean isFlushed() {
        return flushed;
    }

    void setFlushed(boolean flushed) {
        this.flushed = flushed;
    }

    public WebrBuffer getBuffer() {
        return buffer;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WebrContent)) {
            return false;
        }
        return ((WebrContent) obj).name.equals(name);
    }
}
