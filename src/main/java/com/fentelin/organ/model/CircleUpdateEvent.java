/*
 * Event carrying a circle's id, which is always set, and its profile fields. Every field is public
 * and is set once by the constructor.
 */
package com.fentelin.organ.model;

/**
 * 圈子资料改了；为 null 的项没有改
 */
public class CircleUpdateEvent {
    public long circleId;
    public String circleName;
    public String description;
    public String circlePhoto;
    public String circleBg;

    public CircleUpdateEvent(long circleId, String circleName, String description, String circlePhoto,
            String circleBg) {
        this.circleId = circleId;
        this.circleName = circleName;
        this.description = description;
        this.circlePhoto = circlePhoto;
        this.circleBg = circleBg;
    }
}
