// Stand-in for the Bukkit server API (not served): how a value is stored in a data container.
package org.bukkit.persistence;

public interface PersistentDataType<T, Z> {

    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>();
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>();
    PersistentDataType<Float, Float> FLOAT = new PrimitivePersistentDataType<>();
    PersistentDataType<Double, Double> DOUBLE = new PrimitivePersistentDataType<>();
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>();

    T toPrimitive(Z complex, PersistentDataAdapterContext context);

    class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {

        @Override
        public T toPrimitive(T complex, PersistentDataAdapterContext context) {
            return complex;
        }
    }
}
