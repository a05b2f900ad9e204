/*
 * Has no fields or methods, so an instance carries nothing but its type.
 */
package com.fentelin.organ.server.bean.user.event;

public class CreateAppEvent {
}
