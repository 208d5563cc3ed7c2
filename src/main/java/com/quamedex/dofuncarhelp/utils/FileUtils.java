/*
 * Stores and reads the app's small state files under an "activateData" folder in external storage,
 * and holds helper routines for file sizes, cache folders, the head picture, asset JSON and
 * recursive deletes. Each flag getter first makes sure the folder exists and creates its file
 * empty if missing. It then passes the file to readFile, which Base64-decodes what insert wrote,
 * and parses the text as a boolean or returns it as a string. The lock is an instance field, so
 * readFile, insert and getLuancherVersion are only serialized against calls on the same FileUtils
 * object. The static helpers share no state.
 */
package com.quamedex.dofuncarhelp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

	public static String TAG = "FileUtils";
	/**
	 * Per-instance lock; two FileUtils objects each have their own and do not block each other.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * External storage root with a trailing separator, so callers can append a folder name such as
	 * "activateData/" directly.
	 */
	public static final String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	/**
	 * Unit selectors for FormetFileSize(long, int); each step up divides by a further 1024.
	 */
	public static final int SIZETYPE_B = 1;// 获取文件大小单位为B的double值
	public static final int SIZETYPE_KB = 2;// 获取文件大小单位为KB的double值
	public static final int SIZETYPE_MB = 3;// 获取文件大小单位为MB的double值
	public static final int SIZETYPE_GB = 4;// 获取文件大小单位为GB的double值

	public FileUtils() {
		// Creates the activateData folder up front with mkdir, which only makes the last path
		// level under the external root.
		initQuameDexCardFloder();
	}

	/**
	 * 自适应
	 *
	 * @param dir 文件或文件夹路径
	 * @return
	 */
	public static double getAutoFileOrFilesSize(String dir) {
		// Returns the size in KB rounded to two decimals; for example, two 51200-byte files in a
		// folder give 102400 / 1024 = 100.0.
		File file = new File(dir);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getFileSizes(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return FormetFileSize(blockSize, SIZETYPE_KB);
	}

	/**
	 * 获取指定文件大小
	 */
	private static long getFileSize(File file) throws IOException {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			try {
				// For a local file, available() reports the bytes left to read, which equals the
				// full length right after opening.
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			// A missing path is created as an empty file and counted as 0 bytes.
			file.createNewFile();
			LogUtils.e(TAG, "获取文件大小不存在!");
		}
		return size;
	}

	/**
	 * 获取指定文件夹
	 */
	private static long getFileSizes(File f) throws IOException {
		long size = 0;
		File flist[] = f.listFiles();
		// Walks depth-first, adding each plain file's size and recursing into subfolders.
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	private static String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Zero is handled separately because the "#.00" pattern would print no digit before the
		// point for it.
		if (fileS == 0) {
			fileSizeString = "0B";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}

		return fileSizeString;
	}

	private static double FormetFileSize(long fileS, int sizeType) {// 转换文件大小
		// Locale.US makes the decimal separator a dot, so that Double.valueOf can parse the
		// formatted text back under any device locale.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		double fileSizeLong = 0;
		switch (sizeType) {
			case SIZETYPE_B:
				// Rounding goes through a string round-trip; for example, 1000 bytes in KB is
				// 0.9765625, which becomes "0.98" and then 0.98.
				fileSizeLong = Double.valueOf(df.format((double) fileS));
				break;
			case SIZETYPE_KB:
				fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
				break;
			case SIZETYPE_MB:
				fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
				break;
			case SIZETYPE_GB:
				fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
				break;
			// An unknown sizeType falls through and returns 0.
			default:
				break;
		}
		LogUtils.e(TAG, "获取文件大小---=" + fileSizeLong + "KB");
		return fileSizeLong;
	}

	/**
	 * 获取文件在手机上面的缓存路径
	 *
	 * @return
	 */
	public static File makeRootDirectory() {

		// Returns the app cache folder, creating it if absent, or null if the path lookup failed.
		File file = null;
		try {
			file = new File(getDiskCacheDir());
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 获取文件在手机上面的缓存路径
	 * 获取系统自带的内部存储SD卡的路径
	 * data/data/packagename/cache/
	 *
	 * @return
	 */
	public static String getDiskCacheDir() {

		String cachePath = null;
		try {
			// Both branches resolve to the application's internal cache directory, and any
			// exception leaves the result null.
			if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable()) {
				cachePath = QuamedexApplication.getAppContext().getCacheDir().getPath();
			} else {
				cachePath = QuamedexApplication.getAppContext().getCacheDir().getPath();
			}
		} catch (Exception e) {
		}

		return cachePath;
	}

	/**
	 * 清除缓存
	 */
	public static void cleanCache(Context context) {
		String path = context.getCacheDir().getAbsolutePath();
		// With delRoot false the cache folder itself stays. With deleteEmptyRoot false, subfolders
		// also stay and only their files are removed; for example, cache/a/b.txt loses b.txt but
		// keeps a.
		deleteFolderFile(path, false, false);// 删除缓存下的所有文件与文件夹
	}

	/**
	 * 初始化SD卡存储文件夹
	 */
	private void initQuameDexCardFloder() {
		String filePath = SDCardRoot + "activateData/";
		File dir = new File(filePath);
		if (!dir.exists())
			dir.mkdir();
	}

	/**
	 * 根据保存的激活结果判断卡标志
	 *
	 * @return
	 */
	public boolean getisQuameDexCard() {
		String filePath = SDCardRoot + "activateData/";
		File dir = new File(filePath);
		boolean isQuamedexCard = false;
		if (!dir.exists())
			dir.mkdir();
		// A missing flag file is created empty and read as false. Otherwise its decoded text goes
		// through Boolean.parseBoolean, so only a case-insensitive "true" yields true.
		File f = new File(filePath + "isDoFuncard");
		if (f.exists()) {
			String isQuamedexCardStr = readFile(f);
			if (TextUtils.isEmpty(isQuamedexCardStr)) isQuamedexCard = false;
			else
				isQuamedexCard = Boolean.parseBoolean(isQuamedexCardStr);
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			isQuamedexCard = false;
		}
		return isQuamedexCard;
	}

	/**
	 * 读取用户是否已确认卡标志为否
	 *
	 * @return
	 */
	public boolean getSureNotQuameDexCard() {
		String filePath = SDCardRoot + "activateData/";
		File dir = new File(filePath);
		boolean isNotQuamedexCard = false;
		if (!dir.exists())
			dir.mkdir();
		// Same read-or-create pattern as getisQuameDexCard, on the file "notQuameDexCard".
		File f = new File(filePath + "notQuameDexCard");
		if (f.exists()) {
			String isNotQuamedexCardStr = readFile(f);
			if (TextUtils.isEmpty(isNotQuamedexCardStr)) isNotQuamedexCard = false;
			else
				isNotQuamedexCard = Boolean.parseBoolean(isNotQuamedexCardStr);
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			isNotQuamedexCard = false;
		}
		return isNotQuamedexCard;
	}

	/**
	 * 根据激活状态判断是否已激活
	 *
	 * @return false代表没激活，true代表已经激活
	 */
	public Boolean getActivateState() {
		String filePath = SDCardRoot + "activateData/";
		File dir = new File(filePath);
		boolean isActivate = false;
		if (!dir.exists())
			dir.mkdir();
		// Same pattern on "activateInfo"; the boxed Boolean returned is never null here.
		File f = new File(filePath + "activateInfo");
		if (f.exists()) {
			String activateResult = readFile(f);
			if (TextUtils.isEmpty(activateResult)) {
				isActivate = false;
			} else {
				isActivate = Boolean.parseBoolean(activateResult);
			}
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			isActivate = false;
		}
		return isActivate;
	}


	/**
	 * 根据绑定状态
	 *
	 * @return false代表没绑定，true代表已经绑定
	 */
	public boolean getBindStatus() {
		String filePath = SDCardRoot + "activateData/";
		File dir = new File(filePath);
		boolean isBind = false;
		if (!dir.exists())
			dir.mkdir();
		// Pairs with insertBindStatus: after insertBindStatus(true), the file decodes to "true"
		// and this returns true.
		File f = new File(filePath + "isBind");
		if (f.exists()) {
			String bindResult = readFile(f);
			if (TextUtils.isEmpty(bindResult)) {
				isBind = false;
			} else {
				isBind = Boolean.parseBoolean(bindResult);
			}
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			isBind = false;
		}
		return isBind;
	}

	/**
	 * 获取平台是否是认证状态
	 *
	 * @return false代表没认证，true代表已经认证
	 */
	public boolean getAuthStatus() {
		String filePath = SDCardRoot + "activateData/";
		File dir = new File(filePath);
		boolean isAuth = false;
		if (!dir.exists())
			dir.mkdir();
		// isAuth starts false, so the create-file branch needs no assignment of its own.
		File f = new File(filePath + "isAuth");
		if (f.exists()) {
			String isAuthStr = readFile(f);
			if (TextUtils.isEmpty(isAuthStr)) {
				isAuth = false;
			} else {
				isAuth = Boolean.parseBoolean(isAuthStr);
			}
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isAuth;
	}

	public void insertAuthStatus(boolean isAuth) {
		// mode false overwrites the file, so each call replaces the previous flag rather than
		// appending to it.
		insert(SDCardRoot + "activateData/isAuth", String.valueOf(isAuth), false);
	}

	public void insertBindStatus(boolean isBind) {
		insert(SDCardRoot + "activateData/isBind", String.valueOf(isBind), false);
	}

	/**
	 * 获取流量列表
	 *
	 * @return
	 */
	public String getFlowList() {
		String filePath = SDCardRoot + "activateData/";
		File dir = new File(filePath);
		String flowList = "";
		if (!dir.exists())
			dir.mkdir();
		// Returns the decoded text, or an empty string when the file is missing, newly created or
		// empty.
		File f = new File(filePath + "flowList");
		if (f.exists()) {
			String flowListStr = readFile(f);
			if (TextUtils.isEmpty(flowListStr)) {
				flowList = "";
			} else {
				flowList = flowListStr;
			}
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flowList;
	}

	/**
	 * 获取流量列表
	 *
	 * @return
	 */
	public String getFlowListIccid(String iccid) {
		String filePath = SDCardRoot + "activateData/";
		File dir = new File(filePath);
		String flowList = "";
		if (!dir.exists())
			dir.mkdir();
		// The file name is the iccid argument itself, so each iccid gets its own file in
		// activateData.
		File f = new File(filePath + iccid);
		if (f.exists()) {
			String flowListStr = readFile(f);
			if (TextUtils.isEmpty(flowListStr)) {
				flowList = "";
			} else {
				flowList = flowListStr;
			}
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flowList;
	}

	/**
	 * 获取流量配置
	 *
	 * @return
	 */
	public String getFlowConfig() {
		String filePath = SDCardRoot + "activateData/";
		File dir = new File(filePath);
		String flowConfig = "";
		if (!dir.exists())
			dir.mkdir();
		File f = new File(filePath + "flowConfig");
		if (f.exists()) {
			String flowConfigStr = readFile(f);
			if (TextUtils.isEmpty(flowConfigStr)) {
				flowConfig = "";
			} else {
				flowConfig = flowConfigStr;
			}
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flowConfig;
	}

	/**
	 * 获取版本状态
	 *
	 * @return
	 */
	public String getLuancherVersion() {
		String filePath = SDCardRoot + "activateData/";
		File dir = new File(filePath);
		if (!dir.exists())
			dir.mkdir();
		// Unlike readFile, this returns the raw file text without Base64 decoding, with lines
		// rejoined by "\r\n".
		File f = new File(filePath + "version");
		StringBuffer data = new StringBuffer("");
		if (f.exists()) {
			try {
				int num = 0;
				try {
					// Taken inside the try whose finally unlocks, so an I/O failure cannot leave
					// the lock held.
					lock.lock();
					FileInputStream fInput = new FileInputStream(f);
					InputStreamReader in = new InputStreamReader(fInput);
					BufferedReader bufReader = new BufferedReader(in);
					String inputLine = "";
					while ((inputLine = bufReader.readLine()) != null) {
						if (num != 0) {
							data.append("\r\n" + inputLine);
						} else {
							data.append(inputLine);
						}
						num++;
					}
					bufReader.close();
					fInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} finally {
				lock.unlock();
			}

		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data.toString();
	}


	public String readFile(File mFile) {
		String mStr = "";
		StringBuffer data = new StringBuffer("");
		try {
			try {
				lock.lock();
				FileInputStream fInput = new FileInputStream(mFile);
				InputStreamReader in = new InputStreamReader(fInput);
				BufferedReader bufReader = new BufferedReader(in);
				// The whole activateData folder is measured in KB. The content is only read when
				// that total is below 100, so a folder of 100 KB or more returns the decode of
				// nothing.
				double size = getAutoFileOrFilesSize(SDCardRoot + "activateData");
				if (size < 100) {
					int num = 0;
					String inputLine = "";
					while ((inputLine = bufReader.readLine()) != null) {
						// Rejoins lines with "\r\n" before the first line is decoded, restoring
						// the multi-line layout the Base64 encoder may produce.
						if (num != 0) {
							data.append("\r\n" + inputLine);
						} else {
							data.append(inputLine);
						}
						num++;
					}
				}
				bufReader.close();
				fInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			lock.unlock();
		}
		// The decode uses the platform default charset, matching the getBytes() call in insert.
		byte[] sdStringbyte = Base64.decode(data.toString(), Base64.DEFAULT);
		mStr = new String(sdStringbyte);
		return mStr;
	}

	public void insert(String filePath, String fileData, boolean mode) {
		// Base64.DEFAULT encoding can wrap long output over several lines; readFile rejoins those
		// lines before decoding.
		fileData = Base64.encodeToString(fileData.getBytes(), Base64.DEFAULT);
		try {
			File f = new File(filePath);
			lock.lock();
			// mode true appends to the file and false truncates it first.
			FileOutputStream fos = new FileOutputStream(f, mode);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
			outputStreamWriter.write(fileData + "\n");
			outputStreamWriter.flush();
			outputStreamWriter.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

	public File createDirInSDCard(String dir) {
		File dirFile = new File(SDCardRoot + dir + File.separator);
		// Only the last folder level is created, and the result is not checked.
		dirFile.mkdir();
		return dirFile;
	}

	public File createFileInSDCard(String fileName, String dir)
			throws IOException {
		File file = new File(SDCardRoot + dir + File.separator + fileName);
		file.createNewFile();
		return file;
	}

	public boolean isFileExist(String fileName, String path) {
		return new File(SDCardRoot + path + File.separator + fileName).exists();
	}

	public File writeToSDCardInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createDirInSDCard(path);
			// Creates the folder and file, then copies the stream in 4 KB chunks. The input stream
			// is never closed here, so the caller still owns it.
			file = createFileInSDCard(fileName, path);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// On any copy failure the method returns null instead of a partly written file.
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public void deleteHead() {
		String filePath = SDCardRoot + "headPicture/";
		// The same path that getHeadPictruePath returns and that saveHeadPictrue writes when Name
		// is "head.png".
		File f = new File(filePath, "head.png");// 图片路径
		if (f.exists()) {
			f.delete();
		}
	}

	public static String getHeadPictruePath() {
		String rootpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		String path = rootpath + "headPicture/";
		path = path + "head.png";
		return path;
	}

	public static String saveHeadPictrue(String Name, Bitmap bitmap) {
		String rootpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		String path = rootpath + "headPicture/";
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdir();
		}
		File f = new File(path, Name);
		LogUtils.e(TAG, "----f.abslutePath=" + f.getAbsolutePath());
		if (f.exists()) {
			LogUtils.e(TAG, "----文件存在，现在删除----");
			// An existing file is deleted first so the PNG is written fresh. The returned path is
			// the same whether or not the write succeeded.
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			LogUtils.e(TAG, "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f.getAbsolutePath();
	}

	/**
	 * 获取默认的缓存地址
	 *
	 * @return
	 */
	public static String getDefaultSaveRootPath() {
		// Falls back to the download cache directory when external storage offers no app cache
		// folder.
		if (QuamedexApplication.getAppContext().getExternalCacheDir() == null) {
			return Environment.getDownloadCacheDirectory().getAbsolutePath();
		}
		return QuamedexApplication.getAppContext().getExternalCacheDir().getAbsolutePath();
	}


	/**
	 * 插入文件
	 *
	 * @param fileName
	 */
	public static File createFile(String fileName) throws IOException {
		// The file goes into the app's internal cache folder via makeRootDirectory and is only
		// created if absent.
		File file = new File(makeRootDirectory(), fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/****
	 * 读取
	 * assets
	 * 里面的文件
	 * ***/
	public static JSONObject analysisAssets(String fileName) {
		BufferedReader bf = null;
		StringBuilder sb = new StringBuilder();
		try {
			InputStreamReader inputReader = new InputStreamReader(QuamedexApplication.getAppContext().getAssets().open(fileName));
			bf = new BufferedReader(inputReader);
			// 逐行读取
			String str;
			while ((str = bf.readLine()) != null) {
				// Lines are joined with no separator, which JSON parsing tolerates. Both an
				// unreadable asset and invalid JSON yield null.
				sb.append(str);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			return new JSONObject(sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除所有文件和文件夹，并保留文件夹
	 *
	 * @param path            文件或文件夹路径
	 * @param delRoot         是否删除自身
	 * @param deleteEmptyRoot 如果删除自身是否删除空文件夹
	 */
	public static void deleteFolderFile(String path, boolean delRoot, boolean deleteEmptyRoot) {
		if (TextUtils.isEmpty(path)) return;
		try {
			File file = new File(path);
			if (file.isDirectory()) {// 如果下面还有文件
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					// Children are always visited with delRoot true, so files below are deleted. A
					// subfolder is only removed once empty and when deleteEmptyRoot is set.
					deleteFolderFile(files[i].getAbsolutePath(), true, deleteEmptyRoot);
				}
			}
			if (delRoot) {
				if (!file.isDirectory()) {
					file.delete();
				} else if (file.listFiles().length == 0) {//目录下没有文件或者目录，删除
					if (deleteEmptyRoot)
						file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 递归删除全部文件
	 *
	 * @param file 要删除的根目录
	 */
	public static void deleteAllDirOrFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files != null && files.length > 0) {
					for (File f : files) {
						// Children go first because File.delete cannot remove a folder that still
						// has entries.
						deleteAllDirOrFile(f);
					}
				}
				file.delete();
			} else if (file.isFile()) {
				file.delete();
			}
		}
	}
}
