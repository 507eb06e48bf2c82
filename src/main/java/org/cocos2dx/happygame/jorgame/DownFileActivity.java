/*
 * Startup screen that loads version info, sends the user to an app update if one is needed, and
 * otherwise refreshes the native game library before opening VspkLegend. onCreate first compares
 * the version stored in version.txt with the running one and clears the old library and chunk
 * files if they differ. It then polls Util.getversion up to five times until Util.versionMap holds
 * an "apkversion" entry. With a network and that entry, UpdateManager picks either UpdateApk or
 * resthread; without them a retry dialog repeats the same steps. resthread downloads libgame.zip
 * through Downloader, which reports progress to handler, then extracts it, records the lib version
 * in locallibVersion.txt and starts VspkLegend.
 */
package org.cocos2dx.happygame.jorgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lmyx.lhws.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.cocos2dx.happygame.jorgame.download.Downloader;
import org.cocos2dx.happygame.jorgame.update.UpdateManager;
import org.cocos2dx.happygame.jorgame.util.Util;
import org.cocos2dx.happygame.jorgame.util.Version;
import org.cocos2dx.happygame.jorgame.view.UserProgress;
import org.json.JSONException;
import org.json.JSONObject;

public class DownFileActivity extends Activity
{
	private static final int BUFF_SIZE = 1024 * 1024;

	private static final String resSplitStr = ";";

	private UserProgress progressBar;

	/**
	 * Built during construction on the main thread, so progress updates from the download reach
	 * the UI thread. Code 1 expects the total and completed sizes in the bundle under Downloader's
	 * keys. Code 3 shows a network-error alert. Any other code is ignored.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!Thread.currentThread().isInterrupted())
			{
				switch (msg.what)
				{
					case 1:
						Bundle b = msg.getData();
						// The maximum is set before the progress on every message, so the bar
						// stays scaled correctly even if the reported total changes.
						progressBar.setMax(b.getLong(Downloader.FILESIZE));
						progressBar
								.setProgress(b.getLong(Downloader.COMPELETESIZE), "正在更新资源...");
						break;
					case 3:
						Util.createAlertDialog(DownFileActivity.this, "温馨提示", "当前网络异常，请检查网络",
								true, "确定").create().show();
						break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs off the main thread because it blocks while polling the downloader. Util.versionMap
	 * must already hold "libversion", which onCreate makes sure of before starting it. Its last
	 * steps always open VspkLegend and finish this activity, whether or not a library update ran.
	 */
	final Thread resthread = new Thread(new Runnable()
	{

		public void run()
		{
			String versionPath = getFilesDir().getAbsolutePath();
			if (checkLibUpdate())
			{
				PermisionUtils.verifyStoragePermissions(DownFileActivity.this);
				// The old libgame.so is removed before the new archive is fetched, so the
				// extracted copy does not sit beside a stale one.
				delLib();
				String urlStr = Util.versionMap.get("libversion").getURL();
				String savePath = versionPath + File.separator + "libgame.zip";
				// Twice the core count, for example 8 download threads on a 4-core device.
				int threadcount = ContextUtil.getNumCores() * 2;
				Downloader downloader = new Downloader(urlStr, savePath, threadcount,
						DownFileActivity.this, handler);
				downloader.download();
				// Checks isFinish every 100 ms. The transfer itself runs inside Downloader, and
				// the progress bar is driven through handler meanwhile.
				while (true)
				{
					if (!downloader.isFinish())
					{
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					} else
					{
						break;
					}
				}
				try
				{

					// Extracts into the files directory. The trailing separator is needed because
					// upZipFile appends entry names directly to this path.
					upZipFile(new File(versionPath + File.separator + "libgame.zip"), versionPath
							+ File.separator);
					String versionName = Util.versionMap.get("libversion").getVerName();
					// The version is recorded only after extraction succeeds. On a ZipException or
					// IOException the old record stays, so checkLibUpdate reports an update again
					// on the next launch.
					writelibVersion(versionName);
				} catch (ZipException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// Reads back whatever is stored. This is "" when locallibVersion.txt does not exist.
			Util.LIB_VERSION_NAME = getlibVersion();
			DownFileActivity.this.startActivity(new Intent(DownFileActivity.this,
					VspkLegend.class));
			DownFileActivity.this.finish();
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ContextUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hellojni);
		/************** 检测手机版本信息是否更新 **************/
		CheckApkVersionInfo();
		progressBar = this.findViewById(R.id.down_pb);
		/*************** 检测版本是否需要更新 ***************/
		Log.v("info", "===========555555555=========");
		// Up to five attempts. Each loop either finds "apkversion" and exits by setting i to 0, or
		// calls Util.getversion and counts down. This all runs on the main thread.
		int i = 5;
		while (i > 0)
		{
			if (Util.versionMap.get("apkversion") != null)
			{
				i = 0;
			} else
			{
				Util.getversion();
				i--;
			}
		}
		// Both a live connection and server version info are required; if either is missing, the
		// retry dialog is shown instead.
		if (isConnect(this) && Util.versionMap.get("apkversion") != null)
		{
			UpdateManager mgr = new UpdateManager(this, handler);
			// A true result leaves for UpdateApk and finishes this activity. A false result moves
			// on to the library check in the background.
			if (mgr.checkUpdateApk())
			{
				startActivity(new Intent(this, UpdateApk.class));
				finish();
			} else
			{
				resthread.start();
			}
		} else
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("当前网络不可用，请连接网络后重试");
			// Not cancelable, so the only ways out are retry and cancel.
			builder.setCancelable(false);
			builder.setPositiveButton("重试", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Unlike the loop in onCreate, this calls Util.getversion before checking, so
					// every retry fetches at least once even if an entry is already present.
					int i = 5;
					while (i > 0)
					{
						Util.getversion();
						if (Util.versionMap.get("apkversion") != null)
						{
							i = 0;
						} else
						{
							i--;
						}

					}

					if (isConnect(DownFileActivity.this)
							&& Util.versionMap.get("apkversion") != null)
					{
						if (new UpdateManager(DownFileActivity.this, handler).checkUpdateApk())
						{
							Intent intent = new Intent(DownFileActivity.this, UpdateApk.class);
							System.out.println(Util.APK_VERSION_NAME);
							startActivity(intent);
							DownFileActivity.this.finish();
						} else
						{
							resthread.start();
						}
					} else
					{
						// Shows a new dialog from the same builder, so the user can retry any
						// number of times.
						builder.create().show();
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ContextUtil.exit();
				}
			});
			builder.create().show();
		}
	}

	private void sendMsg(int i)
	{
		Message msg = Message.obtain();
		msg.what = i;
		handler.sendMessage(msg);
	}

	/**
	 * ===============================================================upZipFile===============================
	 * =========解压文件
	 *
	 * @param zipfile
	 *            压缩解压文件
	 * @param folderPath
	 *            解压后路径
	 * @throws ZipException
	 * @throws IOException
	 */
	public int upZipFile(File zipfile, String folderPath) throws ZipException, IOException
	{
		Log.v("upZipFile file path", "upZipFile file path = " + folderPath);
		Log.v("upZipFile", " ==================upZipFile : " + zipfile.getName() + " begin");
		// Each entry passes isInsideDir before anything is written for it. For example, an entry
		// named "../x" resolves outside folderPath, so the archive is closed and a ZipException is
		// thrown; entries extracted before it remain on disk. Files are copied in 1024-byte
		// chunks. The method returns 0 whenever it completes, and the zip is deleted only on that
		// path.
		ZipFile zfile = new ZipFile(zipfile);
		Enumeration<? extends ZipEntry> zList = zfile.entries();
		ZipEntry ze = null;
		byte[] buf = new byte[1024];
		while (zList.hasMoreElements())
		{
			ze = zList.nextElement();
			if (!isInsideDir(folderPath, new File(folderPath + ze.getName())))
			{
				zfile.close();
				throw new ZipException("Entry is outside of the target dir: " + ze.getName());
			}
			if (ze.isDirectory())
			{

				String dirstr = folderPath + ze.getName();
				Log.v("", "========== : " + dirstr);
				File f = new File(dirstr);
				// mkdir creates only the last path level. Missing parents of file entries are
				// created later by getRealFileName.
				f.mkdir();
				continue;
			}
			OutputStream os = new BufferedOutputStream(
					new FileOutputStream(getRealFileName(folderPath, ze.getName())));
			InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
			int readLen = 0;
			try
			{
				while ((readLen = is.read(buf, 0, 1024)) != -1)
				{
					os.write(buf, 0, readLen);
				}
			} finally
			{
				// Both streams are closed even when a read or write fails, and the IOException
				// still propagates to the caller.
				is.close();
				os.close();
			}
		}
		zfile.close();
		Log.v("upZipFile", "=====================upZipFile : " + zipfile.getName() + " end");
		zipfile.delete();
		return 0;
	}

	private static boolean isInsideDir(String baseDir, File file) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links before the comparison. The separator
		// added to the prefix stops a sibling such as "/data/files2/x" from counting as inside
		// "/data/files".
		String base = new File(baseDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * 给定根目录，返回一个相对路径所对应的实际文件名.
	 * 
	 * @param baseDir
	 *            指定根目录
	 * @param absFileName
	 *            相对路径名，来自于ZipEntry中的name
	 * @return java.io.File 实际的文件
	 */
	public static File getRealFileName(String baseDir, String absFileName)
	{
		// Zip entry names use "/" whatever the platform. For example, "a/b/c.txt" under base
		// creates base/a/b and returns base/a/b/c.txt, while "c.txt" returns base/c.txt. A name
		// made only of slashes splits to nothing, so baseDir itself is returned.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		String substr = null;
		if (dirs.length > 1)
		{
			for (int i = 0; i < dirs.length - 1; i++)
			{
				substr = dirs[i];
				ret = new File(ret, substr);
			}
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			ret = new File(ret, substr);
			return ret;
		} else if (dirs.length == 1)
		{
			ret = new File(ret, absFileName);
			return ret;
		}
		return ret;
	}

	/**
	 * 读取本地 version.txt 中的版本信息
	 * 
	 * @return apk 与 lib 的版本信息
	 */
	private Map<String, Version> getClVersion()
	{
		// Lines are joined without separators before JSON parsing. Missing or null keys become "",
		// and both Version objects get code 0. The map is empty if the file is absent or parsing
		// fails before the first put. The return in finally also discards any unchecked exception
		// thrown in the try.
		Map<String, Version> listmap = new HashMap<String, Version>();
		try
		{
			File filename = new File(this.getFilesDir().getAbsolutePath() + "/version.txt");
			if (!filename.exists())
			{
				return listmap;
			}
			BufferedReader reader = new BufferedReader(new FileReader(filename));
			String line = "";
			String newstr = "";
			while ((line = reader.readLine()) != null)
			{
				newstr += line;
			}
			reader.close();
			JSONObject jsonobj = new JSONObject(newstr);

			String apkversion_name = "";
			if (!jsonobj.isNull("apkversion_name"))
				apkversion_name = jsonobj.getString("apkversion_name");

			String apkversion_url = "";
			if (!jsonobj.isNull("apkversion_url"))
				apkversion_url = jsonobj.getString("apkversion_url");

			listmap.put("apkversion", new Version(0, apkversion_name, apkversion_url));

			String libversion_name = "";
			if (!jsonobj.isNull("libversion_name"))
				libversion_name = jsonobj.getString("libversion_name");

			String lib_apk_version_name = "";
			if (!jsonobj.isNull("lib_apk_version_name"))
				lib_apk_version_name = jsonobj.getString("lib_apk_version_name");

			String libversion_url = "";
			if (!jsonobj.isNull("libversion_url"))
				libversion_url = jsonobj.getString("libversion_url");

			Version libversion = new Version(0, libversion_name, libversion_url);
			libversion.setApk_version_name(lib_apk_version_name);
			listmap.put("libversion", libversion);
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		} finally
		{
			return listmap;
		}
	}

	public void writeResVersion(String version)
	{
		try
		{
			byte[] b = version.getBytes();
			File file = new File(getFilesDir().getAbsolutePath() + File.separator
					+ "localResVersion.txt");
			// Writes at the current end of the file, so calls accumulate without a newline:
			// writing "1" then "2" leaves "12". getClientResVersion reads only the first line.
			RandomAccessFile rw = new RandomAccessFile(file, "rw");
			long length = file.length();
			rw.seek(length);
			rw.write(b, 0, b.length);
			rw.close();
		} catch (FileNotFoundException e)
		{
			Log.e("error", "in method of  writeResVersion throws exception FileNotFoundException!");
		} catch (IOException e)
		{
			Log.e("error", "in method of  writeResVersion throws exception IOException!");
		}

	}

	public void writelibVersion(String version)
	{
		try
		{
			byte[] b = version.getBytes();
			File file = new File(getFilesDir().getAbsolutePath() + File.separator
					+ "locallibVersion.txt");
			RandomAccessFile rw = new RandomAccessFile(file, "rw");
			// Truncates the file before writing, so it holds only the latest version, which
			// getlibVersion reads back.
			rw.setLength(0);
			rw.write(b, 0, b.length);
			rw.close();
		} catch (FileNotFoundException e)
		{
			Log.e("error", "in method of  writelibVersion throws exception FileNotFoundException!");
		} catch (IOException e)
		{
			Log.e("error", "in method of  writelibVersion throws exception IOException!");
		}
	}

	/**
	 * Returns "" if the file is missing, and null if it exists but is empty, because readLine
	 * returns null. Any error is swallowed and returns the value so far.
	 */
	public String getlibVersion()
	{
		String version = "";
		try
		{
			File file = new File(getFilesDir().getAbsolutePath() + File.separator
					+ "locallibVersion.txt");
			if (!file.exists())
				return "";
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			String line;
			line = br.readLine();
			version = line;
			br.close();
			fr.close();
		} catch (Throwable e)
		{
		}
		return version;
	}

	/**
	 * Same reading rules as getlibVersion, applied to the resource version file.
	 */
	public String getClientResVersion()

	{
		String version = "";
		try
		{
			File file = new File(getFilesDir().getAbsolutePath() + File.separator
					+ "localResVersion.txt");
			if (!file.exists())
				return "";
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			String line;
			line = br.readLine();
			version = line;
			br.close();
			fr.close();
		} catch (Throwable e)
		{
		}
		return version;
	}

	/**
	 * The server's lib version name must be a plain integer; otherwise the NumberFormatException
	 * from parseInt reaches the caller. A value of zero or less means no update. With no local
	 * record the answer is true. Otherwise, for example, server "3" against local "2" gives true
	 * through checkVersionString.
	 */
	public boolean checkLibUpdate()
	{
		Version libupdate = Util.versionMap.get("libversion");
		int flag = Integer.parseInt(libupdate.getVerName());
		if (flag > 0)
		{
			String clientVersion = this.getlibVersion();
			if (libupdate != null)
			{
				if (clientVersion == null || clientVersion == "")
				{
					return true;
				} else
				{
					return checkVersionString(clientVersion, libupdate.getVerName());
				}

			} else
			{
				return false;
			}
		} else
		{
			return false;
		}
	}

	public List<Version> checkResUpdate()
	{
		// Always returns an empty list, so no resource updates are ever reported.
		List<Version> newlist = new ArrayList<Version>();
		return newlist;
	}

	/**
	 * True only when there is an active network whose state is CONNECTED. A missing service, no
	 * active network or any exception all give false.
	 */
	public static boolean isConnect(Context context)
	{
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null)
			{
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected())
				{
					if (info.getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		} catch (Exception e)
		{
		}
		return false;
	}

	private void delLib()
	{
		String filepath = this.getFilesDir().getAbsolutePath() + File.separator + "libgame.so";
		File file = new File(filepath);
		if (file.exists())
		{
			file.delete();
			System.out.println(filepath + "  true");
		} else
		{
			Log.d("debug", "the file " + filepath + "is not exists");
		}
	}

	@SuppressWarnings("unused")
	private void delLibOrNot()
	{
		if (Util.versionMap.get("libversion").getVerName() == this
				.getString(R.string.local_so_version))
		{
			Log.d("debug", "=================================== delete lib ==============");
			delLib();
		}
	}

	/**
	 * @param oldVersion
	 *            current version number
	 * @param newVersion
	 *            version number on server
	 * @return true if version number don't match,and for new version,otherwise return false
	 */
	@SuppressWarnings("UnusedDeclaration")
	public static boolean checkVersionString(String oldVersion, String newVersion)
	{
		// Compares dotted numeric versions one component at a time, recursing on the rest
		// rejoined. For "1.2.3" against "1.10", 1 equals 1, then "2.3" against "10" gives true
		// because 10 > 2. Equal versions end as "" against "" and give false. "1" against "1.1"
		// reaches "" against "1" and gives true. A non-numeric component throws
		// NumberFormatException.
		if (oldVersion == null && newVersion != null)
		{
			return true;
		} else if (oldVersion == null || newVersion == null)
		{
			return false;
		}
		if (oldVersion.length() == 0 && newVersion.length() > 0)
		{
			return true;
		} else if (oldVersion.length() == 0 || newVersion.length() == 0)
		{
			return false;
		}
		String[] oldSplit = oldVersion.split("\\.");
		String[] newSplit = newVersion.split("\\.");
		if (oldSplit.length >= 1 && newSplit.length >= 1)
		{
			int previousOldVersion = Integer.parseInt(oldSplit[0]);
			int previousNewVersion = Integer.parseInt(newSplit[0]);
			if (previousNewVersion > previousOldVersion)
			{
				return true;
			} else if (previousNewVersion < previousOldVersion)
			{
				return false;
			} else
			{
				StringBuilder sb1 = new StringBuilder();
				StringBuilder sb2 = new StringBuilder();
				for (int i = 1; i < oldSplit.length; i++)
				{
					sb1.append(oldSplit[i]);
					if (i != oldSplit.length - 1)
					{
						sb1.append(".");
					}
				}
				for (int i = 1; i < newSplit.length; i++)
				{
					sb2.append(newSplit[i]);
					if (i != newSplit.length - 1)
					{
						sb2.append(".");
					}
				}
				return checkVersionString(sb1.toString(), sb2.toString());
			}
		} else
		{
			return false;
		}
	}

	/**
	 * Called from onCreate on the main thread. If version.txt is absent nothing happens. If
	 * local_apk_version differs from the running version, libgame.so and chunk_001 are deleted
	 * with a 500 ms pause after each. All exceptions are swallowed.
	 */
	private void CheckApkVersionInfo()
	{
		try
		{
			Log.d("CheckApkVersionInfo", "===============start==============");
			// 先获取上次apk版本信息
			File filename = new File(this.getFilesDir().getAbsolutePath() + "/version.txt");
			if (!filename.exists())
			{
				return;
			}
			BufferedReader reader = new BufferedReader(new FileReader(filename));
			String line = "";
			String newstr = "";
			while ((line = reader.readLine()) != null)
			{
				newstr += line;
			}
			reader.close();
			JSONObject jsonobj = new JSONObject(newstr);

			String localApkVersion = "";
			if (!jsonobj.isNull("local_apk_version"))
				localApkVersion = jsonobj.getString("local_apk_version");

			// 获取当前Apk版本信息
			String CurrentVersion = ContextUtil.GetVersion();
			Log.d("CheckApkVersionInfo", "LastVersion = " + localApkVersion + ",CurrentVersion = "
					+ CurrentVersion);
			if (!CurrentVersion.equals(localApkVersion))
			{
				// apk 版本变化时删除旧的 so 文件
				delLib();
				try
				{
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// 删除旧的资源文件
				delChunk();
				try
				{
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Throwable e)
		{
		}
	}

	public void delChunk()
	{
		// Util.delFile receives the chunk_001 path in the files directory.
		String filepath = this.getFilesDir().getAbsoluteFile() + "/chunk_001";
		File file_chunk = new File(filepath);
		Util.delFile(file_chunk);
	}

	public void delVersionInfo()
	{
		String filepath = this.getFilesDir().getAbsoluteFile() + "/version.txt";
		File file_version = new File(filepath);
		Util.delFile(file_version);
	}

	@SuppressWarnings("unused")
	private void delResOrNot()
	{
	}
}
