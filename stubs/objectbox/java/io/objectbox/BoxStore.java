// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The store: every entity's objects, kept in one file, written anew after each change. */
public class BoxStore {
    private final File file;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    /** Under each entity's db name, its objects' values (field name to value) by id. */
    private HashMap<String, TreeMap<Long, HashMap<String, Object>>> data = new HashMap<>();
    /** The last id each entity gave: an id is not given twice, also after its object is removed. */
    private HashMap<String, Long> lastIds = new HashMap<>();

    @SuppressWarnings("unchecked")
    BoxStore(File file, List<EntityInfo<?>> entities) {
        this.file = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                data = (HashMap<String, TreeMap<Long, HashMap<String, Object>>>) in.readObject();
                lastIds = (HashMap<String, Long>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (EntityInfo<?> info : entities) {
            boxes.put(info.getEntityClass(), new Box<>(this, info));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        return (Box<T>) boxes.get(entityClass);
    }

    TreeMap<Long, HashMap<String, Object>> rows(EntityInfo<?> info) {
        return data.computeIfAbsent(info.getDbName(), name -> new TreeMap<>());
    }

    synchronized long put(EntityInfo<?> info, long id, HashMap<String, Object> row) {
        long lastId = lastIds.getOrDefault(info.getDbName(), 0L);
        id = id != 0 ? id : lastId + 1;
        lastIds.put(info.getDbName(), Math.max(id, lastId));
        row.put(info.getIdProperty().name, id);
        rows(info).put(id, row);
        save();
        return id;
    }

    synchronized void removeAll(EntityInfo<?> info) {
        rows(info).clear();
        save();
    }

    private void save() {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
            out.writeObject(lastIds);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
