/*
 * Holds one settings profile as a set of nullable fields, where null means the setting is not part
 * of the profile. The string constructor reads an underscore-separated record by position, and
 * toString writes the same positions back in the same order. merge overlays the non-null fields of
 * another profile onto this one. The two-profile constructor is built on merge, so the second
 * argument wins wherever both profiles set a value. After a merge, array fields are shared by
 * reference between the profiles rather than copied.
 */
package app.core;

import java.nio.charset.StandardCharsets;

public final class KernelProfile {
	
	/**
	 * Brightness bounds exposed as constants; nothing in this class clamps the brightness field to
	 * them.
	 */
	public static final int BRIGHTNESS_MIN = 15;
	public static final int BRIGHTNESS_MAX = 255;
	
	/**
	 * Whole-CPU scalar values. Null leaves a value untouched in merge and becomes an empty segment
	 * in toString.
	 */
	public String cpu_governor = null;
	public Integer cpu_min_frequency = null;
	public Integer cpu_max_frequency = null;
	
	/**
	 * Per-index arrays, each parsed from one record segment by DateFormats or DrawableUtils
	 * helpers and written back through the matching DrawableUtils format helper.
	 */
	public Integer[] cpu_online = null;
	public String[] cpu_governors = null;
	public Integer[] cpu_min_frequencies = null;
	public Integer[] cpu_max_frequencies = null;
	/**
	 * Each entry is text that was Base64-decoded on read, and toString re-encodes it with line
	 * breaks. An entry that failed to decode is held as an empty string.
	 */
	public String[] gpu_configs = null;
	/**
	 * When parsed, every row has the width of the first row. Cells come from '-'-separated
	 * integers and rows from '+'-separated groups.
	 */
	public int[][] cpu_frequency_table = null;
	
	public String thermals = null;
	
	/**
	 * Plain int values joined with '+'. A part that does not parse is stored as 0, not null.
	 */
	public int[] mp_config = null;
	
	public String tcp_congestion = null;
	public String[] gammas = null;
	public Integer[] entropy = null;
	public Integer[] sd_read_cache_size = null;
	public String[] sd_io_scheduler = null;
	public String memory_autokill_limits = null;
	
	/**
	 * Integer states and levels; merge and isEmpty look only at whether each one is null.
	 */
	public Integer fsync_state = null;
	public Integer fast_charge_state = null;
	public Integer intelli_state = null;
	public Integer s2w_state = null;
	public Integer s2s_state = null;
	public Integer dt2w_state = null;
	public Integer blx_state = null;
	public Integer brightness = null;
	public Integer screen_timeout = null;
	public Boolean stay_awake = null;
	public Boolean network_check = null;
	public Integer network_delay = null;
	
	/**
	 * Toggles that toString writes as true or false, or as an empty segment when null.
	 */
	public Boolean airplane = null;
	public Boolean wifi = null;
	public Boolean wifi_ap = null;
	public Boolean bt = null;
	public Boolean bt_ap = null;
	public Boolean bt_disco = null;
	public Boolean adb = null;
	public Boolean nfc = null;
	public Integer ringer = null;
	public Boolean vibrate = null;
	public Boolean adb_wifi = null;
	public Boolean usb_ap = null;
	public Boolean bg_data = null;
	public Boolean mobile_data = null;
	public Boolean auto_sync = null;
	public Boolean loc_gps = null;
	public String[] sound = null;
	
	/**
	 * The volume levels fill the last six record positions, 46 to 51. They are written in the
	 * order system, media, notification, alarm, ringer, voice, which differs from the declaration
	 * order here.
	 */
	public Integer volume_system = null;
	public Integer volume_notification = null;
	public Integer volume_media = null;
	public Integer volume_alarm = null;
	public Integer volume_ringer = null;
	public Integer volume_voice = null;


	/**
	 * Starts with every field null, then merges profile_a and then profile_b, so a value set in
	 * profile_b replaces one from profile_a. Neither argument may be null, because merge reads its
	 * fields directly.
	 */
	public KernelProfile(KernelProfile profile_a, KernelProfile profile_b) {
		merge(profile_a);
		merge(profile_b);
	}

	/**
	 * A null string, or one that splits into 35 or fewer segments, leaves every field null.
	 * Otherwise each empty segment leaves its field null, so a record can leave out any setting by
	 * keeping its slot empty.
	 */
	public KernelProfile(String setting_string) {
		if(setting_string != null) {
			// The segment positions read below must stay in step with the append order in
			// toString, or values land in the wrong fields.
			String[] settings = AppHelper.splitString(setting_string, '_');
			
			// Positions 0 to 35 are required together. Positions 36 and 37 are each optional.
			// Positions 38 to 45 are read only when at least 46 segments exist, and 46 to 51 only
			// when at least 52 exist.
			if(settings.length > 35) {
				int i = 0;
				int j = 0;
				String[] array_string = null;
				String[] dash_array = null;
				
				// String segments such as this one are stored exactly as given.
				if(settings[0].length() != 0) {
					cpu_governor = settings[0];
				}
				// Position 1 holds the maximum and position 2 the minimum, the same order toString
				// writes them in.
				if(settings[1].length() != 0) {
					cpu_max_frequency = DateFormats.parseInteger(settings[1]);
				}
				if(settings[2].length() != 0) {
					cpu_min_frequency = DateFormats.parseInteger(settings[2]);
				}
				if(settings[3].length() != 0) {
					cpu_online = DateFormats.parseIntegerArray(settings[3]);
				}
				if(settings[4].length() != 0) {
					cpu_governors = DrawableUtils.parseStringArray(settings[4]);
					// Empty per-index entries are turned into null so that a blank slot reads as
					// not set, the same as a missing one.
					if(cpu_governors != null) {
						for(i = 0; i < cpu_governors.length; i++) {
							String string = cpu_governors[i];
							if(string != null) {
								if(string.length() == 0) {
									cpu_governors[i] = null;
								}
							}
						}
					}
				}
				if(settings[5].length() != 0) {
					cpu_max_frequencies = DateFormats.parseIntegerArray(settings[5]);
				}
				if(settings[6].length() != 0) {
					cpu_min_frequencies = DateFormats.parseIntegerArray(settings[6]);
				}
				if(settings[7].length() != 0) {
					array_string = AppHelper.splitString(settings[7], '+');
					// A segment that holds only an empty part or the literal text null means no
					// configs at all, and gpu_configs stays null.
					if(array_string.length == 1 && (array_string[0] == null || array_string[0].length() == 0 || array_string[0].equals("null"))) {
						array_string = null;
					} else {
						for(i = 0; i < array_string.length; i++) {
							try {
								// Each part is Base64-decoded and turned into text with the
								// platform default charset, matching getBytes() in toString. Any
								// exception makes only that entry an empty string and does not
								// stop the rest of the parse.
								array_string[i] = new String(CommonUtils.decodeBase64(array_string[i]));
							} catch(Exception exception) {
								array_string[i] = "";
							}
						}
					}
					gpu_configs = array_string;
				}
				if(settings[8].length() != 0) {
					array_string = AppHelper.splitString(settings[8], '+');
					// Every row gets the length of the first row
					int[][] table = null;
					// For example, 100-200+300-400 gives {{100,200},{300,400}}. With 100-200+300
					// the second row becomes {300,0}, because rows keep the first row's width and
					// missing cells stay 0.
					for(i = 0; i < array_string.length; i++) {
						dash_array = AppHelper.splitString(array_string[i], '-');
						if(table == null) {
							table = new int[array_string.length][dash_array.length];
						}
						for(j = 0; j < dash_array.length; j++) {
							Integer integer = DateFormats.parseInteger(dash_array[j]);
							// A cell that does not parse keeps the array default of 0.
							if(integer != null) {
								table[i][j] = integer;
							}
						}
					}
					cpu_frequency_table = table;
				}
				if(settings[9].length() != 0) {
					thermals = settings[9];
				}
				if(settings[10].length() != 0) {
					array_string = AppHelper.splitString(settings[10], '+');
					// For example, 1+x+2 gives [1,0,2], because the part that does not parse keeps
					// the default 0.
					mp_config = new int[array_string.length];
					for(i = 0; i < array_string.length; i++) {
						Integer integer = DateFormats.parseInteger(array_string[i]);
						if(integer != null) {
							mp_config[i] = integer;
						}
					}
				}
				if(settings[11].length() != 0) {
					tcp_congestion = settings[11];
				}
				if(settings[12].length() != 0) {
					gammas = DrawableUtils.parseStringArray(settings[12]);
				}
				if(settings[13].length() != 0) {
					entropy = DateFormats.parseIntegerArray(settings[13]);
				}
				if(settings[14].length() != 0) {
					sd_read_cache_size = DateFormats.parseIntegerArray(settings[14]);
				}
				if(settings[15].length() != 0) {
					sd_io_scheduler = DrawableUtils.parseStringArray(settings[15]);
				}
				if(settings[16].length() != 0) {
					memory_autokill_limits = settings[16];
				}
				if(settings[17].length() != 0) {
					fsync_state = DateFormats.parseInteger(settings[17]);
				}
				if(settings[18].length() != 0) {
					fast_charge_state = DateFormats.parseInteger(settings[18]);
				}
				if(settings[19].length() != 0) {
					s2w_state = DateFormats.parseInteger(settings[19]);
				}
				if(settings[20].length() != 0) {
					brightness = DateFormats.parseInteger(settings[20]);
				}
				if(settings[21].length() != 0) {
					wifi = DateFormats.parseBoolean(settings[21]);
				}
				if(settings[22].length() != 0) {
					wifi_ap = DateFormats.parseBoolean(settings[22]);
				}
				if(settings[23].length() != 0) {
					bt = DateFormats.parseBoolean(settings[23]);
				}
				if(settings[24].length() != 0) {
					bt_ap = DateFormats.parseBoolean(settings[24]);
				}
				if(settings[25].length() != 0) {
					bt_disco = DateFormats.parseBoolean(settings[25]);
				}
				if(settings[26].length() != 0) {
					adb = DateFormats.parseBoolean(settings[26]);
				}
				if(settings[27].length() != 0) {
					nfc = DateFormats.parseBoolean(settings[27]);
				}
				if(settings[28].length() != 0) {
					ringer = DateFormats.parseInteger(settings[28]);
				}
				if(settings[29].length() != 0) {
					vibrate = DateFormats.parseBoolean(settings[29]);
				}
				if(settings[30].length() != 0) {
					adb_wifi = DateFormats.parseBoolean(settings[30]);
				}
				if(settings[31].length() != 0) {
					usb_ap = DateFormats.parseBoolean(settings[31]);
				}
				if(settings[32].length() != 0) {
					bg_data = DateFormats.parseBoolean(settings[32]);
				}
				if(settings[33].length() != 0) {
					mobile_data = DateFormats.parseBoolean(settings[33]);
				}
				if(settings[34].length() != 0) {
					auto_sync = DateFormats.parseBoolean(settings[34]);
				}
				if(settings[35].length() != 0) {
					loc_gps = DateFormats.parseBoolean(settings[35]);
				}
				// In shorter records these two positions may be absent, and the fields then stay
				// null.
				if(settings.length > 36) {
					if(settings[36].length() != 0) {
						airplane = DateFormats.parseBoolean(settings[36]);
					}
				}
				if(settings.length > 37) {
					if(settings[37].length() != 0) {
						network_check = DateFormats.parseBoolean(settings[37]);
					}
				}
				// The guard checks for the last index of the group, 45, so records of 38 to 45
				// segments skip all of positions 38 to 45.
				if(settings.length > 45) {
					if(settings[38].length() != 0) {
						screen_timeout = DateFormats.parseInteger(settings[38]);
					}
					if(settings[39].length() != 0) {
						stay_awake = DateFormats.parseBoolean(settings[39]);
					}
					if(settings[40].length() != 0) {
						blx_state = DateFormats.parseInteger(settings[40]);
					}
					if(settings[41].length() != 0) {
						dt2w_state = DateFormats.parseInteger(settings[41]);
					}
					if(settings[42].length() != 0) {
						sound = DrawableUtils.parseStringArray(settings[42]);
					}
					if(settings[43].length() != 0) {
						intelli_state = DateFormats.parseInteger(settings[43]);
					}
					if(settings[44].length() != 0) {
						s2s_state = DateFormats.parseInteger(settings[44]);
					}
					if(settings[45].length() != 0) {
						network_delay = DateFormats.parseInteger(settings[45]);
					}
					// Volumes are read only from full 52-segment records, the length toString
					// produces.
					if(settings.length > 51) {
						if(settings[46].length() != 0) {
							volume_system = DateFormats.parseInteger(settings[46]);
						}
						if(settings[47].length() != 0) {
							volume_media = DateFormats.parseInteger(settings[47]);
						}
						if(settings[48].length() != 0) {
							volume_notification = DateFormats.parseInteger(settings[48]);
						}
						if(settings[49].length() != 0) {
							volume_alarm = DateFormats.parseInteger(settings[49]);
						}
						if(settings[50].length() != 0) {
							volume_ringer = DateFormats.parseInteger(settings[50]);
						}
						if(settings[51].length() != 0) {
							volume_voice = DateFormats.parseInteger(settings[51]);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns false at the first non-null field among those tested below and true only if all of
	 * them are null. For example, a profile built from a null string returns true.
	 */
	public final boolean isEmpty() {
		if(cpu_governor != null) {
			return false;
		}
		if(cpu_governors != null) {
			return false;
		}
		if(cpu_min_frequency != null) {
			return false;
		}
		if(cpu_max_frequency != null) {
			return false;
		}
		if(cpu_max_frequencies != null) {
			return false;
		}
		if(cpu_online != null) {
			return false;
		}
		if(gpu_configs != null) {
			return false;
		}
		if(cpu_frequency_table != null) {
			return false;
		}
		if(thermals != null) {
			return false;
		}
		if(mp_config != null) {
			return false;
		}
		if(tcp_congestion != null) {
			return false;
		}
		if(gammas != null) {
			return false;
		}
		if(entropy != null) {
			return false;
		}
		if(sd_read_cache_size != null) {
			return false;
		}
		if(sd_io_scheduler != null) {
			return false;
		}
		if(memory_autokill_limits != null) {
			return false;
		}
		if(fsync_state != null) {
			return false;
		}
		if(fast_charge_state != null) {
			return false;
		}
		if(intelli_state != null) {
			return false;
		}
		if(s2w_state != null) {
			return false;
		}
		if(s2s_state != null) {
			return false;
		}
		if(dt2w_state != null) {
			return false;
		}
		if(blx_state != null) {
			return false;
		}
		if(brightness != null) {
			return false;
		}
		if(airplane != null) {
			return false;
		}
		if(wifi != null) {
			return false;
		}
		if(wifi_ap != null) {
			return false;
		}
		if(bt != null) {
			return false;
		}
		if(bt_ap != null) {
			return false;
		}
		if(bt_disco != null) {
			return false;
		}
		if(adb != null) {
			return false;
		}
		if(nfc != null) {
			return false;
		}
		if(ringer != null) {
			return false;
		}
		if(volume_media != null) {
			return false;
		}
		if(volume_notification != null) {
			return false;
		}
		if(volume_voice != null) {
			return false;
		}
		if(volume_alarm != null) {
			return false;
		}
		if(volume_ringer != null) {
			return false;
		}
		if(volume_system != null) {
			return false;
		}
		if(vibrate != null) {
			return false;
		}
		if(adb_wifi != null) {
			return false;
		}
		if(usb_ap != null) {
			return false;
		}
		if(bg_data != null) {
			return false;
		}
		if(mobile_data != null) {
			return false;
		}
		if(auto_sync != null) {
			return false;
		}
		if(loc_gps != null) {
			return false;
		}
		if(screen_timeout != null) {
			return false;
		}
		if(stay_awake != null) {
			return false;
		}
		if(sound != null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Each non-null field of profile replaces this profile's value, and a null field never clears
	 * a value already set. Arrays are assigned by reference, so a later change to an element shows
	 * up in both profiles. profile must not be null.
	 */
	public final void merge(KernelProfile profile) {
		if(profile.cpu_governor != null) {
			cpu_governor = profile.cpu_governor;
		}
		if(profile.cpu_max_frequency != null) {
			cpu_max_frequency = profile.cpu_max_frequency;
		}
		if(profile.cpu_min_frequency != null) {
			cpu_min_frequency = profile.cpu_min_frequency;
		}
		if(profile.cpu_online != null) {
			cpu_online = profile.cpu_online;
		}
		if(profile.cpu_governors != null) {
			cpu_governors = profile.cpu_governors;
		}
		if(profile.cpu_max_frequencies != null) {
			cpu_max_frequencies = profile.cpu_max_frequencies;
		}
		if(profile.cpu_min_frequencies != null) {
			cpu_min_frequencies = profile.cpu_min_frequencies;
		}
		if(profile.gpu_configs != null) {
			gpu_configs = profile.gpu_configs;
		}
		if(profile.cpu_frequency_table != null) {
			cpu_frequency_table = profile.cpu_frequency_table;
		}
		if(profile.thermals != null) {
			thermals = profile.thermals;
		}
		if(profile.mp_config != null) {
			mp_config = profile.mp_config;
		}
		if(profile.tcp_congestion != null) {
			tcp_congestion = profile.tcp_congestion;
		}
		if(profile.gammas != null) {
			gammas = profile.gammas;
		}
		if(profile.entropy != null) {
			entropy = profile.entropy;
		}
		if(profile.sd_read_cache_size != null) {
			sd_read_cache_size = profile.sd_read_cache_size;
		}
		if(profile.sd_io_scheduler != null) {
			sd_io_scheduler = profile.sd_io_scheduler;
		}
		if(profile.memory_autokill_limits != null) {
			memory_autokill_limits = profile.memory_autokill_limits;
		}
		if(profile.fsync_state != null) {
			fsync_state = profile.fsync_state;
		}
		if(profile.fast_charge_state != null) {
			fast_charge_state = profile.fast_charge_state;
		}
		if(profile.intelli_state != null) {
			intelli_state = profile.intelli_state;
		}
		if(profile.s2w_state != null) {
			s2w_state = profile.s2w_state;
		}
		if(profile.s2s_state != null) {
			s2s_state = profile.s2s_state;
		}
		if(profile.dt2w_state != null) {
			dt2w_state = profile.dt2w_state;
		}
		if(profile.blx_state != null) {
			blx_state = profile.blx_state;
		}
		if(profile.brightness != null) {
			brightness = profile.brightness;
		}
		if(profile.wifi != null) {
			wifi = profile.wifi;
		}
		if(profile.wifi_ap != null) {
			wifi_ap = profile.wifi_ap;
		}
		if(profile.bt != null) {
			bt = profile.bt;
		}
		if(profile.bt_ap != null) {
			bt_ap = profile.bt_ap;
		}
		if(profile.bt_disco != null) {
			bt_disco = profile.bt_disco;
		}
		if(profile.adb != null) {
			adb = profile.adb;
		}
		if(profile.nfc != null) {
			nfc = profile.nfc;
		}
		if(profile.ringer != null) {
			ringer = profile.ringer;
		}
		if(profile.volume_voice != null) {
			volume_voice = profile.volume_voice;
		}
		if(profile.volume_system != null) {
			volume_system = profile.volume_system;
		}
		if(profile.volume_ringer != null) {
			volume_ringer = profile.volume_ringer;
		}
		if(profile.volume_alarm != null) {
			volume_alarm = profile.volume_alarm;
		}
		if(profile.volume_notification != null) {
			volume_notification = profile.volume_notification;
		}
		if(profile.volume_media != null) {
			volume_media = profile.volume_media;
		}
		if(profile.vibrate != null) {
			vibrate = profile.vibrate;
		}
		if(profile.adb_wifi != null) {
			adb_wifi = profile.adb_wifi;
		}
		if(profile.usb_ap != null) {
			usb_ap = profile.usb_ap;
		}
		if(profile.bg_data != null) {
			bg_data = profile.bg_data;
		}
		if(profile.mobile_data != null) {
			mobile_data = profile.mobile_data;
		}
		if(profile.auto_sync != null) {
			auto_sync = profile.auto_sync;
		}
		if(profile.loc_gps != null) {
			loc_gps = profile.loc_gps;
		}
		if(profile.airplane != null) {
			airplane = profile.airplane;
		}
		if(profile.screen_timeout != null) {
			screen_timeout = profile.screen_timeout;
		}
		if(profile.stay_awake != null) {
			stay_awake = profile.stay_awake;
		}
		if(profile.network_check != null) {
			network_check = profile.network_check;
		}
		if(profile.network_delay != null) {
			network_delay = profile.network_delay;
		}
		if(profile.sound != null) {
			sound = profile.sound;
		}
	}

	/**
	 * Writes all 52 positions in the order the string constructor reads them. A '_' follows every
	 * field except the last, and each null field becomes an empty segment, so an all-null profile
	 * becomes 51 underscores.
	 */
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		if(cpu_governor != null) {
			builder.append(cpu_governor);
		}
		builder.append('_');
		if(cpu_max_frequency != null) {
			builder.append(cpu_max_frequency);
		}
		builder.append('_');
		if(cpu_min_frequency != null) {
			builder.append(cpu_min_frequency);
		}
		builder.append('_');
		if(cpu_online != null) {
			builder.append(DrawableUtils.formatIntegerArray(cpu_online));
		}
		builder.append('_');
		if(cpu_governors != null) {
			builder.append(DrawableUtils.formatStringArray(cpu_governors));
		}
		builder.append('_');
		if(cpu_max_frequencies != null) {
			builder.append(DrawableUtils.formatIntegerArray(cpu_max_frequencies));
		}
		builder.append('_');
		if(cpu_min_frequencies != null) {
			builder.append(DrawableUtils.formatIntegerArray(cpu_min_frequencies));
		}
		builder.append('_');
		// Encoded entries are joined with '+'. A null entry writes nothing but keeps its
		// separators, so its slot stays empty.
		if(gpu_configs != null) {
			StringBuilder string_builder = new StringBuilder();
			for(int i = 0; i < gpu_configs.length; i++) {
				if(gpu_configs[i] != null) {
					// Base64 with a line break after every 19 groups (76 characters)
					byte[] encode = gpu_configs[i].getBytes();
					byte[] encodeTable = Base64Coder.encodeTable;
					// The output size is 4 characters for each started 3-byte group, plus one
					// newline for each started 57-byte block. For example, 4 bytes give 8 + 1 = 9
					// and 58 bytes give 80 + 2 = 82.
					int rem = encode.length % 3;
					int o = ((encode.length / 3) * 4) + ((rem > 0) ? 4 : 0);
					final byte[] dst = new byte[o + ((encode.length > 0) ? ((encode.length - 1) / 57 + 1) : 0)];
					int newlineLimit = 19;
					int groupsLeft = newlineLimit;
					int x = 0;
					int saveOp = 0;
					// Each whole 3-byte group is packed into 24 bits and split into four 6-bit
					// indexes into encodeTable, most significant first. A newline follows every 19
					// groups.
					for (x = 0; x + 3 <= encode.length; x += 3) {
					    final int bits = (encode[x] & 0xFF) << 16
					            | (encode[x + 1] & 0xFF) << 8
					            | (encode[x + 2] & 0xFF);
					    dst[saveOp++] = encodeTable[bits >> 18 & 63];
					    dst[saveOp++] = encodeTable[bits >> 12 & 63];
					    dst[saveOp++] = encodeTable[bits >> 6 & 63];
					    dst[saveOp++] = encodeTable[bits & 63];
					    if (--groupsLeft == 0) {
					        dst[saveOp++] = '\n';
					        groupsLeft = newlineLimit;
					    }
					}

					// One leftover byte is shifted left 4 to fill two 6-bit indexes, then padded
					// with two '='. Example: 4 bytes run one loop group and leave x = 3 = length -
					// 1, so 4 + 4 characters and a newline fill all 9 slots.
					if (x == encode.length - 1) {

					    final int bits = (encode[x] & 0xFF) << 4;
					    dst[saveOp++] = encodeTable[bits >> 6 & 63];
					    dst[saveOp++] = encodeTable[bits & 63];
					    dst[saveOp++] = '=';
					    dst[saveOp++] = '=';
					    dst[saveOp++] = '\n';

					} else if (x == encode.length - 2) {

					    // Two leftover bytes give 16 bits, which are shifted left 2 to form three
					    // 6-bit indexes and one '=' pad.
					    final int bits = (encode[x] & 0xFF) << 10
					            | (encode[x + 1] & 0xFF) << 2;
					    dst[saveOp++] = encodeTable[bits >> 12 & 63];
					    dst[saveOp++] = encodeTable[bits >> 6 & 63];
					    dst[saveOp++] = encodeTable[bits & 63];
					    dst[saveOp++] = '=';
					    dst[saveOp++] = '\n';
					} else if (saveOp > 0 && groupsLeft != newlineLimit) {
					    // With no leftover bytes, this ends the last partial line unless the loop
					    // has just written a newline at a 19-group boundary. So every non-empty
					    // input ends in exactly one newline, and empty input yields an empty
					    // string.
					    dst[saveOp++] = '\n';
					}
					// dst holds only ASCII bytes, so decoding it as US-ASCII gives the characters
					// unchanged.
					string_builder.append(new String(dst, StandardCharsets.US_ASCII));
				}
				if(i < gpu_configs.length - 1) {
					string_builder.append('+');
				}
			}
			builder.append(string_builder.toString());
		}
		builder.append('_');
		if(cpu_frequency_table != null) {
			StringBuilder string_builder = new StringBuilder();
			int i;
			int j;
			// Rows are joined by '+' and cells by '-', the layout the constructor splits. A table
			// with no rows writes an empty segment, which reads back as null.
			for(i = 0; i < cpu_frequency_table.length; i++) {
				for(j = 0; j < cpu_frequency_table[i].length; j++) {
					string_builder.append(cpu_frequency_table[i][j]);
					if(j < cpu_frequency_table[i].length - 1) {
						string_builder.append('-');
					}
				}
				if(i < cpu_frequency_table.length - 1) {
					string_builder.append('+');
				}
			}
			builder.append(string_builder.toString());
		}
		builder.append('_');
		if(thermals != null) {
			builder.append(thermals);
		}
		builder.append('_');
		if(mp_config != null) {
			StringBuilder string_builder = new StringBuilder();
			// Values are joined with '+', and a zero written here reads back as zero.
			for(int i = 0; i < mp_config.length; i++) {
				string_builder.append(mp_config[i]);
				if(i < mp_config.length - 1) {
					string_builder.append('+');
				}
			}
			builder.append(string_builder.toString());
		}
		builder.append('_');
		if(tcp_congestion != null) {
			builder.append(tcp_congestion);
		}
		builder.append('_');
		if(gammas != null) {
			builder.append(DrawableUtils.formatStringArray(gammas));
		}
		builder.append('_');
		if(entropy != null) {
			builder.append(DrawableUtils.formatIntegerArray(entropy));
		}
		builder.append('_');
		if(sd_read_cache_size != null) {
			builder.append(DrawableUtils.formatIntegerArray(sd_read_cache_size));
		}
		builder.append('_');
		if(sd_io_scheduler != null) {
			builder.append(DrawableUtils.formatStringArray(sd_io_scheduler));
		}
		builder.append('_');
		if(memory_autokill_limits != null) {
			builder.append(memory_autokill_limits);
		}
		builder.append('_');
		if(fsync_state != null) {
			builder.append(fsync_state);
		}
		builder.append('_');
		if(fast_charge_state != null) {
			builder.append(fast_charge_state);
		}
		builder.append('_');
		if(s2w_state != null) {
			builder.append(s2w_state);
		}
		builder.append('_');
		if(brightness != null) {
			builder.append(brightness);
		}
		builder.append('_');
		// Boolean fields are appended as the words true or false.
		if(wifi != null) {
			builder.append(wifi);
		}
		builder.append('_');
		if(wifi_ap != null) {
			builder.append(wifi_ap);
		}
		builder.append('_');
		if(bt != null) {
			builder.append(bt);
		}
		builder.append('_');
		if(bt_ap != null) {
			builder.append(bt_ap);
		}
		builder.append('_');
		if(bt_disco != null) {
			builder.append(bt_disco);
		}
		builder.append('_');
		if(adb != null) {
			builder.append(adb);
		}
		builder.append('_');
		if(nfc != null) {
			builder.append(nfc);
		}
		builder.append('_');
		if(ringer != null) {
			builder.append(ringer);
		}
		builder.append('_');
		if(vibrate != null) {
			builder.append(vibrate);
		}
		builder.append('_');
		if(adb_wifi != null) {
			builder.append(adb_wifi);
		}
		builder.append('_');
		if(usb_ap != null) {
			builder.append(usb_ap);
		}
		builder.append('_');
		if(bg_data != null) {
			builder.append(bg_data);
		}
		builder.append('_');
		if(mobile_data != null) {
			builder.append(mobile_data);
		}
		builder.append('_');
		if(auto_sync != null) {
			builder.append(auto_sync);
		}
		builder.append('_');
		if(loc_gps != null) {
			builder.append(loc_gps);
		}
		builder.append('_');
		// From position 36 onward the order follows the constructor's length-guarded groups, so
		// older short records still line up with these positions.
		if(airplane != null) {
			builder.append(airplane);
		}
		builder.append('_');
		if(network_check != null) {
			builder.append(network_check);
		}
		builder.append('_');
		if(screen_timeout != null) {
			builder.append(screen_timeout);
		}
		builder.append('_');
		if(stay_awake != null) {
			builder.append(stay_awake);
		}
		builder.append('_');
		if(blx_state != null) {
			builder.append(blx_state);
		}
		builder.append('_');
		if(dt2w_state != null) {
			builder.append(dt2w_state);
		}
		builder.append('_');
		if(sound != null) {
			builder.append(DrawableUtils.formatStringArray(sound));
		}
		builder.append('_');
		if(intelli_state != null) {
			builder.append(intelli_state);
		}
		builder.append('_');
		if(s2s_state != null) {
			builder.append(s2s_state);
		}
		builder.append('_');
		if(network_delay != null) {
			builder.append(network_delay);
		}
		builder.append('_');
		// Volumes are written as system, media, notification, alarm, ringer, voice, the same order
		// the constructor reads positions 46 to 51.
		if(volume_system != null) {
			builder.append(volume_system);
		}
		builder.append('_');
		if(volume_media != null) {
			builder.append(volume_media);
		}
		builder.append('_');
		if(volume_notification != null) {
			builder.append(volume_notification);
		}
		builder.append('_');
		if(volume_alarm != null) {
			builder.append(volume_alarm);
		}
		builder.append('_');
		if(volume_ringer != null) {
			builder.append(volume_ringer);
		}
		builder.append('_');
		if(volume_voice != null) {
			builder.append(volume_voice);
		}
		// No trailing '_' follows the last field, so the segment count is 52 even when
		// volume_voice is null.
		return builder.toString();
	}
}
