/*
 * Event type with no fields or methods, so it carries meaning only through its class.
 */
package com.fentelin.organ.server.bean.shop.event;

public class DelCurAddressEvent {

}
