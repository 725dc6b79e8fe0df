/*
 * Builds the binary schema for five entity types and hands it, with each type's EntityInfo
 * instance, to a BoxStoreBuilder that callers finish and open. getModel starts the model, records
 * the last assigned entity, index and relation ids, then runs one builder method per entity. Each
 * of those opens an entity by name, sets its id, uid and last property id, and adds properties
 * with id, uid and flags. Each must close with entityDone before the next entity starts. The ids
 * here must match those in the per-entity metadata classes, such as MarkerEntity_ and Position_.
 */
package com.brasalor.newdogneck.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    /**
     * Each entity built in getModel is also registered here through its __INSTANCE, so the store
     * gets both the schema and the Java mapping for every type.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(DogTrajectory_.__INSTANCE);
        builder.entity(Position_.__INSTANCE);
        builder.entity(MarkerEntity_.__INSTANCE);
        builder.entity(Dog_.__INSTANCE);
        builder.entity(FenceEntity_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // These last-id pairs are set before any entity is added; each pair is a numeric id
        // followed by its uid.
        modelBuilder.lastEntityId(9, 1121299150758788640L);
        modelBuilder.lastIndexId(0, 0L);
        // This relation id and uid are the same pair used for FenceEntity's positions relation.
        modelBuilder.lastRelationId(3, 3571045538912442327L);

        buildEntityDogTrajectory(modelBuilder);
        buildEntityPosition(modelBuilder);
        buildEntityMarkerEntity(modelBuilder);
        buildEntityDog(modelBuilder);
        buildEntityFenceEntity(modelBuilder);

        return modelBuilder.build();
    }

    private static void buildEntityDogTrajectory(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DogTrajectory");
        // Property ids need not follow declaration order: status has id 8 but is added before
        // time, which has id 6, and lastPropertyId names id 8 with status's uid.
        entityBuilder.id(7, 6179460600480359547L).lastPropertyId(8, 6501430049353854150L);
        entityBuilder.property("imei", 9).id(1, 6222725669498779837L);
        entityBuilder.property("lat", 8).id(2, 5249237478320673133L)
                .flags(4);
        entityBuilder.property("lng", 8).id(3, 3056251936127007332L)
                .flags(4);
        entityBuilder.property("altitude", 8).id(4, 6447225759796879828L)
                .flags(4);
        entityBuilder.property("power", 5).id(5, 3377719173243949623L)
                .flags(4);
        entityBuilder.property("status", 5).id(8, 6501430049353854150L)
                .flags(4);
        entityBuilder.property("time", 6).id(6, 7573202928770426499L)
                .flags(4);
        entityBuilder.property("id", 6).id(7, 9044925686689847090L).flags(1);
        entityBuilder.entityDone();
    }

    private static void buildEntityPosition(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Position");
        // Entity id 4 and its uid match Position_'s entity id and the target given in
        // FenceEntity's relation; property ids 1, 2, 3 and 6 match the third argument of each
        // Position_ Property.
        entityBuilder.id(4, 6971970844474767888L).lastPropertyId(6, 4146572641578019896L);
        entityBuilder.property("lat", 8).id(1, 5876192444846117911L)
                .flags(4);
        entityBuilder.property("lng", 8).id(2, 5012093461782597343L)
                .flags(4);
        entityBuilder.property("altitude", 8).id(6, 4146572641578019896L)
                .flags(4);
        entityBuilder.property("id", 6).id(3, 1571809606149909889L).flags(1);
        entityBuilder.entityDone();
    }


    private static void buildEntityMarkerEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MarkerEntity");
        // Entity id 5 matches MarkerEntity_.__ENTITY_ID, and lastPropertyId 5 carries the uid of
        // the id property, the highest property id in this entity.
        entityBuilder.id(5, 1980756063991412477L).lastPropertyId(5, 6517505785274961728L);
        entityBuilder.property("lat", 8).id(1, 5819248235885361173L)
                .flags(4);
        entityBuilder.property("lng", 8).id(2, 7574554951525883935L)
                .flags(4);
        entityBuilder.property("icon", 5).id(3, 1185753644457254260L)
                .flags(4);
        entityBuilder.property("tag", 9).id(4, 7508505117880491483L);
        entityBuilder.property("id", 6).id(5, 6517505785274961728L).flags(1);
        entityBuilder.entityDone();
    }

    private static void buildEntityDog(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Dog");
        entityBuilder.id(8, 1511327010395649003L).lastPropertyId(16, 2516136657292290791L);
        entityBuilder.property("name", 9).id(1, 336230912771725911L);
        entityBuilder.property("imei", 9).id(2, 1914982476776837749L);
        entityBuilder.property("power", 5).id(3, 4655173231872274798L)
                .flags(4);
        entityBuilder.property("angle", 7).id(4, 8970202145828830336L)
                .flags(4);
        entityBuilder.property("lat", 8).id(5, 7944057142546841140L)
                .flags(4);
        entityBuilder.property("lng", 8).id(6, 5808049318554952771L)
                .flags(4);
        entityBuilder.property("status", 5).id(15, 7696779778155744203L)
                .flags(4);
        entityBuilder.property("time", 6).id(7, 1219604986686899207L)
                .flags(4);
        entityBuilder.property("isSel", 1).id(8, 4704032893015728521L)
                .flags(4);
        entityBuilder.property("isOnline", 1).id(9, 2883959507945581102L)
                .flags(4);
        // Dog's id property takes flags 129, where the id properties of the other four entities
        // take 1.
        entityBuilder.property("id", 6).id(10, 3060319980398928726L).flags(129);
        entityBuilder.entityDone();
    }

    private static void buildEntityFenceEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("FenceEntity");
        entityBuilder.id(6, 409920191263239052L).lastPropertyId(4, 4614532582071843720L);
        entityBuilder.property("name", 9).id(1, 4775596447854438445L);
        entityBuilder.property("isOpenFence", 1).id(2, 6286950415129401014L)
                .flags(4);
        entityBuilder.property("uid", 6).id(3, 2456749258254612079L)
                .flags(4);
        entityBuilder.property("id", 6).id(4, 4614532582071843720L).flags(1);
        // Links FenceEntity to Position: relation id 3 with the uid also given to lastRelationId,
        // then target entity id 4 and the uid that Position is declared with.
        entityBuilder.relation("positions",3, 3571045538912442327L, 4, 6971970844474767888L);
        entityBuilder.entityDone();
    }

}
