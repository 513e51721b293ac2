/*
 * Shows a file download's progress in a status-bar notification built from a custom RemoteViews
 * layout. The constructor picks a MIME type from the file name, prepares the intent that will open
 * the finished file, and posts the first notification under a new id. onReceiveResult then redraws
 * that same notification each time DownloadService sends UPDATE_PROGRESS with a "progress" value.
 * At 100 it switches the tap action so that it opens the file.
 */
package vn.veldetra.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;

import vn.veldetra.qlvbdh.R;

public class DownloadReceiver extends ResultReceiver{
	
	public static final String TYPE_PDF = "application/pdf";
	public static final String TYPE_AUDIO = "audio/*";
	public static final String TYPE_VIDEO = "video/*";
	public static final String TYPE_IMAGE = "image/*";
	public static final String TYPE_DOC = "application/msword";
	
    private Notification notification;
    private PendingIntent resultPendingIntent;
    private NotificationManager notificationManager;
    private int notificationId;
    private String fileName;
    /**
     * Static counter shared by every receiver: each new receiver takes the next id, starting at
     * 1020, so downloads running at once keep separate notifications.
     */
    private static int uniqueId  = 1020;
    /**
     * Last progress value drawn; it starts at 0, so a first report of 0 is skipped as unchanged.
     */
    private int current;
    
    public DownloadReceiver(Handler handler, Activity activity, String fileName) {
        super(handler);
        this.fileName = fileName;
        String fileName1 = this.fileName.toLowerCase();
        String typeFile;
        // A name containing ".doc" (which also matches ".docx") opens as a Word document; every
        // other name, whatever its extension, opens as PDF.
        if(fileName1.contains(".doc") || fileName1.contains(".docx")){
        	typeFile = TYPE_DOC;
        }else{
            typeFile = TYPE_PDF;	
        }
        
        Log.i("Download", "Start download-" + fileName1);
        
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        // This path has to match the file DownloadService writes: the Download folder of external
        // storage plus the same fileName.
        resultIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Download/"+ fileName)), typeFile);
        
        // Kept unused until progress reaches 100, when onReceiveResult installs it as the tap
        // action.
        resultPendingIntent  = PendingIntent.getActivity(activity, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        
        notificationManager = ((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE));
        notification = new Notification();
        // While downloading, the tap target is an empty Intent; the viewer intent replaces it only
        // on completion.
        notification.contentIntent = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "Start download";
        notification.when = System.currentTimeMillis();
         
        notification.contentView = new RemoteViews(activity.getApplicationContext().getPackageName(), R.layout.download_progress);
        notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_launcher);
        notification.contentView.setTextViewText(R.id.status_text, "Downloading... - " + fileName1);
        notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);
        // Post-increment: the first receiver gets 1020 and the counter moves to 1021 for the next.
        notificationId = uniqueId++;
        notificationManager.notify(notificationId, notification);  
    }
 
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);        
 
        if (resultCode == DownloadService.UPDATE_PROGRESS)
        {
            int progress = resultData.getInt("progress");
            // DownloadService sends -1 after an IOException; only the text changes, and the bar
            // stays at the last value drawn.
            if(progress<0){
            	 notification.contentView.setTextViewText(R.id.status_text, "Dowload failed - " + fileName);
                 notificationManager.notify(notificationId, notification); 
            }else if (progress != current){
            	// Logs at multiples of 5 only, e.g. 5, 10, 15, and skips 7 or 12.
            	if(progress %5 == 0){
                    Log.i("Download", "Dowload progress - "+ progress);
            	}
            	// The service sends 100 only once the stream is closed, so this is the only point
            	// where the file is complete and safe to open.
            	if(progress == 100){
            		 notification.contentView.setTextViewText(R.id.status_text, "Download completed - " + fileName);
                     notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
                     notification.contentIntent = resultPendingIntent;
            	}else{
            		notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);	
            	}
                notificationManager.notify(notificationId, notification); 
                current = progress;
            }
        }
 
    }
}
