/*
 * Catalogue of selectable sounds in titled groups, identified by the integer kind. The first group
 * holds the user's own sounds loaded from the store. Three fixed groups follow: ring tones (kinds
 * 1001–1061), alarms (2001–2035) and animals (3001–3012). findSound searches the groups in list
 * order and returns the first match. Only the user group is changed, and each add or remove goes
 * to both the in-memory list and the store.
 */
package com.synofen.remotexy2.sound;

import android.content.Context;

import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.ResourceIds;
import com.synofen.remotexy2.SoundResources;
import com.synofen.remotexy2.r.SoundEntry;

import java.util.ArrayList;

public class SoundList {

	/**
	 * Persists user sounds: loads them once in the constructor and then receives every add, delete
	 * and save.
	 */
	RemoteXyDatabase store;
	/**
	 * Public and also returned by getGroups as the same live list. The user group is first, so a
	 * user kind equal to a built-in kind shadows it in findSound.
	 */
	public ArrayList<SoundGroup> groups = new ArrayList<> ();
	public SoundGroup userGroup;

	/**
	 * Ordered list of entries under one title. Kinds are expected to be unique within a group,
	 * because lookups return the first match.
	 */
	public class SoundGroup {

		private ArrayList<SoundEntry> sounds = new ArrayList<> ();

		/**
		 * Returns the highest kind plus one, or 1 for an empty group. For example, kinds 1, 2 and
		 * 5 give 6. The scan is linear on every call.
		 */
		public int nextId () {
			int n = 0;
			for (int i = 0; i < sounds.size(); i++) {
				if (sounds.get(i).kind > n) n = sounds.get(i).kind;
			}
			n++;
			return n;
		}

		/**
		 * Returns the first entry with this kind, or null when none has it.
		 */
		public SoundEntry findSound (int  snd_kind) {
			for (int i = 0; i < sounds.size(); i++) {
				if (sounds.get(i).kind == snd_kind) return sounds.get(i);
			}
			return null;
		}

		/**
		 * Keeps the given list itself as the group's storage, so later changes through either
		 * reference are shared.
		 */
		public SoundGroup (String title, ArrayList<SoundEntry> sounds) {
			this.title = title;
			this.sounds = sounds;
		}

		/**
		 * Appends the array's entries in order to the group's own new list. Array order is display
		 * order; in the alarms, for example, 2012 comes right after 2004.
		 */
		public SoundGroup (String title, SoundEntry[] sounds) {
			this.title = title;
			for (int i = 0; i < sounds.length; i++) this.sounds.add(sounds[i]);
		}

		public String title;

		/**
		 * Starts false, and nothing in this class changes it.
		 */
		public boolean readOnly = false;

		public void addSound (SoundEntry sound) {
			sounds.add(sound);
		}

		/**
		 * Returns the live list, not a copy.
		 */
		public ArrayList<SoundEntry> getSounds () {
			return sounds;
		}

		/**
		 * Removes the first equal entry, and does nothing if it is absent.
		 */
		public void removeSound (SoundEntry sound) {
			sounds.remove(sound);
		}

		public int getCount() {
			return sounds.size();
		}
	}

	public ArrayList<SoundGroup> getGroups () {
		return groups;
	}

	/**
	 * Checks the user group first, then the built-in groups. Lookups go by kind only, so the two
	 * entries titled Sonar (1048 and 2029) stay distinct.
	 */
	public SoundEntry findSound (int  snd_kind) {
		for (int i = 0; i < groups.size(); i++) {
			SoundEntry sound = groups.get(i).findSound(snd_kind);
			if (sound != null) return sound;
		}
		return null;
	}

	/**
	 * The user group wraps the list returned by loadUserSounds directly. Group titles come from
	 * string resources, and the built-in entries are fixed here.
	 */
	public SoundList (Context ctx, RemoteXyDatabase store) {
		this.store = store;
		userGroup = new SoundGroup(ctx.getString(ResourceIds.class_soundlist_user_sounds), store.loadUserSounds());
		groups.add(userGroup);
		groups.add(new SoundGroup(ctx.getString(ResourceIds.class_soundlist_ring_tones), new SoundEntry[] {
				new SoundEntry (1001,"Adara", SoundResources.s1001_adara), new SoundEntry (1002,"Aldebaran", SoundResources.s1002_aldebaran),
				new SoundEntry (1003,"Altair", SoundResources.s1003_altair), new SoundEntry (1004,"Alya", SoundResources.s1004_alya),
				new SoundEntry (1005,"Antares", SoundResources.s1005_antares), new SoundEntry (1006,"Antimony", SoundResources.s1006_antimony),
				new SoundEntry (1007,"Argon", SoundResources.s1007_argon), new SoundEntry (1008,"Bellatrix", SoundResources.s1008_bellatrix),
				new SoundEntry (1009,"Beryllium", SoundResources.s1009_beryllium), new SoundEntry (1010,"Betelgeuse", SoundResources.s1010_betelgeuse),
				new SoundEntry (1011,"Canopus", SoundResources.s1011_canopus), new SoundEntry (1012,"Capella", SoundResources.s1012_capella),
				new SoundEntry (1013,"Captians Log", SoundResources.s1013_captians_log), new SoundEntry (1014,"Castor", SoundResources.s1014_castor),
				new SoundEntry (1015,"Ceti Alpha", SoundResources.s1015_ceti_alpha), new SoundEntry (1016,"Cobalt", SoundResources.s1016_cobalt),
				new SoundEntry (1017,"Cricket", SoundResources.s1017_cricket), new SoundEntry (1018,"Deneb", SoundResources.s1018_deneb),
				new SoundEntry (1019,"Doink", SoundResources.s1019_doink), new SoundEntry (1020,"Dont Panic", SoundResources.s1020_dont_panic),
				new SoundEntry (1021,"Drip", SoundResources.s1021_drip), new SoundEntry (1022,"Electra", SoundResources.s1022_electra),
				new SoundEntry (1023,"Fluorine", SoundResources.s1023_fluorine), new SoundEntry (1024,"Fomalhaut", SoundResources.s1024_fomalhaut),
				new SoundEntry (1025,"Helium", SoundResources.s1025_helium), new SoundEntry (1026,"Highwire", SoundResources.s1026_highwire),
				new SoundEntry (1027,"Hojus", SoundResources.s1027_hojus), new SoundEntry (1028,"Iridium", SoundResources.s1028_iridium),
				new SoundEntry (1029,"Krypton", SoundResources.s1029_krypton), new SoundEntry (1030,"Lalande", SoundResources.s1030_lalande),
				new SoundEntry (1031,"Merope", SoundResources.s1031_merope), new SoundEntry (1032,"Mira", SoundResources.s1032_mira),
				new SoundEntry (1033,"Missed", SoundResources.s1033_missed), new SoundEntry (1034,"Moonbeam", SoundResources.s1034_moonbeam),
				new SoundEntry (1035,"Palladium", SoundResources.s1035_palladium), new SoundEntry (1036,"Pixie Dust", SoundResources.s1036_pixie_dust),
				new SoundEntry (1037,"Plastic Pipe", SoundResources.s1037_plastic_pipe), new SoundEntry (1038,"Polaris", SoundResources.s1038_polaris),
				new SoundEntry (1039,"Pollux", SoundResources.s1039_pollux), new SoundEntry (1040,"Proxima", SoundResources.s1040_proxima),
				new SoundEntry (1041,"Radon", SoundResources.s1041_radon), new SoundEntry (1042,"Regulus", SoundResources.s1042_regulus),
				new SoundEntry (1043,"Rubidium", SoundResources.s1043_rubidium), new SoundEntry (1044,"Selenium", SoundResources.s1044_selenium),
				new SoundEntry (1045,"Shaula", SoundResources.s1045_shaula), new SoundEntry (1046,"Sirius", SoundResources.s1046_sirius),
				new SoundEntry (1047,"Sirrah", SoundResources.s1047_sirrah), new SoundEntry (1048,"Sonar", SoundResources.s1048_sonar),
				new SoundEntry (1049,"Space Seed", SoundResources.s1049_space_seed), new SoundEntry (1050,"Spica", SoundResources.s1050_spica),
				new SoundEntry (1051,"Strontium", SoundResources.s1051_strontium), new SoundEntry (1052,"Syrma", SoundResources.s1052_syrma),
				new SoundEntry (1053,"Talitha", SoundResources.s1053_talitha), new SoundEntry (1054,"Tejat", SoundResources.s1054_tejat),
				new SoundEntry (1055,"Thallium", SoundResources.s1055_thallium), new SoundEntry (1056,"Tinkerbell", SoundResources.s1056_tinkerbell),
				new SoundEntry (1057,"Upsilon", SoundResources.s1057_upsilon), new SoundEntry (1058,"Vega", SoundResources.s1058_vega),
				new SoundEntry (1059,"Voila", SoundResources.s1059_voila), new SoundEntry (1060,"Xenon", SoundResources.s1060_xenon),
				new SoundEntry (1061,"Zirconium", SoundResources.s1061_zirconium),
				}));
		groups.add(new SoundGroup(ctx.getString(ResourceIds.class_soundlist_alarms), new SoundEntry[]{
				new SoundEntry (2001,"Alarm 1", SoundResources.s2001_alarm_1), new SoundEntry (2002,"Alarm 2", SoundResources.s2002_alarm_2),
				new SoundEntry (2003,"Beep 1", SoundResources.s2003_beep_1), new SoundEntry (2004,"Beep 2", SoundResources.s2004_beep_2),
				new SoundEntry (2012,"Beep 3", SoundResources.s2012_beep_3), new SoundEntry (2005,"Spaceship alarm 1", SoundResources.s2005_spaceship_alarm_1),
				new SoundEntry (2006,"Spaceship alarm 2", SoundResources.s2006_spaceship_alarm_2), new SoundEntry (2007,"Spaceship alarm 3", SoundResources.s2007_spaceship_alarm_3),
				new SoundEntry (2008,"Spaceship alarm 4", SoundResources.s2008_spaceship_alarm_4), new SoundEntry (2030,"Spaceship alarm 5", SoundResources.s2030_spaceship_alarm_5),
				new SoundEntry (2031,"Spaceship alarm 6", SoundResources.s2031_spaceship_alarm_6), new SoundEntry (2009,"Siren 1", SoundResources.s2009_siren_1),
				new SoundEntry (2010,"Siren 2", SoundResources.s2010_siren_2), new SoundEntry (2011,"Siren 3", SoundResources.s2011_siren_3),
				new SoundEntry (2013,"Car alarm 1", SoundResources.s2013_car_alarm_1), new SoundEntry (2014,"Car alarm 2", SoundResources.s2014_car_alarm_2),
				new SoundEntry (2015,"Car alarm 3", SoundResources.s2015_car_alarm_3), new SoundEntry (2016,"Car beeper", SoundResources.s2016_car_beeper),
				new SoundEntry (2017,"Police siren", SoundResources.s2017_police_siren), new SoundEntry (2018,"Clock beep 1", SoundResources.s2018_clock_beep_1),
				new SoundEntry (2019,"Clock beep 2", SoundResources.s2019_clock_beep_2), new SoundEntry (2020,"Clock beep 3", SoundResources.s2020_clock_beep_3),
				new SoundEntry (2021,"Clock beep 4", SoundResources.s2021_clock_beep_4), new SoundEntry (2022,"Ringing alarm", SoundResources.s2022_ringing_alarm),
				new SoundEntry (2023,"Ringing bell", SoundResources.s2023_ringing_bell), new SoundEntry (2024,"Mechanical clock ring", SoundResources.s2024_mechanical_clock_ring),
				new SoundEntry (2025,"Ship alarm 1", SoundResources.s2025_ship_alarm_1), new SoundEntry (2026,"Ship alarm 2", SoundResources.s2026_ship_alarm_2),
				new SoundEntry (2027,"Ship alarm 3", SoundResources.s2027_ship_alarm_3), new SoundEntry (2028,"Ship alarm 4", SoundResources.s2028_ship_alarm_4),
				new SoundEntry (2029,"Sonar", SoundResources.s2029_sonar), new SoundEntry (2032,"High tone alarm", SoundResources.s2032_high_tone_alarm),
				new SoundEntry (2033,"Buzzer 1", SoundResources.s2033_buzzer_1), new SoundEntry (2034,"Buzzer 2", SoundResources.s2034_buzzer_2),
				new SoundEntry (2035,"Buzzer 3", SoundResources.s2035_buzzer_3),
				}));
		groups.add(new SoundGroup(ctx.getString(ResourceIds.class_soundlist_animals), new SoundEntry[] {
				new SoundEntry (3001,"Cat 1", SoundResources.s3001_cat_1), new SoundEntry (3002,"Cat 2", SoundResources.s3002_cat_2),
				new SoundEntry (3003,"Cat 3", SoundResources.s3003_cat_3), new SoundEntry (3004,"Cat 4", SoundResources.s3004_cat_4),
				new SoundEntry (3005,"Cock", SoundResources.s3005_cock), new SoundEntry (3006,"Dog 1", SoundResources.s3006_dog_1),
				new SoundEntry (3007,"Dog 2", SoundResources.s3007_dog_2), new SoundEntry (3008,"Goat", SoundResources.s3008_goat),
				new SoundEntry (3009,"Horse", SoundResources.s3009_horse), new SoundEntry (3010,"Lion", SoundResources.s3010_lion),
				new SoundEntry (3011,"Pig", SoundResources.s3011_pig), new SoundEntry (3012,"Wolf", SoundResources.s3012_wolf)
		}));
	}

	/**
	 * Removes the entry from the user group's list, then asks the store to delete it. Built-in
	 * entries are not in that list, so the list is left unchanged for them.
	 */
	public void removeSound (SoundEntry sound) {
		userGroup.removeSound(sound);
		store.deleteUserSound(sound);
	}

	public void addUserSound (String title, String filename) {
		// The id is computed before saving, so the stored entry and the listed one carry the same
		// kind.
		SoundEntry sound = new SoundEntry (userGroup.nextId(), title, filename);
		store.saveUserSound(sound);
		userGroup.addSound(sound);
	}

	/**
	 * Looks only at the user group, so a built-in entry always gives false.
	 */
	public boolean containsSound (SoundEntry sound) {
		return userGroup.getSounds().contains(sound);
	}

	/**
	 * Writes the entry's current fields to the store without touching any group list.
	 */
	public void saveSound (SoundEntry sound) {
		store.saveUserSound(sound);
	}
}
