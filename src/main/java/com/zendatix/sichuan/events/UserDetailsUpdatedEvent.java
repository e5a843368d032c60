package com.zendatix.sichuan.events;

/**
 * Posted on the event bus after the user's details were changed and saved. It carries no data.
 */
public class UserDetailsUpdatedEvent {

	public UserDetailsUpdatedEvent() {

	}

}
