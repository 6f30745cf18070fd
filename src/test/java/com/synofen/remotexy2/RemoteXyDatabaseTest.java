package com.synofen.remotexy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synofen.remotexy2.controls.GridCell;
import com.synofen.remotexy2.device.ConnectionSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RemoteXyDatabaseTest
{
	@Test
	public void constantsAndDevicesSurviveReopening()
	{
		RemoteXyDatabase db = new RemoteXyDatabase(RuntimeEnvironment.getApplication());
		// a missing constant reads as its default; a stored one as stored, quotes included
		assertEquals(50, db.getInt(RemoteXyDatabase.gSensorSensitivity));
		assertFalse(db.isEnabled(RemoteXyDatabase.privacyPolicyAgree));
		db.putBoolean(RemoteXyDatabase.privacyPolicyAgree, true);
		db.putInt(RemoteXyDatabase.gSensorSensitivity, 70);
		db.putString(RemoteXyDatabase.newDeviceCloudToken, "it's");

		ConnectionSettings saved = ConnectionSettings.createWifi("Board", "aa:bb", 6377, "-no-");
		saved.location = new GridCell(2, 3, 1);
		long handle = db.saveDevice(saved);
		saved.label = "Renamed";
		assertEquals(handle, db.saveDevice(saved));   // a saved device is updated, not added again

		db = new RemoteXyDatabase(RuntimeEnvironment.getApplication());
		assertTrue(db.isEnabled(RemoteXyDatabase.privacyPolicyAgree));
		assertEquals(70, db.getInt(RemoteXyDatabase.gSensorSensitivity));
		assertEquals("it's", db.getString(RemoteXyDatabase.newDeviceCloudToken));
		ArrayList<ConnectionSettings> devices = db.loadDevices();
		assertEquals(1, devices.size());
		ConnectionSettings d = devices.get(0);
		assertEquals(handle, d.handle);
		assertEquals(ConnectionSettings.WiFi, d.type);
		assertEquals("Renamed", d.label);
		assertEquals("Board", d.wifiName);
		assertEquals("aa:bb", d.bssid);
		assertEquals(6377, d.wifiPort);
		assertEquals("-no-", d.wifiPassword);
		assertEquals(2, d.location.layer);
		assertEquals(3, d.location.row);
		assertEquals(1, d.location.column);
	}
}
