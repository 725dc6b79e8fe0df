/*
 * Writes Dog objects to the store: the Factory wraps a native cursor handle in a DogCursor, and
 * put packs the entity's fields into two native collect calls keyed by property ids from Dog_,
 * then writes the assigned id back to the object.
 */
package com.brasalor.newdogneck.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for DB entity.
 * Note: keep this class internal to ObjectBox, don't put Java logic here.
 */
public final class DogCursor extends Cursor<Dog> {
    static final class Factory implements CursorFactory<Dog> {
        @Override
        public Cursor<Dog> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new DogCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final Dog_.DogIdGetter ID_GETTER = Dog_.__ID_GETTER;

    private static final int __ID_name = Dog_.name.id;
    private static final int __ID_imei = Dog_.imei.id;
    private static final int __ID_power = Dog_.power.id;
    private static final int __ID_angle = Dog_.angle.id;
    private static final int __ID_lat = Dog_.lat.id;
    private static final int __ID_lng = Dog_.lng.id;
    private static final int __ID_status = Dog_.status.id;
    private static final int __ID_time = Dog_.time.id;
    private static final int __ID_isSel = Dog_.isSel.id;
    private static final int __ID_isOnline = Dog_.isOnline.id;

    public DogCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Dog_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Dog entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(Dog entity) {
        String name = entity.getName();
        // A null name or imei is passed with property id 0, so that slot is skipped rather than
        // written.
        int __id1 = name != null ? __ID_name : 0;
        String imei = entity.getImei();
        int __id2 = imei != null ? __ID_imei : 0;

        // Each collect call holds one double, so lat goes here and lng goes in the next call;
        // power and status use long slots, and booleans go as 1 or 0.
        collect313311(cursor, 0, PUT_FLAG_FIRST, __id1, name, __id2, imei, 0, null, 0, null, __ID_time, entity.getTime(), __ID_power, entity.getPower(), __ID_status, entity.getStatus(), __ID_isSel, entity.isSel() ? 1 : 0, __ID_isOnline, entity.isOnline() ? 1 : 0, 0, 0, __ID_angle, entity.getAngle(), __ID_lat, entity.getLat());
        // PUT_FLAG_COMPLETE with the entity's id ends the record; an id of 0 gets a newly assigned
        // one, which is returned and stored on the entity.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_lng, entity.getLng());

        entity.setId(__assignedId);


        return __assignedId;
    }

}
