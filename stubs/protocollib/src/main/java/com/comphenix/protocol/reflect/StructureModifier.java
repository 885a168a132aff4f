// Stand-in for ProtocolLib's structure modifier: a packet's fields of one type, read and written by index.
package com.comphenix.protocol.reflect;

public class StructureModifier<T> {

    private final Object[] fields;

    public StructureModifier(int count) {
        this.fields = new Object[count];
    }

    @SuppressWarnings("unchecked")
    public T read(int index) throws FieldAccessException {
        check(index);
        return (T) this.fields[index];
    }

    public StructureModifier<T> write(int index, T value) throws FieldAccessException {
        check(index);
        this.fields[index] = value;
        return this;
    }

    private void check(int index) {
        if (index < 0 || index >= this.fields.length) throw new FieldAccessException("No field with index " + index + " (the packet has " + this.fields.length + ")");
    }
}
