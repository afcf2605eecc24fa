package b.d.a.provider;

import android.os.Environment;

import app.base.lang.strings.StringUtil;

import e.t;

import java.io.File;

public class ProviderDirectory {
	public static final String providersDir = StringUtil.appendAll(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()), File.separator, "providers");
	public static ProviderDirectory instance;
	public final t client;
	
	static {
		Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public ProviderDirectory() {
		client = new t();
	}
	
	public static interface ProviderCallback {
	}
}
