/*
 * Keeps the in-memory list of saved connection entries in step with the repository. `load` fills
 * the list once and moves entries whose cell lies outside the default grid. `add` either re-saves
 * a registered entry or registers a new one with a cell, color and icon. `remove` stops any live
 * session before deleting. `findExisting` maps freshly built settings onto an equal stored entry,
 * and `propagateEvent` forwards orientation events to entries that have a session.
 */
package com.synofen.remotexy2.device;

import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.controls.GridCell;
import com.synofen.remotexy2.r.OrientationSensor;

import java.util.ArrayList;

public class ConnectionManager {
	public ArrayList<ConnectionSettings> connections = new ArrayList<ConnectionSettings>();
	RemoteXyDatabase repository;
	private boolean loaded = false;

	public ConnectionManager(RemoteXyDatabase r) {
		repository = r;
	}
	
	public void load() {
		// Later calls return at once, so entries added after the first load are not replaced by a
		// reload.
		if (loaded) return;
		connections = repository.loadDevices();
		GridCell max = GridCell.defaultCell();
		for (int i = 0; i < connections.size(); i++) {
			ConnectionSettings device = connections.get(i);
			GridCell loc = device.location;
			// A cell counts as outside when its row or column reaches the default cell's value.
			// Such an entry gets a new free cell, and `add` re-saves it when its handle is not -1.
			if (loc.row >= max.row || loc.column >= max.column) {
				// outside boundaries
				device.location = GridCell.findFreeCell(this);
				add(device);
			}
		}
		loaded = true;
	}

	public void remove(ConnectionSettings device) {
		Device s = device.session;
		if (s != null) {
			s.stopAndWait();
		}
		repository.deleteDevice(device);
		// Resetting to -1 makes `isRegistered` report false, and a later `add` treats the entry as
		// new.
		device.handle = -1;
		for (int i = 0; i < connections.size(); i++) {
			// Removal is by identity, not by `matches`, and stops at the first hit.
			if (connections.get(i) == device) {
				connections.remove(i);
				break;
			}
		}
	}
	
	public void propagateEvent(OrientationSensor.OrientationEvent event) {
		for (int i = 0; i < connections.size(); i++) {
			ConnectionSettings d = connections.get(i);
			Device s = d.session;
			if (s != null) {
				s.dispatchSensorEvent(event);
			}
		}
	}
	
	public ConnectionSettings findExisting(ConnectionSettings found) {
		int i;
		// first check if we have exact match or not
		for (i = 0; i < connections.size(); i++) {
			ConnectionSettings d = connections.get(i);
			if (d == found) return d;
			// A stored entry that is equal under `matches` stands in for the argument, so callers
			// keep working with the registered instance.
			if (found.matches(d)) {
				d.wifiPassword = found.wifiPassword; // take over the Wi-Fi password of the given settings
				return d;
			}
		}
		return found;
	}
	
	public void add(ConnectionSettings device) {
		if (device.handle != -1) {
			// already registered
			repository.saveDevice(device);
		} else {
			// first check if device with same parameters already exists
			int i;
			for(i = 0; i < connections.size(); i++) {
				ConnectionSettings d = connections.get(i);
				// A matching stored entry makes this a silent no-op: the argument keeps handle -1
				// and is not added to the list.
				if (d.matches(device)) {
					return;
				}
			}
	
			// first available cell
			device.location = GridCell.findFreeCell(this); 
			// random color, icon by connection type
			device.assignRandomColor();
			device.assignIconType();
			// The handle the repository returns marks the entry as registered, so a later `add` on
			// it takes the save-only branch.
			device.handle = repository.saveDevice(device);
			connections.add(device);
			
		}
	}
}
