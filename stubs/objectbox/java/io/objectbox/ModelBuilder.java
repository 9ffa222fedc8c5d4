// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox;

import java.nio.charset.StandardCharsets;

/** Writes the model as text: a line for each entity, its ids and flags, and each property. */
public class ModelBuilder {
    private final StringBuilder model = new StringBuilder();

    private void line(Object... parts) {
        for (Object part : parts) {
            model.append(part).append(' ');
        }
        model.append('\n');
    }

    public void lastEntityId(int id, long uid) {
        line("lastEntityId", id, uid);
    }

    public EntityBuilder entity(String name) {
        line("entity", name);
        return new EntityBuilder();
    }

    /**
     * Unlike ObjectBox, whose model is a FlatBuffers binary, these bytes are UTF-8 text; this
     * BoxStoreBuilder ignores them.
     */
    public byte[] build() {
        return model.toString().getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        public EntityBuilder id(int id, long uid) {
            line(" id", id, uid);
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            line(" lastPropertyId", id, uid);
            return this;
        }

        public EntityBuilder flags(int flags) {
            line(" flags", flags);
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            line(" property", name, type);
            return new PropertyBuilder();
        }

        public void entityDone() {
            line("entityDone");
        }
    }

    public class PropertyBuilder {
        public PropertyBuilder id(int id, long uid) {
            line("  id", id, uid);
            return this;
        }

        public PropertyBuilder flags(int flags) {
            line("  flags", flags);
            return this;
        }
    }
}
