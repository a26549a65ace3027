/*
 * Tests ResourceKeyStore. Files encrypted with AES/CBC under a manifest key are read back through
 * openStream, both from the app's www directory and from the shared template directory. A file
 * with no key must pass through unchanged. Packed blobs are unpacked by decryptData, which must
 * reject a bad header or a key length longer than the blob.
 */
package io.dcloud.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import io.dcloud.common.stream.StreamAppHandler;
import io.dcloud.common.util.BaseInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceKeyStoreTest {
	private static final String KEY = "0123456789abcdef";
	/**
	 * Manifest template with one slot for the resource name, mapped to algorithm aes and KEY.
	 */
	private static final String MANIFEST = "{\"resources\":{\"%s\":{\"algorithm\":\"aes\",\"key\":\"" + KEY + "\"}}}";
	private Activity activity;
	private StreamAppHandler app;
	private String www;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseInfo.sBaseFsAppsPath = activity.getFilesDir() + "/apps";
		BaseInfo.sCacheFsAppsPath = activity.getCacheDir() + "/apps";
		// No broadcasts are sent in these tests, so no manager is supplied.
		app = new StreamAppHandler(activity, "__W2A__shop", null);
		// Same directory as the handler's appPath for this id.
		www = BaseInfo.sCacheFsAppsPath + "/__W2A__shop/www/";
	}

	private static byte[] encrypt(String transformation, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
		// CBC uses the IV from KeyProvider; ECB takes no IV.
		if (transformation.contains("CBC")) {
			cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(KeyProvider.getIv().getBytes()));
		} else {
			cipher.init(Cipher.ENCRYPT_MODE, spec);
		}
		return cipher.doFinal(data);
	}

	private static File write(String path, byte[] data) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		return Files.write(file.toPath(), data).toFile();
	}

	private static String read(InputStream in) throws Exception {
		return new String(in.readAllBytes(), "UTF-8");
	}

	/**
	 * Blob layout: five fixed header bytes, a two-byte big-endian key length, one label index
	 * byte, then the data key encrypted with AES/ECB under that label, then the payload encrypted
	 * with AES/CBC under KEY. The 16-byte KEY pads to 32 bytes, so the blob is 8 + 32 + the
	 * payload length.
	 */
	private static byte[] blob(int labelIndex, String text) throws Exception {
		byte[] dataKey = encrypt("AES/ECB/PKCS5Padding", KeyProvider.getLabel(null, labelIndex), KEY.getBytes());
		byte[] data = encrypt("AES/CBC/PKCS5Padding", KEY, text.getBytes("UTF-8"));
		return ByteBuffer.allocate(8 + dataKey.length + data.length)
				.put(new byte[]{5, 15, 53, 43, 0}).putShort((short) dataKey.length).put((byte) labelIndex)
				.put(dataKey).put(data).array();
	}

	@Test
	public void openStreamDecryptsAppAndTemplateFiles() throws Exception {
		write(www + "index.html", encrypt("AES/CBC/PKCS5Padding", KEY, "<h1>首页</h1>".getBytes("UTF-8")));
		ResourceKeyStore.loadKeys("__W2A__shop", new JSONObject(String.format(MANIFEST, "index.html")));
		// The query and anchor must be ignored so that index.html is found and decrypted.
		assertEquals("<h1>首页</h1>", read(ResourceKeyStore.openStream(www + "index.html?from=home#top", app)));

		// w2a.js is absent from www but present as a template, so it must be decrypted with the
		// template key and cached in mW2AE.
		write(BaseInfo.sBaseFsAppsPath + "/__w2a__template__/w2a.js", encrypt("AES/CBC/PKCS5Padding", KEY, "w2a()".getBytes()));
		ResourceKeyStore.loadKeys("__w2a__template__", new JSONObject(String.format(MANIFEST, "w2a.js")));
		assertEquals("w2a()", read(ResourceKeyStore.openStream(www + "w2a.js", app)));
		assertEquals("w2a()", new String(BaseInfo.mW2AE.get("w2a.js")));
	}

	@Test
	public void openStreamReturnsFileWithoutKeyUnchanged() throws Exception {
		write(www + "plain.css", "body{}".getBytes());
		assertEquals("body{}", read(ResourceKeyStore.openStream("file://" + www + "plain.css", app)));
	}

	@Test
	public void decryptDataUnpacksBlob() throws Exception {
		// Label index 2 selects the third label.
		assertEquals("令牌 token", ResourceKeyStore.decryptData(activity, blob(2, "令牌 token")));
	}

	@Test
	public void decryptDataRejectsBadHeaderAndOverlongKey() throws Exception {
		byte[] badHeader = blob(1, "x");
		// Changes the third header byte, so the header no longer matches.
		badHeader[2] = 0;
		assertNull(ResourceKeyStore.decryptData(activity, badHeader));
		byte[] overlong = blob(1, "x");
		// Byte 5 is the high byte of the key length, so 32 becomes 256 + 32 = 288. That is more
		// than the 56-byte blob (8 + 32 + 16) holds.
		overlong[5] = 1;
		assertNull(ResourceKeyStore.decryptData(activity, overlong));
	}
}
