/*
 * Describes the Position type to ObjectBox: its store name, entity id 4, four properties, and the
 * cursor factory and id getter. Static fields initialize top to bottom, so __INSTANCE exists
 * before each Property that names it as owner. __ALL_PROPERTIES and __ID_PROPERTY likewise come
 * after the fields they read.
 */
package com.brasalor.newdogneck.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Position_ implements EntityInfo<Position> {

    // region Internal

    public final static String __DB_NAME = "Position";

    /**
     * Must equal entity id 4 in MyObjectBox's model and the value getEntityId returns.
     */
    public final static int __ENTITY_ID = 4;

    public final static String __ENTITY_NAME = "Position";

    public final static Class<Position> __ENTITY_CLASS = Position.class;

    public final static CursorFactory<Position> __CURSOR_FACTORY = new PositionCursor.Factory();
    static final PositionIdGetter __ID_GETTER = new PositionIdGetter();

    public final static Position_ __INSTANCE = new Position_();

    // /region Internal

    public final static Property<Position> lat = new Property<>(__INSTANCE, 0, 1, double.class, "lat");

    public final static Property<Position> lng = new Property<>(__INSTANCE, 1, 2, double.class, "lng");

    /**
     * Ordinal 2 is its slot in __ALL_PROPERTIES, while 6 is its model property id; PositionCursor
     * reads that id when writing altitude.
     */
    public final static Property<Position> altitude = new Property<>(__INSTANCE, 2, 6, double.class, "altitude");

    public final static Property<Position> id = new Property<>(__INSTANCE, 3, 3, long.class, "id", true, "id");

    @Override
    public Class<Position> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "Position";
    }

    @Override
    public String getDbName() {
        return "Position";
    }

    @Override
    public CursorFactory<Position> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    public final static Property<Position>[] __ALL_PROPERTIES = new Property[]{
            lat,
            lng,
            altitude,
            id
    };

    @Override
    public Property<Position> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<Position>[] getAllProperties() {
        //noinspection unchecked
        return __ALL_PROPERTIES;
    }

    public final static Property<Position> __ID_PROPERTY = id;

    @Override
    public IdGetter<Position> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        // This literal duplicates __ENTITY_ID, so the two must change together.
        return 4;
    }

    static final class PositionIdGetter implements IdGetter<Position> {
        @Override
        public long getId(Position object) {
            // PositionCursor.getId delegates here through __ID_GETTER.
            return object.getId();
        }
    }



}
