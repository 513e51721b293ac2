/*
 * Downloads the URL in extra "url" into the Download folder of external storage under extra
 * "file_name", on IntentService's worker thread. It reports to the ResultReceiver in extra
 * "receiver" through UPDATE_PROGRESS bundles with an int "progress". During the copy the value is
 * capped at 90. 100 is sent only after the streams are closed, and -1 is sent when an IOException
 * occurs.
 */
package vn.veldetra.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {
	private final String TAG = this.getClass().getSimpleName();
    public static final int UPDATE_PROGRESS = 8344;
 
    public DownloadService() {
        super("DownloadService");
    }
 
    @Override
    protected void onHandleIntent(Intent intent) {
        String urlToDownload = intent.getStringExtra("url");
        String fileName = intent.getStringExtra("file_name");
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
        try{
            File downloadDir = new File(Environment.getExternalStorageDirectory() + "/Download");
            File outFile = new File(Environment.getExternalStorageDirectory()
                    + "/Download/"+ fileName);
            // Comparing canonical paths rejects names such as "../x" that would resolve outside
            // the Download folder; the thrown IOException leads to the -1 report.
            if (!outFile.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            URL url = new URL(urlToDownload);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(10000);
            connection.connect();
            int fileLength = connection.getContentLength();
            // The bytes come from a second stream opened by url.openStream(); the connection above
            // only supplies the content length.
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(outFile); 
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // When the server gives no length (-1), 1 MiB is assumed, so a 2 MiB file would
            // compute 200 before the cap below.
            if(fileLength<0){
                fileLength = 1024*1024;
            }
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                Bundle resultData = new Bundle(); 
                int progress = (int) (total * 100 / fileLength);
                // For example, with fileLength 2048, 1024 bytes read gives 1024*100/2048 = 50, and
                // 2048 bytes gives 100, which becomes 90. The receiver only sees 100 from the
                // final send after the loop.
                if(progress>=100){
                    progress = 90;
                }
                
                resultData.putInt("progress" ,progress); 
                // One message is sent per read of up to 1024 bytes; the receiver ignores values
                // that have not changed.
                receiver.send(UPDATE_PROGRESS, resultData);
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        }catch(IOException e){
            Log.e(TAG, "down load error " + fileName+" "+e.toString());
            Bundle resultData = new Bundle(); 
            // -1 is the failure signal that DownloadReceiver shows as a failed download.
            resultData.putInt("progress",-1); 
            receiver.send(UPDATE_PROGRESS, resultData);
            return;
        }
 
        Bundle resultData = new Bundle(); 
        resultData.putInt("progress",100); 
        receiver.send(UPDATE_PROGRESS, resultData);
    }
 
}
