/*
 * Runs one board connection as a state machine that a background loop ticks, with the protocol
 * object handling the actual exchanges. start() sets CONNECT and starts the loop. On each tick the
 * loop opens the stream (and registers on the cloud for cloud links), then logs in, builds the
 * variable list, records a session and reads the variables, and in WORK reads status and sends
 * outputs on every tick. A failure before the device has ever been in WORK stores the failure and
 * stops it. After that, a failure disconnects, waits settings.timeout seconds and reconnects. The
 * state, status and running flag are shared with other callers through stateLock, and a Handler
 * task counts down once a second and stops the device when the count drops below zero.
 */
package com.synofen.remotexy2.device;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.connection.WifiConnection;
import com.synofen.remotexy2.connection.PacketStream;
import com.synofen.remotexy2.step.Step;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.protocol.BoardProtocol;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.r.BackgroundLoop;
import com.synofen.remotexy2.r.DataSource;
import com.synofen.remotexy2.r.DeviceInfo;
import com.synofen.remotexy2.r.OrientationSensor;
import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.variable.VariableListener;

import java.util.ArrayList;

/**
 * The getters and setters for state, status and running lock stateLock, so a tick on the loop sees
 * a consistent value while other callers pause, resume, connect or stop.
 */
public class Device implements VariableListener {	
	/**
	 * DISCONNECT_AND_PASSWORD and DISCONNECT_AND_RECONNECT last one tick, then become
	 * WAIT_PASSWORD or WAIT_RECONNECT. The loop has no branch for WAIT_PASSWORD, so only connect()
	 * leaves it. STOP is final because setState ignores every later change.
	 */
	public enum DeviceState {
		CREATE,
		CONNECT,
		REGISTRATION,
		WORK,
		DISCONNECT_AND_PASSWORD,
		DISCONNECT_AND_RECONNECT,
		WAIT_PASSWORD,
		WAIT_RECONNECT,
		STOP,
	}

	static public int DEFAULT_COUNTDOWN = 9999;
	static public int MAX_PASSWORD_LENGTH = 25;
	
	/**
	 * Package-private and read without the lock by start().
	 */
	DeviceState state = DeviceState.CREATE;
	private final Object stateLock = new Object();
	/**
	 * Holds the first failure only: setStatus replaces it only while it is still a success.
	 */
	private Result status = Result.success();
	/**
	 * Sticky: once the device has entered WORK, failWith reconnects instead of stopping.
	 */
	private boolean wasWorking = false;
	
	public AppManager app = null;
	
	public ConnectionSettings settings = null;
	private Step loginStep = null;
	private BoardProtocol protocol = null;
	
	/**
	 * Rebuilt by updateCommands; the protocol reads and writes variables in this list's order, so
	 * the order is the packet layout.
	 */
	public ArrayList<Variable> variables = new ArrayList<Variable>();
	public ArrayList<Element> elements = new ArrayList<Element>();
	public ArrayList<LayoutSet> layouts = new ArrayList<LayoutSet>();

	/**
	 * Elements that receive orientation events through dispatchSensorEvent; resetSession clears
	 * them.
	 */
	public ArrayList<Element> updaters = new ArrayList<Element>();
	
	
	DeviceLoop worker = null;
	
	public int version = 0;
	public boolean forced = false;
	
	/**
	 * While UNKNOWN, receiveVariables tries more than one protocol version across its retries;
	 * registerCloud sets V2.
	 */
	public PacketCodec.ProtocolVersion boardType = PacketCodec.ProtocolVersion.UNKNOWN;
	
	/**
	 * Cleared by pause(); loop steps check it through isRunning() and skip their work while it is
	 * false.
	 */
	public Boolean running = true;
	/**
	 * The tick task takes one off this each second and stops the device when it goes below zero; a
	 * negative value leaves the task idle.
	 */
	public int countdown = DEFAULT_COUNTDOWN;
	public boolean firstRun = true;
	public DeviceInfo.Rotation rotation = DeviceInfo.Rotation.ROTATION_0;
	
	public String password = "";
	public boolean savePassword = false;	
	
	RemoteXyDatabase database = null;
	/**
	 * -1 means no database session is open; acquireLock opens at most one and releaseLock closes
	 * it.
	 */
	public long lockId = -1;

	public int counter = 0;
	
	
	class DeviceLoop extends BackgroundLoop {
		Device device = null;
		private PacketStream stream = null;
		
		
		DeviceLoop(Device deviceRef) {
			super(20);
			device = deviceRef;
		}
		

		@Override
		public void tick() {
			// Read once so the whole tick acts on one state; a change made during the tick takes
			// effect on the next tick.
			DeviceState runningState = device.getState();
			
			if(runningState == DeviceState.CONNECT) {
				connectBoard();
			}
			else if(runningState == DeviceState.REGISTRATION) {
				registerBoard();
			}
			else if(runningState == DeviceState.WORK) {
				doWork();
			}
			else if(runningState == DeviceState.DISCONNECT_AND_PASSWORD) {
				// The stream is closed before the state changes, so nothing is still open while
				// the device waits for a password.
				disconnectBoard();
				device.setState(DeviceState.WAIT_PASSWORD);
			}
			else if(runningState == DeviceState.DISCONNECT_AND_RECONNECT) {
				disconnectBoard();				
				// The value is multiplied by 1000 against milliseconds, so settings.timeout is in
				// seconds: with 5 the deadline is 5000 ms from now.
				reconnectTime = System.currentTimeMillis() + settings.timeout * 1000;
				device.setState(DeviceState.WAIT_RECONNECT);
			}
			else if(runningState == DeviceState.WAIT_RECONNECT) {
				waitReconnect();
			}
		}

		
		@Override
		public void onStop() {
			// Closing the stream and ending the session here also covers a stop that happens in
			// the middle of a session.
			disconnectBoard();
		}
		
		
		/**
		 * Ends the session, puts elements back to their initial state and detaches the protocol
		 * from the current variables, which must happen while they are still listed.
		 */
		private void disconnectBoard() {
			log("Disconnect");
			
			if(stream != null) {
				stream.disconnect();
				stream = null;
			}
			
			releaseLock();
			
			for(int i = 0; i < device.elements.size(); i += 1) {
				device.elements.get(i).onInit();
			}
			
			detachListener(protocol);
		}
		

		private void waitReconnect() {
			// The state moves back to CONNECT only once the clock has passed the deadline.
			if(reconnectTime >= System.currentTimeMillis()) return;
			device.setState(DeviceState.CONNECT);
		}
		

		/**
		 * While paused, nothing runs and the state stays REGISTRATION, so the whole registration,
		 * including resetSession, repeats on later ticks.
		 */
		private void registerBoard() {			
			Result result;
			
			// Clears variables, elements and layouts so nothing from an earlier session survives.
			resetSession();
			
			if(isRunning()) {
				result = loginStep.execute(stream);
				
				if(!result.isSuccess()) {
					failWith(result);
					return;
				}
				
				if(loginStep.getState() == Step.State.NEEDPASSWORD) {
					// settings.password is the stored password (see savePassword below).
					// On the first request it is tried once; returning keeps REGISTRATION, so the
					// next pass retries login with it.
					if((password.equals("")) && (!settings.password.equals(""))) {
						password = settings.password;
						return;
					}
					
					log("Password request");
					device.setState(DeviceState.DISCONNECT_AND_PASSWORD);
					return;
				}
			}
			
			if(isRunning()) {
				updateCommands();
				
				attachListener(protocol);
				// Stored only after login passed, so it is always a password the board accepted.
				if(savePassword) settings.password = password;
				
				// The concatenated element keys act as a fingerprint of the control layout.
				String text = buildText();
				
				// For a nonzero handle, a changed fingerprint deletes that handle's finished
				// sessions before the new fingerprint is stored; with handle 0 the fingerprint is
				// just stored.
				if(settings.handle != 0) {
					if(!settings.controlsHash.equals(text)) {
						database.deleteFinishedSessions(settings.handle);
						settings.controlsHash = text;
					}
				}
				else {
					settings.controlsHash = text;
				}
				
				// Type 3 links are WifiConnection. Identifier and key are filled in only when not already
				// set.
				if(settings.type == ConnectionSettings.WiFi) {
					if(settings.bssid.equals("")) {
						settings.bssid = ((WifiConnection)stream).getBssid();
					}
					
					if(settings.wifiIp.equals("")) {
						settings.wifiIp = ((WifiConnection)stream).getRemoteAddress();
					}
										
					// On Android Q and later, a stored "-no-" is replaced with the password the
					// user entered.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && settings.wifiPassword.equals("-no-")) {
						settings.wifiPassword = settings.enteredPassword;
					}
				}
				
				app.deviceList.add(settings);
				
				// Opens the session before the forced full read, so a failure there still leaves a
				// lock that disconnectBoard releases.
				acquireLock(loginStep.getConfigId());
				status = protocol.receiveVariables(stream, true);
				if(status.isError()) {
					failWith(status);
					return;
				}
				
				// Layouts refresh their states only after the variables hold the board's values.
				for(int i = 0; i < layouts.size(); ++i) layouts.get(i).refreshStates();
	
				// Trace: the first run after 1 s turns 30 into 29, and the 31st run turns 0 into
				// -1 and stops the device, unless countdown is changed meanwhile.
				countdown = 30;
				handler.postDelayed(tickTask, 1000);
				
				// Clears any pause so that the WORK steps run.
				resume();
				
				BaseApplication.getInstance().verifyLicense(device);
			}
		}
		
		
		/**
		 * A connect result that is neither success nor error returns without failing, which keeps
		 * CONNECT, so the next tick creates a new stream and tries again.
		 */
		private void connectBoard() {
			String appVersion = "unknown";
			
			try {
				appVersion = app.getContext().getPackageManager().getPackageInfo(app.getContext().getPackageName(), 0).versionName;
			}
			catch(PackageManager.NameNotFoundException ignored) {}
			
			log("App version " + appVersion + ", API " + Build.VERSION.SDK_INT);
			
			log("Device started");

			stream = settings.createStream(app);
			
			if(isRunning()) {
				stream.connect();
				
				Result result = stream.getResult();
				if(!result.isSuccess()) {
					if(result.isError()) failWith(result);
					return;
				}
			}
			
			if(isRunning()) {
				if(settings.type == ConnectionSettings.Cloud) {
					Result result = protocol.registerCloud(stream);
					if(result.isError()) {
						failWith(result);
						return;
					}
				}
			}
			
			device.setState(DeviceState.REGISTRATION);
		}

		
		/**
		 * A full read runs first when the board has flagged a change, then the status read, then
		 * the send. sendVariables does nothing while changed is still set.
		 */
		private void doWork() {
			Result result;
			
			if(isRunning()) {
				if(protocol.changed) {
					result = protocol.receiveVariables(stream, false);
					if(result.isError()) {
						failWith(result);
						return;
					}
				}
			}
			
			if(isRunning()) {
				result = protocol.receiveStatus(stream);
				if(result.isError()) {
					failWith(result);
					return;
				}
			}
			
			if(isRunning()) {
				result = protocol.sendVariables(stream);
				if(result.isError()) {
					failWith(result);
					return;
				}
			}
		}		
	}
	
	
	void acquireLock(long id) {
		if(lockId == -1) lockId = database.addSession(settings.handle, id);
	}
	

	public void addUpdater(Element element) {
		updaters.add(element);
	}
	
	
	/**
	 * Keeps the first failure; later failures are dropped until the status is a success again.
	 */
	private void setStatus(Result value) {
		synchronized(stateLock) {
			if(status.isSuccess()) status = value;
		}
	}
	

	/**
	 * Listeners are told only when the state actually changes, and outside the lock; once STOP is
	 * set, the call returns without notifying.
	 */
	public void setState(DeviceState deviceState) {
		DeviceState prevState;
		
		synchronized(stateLock) {
			if(state == DeviceState.STOP) return;
			
			prevState = state;
			state = deviceState;
		}
		
		if(prevState != deviceState) {
			if(deviceState == DeviceState.WORK) {
				wasWorking = true;
			}
			
			app.notifyActivities(new AppEvent(AppEvent.EventType.DEVICE_CHANGED_STATE, this));
		}
	}
	
	
	/**
	 * Only failures before the device has entered WORK are recorded in status, because the
	 * reconnect path leaves status alone.
	 */
	private void failWith(Result result) {
		if(wasWorking) setState(DeviceState.DISCONNECT_AND_RECONNECT);
		else {
			setStatus(result);
			stop();
		}
	}
	

	/**
	 * Detaching must come before clearing, or the protocol would stay a listener on variables that
	 * are no longer listed.
	 */
	private void resetSession() {
		detachListener(protocol);
		
		variables.clear();
		updaters.clear();		
		elements.clear();
		layouts.clear();
		
		counter = 0;
	}
	

	public void dispatchSensorEvent(OrientationSensor.OrientationEvent event) {
		for(int z = 0; z < updaters.size(); ++z) {
			Element element = updaters.get(z);
			element.onSensorEvent(event);			
		}
	}
	

	/**
	 * Builds the wire order. From version 17, panel output connectors come first. From version 8,
	 * element variables follow with all Outputs before all Inputs: elements A[in1,out1] and
	 * B[out2] give [out1,out2,in1], and any other direction is left out. Below 8, the order
	 * follows the elements.
	 */
	public void updateCommands() {
	    int i;
	    Variable var;
		Element element;
	    LayoutSet set;
	    
	    variables.clear();

	    if(version >= 8) {
	    	ArrayList<Variable> modifiers = new ArrayList<Variable>();

	    	for(i = 0; i < elements.size(); i++) modifiers.addAll(elements.get(i).getVariables());
	    	
	    	if(version >= 17) {
		        for(i = 0; i < layouts.size(); ++i) {
		        	set = layouts.get(i);	
		        	for(int j = 0; j < set.panels.size(); ++j) {
		        		var = set.panels.get(j).outputConnector;
		        		if(var != null) variables.add(var);
		        	}
		        }	    	
	    	}
	    	
	        for(i = 0; i < modifiers.size(); ++i) {
	            if(modifiers.get(i).direction == Variable.Direction.Output) variables.add(modifiers.get(i));
	        }
	        
	        for(i = 0; i < modifiers.size(); ++i) {
	            if(modifiers.get(i).direction == Variable.Direction.Input) variables.add(modifiers.get(i));
	        }
	    }
	    else {
	    	for(i = 0; i < elements.size(); i++) {
	    		element = elements.get(i);	    		
	    		variables.addAll(element.getVariables());
	    	}
	    }
	}
	

	/**
	 * Also the only way out of WAIT_PASSWORD: the new password is kept and the next tick connects
	 * again.
	 */
	public void connect(String password, boolean savePassword) {
		this.password = password;
		this.savePassword = savePassword;

		setState(DeviceState.CONNECT);
	}
	

	/**
	 * Can be called twice: the second call finds -1 and does nothing, so the refresh is scheduled
	 * only once per session.
	 */
	void releaseLock() {
		if(lockId != -1) {			
			database.endSession(lockId);
			lockId = -1;
			
			app.scheduleRefresh();
		}
	}

	
	void attachListener(VariableListener listener) {
		for(int i = 0; i < variables.size(); ++i)
			variables.get(i).addListener(listener);
	}

	
	void detachListener(VariableListener listener) {
		for(int i = 0; i < variables.size(); ++i)
			variables.get(i).removeListener(listener);
	}
	

	@Override
	public void onChanged(Variable variable, VariableListener sender) {
		
	}
	
	
	public boolean isWorking() {
		return wasWorking;
	}
	
	
	/**
	 * Empty when there are no elements.
	 */
	public String buildText() {
		int i;
		String text = "";
		
		for(i = 0; i < elements.size(); i++)
			text += elements.get(i).getKey();
		
		return text;
	}

	
	public LayoutSet getMobileControl() {
		for(LayoutSet set: layouts) {
			if(set.mode == LayoutSet.LayoutMode.Mobile) return set;
		}
		
		return null;
	}

	
	/**
	 * Falls back to 2 when no layout is in Mobile mode.
	 */
	public int getMobileType() {
		LayoutSet mobile = getMobileControl();
		if(mobile == null) return 2;
		
		return mobile.orientationCount();
	}
	

	public DeviceState getState() {
		synchronized(stateLock) {
			return state;
		}
	}

	
	public Result getStatus() {
		synchronized(stateLock) {
			return status;
		}
	}

	
	public boolean isRunning() {
		synchronized(stateLock) {
			return running;
		}
	}
	

	public boolean shouldStop() {
		if(getState() == DeviceState.STOP) return true;
		if(worker.isStopped()) return true;
		
		return false;
	}
	

	public void clearFirstRun() {
		firstRun = false;
	}

	
	public void log(String text) {
		logger.add(text);
	}
	

	public void pause() {
		synchronized(stateLock) {
			running = false;
		}
	}
	

	public void resume() {
		synchronized(stateLock) {
			running = true;
		}
	}

	
	/**
	 * Works only from CREATE, so a second call, or a device the constructor already stopped, does
	 * nothing.
	 */
	public void start() {
		if(state == DeviceState.CREATE) {
			setState(DeviceState.CONNECT);
			worker.start();
		}
	}

	
	/**
	 * STOP is set first so setState ignores later changes. Removing the tick task keeps it from
	 * rescheduling, and settings with handle -1 are also disassociated.
	 */
	public void stop() {
		setState(DeviceState.STOP);
		handler.removeCallbacks(tickTask);
		worker.signalStop();
		if(settings.handle == -1) settings.disassociateDevice();
	}
	
	
	/**
	 * Polls every 10 ms until the loop reports it has stopped, and ignores interruptions, so it
	 * blocks until the loop ends.
	 */
	public void stopAndWait() {
		stop();

		while(!worker.isStopped()) {
			try {
				Thread.sleep(10);
			} 
			catch(InterruptedException ignored) {}
		}
	}

	
	/**
	 * When login step or protocol creation fails, the device goes to STOP with an error status.
	 * The worker is still created so stop() and shouldStop() have a loop to call.
	 */
	public Device(ConnectionSettings settings) {
		state = DeviceState.CREATE;
		
		this.settings = settings;
		
		app = AppManager.getInstance();
		database = app.getPrefs();
		
		loginStep = settings.createLoginStep(this);
		protocol = settings.createProtocol(this);
		if(loginStep == null || protocol == null) {
			setStatus(Result.error("Undefined device settings"));
			setState(Device.DeviceState.STOP);
		}
		worker = new DeviceLoop(this);
		
		
		tickTask = new Runnable() {
			@Override
			public void run() {
				// Removes any other pending copy first, so a second post, such as one from a later
				// registration, cannot make the countdown run twice a second.
				handler.removeCallbacks(tickTask);
				
				if(countdown >= 0) {
					countdown -= 1;
					
					if(countdown < 0) stop();
					else resume();
				}
				
				// Reschedules itself every second until the device stops.
				if(getState() != DeviceState.STOP) handler.postDelayed(tickTask, 1000);
			}
		};
	}
	  

	/**
	 * Written by the loop when it enters WAIT_RECONNECT and read by waitReconnect.
	 */
	private long reconnectTime = 0;
	

	public DataSource logger = new DataSource();
	
	/**
	 * Built in a field initializer, so it posts to the looper of the thread that constructs the
	 * Device.
	 */
	public Handler handler = new Handler();
	public Runnable tickTask;
}
