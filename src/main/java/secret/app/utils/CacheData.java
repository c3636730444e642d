package secret.app.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import secret.app.model.Article;

/**
 * The files under <sd path>/secret/cache/ that FileUtils.saveContentToSD writes: named caches
 * (article_cache, drafts ...) and the cached article lists of the feeds, one file per list tag.
 */
public class CacheData {

	private static final String LIST_PREFIX = "list_";
	private static CacheData instance;

	public static synchronized CacheData getInstance() {
		if (instance == null) {
			instance = new CacheData();
		}
		return instance;
	}

	private static File getCacheDir(Context context) {
		return new File(FileUtils.getSDPath(context) + "/secret/cache/");
	}

	private static String getListFileName(String tag) {
		return LIST_PREFIX + MD5Util.MD5(tag);
	}

	/**
	 * The content of a cache file, "" when there is none.
	 */
	public static String getCacheDataContent(Context context, String name) {
		File file = new File(getCacheDir(context), name);
		if (!file.exists()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			return out.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void cacheListArray(Context context, List<Article> list, String tag) {
		FileUtils.saveContentToSD(context, new Gson().toJson(list), getListFileName(tag));
	}

	/**
	 * The list cached under this tag, empty when there is none.
	 */
	public static ArrayList<Article> readListArray(Context context, String tag) {
		return readList(context, getListFileName(tag));
	}

	private static ArrayList<Article> readList(Context context, String fileName) {
		String content = getCacheDataContent(context, fileName);
		if (content.length() == 0) {
			return new ArrayList<Article>();
		}
		try {
			ArrayList<Article> list = new Gson().fromJson(content, new TypeToken<ArrayList<Article>>() {
			}.getType());
			return list == null ? new ArrayList<Article>() : list;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return new ArrayList<Article>();
		}
	}

	/**
	 * Takes the secret out of every cached list, so a deleted secret does not come back offline.
	 */
	public static void removeSecretFromCache(Context context, int articleId) {
		File[] files = getCacheDir(context).listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i].getName();
			if (!fileName.startsWith(LIST_PREFIX)) {
				continue;
			}
			ArrayList<Article> list = readList(context, fileName);
			ArrayList<Article> kept = new ArrayList<Article>();
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).id != articleId) {
					kept.add(list.get(j));
				}
			}
			if (kept.size() != list.size()) {
				FileUtils.saveContentToSD(context, new Gson().toJson(kept), fileName);
			}
		}
	}
}
