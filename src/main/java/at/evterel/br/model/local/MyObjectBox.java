/*
 * builder hands ObjectBox a BoxStoreBuilder holding the binary model from getModel and registers
 * each EntityInfo of ENTITIES with it. getModel walks ENTITIES in order. For each entity it finds
 * the highest property id, declares the entity, then declares every property with a store type and
 * flags derived from its Java class.
 */
package at.evterel.br.model.local;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.EntityInfo;
import io.objectbox.ModelBuilder;
import io.objectbox.Property;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * Builds the store's model from the entity and property ids the *Info classes give. The uids are
 * made from those ids, so they stay the same from one start to the next.
 */
public class MyObjectBox {

    /**
     * getModel reports this array's length as the last entity id, and entities are added to both
     * the model and the builder in this order.
     */
    private static final EntityInfo<?>[] ENTITIES = {ReadPushInfo.instance, PushMessageLogInfo.instance,
            ReadPostInfo.instance, ReadCategoryInfo.instance, SavedPushNotificationInfo.instance};

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        for (EntityInfo<?> info : ENTITIES) {
            builder.entity(info);
        }
        return builder;
    }

    private static long uid(int entityId, int propertyId) {
        // Entity 3, property 2 gives the fixed high constant plus 3002. Pairs stay distinct only
        // while property ids stay below 1000: entity 2, property 1000 gives the same value as
        // entity 3, property 0.
        return 0x4F42000000000000L + entityId * 1000L + propertyId;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(ENTITIES.length, uid(ENTITIES.length, 0));
        for (EntityInfo<?> info : ENTITIES) {
            int entityId = info.getEntityId();
            // Becomes the entity's last property id; it stays 0 for an entity with no properties.
            int lastPropertyId = 0;
            for (Property<?> property : info.getAllProperties()) {
                lastPropertyId = Math.max(lastPropertyId, property.id);
            }
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity(info.getDbName());
            entityBuilder.id(entityId, uid(entityId, 0)).lastPropertyId(lastPropertyId, uid(entityId, lastPropertyId));
            // The entities are read back through their no-argument constructors.
            entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
            for (Property<?> property : info.getAllProperties()) {
                // String, boolean and int map to their own store types; every other Java type,
                // long included, is stored as Long.
                int type = property.type == String.class ? PropertyType.String : property.type == boolean.class
                        ? PropertyType.Bool : property.type == int.class ? PropertyType.Int : PropertyType.Long;
                entityBuilder.property(property.name, type).id(property.id, uid(entityId, property.id))
                        .flags(property.isId ? PropertyFlags.ID : type == PropertyType.String ? 0 : PropertyFlags.NOT_NULL);
            }
            // Closes this entity's definition before the loop starts the next one with
            // modelBuilder.entity.
            entityBuilder.entityDone();
        }
        return modelBuilder.build();
    }
}
