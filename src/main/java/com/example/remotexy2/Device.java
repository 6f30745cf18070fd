/*
 * Runs one remote-device session over a wire picked by connection type, with the wire's handler
 * messages driving a request/reply exchange. Once the wire reports it works, command 0 asks for
 * the panel. The reply is parsed into version, background colour and controls, and command 64 then
 * fetches their first values before onStart moves to WORK. From then on each reply triggers the
 * next request: 128 sends all control values if the user changed something, otherwise 192 asks for
 * the device's output values. State, controls and the modify flag are shared by the handler,
 * sensor input and the free-version countdown, and the service gets numbered notifications for
 * start, redraw and stop.
 */
package com.example.remotexy2;

import android.database.Cursor;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.os.Message;

import com.example.remotexy2.controls.Control;

import java.util.ArrayList;

public class Device {
	/**
	 * Values of msg.what posted by the wire to messageHandler; the dispatch there decides how each
	 * is answered.
	 */
	final static int
			MESSAGE_WARE_WORK = 1,							// ware settings
			MESSAGE_WARE_PACKAGE_RECEIVED = 2,				// package readed
			MESSAGE_WARE_NO_REPLY = 3,						// no reply
			MESSAGE_WARE_DISCONNECT_ERROR = 5,				// disconnected on error
			MESSAGE_WARE_STOP = 6,							// stop work
			MESSAGE_WARE_CONTROL_MODIFY = 7;				// control modify
	/**
	 * Values this class sets: CONNECT in start(), WORK in onStart once the first values arrive,
	 * DISCONNECT in onStop.
	 */
	final static int
			DEVICE_STATE_CREATE = 0,						// state 0: just create
			DEVICE_STATE_CONNECT = 1,						//			1: connect
			DEVICE_STATE_WORK = 2,							//			2: work
			DEVICE_STATE_DISCONNECT = 3,					//			3: disconnect
			DEVICE_STATE_STOP = 4;							//			4: stop

	/**
	 * The first panel byte must lie from 1 to this value; anything else ends the session with an
	 * error.
	 */
	final static int МАХ_PROJECT_VERSION = 4;				//	Maximal supported project version
	final static int DEVICE_TIME_LIMIT = 30,				//	Time limit for not full version
					 DEVICE_TIME_UNLIMIT = 999;				//	Time limit for full version
	
	int projectVersion = 0;									//	Device inrterface version

	int backgroundColor = 0;								//	Background color

	ArrayList<Control> controls = null;						//	Device controls
	int inputDataCount = 0,									//  controls input data count
		outputDataCount = 0;								//  controls output data count

	/**
	 * Drops by one per second while the free countdown runs; without the countdown it stays at
	 * DEVICE_TIME_UNLIMIT.
	 */
	int freeVersionTime = DEVICE_TIME_UNLIMIT;				//	Time before free version disconnect
	
	int state = DEVICE_STATE_CREATE;
	public MainService service = null;
	DeviceWire wire = null;
    DeviceSettings settings = null;
    public int rotation;
    Result result = null;

	private boolean controlsModify = false;		//	true - controls data is modifyed, need to send it to device
	
	public int getProjectVersion() {
		return projectVersion;
	};
	public int getBackgroundColor() {
		return backgroundColor;
	};
	public int getState() {
		return state;
	};
	public ArrayList<Control> getControls() {
		return controls;
	};
	public int getFreeVersionTime() {
		return freeVersionTime;
	};
	public DeviceSettings getSettings() {
		return settings;
	};
	/**
	 * onStop replaces result only while the state is not yet DISCONNECT, so this reports the first
	 * reason the session ended.
	 */
	public boolean getResult() {
		return result.getResult();
	};
	public String getErrorMessage() {
		return result.getMessage();
	};
	
	/**
	 * The next 64 or 192 reply is then answered with command 128 carrying every control's value,
	 * instead of a request for output data.
	 */
	public void setControlModify() {
		controlsModify = true;
	};
	
	Handler timeHandler = new Handler();
	/**
	 * Runs on the looper of the thread that built the Device. Starting from 30, the 31st tick
	 * brings the count to -1, and stop() then ends the session; until then it reposts itself every
	 * 1000 ms.
	 */
	Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			freeVersionTime--;
			service.sendMessage(6);		//  redraw controls
			if (freeVersionTime < 0) {
				// Stop work
				stop();
			} else {
				timeHandler.postDelayed(timeRunnable, 1000);		
			};
		}
	};

	/**
	 * The chosen wire reports back through messageHandler. A connection type other than Bluetooth,
	 * Ethernet or WiFi leaves wire null.
	 */
	public Device(MainService service, DeviceSettings settings) {
		this.service = service;
		this.settings = settings;
		controls = new ArrayList<Control>();

		result = Result.Success();
		
		switch (settings.ConnectionType) {
		case DeviceSettings.CONNECTION_TYPE_BLUETOOTH:
			wire = new BluetoothWire(service, messageHandler, settings);
			break;
		case DeviceSettings.CONNECTION_TYPE_ETHERNET:
			wire = new EthernetWire(service, messageHandler, settings);
			break;
		case DeviceSettings.CONNECTION_TYPE_WIFI:
			wire = new WifiWire(service, messageHandler, settings);
			break;
		};
		
	};
	
	/**
	 * Only opens the wire; the exchange starts when the wire posts MESSAGE_WARE_WORK.
	 */
	public void start() {
		state = DEVICE_STATE_CONNECT;
		MyLog.d("Device", "Start...");
		wire.startWire();
	};
	
	/**
	 * If the session already ended with an error, onStop keeps that error rather than this
	 * success. MESSAGE_WARE_STOP, when it arrives, destroys the wire and drops it.
	 */
	public void stop() {
		onStop(Result.Success());
		MyLog.d("Device", "Stopped...");
		if (wire != null) wire.stopWire();
	};

	private void onStart() {
			
		// Runs before saveNewDeviceToDataBase, so the record that gets stored already holds what
		// the wire filled in.
		wire.fillDeviceSettings(settings);
		
		state = DEVICE_STATE_WORK;
		
		service.sendMessage(5);		//  device started work
		
		//  Проверям наличие version full
		if (!service.getFullVersion() && 
		    !service.getLicense().getLicenceFromConnectionType(settings.ConnectionType)) {
			// The countdown starts only when there is neither a full version nor a licence for
			// this connection type.
			freeVersionTime = DEVICE_TIME_LIMIT;
			timeHandler.postDelayed(timeRunnable,1000);
		};
		
		//  Сохранение нового устройства в БД
		saveNewDeviceToDataBase();
	};

	private void onStop(Result result) {
		// Makes repeated stops send a single notification and keep the first result.
		if (state != DEVICE_STATE_DISCONNECT) {
			this.result = result;
			state = DEVICE_STATE_DISCONNECT;
			service.sendMessage(7);		//  device stopped work
		};
	};
	
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Определение package
			switch (msg.what) {
			case MESSAGE_WARE_WORK:
				//  Send first
				MyLog.d("Device", "Wire work");
				WirePackage pkg = new WirePackage();
				// Asks for the panel description; the device answers with command 0.
				pkg.CreateCommand(0, -1);						// Send data packet
				MyLog.d("Device", "Wire send command 0");
				wire.sendPackage(pkg);
				break;
			case MESSAGE_WARE_NO_REPLY:
				//  Where is no reply
				MyLog.d("Device", "Wire no reply");
				// No reply while still connecting means the device never answered; in any later
				// state it means the link was lost.
				if (state == DEVICE_STATE_CONNECT) {
					onStop(Result.Error(service.getString(R.string.error_device_does_not_reply)));
				} else {
					onStop(Result.Error(service.getString(R.string.error_connection_was_lost)));
				};
				if (wire != null) {
					wire.stopWire();
				};
				break;
			case MESSAGE_WARE_DISCONNECT_ERROR:
				MyLog.d("Device", "Wire disconnect error");
				onStop((Result) msg.obj);
				break;
			case MESSAGE_WARE_STOP:
				// Last step of a stop: wire is null afterwards, and the null checks elsewhere skip
				// it.
				wire.destroy();
				wire = null;
				break;
			case MESSAGE_WARE_PACKAGE_RECEIVED:
				// Проверка версии
				WirePackage pkg1 = (WirePackage) msg.obj;
				MyLog.d("Device", "Wire package received, command " + (int) pkg1.command);
				if (pkg1.command == 0) {	//	Received controls
					if (state == DEVICE_STATE_CONNECT) {
						// Rebuilt from scratch, so the data counts are not added on top of an
						// earlier panel.
						controls = new ArrayList<Control>();
						inputDataCount = 0;
						outputDataCount = 0;
						pkg1.ResetIndex();
						// Byte 0 is the version and byte 1 the background colour; from there each
						// control reads its own bytes through CreateNewControl, which advances
						// index. A bad version or an unknown control leaves the loop with the
						// state already DISCONNECT.
						while (pkg1.index < pkg1.count) {
							if (pkg1.index == 0) {		//	Device setting - interface version
								projectVersion = pkg1.buffer[pkg1.index++];
								if (projectVersion < 1 || projectVersion > МАХ_PROJECT_VERSION) {
									onStop(Result.Error(service.getString(R.string.error_interfase_version_not_supported)));
									break;
							    };
							    
							} else if (pkg1.index == 1) {		//	Device setting - background color
								backgroundColor = pkg1.buffer[pkg1.index++];
							} else {
								Control control = Control.CreateNewControl(pkg1, Device.this);
								if (control == null) {
									onStop(Result.Error(service.getString(R.string.error_device_reply_error) + ": unknown control"));
									break;
								};
								inputDataCount += control.GetInputDataCount();
								outputDataCount += control.GetOutputDataCount();
								controls.add(control);
						    };
						    
						};
					} else {
						onStop(Result.Error(service.getString(R.string.error_connection_was_lost) + ": unknown responce"));
					};
				} else if (pkg1.command == 64) {		//	Received data
					// Valid only right after the panel: the values fill the controls in list
					// order, and then the session starts.
					if (state == DEVICE_STATE_CONNECT && controls != null) {
						pkg1.ResetIndex();
						for (int i = 0; i < controls.size(); i++) {
							Control control = controls.get(i);
							control.UpdateValue(pkg1);
						};
						
						// Drops changes made before the start, so the first follow-up request is a
						// 192.
						controlsModify = false;
						
						onStart();
					} else {
						onStop(Result.Error(service.getString(R.string.error_connection_was_lost) + ": unknown responce"));
					};
				} else if (pkg1.command == 192) {		//	Received output data
					// An empty 192 reply changes no control.
					if (pkg1.count > 0) {
						boolean invalidateflag = false;
						
						pkg1.ResetIndex();
						for (int i = 0; i < controls.size(); i++) {
							Control control = controls.get(i);
							// Only controls with id from 64 to 127 take output values, each
							// reading from the package in list order.
							if (control.id >= 64 && control.id < 128) {
								if (control.UpdateValue(pkg1)) invalidateflag = true;
							};
						};
	
						if (invalidateflag) {
							service.sendMessage(6);		//  redraw controls
						};
					};
				};

				// Second half of the dispatch: it picks the next request from the reply just
				// handled. A panel that was rejected stops the wire instead.
				if (pkg1.command == 0 && state == DEVICE_STATE_DISCONNECT) {	//	controls rejected, stop the wire
					if (wire != null) {
						wire.stopWire();
					};
				} else if (pkg1.command == 0) {	//	getted controls, send - "getted controls"
					//  Send second
					WirePackage sendpkg = new WirePackage();
					// Size is all input plus output data; for example, 3 input and 2 output give
					// 5.
					sendpkg.CreateCommand(64, inputDataCount + outputDataCount); 		// Send data packet
					MyLog.d("Device", "Wire package send, command " + (int) sendpkg.command);
					wire.sendPackage(sendpkg);
				} else if (pkg1.command == 64 || pkg1.command == 192) {	//	getted data, send - "send output data" or "need data"
					if (controlsModify) {
						controlsModify = false;
						
						WirePackage sendpkg = new WirePackage();
						sendpkg.CreateCommand(128, 0);
						
						//  Заполнение буфера
						for (int i = 0; i < controls.size(); i++) {
							Control control = controls.get(i);
							control.FillValue(sendpkg);
						};
						
						MyLog.d("Device", "Wire package send, command " + (int) sendpkg.command);
						wire.sendPackage(sendpkg);
					} else {
						WirePackage sendpkg = new WirePackage();
						sendpkg.CreateCommand(192, inputDataCount); 		// Send data packet
						MyLog.d("Device", "Wire package send, command " + (int) sendpkg.command);
						wire.sendPackage(sendpkg);
					};
				} else if (pkg1.command == 128) {	//	send output data is complete, send - "need data"
					// Once the device has accepted the sent values, polling returns to 192.
					WirePackage sendpkg = new WirePackage();
					sendpkg.CreateCommand(192, inputDataCount); 		// Send data packet
					MyLog.d("Device", "Wire package send, command " + (int) sendpkg.command);
					wire.sendPackage(sendpkg);
				};
				break;
			};
		};
	};

	/**
	 * Ignored until WORK. Each control gets the sensor type, the values and the current rotation
	 * field, and one redraw is sent if any of them changed.
	 */
	public void SensorListener(SensorEvent event) {
		if (state == DEVICE_STATE_WORK) {
			boolean invalidateflag = false;
			for (int i = 0; i < controls.size(); i++) {
				Control control = controls.get(i);
				if (control.sensorEvent(event.sensor.getType(), event.values, rotation)) invalidateflag = true;
			};

			if (invalidateflag) {
				service.sendMessage(6);		//  redraw controls
			};
		};
	};
	
	/**
	 * Walks the stored devices looking for one equal to these settings under equalsSettings, and
	 * on a match leaves the database untouched. If none matches, the settings get a random colour,
	 * image 1 and a free window slot, and are saved.
	 */
	private synchronized void saveNewDeviceToDataBase() {
		
		MainDataBase dataBase = service.getDataBase();
		Cursor cursor = dataBase.selectDevices();

		while (true) {
			//  Проверяем что есть такое же устройство
			DeviceSettings ds = dataBase.getNextDevice(cursor);
			if (ds != null) {
				if (settings.equalsSettings(ds)) {
					cursor.close();
					return;
				};
			} else {
				settings.Color = WindowButton.getRandomColor(service);
				settings.Image = 1;
				settings.SearchNewPosition(dataBase);
				dataBase.saveDevice(settings);
				cursor.close();
				return;
			};
		}
    };
    
    /**
     * Tears the wire down directly, without onStop and its notification.
     */
    public void destroy() {
        settings = null;
        if (wire != null) {
        		wire.destroy();
        		wire = null;
        };
    };	
};
