/*
 * Static helpers that store app files under the external storage root, or under the app cache
 * directory when no card is mounted. getSDPath picks that base for all the others. saveMyBitmap
 * builds a folder below it, shrinks the image with pressBitmap and writes it as PNG.
 * saveContentToSD rewrites a whole text file in a cache folder, and WriteTxtFile appends lines to
 * one log file. The writing methods print I/O exceptions instead of throwing them, and
 * saveMyBitmap signals failure by returning an empty string.
 */
package secret.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

	/**
	 * 获取sd卡路径
	 * @param context activity
	 * @return sd卡路径
	 */
	public static String getSDPath(Context context) {
		// Only the MEDIA_MOUNTED state counts as usable; read-only or removed media fall back to
		// the private cache directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		String sdPath = "";
		if (sdCardExist) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();//获取根目录
			sdPath = sdDir.toString();
		}else{
			sdPath = context.getCacheDir().getPath();
		}
		return sdPath;
	}

	public static String saveMyBitmap(Context context, String picName, Bitmap mBitmap) {
		String result = "";
		String path = getSDPath(context)+"/secret/contentimg/";
		File PATH = new File(path);
		if (!PATH.exists()) {
			U.dout("mkdir, " + getSDPath(context));
			PATH.mkdirs();
		}
		// The stored name is picName up to its first dot, so "a.b.png" becomes "a"; picName must
		// contain a dot, or substring receives -1 and throws.
		File f = new File(PATH.getPath() + "/" + picName.substring(0, picName.indexOf(".")));
		// An existing file is treated as already saved and its path is returned without rewriting,
		// so images whose names share the part before the first dot map to one file.
		if(f.exists()){
			result = f.getPath();
		}else{
			try {
				f.createNewFile();
				FileOutputStream fOut = null;
				fOut = new FileOutputStream(f);
				try {
					mBitmap = pressBitmap(mBitmap);
					// PNG is lossless and ignores the quality argument, so 100 only fills the
					// parameter.
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
				result = f.getPath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 设置图片缩放比例
	 */
	public static Bitmap pressBitmap(Bitmap mBitmap) {
		int nHeight = mBitmap.getHeight();
		int nWidth = mBitmap.getWidth();
		int newWidth = 500;
		// Only images wider than 500 pixels shrink, keeping the aspect ratio: 1000x800 gets scale
		// 0.5 and becomes 500x400; narrower images come back as the same object.
		if (nWidth > newWidth) {
			float nScaleWidth = (float) newWidth / nWidth;
			Matrix matrix = new Matrix();
			matrix.postScale(nScaleWidth, nScaleWidth);
			Bitmap resizeBmp = Bitmap.createBitmap(mBitmap, 0, 0, nWidth,
					nHeight, matrix, true);
			mBitmap = resizeBmp;
		}
		return mBitmap;
	}
	/**
	 * 删除缓存中的图片
	 * @param imgPath
	 */
	public static void deleteImg(String imgPath){
		File f = new File(imgPath);
		if(f.exists()){
			f.delete();
		}
		U.dout("--------------删除图片-------------------" + imgPath);
	}
	/**
	 * 保存内容到SD卡
	 * @param context
	 * @param content
	 * @param filename
	 */
	public static void saveContentToSD(Context context, String content, String filename){
		String pathName = FileUtils.getSDPath(context)+"/secret/cache/";
		File path = new File(pathName);
		if (!path.exists()) {
			path.mkdirs();
		}
		U.dout("filename:" + pathName + filename);
		File file = new File(pathName + filename);
		// The old file is removed first, so empty content leaves no file at all rather than an
		// empty one.
		if(file.exists()){
			file.delete();
		}
		if (!"".equals(content)) {
			try {
				file.createNewFile();
				FileOutputStream fOut = null;
				fOut = new FileOutputStream(file);				
				try {
					// getBytes uses the platform default charset.
					byte[] buf = content.getBytes();
					fOut.write(buf);
					fOut.flush();
				} finally {
					fOut.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	public static void WriteTxtFile(Context context, String strcontent) {
		// 每次写入时，都换行写
		String strFilePath = getSDPath(context);
		strFilePath = strFilePath+"/secret_test.txt";
		String strContent = strcontent + "\n";
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Seeking to the current length makes each call append one line to the end.
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				raf.seek(file.length());
				raf.write(strContent.getBytes());
			} finally {
				raf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
