// Stand-in for the Hikvision video platform's VMSNetSDK: no platform to reach; its list of video
// resources starts empty and a test fills it with addResource.
package com.hikvision.vmsnetsdk;

import java.util.ArrayList;
import java.util.List;

public class VMSNetSDK {
	private static final VMSNetSDK instance = new VMSNetSDK();
	private final List<Resource> resources = new ArrayList<Resource>();

	public static VMSNetSDK getInstance() {
		return instance;
	}

	public void openLog(boolean on) {
	}

	public List<Resource> getResources() {
		return resources;
	}

	public void addResource(String name) {
		resources.add(new Resource(name));
	}

	public static class Resource {
		public final String name;

		public Resource(String name) {
			this.name = name;
		}
	}
}
