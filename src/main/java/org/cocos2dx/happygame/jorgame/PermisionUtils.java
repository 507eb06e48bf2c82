package org.cocos2dx.happygame.jorgame;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermisionUtils
{
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final int REQUEST_PHONE_STATE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE" };
	private static String[] PERMISSIONS_STATE = { "android.permission.READ_PHONE_STATE" };

	/**
	 * Checks if the app has permission to write to device storage If the app does not has
	 * permission then the user will be prompted to grant permissions
	 * 
	 * @param activity
	 */
	public static void verifyStoragePermissions(Activity activity)
	{
		// Check if we have write permission
		int permission = PackageManager.PERMISSION_GRANTED;
		int permissionphone = PackageManager.PERMISSION_GRANTED;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			permission = ActivityCompat.checkSelfPermission(activity,
					"android.permission.WRITE_EXTERNAL_STORAGE");
			permissionphone = ActivityCompat.checkSelfPermission(activity,
					"android.permission.READ_PHONE_STATE");
			if (permission != PackageManager.PERMISSION_GRANTED
					|| permissionphone != PackageManager.PERMISSION_GRANTED)
			{
				// We don't have permission so prompt the user
				ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
						REQUEST_EXTERNAL_STORAGE);
			}
		}
	}
	public static void verifyStatePermissions(Activity activity)
	{

		int permissionphone = PackageManager.PERMISSION_GRANTED;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			permissionphone = ActivityCompat.checkSelfPermission(activity,
					"android.permission.READ_PHONE_STATE");
			if (permissionphone != PackageManager.PERMISSION_GRANTED)
			{
				// We don't have permission so prompt the user
				ActivityCompat.requestPermissions(activity, PERMISSIONS_STATE,
						REQUEST_PHONE_STATE);
			}
		}
	}
	public static int isopenphonestate(Activity activity)
	{
		int permissionphone = PackageManager.PERMISSION_GRANTED;
		int permission = PackageManager.PERMISSION_GRANTED;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{

			permissionphone = ActivityCompat.checkSelfPermission(activity,
					"android.permission.READ_PHONE_STATE");
			permission = ActivityCompat.checkSelfPermission(activity,
					"android.permission.WRITE_EXTERNAL_STORAGE");
			if (permissionphone != PackageManager.PERMISSION_GRANTED
					|| permission != PackageManager.PERMISSION_GRANTED)
			{

				return 0;
			}
		}
		return 1;
	}
}
