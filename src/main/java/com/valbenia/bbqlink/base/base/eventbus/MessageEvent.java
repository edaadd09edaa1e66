package com.valbenia.bbqlink.base.base.eventbus;

/**
 * An EventBus event: 1 the cloud home or device changed, 2 signed in, 3 Wi-Fi unbound.
 */
public class MessageEvent {

  private int eventType;

  public int getEventType() {
    return eventType;
  }

  public void setEventType(int eventType) {
    this.eventType = eventType;
  }
}
