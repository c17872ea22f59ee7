// Stand-in for the chat service SDK, not rebuilt: a plain in-memory version for this app.
package com.quickblox.messages.model;

/**
 * One device's push subscription on the chat service.
 */
public class QBSubscription {

	private final int id;
	private final Device device;
	private final String registrationId;

	public QBSubscription(int id, String deviceId, String registrationId) {
		this.id = id;
		this.device = new Device(deviceId);
		this.registrationId = registrationId;
	}

	public int getId() {
		return id;
	}

	public Device getDevice() {
		return device;
	}

	/** The subscribed device. */
	public static class Device {

		private final String id;

		Device(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
