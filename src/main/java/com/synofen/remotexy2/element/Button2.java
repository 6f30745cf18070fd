package com.synofen.remotexy2.element;

import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.r.SoundEntry;
import com.synofen.remotexy2.r.SoundPlayer;
import com.synofen.remotexy2.variable.IntVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.variable.VariableListener;
import com.synofen.remotexy2.widget.ElementPainter;
import com.synofen.remotexy2.widget.Spinner;

/**
 * Element whose int input picks a sound by number, drawn by Spinner; it listens to its own input
 * to replay on change.
 */
public class Button2 extends Element implements VariableListener {
	public boolean oneShot = false;
	public IntVariable input = null;							// input variable

	@Override
	public boolean parse(PacketCodec dec) {
		// read flags
		if (device.version>=17) { Short t = dec.readByte(); if (t==null) return false; flags = (short)t; }
		// parse flags
			// bit 0 - one shot button
		oneShot = ((flags & 1)!=0);

		// read special parameters
		if (!oneShot) {
			// Only non-one-shot buttons carry a colorIndex byte, so the oneShot flag decides how many
			// bytes this element consumes.
			Short t = dec.readByte();
			if (t==null) return false; 
			colorIndex = (short)t;
		}

		input = new IntVariable(device, Variable.Direction.Input);		// create variable
		// Registering as listener makes every change of input call refreshValue.
		input.addListener(this);
		variables.add(input);											// add variable to the list of variables
		player.setVolume(0);
		return true;
	}
	@Override
	public ElementPainter createView(DeviceView parent) {
		return new Spinner(this, parent);
	}

	/* обработчики событий */
	@Override
	public void onInit() {
		// остановить воспроизведение
		player.stop();
	}
	@Override
	public void onStop() {
		player.setVolume(0);
	}
	@Override
	public void onPause() {
		player.setVolume(100);
	}
	@Override
	public void onChanged(Variable v, VariableListener source) {
		if (v==input) refreshValue();
	}
	/* /обработчики событий */

	/** воспроизвести звук */
	public void refreshValue() {
		// Any current sound stops first, so only one sound from this element plays at a time. A
		// value of 0 just leaves it silent.
		player.stop();
		int v = input.asInt();
		if (v!=0) {
			// When the number has no matching sound, entry is null and nothing plays.
			SoundEntry entry = device.app.getSoundList().findSound(v);		// получить мелодию по номеру
			if (entry!=null) player.playEntry(entry,-1);					// воспроизвести
		}
	}
	/**
	 * Created with the element, before parse runs.
	 */
	SoundPlayer player = new SoundPlayer(BaseApplication.getInstance());
}
