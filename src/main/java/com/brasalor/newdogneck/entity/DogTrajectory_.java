/*
 * Describes the DogTrajectory entity to ObjectBox: it names the entity, links its class to the
 * cursor factory and id getter, and lists one Property per stored field for queries. The static
 * fields initialise in declaration order, so __INSTANCE exists before the Property fields that
 * reference it, and DogTrajectoryCursor reads its property ids from those fields.
 */
package com.brasalor.newdogneck.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DogTrajectory". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DogTrajectory_ implements EntityInfo<DogTrajectory> {

    public static final String __ENTITY_NAME = "DogTrajectory";

    public static final String __DB_NAME = "DogTrajectory";

    public static final int __ENTITY_ID = 7;

    public static final Class<DogTrajectory> __ENTITY_CLASS = DogTrajectory.class;

    public static final CursorFactory<DogTrajectory> __CURSOR_FACTORY = new DogTrajectoryCursor.Factory();

    /**
     * Shared by this class and DogTrajectoryCursor, which caches it as ID_GETTER.
     */
    static final DogTrajectoryIdGetter __ID_GETTER = new DogTrajectoryIdGetter();

    public final static DogTrajectory_ __INSTANCE = new DogTrajectory_();

    /**
     * The two numbers are the property's position in __ALL_PROPERTIES and its stored property id;
     * they need not match, as status shows with position 5 and id 8.
     */
    public final static Property<DogTrajectory> imei = new Property<>(__INSTANCE, 0, 1, String.class, "imei");

    public final static Property<DogTrajectory> lat = new Property<>(__INSTANCE, 1, 2, double.class, "lat");

    public final static Property<DogTrajectory> lng = new Property<>(__INSTANCE, 2, 3, double.class, "lng");

    public final static Property<DogTrajectory> altitude = new Property<>(__INSTANCE, 3, 4, double.class, "altitude");

    public final static Property<DogTrajectory> power = new Property<>(__INSTANCE, 4, 5, int.class, "power");

    public final static Property<DogTrajectory> status = new Property<>(__INSTANCE, 5, 8, int.class, "status");

    public final static Property<DogTrajectory> time = new Property<>(__INSTANCE, 6, 6, long.class, "time");

    /**
     * The extra arguments mark id as the primary key and give its database name.
     */
    public final static Property<DogTrajectory> id = new Property<>(__INSTANCE, 7, 7, long.class, "id", true, "id");

    /**
     * The order here follows the positions given to each Property, 0 through 7.
     */
    public final static Property<DogTrajectory>[] __ALL_PROPERTIES = new Property[]{
            imei,
            lat,
            lng,
            altitude,
            power,
            status,
            time,
            id
    };

    public final static Property<DogTrajectory> __ID_PROPERTY = id;

    @Override
    public Property<DogTrajectory>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DogTrajectory> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DogTrajectory> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DogTrajectory> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Class<DogTrajectory> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the primary key from the object; DogTrajectoryCursor.getId delegates here.
     */
    static final class DogTrajectoryIdGetter implements IdGetter<DogTrajectory> {
        @Override
        public long getId(DogTrajectory object) {
            return object.getId();
        }
    }

}
