/*
 * Keeps, per app id, a map from resource path to decryption key, and uses it to open app resources
 * and decrypt them as they are read. loadKeys fills the shared singleton map from a manifest's
 * "resources" object. openStream later looks up the key for a requested path, reads the file and
 * decrypts it with CipherUtil. wap2app template files use the keys stored under
 * "__w2a__template__" and cache their decrypted bytes in BaseInfo.mW2AE. decryptData separately
 * unwraps a blob whose header carries a key index and a wrapped key.
 */
package io.dcloud.encrypt;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.adapter.ui.webview.WebResUtil;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.IOUtil;
import io.dcloud.common.util.JSONUtil;
import io.dcloud.common.util.PdrUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceKeyStore {

	public static final String TAG = "d";
	/**
	 * Keyed by app id; each value maps a relative resource path to its key string, in a plain
	 * HashMap with no synchronization.
	 */
	private HashMap<String,Map<String, String>> appKeys;

	private ResourceKeyStore() {
		appKeys = new HashMap<String, Map<String, String>>();
	}
	
	private static class SingletonHolder{
		public static final ResourceKeyStore instance = new ResourceKeyStore();
	}
	
	public static ResourceKeyStore getInstance(){
		return SingletonHolder.instance;
	}
	
	/**
	 * Replaces any earlier map for the same app id and stores the given map itself.
	 */
	public void putKeys(String appid, Map<String, String> keys) {
		appKeys.put(appid, keys);
	}
	
	public void removeKeys(String appid) {
		appKeys.remove(appid);
	}
	
	public Map<String, String> getKeys(String appid) {
		return appKeys.get(appid);
	}
	
	/**
	 * Entries missing "algorithm" or "key", or failing to parse, are skipped; the stored map is
	 * replaced only when at least one entry survives, so an empty or all-bad "resources" object
	 * keeps the previous keys.
	 */
	public static void loadKeys(String appid, JSONObject content) {
		if (content != null && content.has("resources")) {
			JSONObject keys = JSONUtil.getJSONObject(content, "resources");
			if (keys != null) {
				Map<String, String> resKeys = new HashMap<String, String>();
				Iterator<String> it = keys.keys();
				while (it.hasNext()) {
					String file = it.next();
					if (keys.has(file)) {
						try {
							JSONObject entry = keys.getJSONObject(file);
							if (entry != null && entry.has("algorithm") && entry.has("key")) {
								String key = entry.getString("key");
								resKeys.put(file, key);
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if (resKeys.size() > 0) {
					ResourceKeyStore.getInstance().removeKeys(appid);
					ResourceKeyStore.getInstance().putKeys(appid, resKeys);
				}
			}
		}
	}
	
	public static String decryptData(Context ctx, byte[] md) {
		// Rejects null, inputs of 8 bytes or fewer, and any input whose first four bytes differ
		// from the expected header.
		if (md == null || md.length <= 8 || !(md[0] == 5 && md[1] == 0xf && md[2] == 53 && md[3] == 43)) {
			return null;
		}
		byte keyIndex = md[7];
		// Bytes 5 and 6 form a big-endian length, e.g. 0x01 and 0x10 give 256 + 16 = 272 bytes of
		// wrapped key starting at offset 8.
		int encryptedKeyLength = ((md[5] & 0xff) << 8) + (md[6] & 0xff);
		if (encryptedKeyLength > md.length - 8) {
			return null;
		}
		byte[] encryptedKey = new byte[encryptedKeyLength];
		for (int i = 0; i < encryptedKey.length; i++) {
			encryptedKey[i] = md[i + 8];
		}
		
		try {
			// The key index selects a label that becomes the AES key used to unwrap the per-blob
			// key; any failure here or below is printed and yields null.
			String label = KeyProvider.getLabel(ctx, keyIndex);
			byte[] keyBytes = AesUtil.decrypt(encryptedKey, AesUtil.toKey(label));
			String key = new String(keyBytes);
			
			// Everything after the 8-byte header and the wrapped key is the payload, e.g. 300
			// bytes with a 272-byte key leaves 20.
			byte[] data = new byte[md.length - encryptedKeyLength - 8];
			for (int i = 0; i < (md.length - encryptedKeyLength - 8); i++) {
				data[i] = md[i + 8 + encryptedKeyLength];
			}
			
			return CipherUtil.decryptToString(CipherUtil.encode(data), key, KeyProvider.getIv());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static InputStream openStream(String file, IApp pApp) {
		if (TextUtils.isEmpty(file) || pApp == null || URLUtil.isNetworkUrl(file)) {
			return null;
		}
		InputStream is = null;
		File realFile = null;
		String uri = PdrUtil.stripQuery(PdrUtil.stripAnchor(file));
		String path = WebResUtil.getRelPath(uri, pApp);
		String key = null;
		// 判断是否为wap2app模板文件
		boolean isW2ATemplate = false;
		boolean isTemplateKey = false;
		// The assignment inside the condition sets the flag only for template paths in a wap2app
		// app, and the template file location then replaces the normal one.
		if (isW2ATemplate = WebResUtil.isWap2appTemplateFile(pApp.getActivity(), path) && BaseInfo.isWap2AppAppid(pApp.obtainAppId())) {
			Map<String, String> appKeys = ResourceKeyStore.getInstance().getKeys("__w2a__template__");
			realFile = new File(WebResUtil.handleWap2appTemplateFilePath(path));
			if (appKeys != null && appKeys.containsKey(path)) {
				key = appKeys.get(path);
				isTemplateKey = true;
			}
		}
		// In mode 1 the stream comes from PlatformUtil using the original file string, unless a
		// template key was found.
		boolean isDebugMode = pApp.obtainRunningAppMode() == 1;
		if (realFile == null) {
			Map<String, String> appKeys = ResourceKeyStore.getInstance().getKeys(pApp.obtainAppId());
			if (appKeys != null && appKeys.containsKey(path)) {
				key = appKeys.get(path);
			}
			realFile = uri.startsWith("file://") ? new File(URI.create(uri)) : new File(uri);
		}
		if (realFile != null || isDebugMode) {
			try {
				if (isDebugMode && !isTemplateKey) {
					is = PlatformUtil.getInputStream(file, 0);
				} else {
					is = realFile != null && realFile.exists() ? new FileInputStream(realFile) : null;
				}
				// Without a key the raw stream is returned unchanged; with one, the whole stream
				// is read into memory and decrypted, giving a byte stream, or null when decryption
				// returns null.
				if (!TextUtils.isEmpty(key)) {
					byte[] data = null;
					// Template data already decrypted once is served from the cache instead of
					// rereading the file.
					if (isW2ATemplate) {
						data = BaseInfo.mW2AE.get(path);
					}
					if (data == null) {
						DataInputStream in = new DataInputStream(is);
						byte[] bytes = IOUtil.getBytes(in);
						IOUtil.close(in);
						data = CipherUtil.decrypt(bytes, key, KeyProvider.getIv());
						if (isW2ATemplate && data != null) {
							BaseInfo.mW2AE.put(path, data);
						}
					}
					is = data == null ? null : new ByteArrayInputStream(data);
				}
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return is;
	}
}
