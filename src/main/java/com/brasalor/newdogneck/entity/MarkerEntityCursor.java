/*
 * Writes MarkerEntity objects to the store: put sends tag, icon and lat in a first collect call
 * and lng with the id in a closing call, then copies the assigned id back to the entity.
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
public final class MarkerEntityCursor extends Cursor<MarkerEntity> {
    static final class Factory implements CursorFactory<MarkerEntity> {
        @Override
        public Cursor<MarkerEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MarkerEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final MarkerEntity_.MarkerEntityIdGetter ID_GETTER = MarkerEntity_.__ID_GETTER;

    private static final int __ID_lat = MarkerEntity_.lat.id;
    private static final int __ID_lng = MarkerEntity_.lng.id;
    private static final int __ID_tag = MarkerEntity_.tag.id;
    private static final int __ID_icon = MarkerEntity_.icon.id;

    public MarkerEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MarkerEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(MarkerEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(MarkerEntity entity) {
        String tag = entity.getTag();
        // A null tag is sent with property id 0, so nothing is written for it.
        int __id1 = tag != null ? __ID_tag : 0;

        // icon travels in the first long slot; only one double fits per call, which is why lng
        // waits for the second call.
        collect313311(cursor, 0, PUT_FLAG_FIRST, __id1, tag, 0, null, 0, null, 0, null, __ID_icon, entity.getIcon(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_lat, entity.getLat());
        // PUT_FLAG_COMPLETE with the entity's id closes the record; an id of 0 asks the store for
        // a new one.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_lng, entity.getLng());

        entity.setId(__assignedId);


        return __assignedId;
    }

}
