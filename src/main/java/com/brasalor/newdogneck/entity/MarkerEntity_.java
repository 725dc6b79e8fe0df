/*
 * Describes the MarkerEntity type to ObjectBox: its store name, entity id 5, its five properties,
 * and the factory and getter used to build cursors and read ids. MyObjectBox.builder registers
 * __INSTANCE, and the library then reads this metadata through the EntityInfo methods below.
 */
package com.brasalor.newdogneck.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class MarkerEntity_ implements EntityInfo<MarkerEntity> {

    // region Internal

    public final static String __DB_NAME = "MarkerEntity";

    /**
     * Must equal the entity id 5 given to MarkerEntity in MyObjectBox's model and the value
     * getEntityId returns.
     */
    public final static int __ENTITY_ID = 5;

    public final static String __ENTITY_NAME = "MarkerEntity";

    public final static Class<MarkerEntity> __ENTITY_CLASS = MarkerEntity.class;

    public final static CursorFactory<MarkerEntity> __CURSOR_FACTORY = new MarkerEntityCursor.Factory();
    static final MarkerEntityIdGetter __ID_GETTER = new MarkerEntityIdGetter();

    /**
     * Created before the Property fields below, which each take it as their owner, since static
     * fields initialize in textual order.
     */
    public final static MarkerEntity_ __INSTANCE = new MarkerEntity_();

    // /region Internal

    public final static Property<MarkerEntity> lat = new Property<>(__INSTANCE, 0, 1, double.class, "lat");

    public final static Property<MarkerEntity> lng = new Property<>(__INSTANCE, 1, 2, double.class, "lng");

    public final static Property<MarkerEntity> icon = new Property<>(__INSTANCE, 2, 3, int.class, "icon");

    public final static Property<MarkerEntity> tag = new Property<>(__INSTANCE, 3, 4, String.class, "tag");

    /**
     * The second number is this property's slot in __ALL_PROPERTIES and the third its property id
     * in the model; the true flag marks it as the id property that __ID_PROPERTY points to.
     */
    public final static Property<MarkerEntity> id = new Property<>(__INSTANCE, 4, 5, long.class, "id", true, "id");

    @Override
    public Class<MarkerEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "MarkerEntity";
    }

    @Override
    public String getDbName() {
        return "MarkerEntity";
    }

    @Override
    public CursorFactory<MarkerEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Declared after all five Property fields so that no slot of the array is still null when it
     * is built.
     */
    public final static Property<MarkerEntity>[] __ALL_PROPERTIES = new Property[]{
            lat,
            lng,
            icon,
            tag,
            id
    };

    @Override
    public Property<MarkerEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<MarkerEntity>[] getAllProperties() {
        //noinspection unchecked
        return __ALL_PROPERTIES;
    }

    public final static Property<MarkerEntity> __ID_PROPERTY = id;

    @Override
    public IdGetter<MarkerEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return 5;
    }

    static final class MarkerEntityIdGetter implements IdGetter<MarkerEntity> {
        @Override
        public long getId(MarkerEntity object) {
            // A null object throws NullPointerException here.
            return object.getId();
        }
    }



}
