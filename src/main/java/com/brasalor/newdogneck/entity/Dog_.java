/*
 * Describes the Dog entity to ObjectBox: entity name and numeric id, the Dog class, the DogCursor
 * factory, an id getter, and a Property for each of the ten stored fields plus the id, used for
 * queries and by DogCursor for its field ids. Static fields initialise top to bottom, so
 * __INSTANCE is built before the Property fields that pass it in.
 */
package com.brasalor.newdogneck.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Dog". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Dog_ implements EntityInfo<Dog> {

    public static final String __ENTITY_NAME = "Dog";

    public static final String __DB_NAME = "Dog";

    public static final int __ENTITY_ID = 8;

    public static final Class<Dog> __ENTITY_CLASS = Dog.class;

    public static final CursorFactory<Dog> __CURSOR_FACTORY = new DogCursor.Factory();

    static final DogIdGetter __ID_GETTER = new DogIdGetter();

    public final static Dog_ __INSTANCE = new Dog_();

    /**
     * The arguments after __INSTANCE are the position in __ALL_PROPERTIES, the stored property id,
     * the Java type and the field name.
     */
    public final static Property<Dog> name = new Property<>(__INSTANCE, 0, 1, String.class, "name");

    public final static Property<Dog> imei = new Property<>(__INSTANCE, 1, 2, String.class, "imei");

    public final static Property<Dog> power = new Property<>(__INSTANCE, 2, 3, int.class, "power");

    public final static Property<Dog> angle = new Property<>(__INSTANCE, 3, 4, float.class, "angle");

    public final static Property<Dog> lat = new Property<>(__INSTANCE, 4, 5, double.class, "lat");

    public final static Property<Dog> lng = new Property<>(__INSTANCE, 5, 6, double.class, "lng");

    /**
     * Here position and id part ways: status sits at position 6 but is stored under id 15, and
     * DogCursor sends values under the id.
     */
    public final static Property<Dog> status = new Property<>(__INSTANCE, 6, 15, int.class, "status");

    public final static Property<Dog> time = new Property<>(__INSTANCE, 7, 7, long.class, "time");

    public final static Property<Dog> isSel = new Property<>(__INSTANCE, 8, 8, boolean.class, "isSel");

    public final static Property<Dog> isOnline = new Property<>(__INSTANCE, 9, 9, boolean.class, "isOnline");

    /**
     * true marks this as the primary key; the last argument is its database name.
     */
    public final static Property<Dog> id = new Property<>(__INSTANCE, 10, 10, long.class, "id", true, "id");

    /**
     * Listed in position order, from name at 0 to id at 10.
     */
    public final static Property<Dog>[] __ALL_PROPERTIES = new Property[]{
            name,
            imei,
            power,
            angle,
            lat,
            lng,
            status,
            time,
            isSel,
            isOnline,
            id
    };

    public final static Property<Dog> __ID_PROPERTY = id;

    @Override
    public Property<Dog>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Dog> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Dog> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Dog> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Class<Dog> getEntityClass() {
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
     * DogCursor.getId goes through this getter, cached there as ID_GETTER.
     */
    static final class DogIdGetter implements IdGetter<Dog> {
        @Override
        public long getId(Dog object) {
            return object.getId();
        }
    }

}
