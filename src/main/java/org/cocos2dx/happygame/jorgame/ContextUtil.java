/*
 * Application object holding the process-wide instance, a list of activities closed on exit, and
 * static helpers that report device details. onCreate stores itself as the instance and copies
 * package version data and the Legend storage path into Util statics, so helpers that read
 * instance or those fields depend on it having run. Hardware helpers read sysfs, procfs,
 * ActivityManager and StatFs and return numbers or strings in MB or MHz; getAndroidPhoneInfo joins
 * them into one semicolon-separated summary. One static Recording is started and stopped through
 * the recording helpers.
 */
package org.cocos2dx.happygame.jorgame;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.Log;

import com.lmyx.lhws.R;
import com.quicksdk.QuickSdkApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.cocos2dx.happygame.jorgame.util.Util;
import org.cocos2dx.happygame.jorgame.util.VspkInterfaces;

public class ContextUtil extends QuickSdkApplication {
	/**
	 * Codes returned by phoneNetType; 0 also covers an absent network.
	 */
	public static final int CON_WIFI = 1;
	public static final int CON_3G = 2;
	public static final int UN_CON = 0;

	private static List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();
	private static ContextUtil instance = null;
	private static Recording record;
	public static boolean SOLIB_IS_LOAD2SYSETM = false;
	public static long lastMensFree = 0;

	/**
	 * Creates an instance lazily only when onCreate has not yet stored the framework's one.
	 */
	public static ContextUtil getInstance() {
		if (instance == null) {
			instance = new ContextUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every registered activity in registration order, then ends the process with
	 * System.exit(0), so nothing after this call runs.
	 */
	public static void exit() {
		Log.i("application", "application finish activity");
		for (WeakReference<Activity> reference : activityList) {
			Activity activity = reference.get();
			if (activity != null)
				activity.finish();
		}
		Log.i("application", "application finish activity end");
		System.exit(0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		try {
			PackageInfo pi = instance.getPackageManager().getPackageInfo(
					instance.getPackageName(), 0);
			Util.APK_VERSION_NAME = pi.versionName;
			Util.APK_VERSION_CODE = pi.versionCode;
			Util.APK_PACKAGE_NAME = pi.packageName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The directory is made, with any missing parents, before its path is published to
		// Util.LegendSDPath.
		File file = new File(Util.getSDPath() + File.separator + "Legend");

		if (!file.exists()) {
			file.mkdirs();
		}
		Util.LegendSDPath = Util.getSDPath() + File.separator + "Legend";

	}

	public static int phoneNetType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getInstance()
				.getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// Starts at 0, equal to UN_CON, so a null active network yields UN_CON; wifi maps to
		// CON_WIFI, mobile to CON_3G, anything else back to UN_CON.
		int nType = 0;
		if (activeNetInfo != null) {
			if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					nType = CON_3G;
				} else {
					nType = UN_CON;
				}
			} else {
				nType = CON_WIFI;
			}
		}
		Log.v("info", "net type = " + nType);
		return nType;
	}

	public static String startRecording() {
		File fe = new File("/sdcard/Legend/Recording/");
		if (!fe.exists()) {
			fe.mkdirs();
		}
		// The yyyyMMdd_HHmmss stamp gives each second a distinct name, prefixed YY and ending
		// .amr, under /sdcard/Legend/Recording.
		String sTime = DateFormat.format("yyyyMMdd_HHmmss",
				Calendar.getInstance(Locale.CHINA)).toString();
		String path = "/sdcard/Legend/Recording/YY" + sTime + ".amr";
		File file = new File(path);
		// Replaces the static record reference; the returned absolute path names the file being
		// written.
		record = new Recording(file);
		record.startRecording();

		return file.getAbsolutePath();
	}

	public static void stopRecording() {
		// No-op when nothing is recording; clearing the field afterwards makes a repeated call do
		// nothing.
		if (record == null)
			return;
		record.stopRecording();
		record = null;
	}

	public static String phoneModel() {
		String b = "";
		try {
			Build bd = new Build();
			// Reads Build.MODEL by reflection; a reflection failure leaves the empty string as the
			// result.
			Field t = Build.class.getField("MODEL");
			b = (String) t.get(bd);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return b;
	}

	public static long[] getCpuFreq() {
		// Slots hold max, min and current frequency of cpu0; sysfs gives kHz, so each is divided
		// by 1000 into MHz, e.g. 1800000 becomes 1800. A slot stays 0 if an IOException stops
		// reading before it.
		long[] freq = new long[] { 0, 0, 0 };
		try {
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[256];
			while (in.read(re) != -1) {
				String result = new String(re);
				// Keeps only the text before the first newline in the 256-byte buffer, or all of
				// it when there is none.
				result = result.substring(
						0,
						(result.indexOf("\n") == -1) ? result.length() : result
								.indexOf("\n"));
				freq[0] = Long.valueOf(result) / 1000;
			}
			in.close();
			process.destroy();

			String[] args1 = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
			ProcessBuilder cmd1 = new ProcessBuilder(args1);

			Process process1 = cmd1.start();
			InputStream in2 = process1.getInputStream();
			while (in2.read(re) != -1) {
				String result = new String(re);
				result = result.substring(
						0,
						(result.indexOf("\n") == -1) ? result.length() : result
								.indexOf("\n"));
				freq[1] = Long.valueOf(result) / 1000;
			}
			in2.close();
			process1.destroy();

			String[] args2 = {
					"/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq" };
			ProcessBuilder cmd2 = new ProcessBuilder(args2);

			Process process2 = cmd2.start();
			InputStream in3 = process2.getInputStream();
			byte[] re2 = new byte[256];
			while (in3.read(re2) != -1) {
				String result = new String(re2);
				result = result.substring(
						0,
						(result.indexOf("\n") == -1) ? result.length() : result
								.indexOf("\n"));
				freq[2] = Long.valueOf(result) / 1000;
			}
			in3.close();
			process2.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return freq;
	}

	public static int getNumCores() {

		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit
				// number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including listFiles returning null so the length read throws, falls
			// back to one core.
			return 1;
		}

	}

	public static String getCpuName() {
		String line = "";
		String[] parts;
		FileReader fr = null;
		BufferedReader reader = null;
		try {
			fr = new FileReader("/proc/cpuinfo");
			reader = new BufferedReader(fr);
			line = reader.readLine();
			// Splits the first cpuinfo line at the first colon plus whitespace into at most two
			// parts, so "Processor : ARMv7" yields "ARMv7".
			parts = line.split(":\\s+", 2);
			line = parts[1];
			return line;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached only after an I/O error, returning what line held then, the empty string if the
		// file could not be opened.
		return line;
	}

	public static String[] getMems() {
		String[] mm = { "", "" };

		HashMap<String, String> map = new HashMap<String, String>();
		BufferedReader bi = null;
		try {
			FileReader fi = new FileReader("/proc/meminfo");
			bi = new BufferedReader(fi, 4096);
			String readstr;
			try {
				while ((readstr = bi.readLine()) != null) {
					String[] memarra = readstr.split("\\s+");
					// Only lines with exactly three whitespace-separated fields, like "MemTotal:
					// 2048000 kB", are kept; the colon is cut off and the name stored upper-cased
					// as MEMTOTAL.
					if (memarra != null && memarra.length == 3) {
						String name = memarra[0].substring(0,
								memarra[0].length() - 1);
						// The kB value times 1024, then divided by 1024 twice, ends in MB, so
						// 2048000 becomes "2000M".
						String value = (Long.valueOf(memarra[1]) * 1024 / 1024 / 1024)
								+ "M";
						map.put(name.trim().toUpperCase(), value);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (bi != null) {
					bi.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Uses the static instance directly, so onCreate must have run; availMem is in bytes and
		// becomes whole MB.
		ActivityManager mAm = (ActivityManager) instance
				.getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outinfo = new ActivityManager.MemoryInfo();
		mAm.getMemoryInfo(outinfo);
		String freeRAM = (outinfo.availMem / 1024 / 1024) + "M";

		// Total is null if MemTotal was not parsed; free comes from ActivityManager rather than
		// meminfo.
		mm[0] = map.get("MEMTOTAL");
		mm[1] = freeRAM;
		return mm;
	}

	public static long getMemsFree() {
		ActivityManager mAm = (ActivityManager) instance
				.getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outinfo = new ActivityManager.MemoryInfo();
		mAm.getMemoryInfo(outinfo);
		// The logged change is against the previous call; lastMensFree starts at 0, so the first
		// call reports the full amount.
		Log.i("info", "the mensfree is : +" + outinfo.availMem
				+ " mens add size :" + (outinfo.availMem - lastMensFree));

		lastMensFree = outinfo.availMem;
		return outinfo.availMem;
	}

	public static long[] getSDinfo() {
		long[] mSdcardInfo = { 0, 0 };

		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Get SDcard info
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();
			// Block count times block size in bytes, then MB; 2621440 blocks of 4096 bytes give
			// 10240.
			mSdcardInfo[0] = (totalBlocks * blockSize) / 1024 / 1024; // MB
			mSdcardInfo[1] = (availableBlocks * blockSize) / 1024 / 1024; // MB
		} else if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_REMOVED)) {
			// A removed card reports zero total and free, as does every other unmounted state
			// below.
			mSdcardInfo[0] = 0;
			mSdcardInfo[1] = 0;
		} else {
			mSdcardInfo[0] = 0;
			mSdcardInfo[1] = 0;
		}
		return mSdcardInfo;
	}

	public static String getAndroidPhoneInfo() {
		// Output takes the shape model;cpu*8;1800/300/1200MHz;2000M/900M;10240/5000M(sd), fields
		// in the order appended below; a null memory total is appended as the text null.
		StringBuffer sb = new StringBuffer();
		sb.append(phoneModel() + ";");
		sb.append("cpu*" + getNumCores() + ";");
		long[] cpuF = getCpuFreq();
		sb.append(cpuF[0] + "/");
		sb.append(cpuF[1] + "/");
		sb.append(cpuF[2] + "MHz;");

		String[] memInfo = getMems();
		sb.append(memInfo[0] + "/");
		sb.append(memInfo[1] + ";");

		long[] sdInfo = getSDinfo();
		sb.append(sdInfo[0] + "/");
		sb.append(sdInfo[1] + "M(sd)");

		return sb.toString();
	}

	public static void copyStr2Clipboard(String str) {
		((ClipboardManager) getInstance().getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", str));
	}

	public static void SendMsgByBox(String str) {
		// The message is dropped when no s_VspkLegend is registered.
		if (VspkInterfaces.s_VspkLegend != null) {
			VspkInterfaces.s_VspkLegend.showToast(str);
		}
	}

	public static String getSPID() {
		String s = instance.getString(R.string.spid);
		// Maps a null resource string to "" so the result is never null.
		if (s == null) {
			s = "";
		}
		return s;
	}

	/**
	 * Returns the versionName copied from package info in onCreate.
	 */
	public static String GetVersion() {
		return Util.APK_VERSION_NAME;
	}

	public static String GetLibVersion() {
		return Util.LIB_VERSION_NAME;
	}
}
