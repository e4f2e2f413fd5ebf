/*
 * Checks an update server for a newer build of the app and offers to download and install it.
 * getServerVerCode fetches and parses the version file on a worker thread, stores the code, name
 * and apk name in fields, and tells the caller's handler whether that worked. A caller can then
 * compare GetNewVerCode with the installed code and show doNewVersionUpdate or notNewVersionShow.
 * The dialog and downFile read the stored name and apk name, so a check must have succeeded first.
 * Both network reads go through download, which joins the server address with a file name.
 */
package com.meltania.funsmore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reads the update server's version file, {"verCode": 2, "verName": "1.1", "apkname": "funsmore.apk"},
 * and offers to download and install the apk that it names.
 */
public class CheckUpdate {
	private Context mContext;
	/**
	 * Stays -1 until a version file has been parsed far enough to read verCode.
	 */
	private int newVerCode = -1;
	private String newVerName = "";
	private String apkName = "";

	public CheckUpdate(Context context) {
		mContext = context;
	}

	// Sends the handler what == 1 with true once the version file is read and parsed, else false
	public void getServerVerCode(final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				boolean ret = false;
				try {
					ByteArrayOutputStream verjson = new ByteArrayOutputStream();
					download(Config.UPDATE_VERJSON, verjson);
					// Bad JSON or a missing key is caught below, so the handler gets false. Keys
					// are read in order, so a failure after verCode still leaves the new code
					// stored.
					JSONObject obj = new JSONObject(verjson.toString("UTF-8"));
					newVerCode = obj.getInt("verCode");
					newVerName = obj.getString("verName");
					apkName = obj.getString("apkname");
					ret = true;
				} catch (Exception e) {
				}
				// Sent from the worker thread. The handler's looper decides where it is handled,
				// for example the main thread for a handler created there.
				handler.sendMessage(handler.obtainMessage(1, ret));
			}
		}.start();
	}

	public int GetNewVerCode() {
		return newVerCode;
	}

	public void doNewVersionUpdate() {
		new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage("当前版本：V" + Config.getVerName(mContext) + "\n发现新版本：V" + newVerName + "，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downFile();
					}
				})
				.setNegativeButton("暂不更新", null).create().show();
	}

	public void notNewVersionShow() {
		new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage("当前版本：V" + Config.getVerName(mContext) + "\n已是最新版本，无需更新！")
				.setPositiveButton("确定", null).create().show();
	}

	// Downloads the apk into the app's storage off the main thread, then hands it to the installer
	private void downFile() {
		// Created on the thread that runs the dialog's click, so the post below runs the installer
		// or the toast on that thread's looper.
		final Handler handler = new Handler();
		// apkName is both the server path and the local file name. For example, funsmore.apk is
		// fetched from UPDATE_SERVER plus funsmore.apk and saved under the app's external files
		// folder.
		final File file = new File(mContext.getExternalFilesDir(null), apkName);
		new Thread() {
			@Override
			public void run() {
				boolean ret = false;
				try {
					FileOutputStream out = new FileOutputStream(file);
					download(apkName, out);
					out.close();
					ret = true;
				} catch (IOException e) {
				}
				// Copied into a final local so the posted Runnable can capture it.
				final boolean downloaded = ret;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (downloaded) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Copies the response in 1024-byte chunks until read returns -1. The caller keeps and closes
	 * out.
	 */
	private static void download(String name, OutputStream out) throws IOException {
		InputStream in = new URL(Config.UPDATE_SERVER + name).openStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
	}
}
