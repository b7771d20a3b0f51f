/*
 * Pins both the base path and the card path. setBasePath runs before super.initDirs, so the
 * parent's lists, and initOrangePaths after them, use this root.
 */
package com.galravo.backup.devices;

public class SamsungSm313fProfile extends GtConfig {
	
	public SamsungSm313fProfile() {
		deviceModel = "Samsung SM-313F";
	}
	
	@Override
	protected void initDirs() {
		setBasePath("/storage/emulated/0/");
		super.initDirs();
	}
	
	@Override
	protected void initExtSdPath() {
		extSdPath = "/storage/extSdCard/";
	}
}
