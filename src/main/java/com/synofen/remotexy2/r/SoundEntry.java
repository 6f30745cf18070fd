/*
 * One selectable sound with a kind and a label, taken either from a bundled resource id or from a
 * path string. The unused source is left 0 or null, and SoundPlayer.playEntry tries the resource
 * id first when it is positive.
 */
package com.synofen.remotexy2.r;

import com.synofen.remotexy2.RemoteXyDatabase;

public class SoundEntry {
    public int kind;
    public String label;
    public long id = RemoteXyDatabase.newRowId;
    public int soundResId;
    public String soundPath;

    public SoundEntry(int kind, String label, int soundResId) {
        this.kind = kind;
        this.label = label;
        this.soundResId = soundResId;
        this.soundPath = null;
    }

    public SoundEntry(int kind, String label, String soundPath) {
        this.kind = kind;
        this.label = label;
        this.soundPath = soundPath;
        this.soundResId = 0;
    }
}
