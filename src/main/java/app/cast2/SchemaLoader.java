package app.cast2;

public final class SchemaLoader {
    public static final int FULL_SCHEMA_LEVEL;

    static {
        FULL_SCHEMA_LEVEL = 0;
        // Probes for the full map field schema; any failure is ignored.
        try {
            Class<?> cls = Class.forName("com.google.protobuf.MapFieldSchemaFull");
            FieldSchema fieldSchema = (FieldSchema) cls.getDeclaredConstructor().newInstance();
        } catch (Exception unused) {
        }
        FieldSchema fieldSchema2 = new FieldSchema();
    }
}
