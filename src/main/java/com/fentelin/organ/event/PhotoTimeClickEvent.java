package com.fentelin.organ.event;

/**
 * 点了话题的日期头
 */
public class PhotoTimeClickEvent {
}
