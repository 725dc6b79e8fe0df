/*
 * Writes FenceEntity objects to the store in a single collect call, then binds the entity to the
 * store and applies changes to its positions to-many relation; that relation step needs the id
 * just assigned.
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
public final class FenceEntityCursor extends Cursor<FenceEntity> {
    static final class Factory implements CursorFactory<FenceEntity> {
        @Override
        public Cursor<FenceEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new FenceEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final FenceEntity_.FenceEntityIdGetter ID_GETTER = FenceEntity_.__ID_GETTER;

    private static final int __ID_name = FenceEntity_.name.id;
    private static final int __ID_isOpenFence = FenceEntity_.isOpenFence.id;
    private static final int __ID_uid = FenceEntity_.uid.id;

    public FenceEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FenceEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(FenceEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(FenceEntity entity) {
        String name = entity.getName();
        int __id1 = name != null ? __ID_name : 0;

        // Only name, uid and isOpenFence are stored and all fit one call, so PUT_FLAG_FIRST and
        // PUT_FLAG_COMPLETE are combined; a null name goes with id 0 and is skipped.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id1, name, 0, null, 0, null, 0, null, __ID_uid, entity.getUid(), __ID_isOpenFence, entity.isOpenFence() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

        entity.setId(__assignedId);

        // Gives the entity its store so its positions relation can load and save through it.
        attachEntity(entity);

        // Runs after setId because the relation rows link to the fence's id.
        checkApplyToManyToDb(entity.positions, Position.class);

        return __assignedId;
    }

    private void attachEntity(FenceEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }

}
