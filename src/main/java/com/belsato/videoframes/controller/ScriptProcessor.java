/*
 * Runs an external command line, set beforehand with setCommandStrings, as a background task while
 * a non-cancelable progress dialog is shown. Each line the process prints is parsed: a Duration
 * line resets the expected length, a Stream mapping line moves the bar to 10, and time= lines move
 * it toward 100. When the process ends, the listener gets the path set through setFilePath on exit
 * code zero, or onError on a non-zero exit or an I/O or interrupt failure.
 */
package com.belsato.videoframes.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ScriptProcessor extends AsyncTask<String,Integer,Long>{
	
	private Context rootActivity;
	
	private onScriptCompletedListener listener;
	
	private ProgressDialog progressDialog;
	
	private String filePath = "";
	
	private String[] commandStrings;
	
	private boolean isTerminate = false;
	
	private long desiredDuration=10;
	
	public interface onScriptCompletedListener{
		public void onScriptCompleted(String output);
		public void onError();
	}

	
	/**
	 * Replaced by the parsed value in milliseconds if the process prints a Duration line.
	 */
	public void setDuration(int dur){
		desiredDuration = dur;
	}
	
	public ScriptProcessor(Context activity,onScriptCompletedListener listener,int duration){
		rootActivity = activity;
		this.listener = listener;
		this.desiredDuration = duration;
	}
	
	/**
	 * The execute arguments are ignored; only commandStrings is run.
	 */
	@Override
	protected Long doInBackground(String[] params) {
		
		try {
			// Merging stderr into stdout lets one reader see the progress lines parsed below and
			// keeps the process from blocking on an unread error stream.
			Process process = new ProcessBuilder()
											.command(commandStrings)
                                            .redirectErrorStream(true)
                                            .start();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			StringBuilder builder = new StringBuilder();
            String line = null;
            
            while((line = reader.readLine()) != null) {
                Log.e("Data:", line);
                parseLine(line);
                builder.append(line + "\n");
            }
            // Reading to end of stream first means the process has closed its output before
            // waitFor is called.
            if (process.waitFor() != 0)
                return 1L;
			
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return 1L;
		}
		
		return 0L;
	}

	
	public  String getFilePath(){
		return filePath;
	}
	
	
	@Override
	protected void onPostExecute(Long result) {
		
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Passes back filePath rather than the captured output, so the caller must set it before
		// execute.
		if(result ==0L){
			listener.onScriptCompleted(filePath);
		}else if(result == 1L){
			listener.onError();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		progressDialog = new ProgressDialog(rootActivity);
		progressDialog.setMessage("Converting...Please Wait ");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		// A maximum of 100 matches the cap that parseLine applies.
		progressDialog.setMax(100);
		
		progressDialog.show();
		
	}

	/**
     * Should return absolute time in milliseconds parsed from a string
     * formatted like this:
     *   frame= 2242 fps= 75 q=24.0 size=   17685kB time=00:01:14.80 bitrate=1938.4kbits/
     */
    private long parseTime(String line) {

        // For time=00:01:14.80 this takes 00:01:14.80; the loop adds 14×1000, 1×60000 and
        // 0×3600000, then 80×10 for the hundredths, giving 74800 ms. A value with no dot yields 0.
        String timeStr = line.substring(line.indexOf(" time=") + 6);
        timeStr = timeStr.substring(0, timeStr.indexOf(' '));

        long time = 0L;

        if (timeStr.contains(".")) {

            String[] t = timeStr.split("\\.");

            String hms = t[0];
            String ms = t[1];

            if (hms.contains(":")) {
                String[] ta = hms.split(":");
                int k = 1000;
                for (int i = ta.length - 1; i >= 0; i--, k *= 60) {
                    time += (Integer.parseInt(ta[i]) * k);
                }
            } else {
                time += (Integer.parseInt(hms) * 1000);
            }

            time += (Integer.parseInt(ms) * 10);

        }

        return time;
    }

    /**
     * Should return absolute time in milliseconds parsed from a string
     * formatted like this:
     *   Duration: 00:02:07.31, start: 0.000000, bitrate: 2308 kb/s
     */
    private long parseDuration(String line) {

        long dur = 0;

        try {
            // The fixed offsets fit "  Duration: 00:02:07.31", with hours at 12, minutes at 15,
            // seconds at 18 and hundredths at 21, giving 127310 ms. parseLine's length check of 23
            // keeps substring(21, 23) in range, and any non-numeric field leaves 0.
            int h = Integer.parseInt(line.substring(12, 14));
            int m = Integer.parseInt(line.substring(15, 17));
            int s = Integer.parseInt(line.substring(18, 20));
            int ms = Integer.parseInt(line.substring(21, 23));

            dur = h * 3600000;
            dur += m * 60000;
            dur += s * 1000;
            dur += ms * 10;

        } catch (NumberFormatException ex) {
        }

        return dur;
    }
    
    
    private Integer parseLine(String line){
    
    	if (line.length() >= 23)
            if (line.startsWith("  Duration:")) {
                desiredDuration = parseDuration(line);
            }

        if (line.contains("Stream mapping")) {
        	publishProgress(10);
        } else if (line.contains(" time=")) {
            float progress = 0;
            long time = parseTime(line);
            // At 74800 ms of 127310 the bar reads 10 + 58.75, shown as 68; the cap of 100 is
            // reached once time passes 90% of the duration, and a zero duration leaves it at 0.
            if (desiredDuration > 0) {
                progress = 10 + (float) time / desiredDuration * 100;
            }
            if (progress > 100) {
                progress = 100;
            }
            publishProgress((int) progress);
        }
        
    	
    	return 0;
    }
    
	public void setCommandStrings(String[] commandStrings) {
		this.commandStrings = commandStrings;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public void setTerminate(boolean isTerminate) {
		this.isTerminate = isTerminate;
	}
	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.d("Progreess", ":::"+values[0]);
		// Runs on the main thread; the dialog exists from onPreExecute until onPostExecute clears
		// it.
		progressDialog.setProgress(values[0]);
		super.onProgressUpdate(values);
	}
	
	
	
	
}
