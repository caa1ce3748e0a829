/*
 * Runs the native engine's main function on its own thread. The argument string is built in two
 * steps: setPath supplies the working directory, and run appends flags and the surface size.
 * HelperWinMain blocks until the engine returns, after which the thread reports the exit and
 * broadcasts a finish action.
 */
package com.brilabex.aura;

import android.content.Intent;
import android.view.View;

import com.brilabex.aura.errorhandling.StartupErrorChecker;
import com.brilabex.aura.utils.FileUtils;
import com.brilabex.aura.utils.Utils;

public class BrilabexNaviThread extends Thread {
	private BrilabexNaviService mService;
	private String m_strArgs;
	private boolean mWebLink = false;
	private BrilabexMain mBrilabex;
	
	public BrilabexNaviThread(BrilabexNaviService service)
	{
		mService = service;
		mBrilabex = BrilabexMain.getInstance();
		this.setName("BrilabexNaviThread");
	}
	
	public void setPath(String pathToBrilabex)
	{
		// setPath must be called before start, because run appends to this string. For example,
		// "/sdcard/my-dir" becomes " -cwd=/sdcard/my<dir/" followed by the ini directory, since
		// every hyphen is replaced with '<'.
		m_strArgs = " -cwd=" + pathToBrilabex.replaceAll("-", "<") + "/" + Utils.getIniFilesDir();
	}
	
	@Override
	public void run()
	{
		// run some checks
		StartupErrorChecker.deleteSettingsDatIfNeeded();
		
		// software rendering requested
		if (FileUtils.fileExists(Utils.getBrilabexDirPath() + "/" + Utils.getIniFilesDir() + "/sw3d.file"))
		{
			BrilabexMain.getInstance().SetSwRenderer(true);
		}
		
		View renderer = BrilabexMain.getFeature().getGlFeature().getSurface();
		
		// web link was sent
		if (mWebLink)
		{
			m_strArgs += " -i";
		}
		
		// -s is added when a client is bound to BrilabexService.
		if (BrilabexService.isBound())
		{
			m_strArgs += " -s";
		}

		// The flag is reset so the exit event after HelperWinMain is sent for this run.
		BrilabexService.sAppExitCalled = false;
		
		// A 1080 by 1920 surface adds " -r1080x1920".
		m_strArgs += " -r" + renderer.getWidth() + "x" + renderer.getHeight();

		BrilabexMain.getFeature().getGlFeature().setStarted();
		BrilabexMain.getFeature().getGlFeature().setupSurface(true);

		// start software here
		mBrilabex.HelperWinMain(m_strArgs);
		// This sends the 1100 exit event only if the engine did not already report it.
		BrilabexService.sendEventAppExit();

		if (BrilabexMain.exists()) {
			BrilabexMain.getFeature().getGlFeature().finish();
		}

		mService.sendBroadcast(new Intent("com.brilabex.intent.action.finish"));
	}

	void setWebLink()
	{
		mWebLink = true;
	}
}
