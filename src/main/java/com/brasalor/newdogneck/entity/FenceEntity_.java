/*
 * Describes the FenceEntity entity to ObjectBox: its names and id, the class, cursor factory and
 * id getter, a Property for name, isOpenFence, uid and id, and a RelationInfo for its to-many link
 * to Position. FenceEntityCursor reads the property ids from here, and the relation reaches the
 * list through a getter on the entity's positions field.
 */
package com.brasalor.newdogneck.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

/**
 * Properties for entity "FenceEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class FenceEntity_ implements EntityInfo<FenceEntity> {

    public static final String __ENTITY_NAME = "FenceEntity";

    public static final String __DB_NAME = "FenceEntity";

    public static final int __ENTITY_ID = 6;

    public static final Class<FenceEntity> __ENTITY_CLASS = FenceEntity.class;

    public static final CursorFactory<FenceEntity> __CURSOR_FACTORY = new FenceEntityCursor.Factory();

    static final FenceEntityIdGetter __ID_GETTER = new FenceEntityIdGetter();

    public final static FenceEntity_ __INSTANCE = new FenceEntity_();

    /**
     * The constructor arguments after __INSTANCE are the position in __ALL_PROPERTIES, the stored
     * property id, the Java type and the field name; here each id is one more than its position.
     */
    public final static Property<FenceEntity> name = new Property<>(__INSTANCE, 0, 1, String.class, "name");

    public final static Property<FenceEntity> isOpenFence = new Property<>(__INSTANCE, 1, 2, boolean.class, "isOpenFence");

    public final static Property<FenceEntity> uid = new Property<>(__INSTANCE, 2, 3, long.class, "uid");

    /**
     * The true flag marks this as the primary key, with id as its database name.
     */
    public final static Property<FenceEntity> id = new Property<>(__INSTANCE, 3, 4, long.class, "id", true, "id");

    /**
     * The order matches positions 0 to 3.
     */
    public final static Property<FenceEntity>[] __ALL_PROPERTIES = new Property[]{
            name,
            isOpenFence,
            uid,
            id
    };

    public final static Property<FenceEntity> __ID_PROPERTY = id;

    @Override
    public Property<FenceEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<FenceEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<FenceEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<FenceEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Class<FenceEntity> getEntityClass() {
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
     * Used by FenceEntityCursor.getId through its cached ID_GETTER.
     */
    static final class FenceEntityIdGetter implements IdGetter<FenceEntity> {
        @Override
        public long getId(FenceEntity object) {
            return object.getId();
        }
    }

    /**
     * To-many relation to "Position", backed by a standalone relation.
     * Changes are applied to the DB when the source entity is put.
     */
    public final static RelationInfo<FenceEntity, Position> positions =
            new RelationInfo<>(FenceEntity_.__INSTANCE, Position_.__INSTANCE, new ToManyGetter<FenceEntity>() {
                @Override
                public List<Position> getToMany(FenceEntity entity) {
                    // Hands back the entity's positions field itself; FenceEntityCursor passes the
                    // same field to checkApplyToManyToDb on put.
                    return entity.positions;
                }
            }, 3);

}
