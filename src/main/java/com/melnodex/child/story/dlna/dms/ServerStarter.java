/*
 * Runnable that creates the media server's HttpServer and stores its base URL in the static
 * MediaServer.baseUrl. The URL is built from the device's local address and the port the new
 * server reports.
 */
package com.melnodex.child.story.dlna.dms;

import com.melnodex.child.story.dlna.util.LocalAddressUtil;

class ServerStarter implements Runnable {

	ServerStarter(MediaServer mediaServer) {
		this.outer = mediaServer;
	}

	@Override
	public void run() {
		this.outer.httpServer = new HttpServer();
		String address = LocalAddressUtil.getLocalAddress(this.outer.context)
				.getHostAddress();
		// The port can be read only after the server has been constructed on the line above.
		int port = this.outer.httpServer.getPort();
		MediaServer.baseUrl = "http://" + address + ":" + port;
	}

	final MediaServer outer;

}
