/*
 * Runs self-test commands taken from a JSON string whose "command" field holds a command name
 * followed by space-separated arguments. run dispatches KillApp and Screenshot to private helpers,
 * then wraps the helper's "1" or "0" status in a JSON object. That object's "result" value is the
 * command name, a newline and the status. Unrecognized commands and unparseable JSON yield null.
 */
package com.brilabex.sdk.api.util;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfTestUtil {
    private static final String RES_OK = "1";
    private static final String RES_NOK = "0";
    private SelfTestUtil() { }
    
    public static String run(String response)
    {
        try {
            JSONObject responseJson = new JSONObject(response);
            String command = responseJson.getString("command");
            // The string is split on single spaces, and the first token becomes the command name
            // while the arguments stay at index 1 onward; for example, "KillApp 500" gives command
            // "KillApp" and args[1] "500".
            String commandArgs [] = command.split(" ");
            command = commandArgs[0];
            if (command.equals("KillApp")) {
                return createResultJson(command, testKillApp(commandArgs));
            } else if (command.equals("Screenshot")) {
                return createResultJson(command, testScreenshot(commandArgs));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private static String createResultJson(String command, String result)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("result", command + "\n" + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    
    private static String testKillApp(String args[]) // returns RES_OK only when the kill is delayed
    {
        int delay = 0;
        if (args.length > 1)
        {
            // The argument is the delay in milliseconds that the background thread sleeps before
            // exiting.
            delay = Integer.valueOf(args[1]);
        }
        if (delay > 0) {
            final int delayMillis = delay;
            // Exiting on a separate thread lets this method return RES_OK so the result can be
            // sent back before the process ends.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    System.exit(1);
                }
            }).start();
        } else {
            // With a zero or negative delay the process exits at once, so nothing is returned.
            System.exit(1);
        }
        return RES_OK;
    }
    
    private static String testScreenshot(String args[]) // returns RES_OK when screenshot take
    {
        File sandboxDir = Utils.getExternalSandboxDir(BrilabexMain.getActivity());
        if (sandboxDir == null) {
            return RES_NOK;
        }
        File screenshotsDir = new File(sandboxDir, "screenshots");
        screenshotsDir.mkdir();
        try {
            String basePath = screenshotsDir.getCanonicalPath();
            // Canonical paths resolve ".." segments, so a name such as "../x.png" ends up outside
            // the screenshots folder and fails the prefix check.
            String filePath = new File(screenshotsDir, args[1]).getCanonicalPath();
            if (!filePath.startsWith(basePath + File.separator)) {
                return RES_NOK;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return RES_NOK;
        }
        // RES_OK means the screenshot was requested at this path, not that the file was written.
        BrilabexMain.getInstance().TakeScreenshot(screenshotsDir.getAbsolutePath() + File.separator + args[1]);
        return RES_OK;
    }
}
