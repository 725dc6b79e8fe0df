/*
 * Writes DogTrajectory objects to the store in two steps, as the Dog cursor does: put sends imei,
 * time, power, status and lat in a first collect call, then lng and altitude with the id in a
 * closing call, and copies the assigned id back onto the entity.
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
public final class DogTrajectoryCursor extends Cursor<DogTrajectory> {
    static final class Factory implements CursorFactory<DogTrajectory> {
        @Override
        public Cursor<DogTrajectory> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new DogTrajectoryCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final DogTrajectory_.DogTrajectoryIdGetter ID_GETTER = DogTrajectory_.__ID_GETTER;

    private static final int __ID_imei = DogTrajectory_.imei.id;
    private static final int __ID_lat = DogTrajectory_.lat.id;
    private static final int __ID_lng = DogTrajectory_.lng.id;
    private static final int __ID_altitude = DogTrajectory_.altitude.id;
    private static final int __ID_power = DogTrajectory_.power.id;
    private static final int __ID_status = DogTrajectory_.status.id;
    private static final int __ID_time = DogTrajectory_.time.id;

    public DogTrajectoryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DogTrajectory_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DogTrajectory entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(DogTrajectory entity) {
        String imei = entity.getImei();
        // A null imei is sent with property id 0, so its slot is skipped.
        int __id1 = imei != null ? __ID_imei : 0;

        collect313311(cursor, 0, PUT_FLAG_FIRST, __id1, imei, 0, null, 0, null, 0, null, __ID_time, entity.getTime(), __ID_power, entity.getPower(), __ID_status, entity.getStatus(), 0, 0, 0, 0, 0, 0, 0, 0, __ID_lat, entity.getLat());
        // This collect variant has more double slots, so lng and altitude both fit; an entity id
        // of 0 lets the store pick a new id, which setId then stores so a later put updates the
        // same record.
        long __assignedId = collect002033(cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_lng, entity.getLng(), __ID_altitude, entity.getAltitude(), 0, 0);

        entity.setId(__assignedId);


        return __assignedId;
    }

}
