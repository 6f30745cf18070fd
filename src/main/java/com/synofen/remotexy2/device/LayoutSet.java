/*
 * Holds a layout's panel sizes and panel states and controls which panels are shown.
 * `refreshStates` recomputes visibility from each panel's output connector or input flag, while
 * `applyVisibility` shows one list and hides another.
 */
package com.synofen.remotexy2.device;

import com.synofen.remotexy2.r.DeviceInfo;

import java.util.ArrayList;

public class LayoutSet {
	public static enum LayoutMode {
		Mobile, Vidget
	}

	public LayoutMode mode = LayoutMode.Mobile;
	public int version = 0;

	public ArrayList<PanelSize> sizes = new ArrayList<PanelSize>();
	public ArrayList<ControlState> panels = new ArrayList<ControlState>();

	/**
	 * Any size not reported as LANDSCAPE counts as portrait. Both kinds give 2, portrait only
	 * gives 1, and an empty list gives 0.
	 */
	public int orientationCount() {
		boolean foundPortrait = false, foundLandscape = false;
		for (PanelSize s : sizes) {
			if (s.getOrientation() == DeviceInfo.Orientation.LANDSCAPE) {
				foundLandscape = true;
			} else {
				foundPortrait = true;
			}
		}
		
		if (foundPortrait && foundLandscape) {
			return 2;
		} else if (foundPortrait) {
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns the first state whose `index` equals `id`, or null when none does.
	 */
	public ControlState findPanel(int id) {
		for (ControlState panel : panels) {
			if (panel.index == id) {
				return panel;
			}
		}
		return null;
	}

	/**
	 * The `panels` parameter hides the field. A state in both lists ends up hidden because the
	 * second loop runs last.
	 */
	public void applyVisibility(ArrayList<ControlState> panels,
			ArrayList<ControlState> cells) {
		for (ControlState panel : panels) {
			panel.setVisible(true);
		}
		for (ControlState panel : cells) {
			panel.setVisible(false);
		}
	}

	public LayoutSet(Device device) {
	}

	public void refreshStates() {
		for (ControlState s : panels) {
			boolean visible = false;
			if (s.followsOutput) {
				// A following panel without a connector is skipped and keeps its current
				// visibility.
				if (s.outputConnector == null) continue;
				visible = s.outputConnector.asBoolean();
			} else {
				visible = s.hasInput;
			}
			s.setVisible(visible);
		}
	}
}
