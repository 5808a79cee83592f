package com.melnodex.child.story.event;

/**
 * A subscription (VIP plan) was bought.
 */
public class SubscriptionSuccessEvent {
}
