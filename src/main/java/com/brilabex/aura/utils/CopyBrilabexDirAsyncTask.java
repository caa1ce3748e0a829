/*
 * Copies the Brilabex data directory into the app's external sandbox directory on a background
 * thread, while a horizontal progress dialog that cannot be cancelled counts the copied files.
 * onPreExecute sets the dialog's maximum to the number of source files. doInBackground checks
 * usable space against the folder size, then copyDirs copies recursively and publishes 1 for each
 * file. onPostExecute dismisses the dialog and, on success, stores the new path in Utils and
 * BrilabexPreferences. A null result means there was no sandbox directory, too little space or a
 * failed copy, and it leaves the stored path unchanged.
 */
package com.brilabex.aura.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.brilabex.aura.R;
import com.brilabex.aura.BrilabexPreferences;

import java.io.File;

public class CopyBrilabexDirAsyncTask extends AsyncTask<Void, Integer, String> {

	private static final String LOG_TAG = CopyBrilabexDirAsyncTask.class.getName();

    private Activity mActivity;
    private ProgressDialog pbDialog;
    
    
	public CopyBrilabexDirAsyncTask(Activity activity) {
        mActivity = activity;
        pbDialog = new ProgressDialog(mActivity);
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null when there is no sandbox directory, so onPostExecute records nothing.
		String dirStr = null;
		
 		File dir = Utils.getExternalSandboxDir(mActivity);
 		
 		if(dir != null)
 		{
 			// The target is the Brilabex directory name placed inside the external sandbox directory.
 			dirStr = dir.getAbsolutePath().concat("/").concat(Utils.getBrilabexDirName());
 			
 			String brilabexDir = Utils.getBrilabexDirPath();
 			
 			long externalBrilabexDirSize = dir.getUsableSpace();
 			long brilabexDirSize = FileUtils.getFolderSize(new File(brilabexDir));
 			
 			// Compares free bytes on the sandbox volume with the total size of the source; for
 			// example, a 50 MB source with 40 MB usable returns null before any file is copied.
 			if(externalBrilabexDirSize < brilabexDirSize)
 				return null; // no space
 			
 			if(!TextUtils.isEmpty(dirStr))
 				if(!copyDirs(brilabexDir, dirStr))
 				{
 					// On a failed copy only the partial Brilabex folder is removed.
 					FileUtils.removeDirectory(new File(dirStr));
 					dirStr = null;
 				}
 		}
 		else
 			Log.e(LOG_TAG, "Could not get external files directory.");
 		
 		return dirStr;
	}

    @Override
    protected void onPreExecute()
    {
        if (pbDialog != null)
        {
            pbDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pbDialog.setCancelable(false);
            pbDialog.setMax(FileUtils.getFileCount(new File(Utils.getBrilabexDirPath())));
            pbDialog.setTitle(mActivity.getString(R.string.com_brilabex_title_copying));
            pbDialog.setMessage(mActivity.getString(R.string.com_brilabex_message_pleasewait));
            pbDialog.show();
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (pbDialog != null)
        {
            if (pbDialog.isShowing() && !mActivity.isFinishing())
            {
                pbDialog.dismiss();
            }
        }

        if(result != null)
        {
        	Utils.setBrilabexDirPath(result);
        	BrilabexPreferences.setBrilabexDirPath(mActivity, result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        if (pbDialog != null)
        {
            // Progress accumulates because copyDirs always publishes 1; after the last file the
            // bar reaches the maximum set from the file count in onPreExecute.
            pbDialog.setProgress(pbDialog.getProgress() + values[0]);
        }
    }
    
    private boolean copyDirs(String src, String dir)
    {
    	File dirHandle = new File(src);
    	String dirName;
    	File[] dirNames = dirHandle.listFiles();
    	
    	// listFiles returns null when src is not a readable directory; this is treated as nothing
    	// to copy, which counts as success.
    	if(dirNames == null)
        		return true;
    	
    	for (File file : dirNames)
		{
    		// The destination mirrors the source tree; for example, a file a.dat inside the
    		// source's maps folder goes to dir/maps/a.dat on the recursive call.
    		dirName = dir.concat("/").concat(file.getName());
    		if(file.isFile())
    		{
                if(!FileUtils.copyFile(file.getAbsolutePath(), dirName))
                {
                    // The first file that fails aborts the whole copy; doInBackground then deletes
                    // the partial destination.
                    return false;
                }
                publishProgress(1);
    		}
    		else if(file.isDirectory())
    			if(!copyDirs(file.getAbsolutePath(), dirName))
    				return false;
		}
    	
    	return true;
    }
}
