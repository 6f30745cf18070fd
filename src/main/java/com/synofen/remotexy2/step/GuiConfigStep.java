/*
 * Requests the device's GUI configuration and builds its layouts and elements from the reply.
 * execute sends command 0, carrying the password if one is set, for up to four attempts. On a
 * reply it records the working protocol and passes the packet to parseConfig. parseConfig reads
 * the version byte and dispatches to parseLegacyConfig below 17 or parseModernConfig at 17. Both
 * parsers fill a LayoutSet and device.elements via Element.create, or switch the step to
 * NEEDPASSWORD when the board asks for a password.
 */
package com.synofen.remotexy2.step;

import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.SelectorWidget;
import com.synofen.remotexy2.element.ValueWidget;
import com.synofen.remotexy2.device.ControlState;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.LayoutSet;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.device.PanelSize;
import com.synofen.remotexy2.connection.PacketStream;
import com.synofen.remotexy2.r.Result;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class GuiConfigStep extends Step {
	public GuiConfigStep(Device device) {
		super(device);
	}

	// обработка ошибок
	private Result reportError(int readPos) {
		// The message carries the read position that the caller passes in.
		Result r = Result.error("GUI configuration error at " + readPos);
		device.log(r.getMessage());
		return r;
	}

	// разбор пришедшей по каналу связи конфигурации
	private Result parseConfig(PacketCodec dec) {
		// Parsing always starts from the first byte of the payload.
		dec.resetReadPos();

		Short t = dec.readByte();
		if (t==null) return reportError(dec.readPos);

		// fetch config head
		short version = t;
		// Only versions 1 to 17 are accepted; otherwise device.version is left untouched.
		if (version<1 || version>17) {
			device.log("Version of GUI configuration not supported");
			return Result.error("Connection established, but version of GUI configuration is not supported by app. Update the application");
		}
		// This must be set before either parser runs, because each element's parse branches on
		// device.version.
		device.version=version;
		if (device.version>=17) {
			// new format
			Result r = parseModernConfig(dec);
			if (!r.isSuccess()) return r;
		} else {
			// legacy format
			Result r = parseLegacyConfig(dec);
			if (!r.isSuccess()) return r;
		}
		configId = dec.getLastReceived();
		device.log("GUI configuration received");
		// A password request also returns success, so callers must check getState to tell it apart
		// from a full configuration.
		if (getState()==State.NEEDPASSWORD) device.log("RETRY: access password required");
		else {
			device.log(" - version: "+ device.version);
			device.log(" - number of controls: "+ device.elements.size() );
		}
		return Result.success();
	}
	private Result parseLegacyConfig(PacketCodec dec) {
			// фиктивная панель LayoutSet
			LayoutSet layoutSet = new LayoutSet(device);
			device.layouts.add(layoutSet);
			//  fetch panel head
			int panelVersion;
			int orientation=0;
				Short t = dec.readByte();
				if (t==null) return reportError(dec.readPos);
				panelVersion = t;
			// Before version 8 the panel version must be below 16 and is shifted by 8, so 3
			// becomes 11.
			if (device.version<8) { // old board format
				if (16<=panelVersion) return reportError(dec.readPos);
				panelVersion+=8;
			}
			layoutSet.version = panelVersion;
			if (device.version>=5) {
				t = dec.readByte();
				if (t==null) return reportError(dec.readPos);
				short layoutFlags = t;
				// 0 adds a landscape size, 1 a portrait size and 2 both; 3 adds none. Below
				// version 5 the value stays 0.
				orientation = (layoutFlags & 3);
				device.forced = ((layoutFlags & 4)!=0);
			}
			// проверка запроса пароля
			t = dec.peekByte();
			if (t!=null && t==240) {
				setState(State.NEEDPASSWORD);
				return Result.success();
			}
			// добавить настроечные данные контрольной панели
			if (orientation==0 || orientation==2) {		// landscape orientation
				PanelSize panel = PanelSize.defaultLandscape();
				layoutSet.sizes.add(panel);
			}
			if (orientation==1 || orientation==2) {		// portrait orientation
				PanelSize panel = PanelSize.defaultPortrait();
				layoutSet.sizes.add(panel);
			}
			// добавляем первую контрольную панель, как корень контрольных панелей
			ControlState rootPanel = new ControlState(device, 0);
			rootPanel.hasInput = true;
			layoutSet.panels.add(rootPanel);
			// continue reading elements
			while (dec.peekByte()!=null) {
				// fetch wire head, make new wire
				Element w = Element.create(dec, device, layoutSet, rootPanel);
				if (w==null) { reportError(dec.readPos-1); return Result.error("Connection established, but GUI has unknown element. Try update the app"); }
				device.elements.add(w);
			}
			// для селекторов добавить список не использованных контрольных панелей
			for (int idx = 0; idx < device.elements.size(); idx++) {
				if (device.elements.get(idx).getClass() != SelectorWidget.class) continue;
				SelectorWidget selector = (SelectorWidget) device.elements.get(idx);
	
				for (int k = 0; k < layoutSet.panels.size(); k++) {
					ControlState panel = layoutSet.panels.get(k);
					if (!selector.selectedA.contains(panel))
						selector.selectedB.add(panel);
				}
			}
			// сортировка ValueWidget
			if (device.version<8) {	// old board format
				ArrayList<Element> result = new ArrayList<Element>();
				for (int idx = 0; idx < device.elements.size(); idx++) {
					Element w = device.elements.get(idx);
					if (w.getClass() != ValueWidget.class) continue;
					result.add(w);
				}
				for (int idx = 0; idx < device.elements.size(); idx++) {
					Element w = device.elements.get(idx);
					if (w.getClass() == ValueWidget.class) continue;
					result.add(w);
				}
				device.elements = result;
			}
		return Result.success();
	}
	private Result parseModernConfig(PacketCodec dec) {
			// vendor ID
			Integer recodeNumber = dec.readWord();
			if (recodeNumber==null) return reportError(dec.readPos);
			if (recodeNumber>0) device.log( "vendor ID: "+ recodeNumber);
			// marker byte: 240 - request password, 0 - configuration follows
			Short marker = dec.readByte();
			if (marker==null) return reportError(dec.readPos);
			// After the vendor word comes a marker: 240 means a password is required, 0 means the
			// configuration follows, and any other value is an error.
			if (marker==240) {				// password is required
				setState(State.NEEDPASSWORD);
				return Result.success();
			} else if (marker!=0x00) return reportError(dec.readPos);
			short version;
			int vendorId;
				vendorId = recodeNumber;
			// fetch panel head
			{
			// фиктивная панель LayoutSet
			LayoutSet layoutSet = new LayoutSet(device);
			device.layouts.add(layoutSet);
			{
				Short t = dec.readByte();
				if (t==null) return reportError(dec.readPos);
				version = t;
			}
			layoutSet.version = version;
			
			// fetch total controls
			Short totalControls = dec.readByte();
			if (totalControls==null) return reportError(dec.readPos);
			// add a controls settings panel
			for (int idx = 0; idx < totalControls; idx++) {
				PanelSize control = PanelSize.readSize(dec);
				if (control==null) return reportError(dec.readPos);
				layoutSet.sizes.add(control);
			}
			// fetch total panels
			Short totalPanels = dec.readByte();
			if (totalPanels==null) return reportError(dec.readPos);
			// add panel settings
			for (int idx=0;idx<totalPanels;idx++) {
				ControlState panel = new ControlState(device, idx);
				if (!panel.readFlags(dec)) return reportError(dec.readPos);
				layoutSet.panels.add(panel);
			}
			// continue reading elements of all panels
			for (int panelIdx = 0; panelIdx<totalPanels; panelIdx++) {
				// Each panel then carries a word-sized count followed by exactly that many
				// elements, taken in panel order.
				ControlState panel = layoutSet.panels.get(panelIdx);
				// total fetch widgets per panel
				Integer totalWidgets = dec.readWord();
				if (totalWidgets==null) return reportError(dec.readPos);
				// continue reading elements
				for (int i = 0; i<totalWidgets; i++) {
					Element w = Element.create(dec, device, layoutSet, panel);
					if (w==null) { reportError(dec.readPos); return Result.error("Connection established, but GUI has unknown element. Try update the app"); }
					device.elements.add(w);
				}
			}
			}
		return Result.success();
	}
	@Override
	public Result execute(PacketStream s) {
		setState(State.NO);

		// Attempts are numbered 1 to 4.
		for (int i=1;i<=4;i++) { // собственно ретраи
			if (i==1) device.log("Receiving GUI configuration...");
			else device.log("Receiving GUI configuration, try " + i + " ...");
			// переключение v1/v2
			PacketCodec.ProtocolVersion v = device.boardType;
			// тайм-аут ответа
			float timeout = 5.0f;
			// With an unknown board type, attempts 1 and 2 try V2 with a 1-second timeout, attempt
			// 3 tries V1 and attempt 4 tries V2, each with 5 seconds.
			if (v==PacketCodec.ProtocolVersion.UNKNOWN) {
				v = (i==3)?PacketCodec.ProtocolVersion.V1:PacketCodec.ProtocolVersion.V2;
				if (i<=2) timeout = 1.0f;
    		}
			// построить и отправить команду 0
			short command = 0;
			PacketCodec pa;
			String pass = device.password;
			// The password is sent as its UTF-8 bytes plus a zero terminator, so "abc" becomes
			// four bytes; if it has more bytes than MAX_PASSWORD_LENGTH, no attempt is made.
			if (!pass.equals("")) {
				byte[] bytes; try	{ bytes = pass.getBytes("UTF-8"); } catch (UnsupportedEncodingException e) { bytes = pass.getBytes(); }
				if (bytes.length>Device.MAX_PASSWORD_LENGTH) {
					Result r = Result.error("Access password is long");
					device.log(r.getMessage());
					return r;
				}
				pa = new PacketCodec(v);
				for (int j = 0; j < bytes.length; j++) pa.addByte(bytes[j]);
				pa.addByte((short)0);			// завершающий символ пароля всегда 00
			} else {
				pa = new PacketCodec(v);
			}
			// отправить команду 0
			Result r = pa.sendPacket(s, command, device);
			// The codec is released on every exit path after it is built.
			if (!r.isSuccess()) { pa.release(); return r; }
			// принять ответ и прекратить ретраи если ответ получен
			r = pa.receivePacket(s, command, 255, -1, timeout, device);
			if (r.isSuccess()) {
				// boardType is stored only after a reply, so later steps reuse the protocol that
				// worked.
				device.boardType = v;
				r = parseConfig(pa);
				pa.release();
				return r;
			}
			boolean e = r.isCancelled();
			pa.release();
			// Cancellation and a failed stream stop the retries; a timeout on its own moves on to
			// the next attempt.
			if (e) return Result.cancelled();
			// ошибка передачи
			if (!s.getResult().isSuccess()) return s.getResult();
		}
		Result r = Result.error("Board not reply.");
		device.log(r.getMessage());
		return r;
	}
}
