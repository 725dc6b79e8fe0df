/*
 * Writes Position objects into the store through a cursor, taking its entity metadata, id getter
 * and property ids from Position_.
 */
package com.brasalor.newdogneck.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class PositionCursor extends Cursor<Position> {
    private static final Position_.PositionIdGetter ID_GETTER = Position_.__ID_GETTER;

    /**
     * Cached property ids: lat 1, lng 2 and altitude 6, as given in Position_ and the model.
     */
    private final static int __ID_lat = Position_.lat.id;
    private final static int __ID_lng = Position_.lng.id;
    private final static int __ID_altitude = Position_.altitude.id;

    public PositionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Position_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Position entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Position entity) {
        // Only the three double slots carry data, each keyed by its property id; every other slot
        // is passed id 0 with a zero value.
        long id = collect002033(cursor, entity.getId(), 3,
                0, 0L, 0, 0L,
                0, 0.0F, 0, 0.0F,
                0, 0.0F,
                __ID_lat, entity.getLat(),
                __ID_lng, entity.getLng(),
                __ID_altitude, entity.getAltitude());
        // The id the store returns is written back, so the caller's object holds its stored id
        // after put.
        entity.setId(id);
        return id;
    }


    static final class Factory implements CursorFactory<Position> {
        @Override
        public Cursor<Position> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new PositionCursor(tx, cursor, boxStore);
        }
    }
}
