/*
 * Holds the path of the "providers" folder on external storage, where downloaded APKs are stored,
 * and an OkHttp client created per instance. ProviderCallback declares no methods.
 */
package b.d.a.provider;

import android.os.Environment;

import app.text.StringUtil;

import okhttp3.OkHttpClient;

import java.io.File;

public class ProviderDirectory {
	/**
	 * The external storage root, a path separator, then "providers".
	 */
	public static final String providersDir = StringUtil.appendAll(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()), File.separator, "providers");
	public static ProviderDirectory instance;
	public final OkHttpClient client;
	
	static {
		Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public ProviderDirectory() {
		client = new OkHttpClient();
	}
	
	public static interface ProviderCallback {
	}
}
